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
 * tap goes to the hosting activity when it is a BottomPanelCallback; the checked button is the
 * one of the page shown.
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
            if (!TextUtils.isEmpty(item.mIcon)) {
                Drawable icon = PbThemeManager.getInstance().getDrawableByResourceId(item.mIcon);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    button.setCompoundDrawables(null, icon, null, null);
                }
            }
            button.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onBottomPanelClick(item);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mItems.add(item);
            mButtons.add(button);
        }
        setBtnChecked(mCheckedPageId);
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

    public void updateBackgroundColor() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
    }

    @Override
    public void onThemeChanged() {
        updateBackgroundColor();
        setBtnChecked(mCheckedPageId);
    }
}
