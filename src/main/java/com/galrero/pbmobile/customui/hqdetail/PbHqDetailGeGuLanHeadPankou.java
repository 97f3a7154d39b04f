/*
 * Shows one quote in a landscape header panel. The constructor inflates one layout into this view
 * and binds its text views. Each setData call first lets the base class refresh the add-self
 * button, then setMiddleViewData writes name, code, price, change and four label/value pairs and
 * colors them through PbThemeManager and getHeadColor. The open-list toggle and the
 * switch-portrait icon forward to the base class's OnCallBackListener when one is set. setIsZhiShu
 * only stores a flag that is read while data is filled, so it must be called before setData to
 * choose the fourth statistic.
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
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Binds the base-class fields mIvOpenList and mAddself, so the inherited list-switcher helpers act
 * on views from this layout.
 */
public class PbHqDetailGeGuLanHeadPankou extends PbHqDetailHeadPanKou {

    /**
     * Root of the inflated layout; bindViews does no lookups while it is null.
     */
    private View contentView;

    private TextView nameView;
    private TextView codeView;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;

    private TextView openLabelView;
    private TextView prevCloseLabelView;
    private TextView volumeLabelView;
    private TextView turnoverLabelView;
    /**
     * The value views pair with the label views above in the same order: open, previous close,
     * volume, and the fourth statistic whose label changes with isZhiShu.
     */
    private PbAutoScaleTextView openValueView;
    private PbAutoScaleTextView prevCloseValueView;
    private PbAutoScaleTextView volumeValueView;
    private PbAutoScaleTextView turnoverValueView;

    // 指数
    private boolean isZhiShu;

    private ImageView switchPortraitView;

    public PbHqDetailGeGuLanHeadPankou(Context context) {
        this(context, null);
    }

    /**
     * Views are inflated and bound here, so every view field is set once the object exists; the
     * one-argument constructor reaches this with a null AttributeSet.
     */
    public PbHqDetailGeGuLanHeadPankou(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // With attachToRoot false the inflater returns the layout root itself, and addView then
        // makes it the single added child of this LinearLayout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_gegu_middle_tvs_landscape, this, false);
        addView(contentView);
        // bindViews reads contentView, so it has to run after the assignment above.
        bindViews();
    }

    private void bindViews() {
        if (contentView != null) {
            mIvOpenList = contentView.findViewById(R.id.iv_open_list);
            // The handler takes both arguments but passes only isOpen on and drops isUserClick.
            mIvOpenList.setOnCheckedChangeListener(this::onOpenListChanged);

            mAddself = contentView.findViewById(R.id.tv_btn_add_self);
            mAddself.setPortrait(false);
            switchPortraitView = contentView.findViewById(R.id.iv_switch_portrait);
            switchPortraitView.setOnClickListener(this::onSwitchPortraitClick);


            //名称code
            nameView =  contentView.findViewById(R.id.tv_detail_qhxh_name);
            codeView =  contentView.findViewById(R.id.tv_detail_qhxh_code);
            // nowPrice
            nowPriceView =  contentView.findViewById(R.id.tv_detail_qhxh_now_price);
            //涨跌 涨跌幅
            changeView = contentView.findViewById(R.id.tv_detail_qhxh_zd);
            changePercentView =  contentView.findViewById(R.id.tv_detail_qhxh_zdf);

            openLabelView =  contentView.findViewById(R.id.tv_detail_jinkai_name);
            prevCloseLabelView =  contentView.findViewById(R.id.tv_detail_zuoshou_name);
            volumeLabelView =  contentView.findViewById(R.id.tv_detail_chengjiaoliang_name);
            turnoverLabelView =  contentView.findViewById(R.id.tv_detail_huanshoulv_name);
            openValueView = contentView.findViewById(R.id.tv_detail_jinkai);
            prevCloseValueView = contentView.findViewById(R.id.tv_detail_zuoshou);
            volumeValueView =  contentView.findViewById(R.id.tv_detail_chengjiaoliang);
            turnoverValueView =  contentView.findViewById(R.id.tv_detail_huanshoulv);
        }
    }

    /**
     * With no listener set, the toggle change goes nowhere.
     */
    private void onOpenListChanged(boolean isOpen, boolean isUserClick) {
        if (mOnCallBackListener != null) {
            mOnCallBackListener.openListCallBack(isOpen);
        }
    }

    private void onSwitchPortraitClick(View v) {
        if (mOnCallBackListener != null) {
            mOnCallBackListener.switchPortraitCallBack();
        }
    }

