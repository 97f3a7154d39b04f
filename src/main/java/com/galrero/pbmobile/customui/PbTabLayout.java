package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Scrollable tab strip of the quote and self-stock pages. Each tab shows the given item layout
 * with its name in R.id.tv_tab_name; the listener hears the tapped tab and its position (the
 * selected one tapped again too), and
 * the scroll listener hears when the strip reaches either edge. The strip and its names take the
 * app theme's list colours.
 */
public class PbTabLayout extends TabLayout implements PbOnThemeChangedListener {

    public interface OnTabClickListener {
        void onTabSelected(TabLayout.Tab tab, int position);
    }

    public interface OnScrollChangedListener {
        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();
    }

    private OnScrollChangedListener mScrollChangedListener;
    private OnTabSelectedListener mTabSelectedListener;

    public PbTabLayout(Context context) {
        this(context, null);
    }

    public PbTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
    }

    public void addTabLayout(List<String> names, int itemLayoutId, OnTabClickListener listener) {
        addTabLayout(names, itemLayoutId, listener, 0, false);
    }

    /**
     * Adds one tab per name and selects the one at selectIndex without telling the listener.
     *
     * @param rebuild true removes the tabs and the listener of an earlier call first
     */
    public void addTabLayout(List<String> names, int itemLayoutId, final OnTabClickListener listener,
                             int selectIndex, boolean rebuild) {
        if (rebuild) {
            if (mTabSelectedListener != null) {
                removeOnTabSelectedListener(mTabSelectedListener);
                mTabSelectedListener = null;
            }
            removeAllTabs();
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            Tab tab = newTab();
            tab.setCustomView(itemLayoutId);
            View custom = tab.getCustomView();
            if (custom != null) {
                TextView nameView = custom.findViewById(R.id.tv_tab_name);
                if (nameView != null) {
                    nameView.setText(name);
                }
            }
            addTab(tab, false);
        }
        if (selectIndex >= 0 && selectIndex < getTabCount()) {
            Tab selected = getTabAt(selectIndex);
            if (selected != null) {
                selected.select();
            }
        }
        if (listener != null) {
            mTabSelectedListener = new OnTabSelectedListener() {
                @Override
                public void onTabSelected(Tab tab) {
                    listener.onTabSelected(tab, tab.getPosition());
                }

                @Override
                public void onTabUnselected(Tab tab) {
                }

                @Override
                public void onTabReselected(Tab tab) {
                    listener.onTabSelected(tab, tab.getPosition());
                }
            };
            addOnTabSelectedListener(mTabSelectedListener);
        }
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        for (int i = 0; i < getTabCount(); i++) {
            View custom = getTabAt(i).getCustomView();
            TextView nameView = custom == null ? null : custom.findViewById(R.id.tv_tab_name);
            if (nameView != null) {
                nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener == null) {
            return;
        }
        if (l <= 0) {
            mScrollChangedListener.onScrollToLeftEdge();
        } else if (getChildCount() > 0 && l + getWidth() >= getChildAt(0).getWidth()) {
            mScrollChangedListener.onScrollToRightEdge();
        } else {
            mScrollChangedListener.onScrollToMiddle();
        }
    }
}
