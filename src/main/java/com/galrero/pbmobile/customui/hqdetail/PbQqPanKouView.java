/*
 * Shows an options quote panel: twenty quote cells plus twelve option cells, each filled from one
 * PbStockRecord by a numeric field ID. The constructor reads the screen metrics, inflates the
 * layout and binds the cells. updateData then stores the current and backup records and calls
 * updateOptionView, which writes every cell, or a "--" placeholder in each when there is no
 * record. Quote cells that show prices take colors from PbViewTools.getColorByFieldID, while the
 * option cells get text only. onThemeChanged rethemes the layout and repaints from the stored
 * records, which are the state both paths share.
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
 * 期权盘口
 */
public class PbQqPanKouView extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * Assigned in the constructor before LoadScreenSize and initView, both of which rely on it.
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
     * Last record passed to updateData, kept so updateOptionView and onThemeChanged can repaint
     * without new data; null selects the placeholder branch.
     */
    private PbStockRecord stockRecord;
    /**
     * Forwarded as the third argument to every getStringByFieldID call and not read otherwise.
     */
    private PbStockRecord backupRecord;

    private TextView latestText;
    private TextView changeLabelText;
    private TextView impliedVolText;
    private TextView lljText;

    private TextView ggRatioText;
    private TextView realLeverageText;
    private TextView premiumRateText;
    private TextView timeValueText;
    private TextView intrinsicValueText;
    private TextView deltaText;
    private TextView gammaText;
    private TextView thetaText;

    private TextView rhoText;
    private TextView vegaText;

    public PbQqPanKouView(Context context, boolean isLongClick) {
        super(context);
        this.mContext = context;
        this.isLongClick = isLongClick;
        // Runs only after mContext is assigned, since it reads that field.
        LoadScreenSize();
        initView(mContext);
    }

    private void LoadScreenSize() {
        dm = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the layout root's XML layout params are not used, so MATCH_PARENT
        // params are set on it explicitly before it is added.
        rootView = inflater.inflate(R.layout.pb_jy_qq_pankou_view, null);
        // Works before addView because findViewById searches the detached inflated tree.
        bindViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.addView(rootView);

        // Sets this panel's own MATCH_PARENT params, which a parent adding it without params will
        // keep.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Every cell that updateOptionView writes must exist in pb_jy_qq_pankou_view, because the
     * refresh calls setText on each field without a null check.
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
        latestText = rootView.findViewById(R.id.tv_zuixing);
        lastPriceText = rootView.findViewById(R.id.tv_zxjia_content);
        changeLabelText = rootView.findViewById(R.id.tv_zandie);
        priceChangeText = rootView.findViewById(R.id.tv_zhandie_content);

        impliedVolText = rootView.findViewById(R.id.tv_pk_yhbdl_content);
        lljText = rootView.findViewById(R.id.tv_pk_llj_content);
        ggRatioText = rootView.findViewById(R.id.tv_pk_hq_ggl_content);
        realLeverageText = rootView.findViewById(R.id.tv_pk_hq_zsggl_content);
        premiumRateText = rootView.findViewById(R.id.tv_pk_hq_yjl_content);
        timeValueText = rootView.findViewById(R.id.tv_pk_hq_sjjz_content);
        intrinsicValueText = rootView.findViewById(R.id.tv_pk_nzjj_content);
        deltaText = rootView.findViewById(R.id.tv_pk_hq_delta_content);
        gammaText = rootView.findViewById(R.id.tv_pk_hq_gamma_content);
        thetaText = rootView.findViewById(R.id.tv_pk_hq_theta_content);
        rhoText = rootView.findViewById(R.id.tv_pk_hq_rho_content);
        vegaText = rootView.findViewById(R.id.tv_pk_hq_vega_content);
    }

    /**
     * 对外接口，更新数据，刷新盘口视图内容
     */

	public void updateData(PbStockRecord record, PbStockRecord backupRecord) {
		// Record and backup are always replaced as a pair; a null record blanks the panel
		// regardless of the backup.
		stockRecord = record;
		this.backupRecord = backupRecord;
		updateOptionView();
	}

	/**
	 * 刷新盘口内容
	 */
	public void updateOptionView() {
		// Public, so a caller can repaint from the last stored records without passing them again;
		// onThemeChanged uses it the same way.
		if (stockRecord != null) {
			buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord,
					72, backupRecord));
			// Colors here come from getColorByFieldID, keyed by the same field ID as the cell's
			// text.
			buyPriceText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 72));
			// Volume-style cells such as this one, volumeText and positionText get text only and
			// keep their layout or theme color.
			buyVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord,
					60, backupRecord));
			sellPriceText.setText(PbViewTools.getStringByFieldID(stockRecord,
					73, backupRecord));
			sellPriceText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 73));
			sellVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord,
					61, backupRecord));
			openText.setText(PbViewTools.getStringByFieldID(stockRecord,
					2, backupRecord));
			openText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					2));
			volumeText.setText(PbViewTools.getStringByFieldID(stockRecord,
					6, backupRecord));
			highText.setText(PbViewTools.getStringByFieldID(stockRecord,
					3, backupRecord));
			highText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					3));
			positionText.setText(PbViewTools.getStringByFieldID(stockRecord,
					305, backupRecord));
			lowText.setText(PbViewTools.getStringByFieldID(stockRecord,
					4, backupRecord));
			lowText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					4));
			changeText.setText(PbViewTools.getStringByFieldID(stockRecord,
					306, backupRecord));
			changeText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					306));
			averageText.setText(PbViewTools.getStringByFieldID(stockRecord,
					18, backupRecord));
			averageText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					18));
			settlementText.setText(PbViewTools.getStringByFieldID(stockRecord,
					31, backupRecord));
			settlementText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 31));
			prevSettlementText.setText(PbViewTools.getStringByFieldID(
					stockRecord, 163,
					backupRecord));
			prevSettlementText
					.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
							163));
			prevCloseText.setText(PbViewTools.getStringByFieldID(stockRecord,
					1, backupRecord));
			prevCloseText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 1));
			limitUpText.setText(PbViewTools.getStringByFieldID(stockRecord,
					70, backupRecord));
			limitUpText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					70));
			outerText.setText(PbViewTools.getStringByFieldID(stockRecord,
					75, backupRecord));
			outerText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					70));
			limitDownText.setText(PbViewTools.getStringByFieldID(stockRecord,
					71, backupRecord));
			limitDownText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 71));
			innerText.setText(PbViewTools.getStringByFieldID(stockRecord,
					62, backupRecord));
			innerText.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
					71));
			lastPriceText.setText(PbViewTools.getStringByFieldID(stockRecord,
					5, backupRecord));
			lastPriceText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 5));
			// Two lookups joined by a slash: if field 32 yields "12" and field 24 yields "0.35",
			// the cell shows "12/0.35".
			priceChangeText.setText(PbViewTools.getStringByFieldID(stockRecord,
					32, backupRecord)
					+ "/"
					+ PbViewTools.getStringByFieldID(stockRecord,
							24, backupRecord));
			// Uses field 5's color, so this cell is always colored like lastPriceText.
			priceChangeText.setTextColor(PbViewTools.getColorByFieldID(
					stockRecord, 5));
			// From here on, the twelve option cells are set with text only, using field IDs 300 to
			// 304 and 314 to 320, so they never get a data-driven color.
			impliedVolText.setText(PbViewTools.getStringByFieldID(stockRecord,
					320,
					backupRecord));
			lljText.setText(PbViewTools.getStringByFieldID(stockRecord,
					319,
					backupRecord));
			ggRatioText.setText(PbViewTools.getStringByFieldID(stockRecord,
					300, backupRecord));
			realLeverageText.setText(PbViewTools.getStringByFieldID(stockRecord,
					301, backupRecord));
			premiumRateText
					.setText(PbViewTools.getStringByFieldID(stockRecord,
							304,
							backupRecord));
			timeValueText
					.setText(PbViewTools.getStringByFieldID(stockRecord,
							303,
							backupRecord));
			intrinsicValueText.setText(PbViewTools.getStringByFieldID(stockRecord,
					302, backupRecord));
			deltaText.setText(PbViewTools.getStringByFieldID(stockRecord,
					314, backupRecord));
			gammaText.setText(PbViewTools.getStringByFieldID(stockRecord,
					315, backupRecord));
			thetaText.setText(PbViewTools.getStringByFieldID(stockRecord,
					316, backupRecord));
			rhoText.setText(PbViewTools.getStringByFieldID(stockRecord,
					317, backupRecord));
			vegaText.setText(PbViewTools.getStringByFieldID(stockRecord,
					318, backupRecord));

		} else {
			// No record: all thirty-two written cells show "--", and text colors are left as the
			// last record or theme set them.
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

			// The option cells are blanked as well, so no option value from an earlier record
			// stays visible.
			impliedVolText.setText("--");
			lljText.setText("--");
			ggRatioText.setText("--");
			realLeverageText.setText("--");
			premiumRateText.setText("--");
			timeValueText.setText("--");
			intrinsicValueText.setText("--");
			deltaText.setText("--");
			gammaText.setText("--");
			thetaText.setText("--");
			rhoText.setText("--");
			vegaText.setText("--");
		}
	}

    @Override
    public void onThemeChanged() {
        // Only the subtree under lLayout_bg is rethemed.
        ViewGroup content = rootView.findViewById(R.id.lLayout_bg);
        PbViewTools.traversalViewTheme(content);
        // Repainting runs after the theme pass, so the field-based colors are set after the
        // traversal rather than before it.
        updateOptionView();
    }

}
