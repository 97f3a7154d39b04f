/*
 * Shows a Qhxh quote in a portrait header panel. The constructor inflates the layout and binds the
 * price, change, sell/buy price and volume, and last-row views. setData lets the base class
 * refresh the add-self button, then setMiddleViewData fills texts and colors through PbViewTools
 * and tints the layout background from field 5. The more icon flips mShowMore and reports the new
 * state to the OnMoreClickListener. The last row follows the base flags: hidden when isbWaiPan is
 * set, otherwise field 163 under IDS_zuojie in bStockMode, or fields 305 and 306 under
 * IDS_ChiCangLiang.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailQhxhHeadPanKou extends PbHqDetailHeadPanKou {

    private View contentView;
    /**
     * Holds the same constructor context as mContext; the last-row branch reads its label strings
     * through it.
     */
    private Context context;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView spareView; // 无用占位

    private TextView sellPriceLabelView;
    private TextView buyPriceLabelView;
    private TextView positionLabelView;

    private PbAutoScaleTextView sellPriceValueView;
    private PbAutoScaleTextView buyPriceValueView;
    private PbAutoScaleTextView sellVolumeValueView;
    private PbAutoScaleTextView buyVolumeValueView;
    private PbAutoScaleTextView positionValueView;
    private PbAutoScaleTextView holdingValueView;

    /**
     * Container of the last row, hidden or shown on each fill depending on isbWaiPan.
     */
    private View positionContainerView;

    public PbHqDetailQhxhHeadPanKou(Context context) {
        this(context, null);
    }

    public PbHqDetailQhxhHeadPanKou(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        // The inflater returns the layout root without attaching it, and addView then adds it as
        // this panel's child.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_qh_middle_tvs_portrait, this, false);
        addView(contentView);
        bindViews();
    }

    private void bindViews() {
        if (contentView != null) {
            nowPriceView = contentView.findViewById(R.id.tv_detail_now_price);
            changeView = contentView.findViewById(R.id.tv_detail_zd);

            sellPriceLabelView = contentView.findViewById(R.id.tv_detail_qhxh_selljia_name);
            buyPriceLabelView = contentView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
            positionLabelView = contentView.findViewById(R.id.tv_detail_qhxh_ccl_name);

            sellPriceValueView = contentView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
            sellVolumeValueView = contentView.findViewById(R.id.tv_detail_qhxh_sell_liang);
            buyPriceValueView = contentView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
            buyVolumeValueView = contentView.findViewById(R.id.tv_detail_qhxh_buy_liang);
            positionValueView = contentView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
            holdingValueView = contentView.findViewById(R.id.tv_detail_qhxh_cangcha);
            // Looked up from the panel itself; it is found because addView ran before bindViews,
            // so contentView is already a descendant.
            positionContainerView = findViewById(R.id.ll_detail_qhxh_cc);

            ivMore = contentView.findViewById(R.id.iv_detail_more);
            ivMore.setOnClickListener(this::onMoreClick);
        }
    }

    /**
     * Each click toggles the flag: false to true on the first click, back to false on the second.
     * The flag flips even without a listener, so isShowMore keeps pace with clicks.
     */
    private void onMoreClick(View v) {
        mShowMore = !mShowMore;
        if (mMoreClickListener != null) {
            mMoreClickListener.moreClick(mShowMore);
        }
    }

    /**
     * Returns without changes when the layout or record is missing, so a null record leaves the
     * previous values on screen rather than placeholders.
     */
    public void setMiddleViewData(PbStockRecord stockRecord) {
        if (null == contentView || null == stockRecord) {
            return;
        }

        contentView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));

        int nowPriceFiledID = 5;
        String nowPrice = PbViewTools.getStringByFieldID(stockRecord,nowPriceFiledID);
        nowPriceView.setText(nowPrice);

        String zd = PbViewTools.getStringByFieldID(stockRecord,32);
        String zdf = PbViewTools.getStringByFieldID(stockRecord,24);
        // For example, zd "+1.20" and zdf "+0.85%" give "+1.20    +0.85%" in one view, colored by
        // field 32 only.
        String zdZdf = zd + space + zdf;

        changeView.setText(zdZdf);

        sellPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        sellVolumeValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
        buyPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        buyVolumeValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 60));
        // These two texts are what stays when isbWaiPan hides the row; otherwise the last-row
        // branch below writes the position view again.
        positionValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        holdingValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

        // Reused for two lookups: 5 for the now price color, then 32 for the change color.
        int fiendID = 5;

        int colorTitle = PbThemeManager.getInstance().getColorById("c_23_5");

        sellPriceLabelView.setTextColor(colorTitle);
        buyPriceLabelView.setTextColor(colorTitle);
        positionLabelView.setTextColor(colorTitle);

        // Colors come from getHeadPankouColorByFieldID directly, not through the base
        // getHeadColor.
        nowPriceView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord,fiendID));

        fiendID = 32;
        changeView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord,fiendID));

        sellPriceValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 73));
        sellVolumeValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 61));
        buyPriceValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 72));
        buyVolumeValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 60));

        // 最后一个字段
        if (isbWaiPan) {
            positionContainerView.setVisibility(View.GONE);
        } else {
            positionContainerView.setVisibility(View.VISIBLE);
            if (bStockMode) {
                positionLabelView.setText(context.getResources().getString(R.string.IDS_zuojie));
                positionValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 163));
                positionValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 163));
                // INVISIBLE keeps the view's space, so the row does not shift between bStockMode
                // and the normal mode.
                holdingValueView.setVisibility(View.INVISIBLE);
            }
            else {
                positionLabelView.setText(context.getResources().getString(R.string.IDS_ChiCangLiang));
                positionValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
                positionValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 305));

                holdingValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
                holdingValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 306));
                // Made visible again because an earlier bStockMode fill may have hidden it.
                holdingValueView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord sRecord, PbStockBaseInfoRecord bInfo) {

        // The base refresh runs first and setMiddleViewData then fills the panel; each guards
        // against a null record separately.
        super.setData(stockRecord, sRecord, bInfo);

        setMiddleViewData(stockRecord);

    }
}
