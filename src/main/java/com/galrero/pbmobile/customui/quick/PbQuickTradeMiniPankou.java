/*
 * Builds a two-row mini order book inside this vertical layout. initWindow creates the first row
 * with the band label and the best ask, last and best bid cells, and the second row with the
 * position and orderable-lots cells, then applies the theme colours. setHQData and setKC fill the
 * cells later, and the hide methods drop single cells. Every setter and onThemeChanged first
 * checks that initWindow has created the cells, so calls made before it do nothing except keep the
 * record.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Small order book next to the quick-trade and amend windows, in two lines that take little of the
 * page's height: the grey band, best ask, last and best bid with their volumes, then the position
 * (KC) and the orderable volume (KMSL); the band, KC and KMSL can be hidden.
 */
public class PbQuickTradeMiniPankou extends LinearLayout implements PbOnThemeChangedListener {
    private TextView mTopBg;
    private TextView mSellView;
    private TextView mLastView;
    private TextView mBuyView;
    private TextView mKCView;
    private TextView mKMSLView;
    /**
     * Last record passed to setHQData, kept even before the cells exist; onThemeChanged uses it to
     * colour the last price and getHQData hands it back.
     */
    private PbStockRecord mRecord;

    public PbQuickTradeMiniPankou(Context context) {
        this(context, null);
    }

    public PbQuickTradeMiniPankou(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initWindow(Context context) {
        // Clearing first lets initWindow run again without stacking a second pair of rows.
        removeAllViews();
        LinearLayout quotes = line(context);
        mTopBg = cell(quotes, "盘口");
        // Replaces the weighted params that cell gave it, so the band takes its own text width and
        // the row's full height while the three quote cells share the rest.
        mTopBg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mSellView = cell(quotes, "卖一 --");
        mLastView = cell(quotes, "最新 --");
        mBuyView = cell(quotes, "买一 --");
        LinearLayout account = line(context);
        mKCView = cell(account, "持仓 --");
        mKMSLView = cell(account, "可开 --");
        // Colours are applied here because onThemeChanged ignores any call made before the cells
        // exist.
        onThemeChanged();
    }

    private LinearLayout line(Context context) {
        LinearLayout line = new LinearLayout(context);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    /** A cell of the line; the cells share its width. */
    private TextView cell(LinearLayout line, String text) {
        TextView tv = new TextView(line.getContext());
        tv.setText(text);
        tv.setTextSize(12);
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Padding of 4 dp in pixels, truncated to an int; at density 2.0 that is 8 px on each
        // side.
        int pad = (int) (4 * line.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        // Zero width with weight 1 makes the row split its width evenly among its cells, and a
        // cell set GONE gives its share to the others.
        line.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void hideGrayTopBG() {
        // Null until initWindow has run, in which case nothing is hidden; the other hide methods
        // follow the same rule.
        if (mTopBg != null) {
            mTopBg.setVisibility(View.GONE);
        }
    }

    public void hideKCView() {
        if (mKCView != null) {
            mKCView.setVisibility(View.GONE);
        }
    }

    public void hideKMSLView() {
        if (mKMSLView != null) {
            mKMSLView.setVisibility(View.GONE);
        }
    }

    /** The account's position in the contract and the lots that can be opened. */
    public void setKC(String position, String kmsl) {
        // Only mKCView is checked, but initWindow creates it together with mKMSLView, so both
        // exist here.
        if (mKCView != null) {
            mKCView.setText("持仓 " + position);
            mKMSLView.setText("可开 " + kmsl);
        }
    }

    public void setHQData(PbStockRecord record) {
        mRecord = record;
        // Without cells there is nothing to write into; the record has already been kept above.
        if (record == null || mLastView == null) {
            return;
        }
        PbHQRecord hq = record.HQRecord;
        // The last price text comes from the record's field 5.
        mLastView.setText("最新 " + PbViewTools.getStringByFieldID(record, 5));
        if (hq != null) {
            // Prices are formatted with the record's decimals and rate, and volumes are cast to
            // long, so a fractional volume shows truncated; when the record has no HQRecord, ask
            // and bid keep their earlier text.
            mSellView.setText("卖一 " + price(record, hq.sellPrice[0]) + "  " + (long) hq.sellVolume[0]);
            mBuyView.setText("买一 " + price(record, hq.buyPrice[0]) + "  " + (long) hq.buyVolume[0]);
        }
        // Re-colours the last price, whose colour depends on the record just stored.
        onThemeChanged();
    }

    private static String price(PbStockRecord record, int price) {
        return PbViewTools.getStringByPrice(price, 0, record.PriceDecimal, record.PriceRate);
    }

    public PbStockRecord getHQData() {
        return mRecord;
    }

    @Override
    public void onThemeChanged() {
        if (mLastView == null) {
            return;
        }
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mTopBg.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        mTopBg.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        mSellView.setTextColor(PbThemeManager.getInstance().getDownColor());
        mBuyView.setTextColor(PbThemeManager.getInstance().getUpColor());
        // Before any record arrives the last price uses the neutral colour, and after that the
        // colour PbViewTools gives for field 5.
        mLastView.setTextColor(mRecord == null ? PbThemeManager.getInstance().getEqualColor()
                : PbViewTools.getColorByFieldID(mRecord, 5));
        mKCView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        mKMSLView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
    }
}
