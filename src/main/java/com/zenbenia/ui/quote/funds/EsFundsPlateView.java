/*
 * A tile that shows the fund flow of one plate contract and the fund flow of that plate's main
 * contract. setContract subscribes quotes for both numbers and registers the tile on EventBus.
 * Later quote pushes for either number redraw the matching half through updateFunds or updateMain.
 * hideView drops both subscriptions and the registration. A tap opens the K-line chart for the
 * current bet data's commodity number with |MAIN appended.
 */
package com.zenbenia.ui.quote.funds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.FundsBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.view.EsFixTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EsFundsPlateView extends RelativeLayout {

    private static final String TAG = "EsFundsPlateView";
    private TextView mPlateName;
    private TextView mPlateFunds;
    private TextView mContractName;
    private EsFixTextView mContractFunds;

    /**
     * mContract is assigned before the tile registers on EventBus, so quoteEvent can read it.
     * mMainContractNo follows the main contract reported by the plate's funds data.
     */
    private Contract mContract;
    private String mMainContractNo;
    /**
     * Funds data of the main contract, used by a tap; it stays null until a main contract is
     * found.
     */
    private FundsBetData mBetData;

    public EsFundsPlateView(Context context) {
        super(context);
        init(context);
    }

    public EsFundsPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EsFundsPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.es_fragment_funds_plate_view, this);
        mPlateName = findViewById(R.id.es_plate_name);
        mPlateFunds = findViewById(R.id.es_plate_funds_num);
        mContractName = findViewById(R.id.es_plate_main_contract_name);
        mContractFunds = findViewById(R.id.es_plate_main_contract_funds_num);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBetData != null) {
                    // A tap does nothing until bet data exists or if the built number does not
                    // resolve to a contract.
                    String contractNo = mBetData.getCommodityNo('Z');
                    contractNo += "|MAIN";
                    Contract contract = EsDataApi.getContract(contractNo);
                    if (contract != null) {
                        EsUIApi.startEsKLineActivity(contractNo);
                    }
                }
            }
        });
    }

    /**
     * The only place that registers the tile, so it must run before any quote push can reach it. A
     * subQuote result above 1 draws the funds at once; otherwise the tile waits for the first
     * quote push.
     */
    public void setContract(Contract contract) {
        mContract = contract;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        int ret = EsDataApi.subQuote(contract.getContractNo());
        if (ret > 1) {
            updateFunds(contract.getContractNo());
        }
        mPlateName.setText(mContract.getContractName());
        FundsBetData betData = new FundsBetData();
        // If FundsBetData cannot be built from the contract, the main-contract half is left as it
        // was.
        if (!betData.setContractData(contract)) {
            return;
        }
        mMainContractNo = betData.getMainContractNo();
        if (mMainContractNo != null) {
            mBetData = EsDataApi.getFundsBetData(mMainContractNo);
            ret = EsDataApi.subQuote(mMainContractNo);
            if (ret > 1) {
                updateMain(mMainContractNo);
            }
        }
    }

    /**
     * Keeps mContract and the texts; a later setContract subscribes and registers again.
     */
    public void hideView() {
        if (mContract != null) {
            EsDataApi.unSubQuote(mContract.getContractNo());
        }
        if (mMainContractNo != null) {
            EsDataApi.unSubQuote(mMainContractNo);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateFunds(String contractNo) {
        FundsBetData betData = EsDataApi.getFundsBetData(contractNo);
        if (betData != null) {
            // A negative total turnover is drawn in the down color; zero or a positive value is
            // drawn in the up color.
            if (betData.getTotalTurnOver() < 0) {
                mPlateFunds.setTextColor(getResources().getColor(R.color.es_priceDownColor));
            } else {
                mPlateFunds.setTextColor(getResources().getColor(R.color.es_priceUpColor));
            }
            String mainNo = betData.getMainContractNo();
            // When the plate's main contract changes, the old number is unsubscribed and the new
            // one subscribed, and it is drawn at once if subQuote returns more than 1.
            if (mainNo != null && !mainNo.equals(mMainContractNo)) {
                if (mMainContractNo != null) {
                    EsDataApi.unSubQuote(mMainContractNo);
                }
                mMainContractNo = mainNo;
                int ret = EsDataApi.subQuote(mMainContractNo);
                if (ret > 1) {
                    updateMain(mainNo);
                }
            }
            mPlateFunds.setText(betData.getTotalTurnOverString());
        }
    }

    private void updateMain(String contractNo) {
        mBetData = EsDataApi.getFundsBetData(contractNo);
        if (mBetData != null) {
            Contract contract = EsDataApi.getContract(mBetData.getMainContractNo());
            if (contract != null) {
                mContractName.setText(contract.getContractName());
            }
            if (mBetData.getTotalTurnOver() < 0) {
                mContractFunds.setTextColor(getResources().getColor(R.color.es_priceDownColor));
            } else {
                mContractFunds.setTextColor(getResources().getColor(R.color.es_priceUpColor));
            }
            mContractFunds.setText(mBetData.getTotalTurnOverString());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EsLog.d(TAG, "onWindowVisibilityChanged" + visibility);
        // Becoming GONE only unregisters; quote subscriptions stay until hideView, and the tile
        // listens again only after the next setContract.
        if (visibility == GONE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 主线程：行情推送回调事件
     *
     * @param event QuoteEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        switch (event.getAction()) {
            case 32: //行情变化
                String contractNo = event.getContractNo();
                // The plate contract is checked first, then the main contract; other numbers are
                // ignored.
                if (contractNo.equals(mContract.getContractNo())) {
                    updateFunds(contractNo);
                } else if (contractNo.equals(mMainContractNo)) {
                    updateMain(contractNo);
                }
                break;
            default:
                break;
        }
    }
}
