/*
 * Builds the rows of a self-selected contract list and keeps per-row trend and k-line data for
 * them. The source is a name table, taken from a passed-in list or built from a self group's code
 * list, and getSelfStock turns each entry into a BasicInfoBean with quote strings. Positions are
 * shared: index i in selfList, trendList and each k-line list refers to the same contract. So
 * getSelfStock must run before the position-based methods, and initTrendList or initKLineList must
 * size a list before it is indexed. Request methods only send queries; the on...Return methods
 * later read the records back and copy them into the matching bean.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.Utils;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自选合约数据管理器
 */
public class SelfStockDataManager {
    public static final String tag = SelfStockDataManager.class.getName();
    /**
     * The k-line count asked for is rounded up to a multiple of this step.
     */
    private final int kLineNumStep = 100;
    /**
     * Source entries for selfList, in the same order, so row i of selfList was built from entry i
     * here.
     */
    public List<PbNameTableItem> selfStockNameTable;
    public List<BasicInfoBean> selfList;
    private List<TrendDataBean> trendList;
    /**
     * Keyed by viewType, which is also used unchanged as the k-line cycle; lists are created on
     * demand by getKLineList.
     */
    SparseArray<List<KLineDataBean>> kLineListsByType = new SparseArray<>();
    Context context;

    public SelfStockDataManager(Context context) {
        this.context = context;
    }

    /**
     * Counts how many bars of the adjusted width fit across the screen and rounds up to the next
     * step, with REQUEST_KLINE_NUM as a floor. For example, a 1080 px screen and 4.5 px bars give
     * 240, and (240 / 100 + 1) * 100 = 300. An exact multiple still goes up one step, so 200
     * becomes 300.
     */
    private int calcKLineNum(Context context) {
        float itemWidth = PbContractDetailUtil.getMultiKLineWidthAfterAdjust(context);
        int count = (int) (PbDisplayUtils.getScreenWidth(context) / itemWidth);
        return Math.max(PbHqDetailDataManager.REQUEST_KLINE_NUM, (count / kLineNumStep + 1) * kLineNumStep);
    }

    /**
     * Throws ClassCastException if the object is not a List. A null or empty list leaves the
     * current table as it is. Otherwise its items are copied into a new list, so a later clear()
     * here does not touch the caller's list.
     */
    public void setSelfListFromIntent(Serializable obtainedList) {
        List<PbNameTableItem> list = (List<PbNameTableItem>) obtainedList;
        if (list == null || list.size() == 0) {
            return;
        }
        selfStockNameTable = new ArrayList<>();
        selfStockNameTable.addAll(list);
    }

    /**
     * Returns an empty list rather than null when Utils.isEmpty reports the input empty, so
     * getSelfStock can read its size. Null codes and codes with no name table entry are skipped,
     * so the result can be shorter than the input.
     */
    private ArrayList<PbNameTableItem> buildNameTableItems(List<PbCodeInfo> arrayList) {
        ArrayList<PbNameTableItem> tableItems = new ArrayList<>();
        if (Utils.isEmpty(arrayList)) {
            return tableItems;
        }
        for (PbCodeInfo codeInfo : arrayList) {
            if (codeInfo == null) {
                continue;
            }
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if (nameTableItem == null) {
                continue;
            }
            // the mode is fixed, so none of the filter cases applies and every item is kept
            switch (100) {
                case 101: {
                    PbDataTools.isStockZQ(nameTableItem.MarketID, nameTableItem.GroupFlag);
                }
                break;
                case 102: {
                    if (!PbDataTools.isStockQH(nameTableItem.MarketID, nameTableItem.GroupFlag) &&
                            !PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                        PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
                    }
                }
                break;
                case 103: {
                    PbDataTools.isStockQiQuan(nameTableItem.MarketID);
                }
                break;
                case 104: {
                    PbDataTools.isStockXH(nameTableItem.MarketID, nameTableItem.GroupFlag);
                }
                break;
                case 105: {
                    PbDataTools.isStockGJSXH(nameTableItem.MarketID, nameTableItem.GroupFlag);
                }
                break;
                case 106: {
                    PbDataTools.isStockWH(nameTableItem.MarketID, nameTableItem.GroupFlag);
                }
                break;
                default:
                    break;
            }
            tableItems.add(nameTableItem);
        }
        return tableItems;
    }

