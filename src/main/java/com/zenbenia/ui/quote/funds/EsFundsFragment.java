/*
 * Shows fund-flow rankings in three areas: six plate tiles, two horizontal charts of commodities
 * at both ends of the commodity ranking, and a fixed ten-row list of main contracts. Each time the
 * screen becomes visible, onShow asks EsDataApi to sort the three contract groups. The results
 * come back as QuoteEvent 126, and sortQuote routes each one to the tiles, the charts or the list
 * by its first contract number, subscribing new quotes and unsubscribing dropped ones. Each later
 * quote push asks for a new sort of one group, so the rankings keep refreshing until onHide drops
 * every subscription and empties the tracking lists.
 */
package com.zenbenia.ui.quote.funds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.ContractSortData;
import com.zenbenia.data.quote.bean.ContractSortInfo;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseFragment;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.quote.adapter.EsFundsCommodityAdapter;
import com.zenbenia.ui.quote.adapter.EsFundsListAdapter;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
@Route(path = "/quote/fundsFragment")
public class EsFundsFragment extends EsBaseFragment {

    private static final String TAG = "EsFundsFragment";

    /**
     * Group kinds that sortQuote picks from the first sorted contract number; they only select a
     * branch there.
     */
    private static final int SORT_CONTRACT_TYPE_PLATE = 0;
    private static final int SORT_CONTRACT_TYPE_COMMODITY = 1;
    private static final int SORT_CONTRACT_TYPE_CONTRACT = 2;

    /**
     * Row count of the main-contract list: the list container is sized to this many lines, and the
     * subscription list starts with this capacity.
     */
    private static final int DEFAULT_SUB_CONTRACT_NUM = 10;
    /**
     * Item count of each commodity chart; half of it, 3, is how many plate tiles are filled from
     * each end of the plate ranking.
     */
    private static final int DEFAULT_SHOW_COMMODITY_NUM = 6;

    /**
     * Direction of the main-contract ranking. The list header toggles it and the list adapter
     * receives it; with OUTPUT the sorted list is reversed before display.
     */
    public static final int SORT_KEY_FUNDS_INPUT = 0;
    public static final int SORT_KEY_FUNDS_OUTPUT = 1;

    EsBaseToolBar mToolBar;
    RecyclerView mRecyclerView;
    EsFundsPlateView mPlate1;
    EsFundsPlateView mPlate2;
    EsFundsPlateView mPlate3;
    EsFundsPlateView mPlate4;
    EsFundsPlateView mPlate5;
    EsFundsPlateView mPlate6;
    EsFundsCommodityTitleView mCommodityInTitle;
    EsFundsCommodityTitleView mCommodityOutTitle;
    RecyclerView mCommodityInChart;
    RecyclerView mCommodityOutChart;
    EsFundsCommodityAdapter mCommodityInAdapter;
    EsFundsCommodityAdapter mCommodityOutAdapter;

    LinearLayout mContractFundsTitle;
    TextView mContractFundsTv;
    RelativeLayout mRlContract;

    private EsFundsListAdapter mQuoteListAdapter;

    /**
     * Contract numbers of each group as handed to qryContractSort; initData fetches them once and
     * every sort request reuses the same arrays.
     */
    private String[] mPlateList;
    private String[] mCommodityList;
    private ArrayList<String> mCommodityInList; //商品资金流入列表
    private ArrayList<String> mCommodityOutList; //商品资金流出列表
    private String[] mMainContractList; //主力合约列表
    private ArrayList<String> mContractSubList; //商品合约订阅列表
    private int mSelectedKey;   //当前选中合约金额排序方式

    @Override
    protected int getLayoutId() {
        return R.layout.es_funds_fragment;
    }

