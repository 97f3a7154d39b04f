/*
 * Shows a futures quote panel: a layout of labelled cells whose texts and colors come from one
 * PbStockRecord. The constructor reads the screen metrics, inflates the layout and binds each
 * cell. After that, updateData stores the current and backup records and calls refreshViews to
 * repaint every cell. refreshViews reads each value by a numeric field ID through PbViewTools,
 * passes the backup record along with every lookup, and shows "--" in every cell when no record is
 * set. onThemeChanged rethemes the layout and then repaints from the stored records, so those two
 * records are the state both entry points share.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 期货盘口
 */
public class PbQhPanKouView extends LinearLayout implements PbOnThemeChangedListener {
    /**
     * Assigned in the constructor before any helper runs, because LoadScreenSize reads it and
     * initView is handed it.
     */
    protected Context mContext = null;
    private View rootView;
    private boolean isLongClick = false;

    private TextView buyPriceText;
    private TextView sellPriceText;
    private TextView buyVolumeText;
    private TextView sellVolumeText;
    private TextView openText;
    private TextView highText;
    private TextView lowText;
    private TextView lastPriceText;
    private TextView volumeText;
    private TextView positionText;
    private TextView averageText;
    private TextView changeText;
    private PbAutoScaleTextView priceChangeText;
    private TextView prevCloseText;
    private TextView prevSettlementText;
    private TextView settlementText;
    private TextView limitUpText;
    private TextView limitDownText;
    private TextView innerText;
    private TextView outerText;

    private DisplayMetrics dm;

    /**
     * Last record given to updateData, kept so onThemeChanged can repaint without new data; null
     * makes refreshViews show placeholders.
     */
    private PbStockRecord stockRecord;
    /**
     * Passed unchanged as the third argument of every getStringByFieldID call and never read on
     * its own here.
     */
    private PbStockRecord backupRecord;

    /**
     * The constructor inflates and binds every cell, so updateData can be called right after
     * construction. isLongClick is stored in the isLongClick field.
     */
    public PbQhPanKouView(Context context, boolean isLongClick) {
        super(context);
        this.mContext = context;
        this.isLongClick = isLongClick;
        // Must come after mContext is set, since both this helper and initView use it.
        LoadScreenSize();
        initView(mContext);
    }

