/*
 * Popup that shows the minute chart of one day selected in a day K-line view. updateData(entity)
 * sets the previous and next buttons from the day view's selection flag, and it takes the shared
 * bet data through clone() and sets its pre-settle price. It then loads either the live trade day
 * or a subscribed historical day. setAdapterData passes the bet data and day to the minute view,
 * loads the adapter and titles the popup with the last bar, while a crosshair selection can
 * override that title. mDate records the subscribed day, and updateData, the unsubscribe calls and
 * dismiss all share it. showAtLocation forces volume display and saves the old setting, and
 * dismiss restores it.
 */
package com.zenbenia.ui.quote.kline.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.adapter.KLineAdapter;
import com.zenbenia.ui.view.EsIconTextView;

import java.math.BigInteger;

/**
 * 历史分时窗口
 */

class EsKLineHisTickPopUpWindow extends PopupWindow {
    private static final String TAG = "EsKLineHisTick";

    /**
     * -1 and 1 serve both as the step passed to mDayView.changeIndex and as the boundary flags
     * compared with selectedIndexFlag.
     */
    public static final int SELECTED_INDEX_FLAG_START = -1;
    public static final int SELECTED_INDEX_FLAG_STOP = 1;
    public static final int SELECTED_INDEX_FLAG_NORMAL = 0;

    private EsKLineDayView mDayView;
    private LinearLayout mView;
    private EsKLineHisTickButton mBeforeButton;
    private EsKLineHisTickButton mAfterButton;
    private EsKLineMinView mMinView;
    private KLineAdapter mAdapter;
    /**
     * The last loaded bar; the title falls back to it when the crosshair selection disappears.
     */
    private HisQuoteData mKLineEntity;
    /**
     * Holds what clone() returned in updateData; its pre-settle price is set per day and is the
     * base for every change figure.
     */
    private QuoteBetData mBetData;
    private TextView mTimeView;
    private TextView mAvePriceView;
    private TextView mLastPriceView;
    private TextView mChangeView;
    private TextView mChangePercentView;
    /**
     * The day currently requested for minute data, where 0 means none.
     */
    private long mDate;
    /**
     * The volume setting saved in showAtLocation and restored in dismiss.
     */
    private boolean mShowVolumeInMin;

