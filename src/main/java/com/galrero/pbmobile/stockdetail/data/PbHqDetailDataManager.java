/*
 * Keeps the quote data for one contract detail screen: the current contract record, its
 * biaodiRecord, today's and multi-day trend lines, per-view K-line lists, tick deals, a CJ list
 * and top-rank rows. Each request method builds a JSON parameter string, sends it through
 * PbHQController with the session id and flag stored by initBeforeRequest, and files a PbRequest
 * ticket in requestCache keyed by an RCode constant or by view type. When a reply arrives, the
 * matching onXxxReturn or getInit method reads the ticket's params where it needs them, pulls the
 * data back with an HQGet call, shifts its time zone and replaces the cached list.
 * isRequestFromThisFragment matches reply codes against the tickets, and a Handler clears the
 * "more data" flags ten seconds after they are set.
 */
package com.galrero.pbmobile.stockdetail.data;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHqDetailDataManager {
	private static final String TAG = "PbHqDetailDataManager";
	/**
	 * Lower bound of one K-line step: getDefaultKLineNum returns the larger of this and the number
	 * of bars that fit on one screen, and each incremental request adds that amount to the bars
	 * already held.
	 */
	public static final int KLINE_REQUEST_INCREMENT = 300;//K线每次请求增长
	public static int REQUEST_KLINE_NUM = 50;
	/**
	 * Used both as the "5" count in getDetailParams and as the limit passed when turning dealData
	 * into cjListData, so the two stay in step.
	 */
	public static final int DETAIL_REQUEST_NUM = 40;//明细请求的数量
	//信息返回后存储（请求时不存储），回调提示前台更新的字段
	private PbStockRecord optionRecord;
	/**
	 * Filled by searchBiaoDi, setBiaoDiStockRecord or a push refresh; it stays null when
	 * optionRecord has no OptionRecord, and every biaodi method checks or depends on that.
	 */
	private PbStockRecord biaodiRecord;
	private PbStockBaseInfoRecord stockBaseInfo;
	/**
	 * Today's trend of optionRecord, replaced whole by onTrendReturn and then copied into slot 0
	 * of trendDaysData.
	 */
	private ArrayList<PbTrendRecord> trendData;
	private ArrayList<PbTrendRecord> biaodiTrendData;
	//存放最近几天的走势，每个子list为一天的走势
	private ArrayList<ArrayList<PbTrendRecord>> trendDaysData;
	private ArrayList<ArrayList<PbTrendRecord>> biaodiTrendDaysData;
	/**
	 * Built from dealData by updateCJDataArray; onDealDataReturn alone does not refresh it, so the
	 * two calls are made in that order.
	 */
	private ArrayList<PbCJListData> cjListData;
	private ArrayList<PbDealRecord> dealData;

	public PbStockRecord getPbOptionRecord() {
		return optionRecord;
	}

	/**
	 * Returns the stored codeInfo, which updateCodeInfo fills lazily from getMappedStockForTrade
	 * and which may differ from optionRecord when the current contract is a main contract.
	 */
	public PbCodeInfo getCodeInfoForTrade() {
		return codeInfo;
	}

	public void setStockBaseInfo(PbStockBaseInfoRecord stockBaseInfo) {
		this.stockBaseInfo = stockBaseInfo;
	}

	/**
	 * Loads the base info from the HQ data cache on first call; when the lookup fails the field is
	 * set back to null so the next call tries again instead of returning an empty record.
	 */
	public PbStockBaseInfoRecord getStockBaseInfo() {
		if (stockBaseInfo==null&&optionRecord!=null){
			stockBaseInfo = new PbStockBaseInfoRecord();
			boolean ret = PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfo,optionRecord.MarketID,optionRecord.ContractID);
			if (!ret){
				stockBaseInfo=null;
			}
		}
		return stockBaseInfo;
	}

	/**
	 * Ticket describing one sent request; requestCode is the value returned by PbHQController and
	 * is what isRequestFromThisFragment compares against incoming replies, while params is
	 * replayed by the return handlers when reading the data back.
	 */
	class PbRequest {
		int requestCode;
		int viewType;
		String params;
		/**
		 * Set to 11, 12 or 13 by the subclasses; a plain PbRequest, such as the one made for
		 * future base info, keeps 0.
		 */
		int type;
		int marketId;
		String contractId;

		public PbRequest(int viewType, int requestCode, String params) {
			this.viewType = viewType;
			this.requestCode = requestCode;
			this.params = params;
		}

		public void setStock(int marketId, String contractId) {
			this.marketId = marketId;
			this.contractId = contractId;
		}
	}

	class PbTrendRequest extends PbRequest {
		public PbTrendRequest(int viewType, int requestCode, String params) {
			super(viewType, requestCode, params);
			type = 11;
		}
	}

	class PbKLineRequest extends PbRequest {
		/**
		 * Total number of bars asked for, not the step; loadKLineData compares it with the bars
		 * received to decide whether the server has no older data.
		 */
		int klineCount;

		public PbKLineRequest(int viewType, int requestCode, String params, int klineCount) {
			super(viewType, requestCode, params);
			type = 13;
			this.klineCount = klineCount;
		}
	}

	class PbDetailRequest extends PbRequest {
		public PbDetailRequest(int viewType, int requestCode, String params) {
			super(viewType, requestCode, params);
			type = 12;
		}
	}

	/**
	 * Holds the bars shown for one view type; records is final and only its contents are swapped,
	 * so lists handed out by getKLineDataArray keep pointing at the live data.
	 */
	class PbViewKLine {
		private final ArrayList<PbKLineRecord> records = new ArrayList<PbKLineRecord>();
		int klineDefine;
		boolean dataEnd;

		public PbViewKLine(int klineDefine) {
			this.klineDefine = klineDefine;
		}

		/**
		 * Also zeroes klineDefine, which loadKLineData does not read; it looks the period up in
		 * the static map instead.
		 */
		public void clear() {
			records.clear();
			klineDefine = 0;
			dataEnd = false;
		}

		public void setRecords(ArrayList<PbKLineRecord> records) {
			this.records.clear();
			this.records.addAll(records);
		}

		/**
		 * records is final and set at construction, so the else branch is never reached in
		 * practice.
		 */
		public int getCount() {
			if (records != null) {
				return records.size();
			} else {
				return 0;
			}
		}
	}

	/**
	 * One entry per key of viewTypeToKLineDefine, created in initData; view types outside that map
	 * have no entry and their getters fall back to empty or false.
	 */
	private SparseArray<PbViewKLine> klineCache;
	private PbCodeInfo codeInfo;
	//涨跌幅排行
	private ArrayList<PbTopRankData> topRankDatas;
	/**
	 * Created on the constructing thread and used only to post the ten-second flag resets; once
	 * removeHandlerMessage nulls it, postDelayedTask silently does nothing.
	 */
	Handler handler;

	/**
	 * Set while a multi-day trend request is outstanding; the return handler or the ten-second
	 * timer clears it, and callers read it to avoid sending a second request.
	 */
	public boolean isMoreTrendRequest = false;
	public boolean isMoreBiaodiTrendRequest = false;
	public boolean isMoreKlineRequest = false;

	/**
	 * Called from clearAllCaches so a contract switch or reset does not leave a stale "request in
	 * flight" flag blocking the next request.
	 */
	public void clearRequestFlags(){
		isMoreTrendRequest = false;
		isMoreBiaodiTrendRequest = false;
		isMoreKlineRequest = false;
	}

	/**
	 * Drops every pending flag-reset runnable and the handler itself; after this the flags are
	 * only cleared by return handlers or clearRequestFlags.
	 */
	public void removeHandlerMessage(){
		if (handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	//key:viewtype或请求类型编号
	private SparseArray<PbRequest> requestCache;//存放已发出的请求
	/**
	 * Each field holds the last code returned by its HQ call; a negative value means the call was
	 * not sent, and only some of these calls also store a ticket in requestCache.
	 */
	public int mReqCodeTrendLine;
	public int mReqCodeTrendFive;
	public int mReqCodeStockTrendLine;
	public int mReqCodeStockTrendFive;
	public int mReqCodeTrendHistory;
	public int mReqCodeDetail;
	public int mReqCodeStockKLine;
	public int mReqCodeKline;
	public int mReqCodeMoreKline;
	public int mReqCodeMainContract;
	public int mReqCodeZQStockInfo;
	public int mReqCodeLinZhang;
	public int mReqCodeLinDie;
	public int mReqHQPushCode;
	public int mReqHQPushList;

	/**
	 * Fixed keys into requestCache for non-K-line tickets; K-line tickets use the view type as
	 * key, and none of these values appears in viewTypeToKLineDefine, so the two kinds of key do
	 * not overwrite each other.
	 */
	public static final int RCodeTrendLine = 1000;
	public static final int RCodeTrendMore = 104;
	public static final int RCodeStockTrendLine = 107;
	public static final int RCodeStockTrendMore = 109;
	public static final int RCodeTrendHistory = 106;
	public static final int RCodeDetail = 105;
	public static final int RCodeMainContract = 108;

	//viewType到K线周期定义的映射
	private static SparseIntArray viewTypeToKLineDefine;
	/**
	 * The map is static and built only once per process; every view type maps to the same number
	 * as its period, except 1003, which maps to 0.
	 */
	private void initViewTypeToKLineDefine(){
		if (viewTypeToKLineDefine==null){
			viewTypeToKLineDefine = new SparseIntArray();
			viewTypeToKLineDefine.put(0, 0);
			viewTypeToKLineDefine.put(5, 5);
			viewTypeToKLineDefine.put(6, 6);
			viewTypeToKLineDefine.put(14, 14);
			viewTypeToKLineDefine.put(15, 15);
			viewTypeToKLineDefine.put(1, 1);
			viewTypeToKLineDefine.put(7, 7);
			viewTypeToKLineDefine.put(2, 2);
			viewTypeToKLineDefine.put(8, 8);
			viewTypeToKLineDefine.put(9, 9);
			viewTypeToKLineDefine.put(10, 10);
			viewTypeToKLineDefine.put(3, 3);
			viewTypeToKLineDefine.put(11, 11);
			viewTypeToKLineDefine.put(13, 13);
			viewTypeToKLineDefine.put(12, 12);
			//标的K线
			viewTypeToKLineDefine.put(1003, 0);
		}
	}

	/**
	 * SparseIntArray.get returns 0 for an unknown key, so a view type missing from the map is
	 * treated as period 0.
	 */
	public int getHQKLineDefineOfViewType(int viewType){
		return viewTypeToKLineDefine.get(viewType);
	}

	/**
	 * Keeps one PbStockRecord instance across calls and fills it through copyData, so the field
	 * keeps the same object while its contents change; passing null drops it.
	 */
	public void setOptionRecord(PbStockRecord pbOptionRecord) {
		if (pbOptionRecord != null) {
			if (this.optionRecord == null) {
				this.optionRecord = new PbStockRecord();
			}
			this.optionRecord.copyData(pbOptionRecord);
		} else {
			this.optionRecord = null;
		}
	}

	public void setBiaoDiStockRecord(PbStockRecord stockRecord){
		if (stockRecord != null) {
			if (this.biaodiRecord == null) {
				this.biaodiRecord = new PbStockRecord();
			}
			this.biaodiRecord.copyData(stockRecord);
		} else {
			this.biaodiRecord = null;
		}
	}

	/**
	 * Copies six fields one by one into an instance this class owns, so later changes to the
	 * caller's PbCodeInfo do not reach the stored one.
	 */
	public void setCodeInfo(PbCodeInfo codeInfo) {
		if (codeInfo != null) {
			if (this.codeInfo == null) {
				this.codeInfo = new PbCodeInfo();
			}
			this.codeInfo.MarketID = codeInfo.MarketID;
			this.codeInfo.ContractID = codeInfo.ContractID;
			this.codeInfo.ExchContractID = codeInfo.ExchContractID;
			this.codeInfo.ContractName = codeInfo.ContractName;
			this.codeInfo.GroupOffset = codeInfo.GroupOffset;
			this.codeInfo.GroupFlag = codeInfo.GroupFlag;
		} else {
			this.codeInfo = null;
		}
	}

	/**
	 * Reads the latest pushed quote into a temporary record and only on success shifts its time
	 * zone and stores it, so a failed read keeps the old data; optionRecord must be set before
	 * this is called.
	 */
	public boolean updateStockWhenPush() {
		boolean ret = false;

		PbStockRecord tmpRecord = new PbStockRecord();
		ret = PbHQDataManager.getInstance().getHQData(tmpRecord, this.getPbOptionRecord().MarketID, this.getPbOptionRecord().ContractID, this.getPbOptionRecord().GroupFlag);
		if (ret) {
			PbContractDetailUtil.changeStockTimeZone(tmpRecord);
			this.setOptionRecord(tmpRecord);
		}
		return ret;
	}

	/**
	 * Refreshes biaodiRecord from the HQ cache with group flag 0; no time-zone shift is applied
	 * here, and false is returned when there is no OptionRecord or no cached quote.
	 */
	public boolean updateBiaoDiStockWhenPush() {
		boolean ret = false;

		PbStockRecord tmpRecord = new PbStockRecord();

		if(getPbOptionRecord()!=null&&getPbOptionRecord().OptionRecord!=null) {
			ret = PbHQDataManager.getInstance().getHQData(tmpRecord, getPbOptionRecord().OptionRecord.StockMarket, getPbOptionRecord().OptionRecord.StockCode, 0);
			if (ret) {
				this.setBiaoDiStockRecord(tmpRecord);
			}
		}

		return ret;
	}

	public void clearRequestCache(){
		requestCache.clear();
	}

	public PbStockRecord getBiaoDiStockRecord() {
		return biaodiRecord;
	}

	/**
	 * True when any non-null entry in the pushed list has the same contract id and market id as
	 * optionRecord.
	 */
	public boolean isCurrentContract(ArrayList<PbCodeInfo> codeInfos) {
		return isCurrentContract(optionRecord, codeInfos);
	}

	/**
	 * A null or empty list gives false; null entries are skipped, so a list holding only nulls
	 * also gives false.
	 */
	public static boolean isCurrentContract(PbStockRecord stockRecord, ArrayList<PbCodeInfo> codeInfos) {
		if (codeInfos == null || codeInfos.size() <= 0) {
			return false;
		}
		//来新代码都与当前合约比较，如果有一致那么便更新界面
		for (PbCodeInfo codeInfo : codeInfos) {
			if (codeInfo == null) {
				continue;
			}
			if (isCurrentContract(stockRecord, codeInfo)) {
				return true;
			}
		}
		return false;
	}

	public boolean isCurrentBiaodiContract(ArrayList<PbCodeInfo> codeInfos) {
		if (codeInfos == null || codeInfos.size() <= 0) {
			return false;
		}
		//来新代码都与当前合约比较，如果有一致那么便更新界面
		for (PbCodeInfo codeInfo : codeInfos) {
			if (codeInfo == null) {
				continue;
			}
			if (isCurrentContract(biaodiRecord, codeInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both the contract id and the market id must match; a null record or code gives false.
	 */
	public static boolean isCurrentContract(PbStockRecord stockRecord, PbCodeInfo codeInfo) {
		if (codeInfo == null || stockRecord == null) {
			return false;
		}
		if (!stockRecord.ContractID.equals(codeInfo.ContractID) || stockRecord.MarketID != codeInfo.MarketID) {
			return false;
		}
		return true;
	}

	/**
	 * An empty contract id counts as no match even if optionRecord were empty too.
	 */
	public boolean isCurrentContract(short marketID, String contractID) {
		if (optionRecord == null || TextUtils.isEmpty(contractID)) {
			return false;
		}
		if (!optionRecord.ContractID.equals(contractID) || optionRecord.MarketID != marketID) {
			return false;
		}
		return true;
	}

	public boolean isCurrentContract(PbStockRecord stockRecord) {
		if (stockRecord == null || optionRecord == null) {
			return false;
		}
		if (!stockRecord.ContractID.equals(optionRecord.ContractID) || stockRecord.MarketID != optionRecord.MarketID) {
			return false;
		}
		return true;
	}

	/**
	 * initData must run before anything reads the caches; new Handler() binds to the current
	 * thread's Looper, so the object has to be built on a thread that has one, such as the main
	 * thread.
	 */
	public PbHqDetailDataManager() {
		initData();
		handler = new Handler();
	}

	private int mHqSessionId, mHqFlag;

	/*
	 *@remark请求走势，明细之前需要保存mhqSessionid
	 */
	public void initBeforeRequest(int hqSessionId, int hqFlag) {
		// These two values are passed to every query and to hqSingleSubscribe; until this is
		// called they are 0.
		mHqSessionId = hqSessionId;
		mHqFlag = hqFlag;
	}

	/**
	 * Builds the static period map first because the K-line cache loop below iterates over it;
	 * every list is created here so the getters never return null.
	 */
	private void initData() {
		trendData = new ArrayList<PbTrendRecord>();
		biaodiTrendData = new ArrayList<PbTrendRecord>();
		initViewTypeToKLineDefine();
		klineCache = new SparseArray<PbViewKLine>();
		for (int i = 0; i < viewTypeToKLineDefine.size(); i++) {
			int viewType = viewTypeToKLineDefine.keyAt(i);
			int klineDefine = viewTypeToKLineDefine.valueAt(i);
			klineCache.put(viewType, new PbViewKLine(klineDefine));
		}
		trendDaysData = new ArrayList<ArrayList<PbTrendRecord>>();
		biaodiTrendDaysData = new ArrayList<ArrayList<PbTrendRecord>>();
		dealData = new ArrayList<PbDealRecord>();
		cjListData = new ArrayList<PbCJListData>();
		requestCache = new SparseArray<PbHqDetailDataManager.PbRequest>();
	}

	/**
	 * Hands out the live list of the cache entry; for an unknown view type a new empty list is
	 * returned that is not stored anywhere.
	 */
	public ArrayList<PbKLineRecord> getKLineDataArray( int viewType ) {
		if (klineCache.get(viewType) != null) {
			return klineCache.get(viewType).records;
		}
		return new ArrayList<PbKLineRecord>();
	}

	/**
	 * dataEnd is only set by loadKLineData; unknown view types report false.
	 */
	public boolean isKLineDataEnd( int viewType ) {
		if (klineCache.get(viewType) != null) {
			return klineCache.get(viewType).dataEnd;
		}
		return false;
	}

	/**
	 * Empties every view type's bars, so the next requestKLine sees a count of 0 and asks for the
	 * default number again.
	 */
	public void clearKLineData() {
		for (int i = 0; i < klineCache.size(); i++) {
			klineCache.valueAt(i).clear();
		}
	}

	/**
	 * Used by requestKLine as the base for the next request size.
	 */
	public int getCurrentKLineNum( int viewType ) {
		if (klineCache.get(viewType) != null) {
			return klineCache.get(viewType).getCount();
		}
		return 0;
	}

	public ArrayList<PbTrendRecord> getTrendDataArray(){
		return trendData;
	}

	public ArrayList<ArrayList<PbTrendRecord>> getTrendDaysDataArray(){
		return trendDaysData;
	}

	public ArrayList<PbTrendRecord> getBiaodiTrendArray(){
		return biaodiTrendData;
	}

	public ArrayList<ArrayList<PbTrendRecord>> getBiaodiTrendDaysArray(){
		return biaodiTrendDaysData;
	}

	public ArrayList<PbCJListData> getCJDataArray(){
		return cjListData;
	}

	public ArrayList<PbDealRecord> getDealDataArray(){
		return dealData;
	}

	/**
	 * Reads today's trend from the HQ cache with null params and always returns true; when no data
	 * is there the today list is emptied, and either way slot 0 of trendDaysData is refreshed.
	 */
	public boolean onTrendReturn(){
		boolean ret;
		ArrayList<PbTrendRecord> data = getTrendData(null, false);
		if (data != null) {
			PbContractDetailUtil.changeTrendTimeZone(optionRecord, data);
			this.trendData.clear();
			this.trendData.addAll(data);
			ret = true;
		} else {
			this.trendData.clear();
			ret = true;
		}
		addTodayTrendToMultiTrend();
		return ret;
	}

	/**
	 * Clears the in-flight flag first so the next multi-day request can go out even when this
	 * reply brings nothing or is dropped.
	 */
	public boolean onTrendDaysReturn(){
		boolean ret=false;
		PbRequest requestTicket = requestCache.get(RCodeTrendMore);
		isMoreTrendRequest = false;
		if (requestTicket != null) {
			ArrayList<PbTrendRecord> data = getTrendData(requestTicket.params, false);
			// An empty reply leaves the cache untouched; with five days already cached the reply
			// is dropped and false is returned before insertion.
			if (data != null && data.size() != 0) {
				//最多缓存5天的走势
				if (trendDaysData.size() >= 5) {
					return ret;
				}
				PbContractDetailUtil.changeTrendTimeZone(optionRecord, data);
				// The first record's trade date identifies the day; insertTrendByDate uses it to
				// replace a same-day entry or keep the list sorted newest first.
				int newDate = data.get(0).tradeDate;
				ret = insertTrendByDate(trendDaysData, data, newDate);
			}
		}
		return ret;
	}

	/**
	 * Returns the trend for the day in the history ticket's params without storing it; null when
	 * no ticket exists or the HQ cache has nothing for it.
	 */
	public ArrayList<PbTrendRecord> onTrendHistoryReturn(){
		PbRequest requestTicket = requestCache.get(RCodeTrendHistory);
		if (requestTicket != null) {
			ArrayList<PbTrendRecord> trendArray = getTrendData(requestTicket.params, false);
			if (trendArray != null) {
				PbContractDetailUtil.changeTrendTimeZone(optionRecord, trendArray);
				return trendArray;
			}
		}
		return null;
	}

	/**
	 * Same steps as onTrendReturn but for biaodiRecord; with no biaodiRecord getTrendData returns
	 * null and the biaodi list is emptied.
	 */
	public boolean onStockTrendReturn(){
		boolean ret;
		ArrayList<PbTrendRecord> data = getTrendData(null, true);
		if (data != null) {
			PbContractDetailUtil.changeTrendTimeZone(biaodiRecord, data);
			this.biaodiTrendData.clear();
			this.biaodiTrendData.addAll(data);
			ret = true;
		} else {
			this.biaodiTrendData.clear();
			ret = true;
		}
		addTodayTrendToBiaodiMultiTrend();
		return ret;
	}

	public boolean getInitTrend(){
		return onTrendReturn();
	}

	public boolean getInitBiaodiTrend(){
		return onStockTrendReturn();
	}

	/**
	 * Loads whatever bars are already in the HQ cache for this view, without sending a request.
	 */
	public boolean getInitKLine( int viewType ) {
		return loadKLineData( viewType, optionRecord);
	}

	public boolean getInitBiaodiKLine( int viewType ) {
		return loadKLineData( viewType, biaodiRecord);
	}

	/**
	 * Reports at least one day so a view with an empty cache still lays out a single-day chart.
	 */
	public int getTrendDays(){
		return Math.max(trendDaysData.size(), 1);
	}

	public int getBiaodiTrendDays(){
		return Math.max(biaodiTrendDaysData.size(), 1);
	}

	/**
	 * Mirrors onTrendDaysReturn for the biaodi lists, with the five-day cap checked after the
	 * time-zone shift instead of before it.
	 */
	public boolean onBiaoDiTrendDaysReturn(){
		boolean ret=false;
		PbRequest requestTicket = requestCache.get(RCodeStockTrendMore);
		isMoreBiaodiTrendRequest = false;
		if (requestTicket != null) {
			ArrayList<PbTrendRecord> data = getTrendData(requestTicket.params, true);
			if (data != null && data.size() != 0) {
				PbContractDetailUtil.changeTrendTimeZone(biaodiRecord, data);
				int date = data.get(0).tradeDate;
				//最多缓存5天的走势
				if (biaodiTrendDaysData.size() >= 5) {
					return ret;
				}
				ret = insertTrendByDate(biaodiTrendDaysData, data, date);
			}
		}
		return ret;
	}

	/**
	 * Slot 0 of daysData is treated as today's copy: it is removed and a fresh copy of todayData
	 * is put in its place, so repeated calls do not grow the list; an empty daysData simply gets
	 * the copy.
	 */
	public void addTodayTrendToCache(ArrayList<PbTrendRecord> todayData,ArrayList<ArrayList<PbTrendRecord>> daysData){
		ArrayList<PbTrendRecord> tempTrend = new ArrayList<PbTrendRecord>(todayData.size());
		tempTrend.addAll(todayData);
		if (daysData.size() > 0) {
			daysData.remove(0);
		}
		daysData.add(0, tempTrend);
	}

	// 插入顺序为：
	//最新的那天最先插入；
	//如果发现列表内已经包含该日期的走势，则替换掉原有走势；
	//从新到旧，如果新走势大于某天，则插该走势到该天之前
	private boolean insertTrendByDate(ArrayList<ArrayList<PbTrendRecord>> daysData, ArrayList<PbTrendRecord> newTrend, int newDate) {
		// For example, with cached days whose last records carry trade dates 5, 4 and 3 in that
		// order: a new date 4 replaces the second entry, a new date 6 is put in front, and a new
		// date 2 falls through to the append at the end.
		if (daysData.size() == 0) {
			//列表中没数据，直接加入即可;
			daysData.add(newTrend);
			return true;
		}
		if (newDate == 0) {
			PbLog.e("error! newDate is not right!");
			return false;
		}
		// Each day list is compared by its last record's trade date; the loop returns on the first
		// match, so at most one entry is inserted or replaced per call.
		for (int i = 0; i < daysData.size(); i++) {
			PbTrendRecord firstRecord;
			ArrayList<PbTrendRecord> record = daysData.get(i);
			// An empty day list, such as today's copy before any trend came in, stands for the
			// current trade date of optionRecord; if that date is 0 the insert is refused.
			if (record == null || record.size() == 0) {
				firstRecord = new PbTrendRecord();
				int tradeDate = getTradeDate(optionRecord);
				if (tradeDate == 0) {
					return false;
				}
				firstRecord.tradeDate = tradeDate;
			} else {
				firstRecord = record.get(record.size() - 1);
			}
			// Equal dates replace in place, keeping the list size the same, while a newer date is
			// inserted before the older day.
			if (newDate == firstRecord.tradeDate) {
				//出现相同的，换为新的走势
				PbLog.e("相同的趋势，替换!");
				daysData.remove(i);
				daysData.add(i, newTrend);
				return true;
			} else if (newDate > firstRecord.tradeDate) {
				PbLog.e("早一些时候的趋势，插入在位置" + i);
				daysData.add(i, newTrend);
				return true;
			} else if (i == daysData.size() - 1) {
				//走势这个日期，在最后了
				daysData.add(newTrend);
				return true;
			}
		}
		return false;
	}

	/**
	 * 清理数据(走势K线明细)
	 */
	public void clearData() {
		// Forgets the contract and biaodi records as well as all caches, so a new contract must be
		// set before any further request.
		clearStockRecords();
		clearAllCaches();
	}

	/**
	 * 重置数据(重载数据)
	 */
	public void resetData() {
		// Keeps the current contract but reloads its record and the biaodi record from the HQ
		// cache, then empties all caches so the views reload from scratch.
		refreshStockRecords();
		clearAllCaches();
	}

	/**
	 * Also drops request tickets, so replies to requests sent before this call are no longer
	 * recognised by isRequestFromThisFragment.
	 */
	private void clearAllCaches() {
		setStockBaseInfo(null);
		clearTrendCaches();
		clearKLineData();
		clearMingxiData();
		clearRequestFlags();
		clearRequestCache();
		clearTopRankCache();
	}

	/**
	 * Refills optionRecord in place from the HQ cache because pushes may have changed it since it
	 * was set; the return value of that read is ignored.
	 */
	private void refreshStockRecords() {
		//主合约此时可能收到过推送，重置下
		if (optionRecord != null) {
			PbHQDataManager.getInstance().getHQData(optionRecord, optionRecord.MarketID, optionRecord.ContractID, optionRecord.GroupFlag);
		}
		searchBiaoDi();//更新标的行情信息
	}

	private void clearTopRankCache() {
		if (topRankDatas!=null){
			topRankDatas.clear();
		}
	}

	/**
	 * Nulls the three fields rather than clearing their contents, so any reference handed out
	 * earlier keeps the old values.
	 */
	private void clearStockRecords() {
		setOptionRecord(null);
		setCodeInfo(null);
		setBiaoDiStockRecord(null);
	}

	/**
	 * Clears today's lists and both multi-day lists, including the biaodi ones.
	 */
	private void clearTrendCaches() {
		clearTodayTrend();
		clearTrendDaysData();
		clearMultiTrendCaches();
	}

	private void clearMultiTrendCaches() {
		if (biaodiTrendData != null) {
			biaodiTrendData.clear();
		}
		if (biaodiTrendDaysData != null) {
			biaodiTrendDaysData.clear();
		}
	}

	private void clearTodayTrend() {
		if (trendData != null) {
			trendData.clear();
		}
	}

	/**
	 * Empties both multi-day lists, so the next requestTrendLineFive starts again from the current
	 * trade date.
	 */
	public void clearTrendDaysData(){
		if (trendDaysData != null){
			trendDaysData.clear();
		}
		if (biaodiTrendDaysData!=null){
			biaodiTrendDaysData.clear();
		}
	}

	//把当天的分时数据放到多日走势缓存列表的首位
	public void addTodayTrendToMultiTrend(){
		addTodayTrendToCache(trendData,trendDaysData);
	}

	public void addTodayTrendToBiaodiMultiTrend(){
		addTodayTrendToCache(biaodiTrendData,biaodiTrendDaysData);
	}

	/*
	 *@remark 从行情缓存读取K线数据
	 */
	private boolean loadKLineData(int viewType, PbStockRecord stockRecord) {
		// Non-K-line view types return false at once, so callers can pass any view type.
		if (!PbViewTools.isKLineViewType(viewType)) {
			return false;
		}
		PbRequest requestTicket = requestCache.get(viewType);

		//获取参数,请求数目 就是以所需为准，而实际的ticket记录着
		int klineCount;
		String params;
		// A ticket from an earlier request for this view gives the same params that were sent, so
		// the HQ cache is read with the count actually asked for; otherwise the default count is
		// used.
		if (requestTicket != null && requestTicket.viewType == viewType) {
			//不是第一次加载，取得该请求次的请求参数
			params = requestTicket.params;
		} else {
			//第一次加载的，那么取得当前需要的K线条数
			int requestCount = getDefaultKLineNum();
			params = getKLineParams(requestCount);
		}

		// Without a ticket the expected count is the default, for example 300 when one screen
		// holds fewer than 300 bars.
		if (requestTicket == null) {
			klineCount = getDefaultKLineNum();
		} else {
			klineCount = ((PbKLineRequest) requestTicket).klineCount;
		}

		PbHQArrayRetData<PbKLineRecord> kLineRecordPbHQArrayRetData = new PbHQArrayRetData<>();
		// The period comes from the static map, not from the cache entry, since clear zeroes the
		// entry's stored value.
		int klineDefine = viewTypeToKLineDefine.get(viewType);
		if (stockRecord != null) {
			PbHQController.getInstance().HQGetKLine(kLineRecordPbHQArrayRetData, stockRecord.MarketID, stockRecord.ContractID, klineDefine, params);
			if (kLineRecordPbHQArrayRetData.getDatas() != null) {
				ArrayList<PbKLineRecord> kLineArray = kLineRecordPbHQArrayRetData.getDatas();
				if (kLineArray != null) {
					PbContractDetailUtil.changeKLineTimeZone(stockRecord, kLineArray);
					PbViewKLine pbViewKLine = klineCache.get(viewType);
					pbViewKLine.setRecords(kLineArray);
					// The data has ended only when the read succeeded with result 0 and fewer bars
					// came back than were requested; for instance 600 requested and 450 received
					// means no older bars remain.
					pbViewKLine.dataEnd = (kLineRecordPbHQArrayRetData.m_result == 0 && kLineArray.size() < klineCount);
					return true;
				}
			}
		}
		return false;
	}

	public boolean onBiaoDiKLineReturn( int viewType ) {
		return loadKLineData( viewType, biaodiRecord);
	}

	public boolean onKLineReturn(int viewType) {
		return loadKLineData( viewType, optionRecord);
	}

	/**
	 * isStock picks biaodiRecord instead of optionRecord; either may be null, which gives a null
	 * result.
	 */
	private ArrayList<PbTrendRecord> getTrendData(String params, boolean isStock) {
		PbStockRecord stockRecord;
		if (isStock){
			stockRecord = getBiaoDiStockRecord();
		}else {
			stockRecord = getPbOptionRecord();
		}

		return getTrendArray(params, stockRecord);
	}

	/**
	 * Returns null when the record is null or the HQ cache holds no trend for the given params; a
	 * null params string reads today's trend.
	 */
	public static ArrayList<PbTrendRecord> getTrendArray(String params, PbStockRecord stockRecord) {
		ArrayList<PbTrendRecord> data = null;
		if (stockRecord == null) {
			return null;
		}
		PbHQArrayRetData<PbTrendRecord> pbHQArrayRetData = new PbHQArrayRetData<PbTrendRecord>();
		PbHQController.getInstance().HQGetTrend(pbHQArrayRetData, stockRecord.MarketID, stockRecord.ContractID, params);
		if (pbHQArrayRetData.getDatas() != null) {
			return pbHQArrayRetData.getDatas();
		}
		return data;
	}

	/**
	 * Reads the shared static period map, which is filled when the first PbHqDetailDataManager is
	 * constructed.
	 */
	public static ArrayList<PbKLineRecord> getKLineArray(int viewType, String params, PbStockRecord stockRecord) {
		ArrayList<PbKLineRecord> data = null;
		if (stockRecord == null) {
			return null;
		}
		PbHQArrayRetData<PbKLineRecord> pbHQArrayRetData = new PbHQArrayRetData<PbKLineRecord>();
		int klineDefine = viewTypeToKLineDefine.get(viewType);
		PbHQController.getInstance().HQGetKLine(pbHQArrayRetData, stockRecord.MarketID, stockRecord.ContractID, klineDefine, params);
		if (pbHQArrayRetData.getDatas() != null) {
			return pbHQArrayRetData.getDatas();
		}
		return data;
	}

	/**
	 * 请求当日走势
	 */
	public void requestTrendLine(int viewType) {
		// Nothing is sent while no contract is set; the ticket is stored only when the HQ call
		// returns a non-negative code.
		if (optionRecord == null) {
			return;
		}
		String jParam = getTodayTrendParam();
		mReqCodeTrendLine = PbHQController.getInstance().HQQueryTrend(mHqSessionId, mHqFlag, optionRecord.MarketID, optionRecord.ContractID, jParam);
		if (mReqCodeTrendLine >= 0) {
			PbLog.d(TAG, "HQQueryTrend : " + jParam);
			PbRequest pbRequest = new PbTrendRequest(viewType, mReqCodeTrendLine, jParam);
			pbRequest.setStock(optionRecord.MarketID, optionRecord.ContractID);
			requestCache.put(RCodeTrendLine, pbRequest);
		}
	}

	/**
	 * With isInitTrend set, the someDay and day-count arguments are ignored.
	 */
	public String getTodayTrendParam() {
		return getTrendParams(true, "0",0);
	}

	/**
	 * Builds the trend query: for the initial trend keys "4" and "5" are both "0"; otherwise "4"
	 * carries the day, "5" is "0" for one day or "1" with the wanted day count in "8".
	 */
	public String getTrendParams(boolean isInitTrend, String someDay ,int desiredDays) {
		PbJSONObject jsonObj = new PbJSONObject();
		if (isInitTrend) {
			jsonObj.put("4", "0", false);
			jsonObj.put("5", "0", false);
		} else {
			jsonObj.put("4", someDay, false);

			//为0表示只要获取1天数据
			if ( desiredDays==0 ){
				jsonObj.put("5", "0", false);
			}else {//不为0表示要请求多天数据
				//8是期望的天数，5是请求类型
				jsonObj.put("5", "1", false);
				jsonObj.put("8", PbSTD.IntToString(desiredDays), false);
			}
		}
		// Key "20" is always taken from optionRecord, including when the string is used for a
		// biaodi request.
		jsonObj.put("20", getCompareTypeParam(optionRecord), false);
		return jsonObj.toJSONString();
	}

	private String getCompareTypeParam(PbStockRecord stockRecord) {
		return PbViewTools.getCustomZDComparePriceTypeString(stockRecord);
	}

	/**
	 * Returns 0 when the record, its HQRecord or its trade date is missing; callers treat 0 as "no
	 * valid day".
	 */
	private int getTradeDate(PbStockRecord stockRecord) {
		if (stockRecord != null && stockRecord.HQRecord != null && stockRecord.HQRecord.nTradeDate != 0){
			return stockRecord.HQRecord.nTradeDate;
		}
		return 0;
	}

	/*
	 *@remark 请求5日线或多日走势
	 */
	public void requestTrendLineFive( int num ,int viewType) {
		String someDay;//取最早的一个走势所在交易日
		// The request starts from the oldest cached day, so each call extends the multi-day chart
		// further back; with nothing cached it starts from the current trade date.
		int historyDays = trendDaysData.size();//获取当前缓存的天数
		if (historyDays == 0) {
			someDay = String.valueOf(getTradeDate(optionRecord));//取当前交易日;
		} else {
			ArrayList<PbTrendRecord> trendRecords = trendDaysData.get(historyDays - 1);//取最早一天的数据
			if (trendRecords != null && trendRecords.size() > 0) {
				PbTrendRecord trendRecord = trendRecords.get(0);
				if (trendRecord != null) {
					someDay = String.valueOf(trendRecord.tradeDate);
				} else {
					someDay = null;
				}
			} else {//历史记录为空，那么请求今天的走势
				someDay = String.valueOf(getTradeDate(optionRecord));//取当前交易日
			}
		}
		// A missing or zero day sends nothing and leaves isMoreTrendRequest as it was.
		if (someDay == null || someDay.equals("0")) {
			return;
		}
		String jParam = getTrendParams(false, someDay , num );
		mReqCodeTrendFive = PbHQController.getInstance().HQQueryTrend(mHqSessionId, mHqFlag, optionRecord.MarketID, optionRecord.ContractID, jParam);
		PbLog.d(TAG, "requestTrendLineFive HQQueryTrend: desire days："+num
				+" marketId:"+optionRecord.MarketID+" ContractID:"+optionRecord.ContractID
				+" jParam:"+jParam);
		// This count is only written to the log and does not affect the request.
		int desireRequestNum = 1;
		PbLog.d(TAG, "requestTrendLineFive HQQueryTrend: actual request days: "+desireRequestNum);

		// The flag blocks further requests until the reply arrives or ten seconds pass, whichever
		// clears it first; a failed send clears it at once.
		if (mReqCodeTrendFive >= 0) {
			PbRequest pbRequest = new PbTrendRequest(viewType, mReqCodeTrendFive, jParam);
			pbRequest.setStock(optionRecord.MarketID, optionRecord.ContractID);
			requestCache.put(RCodeTrendMore, pbRequest);
			//10秒后自动清除请求标志
			isMoreTrendRequest = true;
			postDelayedTask(this::clearMoreTrendFlag);
		}else{
			//若不发送请求，也改标志位
			isMoreTrendRequest = false;
		}
	}

	private void clearMoreTrendFlag() {
		isMoreTrendRequest = false;
	}

	/**
	 * All delayed tasks use ten seconds; if the handler has been removed the task is dropped and
	 * the flag stays set until cleared by other means.
	 */
	private void postDelayedTask(Runnable runnable) {
		if (handler!=null){
			handler.postDelayed(runnable, 10*1000);
		}
	}

	/**
	 * Only sends when the biaodi multi-day cache already holds at least one non-empty day, taking
	 * that oldest day's first record as the start; unlike the main version there is no fallback to
	 * the current trade date.
	 */
	public void requestBidaodiTrendLineFive( int num, int viewType ) {
		int historyDays = biaodiTrendDaysData.size();//获取当前缓存的天数
		if (historyDays > 0) {
			ArrayList<PbTrendRecord> trendRecords = biaodiTrendDaysData.get(historyDays - 1);//取最早一天的数据
			if (trendRecords != null && trendRecords.size() > 0 && trendRecords.get(0) != null) {
				String someDay = String.valueOf(trendRecords.get(0).tradeDate);

				String jParam = getTrendParams(false, someDay, num);
				mReqCodeStockTrendFive = PbHQController.getInstance().HQQueryTrend(mHqSessionId, mHqFlag, biaodiRecord.MarketID, biaodiRecord.ContractID, jParam);
				PbLog.d(TAG, "requestTrendLineFive HQQueryTrend: desire days："+num
						+" marketId:"+biaodiRecord.MarketID+" ContractID:"+biaodiRecord.ContractID
						+" jParam:"+jParam);
				int desireRequestNum = 1;
				PbLog.d(TAG, "requestTrendLineFive HQQueryTrend: actual request days: "+desireRequestNum);

				if (mReqCodeStockTrendFive >= 0) {
					PbRequest pbRequest = new PbTrendRequest(viewType, mReqCodeStockTrendFive, jParam);
					pbRequest.setStock(biaodiRecord.MarketID, biaodiRecord.ContractID);
					requestCache.put(RCodeStockTrendMore, pbRequest);
					//10秒后自动清除请求标志
					isMoreBiaodiTrendRequest = true;
					postDelayedTask(this::clearMoreBiaodiTrendFlag);
				}else{
					//若不发送请求，也改标志位
					isMoreBiaodiTrendRequest = false;
				}
			}
		}
	}

	private void clearMoreBiaodiTrendFlag() {
		isMoreBiaodiTrendRequest = false;
	}

	//someDay 必须是交易日
	public void requestTrendLineHistory(int someDay, int viewType ) {
		// Asks for a single day; the reply is read by onTrendHistoryReturn, which replays the
		// params stored in the ticket.
		String jParam = getTrendParams(false, PbSTD.IntToString(someDay),0);
		mReqCodeTrendHistory = PbHQController.getInstance().HQQueryTrend(mHqSessionId, mHqFlag, optionRecord.MarketID, optionRecord.ContractID,
				jParam);
		if (mReqCodeTrendHistory >= 0) {
			PbLog.d(TAG, "requestTrendLineHistory  HQQueryTrend： someday:"+someDay
					+" marketId:"+optionRecord.MarketID+" ContractID:"+optionRecord.ContractID
					+" jParam:"+jParam);
			PbRequest pbRequest = new PbTrendRequest(viewType, mReqCodeTrendHistory, jParam);
			pbRequest.setStock(optionRecord.MarketID, optionRecord.ContractID);
			requestCache.put(RCodeTrendHistory, pbRequest);
		}
	}

	/**
	 * 请求标的当日走势
	 */
	public void requestBiaodiTrendLine(int viewType) {
		// The biaodi trend is requested by the stock market and code stored in OptionRecord, so it
		// works even before biaodiRecord has been filled.
		if (optionRecord == null || optionRecord.OptionRecord == null) {
			return;
		}
		String jParam = getTodayTrendParam();
		mReqCodeStockTrendLine = PbHQController.getInstance().HQQueryTrend(mHqSessionId, mHqFlag,optionRecord.OptionRecord.StockMarket,
				optionRecord.OptionRecord.StockCode, jParam);
		if (mReqCodeStockTrendLine >= 0) {
			PbLog.d(TAG, "requestBiaodiTrendLine HQQueryTrend : " + jParam);
			PbRequest pbRequest = new PbTrendRequest(viewType, mReqCodeStockTrendLine, jParam);
			pbRequest.setStock(optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode);
			requestCache.put(RCodeStockTrendLine, pbRequest);
		}
	}

	/**
	 * Builds a single-key query where "9" is the total number of bars wanted, not a page size.
	 */
	public String getKLineParams( int requestNum ){
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("9", PbSTD.IntToString(requestNum),false);
		return jsonObject.toJSONString();
	}

	/*
	 *@remark K线请求数量按增量递增
	 */
	public void requestKLine( int viewType ) {
		// Biaodi view types are checked first, so a view type that is both biaodi and K-line uses
		// biaodiRecord.
		if (PbViewTools.isBiaodiViewType(viewType)) {
			requestKLine(viewType, biaodiRecord, true);
		} else if (PbViewTools.isKLineViewType(viewType)) {
			requestKLine(viewType, optionRecord, true);
		}
	}

	/**
	 * Same record choice as requestKLine, but asks again for the bars already held rather than
	 * adding a step.
	 */
	public void requestKLineJustForFresh( int viewType ){
		if (PbViewTools.isBiaodiViewType(viewType)) {
			requestKLine(viewType, biaodiRecord, false);
		} else if (PbViewTools.isKLineViewType(viewType)) {
			requestKLine(viewType, optionRecord, false);
		}
	}

	/**
	 * For example, a screen that fits 120 bars gives 300, while one that fits 400 gives 400.
	 */
	private int getDefaultKLineNum(){
		return Math.max(KLINE_REQUEST_INCREMENT, PbFFConstants.getDefaultKNumInAScreen());
	}

	/**
	 * The new total is the current count plus one step, for example 300 held becomes 600; a
	 * refresh with increment false keeps 600 but still adds a step when nothing is held yet.
	 */
	public void requestKLine( int viewType, PbStockRecord stockRecord, boolean increment ) {
		if (stockRecord == null) {
			return;
		}
		int currentKNum = getCurrentKLineNum(viewType);
		int finalKNum = currentKNum;
		if (increment || currentKNum == 0) {//增量请求或第一次获取时，增加默认条数
			finalKNum += getDefaultKLineNum();
		}
		String jParam = getKLineParams( finalKNum );

		int klineDefine = getHQKLineDefineOfViewType(viewType);
		int requestCode = PbHQController.getInstance().HQQueryHistory(mHqSessionId, mHqFlag, stockRecord.MarketID, stockRecord.ContractID,
				klineDefine, jParam);
		if (requestCode >= 0) {
			PbLog.d(TAG, "HQQueryHistory : " + jParam + " market id:" + stockRecord.MarketID + " contract id:"
					+ stockRecord.ContractID);
			PbKLineRequest pbRequest = new PbKLineRequest(viewType, requestCode, jParam, finalKNum);
			pbRequest.setStock(stockRecord.MarketID, stockRecord.ContractID);
			// Replaces any older ticket for this view, so loadKLineData later reads back with the
			// newest count.
			requestCache.put(viewType, pbRequest);
		}
	}

	/*
	 *@remark 与requestKLine语义相同，只是添加标志判断，以防止数次重复请求
	 */
	public void requestMoreKLineData(int viewType) {
		// Only one load-more request goes out until the flag is reset, which happens after ten
		// seconds or in clearRequestFlags, since no K-line return handler clears it.
		if (isMoreKlineRequest) {
			return;
		}
		isMoreKlineRequest = true;
		postDelayedTask(this::clearMoreKlineFlag);
		requestKLine(viewType);
	}

	private void clearMoreKlineFlag() {
		isMoreKlineRequest = false;
	}

	/**
	 * "4" set to "-1" asks for records in reverse order and "5" for DETAIL_REQUEST_NUM of them;
	 * the string comes from getString rather than toJSONString.
	 */
	public String getDetailParams(){
		PbJSONObject jsonObject = new PbJSONObject();
		//客户端都请求逆序记录
		jsonObject.put("4", "-1",false);
		jsonObject.put("5", PbSTD.IntToString(DETAIL_REQUEST_NUM),false);
		jsonObject.put("6", "1",false);
		return jsonObject.getString();
	}

	/*
	 * @remark 请求明细
	 */
	public void requestDetail(int viewType) {
		// Nothing is sent without a contract; the ticket is kept under RCodeDetail so the reply
		// can be matched.
		if (optionRecord == null) {
			return;
		}
		String jParam = getDetailParams();
		mReqCodeDetail = PbHQController.getInstance().HQQueryTick(mHqSessionId, mHqFlag, optionRecord.MarketID, optionRecord.ContractID, jParam);
		if (mReqCodeDetail >= 0) {
			PbLog.d(TAG, "HQQueryTick : " + jParam + "  marketid:" + optionRecord.MarketID + " contractid:" + optionRecord.ContractID);
			PbRequest pbRequest = new PbDetailRequest(viewType, mReqCodeDetail, jParam);
			pbRequest.setStock(optionRecord.MarketID, optionRecord.ContractID);
			requestCache.put(RCodeDetail, pbRequest);
		}
	}

	/**
	 * 请求刷新当前界面的数据
	 */
	public void onDataCurStatus(int viewType) {
		requestDataForRefresh(viewType);
	}

	/**
	 * Reads data already held by the HQ cache: view 1000 loads both today trends, 1003 loads the
	 * biaodi K-line, and every other view is passed to loadKLineData, which ignores non-K-line
	 * types.
	 */
	public void onViewFirstGet(int viewType) {
		PbLog.d(TAG, "onViewFirstGet: viewType="+viewType);
		switch (viewType) {
		case 1000:
			getInitTrend();
			getInitBiaodiTrend();
			break;

		case 1003:
			getInitBiaodiKLine(viewType);
			break;
		default:
			getInitKLine(viewType);
			break;
		}
	}

	/**
	 * View 1000 asks for both today trends, 1003 refreshes its K-line without growing it, and
	 * other views refresh their K-line only when they are K-line views; tick details follow in
	 * every case when refreshMingxi is set.
	 */
	public void requestDataForRefresh(int viewType, boolean refreshMingxi) {
		PbLog.d(TAG, "requestDataForRefresh: viewType="+viewType);
		switch (viewType){
			case 1000:
				requestTrendLine(viewType);
				requestBiaodiTrendLine(viewType);
				if (refreshMingxi){
					requestDetail(viewType);
				}
				break;
			case 1003:
				requestKLineJustForFresh(viewType);
				if (refreshMingxi){
					requestDetail(viewType);
				}
				break;
			default:
				if (PbViewTools.isKLineViewType(viewType)){
					requestKLineJustForFresh(viewType);
				}
				if (refreshMingxi){
					requestDetail(viewType);
				}
				break;
		}
	}

	public void requestDataForRefresh(int viewType) {
		requestDataForRefresh(viewType,true);
	}

	/*
	 * @remark 处理返回的明细数据
	 */
	public boolean onDealDataReturn() {
		// Requires optionRecord to be set; when the HQ cache has no ticks false is returned and
		// dealData keeps its old content.
		boolean ret=false;
		ArrayList<PbDealRecord> dealArray = getDealArray(optionRecord);
		if (dealArray != null) {
			PbContractDetailUtil.changeDetailTimeZone(getPbOptionRecord(), dealArray);
		} else {
			return ret;
		}
		if (dealArray != null) {
			dealData.clear();
			dealData.addAll(dealArray);
			ret = true;
			
			PbLog.d(TAG, "on deal data return");
		}

		return ret;
	}

	/**
	 * Reads the ticks held for the record with null params; the record must not be null because
	 * its fields are read directly.
	 */
	public static ArrayList<PbDealRecord> getDealArray(PbStockRecord stockRecord) {
		ArrayList<PbDealRecord> data = null;
		PbHQArrayRetData<PbDealRecord> pbHQArrayRetData = new PbHQArrayRetData<PbDealRecord>();
		PbHQController.getInstance().HQGetTick(pbHQArrayRetData, stockRecord.MarketID, stockRecord.ContractID, null);
		if (pbHQArrayRetData.getDatas() != null) {
			return pbHQArrayRetData.getDatas();
		}
		return data;
	}

	/*
	 * @remark 更新明细list中数据
	 */
	public void updateCJDataArray() {
		// Requires optionRecord to be set, since its market and group flag decide which list
		// builder is used.
		if (dealData != null && dealData.size() >= 0) {
			ArrayList<PbCJListData> toCJListDatas=null;
			// Contracts of the gegu mingxi type and WP markets use getGeguDealList; all others go
			// through getFilterDealList; both are limited to DETAIL_REQUEST_NUM rows, and
			// cjListData is left alone when the builder returns null.
			if (PbDataTools.isGeGuMingXiType(optionRecord.MarketID, optionRecord.GroupFlag) || (PbDataTools.isWPMarket(optionRecord.MarketID))) {
				toCJListDatas = PbHQDataManager.getInstance().getGeguDealList(optionRecord, dealData, DETAIL_REQUEST_NUM);
			} else  {
				toCJListDatas = PbHQDataManager.getInstance().getFilterDealList(getPbOptionRecord(), dealData, DETAIL_REQUEST_NUM);
			}
			if (toCJListDatas != null) {
				if (cjListData == null) {
					cjListData = new ArrayList<PbCJListData>();
				} else {
					cjListData.clear();
				}
				cjListData.addAll(toCJListDatas);
				PbLog.d(TAG, "update cj data array. deal show num:"+DETAIL_REQUEST_NUM);
			}
		}
	}

	/**
	 *@remark 明细数据和个股明细数据 清理
	 */
	public void clearMingxiData() {
		if (dealData != null) {
			dealData.clear();
		}
		//个股数据清理
		if (cjListData != null) {
			cjListData.clear();
		}

	}

	/**
	 * 获取当前合约对应的标的合约行情数据
	 */
	public void searchBiaoDi() {
		// Reuses the existing biaodiRecord object when there is one and fills it from the HQ cache
		// with group flag 0; without an OptionRecord nothing changes.
		if (optionRecord != null && optionRecord.OptionRecord != null) {
			if (biaodiRecord == null) {
				this.biaodiRecord = new PbStockRecord();
			}
			PbHQDataManager.getInstance().getHQData(biaodiRecord, optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode, 0);
		}
	}

	
	
	/*
	 *@remark 在收到所有数据的返回后，更新下合约和标的的行情信息
	 */
	public void updateStockDataWhenAllDataReturn() {
		// Expects optionRecord to be set, and biaodiRecord to exist whenever OptionRecord is
		// present, because both are written through copyData; the local biaodiRecord below shadows
		// the field.
		PbStockRecord stockRecord = new PbStockRecord();
		boolean ret = PbHQDataManager.getInstance().getHQData(stockRecord, optionRecord.MarketID, optionRecord.ContractID, optionRecord.GroupFlag);
		if (ret) {
			optionRecord.copyData(stockRecord);
		}
		//更新标的的行情
		PbStockRecord biaodiRecord = new PbStockRecord();
		if (optionRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData(biaodiRecord, optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode, 0)) {
			this.biaodiRecord.copyData(biaodiRecord);
		}
	}

	/**
	 * Subscribes to pushes without asking for K-line refreshes.
	 */
	public void queryPushData() {
		hqSingleSubscribe(false);
	}

	public boolean isMainContract() {
		return PbDataTools.isMainContract(getPbOptionRecord());
	}

	/**
	 * Fills codeInfo only once; while it stays null because the main-contract base info is not yet
	 * cached, each call tries again.
	 */
	public void updateCodeInfo() {
		if (codeInfo == null) {
			PbStockRecord record = getMappedStockForTrade();
			if (record != null) {
				setCodeInfo(record.getCodeInfo());
			}
		}
	}

	/**
	 * On a cache miss this sends a base-info request and returns null, so the caller gets a result
	 * only on a later call after the reply has been stored.
	 */
	private PbFutureBaseInfoRecord getMainContractBaseInfo() {
		PbStockRecord record = getPbOptionRecord();
		if (record == null) {
			return null;
		}
		PbFutureBaseInfoRecord baseInfoRecord = new PbFutureBaseInfoRecord();
		boolean ret = PbHQDataManager.getInstance().getFutureBaseInfo(baseInfoRecord, record.MarketID, record.ContractID);
		if (!ret) {
			requestFutureBaseInfo(new PbCodeInfo(record.MarketID, record.ContractID));
			return null;
		}
		return baseInfoRecord;
	}

	/**
	 * For a main contract the trade record comes from the name table via the base info's stock
	 * market and code, and stays null if they are missing; for any other contract the current
	 * record is returned.
	 */
	public PbStockRecord getMappedStockForTrade() {
		PbStockRecord optionRecord=null;
		if (isMainContract()) {
			PbFutureBaseInfoRecord baseInfoRecord = getMainContractBaseInfo();
			if (baseInfoRecord != null && baseInfoRecord.StockMarket > 0 && !TextUtils.isEmpty(baseInfoRecord.StockCode)) {
				optionRecord= PbDataTools.getStockRecordFromNameTable(baseInfoRecord.StockMarket, baseInfoRecord.StockCode);
			}
		} else {
			optionRecord= getPbOptionRecord();
		}
		return optionRecord;
	}

	/**
	 * Sends {"2":[{"3":market,"4":code}]} as base-data type 103 with session and flag -1 instead
	 * of the stored ones.
	 */
	protected void requestFutureBaseInfo(PbCodeInfo codeInfo) {
		if (codeInfo == null) {
			return;
		}
		PbJSONArray jsonArray = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("3", PbSTD.IntToString(codeInfo.MarketID), false);
		jsonObject.put("4", codeInfo.ContractID, false);
		jsonArray.add(jsonObject.getString());

		PbJSONObject topObject = new PbJSONObject();
		topObject.put("2", jsonArray.getString(),true);
		String jParam = topObject.toJSONString();
		PbLog.d("requestFutureBaseInfo request");
		mReqCodeMainContract = PbHQController.getInstance().HQQueryBaseData(-1, -1, 103, jParam);
		PbLog.i("requestFutureBaseInfo", jParam);
		if (mReqCodeMainContract >= 0) {
			PbLog.d(TAG, "HQQueryTrend : " + jParam);
			// The ticket records optionRecord's contract rather than the codeInfo argument, and
			// uses view type 0.
			PbRequest pbRequest = new PbRequest(0, mReqCodeMainContract, jParam);
			pbRequest.setStock(optionRecord.MarketID, optionRecord.ContractID);
			requestCache.put(RCodeMainContract, pbRequest);
		}
	}
	/*
	 *@remark 判断是不是本fragment发出的请求的返回
	 */
	public boolean isRequestFromThisFragment(int requestCode) {
		// Only requests that stored a ticket can match, so replies to subscriptions, ZQ stock info
		// or rank requests are never recognised here; a ticket replaced under the same key no
		// longer matches its older code.
		if (requestCache != null && requestCache.size() != 0) {
			for (int i = 0; i < requestCache.size(); i++) {
				int key = requestCache.keyAt(i);
				PbRequest requestTicket = requestCache.get(key);
				if (requestTicket != null) {
					if (requestTicket.requestCode == requestCode) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 行情订阅
	 */
	public void hqSingleSubscribe(boolean refreshKLine) {
		// Builds {"1":[{"2":market,"3":code}, ...]} with the current contract first and
		// biaodiRecord second when it exists.
		if (optionRecord == null) {
			return;
		}
		PbJSONArray jRequestArray = new PbJSONArray();// [{\"2\":\"23\",\"3\":\"999999\"},{\"2\":\"23\",\"3\":\"600230\"}]
		try {
			// 订阅主合约
			PbJSONObject jsonObject = new PbJSONObject();
			jsonObject.put("2", PbSTD.IntToString(optionRecord.MarketID), false);
			jsonObject.put("3", optionRecord.ContractID, false);
			jRequestArray.add(jsonObject.getString());
			if (biaodiRecord != null) {
				//订阅标的
				PbJSONObject jsonObject2 = new PbJSONObject();
				jsonObject2.put("2", PbSTD.IntToString(biaodiRecord.MarketID), false);
				jsonObject2.put("3", biaodiRecord.ContractID, false);
				jRequestArray.add(jsonObject2.getString());
			}
		} catch (NullPointerException e) {
			// A null contract id or record field stops the subscription completely rather than
			// sending a partial list.
			e.printStackTrace();
			return;
		}
		PbJSONObject topObject = new PbJSONObject();
		topObject.put("1", jRequestArray.getString(),true);
		String jParam = topObject.toJSONString();
		// The refreshKLine flag is sent as 1 or 0.
		mReqHQPushCode = PbHQController.getInstance().HQSubscribe(mHqSessionId, mHqFlag, refreshKLine? 1 : 0, jParam);
		PbLog.d(TAG, "HQSubscribe : " + jParam+"\n increment="+refreshKLine);
	}

	/*
	 *@remark 列表的行情订阅
	 */
	public void hqListSubscribe(ArrayList<PbCodeInfo> contractIDs) {
		// Subscribes the current contract, biaodiRecord and every listed contract in one call,
		// using the fixed session and flag value 801300 rather than the stored ones; optionRecord
		// must be set.
		PbJSONArray jsonArray = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("2", PbSTD.IntToString(optionRecord.MarketID), false);
		jsonObject.put("3", optionRecord.ContractID, false);
		jsonArray.add(jsonObject.getString());
		if (biaodiRecord != null) {
			PbJSONObject jsonObject2 = new PbJSONObject();
			jsonObject2.put("2", PbSTD.IntToString(biaodiRecord.MarketID), false);
			jsonObject2.put("3", biaodiRecord.ContractID, false);
			jsonArray.add(jsonObject2.getString());
		}
		if (contractIDs != null && contractIDs.size() > 0) {
			ArrayList<PbCodeInfo> codeInfos = new ArrayList<>();
			for (int i = 0; i < contractIDs.size(); i++) {
				codeInfos.add(contractIDs.get(i));
			}
			for (int i = 0; i < codeInfos.size(); i++) {
				PbCodeInfo codeInfo = codeInfos.get(i);
				PbJSONObject jsonObject2 = new PbJSONObject();
				jsonObject2.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
				jsonObject2.put("3", codeInfo.ContractID, false);
				jsonArray.add(jsonObject2.getString());
			}
		}
		PbJSONObject topObject = new PbJSONObject();
		topObject.put("1", jsonArray.getString(),true);
		String jParam = topObject.toJSONString();
		// A new list subscription sends a complete list in one call, so callers pass every
		// contract that should stay subscribed.
		mReqHQPushList = PbHQController.getInstance().HQSubscribe(801300, 801300, 0, jParam);
		PbLog.d(TAG, "HQSubscribe List item size:"+contractIDs.size());
		PbLog.d(TAG, "HQSubscribe List " + jParam);
	}


	/*
	 *@remark 列表的行情订阅，只订阅startIndex到endIndex之间的合约
	 */
	public void hqListSubscribe(ArrayList<PbNameTableItem> contractIDs, int startIndex, int endIndex) {
		// Same as the list version but takes only items from startIndex up to, not including,
		// endIndex and the list end.
		PbJSONArray jsonArray = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("2", PbSTD.IntToString(optionRecord.MarketID), false);
		jsonObject.put("3", optionRecord.ContractID, false);
		jsonArray.add(jsonObject.getString());
		if (biaodiRecord != null) {
			PbJSONObject jsonObject2 = new PbJSONObject();
			jsonObject2.put("2", PbSTD.IntToString(biaodiRecord.MarketID), false);
			jsonObject2.put("3", biaodiRecord.ContractID, false);
			jsonArray.add(jsonObject2.getString());
		}
		if (contractIDs != null && contractIDs.size() > 0) {
			ArrayList<PbNameTableItem> codeInfos = new ArrayList<>();
			// For example, 50 items with startIndex 10 and endIndex 30 add items 10 to 29, twenty
			// in all; with endIndex 80 the size bound stops at item 49.
			for (int i = startIndex; i < contractIDs.size() && i < endIndex; i++) {
				codeInfos.add(contractIDs.get(i));
			}
			for (int i = 0; i < codeInfos.size(); i++) {
				PbNameTableItem codeInfo = codeInfos.get(i);
				PbJSONObject jsonObject2 = new PbJSONObject();
				jsonObject2.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
				jsonObject2.put("3", codeInfo.ContractID, false);
				jsonArray.add(jsonObject2.getString());
			}
		}
		PbJSONObject topObject = new PbJSONObject();
		topObject.put("1", jsonArray.getString(),true);
		String jParam = topObject.toJSONString();
		mReqHQPushList = PbHQController.getInstance().HQSubscribe(801300, 801300, 0, jParam);
		PbLog.d(TAG, "HQSubscribe List item size:"+contractIDs.size()+",startIndex:"+startIndex+",endIndex:"+endIndex);
		PbLog.d(TAG, "HQSubscribe List " + jParam);
	}

	/**
	 * 批量注册行情推送：列表显示涨幅排行行情
	 *
	 */
	public void hqListLZLDSubscribe() {
		// Subscribes the rows last parsed by onTopRankDataReturn; with no rank data only the
		// current contract and biaodi are sent.
		hqListSubscribe(getTopRankCodes());
	}

	/**
	 * Never returns null; an absent rank list gives an empty result.
	 */
	public ArrayList<PbCodeInfo> getTopRankCodes() {
		ArrayList<PbCodeInfo> ret = new ArrayList<>();
		if (topRankDatas!=null){
			for (PbTopRankData data : topRankDatas) {
				PbCodeInfo codeInfo = new PbCodeInfo(data.market,data.code);
				ret.add(codeInfo);
			}
		}
		return ret;
	}

	private String getSubscribeFields() {
		ArrayList<String> ids = new ArrayList<>();
		ids.add(String.valueOf(5));
		ids.add(String.valueOf(17));
		ids.add(String.valueOf(23));
		return PbViewTools.getHQSubscribeFieldNoArray(ids);
	}

	/*
	 *@remark 请求证券数据相关数据：私有数据
	 */
	public void requestZQStockInfo() {
		// Sends the current contract as base-data type 2 in the same {"2":[{"3","4"}]} shape used
		// for future base info; no ticket is stored.
		if (optionRecord == null) {
			return;
		}
		PbJSONArray jsonArray = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("3", String.valueOf(optionRecord.MarketID), false);
		jsonObject.put("4", String.valueOf(optionRecord.ContractID), false);
		jsonArray.add(jsonObject.getString());

		PbJSONObject topObject = new PbJSONObject();
		topObject.put("2", jsonArray.getString(),true);
		String jParam = topObject.toJSONString();

		mReqCodeZQStockInfo = PbHQController.getInstance().HQQueryBaseData(mHqSessionId, mHqFlag,
						2, jParam);
	}

	/**
	 * Only the four contract ids known to getRankMarketType produce a request; any other contract
	 * sends nothing. Key "5" asks for 10 rows.
	 */
	public void requestLingZhang() {
		if (optionRecord == null) {
			return;
		}
		int type = getRankMarketType(optionRecord.ContractID);
		if (type == 0 ){
			return;
		}
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("5", String.valueOf(10), false);

		String jParam = jsonObject.toJSONString();
		mReqCodeLinZhang = PbHQController.getInstance().HQQueryContractRank(mHqSessionId, mHqFlag, type, 0, jParam);
		PbLog.d(TAG, "requestLingZhang:" + jParam);
	}

	/**
	 * Returns 0 for any contract id not listed, which the rank requests treat as "no request".
	 */
	private int getRankMarketType(String ContractID) {
		if (ContractID.equals("000001")){
			return 81;
		}
		if (ContractID.equals("399001")){
			return 83;
		}
		if (ContractID.equals("399006")){
			return 90;
		}
		if (ContractID.equals("399007")){
			return 87;
		}
		return 0;
	}

	/**
	 * Same as requestLingZhang but passes 101 where that method passes 0, and stores its code in
	 * mReqCodeLinDie.
	 */
	public void requestLingDie() {
		if (optionRecord == null) {
			return;
		}
		int type = getRankMarketType(optionRecord.ContractID);
		if (type == 0 ){
			return;
		}
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("5", String.valueOf(10), false);

		String jParam = jsonObject.toJSONString();
		mReqCodeLinDie = PbHQController.getInstance().HQQueryContractRank(mHqSessionId, mHqFlag, type, 101, jParam);
		PbLog.d(TAG, "requestLingDie:" + jParam);
	}


	public ArrayList<PbTopRankData> getTopRankDatas() {
		return topRankDatas;
	}

	/**
	 * A parse that gives null leaves the previous rank rows in place; otherwise the list is
	 * replaced in full.
	 */
	public void onTopRankDataReturn(JSONObject jsonObject) {
		ArrayList<PbTopRankData> topRankData = parseTopRankData(jsonObject);
		if (topRankData != null) {
			if (topRankDatas==null){
				topRankDatas = new ArrayList<>();
			}else{
				topRankDatas.clear();
			}
			topRankDatas.addAll(topRankData);
		}
	}

	/**
	 * Returns null when the object, its "Data" array or the "RankSize" array of the first entry is
	 * missing, and also when "Data" is empty.
	 */
	private ArrayList<PbTopRankData> parseTopRankData(JSONObject jsonObject) {
		PbLog.i(TAG, "Start parseHQDetailData");
		if (jsonObject==null){
			PbLog.e(TAG, "Start parseHQDetailData no data recieved");
			return null;
		}

		JSONArray codeDataArray = (JSONArray) jsonObject.get("Data");
		if (codeDataArray==null){
			PbLog.e(TAG, "end parseHQDetailData no data recieved");
			return null;
		}
		ArrayList<PbTopRankData> RankData = null;

		if (codeDataArray.size() > 0) {
			JSONObject dataObj = (JSONObject) codeDataArray.get(0);
			JSONArray dataArray = (JSONArray) dataObj.get("RankSize");
			if (dataArray != null) {
				int dataSize = dataArray.size();
				RankData = new ArrayList<PbTopRankData>(dataSize);

				// The sort field and range are read once from the first "Data" entry and copied
				// into every parsed row.
				short fieldID = (short) PbSTD.StringToInt(dataObj.getAsString("801"));
				short rangeID = (short) PbSTD.StringToInt(dataObj.getAsString("800"));

				for (int i = 0; i < dataArray.size(); i++) {
					PbTopRankData rankData = new PbTopRankData();
					JSONObject codeObj = (JSONObject) dataArray.get(i);
					rankData.sortField = fieldID;// 排序字段id
					rankData.range = rangeID;
					rankData.code = codeObj.getAsString("10");
					rankData.market = (short) PbSTD.StringToInt(codeObj.getAsString("11"));
					rankData.fSortValue = PbSTD.StringToValue(codeObj.getAsString("802"));
					rankData.nLastClear = PbSTD.StringToInt(codeObj.getAsString("24"));
					rankData.nLastClose = PbSTD.StringToInt(codeObj.getAsString("23"));
					rankData.nLastPrice = PbSTD.StringToInt(codeObj.getAsString("29"));
					RankData.add(rankData);
				}
			}
		}

		return RankData;
	}

	/**
	 * Returns null when no contract is set.
	 */
	public String getExtCode() {
		if (optionRecord!=null){
			return optionRecord.ExchContractID;
		}
		return null;
	}

	public int getHqMarket() {
		if (optionRecord!=null){
			return optionRecord.MarketID;
		}
		return 0;
	}

	/**
	 * Formats the first bar as its date, a space and hhmmss time; an unknown or empty view type
	 * gives an empty string.
	 */
	public String getOrderStart(int viewType) {
		ArrayList<PbKLineRecord> kLine = getKLineDataArray(viewType);

		if (kLine == null || kLine.isEmpty()) {
			return "";
		}
		PbKLineRecord first = kLine.get(0);
		String hhmmss = PbSTD.getTimeSringhhmmss(first.time);
		return first.date + " " + hhmmss;

	}

	/**
	 * Same format as getOrderStart but for the newest bar at the end of the list.
	 */
	public String getOrderEnd(int viewType) {
		ArrayList<PbKLineRecord> kLine = getKLineDataArray(viewType);

		if (kLine == null || kLine.isEmpty()) {
			return "";
		}
		PbKLineRecord last = kLine.get(kLine.size() - 1);
		String hhmmss = PbSTD.getTimeSringhhmmss(last.time);
		return last.date + " " + hhmmss;
	}

	/**
	 * Only minute periods give a value; any other define, including 0, 5, 6, 14 and 15 from the
	 * view map, returns an empty string.
	 */
	public String getPeriod(int klineDefine) {
		if (klineDefine == 1) {// 1分钟k线
			return "1";

		} else if (klineDefine == 7) {// 3分钟k线
			return "3";

		} else if (klineDefine == 2) {// 5分钟k线
			return "5";

		} else if (klineDefine == 8) {// 10分钟k线
			return "10";

		} else if (klineDefine == 9) {// 15分钟k线
			return "15";

		} else if (klineDefine == 10) {// 30分钟k线
			return "30";

		} else if (klineDefine == 3) {// 60分钟k线
			return "60";

		} else if (klineDefine == 11) {// 120分钟k线
			return "120";

		} else if (klineDefine == 12) {// 180分钟k线
			return "180";

		} else if (klineDefine == 13) {// 240分钟k线
			return "240";

		}
		return "";
	}
}