    @Override
    protected void initWidget(View rootView) {
        // initData must run before the view setup, because initCommodity and initQuoteRecyclerView
        // hand the tracking lists to the adapters, which would otherwise get null.
        super.initWidget(rootView);

        initData();

        mToolBar = rootView.findViewById(R.id.quote_base_toolbar);
        mRecyclerView = rootView.findViewById(R.id.rv_quote_list);
        mPlate1 = rootView.findViewById(R.id.es_funds_plate1);
        mPlate2 = rootView.findViewById(R.id.es_funds_plate2);
        mPlate3 = rootView.findViewById(R.id.es_funds_plate3);
        mPlate4 = rootView.findViewById(R.id.es_funds_plate4);
        mPlate5 = rootView.findViewById(R.id.es_funds_plate5);
        mPlate6 = rootView.findViewById(R.id.es_funds_plate6);
        mCommodityInTitle = rootView.findViewById(R.id.es_funds_commodity_in_title);
        mCommodityOutTitle = rootView.findViewById(R.id.es_funds_commodity_out_title);
        mCommodityInChart = rootView.findViewById(R.id.es_funds_commodity_in_chart);
        mCommodityOutChart = rootView.findViewById(R.id.es_funds_commodity_out_chart);

        mContractFundsTitle = rootView.findViewById(R.id.es_funds_fragment_contract_header_rl_up_and_down);
        mContractFundsTv = rootView.findViewById(R.id.es_funds_fragment_header_single_tv_change);
        mRlContract = rootView.findViewById(R.id.rl_funds_contract_list);

        initToolbar();
        initCommodity();
        initContractTitle();
        initQuoteRecyclerView();
    }

    /**
     * Show and hide of a fragment kept in a FragmentManager arrive here. onResume and onPause act
     * only when the fragment is not hidden, so each visible period gets one onShow and one onHide.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
        EsLog.d(TAG, "onHiddenChanged, " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onShow();
        }
        EsLog.d(TAG, "onResume, " + isHidden());
    }

    @Override
    public void onPause() {
        // A hidden fragment already ran onHide through onHiddenChanged, so it is skipped here and
        // nothing is unsubscribed twice.
        if (!isHidden()) {
            onHide();
        }
        super.onPause();
        EsLog.d(TAG, "onPause, " + isHidden());
    }

    /**
     * Only issues sort requests; the views change later, when each result arrives as QuoteEvent
     * 126.
     */
    private void onShow() {
        sortPlate();
        sortCommodity();
        sortContract();
        updateBadgeViewUI();
    }

    /**
     * Drops every quote subscription at once, then empties the tracking lists so the next sort
     * result finds no old entries and subscribes all shown contracts again. Each tile also
     * unsubscribes its own contracts and leaves the EventBus.
     */
    private void onHide() {
        EsDataApi.unSubAllQuote();
        mContractSubList.clear();
        mCommodityInList.clear();
        mCommodityOutList.clear();
        if (mPlate1 != null) {
            mPlate1.hideView();
        }
        if (mPlate2 != null) {
            mPlate2.hideView();
        }
        if (mPlate3 != null) {
            mPlate3.hideView();
        }
        if (mPlate4 != null) {
            mPlate4.hideView();
        }
        if (mPlate5 != null) {
            mPlate5.hideView();
        }
        if (mPlate6 != null) {
            mPlate6.hideView();
        }
    }

    //初始化合约列表信息
    private void initData() {
        mPlateList = EsDataApi.getAllPlateFundsContract();
        mCommodityList = EsDataApi.getAllCommodityFundsContract();
        mCommodityInList = new ArrayList<>(DEFAULT_SHOW_COMMODITY_NUM);
        mCommodityOutList = new ArrayList<>(DEFAULT_SHOW_COMMODITY_NUM);
        mMainContractList = EsDataApi.getAllMainFundsContract();
        mContractSubList = new ArrayList<>(DEFAULT_SUB_CONTRACT_NUM);
        mSelectedKey = SORT_KEY_FUNDS_INPUT;
    }

    //板块排序
    private void sortPlate() {
        // The return code is only logged; the sorted result itself is delivered through
        // quoteEvent.
        int ret = EsDataApi.qryContractSort('1', mPlateList);
        EsLog.d(TAG, "sort plate, ret = " + ret);
    }

    private void sortCommodity() {
        int ret = EsDataApi.qryContractSort('1', mCommodityList);
        EsLog.d(TAG, "sort commodity, ret = " + ret);
    }

    private void sortContract() {
        int ret = EsDataApi.qryContractSort('1', mMainContractList);
        EsLog.d(TAG, "sort contract, ret = " + ret);
    }