    EsKLineHisTickPopUpWindow(EsKLineDayView view) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDayView = view;
        mView = (LinearLayout) LayoutInflater.from(mDayView.getContext()).inflate(R.layout.es_kline_his_tick_popup_window, null);
        setContentView(mView);
        init();
    }

    public void init() {
        EsIconTextView iconTextView = mView.findViewById(R.id.es_kline_his_tick_title_close_icon);
        iconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mBeforeButton = mView.findViewById(R.id.es_kline_his_tick_last_day);
        mBeforeButton.setButtonType(0);
        mBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping is left to the day view, which is expected to call updateData again for
                // the new day.
                mDayView.changeIndex(SELECTED_INDEX_FLAG_START);
            }
        });

        mAfterButton = mView.findViewById(R.id.es_kline_his_tick_next_day);
        mAfterButton.setButtonType(1);
        mAfterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDayView.changeIndex(SELECTED_INDEX_FLAG_STOP);
            }
        });

        mMinView = mView.findViewById(R.id.es_kline_his_tick_view);
        mMinView.setHisTick();
        mMinView.setOnMinViewSelectedCallback(
                new EsKLineMinView.OnMinViewSelectedCallback() {
                    @Override
                    public void onSelectedIndex(HisQuoteData klineEntity) {
                        setTitle(klineEntity);
                    }

                    @Override
                    public void onSelectedIndexDisappear() {
                        setTitle(mKLineEntity);
                    }
                });
        mAdapter = new KLineAdapter();
        mMinView.setAdapter(mAdapter);
        mTimeView = mView.findViewById(R.id.es_kline_his_tick_title_time);
        mAvePriceView = mView.findViewById(R.id.es_kline_his_tick_title_ave_price);
        mLastPriceView = mView.findViewById(R.id.es_kline_his_tick_title_last_price);
        mChangeView = mView.findViewById(R.id.es_kline_his_tick_title_change);
        mChangePercentView = mView.findViewById(R.id.es_kline_his_tick_title_change_per);
    }

    void updateData(HisQuoteData entity) {
        if (entity == null) {
            return;
        }

        if (mMinView != null) {
            mMinView.resetView();
        }

        // At the earliest boundary only "before" is disabled, at the latest only "after", and both
        // stay enabled anywhere else.
        switch (mDayView.selectedIndexFlag()) {
            case SELECTED_INDEX_FLAG_START:
                mBeforeButton.setButtonClickable(false);
                mAfterButton.setButtonClickable(true);
                break;
            case SELECTED_INDEX_FLAG_STOP:
                mBeforeButton.setButtonClickable(true);
                mAfterButton.setButtonClickable(false);
                break;
            default:
                mBeforeButton.setButtonClickable(true);
                mAfterButton.setButtonClickable(true);
                break;
        }

        Contract contract = EsKLineData.getInstance().getContract();
        // Taken again on each call, so a pre-settle price set for one day doesn't carry over to
        // the next.
        mBetData = (QuoteBetData) EsKLineData.getInstance().getBetData().clone();

        //当前选中的位于最新交易日
        if (mDayView.selectedIndexFlag() == SELECTED_INDEX_FLAG_STOP) {
            //绘制成实时数据时的处理
            if (mDate != 0) {
                // A historical day may still be subscribed, so it is released before the live data
                // is shown.
                EsDataApi.unSubMinQuote(contract.getContractNo(), mDate);
            }

            updateData();
        } else {
            HisQuoteData preQuote = entity.getPreKlineEntity();
            // With no previous bar the day's open becomes the base, so changes are measured from
            // the open; otherwise the previous day's settle price is the base.
            if (preQuote == null) {
                mBetData.setPreSettlePrice(entity.getOpenPrice());
            } else {
                mBetData.setPreSettlePrice(preQuote.getSettlePrice());
            }
            updateData(new BigInteger(entity.getDateTimeStamp()));
        }
    }

    //更新历史分时到最新数据
    void updateData() {
        // Recording the trade day lets dismiss unsubscribe it later.
        mDate = mBetData.getTradeDay().longValue();
        setAdapterData(true);
    }

    //获取历史分时数据
    private void updateData(BigInteger currentTime) {
        if (currentTime == null) {
            return;
        }
        Contract contract = EsKLineData.getInstance().getContract();
        //把当前时间戳日换算成实际时间戳
        long currentTimeStamp = currentTime.longValue() / 1000000000;
        //判断当前日和已请求日是否相同
        if (mDate != currentTimeStamp) {
            //不同则退订分时
            if (mDate != 0) {
                EsDataApi.unSubMinQuote(contract.getContractNo(), mDate);
            }

            //再次订阅日历史行情
            int res = EsDataApi.subMinQuote(contract.getContractNo(), currentTimeStamp);
            EsLog.d(TAG, "res = " + res);
            // mDate is updated whatever the result is, so the later unsubscribe targets this day.
            mDate = currentTimeStamp;
            // Only a result of 2 loads the adapter here; any other result leaves the chart
            // unloaded by this method.
            if (res == 2) {
                setAdapterData(false);
            }
        }
    }

    private void setTitle(HisQuoteData data) {
        if (data == null) {
            return;
        }

        String month = EsDataApi.formatTime(data.getDateTimeStamp(), 22);
        String time = EsDataApi.formatTime(data.getDateTimeStamp(), 10);

        String timeText = month + " " + time;

        String changePercent;

        double avePrice = data.getAvgPrice();
        double lastPrice = data.getClosePrice();
        double preSettlePrice = mBetData.getPreSettlePrice();
        // For example, a last price of 105 on a base of 100 gives a change of 5 and 5.0 for
        // formatPercentage; a base of 0 or less shows 0.0, which avoids dividing by zero.
        double priceChange = lastPrice - preSettlePrice;
        String change = mBetData.price2String(priceChange);

        if (preSettlePrice > 0) {
            changePercent = mDayView.formatPercentage(priceChange / preSettlePrice * 100);
        } else {
            changePercent = mDayView.formatPercentage(0.0);
        }
        mTimeView.setText(timeText);
        mAvePriceView.setText(mView.getResources()
                .getString(R.string.es_kline_his_tick_title_ave_price,
                        mBetData.price2String(avePrice)));
        int color = ContextCompat.getColor(getContentView().getContext(), R.color.es_priceUpColor);

        // The up color stays when the last price equals the base; only a strictly lower price
        // turns down.
        if (lastPrice < preSettlePrice) {
            color = ContextCompat.getColor(getContentView().getContext(), R.color.es_priceDownColor);
        }

        mLastPriceView.setTextColor(color);
        mChangeView.setTextColor(color);
        mChangePercentView.setTextColor(color);

        mLastPriceView.setText(mView.getResources()
                .getString(R.string.es_kline_his_tick_title_close_price,
                        mBetData.price2String(lastPrice)));
        mChangeView.setText(change);
        mChangePercentView.setText(changePercent);
    }

    /**
     * isLatest loads through setData() with no date, and a historical load passes mDate.
     */
    void setAdapterData(boolean isLatest) {
        mMinView.setHisBetData(mBetData);
        mMinView.setHisDate(mDate);
        if (isLatest) {
            mAdapter.setData();
        } else {
            mAdapter.setData(mDate);
        }
        // The title shows the last loaded bar. With no items, an empty HisQuoteData is
        // shown instead.
        int count = mAdapter.getCount();
        if (count > 0) {
            mKLineEntity = mAdapter.getItem(count - 1);
        } else {
            mKLineEntity = new HisQuoteData();
        }
        setTitle(mKLineEntity);
    }

    public void setHisTickHigh(float height) {
        if (mMinView != null) {
            ViewGroup.LayoutParams params = mMinView.getLayoutParams();
            // The min view must already have layout params, because the height is written into the
            // existing object.
            params.height = (int) (height - getContentView().getResources()
                    .getDimension(R.dimen.x158));
            mMinView.setLayoutParams(params);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mDayView != null) {
            // The day view is told the popup is showing and is redrawn before the window appears.
            mDayView.setShowHisFlag(true);
            mDayView.initRect();
            mDayView.invalidate();
        }
        // mBetData stays null until the first updateData, so it is passed on only if set.
        if (mMinView != null && mBetData != null) {
            mMinView.setHisBetData(mBetData);
        }
        // The previous volume setting is saved before it is forced on for the minute chart.
        mShowVolumeInMin = EsKLineData.getInstance().isShowVolume();
        EsKLineData.getInstance().setShowVolume(true);
        EsKLineData.getInstance().showHisMinTick(true);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // This unsubscribes the last requested day, including the trade day set by
        // updateData(), and clears mDate so the next open subscribes again.
        if (mDate != 0) {
            EsDataApi.unSubMinQuote(EsKLineData.getInstance().getContract().getContractNo(), mDate);
            mDate = 0;
        }
        // dismiss also runs from the close icon, so this cleanup covers both ways of closing.
        if (mDayView != null) {
            mDayView.setShowHisFlag(false);
            mDayView.initRect();
            mDayView.invalidate();
        }
        // Puts back the volume setting saved in showAtLocation.
        EsKLineData.getInstance().setShowVolume(mShowVolumeInMin);
        super.dismiss();
    }
}
