/*
 * Lets the user pick the default price for one order type (counter, market or exceed, coded 4, 5
 * and 6) and saves the pick through EsSPHelperProxy. onCreate loads the stored code for
 * mOrderType, then updateCheckUI marks the matching row. Each row tap sets the code, saves it
 * under the same order type, notifies the listener and redraws the marks. The dialog sits
 * full-width at the bottom of the screen, and this class does not dismiss itself after a pick.
 */
package com.zenbenia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.view.EsIconTextView;

import skin.support.content.res.SkinCompatResources;

public class EsStopLossDefaultOrderPriceListDialog extends Dialog
        implements View.OnClickListener {

    public Context mContext;
    private TextView mTitle;
    // 4: 对手价, 5: 市价, 6: 超价
    private int mPriceType;

    private RelativeLayout mRlCounter;
    private RelativeLayout mRlMarket;
    private RelativeLayout mRlExceed;

    /**
     * updateCheckUI recolors these labels, while the check icons beside them show the mark.
     */
    private TextView mCounterPrice;
    private TextView mMarketPrice;
    private TextView mExceedPrice;

    private EsIconTextView mCounterTvCheck;
    private EsIconTextView mMarketTvCheck;
    private EsIconTextView mExceedTvCheck;

    /**
     * 标识设置的是止损保本价还是止盈价
     */
    private final String mOrderType;

    /**
     * list item height + list item divide line height
     * 行高 + 线高
     */
    private final int LIST_ITEM_HEIGHT = R.dimen.y123;
    private final int DIVIDE_LINE_HEIGHT = R.dimen.y1;
    private final int TITLE_HEIGHT = R.dimen.y122;
    private final int MARGIN_BOTTOM = R.dimen.y20;

    public LeaveMyDialogListener mListener;
    /**
     * Only the keys "EsStopLoseAndBreakEvenPrice" and "EsStopProfitPrice" are loaded and saved.
     * With any other orderType the dialog starts on market (5), and taps save nothing but still
     * notify the listener.
     */
    public EsStopLossDefaultOrderPriceListDialog(@NonNull Context context, LeaveMyDialogListener listener, String orderType) {
        super(context);
        mContext = context;
        mListener = listener;
        mOrderType = orderType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_stop_loss_default_order_price_list_dialog);

        // initData must run before bindViewValue, which reads mPriceType through updateCheckUI,
        // and bindView must find the views before either of them uses them.
        initDialogLayoutParams();
        initData();
        bindView();
        bindViewValue();
        bindOnClick();
    }

    private void initData() {
        // Market (5) is the fallback when mOrderType matches neither key.
        mPriceType = 5;
        if ("EsStopLoseAndBreakEvenPrice".equals(mOrderType)) {
            mPriceType = EsSPHelperProxy.getStopLoseAndBreakEvenPrice(mContext);
        } else if ("EsStopProfitPrice".equals(mOrderType)) {
            mPriceType = EsSPHelperProxy.getStopProfitPrice(mContext);
        }
    }

    private void bindOnClick() {
        mRlCounter.setOnClickListener(this);
        mRlMarket.setOnClickListener(this);
        mRlExceed.setOnClickListener(this);
    }

    private void bindView() {
        mTitle = (TextView) findViewById(R.id.es_default_order_price_dialog_tv_title);
        mRlCounter = (RelativeLayout) findViewById(R.id.es_activity_stop_loss_rl_counter_price);
        mRlMarket = (RelativeLayout) findViewById(R.id.es_activity_stop_loss_rl_market_price);
        mRlExceed = (RelativeLayout) findViewById(R.id.es_activity_stop_loss_rl_exceed_price);

        mCounterPrice = (TextView) findViewById(R.id.es_default_order_price_dialog_tv_counter);
        mMarketPrice = (TextView) findViewById(R.id.es_default_order_price_dialog_tv_market);
        mExceedPrice = (TextView) findViewById(R.id.es_default_order_price_dialog_tv_exceed);

        mCounterTvCheck = (EsIconTextView) findViewById(R.id.es_item_choose_counter_price_tv_check);
        mMarketTvCheck = (EsIconTextView) findViewById(R.id.es_item_choose_market_price_tv_check);
        mExceedTvCheck = (EsIconTextView) findViewById(R.id.es_item_choose_exceed_price_tv_check);
    }

    private void bindViewValue() {
        mTitle.setText(EstarFieldTransformation.getOrderStringByDefaultOrderPrice(mContext, mOrderType));
        updateCheckUI();
    }

    private void initDialogLayoutParams() {
        Window dialogWindow = getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        if (EsSPHelper.getTheme(mContext)) {
            params.dimAmount = 0.2f;
        } else {
            params.dimAmount = 0.6f;
        }
        Display display = windowManager.getDefaultDisplay();  // 获取屏幕宽、高度
        Point point = new Point();
        display.getSize(point);
        // Only the width is set here; the height is left unchanged.
        params.width = point.x;
        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateCheckUI(){
        // Every mark is cleared and every label reset to the normal color first, so exactly one
        // row is highlighted for codes 4, 5 and 6, and none for any other stored code.
        mCounterTvCheck.setVisibility(View.GONE);
        mMarketTvCheck.setVisibility(View.GONE);
        mExceedTvCheck.setVisibility(View.GONE);

        mCounterPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_color_new_custom_dialog));
        mMarketPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_color_new_custom_dialog));
        mExceedPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_color_new_custom_dialog));

        switch (mPriceType){
            case 6:
                mExceedTvCheck.setVisibility(View.VISIBLE);
                mExceedPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_dialog_content_choosed));
                break;
            case 5:
                mMarketTvCheck.setVisibility(View.VISIBLE);
                mMarketPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_dialog_content_choosed));
                break;
            case 4:
                mCounterTvCheck.setVisibility(View.VISIBLE);
                mCounterPrice.setTextColor(SkinCompatResources.getColor(mContext, R.color.es_text_dialog_content_choosed));
                break;
        }
    }

    /**
     *  选中当前条目
     */
    private void dealItemClick(){
        // mPriceType already holds the tapped code, so the saved value is the new pick; tapping
        // the counter row, for example, stores 4.
        if ("EsStopLoseAndBreakEvenPrice".equals(mOrderType)) {
            EsSPHelperProxy.setStopLoseAndBreakEvenPrice(mContext, mPriceType);
        } else if ("EsStopProfitPrice".equals(mOrderType)) {
            EsSPHelperProxy.setStopProfitPrice(mContext, mPriceType);
        }

        // The listener runs after the save, so the stored value is already the new one when it is
        // called.
        mListener.onClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.es_activity_stop_loss_rl_market_price) {
            mPriceType = 5;
            dealItemClick();
        } else if (id == R.id.es_activity_stop_loss_rl_counter_price) {
            mPriceType = 4;
            dealItemClick();
        } else if (id == R.id.es_activity_stop_loss_rl_exceed_price) {
            mPriceType = 6;
            dealItemClick();
        }
        // Runs on every click and redraws the marks from mPriceType after the save.
        updateCheckUI();
    }

    /**
     * The callback carries no value; the choice reaches other code only through the saved
     * preference.
     */
    public interface LeaveMyDialogListener {
        void onClick();
    }

}