    /**
     * A match needs both the contract ID and the market ID; a null bean or a null group list gives
     * false.
     */
    private boolean isContractInSelfGroup(BasicInfoBean bean, int groupIdx) {
        if (bean == null) {
            return false;
        }
        List<PbCodeInfo> selfList = PbNewSelfDataManager.getInstance().getSelfGroupContractList(groupIdx);
        if (selfList != null) {
            for (PbCodeInfo codeInfo : selfList) {
                if (codeInfo != null && codeInfo.ContractID.equals(bean.contractId) && codeInfo.MarketID == bean.marketId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears both cached lists and rebuilds them from the group's current contract list. Because
     * the name table is emptied, the rebuild reads PbNewSelfDataManager instead of any list passed
     * in earlier. The bean is only checked for null.
     */
    public void removeContractIfNotInSelf(BasicInfoBean bean, int groupIdx) {
        if (bean == null) {
            return;
        }
        if (selfList != null) {
            selfList.clear();
        }
        if (selfStockNameTable != null) {
            selfStockNameTable.clear();
        }
        getSelfStock(groupIdx);
    }

    /**
     * Returns the cached rows while selfList is non-empty, and in that case ignores groupIdx. It
     * is synchronized with the return handlers, so a rebuild and a data copy do not interleave.
     */
    public synchronized List<BasicInfoBean> getSelfStock(int groupIdx) {
        if (selfList != null && selfList.size() != 0) {
            return selfList;
        }
        // The group's list is read only when no table is present, so a table set by
        // setSelfListFromIntent takes precedence.
        if (selfStockNameTable == null || selfStockNameTable.isEmpty()) {
            selfStockNameTable = buildNameTableItems(PbNewSelfDataManager.getInstance().getSelfGroupContractList(groupIdx));
        }
        int size = selfStockNameTable.size();
        selfList = new ArrayList<>(size);

        for (PbNameTableItem item : selfStockNameTable) {
            BasicInfoBean basicInfoBean = new BasicInfoBean();
            PbStockRecord contractInfo = new PbStockRecord();
            PbStockRecord biaodiInfo = new PbStockRecord();
            PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();
            // An option fetches its own quote and then its underlying, and its baseInfoRecord
            // stays a blank record. If the option has no OptionRecord, biaodiInfo becomes null and
            // the field lookups below receive null for it.
            boolean esOptionContract = PbDataTools.isStockQiQuan(item.MarketID)
                    || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
                    || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag);
            if (esOptionContract) {
                PbHQDataManager.getInstance().getHQData(contractInfo, item.MarketID, item.ContractID, item.GroupFlag);
                if (contractInfo.OptionRecord == null) {
                    biaodiInfo = null;
                } else {
                    PbHQDataManager.getInstance().getHQData(biaodiInfo, contractInfo.OptionRecord.StockMarket,
                            contractInfo.OptionRecord.StockCode, 0);
                }
            } else {
                PbHQDataManager.getInstance().getHQData(contractInfo, item.MarketID, item.ContractID, item.GroupFlag);
                PbHQDataManager.getInstance().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);
            }

            basicInfoBean.contractInfo = contractInfo;
            basicInfoBean.biaodiInfo = biaodiInfo;
            String changeName = item.ContractName;
            String changeCode = PbViewTools.getStringByFieldID(contractInfo, 10);
            basicInfoBean.contractId = changeCode;
            basicInfoBean.contractName = changeName;
            basicInfoBean.GroupFlag = item.GroupFlag;

            // Formatted with the original name and the code read from the record, before
            // changeCode may be replaced below.
            String formattedName = formatContractName(changeName, item.MarketID, changeCode);
            // When the name contains '-', the second line becomes the tail from the first '-'
            // inclusive; for example, "XYZ-C-100" gives "-C-100". Otherwise it keeps the code read
            // from the record.
            if (!TextUtils.isEmpty(changeName) && changeName.contains("-")) {
                int start = changeName.indexOf("-");
                int end = changeName.length();
                changeCode = changeName.substring(start, end);
            }

            basicInfoBean.marketId = item.MarketID;
            // The value set a few lines above is overwritten here with the name table's contract
            // ID.
            basicInfoBean.contractId = item.ContractID;
            basicInfoBean.contractNameLine01 = formattedName;
            basicInfoBean.contractNameLine02 = changeCode;

            basicInfoBean.incrementNum = PbViewTools.getStringByFieldIDAllMarket(contractInfo, 32, biaodiInfo, baseInfoRecord);
            basicInfoBean.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(contractInfo, 23, biaodiInfo, baseInfoRecord);
            basicInfoBean.currentPrice = PbViewTools.getStringByFieldIDAllMarket(contractInfo, 5, biaodiInfo, baseInfoRecord);

            // With no HQRecord the last price counts as 0. The color is chosen from the last price
            // minus the reference price that getCustomZDPrice returns.
            int lastPrice = 0;
            if (contractInfo.HQRecord != null) {
                lastPrice = contractInfo.HQRecord.nLastPrice;
            }
            basicInfoBean.currentPriceColor = PbViewTools.getColor(lastPrice - PbViewTools.getCustomZDPrice(contractInfo));
            selfList.add(basicInfoBean);
        }
        return selfList;
    }

    /**
     * A TL-type contract is split into two lines only when tlStockSeparateString yields exactly
     * two parts. Other names are split when separateStringByGouGuorCP succeeds. In every other
     * case the name is returned unchanged.
     */
    private String formatContractName(String changeName, int marketId, String contractId) {
        String stockType = PbSTD.IntToString(marketId);
        int stockAttr = PbDataTools.getStockAttr(stockType, contractId);
        boolean isTL = (PbHQDefine.STOCK_ATTR.STOCK_TL == stockAttr);
        StringBuilder sb = new StringBuilder();
        ArrayList<String> names = new ArrayList<String>();
        if (isTL) {//解决TL合约的名称显示
            if (PbDataTools.tlStockSeparateString(changeName, names)) {
                if (names.size() == 2) {
                    changeName = sb.append(names.get(0)).append("\n").append(names.get(1)).toString();
                }
            }
        } else {//如果名称以"-购"或者"-沽"进行分割，则"-购"或"-沽"显示在第二行
            if (PbDataTools.separateStringByGouGuorCP(changeName, names)) {
                changeName = sb.append(names.get(0)).append("\n").append(names.get(1)).toString();
            }
        }
        return changeName;
    }

    /**
     * Null until initTrendList has run.
     */
    public List<TrendDataBean> getTrendList() {
        return trendList;
    }

    /**
     * A new list is built only when the size differs, which drops the old trend data. With the
     * same size the beans and their data are kept and only marked for refresh.
     */
    public void initTrendList(int size) {
        if (trendList == null || trendList.size() != size) {
            trendList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                trendList.add(new TrendDataBean());
            }
        } else {
            for (TrendDataBean bean : trendList) {
                bean.refresh = true;
            }
        }
    }

    /**
     * The stored list object is cleared and refilled rather than replaced, so references from
     * getKLineList stay valid. With size 0 the list simply ends up empty.
     */
    public void initKLineList(int size, int viewType) {
        List<KLineDataBean> list = getKLineList(viewType);
        if (list.isEmpty() || list.size() != size) {
            list.clear();
            for (int i = 0; i < size; i++) {
                list.add(new KLineDataBean());
            }
        } else {
            for (KLineDataBean bean : list) {
                bean.refresh = true;
            }
        }
    }

    /**
     * Returns -1 when there is no name table; otherwise it returns HQSubscribe's result. Every
     * entry adds a market/contract pair to the subscription array, and an option first adds its
     * underlying.
     */
    public int requestHQPush() {
        if (selfStockNameTable == null || selfStockNameTable.size() < 1) {
            return -1;
        }
        PbJSONArray list = new PbJSONArray();
        int count = selfStockNameTable.size();
        for (int i = 0; i < count; i++) {
            PbNameTableItem item = selfStockNameTable.get(i);
            if (null == item) {
                continue;
            }
            boolean isOption = PbDataTools.isStockQiQuan(item.MarketID) || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag) || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag);
            if (isOption) {
                // options also subscribe their underlying contract
                PbStockRecord stockRecord = new PbStockRecord();
                boolean success = PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, item.GroupFlag);
                // The underlying is added only when both quote lookups succeed; the option itself
                // is added either way.
                if (success && stockRecord.OptionRecord != null) {
                    PbStockRecord biaodiRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData(biaodiRecord, stockRecord.OptionRecord.StockMarket,
                            stockRecord.OptionRecord.StockCode, 0)) {
                        PbJSONObject elementObj = new PbJSONObject();
                        elementObj.put("2", PbSTD.IntToString(biaodiRecord.MarketID), false);
                        elementObj.put("3", biaodiRecord.ContractID, false);
                        list.add(elementObj.getString());
                    }
                }
            }
            PbJSONObject elementObj = new PbJSONObject();
            elementObj.put("2", PbSTD.IntToString(item.MarketID), false);
            elementObj.put("3", item.ContractID, false);
            list.add(elementObj.getString());
        }
        PbJSONObject obj = new PbJSONObject();
        // The array's string form is nested under key "1" of the outer object sent to HQSubscribe.
        obj.put("1", list.getString(), true);
        String subscribeParam = obj.toJSONString();

        return PbHQController.getInstance().HQSubscribe(803003, 803003, 0, subscribeParam);
    }

    /**
     * Only sends the query, and pos is used for logging only. The records are read later by
     * onTrendReturn for the same position. bean.contractInfo must be non-null here.
     */
    public void requestContractTrend(BasicInfoBean bean, int pos) {
        if (bean == null) {
            return;
        }
        PbJSONObject obj = new PbJSONObject();
        obj.put("4", "0", false);
        obj.put("5", "0", false);
        obj.put("20", PbViewTools.getCustomZDComparePriceTypeString(bean.contractInfo), false);
        int requestNO = PbHQController.getInstance().HQQueryTrend(803003, 803003, bean.contractInfo.MarketID, bean.contractInfo.ContractID, obj.toJSONString());
        PbLog.d(tag, " request trend. " + bean.contractName + " requestNO:" + requestNO + " position:" + pos);
    }

    /**
     * The same count is used when querying and when reading back, so the request and the read-back
     * ask for the same number of bars.
     */
    private String buildKLineRequestParam() {
        int kLineNum = calcKLineNum(context);
        PbLog.d(tag, " calculate request kline num :" + kLineNum);
        PbJSONObject obj = new PbJSONObject();
        obj.put("9", PbSTD.IntToString(kLineNum), false);
        return obj.toJSONString();
    }

    /**
     * pos must lie within the list sized by initKLineList for this viewType, or get throws. The
     * bean is marked as requesting after the query is sent, which starts its 8-second window.
     */
    public void requestContractKLine(BasicInfoBean bean, int pos, int viewType) {
        if (bean == null) {
            return;
        }
        KLineDataBean kLineDataBean = getKLineList(viewType).get(pos);
        String requestParam = buildKLineRequestParam();
        int requestNO = PbHQController.getInstance().HQQueryHistory(803003, 803003, bean.contractInfo.MarketID,
                bean.contractInfo.ContractID, mapKLineCycle(viewType), requestParam);
        PbLog.d(tag, " request kline. " + bean.contractName + " requestNO:" + requestNO + " position:" + pos);
        kLineDataBean.setRequest(true);
    }

    /**
     * Never returns null: on first use it creates an empty list and stores it under the viewType.
     */
    public List<KLineDataBean> getKLineList(int viewType) {
        List<KLineDataBean> kLineList = kLineListsByType.get(viewType);
        if (kLineList == null) {
            kLineList = new ArrayList<>();
            kLineListsByType.put(viewType, kLineList);
        }
        return kLineList;
    }

    /**
     * Reads the trend records for the row's record with no compare-price type and passes them
     * through changeTrendTimeZone. It then replaces the bean's trend contents. It returns false,
     * leaving old data in place, when there is no record or no data; trendList must already cover
     * pos.
     */
    public synchronized boolean onTrendReturn(int pos) {
        TrendDataBean bean = trendList.get(pos);
        PbStockRecord record = getStockRecordAt(pos);
        ArrayList<PbTrendRecord> data = queryTrendRecords(null, record);
        if (data != null) {
            PbContractDetailUtil.changeTrendTimeZone(record, data);
            if (data != null) {
                bean.trend.clear();
                bean.trend.addAll(data);

                PbLog.d(tag, " trend data return. " + selfList.get(pos).contractName + " position:" + pos + " trend size:" + bean.trend.size());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the record is null or HQGetTrend leaves the result without data.
     */
    private ArrayList<PbTrendRecord> queryTrendRecords(String zdComparePriceTypeString, PbStockRecord record) {
        if (record == null) {
            return null;
        }
        PbHQArrayRetData<PbTrendRecord> retData = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetTrend(retData, record.MarketID, record.ContractID, zdComparePriceTypeString);
        ArrayList<PbTrendRecord> data = null;
        if (retData.getDatas() != null) {
            data = retData.getDatas();
        }
        return data;
    }

    /**
     * Same flow as onTrendReturn for the k-line list of this viewType: read back, pass through
     * changeKLineTimeZone, then replace the bean's records. It returns false and leaves old data
     * when nothing comes back.
     */
    public synchronized boolean onKLineReturn(int viewType, int pos) {
        PbStockRecord record = getStockRecordAt(pos);
        ArrayList<PbKLineRecord> data = queryKLineRecords(viewType, record);
        if (data != null) {
            PbContractDetailUtil.changeKLineTimeZone(record, data);
            KLineDataBean dataBean = getKLineList(viewType).get(pos);
            if (data != null) {
                dataBean.kLineRecords.clear();
                dataBean.kLineRecords.addAll(data);
                PbLog.d(tag, " viewtype:" + viewType + " get base data. idx:" + pos + " size:" + data.size());
                return true;
            }
        }
        return false;
    }

    /**
     * The cycle and the count come from the same mapping and calculation used by
     * requestContractKLine, so they match the query that was sent.
     */
    private ArrayList<PbKLineRecord> queryKLineRecords(int viewType, PbStockRecord record) {
        if (record == null) {
            return null;
        }
        PbHQArrayRetData<PbKLineRecord> retData = new PbHQArrayRetData<>();
        int mCurrentCycle = mapKLineCycle(viewType);

        String argsString = buildKLineRequestParam();
        PbHQController.getInstance().HQGetKLine(retData, record.MarketID, record.ContractID, mCurrentCycle, argsString);
        ArrayList<PbKLineRecord> data = null;
        if (retData.getDatas() != null) {
            data = retData.getDatas();
        }
        return data;
    }

    /**
     * Uses the row's own record and falls back to the underlying's record only when contractInfo
     * is null.
     */
    private synchronized PbStockRecord getStockRecordAt(int pos) {
        PbStockRecord record = selfList.get(pos).contractInfo;
        if (null == record) {
            record = selfList.get(pos).biaodiInfo;
        }
        return record;
    }

    /**
     * Fetches a fresh quote and base info for the row. The bean is updated only when the new
     * record has an HQRecord; otherwise its earlier values stay. The stored underlying record is
     * reused as it is.
     */
    public void updateItemPush(int position) {
        BasicInfoBean bean = selfList.get(position);
        PbStockRecord record = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
        PbHQDataManager.getInstance().getHQData(record, bean.contractInfo.MarketID, bean.contractInfo.ContractID, bean.contractInfo.GroupFlag);
        PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfoRecord, bean.contractInfo.MarketID, bean.contractInfo.ContractID);
        if (record.HQRecord != null) {
            PbContractDetailUtil.changeStockTimeZone(record);
            updateBeanInfo(bean, record, stockBaseInfoRecord);
        }
    }

    /**
     * Replaces contractInfo with the new record and recomputes the three display strings and the
     * price color the same way getSelfStock does.
     */
    private void updateBeanInfo(BasicInfoBean bean, PbStockRecord record, PbStockBaseInfoRecord stockBaseInfoRecord) {
        bean.contractInfo = record;
        bean.incrementNum = PbViewTools.getStringByFieldIDAllMarket(record, 32, bean.biaodiInfo, stockBaseInfoRecord);
        bean.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(record, 23, bean.biaodiInfo, stockBaseInfoRecord);
        bean.currentPrice = PbViewTools.getStringByFieldIDAllMarket(record, 5, bean.biaodiInfo, stockBaseInfoRecord);
        int lastPrice = 0;
        if (record.HQRecord != null) {
            lastPrice = record.HQRecord.nLastPrice;
        }
        bean.currentPriceColor = PbViewTools.getColor(lastPrice - PbViewTools.getCustomZDPrice(record));
    }

    /**
     * Empties the records of every trend and k-line bean but keeps the beans and list sizes, so
     * positions stay valid for later returns.
     */
    public void clearTrendKLineData() {
        if (trendList != null) {
            for (TrendDataBean bean : trendList) {
                bean.clearData();
            }
        }
        for (int i = 0; i < kLineListsByType.size(); i++) {
            List<KLineDataBean> list = kLineListsByType.valueAt(i);
            if (list != null) {
                for (KLineDataBean bean : list) {
                    bean.clearData();
                }
            }
        }
    }

    /**
     * The viewType is used directly as the k-line cycle; getKLineCycle exposes the same value.
     */
    private int mapKLineCycle(int viewType) {
        return viewType;
    }

    public int getKLineCycle(int viewType) {
        return mapKLineCycle(viewType);
    }
}
