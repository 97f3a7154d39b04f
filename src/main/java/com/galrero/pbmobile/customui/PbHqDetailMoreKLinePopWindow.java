/*
 * Builds a pop-up holding a vertical LinearLayout: a scrolling ListView above a settings row that
 * starts hidden. Callers set the adapter, the list size and the listeners before show(). show()
 * sizes the window from the row count and from whether the settings row is visible, then places it
 * below the anchor or lifts it above the anchor, and then calls the show listener. A tap on a row
 * or on the settings row dismisses the window first and then calls the matching listener, if one
 * is set.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Drop-down of the further K-line cycles under (or above, showTop) the "more" tab: the cycle
 * list and, optionally, a settings entry. A pick goes to the callback and closes the window.
 */
public class PbHqDetailMoreKLinePopWindow extends PopupWindow implements PbOnThemeChangedListener {

    public interface PopWindowCallback {
        void onItemClick(int position);
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnSettingClickListener {
        void onSettingClick();
    }

    private final Context mContext;
    /**
     * Tab the window hangs from; its width sets the window's minimum width, and show() does
     * nothing while it is null.
     */
    private final RadioButton mAnchor;
    /**
     * Held only to be handed back by getMoreIcon; this class never changes it.
     */
    private final ImageView mMoreIcon;
    private final boolean mShowTop;
    private final LinearLayout mRoot;
    private final ListView mListView;
    private final TextView mSettingView;
    /**
     * Row count used only for the height in show(); it does not follow the adapter, so callers
     * must keep it in step with setContent.
     */
    private int mListSize;
    private PopWindowCallback mCallback;
    private OnShowListener mShowListener;
    private OnSettingClickListener mSettingClickListener;

    public PbHqDetailMoreKLinePopWindow(Context context, RadioButton anchor, ImageView moreIcon, boolean showTop) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        mMoreIcon = moreIcon;
        mShowTop = showTop;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(context);
        // The ListView position is passed through unchanged; because of dismissing first, the
        // callback runs with the window already closed.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (mCallback != null) {
                mCallback.onItemClick(position);
            }
        });
        // the list takes what the window's height leaves over the settings row, and scrolls
        mRoot.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mSettingView = new TextView(context);
        mSettingView.setText("设置");
        mSettingView.setGravity(Gravity.CENTER);
        // 10 dp in pixels; for example, at density 3 the padding is 30 px on each side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mSettingView.setPadding(pad, pad, pad, pad);
        mSettingView.setVisibility(View.GONE);
        mSettingView.setOnClickListener(v -> {
            dismiss();
            if (mSettingClickListener != null) {
                mSettingClickListener.onSettingClick();
            }
        });
        mRoot.addView(mSettingView);
        setContentView(mRoot);
        // Focusable together with outside-touchable lets a touch outside the window or the back
        // key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Colours are applied once here; a later theme change needs onThemeChanged to be called on
        // this window.
        onThemeChanged();
    }

    public void setShowPopSetting(boolean show) {
        mSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * @param size number of cycles listed, for the window's height
     */
    public void setListSize(int size) {
        mListSize = size;
    }

    public void setContent(BaseAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setPopWindowCallback(PopWindowCallback callback) {
        mCallback = callback;
    }

    public void setOnShowListener(OnShowListener listener) {
        mShowListener = listener;
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        mSettingClickListener = listener;
    }

    public void show() {
        if (mAnchor == null) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (40 * density);
        // Example: density 2 gives 80 px rows, so 5 cycles with the settings row shown give
        // 80*5+80 = 480 px. A size of zero or less still reserves one row because of Math.max.
        int height = rowHeight * Math.max(mListSize, 1) + (mSettingView.getVisibility() == View.VISIBLE ? rowHeight : 0);
        // Takes the anchor's width, but never less than 80 dp, so a narrow tab still gets a
        // readable list.
        setWidth(Math.max(mAnchor.getWidth(), (int) (80 * density)));
        setHeight(height);
        if (mShowTop) {
            // A y offset of minus (anchor height + window height) moves the window from just under
            // the anchor to just above it; for example, a 120 px tab and a 480 px window give
            // -600.
            showAsDropDown(mAnchor, 0, -(mAnchor.getHeight() + height));
        } else {
            showAsDropDown(mAnchor);
        }
        // Called after the window is placed, so the listener sees it showing.
        if (mShowListener != null) {
            mShowListener.onShow();
        }
    }

    public ImageView getMoreIcon() {
        return mMoreIcon;
    }

    @Override
    public void onThemeChanged() {
        mRoot.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mSettingView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
    }
}