    private void LoadScreenSize() {
        dm = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own layout params are not applied;
        // explicit MATCH_PARENT params are set on it below before it is added to this view.
        rootView = inflater.inflate(R.layout.pb_jy_qh_pankou_view, null);
        // Binding works on the still-detached rootView because findViewById searches the inflated
        // tree directly.
        bindViews();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.addView(rootView);

        // Gives this panel its own MATCH_PARENT params, so a parent that adds it without params
        // uses these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Each of the twenty cells is found by ID in pb_jy_qh_pankou_view; refreshViews calls setText
     * on all of them without null checks, so every ID must exist in that layout.
     */
    private void bindViews() {
        buyPriceText = rootView.findViewById(R.id.tv_buyjia_content);
        buyVolumeText = rootView.findViewById(R.id.tv_buyliang_content);
        sellPriceText = rootView.findViewById(R.id.tv_selljia_content);
        sellVolumeText = rootView.findViewById(R.id.tv_sellliang_content);
        openText = rootView.findViewById(R.id.tv_kaipan_content);
        volumeText = rootView.findViewById(R.id.tv_chengjiaoliang_content);
        highText = rootView.findViewById(R.id.tv_zuigao_content);
        positionText = rootView.findViewById(R.id.tv_chicangliang_content);
        lowText = rootView.findViewById(R.id.tv_zuidi_content);
        changeText = rootView.findViewById(R.id.tv_rizeng_content);
        averageText = rootView.findViewById(R.id.tv_junjia_content);
        settlementText = rootView.findViewById(R.id.tv_jiesuan_content);
        prevSettlementText = rootView.findViewById(R.id.tv_zuojie_content);
        prevCloseText = rootView.findViewById(R.id.tv_zuoshou_content);
        limitUpText = rootView.findViewById(R.id.tv_zhangting_content);
        outerText = rootView.findViewById(R.id.tv_waipan_content);
        limitDownText = rootView.findViewById(R.id.tv_dieting_content);
        innerText = rootView.findViewById(R.id.tv_neipan_content);
        lastPriceText = rootView.findViewById(R.id.tv_zxjia_content);
        priceChangeText = rootView.findViewById(R.id.tv_zhandie_content);
    }

    /**
     * 对外接口，更新数据，刷新盘口视图内容
     */

    public void updateData(PbStockRecord record, PbStockRecord backupRecord) {
        // Both fields are replaced together, so a null record blanks the panel even if a backup
        // record is supplied.
        this.stockRecord = record;
        this.backupRecord = backupRecord;
        refreshViews();
    }

    /**
     * 刷新盘口内容
     */
    private void refreshViews() {
        // Each cell takes its text from getStringByFieldID and, for most cells, its color from
        // getPankouColor. buyVolumeText, sellVolumeText, volumeText and positionText get text
        // only, so they keep whatever color the layout or theme gave them.
        if (stockRecord != null) {
            buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 72, backupRecord));
            buyPriceText.setTextColor(PbViewTools.getPankouColor(stockRecord, 72));
            buyVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 60, backupRecord));
            sellPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 73, backupRecord));
            sellPriceText.setTextColor(PbViewTools.getPankouColor(stockRecord, 73));
            sellVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 61, backupRecord));

            openText.setText(PbViewTools.getStringByFieldID(stockRecord, 2, backupRecord));
            openText.setTextColor(PbViewTools.getPankouColor(stockRecord, 2));
            volumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 6, backupRecord));

            highText.setText(PbViewTools.getStringByFieldID(stockRecord, 3, backupRecord));
            highText.setTextColor(PbViewTools.getPankouColor(stockRecord, 3));
            positionText.setText(PbViewTools.getStringByFieldID(stockRecord, 305, backupRecord));

            lowText.setText(PbViewTools.getStringByFieldID(stockRecord, 4, backupRecord));
            lowText.setTextColor(PbViewTools.getPankouColor(stockRecord, 4));
            changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 306, backupRecord));
            changeText.setTextColor(PbViewTools.getPankouColor(stockRecord, 306));

            averageText.setText(PbViewTools.getStringByFieldID(stockRecord, 18, backupRecord));
            averageText.setTextColor(PbViewTools.getPankouColor(stockRecord, 18));
            settlementText.setText(PbViewTools.getStringByFieldID(stockRecord, 31, backupRecord));
            settlementText.setTextColor(PbViewTools.getPankouColor(stockRecord, 31));

            prevSettlementText.setText(PbViewTools.getStringByFieldID(stockRecord, 163, backupRecord));
            prevSettlementText.setTextColor(PbViewTools.getPankouColor(stockRecord, 163));
            prevCloseText.setText(PbViewTools.getStringByFieldID(stockRecord, 1, backupRecord));
            prevCloseText.setTextColor(PbViewTools.getPankouColor(stockRecord, 1));
            limitUpText.setText(PbViewTools.getStringByFieldID(stockRecord, 70, backupRecord));
            limitUpText.setTextColor(PbViewTools.getPankouColor(stockRecord, 70));
            outerText.setText(PbViewTools.getStringByFieldID(stockRecord, 75, backupRecord));
            outerText.setTextColor(PbViewTools.getPankouColor(stockRecord, 70));

            limitDownText.setText(PbViewTools.getStringByFieldID(stockRecord, 71, backupRecord));
            limitDownText.setTextColor(PbViewTools.getPankouColor(stockRecord, 71));
            innerText.setText(PbViewTools.getStringByFieldID(stockRecord, 62, backupRecord));
            innerText.setTextColor(PbViewTools.getPankouColor(stockRecord, 71));

            lastPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5, backupRecord));
            lastPriceText.setTextColor(PbViewTools.getPankouColor(stockRecord, 5));

            // Two lookups joined by a slash: if field 32 yields "12" and field 24 yields "0.35",
            // the cell shows "12/0.35". It takes field 5's color, the same one lastPriceText uses.
            priceChangeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32, backupRecord) + "/" +
                    PbViewTools.getStringByFieldID(stockRecord, 24, backupRecord));
            priceChangeText.setTextColor(PbViewTools.getPankouColor(stockRecord, 5));

        } else {
            // With no record, every one of the twenty cells gets "--", but text colors are not
            // touched and stay as the last record or theme left them.
            buyPriceText.setText("--");
            buyVolumeText.setText("--");
            sellPriceText.setText("--");
            sellVolumeText.setText("--");
            openText.setText("--");
            volumeText.setText("--");
            highText.setText("--");
            positionText.setText("--");
            lowText.setText("--");
            changeText.setText("--");
            averageText.setText("--");
            settlementText.setText("--");
            prevSettlementText.setText("--");
            prevCloseText.setText("--");
            limitUpText.setText("--");
            outerText.setText("--");
            limitDownText.setText("--");
            innerText.setText("--");
            lastPriceText.setText("--");
            priceChangeText.setText("--");
        }
    }

    @Override
    public void onThemeChanged() {
        // Only the subtree under lLayout_bg is rethemed.
        ViewGroup content = rootView.findViewById(R.id.lLayout_bg);
        PbViewTools.traversalViewTheme(content);
        // Repainting comes after the theme pass, so the field-based text colors are applied after
        // the traversal and not before it.
        refreshViews();
    }
}