    //初始化标题栏
    private void initToolbar() {

        if (mToolBar == null) {
            return;
        }

        mToolBar.setTitle(getString(R.string.es_fragment_funds_title));
        mToolBar.setLeftIcons(R.string.es_icon_toolbar_plate_option_new);
        mToolBar.setRightIcons(new int[]{R.string.es_icon_toolbar_setting});
        // The left and right toolbar icons post drawer events; opening the drawer is left to the
        // subscribers of those events.
        mToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (R.id.toolbar_left_first == id) {
                    openLeftDrawer();
                } else if (R.id.toolbar_right_first == id) {
                    openRightDrawer();
                }
            }
        });
    }

    //商品资金进出列表
    private void initCommodity() {

        mCommodityInTitle.setText(getString(R.string.es_fragment_funds_commodity_in));
        mCommodityOutTitle.setText(getString(R.string.es_fragment_funds_commodity_out));

        // A horizontal list that refuses vertical scrolling, so vertical drags are not consumed by
        // the chart.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mCommodityInChart.setLayoutManager(layoutManager);
        mCommodityInChart.setHasFixedSize(true);
        mCommodityInAdapter = new EsFundsCommodityAdapter(mContext);
        mCommodityInAdapter.setOnItemClickListener(new EsFundsCommodityAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View v, String contractNo) {
                // Chart items hold plain numbers, so "X" becomes "X|INDEX" before lookup; the
                // K-line screen opens only if EsDataApi resolves that number to a contract.
                contractNo += "|INDEX";
                Contract contract = EsDataApi.getContract(contractNo);
                if (contract != null) {
                    EsUIApi.startEsKLineActivity(contractNo);
                }
            }
        });
        // The adapter receives the current list object; sortQuote later swaps in new lists and
        // calls setData again.
        mCommodityInAdapter.setData(mCommodityInList);
        mCommodityInChart.setAdapter(mCommodityInAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mCommodityOutChart.setLayoutManager(layoutManager1);
        mCommodityOutChart.setHasFixedSize(true);
        mCommodityOutAdapter = new EsFundsCommodityAdapter(mContext);
        mCommodityOutAdapter.setOnItemClickListener(new EsFundsCommodityAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View v, String contractNo) {
                contractNo += "|INDEX";
                Contract contract = EsDataApi.getContract(contractNo);
                if (contract != null) {
                    EsUIApi.startEsKLineActivity(contractNo);
                }
            }
        });
        mCommodityOutAdapter.setData(mCommodityOutList);
        mCommodityOutChart.setAdapter(mCommodityOutAdapter);
    }

    //商品合约资金进出标题
    private void initContractTitle() {
        //点击事件
        mContractFundsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header flips the direction and asks for a new contract sort. The
                // header text changes at once, but the rows are rebuilt in the new order only when
                // that sort result arrives.
                if (mSelectedKey == SORT_KEY_FUNDS_INPUT) {
                    mSelectedKey = SORT_KEY_FUNDS_OUTPUT;
                    sortContract();
                    mContractFundsTv.setText(R.string.es_fragment_funds_out_title);
                } else {
                    mSelectedKey = SORT_KEY_FUNDS_INPUT;
                    sortContract();
                    mContractFundsTv.setText(R.string.es_fragment_funds_in_title);
                }
            }
        });
    }

    //初始化行情recyclerView
    private void initQuoteRecyclerView() {
        // The list cannot scroll by itself; its fixed-height container shows all rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mQuoteListAdapter = new EsFundsListAdapter(mContext);
        mQuoteListAdapter.setOnItemClickListener(new EsFundsListAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View view, String contractNo) {
                Contract contract = EsDataApi.getContract(contractNo);
                if (contract != null) {
                    EsUIApi.startEsKLineActivity(contractNo);
                }
            }

            @Override
            public void onClickDealFavorite(View view, String contractNo, int position) {
                Contract contract = EsDataApi.getContract(contractNo);
                // Toggles the favorite state, then redraws only the tapped row so its favorite
                // mark matches.
                if (!EsFavoriteListData.getInstance().isFavoriteContract(contract)) {
                    EsFavoriteListData.getInstance().addFavoriteContract(contract);
                } else {
                    EsFavoriteListData.getInstance().removeFavoriteContract(contract);
                }
                mQuoteListAdapter.notifyItemChanged(position);
            }

            @Override
            public void onClickTrade(View view, String contractNo) {
                // A number that EsDataApi cannot resolve is ignored; otherwise toTrade posts the
                // order-entry event.
                Contract contract = EsDataApi.getContract(contractNo);
                if (contract == null) {
                    return;
                }
                toTrade(contract);
            }
        });
        // The container is sized to exactly DEFAULT_SUB_CONTRACT_NUM rows. For example, a line
        // height of 40 gives a height of 400.
        int height = mQuoteListAdapter.getLineHeight();
        ViewGroup.LayoutParams params = mRlContract.getLayoutParams();
        params.height = height * DEFAULT_SUB_CONTRACT_NUM;
        mRlContract.setLayoutParams(params);
        mQuoteListAdapter.setListContract(mContractSubList);
        mRecyclerView.setAdapter(mQuoteListAdapter);
        // 取消复用时的闪烁动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }

    /**
     * Handles one sort result. A null result, a negative count or empty sort data is ignored.
     * Otherwise the result fills the plate tiles, the commodity charts or the contract list.
     */
    private void sortQuote(ContractSortInfo sortInfo) {
        if (sortInfo == null) {
            return;
        }
        if (sortInfo.getCount() < 0)
            return;
        ContractSortData[] sortData = sortInfo.getSortData();
        if (sortData == null || sortData.length < 1) {
            return;
        }
        int type;
        // The group is chosen from the first entry alone: a number ending in "1" means main
        // contracts, the ESFI|F|FUNDS|00 prefix means commodities, and anything else means plates.
        if (sortData[0].getContractNo().endsWith("1")) {
            type = SORT_CONTRACT_TYPE_CONTRACT;
        } else if (sortData[0].getContractNo().startsWith("ESFI|F|FUNDS|00")) {
            type = SORT_CONTRACT_TYPE_COMMODITY;
        } else {
            type = SORT_CONTRACT_TYPE_PLATE;
        }
        // Views are ordered 1, 2, 3, 6, 5, 4 so that filling from both ends works out. With six
        // results, ranks 0 to 2 go to mPlate1 to mPlate3, and indices 5, 4 and 3 go to mPlate4,
        // mPlate5 and mPlate6.
        EsFundsPlateView[] plateViews = new EsFundsPlateView[]{mPlate1, mPlate2, mPlate3, mPlate6, mPlate5, mPlate4};
        int length = sortData.length;
        Contract contract;
        if (type == SORT_CONTRACT_TYPE_PLATE) {
            for (int i = 0; i < DEFAULT_SHOW_COMMODITY_NUM / 2; i++) {
                contract = EsDataApi.getContract(sortInfo.getSortData()[i].getContractNo());
                plateViews[i].setContract(contract);
                contract = EsDataApi.getContract(sortInfo.getSortData()[length - i - 1].getContractNo());
                plateViews[length - i - 1].setContract(contract);
            }
        } else if (type == SORT_CONTRACT_TYPE_COMMODITY) {
            // Inflow takes the first len entries in order, and outflow takes the last len entries
            // from the end backwards. With six results, both charts show the same six contracts in
            // opposite order.
            int len = Math.min(DEFAULT_SHOW_COMMODITY_NUM, length);
            ArrayList<String> commodityInList = new ArrayList<>(len);
            ArrayList<String> commodityOutList = new ArrayList<>(len);
            String contractNo;
            for (int i = 0; i < len; i++) {
                contractNo = sortInfo.getSortData()[i].getContractNo();
                commodityInList.add(contractNo);
                // A contract that is already shown keeps its subscription: it is removed from the
                // old list so the cleanup below skips it, and only new contracts are subscribed.
                // For example, old inflow [A, B] and new [B, C] subscribes C, keeps B and then
                // unsubscribes A.
                if (mCommodityInList.contains(contractNo)) {
                    mCommodityInList.remove(contractNo);
                } else {
                    EsDataApi.subQuote(contractNo);
                }
                contractNo = sortInfo.getSortData()[length - 1 - i].getContractNo();
                commodityOutList.add(contractNo);
                if (mCommodityOutList.contains(contractNo)) {
                    mCommodityOutList.remove(contractNo);
                } else {
                    EsDataApi.subQuote(contractNo);
                }
            }
            // Whatever is left in the old lists no longer appears in that chart, so it is
            // unsubscribed.
            for (String s : mCommodityInList) {
                EsDataApi.unSubQuote(s);
            }
            for (String s : mCommodityOutList) {
                EsDataApi.unSubQuote(s);
            }
            // The fields now point to new lists, so both adapters must be handed them again.
            mCommodityInList = commodityInList;
            mCommodityOutList = commodityOutList;
            mCommodityInAdapter.setData(mCommodityInList);
            mCommodityOutAdapter.setData(mCommodityOutList);
        } else {
            if (mQuoteListAdapter == null) {
                return;
            }
            // Every result entry goes into the list, not just the first ten.
            List<String> contractList = new ArrayList<>(length);
            for (ContractSortData sortDatum : sortData) {
                contractList.add(sortDatum.getContractNo());
            }
            dealContract(contractList);
            mQuoteListAdapter.setSelected(mSelectedKey);
            mQuoteListAdapter.setListContract(mContractSubList);
        }
    }

    //合约订阅对比
    private void dealContract(List<String> newContract) {
        // With OUTPUT selected the sort order is reversed, so the end that the commodity charts
        // treat as outflow comes first.
        if (mSelectedKey == SORT_KEY_FUNDS_OUTPUT) {
            Collections.reverse(newContract);
        }
        // After removeAll, the old list holds only contracts missing from the new result, and
        // those are unsubscribed. Every new contract is then subscribed, including ones that were
        // already subscribed.
        mContractSubList.removeAll(newContract);
        for (String item : mContractSubList) {
            EsDataApi.unSubQuote(item);
        }
        //更新合约列表
        for (String item : newContract) {
            EsDataApi.subQuote(item);
        }
        // The field is replaced, so sortQuote hands it to the adapter afterwards; the cast holds
        // because sortQuote builds the list as an ArrayList.
        mContractSubList = (ArrayList<String>) newContract;
    }

    //打开侧滑菜单
    private void openLeftDrawer() {
        EventBus.getDefault().post(new EsEventMessage.Builder(1)
                .setSender(0)
                .buildEvent());
    }

    private void openRightDrawer() {
        EventBus.getDefault().post(new EsEventMessage.Builder(2)
                .setSender(0)
                .buildEvent());
    }

    //进入下单界面
    private void toTrade(Contract contract) {
        // Posts the contract number as content with sender 0, for the order-entry screen.
        EsEventMessage.Builder builder = new EsEventMessage.Builder(3);
        builder.setSender(0).setContent(contract.getContractNo());
        EventBus.getDefault().post(builder.buildEvent());
    }

    /**
     * 线程为主线程：更新ToolbarBadgeView状态
     */
    public void updateBadgeViewUI() {
        // The message badge is hidden only when all four conditions hold: no unread messages, a
        // network connection, the version not flagged as lower, and no badge on the right side. If
        // any one fails, the badge is visible.
        if (mToolBar == null) {
            return;
        }
        int messageBadgeVisible;
        int strategyNum;
        int count = EsMessageData.getInstance().getUnReadMessageCount(getContext());
        if (count <= 0 && EsSPHelper.getIsConnectNet(getContext()) && !EsSPHelper.getIsVersionLower(getContext()) && !EsBadgeDataManger.getInstance().isRightShow()) {
            messageBadgeVisible = View.GONE;
        } else {
            messageBadgeVisible = View.VISIBLE;
        }
        // strategyNum is 0 while connected; otherwise it takes the integer value of View.GONE.
        if (EsSPHelper.getIsConnectNet(getContext())) {
            strategyNum = 0;
        } else {
            strategyNum = View.GONE;
        }
        mToolBar.setMessageBadgeView(messageBadgeVisible);
        mToolBar.updateBadgeViewStrategyNum(strategyNum, messageBadgeVisible);
    }

    /**
     * 主线程：行情推送回调事件
     *
     * @param event QuoteEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        int action = event.getAction();
        String contractNo = event.getContractNo();
        Object data = event.getData();
        switch (action) {
            case 126: //合约排序结果
                sortQuote((ContractSortInfo) data);
                break;
            case 32: //行情变化
                // A quote push asks for a new sort of the group holding that contract. The
                // contract list is checked first, then the charts, and the plates cover anything
                // else.
                if (mContractSubList != null && mContractSubList.contains(contractNo)) {
                    sortContract();
                } else if (mCommodityInList.contains(contractNo) || mCommodityOutList.contains(contractNo)) {
                    sortCommodity();
                } else {
                    sortPlate();
                }
                break;
            case 33:
                // The lists are emptied without unsubscribing, so the results requested by onShow
                // subscribe every shown contract again.
                mCommodityInList.clear();
                mCommodityOutList.clear();
                mContractSubList.clear();
                onShow();
                break;
            default:
                break;
        }
    }

    /**
     * 主线程：事件回调
     *
     * @param message EsEventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage message) {
        int action = message.getAction();
        switch (action) {
            // These actions only refresh the toolbar badges.
            case 25:
            case 27:
            case 8000:
            case 33:
            case 35:
                updateBadgeViewUI();
                break;
            default:
                break;
        }
    }
}
