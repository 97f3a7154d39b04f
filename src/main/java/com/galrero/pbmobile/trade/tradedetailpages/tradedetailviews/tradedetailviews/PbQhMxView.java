/*
 * Builds a scrolling column of text rows, one per trade tick, and rebuilds it from scratch on
 * every updateData call. The newest tick is shown first, and at most MAX_ROWS ticks from the end
 * of the list are shown. The theme callback resets only the background.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The trade ticks (明细) of a futures contract under its chart: time, price and volume of each
 * tick, the price in the theme's up colour when it rose and its down colour when it fell, at its contract's price rate
 * and decimals.
 */
public class PbQhMxView extends LinearLayout implements PbOnThemeChangedListener {

    static final int MAX_ROWS = 50;

    private final boolean isLandscape;
    private final LinearLayout rows;

    public PbQhMxView(Context context, boolean isLandscape) {
        super(context);
        this.isLandscape = isLandscape;
        setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateData(ArrayList<PbCJListData> list) {
        // Old rows are removed first, so a null list leaves the view empty.
        rows.removeAllViews();
        if (list == null) {
            return;
        }
        // Example: 120 ticks give start 70, so indices 119 down to 70 are shown, which is 50 rows.
        // With fewer than 50 ticks, start is 0 and every tick is shown.
        int start = Math.max(0, list.size() - MAX_ROWS);
        for (int i = list.size() - 1; i >= start; i--) {
            PbCJListData d = list.get(i);
            TextView row = new TextView(getContext());
            // time is read as an hhmmss integer: 93015 splits into 9, 30 and 15 and prints as
            // "09:30:15". The volume is printed with no decimals.
            row.setText(String.format(Locale.US, "%02d:%02d:%02d   %s   %.0f", d.time / 10000, d.time / 100 % 100, d.time % 100,
                    PbViewTools.getStringByPrice(d.price, 0, d.priceDecimal, d.priceRate), d.volume));
            // A positive direction takes the up colour, a negative one the down colour, and zero
            // the equal colour.
            row.setTextColor(d.direction > 0 ? PbThemeManager.getInstance().getUpColor()
                    : d.direction < 0 ? PbThemeManager.getInstance().getDownColor() : PbThemeManager.getInstance().getEqualColor());
            row.setPadding(16, 4, 16, 4);
            rows.addView(row);
        }
    }

    @Override
    public void onThemeChanged() {
        // Rows already drawn keep the colours they got until the next updateData.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
