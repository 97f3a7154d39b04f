/*
 * Shows a scrolling quote table for one market's configured groups, with a tab per group, optional
 * sub-groups, and sortable columns taken from the market's title settings. Group rows come from
 * name-table lookups into mDatas and mChildDataMap, and the adapter draws mDatas. Scroll callbacks
 * keep mStartIndex and mEndIndex on the visible rows, which are the rows subscribed for pushes and
 * redrawn in place when quotes arrive. Tapping a column sends a sort query whose reply replaces
 * mDatas, and a third tap restores the group's own order. addChildView must run before initData,
 * and refreshOnShow is where the header and adapter are built when the column settings are new.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The three protected getters are the only market-specific inputs, but the group ids 604, 605 and
 * 602 in loadGroupData read fixed lists from the bank and futures configs whatever getMarketConfig
 * returns.
 */
public class PbBankFragment extends PbHQBaseFragment
	implements AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener,
					PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener
	, PbAutoRefreshHqWithNetworkInter
{
	private static final String LOG_TAG = "PbBANKFragment";
	public static final String ALLINDEX = "全部"; // 合约组名称-全部
	private int mStartIndex = 0; // 可视区域第一条数据索引
	/**
	 * Both bounds are set by onScroll and form a half-open range: every loop over the window stops
	 * before mEndIndex.
	 */
	private int mEndIndex = 20; // 可视区域最后一条数据索引
	private int mTotalItemCount = 0; // 当前组中总的数据条数
	public int mCurrentPosition = 0; // 当前组对应于总code的组索引
	public Boolean mExpandedBoolean = false;
	public int mExpandedItem;
	/**
	 * Index of the last group applied from a moduleId; -1 until one has been applied.
	 */
	private int mModuleIndex = -1;
	private static final int MARKET_TYPE_ZLHY_UNUSED = 0;
	private static final int MARKET_TYPE_OTHER_UNUSED = 1;
	public final static int ZLHY_INDEX = 0;
	public final static int OTHER_INDEX = 1;
	/**
	 * Slot 0 holds the last subscribe request number, slot 1 the last sort query number, which
	 * onHQDataAllReturn compares against each reply.
	 */
	public int[] mRequestCode; // 当前请求的请求码
	protected List<PbCHScrollView> mQHHSVList = null;

	/**
	 * Each instance of this fragment keeps its own map. loadGroupData clears and refills it
	 * on every group switch.
	 */
	public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;

	/**
	 * settingList and bankSettingList are both read from getMarketConfig().getSettingList(); tabs
	 * and menus use the first, module ids and fixed group ids are looked up in the second.
	 */
	private ArrayList<PbCUserMarket> settingList;
	public ArrayList<PbNameTableItem> mDatas;
	private ArrayList<PbNameTableItem> tempItemList;

	private TextView[] sortTextViews;
	private LinearLayout headerLayout;
	private PbTOfferHQRightListAdapter adapter;
	private PbTListView listView;
	private View headerView;
	private PbCHScrollView horizontalScrollView;

	private PbTabLayout tabLayout;
	private ArrayList<String> tabNameList;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private View contentView;
	private int tabCodes[];
	private String tabNames[];
	private ArrayList<PbCUserMarket> bankSettingList;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private PbCodeInfo currentCodeInfo;
	private DisplayMetrics screenSize;
	String mCurrentGroupName;

	private boolean mHasPendingRefresh = false;
	private boolean mScrollToTop = false; //切换组的时候之后skroll到顶部
	/**
	 * Sort states step by halving: SORT_INDICATOR_DOWN (4) is only a start value that
	 * sortFieldById shifts straight to SORT_ASC (2).
	 */
	private int SORT_NONE = 0, SORT_DESC = 1, SORT_ASC = 2, SORT_INDICATOR_DOWN = 4;
	/**
	 * Per-column sort field type and current state, with item2 at index 0; rebuildHeaderTitles
	 * replaces both with arrays sized to the column count.
	 */
	private int sortTypes[] = new int[9];
	private int sortStates[] = new int[9];
	private final static int PAGE_SIZE = 15; // 分页显示条数
	private ImageView fontSwitchView;

	public PbHandler mHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message mesg)
		{
			// Messages pass through the base class's preHandleMessage first, and a false result
			// drops them.
			if (!preHandleMessage(mesg)) {
				return;
			}
			switch (mesg.what)
			{
				// Code 1002 closes the progress indicator when the message carries a bundle; a
				// message without a bundle returns before that.
				case 1002:
					Bundle msgBundle = mesg.getData();
					if (msgBundle == null) {
						return;
					}
					int requestCode = msgBundle.getInt("functionNO");
					int serviceID = msgBundle.getInt("reservId");
					int moduleId = msgBundle.getInt("moduleId");
					//关闭请求框
					closeProgress();

					break;
				// Codes 1000, 1001, 1003 and 1004 are ignored; any other code closes the progress
				// indicator and redraws the list through refreshList.
				case 1000:
				case 1001:
				case 1003:
				case 1004:
					break;
				default:
					closeProgress();
					refreshList();
					break;

			}
		}

	};

	/**
	 * Pull-to-refresh resubscribes, redraws the rows and ends the pull state right away, without
	 * waiting for any reply.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			requestSubscribe(mCurrentGroupName);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};

	@Override
	protected void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject jsonObject) {
		// Handles replies to general data queries; a null or empty JSON object is ignored.
		if (jsonObject == null || jsonObject.isEmpty()) {
			return;
		}
		PbLog.e("handleMessage", jsonObject.toJSONString());
		// Only the reply to the latest sort query (functionNo 30, the functionNo passed in
		// requestGeneralData) replaces the list. A null parse result keeps the current rows.
		if (mRequestCode[1] == reqNo) {
			if (functionNo == 30) {
				ArrayList<PbNameTableItem> dataList = parseSortStockData(jsonObject);
				if (dataList != null) {
					mDatas.clear();
					mDatas.addAll(dataList);
				}
				// If no adapter exists yet, one is created so notifyDataSetChanged has a target.
				if (adapter == null) {
					createAdapter();
				}
				adapter.notifyDataSetChanged();
				// The new order moves different contracts into the visible window, so the
				// subscription is rebuilt for rows mStartIndex up to mEndIndex.
				requestSubscribe(null);
			}
		}
	}

	@Override
	protected void onHQDetailDataResult(ArrayList<PbCodeInfo> dataList, int requestID) {

	}

	@Override
	protected void onHQTrendDataResult(ArrayList<PbCodeInfo> dataList, int requestID) {

	}

	@Override
	protected void onHQKLineDataResult(ArrayList<PbCodeInfo> dataList, int requestID) {

	}

	@Override
	protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> dataList, int requestID) {

	}

	@Override
	protected void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jsonObject) {
		// Redraws the visible rows in place when a push with functionNo 17 arrives; for any other
		// functionNo the loop runs but redraws nothing. Each row's existing child view is handed
		// to adapter.getView so the adapter can refill it without a full notifyDataSetChanged.
		closeProgress();
		boolean bIsGoodsManagerRefreshNeeded;
		bIsGoodsManagerRefreshNeeded = functionNo == 17 ? true : false;
		if (listView == null || mDatas == null) {
			return;
		}
		int startIndex = mStartIndex;
		int endIndex = mEndIndex;
		int first = listView.getFirstVisiblePosition(); // listview可视范围的第一项position
		int last = listView.getLastVisiblePosition();
		int offset = listView.getHeaderViewsCount();
		// With header views, offset is the header count while list position 0 is on screen and 1
		// once it has scrolled off, and the range stays mStartIndex to mEndIndex. Without headers,
		// the range is widened to cover both the tracked window and the list's own first and last
		// visible positions.
		if (offset > 0) {
			offset = (first == 0 ? offset : 1);
		} else {
			startIndex = Math.min(first, mStartIndex);
			endIndex = Math.max(last, mEndIndex);
			offset = 0;
		}
		for (int i = startIndex; i < mDatas.size() && i < endIndex; i++) {
			PbNameTableItem dataItem = mDatas.get(i);
			if (dataItem == null) {
				continue;
			}
			if (true == bIsGoodsManagerRefreshNeeded) {
				// Maps a data index to a child index among the views on screen: with one header,
				// first = 5 and i = 4 give 4 + 1 - 5 = 0, the top child. A negative result is
				// clamped to child 0.
				int position = i + offset - first;
				if (position < 0) {
					position = 0;
				}
				View view = listView.getChildAt(position);
				adapter.getView(i, view, listView);
			}
		}
	}

	//刷新表格
	@Override
	protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> dataList, int moduleId, int reservId, int size, JSONObject jsonObject) {
		// Redraws only the visible rows whose market id equals a pushed entry's and whose contract
		// id matches it ignoring case; rows outside the window are left as they are.
		closeProgress();
		if (listView == null || mDatas == null || dataList == null) {
			return;
		}
		int startIndex = mStartIndex;
		int endIndex = mEndIndex;
		int first = listView.getFirstVisiblePosition(); // listview可视范围的第一项position
		int last = listView.getLastVisiblePosition();
		int offset = listView.getHeaderViewsCount();
		if (offset > 0) {
			offset = (first == 0 ? offset : 1);
		} else {
			startIndex = Math.min(first, mStartIndex);
			endIndex = Math.max(last, mEndIndex);
			offset = 0;
		}
		for (int i = startIndex; i < mDatas.size() && i < endIndex; i++) {
			PbNameTableItem dataItem = mDatas.get(i);
			if (dataItem == null) {
				continue;
			}
			// The pushed list is consumed: each match is removed from the caller's list, so one
			// pushed entry updates at most one row and later rows scan a shorter list. Scanning
			// from the end keeps the remaining indices valid after a removal.
			for (int j = dataList.size() - 1; j >= 0; j--) {
				PbCodeInfo item = dataList.get(j);
				if (item == null) {
					continue;
				}
				if ((item.MarketID == dataItem.MarketID) && item.ContractID.equalsIgnoreCase(dataItem.ContractID)) {
					int position = i + offset - first;
					if (position < 0) {
						position = 0;
					}
					View view = listView.getChildAt(position);
					adapter.getView(i, view, listView);
					dataList.remove(j);
					break;
				}
			}
		}
	}

	@Override
	public void addChildView() {
		// Inflates the layout and finds the views that initData needs later, since initTabs uses
		// the tabLayout found here; the content is added to the base class's mflContent last.
		contentView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
		tabLayout = contentView.findViewById(R.id.pb_tabs_layout);
		screenSize = PbViewTools.getScreenSize(this.mActivity);
		listView = (PbTListView) contentView.findViewById(R.id.listView_right);
		leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
		rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
		headerLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);
		listView.removeAllRelatedListView();
		initHorizontalHeader();
		applyThemeColors();
		// Inside the mine-HQ container (mFromMyHQ) the title bar and tab strip are hidden, and
		// group changes arrive through onMineHQTitleItemClick and procTitleClick instead.
		if (mFromMyHQ) {
			hideViews();
		}
		mflContent.addView(contentView);
	}

	private void initHorizontalHeader() {
		// Sizes the fixed header: item1 takes three ninths of the screen width (360 px on a 1080
		// px screen), the font switch takes its weighted share of the width, and item2 to item9
		// each get the width getRightHeadItemsWidth returns. The header scroller is then
		// re-registered with the base class's scroll list and pull-to-refresh is attached.
		horizontalScrollView = contentView.findViewById(R.id.horizontalScrollView_qh);
		headerView = contentView.findViewById(R.id.hv_head);
		int screenWidth = PbViewTools.getScreenSize(this.mActivity).widthPixels;
		View item1 = contentView.findViewById(R.id.item1);
		ViewGroup.LayoutParams params;
		params = item1.getLayoutParams();
		params.width = screenWidth * 3 / 9;
		item1.setLayoutParams(params);
		int front_font_width = head_font_switch_weight * screenWidth / total_weight;
		setupFontSwitch(front_font_width);
		int item_width_temp = getRightHeadItemsWidth(screenWidth);
		TextView textView;
		// i runs from 1 to 8, so the ids looked up are item2 to item9; item1 was sized above.
		for (int i = 1; i < 9; i++) {
			String itemName = String.format("item%d", i + 1);
			int itemId = getResources().getIdentifier(itemName, "id", mActivity.getPackageName());
			textView = headerView.findViewById(itemId);
			ViewGroup.LayoutParams params1 = textView.getLayoutParams();
			params1.width = item_width_temp;
			textView.setLayoutParams(params1);
		}
		clearHScrollView();
		addHScrollView(horizontalScrollView);
		listView.setonRefreshListener(refreshListener);
	}

	private void setupFontSwitch(int front_font_width) {
		// The icon reflects the global big-font flag at setup time; each tap flips that flag,
		// stores it and applies it here.
		fontSwitchView = (ImageView) contentView.findViewById(R.id.font_switch);
		fontSwitchView.setImageResource(PbGlobalData.getInstance().isHQListBigFont()?
				R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		ViewGroup.LayoutParams params = fontSwitchView.getLayoutParams();
		params.width = front_font_width;

		fontSwitchView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The new size is saved globally first, so other lists and the next refreshFontSize
				// pick it up.
				boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
				isBigFont = !isBigFont;
				PbGlobalData.getInstance().setHQListBigFont(isBigFont);
				applyFontSize(isBigFont);
			}
		});
	}

	/**
	 * Applies the global font size only when it differs from the adapter's, e.g. when the global
	 * flag was changed elsewhere; with no adapter yet nothing happens.
	 */
	private void refreshFontSize() {
		if (adapter == null)
			return;
		boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
		if (adapter.isBigFont() == bigFont)
			return;
		applyFontSize(bigFont);
	}

	/**
	 * Needs adapter and fontSwitchView to be set, as a tap on the font switch calls it directly.
	 * The header columns are laid out again for the new size before the rows are redrawn.
	 */
	private void applyFontSize(boolean isBigFont) {
		fontSwitchView.setImageResource(isBigFont?
				R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		resetRightHeadItemsLayout(titleSettings, headerLayout);
		adapter.setBigFont(isBigFont);
		adapter.notifyDataSetChanged();
	}

	private void applyThemeColors() {
		// Colors come from theme ids: the list background, the header background, and one shared
		// text color for item1 through item9.
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId( contentView, R.id.hlv_listview, "c_3_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId( contentView, R.id.head_rightlist, "c_4_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId( contentView, R.id.item1, "c_1_7");
		TextView textView;
		for (int i = 1; i < 9; i++) {
			String itemName = String.format("item%d", i + 1);
			int itemId = getResources().getIdentifier(itemName, "id", mActivity.getPackageName());
			textView = (TextView) headerView.findViewById(itemId);
			textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
	{
		// Copies the pressed row's identity into the reused currentCodeInfo and opens the
		// long-press menu; dismissListener re-registers this page when the menu closes. Returns
		// false only when there are no rows, so the long press is not consumed.
		if (mDatas == null || mDatas.isEmpty()) {
			return false;
		}else{
			// mDatas is non-empty here, so the position is always shifted down by one: list
			// position 3 reads mDatas index 2.
			if(mDatas.size()>=1){
				position = position - 1;
			}
			currentCodeInfo.ContractID = mDatas.get(position).ContractID;
			currentCodeInfo.ContractName = mDatas.get(position).ContractName;
			currentCodeInfo.MarketID = mDatas.get(position).MarketID;
			currentCodeInfo.GroupFlag = mDatas.get(position).GroupFlag;
			currentCodeInfo.GroupOffset = mDatas.get(position).GroupOffset;
			processItemLongClickMenu(currentCodeInfo, dismissListener);
		}
		return true;
	}

	/**
	 * After the long-press menu closes, the page id, handler and top registration are restored so
	 * quote pushes reach this page's mHandler again.
	 */
	class reOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mPagerId = getHQPageId();
			mBaseHandler = mHandler;

			PbUIManager.getInstance().registerTop(mPagerId);
			PbUIListener tnew = PbUIManager.getInstance().getUIListener(mPagerId);
			if (tnew != null)
				tnew.regHandler(mBaseHandler);
		}
	};

	private void refreshSelectedItem() {
		// Redraws the visible rows matching currentCodeInfo's market and contract (contract
		// compared ignoring case), using the same window and child-index mapping as the push
		// handlers; it runs from refreshSelfContractChange and does nothing before initData has
		// created currentCodeInfo.
		if (currentCodeInfo == null) {
			return;
		}
		int startIndex = mStartIndex;
		int endIndex = mEndIndex;
		int first = listView.getFirstVisiblePosition(); // listview可视范围的第一项position
		int last = listView.getLastVisiblePosition();
		int offset = listView.getHeaderViewsCount();
		if (offset > 0) {
			offset = (first == 0 ? offset : 1);
		} else {
			startIndex = Math.min(first, mStartIndex);
			endIndex = Math.max(last, mEndIndex);
			offset = 0;
		}
		for (int i = startIndex; i < mDatas.size() && i < endIndex; i++) {
			PbNameTableItem dataItem = mDatas.get(i);
			if (dataItem == null) {
				continue;
			}
			if (currentCodeInfo.ContractID.equalsIgnoreCase(dataItem.ContractID)
					&& (currentCodeInfo.MarketID == dataItem.MarketID)) {
				int position = i + offset - first;
				if (position < 0) {
					position = 0;
				}
				View view = listView.getChildAt(position);
				adapter.getView(i, view, listView);
			}
		}
	}

	@Override
	public void requestHqPush()
	{
		// Resubscribes the current visible window with a freshly built payload.
		requestSubscribe(null);
	}

	/**
	 * 请求按指定字段排序后的合约数据
	 *
	 * @param direction
	 *            排序方向
	 * @param sortType
	 *            排序方式
	 */
	public void requestGeneralData(int direction, int sortType) {
		// Builds a sort query: key 2 holds the direction, key 3 the sort field type, and key 4
		// each row's market and contract under keys 5 and 6, so the query lists exactly the
		// contracts now in mDatas.
		PbJSONArray arrCustomSortParam = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("2", PbSTD.IntToString(direction), false);
		jsonObject.put("3", PbSTD.IntToString(sortType), false);
		for (int i = 0; i < mDatas.size(); i++) {
			PbNameTableItem dataItem = mDatas.get(i);
			PbJSONObject objItem = new PbJSONObject();
			objItem.put("5", PbSTD.IntToString(dataItem.MarketID), false);
			objItem.put("6", dataItem.ContractID, false);
			arrCustomSortParam.add(objItem.getString());
		}
		jsonObject.put("4", arrCustomSortParam.getString(), true);
		// For sort types 61 and 62 an extra base type is set from the first row's market, checked
		// in this order: isStockQH, isStockQHQiQuan or isStockGZQiQuan give QH, then WP, XH, ZQ,
		// QQ, and OTHERS for the rest. A mixed list is classed by its first row only.
		if (mDatas != null && !mDatas.isEmpty() && mDatas.get(0) != null && (sortType == 61 || sortType == 62)) {
			PbNameTableItem nameTableItem = mDatas.get(0);
			// 期货、期权
			if (PbDataTools.isStockQH(nameTableItem.MarketID, nameTableItem.GroupFlag)
					|| PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)
					||PbDataTools.isStockGZQiQuan(nameTableItem.MarketID,nameTableItem.GroupFlag)) {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "QH");
			}
			// 外盘
			else if (PbDataTools.isStockWP(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "WP");
			}
			// 现货
			else if (PbDataTools.isStockXH(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "XH");
			}
			// 债券
			else if (PbDataTools.isStockZQ(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "ZQ");
			}
			// 期权
			else if (PbDataTools.isStockQiQuan(nameTableItem.MarketID)) {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "QQ");
			}else {
				PbViewTools.setZDSortBaseType(jsonObject, sortType, "OTHERS");
			}
		}
		String sendJson = jsonObject.toJSONString();
		// functionNo 30 marks this as the sort query that onHQDataAllReturn parses; the request
		// number goes to mRequestCode[1] so only the latest query's reply replaces the list.
		mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(getHQPageId(), getHQPageId(), 30, sendJson);
	}

	public void sortFieldById(int itemId, TextView textView)
	{
		// itemId is the 0-based column index, with item2 at 0. Every other column is reset to
		// SORT_NONE. The clicked column steps by a right shift: from SORT_NONE it is set to 4 and
		// shifted to 2 (SORT_ASC, direction 1 query), the next click gives 1 (SORT_DESC, direction
		// 0 query), and the next gives 0 (SORT_NONE), which restores the group's own order.
		for (int i = 0; i < sortTextViews.length; i++) {
			if (itemId != i) {
				sortStates[i] = SORT_NONE;
				setDownClickDrawable(sortTextViews[i]);
			}
		}
		if(sortStates[itemId] == SORT_NONE){
			sortStates[itemId] = SORT_INDICATOR_DOWN;
			setDrawable(R.drawable.pb_list_down_clickable_icon, textView);
		}
		sortStates[itemId] = sortStates[itemId] >> 1;
		if (sortStates[itemId] == SORT_DESC) {
			setDrawable(R.drawable.pb_zx_img_zdf, textView);
			requestGeneralData(0, sortTypes[itemId]);
		} else if(sortStates[itemId] == SORT_ASC){
			setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, textView);
			requestGeneralData(1, sortTypes[itemId]);
		} else if(sortStates[itemId] == SORT_NONE){
			//显示原始
			setDrawable(R.drawable.pb_list_down_clickable_icon, textView);
			// Returning to SORT_NONE rebuilds the group from the name tables, then shows ALLINDEX
			// or the current sub-group; a sub-group name missing from the map returns before
			// redrawing or resubscribing.
			loadGroupData(mCurrentPosition);
			if (mCurrentItem == ALLINDEX) {
				mDatas.clear();
				for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
					mDatas.addAll(entry.getValue());
				}
			} else {
				ArrayList<PbNameTableItem> dataList = mChildDataMap.get(mCurrentItem);
				if (dataList != null) {
					mDatas.clear();
					mDatas.addAll(dataList);
				} else {
					return;
				}
			}
			refreshList();
			requestSubscribe(null);
		}
	}

	public void setDrawable(int drawId, TextView textView) {
		// Puts the drawable to the right of the text, bounded to its minimum size, because
		// setCompoundDrawables needs explicit bounds.
		Drawable drawable_up = getActivity().getResources().getDrawable(drawId);
		drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
		textView.setCompoundDrawables(null, null, drawable_up, null);
	}

	/**
	 * Sets the page id and handler the base class registers, allocates the two request-code slots,
	 * the row list and the reused long-press target, then builds the tabs; initTabs needs the
	 * tabLayout found in addChildView, so that must run first.
	 */
	@Override
	public void initData() {
		mPagerId = getHQPageId();
		mBaseHandler = mHandler;
		this.mRequestCode = new int[2];
		mDatas = new ArrayList<PbNameTableItem>();
		currentCodeInfo = new PbCodeInfo();
		if (settingList == null) {
			settingList = getMarketConfig().getSettingList();
		}
		initTabs();
	}

	@Override
	public void setMineHQCurrentIndex(int index) {
		mCurrentPosition = index;
	}

	@Override
	public void showMineHQPageByIndex(int index) {
		mCurrentPosition = index;
		// Only records the request; the group switch runs through procTitleClick the next time
		// onHiddenChanged shows the fragment.
		mPendingTitleClick = true;
	}

	@Override
	public void onMineHQTitleItemClick(int index)
	{
		// Acts only while visible and inside the mine-HQ container, then reports the current
		// sub-group name back to the container.
		if(!isHidden() && mFromMyHQ) {
			mCurrentPosition = index;
			procTitleClick(mCurrentPosition);
			setMineHQMenuName(mCurrentItem);
		}
	}

	/**
	 * mPendingTitleClick defers a group switch to the next show; mFromMyHQ and myHQFragment are
	 * set together by setFromMyHQ and decide whether header views are hidden and menu names
	 * forwarded.
	 */
	private boolean mPendingTitleClick = false;
	private boolean mFromMyHQ = false;
	private PbWoDeHangQingFragment myHQFragment = null;
	reOnDismissListener dismissListener = new reOnDismissListener();
	public void setFromMyHQ(boolean fromMyHQ,PbWoDeHangQingFragment myHQFragment) {
		this.mFromMyHQ = fromMyHQ;
		this.myHQFragment = myHQFragment;
	}

	/**
	 * The market whose groups and columns this page lists; the per-market quote pages override it.
	 */
	protected PbBaseMarketConfigBean getMarketConfig() {
		return PbBankConfigBean.getInstance();
	}

	/**
	 * Page id under which this page registers and subscribes.
	 */
	protected int getHQPageId() {
		return 801800;
	}

	/**
	 * Quote tab id of the market (IPHQID), which picks the list adapter's columns.
	 */
	protected int getHQType() {
		return 21;
	}

	@Override
	protected void setMineHQMenuName(String mCurrentItem) {
		if (myHQFragment != null && mFromMyHQ) {
			myHQFragment.setMineHQMenuName(mCurrentItem);
		}
	}

	public void hideViews() {
		// Each view is hidden only when it already exists, so a call before the layout is inflated
		// changes nothing.
		if(incl_head_titlebar!=null){
			incl_head_titlebar.setVisibility(View.GONE);
		}
		if(tabLayout!=null){
			tabLayout.setVisibility(View.GONE);
		}
	}

	private void initTabs() {
		// One tab per settingList entry, labelled by its mName, in list order; a tab's position is
		// the index used for settingList and bankSettingList elsewhere.
		tabNameList = new ArrayList<>();
		for (int i = 0; i < settingList.size(); i++) {
			tabNameList.add(settingList.get(i).mName);
		}
		tabLayout.addTabLayout(tabNameList,
				R.layout.pb_normal_fragment_group_tab_item,
				this::onTabSelected);
	}

	private void onTabSelected(TabLayout.Tab tab, int position) {
        // Full reset on a tab switch: hides the sliding menu when the position changes, clears
        // every column's sort state, rebuilds the group, re-registers the horizontal scroller and
        // builds a fresh adapter before subscribing and redrawing. It loops over sortTextViews,
        // which is assigned only in rebuildHeaderTitles.
        if (mCurrentPosition != position) {
            lv_sliding_menu.setVisibility(View.GONE);
        }
        resetToPos();
		mCurrentPosition = position;
		// A newly selected tab always starts on the ALLINDEX sub-group.
		mChosedGroup = ALLINDEX;
		mCurrentItem = ALLINDEX;
		for (int i = 0; i < sortTextViews.length; i++) {
			sortStates[i] = SORT_NONE;
			setDownClickDrawable(sortTextViews[i]);
		}
		// 1.更新当前列表中的数据
		loadGroupData(mCurrentPosition);
		//更新水平滚动，回到初始位置
		clearHScrollView();
		if (horizontalScrollView != null) {
			addHScrollView(horizontalScrollView);
		}
		mStartIndex = 0;
		mScrollToTop = true;
		// One map entry or none means the group has no sub-groups, so the left header label is
		// hidden; otherwise the label shows ALLINDEX and mDatas is rebuilt from every sub-group in
		// map order.
		if(mChildDataMap.size()<=1){
			//无2级级目录
			showOrHidePublicHeaderLeftTV(View.INVISIBLE);
		}else{
			showOrHidePublicHeaderLeftTV(View.VISIBLE);
			updatePublicHeaderLeftTV(ALLINDEX);
			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		}
		// mScrollToTop, set above, makes refreshList jump to the first row, and onScrollToLeftEdge
		// then shows only the right arrow.
		createAdapter();
		requestSubscribe(null);
        refreshList();
		resetToPos();
        onScrollToLeftEdge();
	}

	/**
	 * @Description: 推送显示当前选中组合约清单
	 */
	public void procTitleClick(int index) {
        // Same reset as onTabSelected but keeps the current adapter, and calls resetToPos first
        // only inside the mine-HQ container; title clicks, module ids and deferred switches all
        // come through here.
        if (mFromMyHQ) {
            resetToPos();
        }
        mCurrentPosition = index;
		mChosedGroup = ALLINDEX;
		mCurrentItem = ALLINDEX;
		for (int i = 0; i < sortTextViews.length; i++) {
			sortStates[i] = SORT_NONE;
			setDownClickDrawable(sortTextViews[i]);
		}
		// 1.更新当前列表中的数据
		loadGroupData(mCurrentPosition);
		//更新水平滚动，回到初始位置
		clearHScrollView();
		if (horizontalScrollView != null) {
			addHScrollView(horizontalScrollView);
		}
		mStartIndex = 0;
		mScrollToTop = true;
		if(mChildDataMap.size()<=1){
			//无2级级目录
			showOrHidePublicHeaderLeftTV(View.INVISIBLE);
		}else{
			showOrHidePublicHeaderLeftTV(View.VISIBLE);
			updatePublicHeaderLeftTV(ALLINDEX);
			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		}
		//3.更新推送
        requestSubscribe(null);
        refreshList();
	}

	private void loadGroupData(int groupIndex) {
		// 根据不同的组加载清单数据
		mTotalItemCount = 0; // 组重置，组中总条数 归0
		if (mDatas == null) {
			mDatas = new ArrayList<PbNameTableItem>();
		} else {
			mDatas.clear();
		}

		if (mChildDataMap == null) {
			mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
		} else {
			mChildDataMap.clear();
		}

		// groupIndex picks the bankSettingList entry, while the menu branch below reads
		// settingList at mCurrentPosition; every caller in this class passes mCurrentPosition, so
		// both use the same index.
		if (bankSettingList == null) {
			bankSettingList = getMarketConfig().getSettingList();
		}
		String code = bankSettingList.get(groupIndex).mIds;
		if (String.valueOf(604).equalsIgnoreCase(code)) {
			ArrayList<Short> marketList = PbBankConfigBean.getInstance()
					.getYHZLMarketList();
			ArrayList<String> codeList = PbBankConfigBean.getInstance()
					.getYHZLCodeList();
			// An empty or missing market list returns before any ALLINDEX entry is stored, leaving
			// both mDatas and the map empty.
			if (marketList == null || marketList.size() <= 0) {
				return;
			}

			for (int i = 0; i < marketList.size(); i++) {
				Short market = marketList.get(i);
				if (market > 0) {
					String contractCode = codeList.get(i);
					ArrayList<PbNameTableItem> dataList = PbHQDataManager
							.getInstance().getNameTableArrayByCode(market, contractCode);
					if (dataList != null) {
						mDatas.addAll(dataList);
					}
				}
			}
			// The ALLINDEX entry is a copy of mDatas, so a later mDatas.clear() leaves this map
			// entry intact.
			mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
			mTotalItemCount = mDatas.size();
		} else if (String.valueOf(605).equalsIgnoreCase(code)) {
			ArrayList<Short> marketList = PbBankConfigBean.getInstance()
					.getMNJYMarketList();
			ArrayList<String> codeList = PbBankConfigBean.getInstance()
					.getMNJYCodeList();
			if (marketList == null || marketList.size() <= 0) {
				return;
			}

			for (int i = 0; i < marketList.size(); i++) {
				Short market = marketList.get(i);
				if (market > 0) {
					String contractCode = codeList.get(i);
					ArrayList<PbNameTableItem> dataList = PbHQDataManager
							.getInstance().getNameTableArrayByCode(market, contractCode);
					if (dataList != null) {
						mDatas.addAll(dataList);
					}
				}
			}
			mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
			mTotalItemCount = mDatas.size();
		} else if (String.valueOf(601).equalsIgnoreCase(code)) {

		} else if (String.valueOf(602).equalsIgnoreCase(code)) {
			ArrayList<Short> marketList = PbFuturesConfigBean.getInstance()
					.getZLHYMarketList();
			ArrayList<String> codeList = PbFuturesConfigBean.getInstance()
					.getZLHYCodeList();
			if (marketList == null || marketList.size() <= 0) {
				return;
			}
			for (int i = 0; i < marketList.size(); i++) {
				Short market = marketList.get(i);
				if (market > 0) {
					String contractCode = codeList.get(i);
					ArrayList<PbNameTableItem> dataList = PbHQDataManager
							.getInstance().getNameTableArrayByCode(market, contractCode);
					if (dataList != null) {
						mDatas.addAll(dataList);
					}
				}
			}
			mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
			mTotalItemCount = mDatas.size();
		} else {
			// Each titled menu collects its rules into mDatas, which is cleared per menu and
			// serves as scratch. A copy is then stored under the title. After the loop, mDatas
			// holds all the menus' items, as the ALLINDEX choice shows them.
			ArrayList<PbCUserMarketMenu> menuList = settingList.get(mCurrentPosition)
					.getMarketMenuList();
			for (int i = 0; i < menuList.size(); i++) {
				PbCUserMarketMenu menu = menuList.get(i);
				String title = menu.mTitle;
				mDatas.clear();
				// Menus without a title, or whose breed code isBlockBreed reports as blocked for
				// this group, are skipped. Rule market ids are parsed to short and only positive
				// ones are used; the categories MarketAndCode, MarketAndGroup and Market (ignoring
				// case) choose the lookup, and any other category adds nothing.
				if (title != null && !PbQHBlockBreedsActivity.isBlockBreed(settingList.get(mCurrentPosition).mIds, menu.mBreedCode)) {
					ArrayList<PbCUserMarketMenuRule> rules = menu.mRules;
					for (PbCUserMarketMenuRule rule : rules) {
						Short marketID = (short) PbSTD
								.StringToInt(rule.mMarketID);
						if (marketID > 0) {
							String category = rule.mCategory;
							if (category.equalsIgnoreCase("MarketAndCode")) {
								ArrayList<PbNameTableItem> dataList = PbHQDataManager
										.getInstance().getNameTableArrayByCode(marketID,
												rule.mCode);
								if (dataList != null) {
									mDatas.addAll(dataList);
								}
							} else if (category
									.equalsIgnoreCase("MarketAndGroup")) {
								ArrayList<PbNameTableItem> dataList = PbHQDataManager
										.getInstance().getNameTableArrayByGroup(
												marketID, rule.mGroupCode);
								if (dataList != null) {
									mDatas.addAll(dataList);
								}
							} else if (category.equalsIgnoreCase("Market")) {
								ArrayList<PbNameTableItem> dataList = PbHQDataManager
										.getInstance().getNameTableArray(marketID);
								if (dataList != null) {
									mDatas.addAll(dataList);
								}
							}
						}
					}
					// A repeated title keeps only its first menu's rows, so mTotalItemCount counts
					// each stored title once.
					if (!mChildDataMap.containsKey(title)) {
						tempItemList = new ArrayList<PbNameTableItem>();
						tempItemList.addAll(mDatas);
						mChildDataMap.put(title, tempItemList);
						mTotalItemCount += tempItemList.size();
					}
				}
			}
			mDatas.clear();
			for (ArrayList<PbNameTableItem> items : mChildDataMap.values()) {
				mDatas.addAll(items);
			}
		}
	}

	private void refreshList() {
		// Needs an adapter to exist. The jump to the first row happens once per group switch,
		// because mScrollToTop is cleared after use.
		if(mScrollToTop) {
			listView.setSelection(0);
			mScrollToTop = false;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While visible, refreshes through refreshOnShow and then applies any moduleId from the
		// hosting activity's intent; inside the mine-HQ container the intent is left as it is and
		// the header views are hidden again.
		if(!isHidden()){
			refreshOnShow();
			//处理要跳转的页面
			if(mFromMyHQ) {
				handleModuleIdInMyHQ();
				hideViews();
				setMineHQMenuName(mCurrentItem);
			} else {
				handleModuleId();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden==false){
			refreshOnShow();
			// A switch requested by showMineHQPageByIndex while hidden runs now, after
			// refreshOnShow.
			if(mPendingTitleClick) {
				mPendingTitleClick = false ;
				procTitleClick(mCurrentPosition);
			}
			if(mFromMyHQ) {
				handleModuleIdInMyHQ();
				hideViews();
				setMineHQMenuName(mCurrentItem);
				addHScrollView(horizontalScrollView);
				resetToPos();
			} else {
				handleModuleId();
			}
		}
	}

	private void refreshOnShow() {
		// Runs on each show: keeps the page id current, makes sure mDatas has rows, rebuilds the
		// header and adapter when the column settings changed, then resubscribes, redraws and
		// syncs the font size. The adapter and sortTextViews are created in that rebuild branch.
		mPagerId = getHQPageId();
		if(mDatas==null||mDatas.size()<=0){
			loadGroupData(mCurrentPosition);
		}
		// If loading left no rows, falls back to the chosen sub-group's list, then to ALLINDEX
		// when that list is empty; a missing list adds nothing.
		if(mDatas.size()<=0){
			if(mChosedGroup==null){
				mChosedGroup = ALLINDEX;
			}
			ArrayList<PbNameTableItem> dataList = mChildDataMap.get(mChosedGroup);
			if(dataList!=null && dataList.size()<=0){
				mChosedGroup = ALLINDEX;
				dataList = mChildDataMap.get(mChosedGroup);
			}
			if(dataList!=null && dataList.size()>0){
				mDatas.addAll(dataList);
			}
		}

		if(isTitleSettingChanged()){
			rebuildHeaderTitles();
			createAdapter();
			updateAdapterTitle();
		}

        resetToPos();
		requestSubscribe(mCurrentGroupName);
		refreshList();
		refreshFontSize();
	}

	public void handleModuleId(){
		// Reads moduleId from the activity's intent extras and switches to the matching group.
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String moduleId = bundle.getString("moduleId");
			changeToModuleId(moduleId);
			// A non-empty id replaces the intent with an empty one so the switch is applied only
			// once.
			if(!TextUtils.isEmpty(moduleId)) {
				mActivity.setIntent(new Intent());
			}
		}
	}

	public void handleModuleIdInMyHQ(){
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String moduleId = bundle.getString("moduleId");
			changeToModuleId(moduleId);
		}
	}

	public void changeToModuleId(String moduleId){
		// Resolves the id to a group position; an empty or unknown id does nothing. mModuleIndex
		// remembers the last applied index, so the same id read again from an intent that was not
		// cleared does not switch groups twice. If the page already shows that position, only
		// mModuleIndex is updated.
		int index = findGroupIndex(moduleId);
		if(index<0){
			return;
		}
		if(mModuleIndex == index){
			return;
		}
		mModuleIndex = index;

		if(mCurrentPosition==index){
			return;
		}

		procTitleClick(index);
	}

	private int findGroupIndex(String moduleId){
		// Linear search of bankSettingList by mIds, ignoring case; returns the first match or -1.
		if(TextUtils.isEmpty(moduleId)){
			return -1;
		}

		if(bankSettingList == null){
			bankSettingList = getMarketConfig().getSettingList();
		}
		for (int i = 0; i < bankSettingList.size(); i++) {
			String code = bankSettingList.get(i).mIds;
			if(moduleId.equalsIgnoreCase(code)){
				return i;
			}
		}
		return -1;
	}

	private boolean isTitleSettingChanged(){
		// Reports a change when nothing was saved yet, when the count differs, or when any pair at
		// the same index fails isEQuqla; order matters, so reordered columns count as a change.
		ArrayList<PbMyTitleSetting> data = getMarketConfig().getTitleSettingArray_DZ();
		if(this.titleSettings!=null&&this.titleSettings.size()==data.size()){
			for (int i = 0; i < data.size(); i++) {
				PbMyTitleSetting setting = data.get(i);
				PbMyTitleSetting savedSetting = this.titleSettings.get(i);
				if (!setting.isEQuqla(savedSetting)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private void rebuildHeaderTitles(){
		// Rebuilds the sortable header from the market's title settings and keeps them in
		// titleSettings for the next change check. Setting k (0-based) is shown in view item(k+2),
		// e.g. the first setting in item2, and its sort type, state and view go to index k of the
		// three arrays. The group's rows are reloaded afterwards.
		this.titleSettings = getMarketConfig().getTitleSettingArray_DZ();
		int itemCount = this.titleSettings.size();
		sortTextViews = new TextView[itemCount];
		sortTypes= new int[itemCount];
		sortStates= new int[itemCount];
		leftArrow.setVisibility(View.INVISIBLE);
		// More than three columns shows the right scroll arrow; the left arrow starts hidden.
		if (itemCount > 3) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.INVISIBLE);
		}
		// item2 to item9 are all hidden first, so columns beyond the setting count stay hidden; a
		// setting with a null or empty name also stays hidden.
		for (int i = 1; i < 9; i++) {
			String itemName = String.format("item%d", i + 1);
			int itemId = getResources().getIdentifier(itemName, "id", mActivity.getPackageName());
			TextView textView = (TextView) headerLayout.findViewById(itemId);
			textView.setVisibility(View.GONE);
		}
		int i = 0;
		int item_width_temp = getRightHeadItemsWidth(screenSize.widthPixels);
		for (PbMyTitleSetting setting : this.titleSettings) {
			i++;
			String itemName = String.format("item%d", i + 1);
			int itemId = getResources().getIdentifier(itemName, "id", mActivity.getPackageName());
			TextView textView = (TextView) headerLayout.findViewById(itemId);
			String name = setting.name;
			if (name != null && !name.isEmpty()) {
				textView.setText(name);
				textView.setVisibility(View.VISIBLE);
			}
			textView.getLayoutParams().width = item_width_temp;
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView.setPadding(0, 0, 20, 0);

			Drawable drawable_DZ = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
			drawable_DZ.setBounds(0, 0, drawable_DZ.getMinimumWidth(), drawable_DZ.getMinimumHeight());
			textView.setCompoundDrawables(null, null, drawable_DZ, null);

			// The stored sort type is what requestGeneralData sends when this column is tapped.
			sortTypes[i - 1] = Integer.valueOf(setting.sortType);
			sortStates[i - 1] = SORT_NONE;
			sortTextViews[i - 1] = textView;
		}
		for (TextView textView_temp : sortTextViews) {
			//设置排序点击事件
			textView_temp.setOnClickListener(new OnNeedSortFieldClickListener());
		}
		loadGroupData(mCurrentPosition);

		//更新右滑部分数据
		if (mCurrentPosition != 0) {
			// For any position other than 0, mDatas is rebuilt from every sub-group; at position 0
			// it keeps what loadGroupData left.
			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		}
	}

	/**
	 * 创建
	 */
	private void createAdapter(){
		// Each call builds a new adapter over the mDatas list and this page's getHQType; elsewhere
		// in this class mDatas is changed in place and the adapter notified.
		adapter = new PbTOfferHQRightListAdapter(mActivity.getApplicationContext(), this, mDatas, false, 9, getHQType(), mActivity);
		listView.setAdapter(adapter);
	}

	private void updateAdapterTitle(){
		adapter.updateNewTitle();
	}

    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] itemViews = new TextView[9];

        @Override
        public void onClick(View v) {
            // Finds which of item2 to item9 was clicked by comparing view ids and passes its
            // 0-based index (item2 gives 0) and view to sortFieldById; the lookup repeats on every
            // click.
            for (int i = 1; i < 9; i++) {
                String itemName = String.format("item%d", i + 1);
                itemViews[i - 1] = (TextView) contentView.findViewById(mActivity.getResources().getIdentifier(itemName, "id", mActivity.getPackageName()));
                if (v.getId() == itemViews[i - 1].getId()) {
                    //排序触发
                    sortFieldById(i - 1, itemViews[i - 1]);
                    return;
                }
            }
        }
    }

	private void requestSubscribe(String mCurrentItem) {
		// Subscribes the rows in the visible window: at least PAGE_SIZE rows from mStartIndex,
		// bounded by mDatas. Each row adds its market under key 2 and contract under key 3; the
		// payload holds them under key 1 and the field numbers of the current columns under key 5.
		// Nothing is sent when mDatas is empty.
		if (mDatas == null || mDatas.size() <= 0) {
			return;
		}
		ArrayList<PbNameTableItem> dataList = new ArrayList<PbNameTableItem>();
		// E.g. mStartIndex 10 and mEndIndex 18 raise mEndIndex to 25, so 15 rows are subscribed
		// when the list is long enough; mEndIndex keeps the raised value.
		if(mEndIndex<mStartIndex+PAGE_SIZE){
			mEndIndex = mStartIndex+PAGE_SIZE;
		}
		for (int i = mStartIndex; i < mDatas.size() && i < mEndIndex; i++) {
			dataList.add(mDatas.get(i));
		}
		PbJSONArray contractJSONArray = new PbJSONArray();
		for (int i = 0; i < dataList.size(); i++) {
			PbNameTableItem codeInfo = dataList.get(i);
			PbJSONObject obj = new PbJSONObject();
			obj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			obj.put("3", codeInfo.ContractID, false);
			contractJSONArray.add(obj.getString());
		}
		PbJSONObject dataObj = new PbJSONObject();
		dataObj.put("1", contractJSONArray.getString(), true);
		dataObj.put("5", buildSubscribeFieldNo(), true);

		String sendJson = dataObj.toJSONString();
		// A non-null argument is sent as the whole payload instead of the built JSON; callers
		// passing null send the window payload.
		if(mCurrentItem != null){
			sendJson = mCurrentItem;
		}
		// The request number lands in mRequestCode[0]; only mRequestCode[1] is compared against
		// replies.
		mRequestCode[0] = PbHQController.getInstance().HQSubscribe(getHQPageId(), getHQPageId(), 0, sendJson);
		PbLog.i(LOG_TAG, sendJson);
	}

	private String buildSubscribeFieldNo(){
		// Fills titleSettings from the market config if no header was built yet, then converts the
		// columns' field ids to the subscribe format in column order.
		if(titleSettings==null){
			titleSettings = getMarketConfig().getTitleSettingArray_DZ();
		}
		ArrayList<String> fieldNoArray = new ArrayList<String>();
		for (PbMyTitleSetting setting : this.titleSettings) {
			fieldNoArray.add(setting.id);
		}
		return PbViewTools.getHQSubscribeFieldNoArray(fieldNoArray);
	}

    @Override
    protected void refreshSelfGroupChange() {
    }
    @Override
    protected void refreshSelfContractChange() {
        // Redraws the visible rows matching the contract held in currentCodeInfo.
        refreshSelectedItem();
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // Returns the fragment's own sub-group map, not a copy; loadGroupData refills it in place.
        return mChildDataMap;
    }

    @Override
    public void slidingMenuItemChange(String text) {
        // Handles a sub-group pick: resets every column's sort, and when the name differs from
        // mChosedGroup shows every sub-group for ALLINDEX or the named one, then updates the
        // label, resubscribes and redraws. A name missing from the map returns with mChosedGroup
        // and mCurrentItem already set to it while the rows stay as they were.
        super.slidingMenuItemChange(text);
        for (int i = 0; i < sortTextViews.length; i++) {
            sortStates[i] = SORT_NONE;
            setDownClickDrawable(sortTextViews[i]);
        }
        if(mChosedGroup != text){
			mChosedGroup = text;
			mCurrentItem = text;
            if(text.equals(ALLINDEX)){
                mDatas.clear();
				for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
					mDatas.addAll(entry.getValue());
				}
            }else{
                ArrayList<PbNameTableItem> dataList = mChildDataMap.get(text);
                if (dataList != null) {
                    mDatas.clear();
                    mDatas.addAll(dataList);
                }else{
                    return;
                }
            }
			updatePublicHeaderLeftTV(text);
			requestSubscribe(null);
            refreshList();
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Pushes are paused while a finger drags the list and resumed with a fresh subscription
		// for the new window once scrolling stops; the fling state changes neither.
		if (scrollState == SCROLL_STATE_IDLE) {// 滑动停止
			super.regHandler();//滑动停止继续推送
			requestSubscribe(null);
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {// 手指拖着滑动滑动
			super.unRegHandler();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Tracks the visible data window for subscriptions and redraws. When the list reports more
		// items than mDatas, list positions are shifted down by one: first visible 6 with 10
		// visible gives mStartIndex 5 and mEndIndex 15. At the very top one visible item is
		// dropped from the count instead.
		if (mDatas == null) {
			return;
		}
		if (totalItemCount > mDatas.size()) {
			if(firstVisibleItem <= 0) {
				mStartIndex = 0;
				mEndIndex = mStartIndex+visibleItemCount-1;
			} else {
				mStartIndex = firstVisibleItem - 1;
				mEndIndex = mStartIndex+visibleItemCount;
			}
		} else {
			mStartIndex = firstVisibleItem ;
			mEndIndex = mStartIndex+visibleItemCount;
		}
		// mEndIndex is capped at mDatas.size(), so loops over the window never pass the last row.
		if (mEndIndex > mDatas.size()) {
			mEndIndex = mDatas.size();
		}
	}

	public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObject) {
		// Reads only the first Data element that has a Rank array; its entries carry the market id
		// under key 11 and the contract under key 10. Returns null when Data is missing, and also
		// when no element has Rank, which leaves the current rows in place.
		PbLog.i(LOG_TAG, "Start parseSortStockData");
		if (jsonObject == null) {
			PbLog.e(LOG_TAG, "Start parseSortStockData no data recieved");
			return null;
		}
		ArrayList<PbNameTableItem> dataList = null;
		JSONArray dataArr = (JSONArray) jsonObject.get("Data");
		if (dataArr != null) {
			int dataSize = dataArr.size();
			for (int i = 0; i < dataSize; i++) {
				JSONObject databaseObj = (JSONObject) dataArr.get(i);
				JSONArray rankArr = (JSONArray) databaseObj.get("Rank");
				if (rankArr == null) {
					continue;
				}
				int rankSize = rankArr.size();
				dataList = new ArrayList<PbNameTableItem>(
						rankSize);
				for (int j = 0; j < rankSize; j++) {
					JSONObject item = (JSONObject) rankArr.get(j);
					short MarketID = 0;
					String ContractID = "";
					String marketIDStr = item.getAsString("11");
					MarketID = (short) PbSTD.StringToInt(marketIDStr);
					ContractID = item.getAsString("10");
					PbNameTableItem dataItem = PbHQDataManager.getInstance()
							.getNameTableItem(MarketID, ContractID);
					// A contract unknown to the name table becomes a bare item with only market
					// and contract set, so the row still appears in the ranked order.
					if (dataItem == null) {
						dataItem = new PbNameTableItem();
						dataItem.MarketID = MarketID;
						dataItem.ContractID = ContractID;
					}
					dataList.add(dataItem);
				}
				break;
			}
		} else {
			PbLog.e(LOG_TAG, "end parseSortStockData no data recieved");
			return null;
		}
		PbLog.i(LOG_TAG, "end parseSortStockData");
		return dataList;
	}

	@Override
	public void onScrollToLeftEdge() {
		// At the left edge only the right arrow shows, at the right edge only the left, and in
		// between both.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScrollToRightEdge() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollToMiddle() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScrollStoped() {
		
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
		// Horizontal scrolling also pauses pushes until the scroller is idle again.
		if(scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
			super.regHandler();
		} else {
			super.unRegHandler();
		}
	}

	@Override
	public void onThemeChanged() {
		// Re-themes the existing views, then builds a new adapter so the rows are rebuilt, and
		// restores the first visible position afterwards.
		PbViewTools.traversalViewTheme((ViewGroup) contentView);
		initBaseViewColors();
		applyThemeColors();
		int position = 0;
		if (listView != null) {
			position = listView.getFirstVisiblePosition();
		}
		createAdapter();
		if(listView != null) {
			listView.initPullViewColors();
			listView.setSelection(position);
		}
	}
}