    /**
     * With a null record, every price and statistic value shows the IDS_Null string in the c_21_2
     * color and the method returns early, while name, code and labels keep their earlier text.
     * With a record, each text comes as a String from PbViewTools keyed by field ID, so no number
     * formatting happens here. bInfo may be null.
     */
    public void setMiddleViewData(PbStockRecord stockRecord, PbStockBaseInfoRecord bInfo) {

        if (null == stockRecord) {
            int color = PbThemeManager.getInstance().getColorById("c_21_2");

            String text = getContext().getString(R.string.IDS_Null);
            nowPriceView.setText(text);
            changeView.setText(text);
            changePercentView.setText(text);

            openValueView.setText(text);// jinkai
            prevCloseValueView.setText(text);// zuoshou
            volumeValueView.setText(text);
            turnoverValueView.setText(text);

            nowPriceView.setTextColor(color);
            changeView.setTextColor(color);
            changePercentView.setTextColor(color);

            openValueView.setTextColor(color);// jinkai
            prevCloseValueView.setTextColor(color);// zuoshou
            volumeValueView.setTextColor(color);
            turnoverValueView.setTextColor(color);

            return;
        }

        String stockName = PbViewTools.getStringByFieldID(stockRecord,22);
        String stockCode = PbViewTools.getStringByFieldID(stockRecord,10);
        String nowPrice = PbViewTools.getStringByFieldID(stockRecord,5);
        String zd = PbViewTools.getStringByFieldID(stockRecord,32);
        String zdf = PbViewTools.getStringByFieldID(stockRecord,24);
        String openPrice = PbViewTools.getStringByFieldID(stockRecord,2);
        String prevClosePrice = PbViewTools.getStringByFieldID(stockRecord,1);
        String volume = PbViewTools.getStringByFieldID(stockRecord,6);
        // Assigned in whichever isZhiShu branch runs below.
        String turnover;

        nameView.setText(stockName);
        codeView.setText(stockCode);
        nowPriceView.setText(nowPrice);
        changeView.setText(zd);
        changePercentView.setText(zdf);
        openValueView.setText(openPrice);
        prevCloseValueView.setText(prevClosePrice);
        volumeValueView.setText(volume);

        // With isZhiShu set, the label names field 7, the amount traded, which comes from the record
        // alone; otherwise it names the turnover rate, field 15, which also takes base info.
        if (isZhiShu) {
            // mContext is the constructor context kept by the base class.
            turnoverLabelView.setText(mContext.getString(R.string.IDS_ChengJiaoE));
            turnover = PbViewTools.getStringByFieldID(stockRecord, 7);
            turnoverValueView.setText(turnover);
        } else {
            // When the caller passes no base info, a new record is filled from PbHQDataManager by
            // the record's MarketID and ContractID. If that lookup returns false, bInfo is set
            // back to null before the three-argument getStringByFieldID call. For example,
            // setData(record, null, null) with isZhiShu false runs this lookup on every call.
            if (bInfo == null) {
                bInfo = new PbStockBaseInfoRecord();
                boolean result = PbHQDataManager.getInstance().getStockBaseInfo(bInfo, stockRecord.MarketID, stockRecord.ContractID);
                if (false == result) {
                    bInfo = null;
                }
            }
            turnoverLabelView.setText(mContext.getString(R.string.IDS_HuanShouLv));
            turnover =  PbViewTools.getStringByFieldID(stockRecord, bInfo, 15);
            turnoverValueView.setText(turnover);
        }

        // 颜色等
        int nameColor = PbThemeManager.getInstance().getColorById("c_21_1");
        int colorTitle = PbThemeManager.getInstance().getColorById("c_21_2");
        nameView.setTextColor(nameColor);
        codeView.setTextColor(colorTitle);
        nowPriceView.setTextColor(getHeadColor(stockRecord, 5));
        changeView.setTextColor(getHeadColor(stockRecord, 32));
        changePercentView.setTextColor(getHeadColor(stockRecord, 24));

        openLabelView.setTextColor(colorTitle);// jinkai
        prevCloseLabelView.setTextColor(colorTitle);// zuoshou
        volumeLabelView.setTextColor(colorTitle);
        turnoverLabelView.setTextColor(colorTitle);

        openValueView.setTextColor(nameColor);// jinkai
        prevCloseValueView.setTextColor(nameColor);// zuoshou
        volumeValueView.setTextColor(nameColor);
        turnoverValueView.setTextColor(nameColor);
    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord sRecord, PbStockBaseInfoRecord bInfo) {
        // The base call skips the add-self refresh when stockRecord is null, but setMiddleViewData
        // still runs and shows the placeholders.
        super.setData(stockRecord, sRecord, bInfo);
        setMiddleViewData(stockRecord, bInfo);
    }

    /**
     * Takes effect only at the next setData or setMiddleViewData call.
     */
    public void setIsZhiShu(boolean isZhiShu) {
        this.isZhiShu = isZhiShu;
    }
}
