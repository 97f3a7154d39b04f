/*
 * Keeps one shared instance that anchors a chart frame inside a RelativeLayout above whichever bar
 * is showing: the trade bar when it is visible and has an id, otherwise the bottom menu. Both
 * public methods do the same work and differ only in which bar they pass in.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Layout helper of the landscape detail pages: while the line-trade or quick-trade bar shows at
 * the bottom, the chart ends above it instead of above the bottom menu.
 */
public class PbHqDetailViewTools {
    private static PbHqDetailViewTools instance;

    public static synchronized PbHqDetailViewTools getInstance() {
        if (instance == null) {
            instance = new PbHqDetailViewTools();
        }
        return instance;
    }

    public void adjustLayoutParamsForLineTrade(View drawFrame, View lineTradeWindow, View bottomLayout) {
        adjust(drawFrame, lineTradeWindow, bottomLayout);
    }

    public void adjustLayoutParamsForQuickTrade(View drawFrame, View quickTradeWindow, View bottomLayout) {
        adjust(drawFrame, quickTradeWindow, bottomLayout);
    }

    private void adjust(View drawFrame, View bar, View bottomLayout) {
        if (drawFrame == null || !(drawFrame.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) drawFrame.getLayoutParams();
        // A visible trade bar with an id wins. When the bar is hidden or has no id, the chart sits
        // above bottomLayout instead, and if neither view has a usable id, the existing rule is
        // left unchanged.
        View below = bar != null && bar.getVisibility() == View.VISIBLE && bar.getId() != View.NO_ID ? bar : bottomLayout;
        if (below != null && below.getId() != View.NO_ID) {
            lp.addRule(RelativeLayout.ABOVE, below.getId());
        }
        drawFrame.setLayoutParams(lp);
        if (drawFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) drawFrame.getParent()).requestLayout();
        }
    }
}
