/*
 * Drives the options quote screen: a header for the selected option series' target contract, plus
 * either a T-shaped list or an L-shaped list of that series' contract pairs, with a toolbar to
 * switch pages. initData fills mExchangeListData, a three-level exchange → commodity → series
 * tree, which the wheel picker shows; the series level is filled lazily as wheels move. Picking a
 * new series moves quote subscriptions, rebuilds the pairs held by the EsOptionListData singleton
 * and saves the choice in OptionConfig. Lifecycle callbacks register and unregister the quote
 * callback around visibility, and onEvent routes EventBus messages to header, row and badge
 * refreshes.
 */
package com.zenbenia.ui.quote.option;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.Exchange;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.BaseView;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseFragment;
import com.zenbenia.ui.common.bean.EsOpTactic;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.quote.EsOpTacticData;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.dialog.EsTaticListDialog;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsLOptionList;
import com.zenbenia.ui.view.EsOptionHeaderView;
import com.zenbenia.ui.view.EsTOptionList;
import com.zenbenia.ui.view.pickerview.Interface.OnCustomCityPickerItemClickListener;
import com.zenbenia.ui.view.pickerview.bean.CustomCityData;
import com.zenbenia.ui.view.pickerview.citywheel.CustomConfig;
import com.zenbenia.ui.view.pickerview.style.citycustome.CustomCityPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权
 */

@Route(path = "/quote/optionFragment")
public class EsOptionFragment extends EsBaseFragment implements BaseView {

    private static final String TAG = "EsOptionFragment";
    /**
     * Row position last tapped in the tactic dialog; set before any branch in the dialog listener,
     * so onEvent's action 8 branch later reuses it.
     */
    int mChooseIndex = 0;
    @BindView(R.id.es_toolbar)
    EsBaseToolBar mToolBar;

    private boolean isInForground = false;
    /**
     * True when the T list is shown and false for the L list; read from OptionConfig in initData,
     * flipped by the toolbar, and consulted by every method that refreshes or unsubscribes the
     * visible list.
     */
    private boolean mIsShowTPage = true;
    private CustomCityPicker mCustomPicker = null;
    /**
     * Final and only cleared and refilled in place, so the reference handed to the picker config
     * in initCustomPickerView stays the same object after initData runs again.
     */
    private final List<CustomCityData> mExchangeListData = new ArrayList<>();
    private OptionConfig mOptionConfig;

    /**
     * Selects the three-wheel picker layout (exchange, commodity, series) passed to
     * setCityWheelType.
     */
    public CustomConfig.WheelType mWheelType = CustomConfig.WheelType.PRO_CITY_DIS;

    /**
     * Display order for exchanges in initExchangeData: an exchange sorts by its position in this
     * list, and numbers not listed sink to the end.
     */
    private final List<String> mSortExchageListStr = Arrays.asList("ZCE", "DCE", "SHFE", "INE",
            "CFFEX", "SSE", "SZSE", "CBOT", "CME", "COMEX", "NYMEX", "ICUS", "ICEU", "HKEX",
            "LME", "EUREX", "SGX", "OSE", "TAIFEX", "KRX", "BMD");

    @BindView(R.id.es_view_option_header)
    EsOptionHeaderView mOptionHeaderView;

    @BindView(R.id.es_view_option_list_l)
    EsLOptionList mLOptionList;

    @BindView(R.id.es_view_option_list_t)
    EsTOptionList mTOptionList;

    /**
     * Cached quote text size; updateOptionUI compares it with the stored preference to tell when
     * the T list must redraw its text.
     */
    private int mQuoteTextSize = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.es_quote_es_fragment_option;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The order matters: initData must run first because initToolbar reads mIsShowTPage and
     * initOptionHeaderView reads the current series that initSeriesData stores. The picker is
     * built last, once mExchangeListData has been filled.
     */
    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        initData();
        initToolbar();
        initOptionHeaderView(root);

        if (mTOptionList != null) {
            // Handed to the T list before onRestoreFragmentStatus asks it to update; onDestroyView
            // undoes it with removeActivity.
            mTOptionList.setActivity(getActivity());
        }

        onRestoreFragmentStatus();
        initTOptionView();
        initLOptionView();

