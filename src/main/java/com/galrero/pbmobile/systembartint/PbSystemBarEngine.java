package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * The status bar of a page: its colour, or a translucent bar that lets the page draw under it
 * (with a stand-in view of the bar's height, coloured or hidden).
 */
public class PbSystemBarEngine {

    private final Activity activity;

    public PbSystemBarEngine(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintColor(int color) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public void setStatusBarTranslucentOrNot(boolean translucent, View statusView, boolean showStatusView) {
        setStatusBarTranslucentOrNot(translucent, statusView, showStatusView, Color.TRANSPARENT);
    }

    /**
     * @param statusView     the view standing in for the bar in the page's layout, may be null
     * @param showStatusView whether that view shows, in the given colour
     */
    public void setStatusBarTranslucentOrNot(boolean translucent, View statusView, boolean showStatusView, int color) {
        View decorView = activity.getWindow().getDecorView();
        if (translucent) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(color);
        }
        if (statusView != null) {
            statusView.setVisibility(showStatusView ? View.VISIBLE : View.GONE);
            statusView.setBackgroundColor(color);
        }
    }

    /**
     * The detail page's bar takes the colour of the contract's price move (field 5, the last
     * price, against the settlement or close).
     */
    public void setDetailStatusBarTint(PbStockRecord record, int fieldId) {
        setStatusBarTintColor(PbViewTools.getColorByFieldID(record, fieldId));
    }
}
