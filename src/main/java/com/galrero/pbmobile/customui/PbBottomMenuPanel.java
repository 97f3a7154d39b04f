package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Bottom navigation bar of the main screen: one button per navigator item (icon over name). A
 * tap checks the tapped button and goes to the hosting activity when it is a BottomPanelCallback
 * (which checks the shown page's button again when it stays on it); icons and colours follow the
 * theme.
 */
public class PbBottomMenuPanel extends LinearLayout implements PbOnThemeChangedListener {

    public interface BottomPanelCallback {
        void onBottomPanelClick(PbMainNavigatorItem item);
    }

    private final ArrayList<PbMainNavigatorItem> mItems = new ArrayList<>();
    private final ArrayList<TextView> mButtons = new ArrayList<>();
    private BottomPanelCallback mCallback;
    private int mCheckedPageId = -1;

    public PbBottomMenuPanel(Context context) {
        this(context, null);
    }

    public PbBottomMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (context instanceof BottomPanelCallback) {
            mCallback = (BottomPanelCallback) context;
        }
    }

    public void setBottomPanelCallback(BottomPanelCallback callback) {
        mCallback = callback;
    }

    /**
     * One button per item, in order.
     */
    public void initData(ArrayList<PbMainNavigatorItem> items) {
        removeAllViews();
        mItems.clear();
        mButtons.clear();
        if (items == null) {
            return;
        }
        for (final PbMainNavigatorItem item : items) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(TextUtils.isEmpty(item.mItemName) ? item.mName : item.mItemName);
            button.setTextSize(11);
            button.setOnClickListener(v -> {
                setBtnChecked(item.mPageId);
                if (mCallback != null) {
                    mCallback.onBottomPanelClick(item);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mItems.add(item);
            mButtons.add(button);
        }
        updateBackgroundColor();
    }

    public ArrayList<PbMainNavigatorItem> getItems() {
        return mItems;
    }

    /**
     * Checks the button of pageId (the quote pages 801xxx check the quote tab 801000).
     */
    public void setBtnChecked(int pageId) {
        mCheckedPageId = pageId;
        int target = pageId;
        if (pageId > 801000 && pageId < 802000 && indexOf(pageId) < 0) {
            target = 801000;
        }
        int checked = indexOf(target);
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setSelected(i == checked);
            mButtons.get(i).setTextColor(PbThemeManager.getInstance().getColorById(i == checked ? "c_21_9" : "c_21_3"));
        }
    }

    public int getCheckedPageId() {
        return mCheckedPageId;
    }

    private int indexOf(int pageId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mPageId == pageId) {
                return i;
            }
        }
        return -1;
    }

    /** The bar's colour, the buttons' icons and text colours of the current theme. */
    public void updateBackgroundColor() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        for (int i = 0; i < mButtons.size(); i++) {
            String name = mItems.get(i).mIcon;
            Drawable icon = TextUtils.isEmpty(name) ? null : PbThemeManager.getInstance().getDrawableByResourceId(name);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            mButtons.get(i).setCompoundDrawables(null, icon, null, null);
        }
        setBtnChecked(mCheckedPageId);
    }

    @Override
    public void onThemeChanged() {
        updateBackgroundColor();
    }
}