        showOptionPage();
        initCustomPickerView();
    }

    /**
     * Refreshes the L list once at startup; unlike the T list, the L view is not null-checked.
     */
    private void initLOptionView() {
        mLOptionList.updatePage();
    }

    private void initTOptionView() {
        if (mTOptionList == null) {
            return;
        }

        mTOptionList.initOptionListView();
    }

    /**
     * Builds the exchange/commodity/series wheel picker over mExchangeListData. The two change
     * listeners fill a commodity's series level on demand, and the selection listener applies the
     * chosen series to the whole screen.
     */
    private void initCustomPickerView() {
        mCustomPicker = new CustomCityPicker(getContext());

        CustomConfig customConfig = new CustomConfig.Builder()
                .title("")
                .visibleItemsCount(4)
                .setCityData(mExchangeListData)
                .provinceCyclic(false)
                .provinceListener(new CustomConfig.IChangeListener() {
                    @Override
                    public void provinceChange(int exchangeIndex, int commodityIndex) {
                        // Exchange list from the data API, used to look up the Exchange whose
                        // plate order sorts this exchange's commodities; its indices are assumed
                        // to match those of mExchangeListData.
                        List<Exchange> exchangeList = EsDataApi.getOptionExchange();
                        List<CustomCityData> options = mExchangeListData.get(exchangeIndex).getList();

                        if (exchangeIndex >= exchangeList.size()) {
                            return;
                        }

                        // Sorts the commodity entries in place before indexing, so commodityIndex
                        // refers to the order the picker shows.
                        sortOptionCommodity(exchangeList.get(exchangeIndex), options);

                        if (commodityIndex >= options.size()) {
                            return;
                        }

                        CustomCityData commodityData = options.get(commodityIndex);
                        Commodity commodity = EsDataApi.getOptionCommodityByCommodityNo(commodityData.getId());

                        List<OptionSeries> seriesList = EsDataApi.getOptionSeriesOfCommodity(commodity);
                        List<CustomCityData> series = new ArrayList<>();
                        for (int i = 0; i < seriesList.size(); i++) {
                            OptionSeries seriesData = seriesList.get(i);
                            if (seriesData.getTargetContract() == null) {
                                continue;
                            }
                            String id = seriesData.getSeriesNo();
                            // The series label is the text after the last '|' in the series
                            // number, e.g. an id "X|Y|Z" shows as "Z"; an id with no '|' shows
                            // whole.
                            String value = id.substring(id.lastIndexOf("|") + 1);
                            series.add(new CustomCityData(id, value, seriesData));

                        }

                        // Series entries are cached on the commodity node only the first time;
                        // later wheel moves reuse the existing list rather than rebuild it.
                        if (commodityData.getList() == null || commodityData.getList().size() == 0) {
                            commodityData.setList(series);
                        }

                        mCustomPicker.setExchangeIndex(exchangeIndex);
                    }

                    @Override
                    public void cityvinceChange(int exchangeindex, int commodityindex) {
                        if (exchangeindex >= mExchangeListData.size()) {
                            return;
                        }

                        List<CustomCityData> commodityList = mExchangeListData.get(exchangeindex).getList();

                        // Out-of-range indices (e.g. an exchange with fewer commodities than the
                        // old wheel position) end the callback without touching the picker.
                        if (commodityindex >= commodityList.size()) {
                            return;
                        }

                        CustomCityData commodityData = commodityList.get(commodityindex);
                        Commodity commodity = EsDataApi.getOptionCommodityByCommodityNo(commodityData.getId());

                        List<OptionSeries> optionSeries = EsDataApi.getOptionSeriesOfCommodity(commodity);
                        List<CustomCityData> series = new ArrayList<>();
                        for (int i = 0; i < optionSeries.size(); i++) {
                            OptionSeries seriesData = optionSeries.get(i);
                            if (seriesData.getTargetContract() == null) {
                                continue;
                            }
                            String id = seriesData.getSeriesNo();
                            String value = id.substring(id.lastIndexOf("|") + 1);
                            series.add(new CustomCityData(id, value, seriesData));
                        }

                        if (commodityData.getList() == null || commodityData.getList().size() == 0) {
                            commodityData.setList(series);
                        }

                        // Moves the picker's commodity wheel to the new index once its series list
                        // exists, so the third wheel has data to show.
                        mCustomPicker.setCommodityIndex(commodityindex);
                    }
                })
                .cityCyclic(false)
                .setCustomItemLayout(R.layout.es_item_custome_city)
                .setCustomItemTextViewId(R.id.item_custome_city_name_tv)
                .districtCyclic(false)
                .drawShadows(false)
                .setCityWheelType(mWheelType)
                .build();

        mCustomPicker.setCustomConfig(customConfig);
        mCustomPicker.setOnCustomCityPickerItemClickListener(new OnCustomCityPickerItemClickListener() {
            @Override
            public void onSelected(CustomCityData exchange, CustomCityData commodity, CustomCityData series) {
                // With a null commodity the toast says the exchange has no option commodity; with
                // only a null series it says the commodity has no series. A null exchange alone
                // returns with no message.
                if (exchange == null || commodity == null || series == null) {
                    if (commodity == null) {
                        ToastHelper.show(getContext(), R.string.es_view_option_exchange_no_option_commodity);
                    } else if (series == null) {
                        ToastHelper.show(getContext(), R.string.es_view_option_commodity_no_option_series);
                    }
                    return;
                }

                String commodityNo = commodity.getId();

                Commodity commodityData = EsDataApi.getOptionCommodityByCommodityNo(commodityNo);
                List<OptionSeries> listOption = EsDataApi.getOptionSeriesOfCommodity(commodityData);
                String seriesNo = series.getId();

                // Resolves the picked id back to the OptionSeries held by the data API, not the
                // object cached in the picker entry.
                OptionSeries newOptionSeries = getOptionSeriesByNo(seriesNo, listOption);
                OptionSeries oldOptionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();

                if (newOptionSeries == null) {
                    EsLog.d(TAG, "exchange : " + exchange.getName() + ", commodity : " + commodity.getName()
                            + ", series : " + series.getName() + ", series id : " + series.getId());
                    return;
                }

                // Picking the series that is already current skips every step below; only the log
                // line runs.
                if (oldOptionSeries == null || !newOptionSeries.getSeriesNo().equals(oldOptionSeries.getSeriesNo())) {
                    // Called before updateTargetContract subscribes the new target, and before the
                    // pairs for the new series are built.
                    EsDataApi.unSubAllQuote();

                    EsOptionListData.getInstance().setCurrentCommodity(commodityData);

                    // Changes the header and its jump target; without this the header would keep
                    // the old target's quote.
                    updateTargetContract(oldOptionSeries, newOptionSeries);

                    updateOptionSeriesParis(newOptionSeries);

                    // Persists the picked series so initSavedOptionConfig restores it on the next
                    // start.
                    mOptionConfig.setOptionSeries(newOptionSeries);
                    EsOptionListData.getInstance().saveOptionConfig(mOptionConfig);
                }

                EsLog.d(TAG, "exchange : " + exchange.getName() + ", commodity : " + commodity.getName()
                        + ", series : " + series.getName() + ", series id : " + series.getId());
            }
        });
    }

    /**
     * Rebuilds the shared contract pairs for the series, then redraws only the list now shown.
     * When the T list view is absent, neither list is redrawn, though the pairs are still rebuilt.
     */
    private void updateOptionSeriesParis(OptionSeries optionSeries) {
        EsOptionListData.getInstance().setOptionContractPairsOfSeries(optionSeries);
        if (mTOptionList == null) {
            return;
        }

        if (mIsShowTPage) {
            mTOptionList.updateSeries(optionSeries);
        } else {
            mLOptionList.updateSeries();
        }
    }

    /**
     * 按照合约排序顺序调整品种排序
     * @param realExchange 交易所
     * @param commodityDatas 品种以及品种下的期权系列
     */
    private void sortOptionCommodity(Exchange realExchange, List<CustomCityData> commodityDatas) {
        // A Plate whose number is the exchange number, used only to ask the data API for that
        // exchange's contracts in plate order.
        Plate plate = new Plate();
        plate.setPlateNo(realExchange.getExchangeNo());

        final List<Contract> contracts = EsDataApi.getContractOfPlate(plate);
        final ConcurrentHashMap<String, Integer> commodityIndexMap = new ConcurrentHashMap<>();
        // Tracks the last commodity name so only the first contract of each consecutive run is
        // recorded. Example: contracts named A, A, B, C give A→0, B→2, C→3.
        String previousName = "";
        for (Contract contract : contracts) {
            if (contract == null) {
                continue;
            }

            String currentName = contract.getCommodity().getCommodityName();
            if (!previousName.equals(currentName)) {
                commodityIndexMap.put(currentName, contracts.indexOf(contract));

                previousName = currentName;
            }
        }

        // Commodities whose names are both in the map sort by their plate index (A at 0 before B
        // at 2). If either name is missing from the map, the pair falls back to String.compareTo.
        Collections.sort(commodityDatas, new Comparator<CustomCityData>() {
            @Override
            public int compare(CustomCityData one, CustomCityData other) {
                // Null entries or null names make the comparator return -1 regardless of argument
                // order.
                if (one == null || other == null) {
                    return -1;
                }

                String firstName = one.getName();
                String secondName = other.getName();
                if (firstName == null || secondName == null) {
                    return -1;
                }

                if (commodityIndexMap.containsKey(firstName) && commodityIndexMap.containsKey(secondName)) {
                    int firstIndex = getCommodityIndex(commodityIndexMap, firstName);
                    int secondIndex = getCommodityIndex(commodityIndexMap, secondName);

                    return firstIndex - secondIndex;
                }

                return firstName.compareTo(secondName);
            }
        });
    }

    /**
     * 获取品种在交易所品种顺序列表中的位置
     * @param commodityIndexMap 交易所品种顺序映射表
     * @param commodityName 品种名称, 例如: "豆粕期权"
     * @return 位置索引
     */
    private int getCommodityIndex(ConcurrentHashMap<String, Integer> commodityIndexMap, String commodityName) {
        // Returns the index of the first map key contained in the name, in the map's own iteration
        // order; -1 when no key matches.
        for (String key : commodityIndexMap.keySet()) {
            if (commodityName.contains(key)) {
                return commodityIndexMap.get(key);
            }
        }

        return -1;
    }

    private void updateTargetContract(OptionSeries oldOptionSeries, final OptionSeries newOptionSeries) {
        // Does nothing when the new series is null. Otherwise the target subscription moves from
        // the old contract, if any, to the new one. The
        // header's jump listener is rebound so the click opens the new target.
        if (newOptionSeries == null) {
            return;
        }

        if (oldOptionSeries != null && oldOptionSeries.getTargetContract() != null) {
            EsDataApi.unSubQuote(oldOptionSeries.getTargetContract().getContractNo());
        }

        if (newOptionSeries.getTargetContract() != null) {
            EsDataApi.subQuote(newOptionSeries.getTargetContract().getContractNo());
        }

        // Redraws the header with the new series; the listener below captures newOptionSeries, so
        // each rebinding replaces the earlier target.
        mOptionHeaderView.upDateInfo(newOptionSeries);
        mOptionHeaderView.setJumpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsKLineData.getInstance().setTabCurrentIndex(3);//使K线展示日线
                EsUIApi.startEsKLineActivity(newOptionSeries.getTargetContract().getContractNo());
            }
        });
        if (mTOptionList != null) {
            mTOptionList.updateHeaderSeries(newOptionSeries);
        }
    }

    /**
     * Scans the whole list without stopping, so if two series share a number the last one wins;
     * null when none matches.
     */
    private OptionSeries getOptionSeriesByNo(String seriesNo, List<OptionSeries> optionSeries) {
        OptionSeries selectedSeries = null;
        for (OptionSeries series : optionSeries) {
            if (series.getSeriesNo().equals(seriesNo)) {
                selectedSeries = series;
            }
        }

        return selectedSeries;
    }

    /**
     * 初始化交易所列表
     */
    private void initExchangeData() {
        // Rebuilds the picker tree from scratch, so a second initData call after event 53 does not
        // duplicate exchanges.
        mExchangeListData.clear();
        List<Exchange> optionExchanges = new ArrayList<>();

        List<Commodity> optionCommodity = EsDataApi.getOptionCommodity();
        for (Commodity commodity : optionCommodity) {
            if (commodity == null) {
                continue;
            }

            // List.contains uses equals, so each Exchange is kept once, in the order its first
            // commodity appears, before sorting.
            if (optionExchanges.contains(commodity.getExchange())) {
                continue;
            }

            optionExchanges.add(commodity.getExchange());
        }

        // Example: "DCE" (index 1) against "SSE" (index 5) gives 1 - 5 = -4, so "DCE" comes first.
        // An exchange missing from the list returns 1 as the first argument or -1 as the second,
        // pushing it after the listed ones.
        Collections.sort(optionExchanges, new Comparator<Exchange>() {
            @Override
            public int compare(Exchange one, Exchange other) {
                int firstIndex = mSortExchageListStr.indexOf(one.getExchangeNo());
                if (firstIndex < 0) {
                    return 1;
                }

                int secondIndex = mSortExchageListStr.indexOf(other.getExchangeNo());
                if (secondIndex < 0) {
                    return  -1;
                }

                return firstIndex - secondIndex;
            }
        });

        // Builds exchange and commodity nodes only; series nodes are added later by
        // initCustomPickerData for one commodity and by the wheel listeners for the rest.
        for (int i = 0; i < optionExchanges.size(); i++) {
            Exchange exchange = optionExchanges.get(i);
            CustomCityData exchangeData = new CustomCityData(exchange.getExchangeNo(),
                    exchange.getExchangeName(), exchange);

            List<Commodity> commodities = EsDataApi.getOptionCommodityByExchange(exchange);
            List<CustomCityData> commoditiesData = new ArrayList<>();
            for (Commodity commodity : commodities) {
                CustomCityData commoditiyData = new CustomCityData(commodity.getCommodityNo(),
                        commodity.getCommodityName(), commodity);
                commoditiesData.add(commoditiyData);
            }

            exchangeData.setList(commoditiesData);

            mExchangeListData.add(exchangeData);
        }

        // With no option commodities the tree stays empty and no default selection is prepared.
        if (optionExchanges.size() == 0 || mExchangeListData.size() == 0) {
            return;
        }

        // With no saved series or no commodity on it, the picker defaults to the first exchange
        // and its first commodity.
        if (mOptionConfig.getOptionSeries() == null || mOptionConfig.getOptionSeries().getCommodity() == null) {
            initCustomPickerData(optionExchanges, 0, 0);
            return;
        }

        Commodity commodity = mOptionConfig.getOptionSeries().getCommodity();
        // The exchange number is the part of the commodity number before the first '|', e.g. "A|B"
        // gives "A"; getExchangeIndex falls back to 0 if it is not found.
        String exchangeNo = commodity.getCommodityNo().split("\\|")[0];
        int exchangeIndex = getExchangeIndex(optionExchanges, exchangeNo);

        // Sorted before the search below so that commodityIndex matches the displayed order;
        // initCustomPickerData sorts the same list again.
        sortOptionCommodity(optionExchanges.get(exchangeIndex),
                mExchangeListData.get(exchangeIndex).getList());

        List<CustomCityData> commoditiesData = mExchangeListData.get(exchangeIndex).getList();
        // Stays 0 when the saved commodity is no longer listed, so the first commodity is
        // preselected.
        int commodityIndex = 0;

        String commodityNo = commodity.getCommodityNo();

        for (int i = 0; i < commoditiesData.size(); i++) {
            if (commodityNo.equals(commoditiesData.get(i).getId())) {
                commodityIndex = i;
                break;
            }
        }

        initCustomPickerData(optionExchanges, exchangeIndex, commodityIndex);
    }

    /**
     * 初始化期权设置弹窗
     * @param exchangeList 交易所数据列表
     * @param exchangeIndex 交易所数据索引
     * @param commodityIndex 品种数据索引
     */
    private void initCustomPickerData(List<Exchange> exchangeList, int exchangeIndex, int commodityIndex) {
        // Fills the series level for the one commodity at the given indices and replaces any list
        // it had, unlike the wheel listeners, which fill only an empty list.
        sortOptionCommodity(exchangeList.get(exchangeIndex),
                mExchangeListData.get(exchangeIndex).getList());

        List<CustomCityData> customCityData = mExchangeListData.get(exchangeIndex).getList();

        // A bare Commodity carrying only its number is enough for this series lookup; the full
        // object is not fetched.
        Commodity commodity = new Commodity();
        commodity.setCommodityNo(customCityData.get(commodityIndex).getId());

        List<OptionSeries> optionSeries = EsDataApi.getOptionSeriesOfCommodity(commodity);

        // Takes the entry again from mExchangeListData after sorting, so the series go under the
        // commodity at commodityIndex in its sorted position.
        CustomCityData commodityData = mExchangeListData.get(exchangeIndex).getList().get(commodityIndex);
        List<CustomCityData> commodityList = new ArrayList<>();
        for (OptionSeries series : optionSeries) {
            if (series.getTargetContract() == null) {
                continue;
            }
            String id = series.getSeriesNo();
            String value = id.substring(id.lastIndexOf("|") + 1);
            commodityList.add(new CustomCityData(series.getSeriesNo(), value, series));
        }
        commodityData.setList(commodityList);
    }

    /**
     * Returns the position of the exchange with this number, or 0 for an empty number, a null list
     * or no match.
     */
    private int getExchangeIndex(List<Exchange> exchangeList, String exchangeNo) {
        if (TextUtils.isEmpty(exchangeNo) || exchangeList == null) {
            return 0;
        }

        for (int i = 0; i < exchangeList.size(); i++) {
            if (exchangeNo.equals(exchangeList.get(i).getExchangeNo())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Loads the text size, the singleton's state and the saved config, then builds the picker tree
     * and the current series. initExchangeData must come before initSeriesData, which reads the
     * tree's first entries when nothing was saved.
     */
    private void initData() {
        mQuoteTextSize = EsSPHelperProxy.getQuoteTextSize(mContext);
        EsOptionListData.getInstance().init(getContext().getApplicationContext());

        initSavedOptionConfig();

        mIsShowTPage = mOptionConfig.isShowTPage();

        initExchangeData();
        initSeriesData();
    }

    /**
     * Swaps the saved commodity and target contract for the current objects from the data API,
     * keeping the saved ones when a lookup returns null.
     */
    private void initSavedOptionConfig() {
        mOptionConfig = EsOptionListData.getInstance().getOptionConfig();
        if (mOptionConfig == null) {
            return;
        }

        OptionSeries optionSeries = mOptionConfig.getOptionSeries();
        if (optionSeries == null) {
            return;
        }

        Commodity commodity = optionSeries.getCommodity();
        if (commodity != null) {
            Commodity newCommodity = EsDataApi.getOptionCommodityByCommodityNo(commodity.getCommodityNo());
            if (newCommodity != null) {
                optionSeries.setCommodity(newCommodity);
            }
        }

        Contract contract = optionSeries.getTargetContract();
        if (contract != null) {
            Contract responseContract = EsDataApi.getContract(contract.getContractNo());
            if (responseContract != null) {
                optionSeries.setTargetContract(responseContract);
            }
        }
    }

    /**
     * 筛选期权合约对
     */
    private void initSeriesData() {
        // Seeds the shared current commodity and contract pairs: the saved series if there is one,
        // else the first series of the first commodity of the first exchange.
        if (mOptionConfig == null) {
            return;
        }

        // Each level of the default path is size-checked, because the first commodity may have no
        // series that has a target contract.
        if (mOptionConfig.getOptionSeries() == null) {
            if (mExchangeListData.size() <= 0 || mExchangeListData.get(0).getList().size() <= 0
                    || mExchangeListData.get(0).getList().get(0).getList().size() <= 0) {
                return;
            }

            // Casts rely on initExchangeData storing a Commodity in commodity nodes and an
            // OptionSeries in series nodes.
            Commodity currentCommodity = (Commodity) mExchangeListData.get(0).getList().get(0).getData();
            OptionSeries currentOptionSeries = (OptionSeries) mExchangeListData.get(0)
                    .getList().get(0).getList().get(0).getData();

            if (currentCommodity != null) {
                EsOptionListData.getInstance().setCurrentCommodity(currentCommodity);
            }

            if (currentOptionSeries != null) {
                EsOptionListData.getInstance().setOptionContractPairsOfSeries(currentOptionSeries);
            }
        } else {
            OptionSeries optionSeries = mOptionConfig.getOptionSeries();

            EsOptionListData.getInstance().setCurrentCommodity(optionSeries.getCommodity());
            EsOptionListData.getInstance().setOptionContractPairsOfSeries(optionSeries);
        }
    }

    /**
     * Refreshes one row of the L list; skipped if the view is absent.
     */
    private void upateLListItem(int position) {
        if (mLOptionList != null) {
            mLOptionList.updateItem(position);
        }
    }

    /**
     * The next three methods refresh one row of the T list's call, put and strike columns; each is
     * skipped when the view is absent.
     */
    private void updateItem(int position) {
        if (mTOptionList != null) {
            mTOptionList.notifyCallAdapter(position);
        }
    }

    private void updateWeaknessItem(int position) {
        if (mTOptionList != null) {
            mTOptionList.notifyPutAdapter(position);
        }
    }

    private void updateStrikePriceItem(int position) {
        if (mTOptionList != null) {
            mTOptionList.notifyStrikeAdapter(position);
        }
    }


    /**
     * Right icons are settings and tactics; the left second icon shows the page you would switch
     * to, so the T page shows the L icon and vice versa.
     */
    private void initToolbar() {
        if (mToolBar == null) {
            return;
        }
        mToolBar.setTitle(getString(R.string.es_main_tab_name_option));
        mToolBar.setRightIcons(new int[]{
                R.string.es_icon_toolbar_setting,
                R.string.es_icon_option_tactic
        });

        if (mIsShowTPage) {
            mToolBar.setLeftIcons(new int[]{
                    R.string.es_icon_toolbar_plate_option_new,
                    R.string.es_icon_lpage
            });
        } else {
            mToolBar.setLeftIcons(new int[]{
                    R.string.es_icon_toolbar_plate_option_new,
                    R.string.es_icon_tpage
            });
        }

        mToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                // The first left and first right buttons only post EsEventMessage objects with
                // fixed action and sender values; other subscribers handle them.
                if (id == R.id.toolbar_left_first) {
                    EventBus.getDefault().post(new EsEventMessage(0, 1));
                } else if (id == R.id.toolbar_left_second) {
                    // Toggles the page, swaps visibility, refreshes the page now shown, swaps the
                    // icon and saves the choice, so a restart opens the same page.
                    mIsShowTPage = !mIsShowTPage;

                    showOptionPage();

                    if (!mIsShowTPage) {
                        mLOptionList.updatePage();
                        mToolBar.setLeftIcons(new int[]{
                                R.string.es_icon_toolbar_plate_option_new,
                                R.string.es_icon_tpage
                        });
                    } else {
                        if (mTOptionList != null) {
                            // The T list is re-sorted before its page is refreshed.
                            mTOptionList.updateSort();
                            mTOptionList.updatePage();
                        }
                        mToolBar.setLeftIcons(new int[]{
                                R.string.es_icon_toolbar_plate_option_new,
                                R.string.es_icon_lpage
                        });
                    }

                    mOptionConfig.setShowTPage(mIsShowTPage);

                    EsOptionListData.getInstance().saveOptionConfig(mOptionConfig);
                } else if (id == R.id.toolbar_right_first) {//设置
                    EventBus.getDefault().post(new EsEventMessage(1, 2));
                } else if (id == R.id.toolbar_right_second) {//下单策略
                    // Builds parallel icon and name lists from the tactics, picking the day or
                    // night icon from the saved theme.
                    final ArrayList<Integer> imgResource = new ArrayList<>();
                    final ArrayList<String> strategyName = new ArrayList<>();
                    //图标
                    boolean mIsDayTheme = EsSPHelper.getTheme(mContext);
                    for (EsOpTactic sub : EsOpTacticData.getInstance(mContext).getOpTactics()) {
                        if (mIsDayTheme) {
                            imgResource.add(sub.getTacticIcon());
                        } else {
                            imgResource.add(sub.getTacticNightIcon());
                        }
                        strategyName.add(sub.getTacticName());
                    }

                    new EsTaticListDialog(mContext, imgResource, strategyName, new EsTaticListDialog.LeaveMyDialogListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // Taps on views without a tag are ignored; the hide tag records the
                            // position but opens nothing.
                            if (view.getTag() == null) {
                                return;
                            }
                            mChooseIndex = position;
                            if (view.getTag().equals(R.id.es_tatic_list_dialog_etv_hide)) {//隐藏策略
                                return;
                            }

                            if (view.getTag().equals(R.id.es_tatic_list_dialog_etv_detail)) {//策略指引
                                mContext.startActivity(new Intent(mContext, EsTaticDetailActivity.class));
                            } else {
                                // 判断是否登录
                                if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                                    EsUIApi.startLoginActivity(3);
                                } else {
                                    // Prepares the chosen tactic for the current series before the
                                    // order screen opens; with no logged-in account the login
                                    // screen opens instead.
                                    EsOpTacticData.getInstance(mContext).initOpTacticSeries(position,
                                            EsOptionListData.getInstance().getCurrentOptionSeries());
                                    Intent intent = new Intent(mContext, EsTacticOrderActivity.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Shows exactly one of the two lists, based on mIsShowTPage.
     */
    private void showOptionPage() {
        if (mTOptionList != null) {
            mTOptionList.setVisibility(mIsShowTPage ? View.VISIBLE : View.GONE);
        }
        if (mLOptionList != null) {
            mLOptionList.setVisibility(mIsShowTPage ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Draws the header and binds its jump listener from the series already set by initSeriesData;
     * with no current series the header stays unbound.
     */
    private void initOptionHeaderView(View root) {
        if (mOptionHeaderView == null) {
            return;
        }
        mOptionHeaderView = root.findViewById(R.id.es_view_option_header);
        final OptionSeries series = EsOptionListData.getInstance().getCurrentOptionSeries();
        if (series == null) {
            return;
        }

        mOptionHeaderView.upDateInfo(series);
        // Opens the K-line screen for the target contract of the series captured here, after
        // setting the tab index to 3.
        mOptionHeaderView.setJumpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsKLineData.getInstance().setTabCurrentIndex(3);//使K线展示日线
                EsUIApi.startEsKLineActivity(series.getTargetContract().getContractNo());
            }
        });
        if (mTOptionList != null) {
            mTOptionList.updateHeaderSeries(EsOptionListData.getInstance().getCurrentOptionSeries());
        }
    }


    /**
     * Detaches the activity that initWidget handed to the T list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTOptionList != null) {
            mTOptionList.removeActivity();
        }
    }

    /**
     * Releases quotes when the screen pauses: the target contract, the quote callback, and the
     * contract pairs of the page on show. onRestoreFragmentStatus reverses these on resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (EsOptionListData.getInstance().getCurrentOptionSeries() != null &&
                EsOptionListData.getInstance().getCurrentOptionSeries().getTargetContract() != null) {
            EsDataApi.unSubQuote(EsOptionListData.getInstance().getCurrentOptionSeries()
                    .getTargetContract().getContractNo());
        }
        EsOptionListData.getInstance().unRegisterCallback();

        if (mTOptionList == null) {
            return;
        }

        // Unsubscribes the pairs of whichever list is shown; the early return above also skips the
        // L list when the T view is missing.
        if (mIsShowTPage) {
            mTOptionList.unSubShowPair();
        } else {
            mLOptionList.unSubShowPair();
        }
    }

    /**
     * Showing again restores subscriptions and the T list's horizontal scroll; hiding unregisters
     * the callback and unsubscribes the T list's shown pairs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isInForground = !hidden;
        if (!hidden) {
            onRestoreFragmentStatus();
            if (mTOptionList != null) {
                mTOptionList.recoverHorizonScrollView();
            }
        } else {
            EsOptionListData.getInstance().unRegisterCallback();

            if (mTOptionList != null) {
                mTOptionList.unSubCallShowPair();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRestoreFragmentStatus();

    }

    /**
     * Shared restore path for initWidget, onResume, onHiddenChanged(false) and event 53:
     * resubscribe the target, refresh headers and the shown page, register the quote callback if
     * visible, then update badges.
     */
    private void onRestoreFragmentStatus() {
        updateOptionUI();
        if (mTOptionList != null) {
            mTOptionList.updateHeaderUI();
        }
        if (mLOptionList != null) {
            mLOptionList.updateHeaderUI();
        }

        if (!mIsShowTPage) {
            mLOptionList.updatePage();
        } else {
            mTOptionList.updatePage();
        }

        // A hidden fragment does not register the callback, which mirrors onHiddenChanged
        // unregistering it on hide.
        if (!isHidden()) {//当前的Fragment 可见，注册报价回调
            EsOptionListData.getInstance().registerCallback();
        }

        updateBadgeView();
    }

    /**
     * Subscribes the current target and redraws the header at once; the list update is posted to
     * the view's queue so it runs after the current call returns.
     */
    private void updateOptionUI() {
        final OptionSeries series = EsOptionListData.getInstance().getCurrentOptionSeries();
        if (series == null) {
            return;
        }

        if (series.getTargetContract() != null) {
            EsDataApi.subQuote(series.getTargetContract().getContractNo());
        }

        mOptionHeaderView.upDateInfo(series);
        if (mIsShowTPage) {
            mTOptionList.post(new Runnable() {
                @Override
                public void run() {
                    // 如果改变了大、中、小字体后，确保T型表上字体也一起改变
                    if (mQuoteTextSize != EsSPHelperProxy.getQuoteTextSize(mContext)) {
                        // Redraws T list text only when the stored size differs from the cached
                        // one, then caches it, so a later pass with no change skips the redraw.
                        mTOptionList.updateUITextSize();
                        mQuoteTextSize = EsSPHelperProxy.getQuoteTextSize(mContext);
                    }
                    mTOptionList.updateSeries(series);
                }
            });
        } else {
            mLOptionList.post(new Runnable() {
                @Override
                public void run() {
                    mLOptionList.updateSeries();
                }
            });
        }
    }

    /**
     * Redraws every row of whichever list is shown.
     */
    private void notifyAdapter() {
        if (mIsShowTPage) {
            mTOptionList.nofityAllList();
        } else {
            mLOptionList.nofityAllList();
        }
    }

    /**
     * The message badge shows when there are unread messages, the network flag is off, the version
     * flag is set, or the badge manager asks for it. The strategy badge shows only while
     * connected, and gets the message badge state as well.
     */
    private void updateBadgeView() {
        int messageVisible = View.GONE;

        int unReadCount = EsMessageData.getInstance().getUnReadMessageCount(mContext);
        if (unReadCount > 0 || !EsSPHelper.getIsConnectNet(mContext) ||
                EsSPHelper.getIsVersionLower(mContext) ||
                EsBadgeDataManger.getInstance().isRightShow()) {
            mToolBar.setMessageBadgeView(View.VISIBLE);
            messageVisible = View.VISIBLE;
        } else {
            mToolBar.setMessageBadgeView(View.GONE);
        }

        if (EsSPHelper.getIsConnectNet(mContext)) {
            mToolBar.updateBadgeViewStrategyNum(View.VISIBLE, messageVisible);
        } else {
            mToolBar.updateBadgeViewStrategyNum(View.GONE, messageVisible);
        }
    }

    /**
     * Presets the wheels to the current series before opening the picker.
     */
    @OnClick(R.id.es_option_choose_commodity)
    public void chooseCommodity() {
        setPickerDefaultIndex(EsOptionListData.getInstance().getCurrentOptionSeries());
        mCustomPicker.showCityPicker();
    }

    /**
     * Expects a series number with at least one '|', e.g. "A|B|C" gives exchange "A" and commodity
     * "A|B". The exchange wheel is still set if the commodity is not found; series are matched
     * only if the commodity has its list.
     */
    private void setPickerDefaultIndex(OptionSeries optionSeries) {
        if (optionSeries == null) {
            return;
        }
        String seriesNo = optionSeries.getSeriesNo();
        int index = seriesNo.indexOf("|");
        String exchangeNo = seriesNo.substring(0, index);
        String commodityNo = seriesNo.substring(0, seriesNo.lastIndexOf("|"));

        int exchangeindex = -1;
        for (int i = 0; i < mExchangeListData.size(); i++) {
            if (exchangeNo.equals(mExchangeListData.get(i).getId())) {
                exchangeindex = i;
                break;
            }
        }

        if (exchangeindex == -1) {
            return;
        }

        List<CustomCityData> options = mExchangeListData.get(exchangeindex).getList();

        int commodityindex = -1;
        for (int i = 0; i < options.size(); i++) {
            if (commodityNo.equals(options.get(i).getId())) {
                commodityindex = i;
                break;
            }
        }

        // A commodity missing from the tree still moves the exchange wheel but leaves the other
        // two as they were.
        if (commodityindex == -1) {
            mCustomPicker.setExchangeIndex(exchangeindex);
            return;
        }

        List<CustomCityData> series = options.get(commodityindex).getList();
        int seriesindex = -1;
        for (int i = 0; i < series.size(); i++) {
            if (seriesNo.equals(series.get(i).getId())) {
                seriesindex = i;
                break;
            }
        }
        if (exchangeindex != -1) {
            mCustomPicker.setExchangeIndex(exchangeindex);
        }
        if (commodityindex != -1) {
            mCustomPicker.setCommodityIndex(commodityindex);
        }
        if (seriesindex != -1) {
            mCustomPicker.setSeriesIndex(seriesindex);
        }
    }

    /**
     * EventBus delivers this on the main thread. The badge actions run for any sender; the later
     * branches run only when the sender is 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage message) {
        if (message.getAction() == 25
                || message.getAction() == 27) {
            updateBadgeView();
        } else if (message.getAction() == 8000
                || message.getAction() == 0) {
            updateBadgeView();
            // Actions 8000 and 0 also redraw the whole shown list, not only the badges.
            notifyAdapter();
        } else if (message.getAction() == 33
                || message.getAction() == 35) {
            updateBadgeView();
        }

        if (message.getSender() != 3) {
            return;
        }

        // Action 20 carries a contract number in its content: the target contract redraws the
        // header, and any other number is mapped to its pair row. A negative row means the
        // contract is not in the current series and is ignored.
        if (message.getAction() == 20) {
            String contractNo = message.getContent();
            OptionSeries optionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
            if (contractNo.equals(optionSeries.getTargetContract().getContractNo())) {//表示更新的是标的价格
                mOptionHeaderView.upDateInfo(optionSeries);
            } else {
                int position = EsQuoteUtil.getPositionPair(contractNo,
                        EsOptionListData.getInstance().getOptionContractPairsOfSeries());
                if (position >= 0) {
                    // On the T page one row update touches the put, strike and call columns; on
                    // the L page, a single row.
                    if (mIsShowTPage) {
                        updateWeaknessItem(position);
                        updateStrikePriceItem(position);
                        updateItem(position);
                    } else {
                        upateLListItem(position);
                    }
                }

            }
        } else if (message.getAction() == 8) {
            // Starts the tactic order with mChooseIndex, the position last tapped in the tactic
            // dialog.
            EsOpTacticData.getInstance(mContext).initOpTacticSeries(mChooseIndex, EsOptionListData.getInstance().getCurrentOptionSeries());
            Intent intent = new Intent(mContext, EsTacticOrderActivity.class);
            mContext.startActivity(intent);
        } else if (message.getAction() == 53) {
            // Action 53 rebuilds all data and the picker tree from scratch, then runs the same
            // restore path as onResume.
            initData();
            onRestoreFragmentStatus();
        }
    }

}
