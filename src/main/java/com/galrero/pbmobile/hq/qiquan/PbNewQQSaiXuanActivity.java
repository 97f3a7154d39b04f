/*
 * Shows the option contracts that match a saved filter and keeps their quotes live. On each resume
 * the page registers as a quote listener. It then rebuilds the filter and its list of underlying
 * targets from a pipe-separated preference string and queries the matching option records on a
 * single background thread. On the main thread it swaps in a new adapter and subscribes to quotes
 * for those options and their underlyings. After the first load, quote pushes are posted to the
 * page handler and redraw only visible rows with a matching market and code; a touch-drag
 * unsubscribes, idle resubscribes, and pause undoes the subscription, any pending load and the
 * listener registration.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbCustomQHOptionListAdapter;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONObject;

/**
 * Acts as its own click handler, quote listener and horizontal scroll listener; the scroll edge
 * callbacks drive the two arrow hints beside the header.
 */
public class PbNewQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener, PbHQListener, PbObserverCHScrollView.ScrollViewListener {

	protected static final String TAG = "PbQHQQSaiXuanActivity";

	private ImageView leftBackButton;//头部返回按钮
	private TextView titleTextView;//头部标题
	private TextView conditionTextView;//条件栏文字
	private ImageView updateButton;//条件栏更新按钮
	private View headTitleBar;//头部控件
	private ImageView fontSwitchButton;

	/**
	 * Set only after records arrive, so quote pushes are ignored until then and no row is redrawn
	 * against an empty list.
	 */
	private boolean loaded = false;
	/**
	 * Rebuilt on every resume by readDetailScreen. The loader also overwrites its ContractID and
	 * MarketID for each target while querying, so after a load it holds the last target's code.
	 */
	private PbOptionFilterCondition filterCondition;
	/**
	 * Used to run subscribeHQ off the main thread once a load has finished.
	 */
	private ExecutorService executorService = PbPublicExecutorServices.getPubService();

	private PbCHScrollView horizontalScrollView;//支持水平滚动的表头
	private ImageView leftArrow;//左侧箭头，表示可以向左侧滑动
	private ImageView rightArrow;//右侧箭头，表示可以向右侧滑动
	
	private View headView;//表头布局
	private PbTListView listView;//期权行情列表
	private PbCustomQHOptionListAdapter adapter;//期权行情列表适配器
	private ArrayList<PbCodeInfo> codeInfos;//筛选出的标的
	/**
	 * Both indices are updated by the scroll listener; the last one is clamped to the final
	 * adapter position and bounds the scan in refreshSelectedItem.
	 */
	private int firstVisibleIndex = 0;
	private int lastVisibleIndex = 20;
	/**
	 * Replaced as a whole by onRecordsLoaded. List positions run one ahead of these indices, which
	 * is why long click and row refresh both shift by one.
	 */
	private ArrayList<PbStockRecord> stockRecords = new ArrayList<>();//期权筛选器返回的数据
	private PbContractMenuWindow contractMenuWindow;

	/**
	 * Single-slot holder for the last subscribe return code; negative values are logged.
	 */
	private int[] subscribeResult;
	/**
	 * Kept so onPause can dispose a load still in flight, which stops onRecordsLoaded from running
	 * on a paused page.
	 */
	private Disposable loadDisposable;
	/**
	 * One instance is reused for every long press; its fields are overwritten from the pressed
	 * record and read back by refreshSelectedItem.
	 */
	private PbCodeInfo selectedCodeInfo;//有长按弹出窗口的标的信息

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_qq_saixuan_activity);
		mPagerId = 801311;
		// onDestroy clears and nulls this handler, and the quote callbacks check it for null
		// before posting.
		mBaseHandler = new FilterHandler(this);
		subscribeResult= new int[1];
		codeInfos=new ArrayList<>();
		initHeadBar();
		initHorizontalHeader();
		bindLongClickListener();

		// 主页菜单区域
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_rechao_view, "c_4_3");

		// 标题栏
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.incl_head_titlebar, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name,"c_1_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rl_current,"c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_current,"c_1_7");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_up, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_bottom, "c_4_12");

		// 表头
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.headOfOptionList, "c_4_4");
		// 表名
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item1, "c_1_7");
		// 表项 item2 ~ item19
		for(int i=1;i<19;i++){
			// Header cells are looked up by name, item2 through item19 as i runs from 1 to 18, so
			// the layout must keep those ids.
			String str=String.format("item%d",i + 1);
			int id = PbNewQQSaiXuanActivity.this.getResources().getIdentifier(str,"id",getPackageName());
			TextView textView=(TextView) headView.findViewById(id);
			textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		}
	}

	private void bindLongClickListener() {
		selectedCodeInfo=new PbCodeInfo();
		listView.setOnItemLongClickListener((parent, view, position, id) ->onItemLongClick(parent, view, position, id));
	}

	/**
	 * 长按事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	private boolean onItemLongClick(AdapterView<?> parent, View view, int position,
									long id){
		// The pressed position is shifted down by one whenever records exist, so position 1 maps
		// to record 0; this matches the plus one used in refreshItemView.
		int headerOffset = 0;
		int itemId = position-headerOffset;
		if (stockRecords.size() >=1){
			itemId--;
		}
		selectedCodeInfo.ContractID=stockRecords.get(itemId).ContractID;
		selectedCodeInfo.ContractName=stockRecords.get(itemId).ContractName;
		selectedCodeInfo.MarketID=stockRecords.get(itemId).MarketID;
		selectedCodeInfo.GroupFlag=stockRecords.get(itemId).GroupFlag;
		selectedCodeInfo.GroupOffset=stockRecords.get(itemId).GroupOffset;

		// No dismiss listener is passed for a long press.
		processItemLongClickMenu(selectedCodeInfo,null);
		return true;
	}
	
	/**
	 * 长按列表项时弹出合约菜单
	 *
	 */
	public void processItemLongClickMenu(PbCodeInfo codeInfo, DialogInterface.OnDismissListener dismissListener){
		// The menu window is built once and then reused. Later presses only update its contract,
		// so the self-change and dismiss listeners set on first creation stay in place.
		if (null == contractMenuWindow){
			contractMenuWindow = new PbContractMenuWindow(this,mPagerId,codeInfo);
			contractMenuWindow.setOutsideTouchable(true);
			contractMenuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {
				@Override
				public void onSelfContractChange() {
					// When the contract's self-selection changes from the menu, only the pressed
					// row is rebound.
					refreshSelectedItem();
				}

				@Override
				public void onSelfGroupChange() {

				}
			});
			contractMenuWindow.setOnQuickTradeDismissListener(dismissListener);
		}
		else{
			contractMenuWindow.updateContract(codeInfo);
		}

		View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

		// The menu is anchored at the bottom of the activity's content view.
		contractMenuWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 初始化头部Bar
	 */
	private void initHeadBar(){
		headTitleBar = findViewById(R.id.incl_head_titlebar);
		titleTextView = (TextView)findViewById(R.id.tv_public_head_middle_name);
		leftBackButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		leftBackButton.setVisibility(View.VISIBLE);
		// Both the back button and the update button route to onClick.
		leftBackButton.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(getResources().getText(R.string.IDS_qiquansaixuan));
		conditionTextView = (TextView)findViewById(R.id.tv_current);
		updateButton = (ImageView)findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);	
	}

	/**
	 * 初始化可滚动的表头
	 */
	private void initHorizontalHeader() {
		horizontalScrollView = (PbCHScrollView)findViewById(R.id.horizontalScrollView1);
		headView = findViewById(R.id.hv_head);
		
		int screen_width = PbViewTools.getScreenSize(this).widthPixels;
		
		// Widths are fractions of the screen width: on a 1080 px screen item1 gets 240 px and the
		// font switch gets 120 px.
		int item1_width = screen_width*2/9;
		int switch_width = screen_width*1/9;
		
		View item1 = findViewById(R.id.item1);
		ViewGroup.LayoutParams item1LayoutParams = item1.getLayoutParams();
		item1LayoutParams.width=item1_width;
		item1.setLayoutParams(item1LayoutParams);

		initFontSwitch(switch_width);

        // The right-hand columns take their width from the current font setting, see
        // getRightHeadItemsWidth.
        resizeHeaderItems();

		//初始状态下位于最左侧，只显示右侧箭头
		leftArrow = (ImageView)findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView)findViewById(R.id.pb_qq_market_right_arrow);
		leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
			
		//初始化列表，静止时订阅行情，拖动时取消订阅
		if(listView==null){
			listView  = (PbTListView)findViewById(R.id.hotoption_listView1);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					// Idle resubscribes with the current records, a touch-drag sends an empty
					// subscription, and the fling state changes nothing.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						subscribeHQ();
					}
					else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
						unsubscribeHQ();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					firstVisibleIndex = firstVisibleItem;
					// Example: first 3 with 10 visible and 12 in total gives 13, which is clamped
					// to 11, the last position.
					lastVisibleIndex = firstVisibleItem + visibleItemCount;
					if (lastVisibleIndex >= totalItemCount)
						lastVisibleIndex = totalItemCount - 1;
				}
			});
		}
		
		// Pull-to-refresh only redraws the list, see refreshListener.
		listView.setonRefreshListener(refreshListener);

		// 注册水平滚动的表头
		addHScrollView(horizontalScrollView);
	}

	/**
	 * 根据屏幕计算 右侧表头 每列的宽度
	 * @param screenWidth 屏幕宽度
	 * @return 每列的宽度
	 */
	public int getRightHeadItemsWidth(int screenWidth) {
		// A big font gives three ninths of the width to each column and a normal font two ninths:
		// 360 px or 240 px on a 1080 px screen.
		if(PbGlobalData.getInstance().isHQListBigFont())
        {
            return screenWidth * 3 / 9;
        }else{
            return screenWidth * 2 / 9;
        }
	}

    private void initFontSwitch(int width) {
        fontSwitchButton = (ImageView) findViewById(R.id.font_switch);
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        fontSwitchButton.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        fontSwitchButton.getLayoutParams().width = width;
        fontSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is written to PbGlobalData before it is applied, so refreshFontSize
                // and later header sizing read the same value.
                boolean toggle = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(toggle);
                applyFontSize(toggle);
            }
        });
    }

    //在onResume时调用，数据列表在页面不可视时无法接收到字号变换事件，所以在可视时验证字号是否匹配
    private void refreshFontSize() {
	    // Before the first load there is no adapter, and the header was already sized from the
	    // global setting in onPreCreated.
	    if(adapter == null)return;
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        // Nothing is redrawn when the adapter already uses the current size.
        if(adapter.isBigFont() == isBigFont)return;
        applyFontSize(isBigFont);
    }

    private void applyFontSize(boolean isBigFont) {
        fontSwitchButton.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        // Header widths are resized even without an adapter, so the header and rows agree once
        // data arrives.
        resizeHeaderItems();
        if (adapter == null) return;
        adapter.setBigFont(isBigFont);
        adapter.notifyDataSetChanged();
    }

    private void resizeHeaderItems() {
	    int screen_width = PbViewTools.getScreenSize(this).widthPixels;
        int header_width = getRightHeadItemsWidth(screen_width);

        // item2 ~ item19
        for (int i = 1; i < 19; i++) {
            String str = String.format("item%d", i + 1);
            int id = PbNewQQSaiXuanActivity.this.getResources().getIdentifier(str, "id", getPackageName());
            TextView textView = (TextView) headView.findViewById(id);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = header_width;
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
	 * 加载并显示筛选出的期权
	 */
	public void loadData(){
		PbNewQQSaiXuanActivity activity = this;
		// queryOptionRecords runs on RxJava's single worker thread and emits one list. That list
		// is delivered on the main thread, where onRecordsLoaded installs it. The disposable is
		// stored so onPause can cancel a pending delivery.
		loadDisposable = Observable.create(e -> activity.queryOptionRecords(e))
				.subscribeOn(Schedulers.single())
				.observeOn(AndroidSchedulers.mainThread(),false,100)
				.subscribe(r -> activity.onRecordsLoaded((List) r));
	}

	/**
	 * Builds a new record list for every target in codeInfos and emits the whole list once;
	 * onRecordsLoaded makes it stockRecords on the main thread.
	 */
	private void queryOptionRecords(ObservableEmitter e)throws Exception{
		// A local list is built so the records held by the current adapter stay untouched until
		// the main thread swaps them in.
		ArrayList<PbStockRecord> stockRecords = new ArrayList<PbStockRecord>();
		for (int i=0; i < codeInfos.size(); i++){
			PbCodeInfo it = codeInfos.get(i);
			// The shared filter is narrowed to each target in turn before querying; its other
			// fields come from readDetailScreen.
			filterCondition.ContractID = it.ContractID;
			filterCondition.MarketID = it.MarketID;
			ArrayList<PbStockRecord> records = PbHQDataManager.getInstance().getOptionListWithHQ(filterCondition);
			// Records from all targets are concatenated in codeInfos order.
			stockRecords.addAll(records);
		}

		e.onNext(stockRecords);
		e.onComplete();
	}

	private void onRecordsLoaded(List records)throws Exception {
		// The emitted list becomes stockRecords, and a fresh adapter is built on every load rather
		// than updating the old one.
		stockRecords = (ArrayList<PbStockRecord>) records;
		adapter = new PbCustomQHOptionListAdapter(this,this, records, headView);
		listView.setAdapter(adapter);
		loaded = true;
		if (stockRecords.size() == 0){
			Toast.makeText(PbNewQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
		}
		//订阅行情
		else {
			// Subscribing runs on the shared executor, off the main thread; an empty result only
			// shows a toast and subscribes nothing.
			executorService.execute(()->subscribeHQ());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the quote engine's answers and pushes for the subscribed options reach this page as its listener
		PbHQController.getInstance().addHQListener(this);
		// The filter must be restored before loadData, because the query reads the codeInfos and
		// filterCondition set here.
		restoreFilter();
		loadData();
		// On the first resume the adapter is still null here; on later ones the previous adapter
		// is checked against the current font setting.
		refreshFontSize();
 	}

	/**
	 * 当Activity被遮住或者不可见时，取消订阅数据
	 */
	@Override
	protected void onPause() {
		// Sends an empty subscription, disposes any load still in flight and stops receiving quote
		// callbacks.
		unsubscribeHQ();
		if (loadDisposable != null) loadDisposable.dispose();
		PbHQController.getInstance().removeHQListener(this);
		super.onPause();
	}

	//从偏好设置中恢复过滤条件的设置，并更新条件栏的显示
	private void restoreFilter(){
		readDetailScreen();
		updateConditionText();
	}
	
	//更新条件栏上的文本
	private void updateConditionText(){
		String conditionName = null, zhdField = null, vitalityField = null;
		
		// Period ids 0 to 5 map to short, medium and long term, first for rising and then for
		// falling. Any other value leaves the name null, and string concatenation prints it as
		// null.
		int CondId = filterCondition.getFilterPeriod();
		if(CondId == 0){
			conditionName = "短期看涨 看涨幅度";
		} else if(filterCondition.getFilterPeriod() == 1){
			conditionName = "中期看涨 看涨幅度";
		} else if(filterCondition.getFilterPeriod() == 2){
			conditionName = "长期看涨 看涨幅度";
		} else if(filterCondition.getFilterPeriod() == 3){
			conditionName = "短期看跌 看跌幅度";
		} else if(filterCondition.getFilterPeriod() == 4){
			conditionName = "中期看跌 看跌幅度";
		} else if(filterCondition.getFilterPeriod() == 5){
			conditionName = "长期看跌 看跌幅度";
		}
		
		// Lever ids 0 to 3 and vitality ids 0 and 1 pick their labels the same way.
		if(filterCondition.getLeverId() == 1){
			zhdField = "杠杆倍数<10";
		} else if(filterCondition.getLeverId() == 2){
			zhdField = "杠杆倍数10~20";
		} else if(filterCondition.getLeverId() == 3){
			zhdField = "杠杆倍数>20";
		} else if(filterCondition.getLeverId() == 0){
			zhdField = "杠杆倍数全部";
		}
		
		
		if(filterCondition.getVitality() == 0){
			vitalityField = "活跃度-全部";
		} else if(filterCondition.getVitality() == 1){
			vitalityField = "活跃度-活跃";
		} 
		
		// The ZDF value is cast to int, so 5.0 shows as 5%; the second line of the bar holds the
		// lever and vitality labels.
		conditionTextView.setText(filterCondition == null ? "获取出错" : filterCondition.getContractName() + " " + conditionName + " " 
				+ (int)filterCondition.getZDF() + "%" + "\n" + zhdField + " " + vitalityField);
	}

	//订阅当前列表中期权及其标的的行情
	private void subscribeHQ(){
		// Every listed option is subscribed, and the underlying stocks returned for that list are
		// appended after them.
		ArrayList<PbCodeInfo> codeinfoList = new ArrayList<PbCodeInfo>();
		for(int i=0; i<stockRecords.size(); i++){
			codeinfoList.add(new PbCodeInfo(stockRecords.get(i).MarketID, stockRecords.get(i).ContractID
			, stockRecords.get(i).GroupOffset, stockRecords.get(i).ContractName, stockRecords.get(i).GroupFlag));
		}
		codeinfoList.addAll(PbHQDataManager.getInstance().getStockListByOptionList(codeinfoList));

		// Each code becomes an object with key 2 holding the market id as a string and key 3
		// holding the contract code; the array goes under key 1.
		PbJSONArray array = new PbJSONArray();
		for(int i=0; i<codeinfoList.size(); i++){
			PbCodeInfo codeInfo = codeinfoList.get(i);
			PbJSONObject codeJson = new PbJSONObject();
			codeJson.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			codeJson.put("3", codeInfo.ContractID, false);
			array.add(codeJson.getString());
		}
		PbJSONObject subsQHQuoteJson = new PbJSONObject();
		subsQHQuoteJson.put("1", array.getString(), true);
		String jsonString = subsQHQuoteJson.toJSONString();
		// The return code is kept in subscribeResult; negative codes are logged and not retried.
		subscribeResult[0] = PbHQController.getInstance().HQSubscribe(801200,801200,0,jsonString);
		if(subscribeResult[0]<0){
			PbLog.e(TAG, "HQSubscribe Errorcode="+subscribeResult[0]);
		}
	}

	private void unsubscribeHQ(){
        // Uses the same request ids as subscribeHQ but with an empty code list under key 1.
        String param = "{\"1\":[]}";
        PbHQController.getInstance().HQSubscribe(801200,801200,0,param);
	}

	//根据筛选条件筛选出标的，如果未获取到标的，则设置一个默认标的
	private boolean filterCodeInfos(int aMarketId, String aContractId, String aContractName){
		// Clears codeInfos, then adds each target whose name matches aContractName ignoring case,
		// or whose market and code both match, so several entries can be added. An empty name
		// skips the scan and falls back to the first target. An empty target list leaves codeInfos
		// empty and returns false.
		boolean bMatch=false;
		codeInfos.clear();
		ArrayList<PbOptionBDGroupDetail> optionBDList = PbHQDataManager.getInstance().getALLSupportTypeBiaoDiList();
		int count = optionBDList.size();
		if(count>0){
			if(!TextUtils.isEmpty(aContractName)){
				for(int i=0; i<count; i++){
					if(optionBDList.get(i)!=null && aContractName.equalsIgnoreCase(optionBDList.get(i).m_item.optionBDName)){
						bMatch=true;PbCodeInfo codeInfo=new PbCodeInfo();
						codeInfo.MarketID = (short)optionBDList.get(i).m_item.marketId;
						codeInfo.ContractName = optionBDList.get(i).m_item.optionBDName;
						codeInfo.ContractID = optionBDList.get(i).m_item.code;
						codeInfos.add(codeInfo);
					}
					else if (optionBDList.get(i)!=null&&aMarketId == optionBDList.get(i).m_item.marketId && aContractId.equalsIgnoreCase(optionBDList.get(i).m_item.code)){
						bMatch=true;
						PbCodeInfo codeInfo=new PbCodeInfo();
						codeInfo.MarketID = (short)optionBDList.get(i).m_item.marketId;
						codeInfo.ContractName = optionBDList.get(i).m_item.optionBDName;
						codeInfo.ContractID = optionBDList.get(i).m_item.code;
						codeInfos.add(codeInfo);
					}
					else continue;
				}
			}
			//未匹配到时取第一个标的作为默认值
			if(!bMatch){
				PbCodeInfo codeInfo=new PbCodeInfo();
				codeInfo.MarketID = (short)optionBDList.get(0).m_item.marketId;
				codeInfo.ContractName = optionBDList.get(0).m_item.optionBDName;
				codeInfo.ContractID = optionBDList.get(0).m_item.code;
				codeInfos.add(codeInfo);
			}
		}
		return bMatch;
	}
	
	/**
	 * 获取界面显示条件
	 */
    public void readDetailScreen() {
    	// The saved string holds seven pipe-separated fields, read by 1-based index: contract id,
    	// market id, contract name, period, ZDF, lever id and vitality.
    	String conditionString  = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName() , "hq_qhqq_query_condition" , "");    	
    	// A new condition object is made each time, so fields not set below keep the constructor
    	// defaults, as happens when the target list is empty.
    	filterCondition = new PbOptionFilterCondition();
    	boolean bConditionStringEmpty=conditionString.isEmpty();
    	// With no saved string, the first target is taken with period 0, ZDF 5, lever 0 and
    	// vitality 0, and this is saved so the next read finds all seven fields.
    	if(bConditionStringEmpty){
    		filterCodeInfos(0, "", "");
    		if (codeInfos != null && codeInfos.size() > 0){
    			filterCondition.setContractID(codeInfos.get(0).ContractID);
				filterCondition.setMarketID(codeInfos.get(0).MarketID);
				filterCondition.setContractName(codeInfos.get(0).ContractName);
		    	filterCondition.setFilterPeriod((short)0);
		    	filterCondition.setZDF(5);
		    	filterCondition.setLeverId((short)0);
		    	filterCondition.setVitality((short)0);
				String optionFilterCondition = filterCondition.getContractID() + "|"
						+ filterCondition.getMarketID() + "|"
						+ filterCondition.getContractName() + "|"
						+ filterCondition.getFilterPeriod() + "|"
						+ filterCondition.getZDF() + "|"
						+ filterCondition.getLeverId() + "|"
						+ filterCondition.getVitality();
				PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName() , "hq_qhqq_query_condition" , optionFilterCondition);
    		}
    	}		
    	else{
			String ContractName = PbSTD.GetValue(conditionString, 3, '|');
    		String ContractId = PbSTD.GetValue(conditionString, 1, '|');
    		int MarketId = PbSTD.StringToInt(PbSTD.GetValue(conditionString, 2, '|'));
			boolean bDef = false;
			// An empty saved name, or the name 全部标的, is handled the same way as having no saved
			// string.
			if (TextUtils.isEmpty(ContractName)) {
				filterCodeInfos(0, "", "");
				if (codeInfos != null && codeInfos.size() > 0) {
					filterCondition.setContractID(codeInfos.get(0).ContractID);
					filterCondition.setMarketID(codeInfos.get(0).MarketID);
					filterCondition.setContractName(codeInfos.get(0).ContractName);
					filterCondition.setFilterPeriod((short) 0);
					filterCondition.setZDF(5);
					filterCondition.setLeverId((short) 0);
					filterCondition.setVitality((short) 0);
					String optionFilterCondition = filterCondition.getContractID() + "|"
							+ filterCondition.getMarketID() + "|"
							+ filterCondition.getContractName() + "|"
							+ filterCondition.getFilterPeriod() + "|"
							+ filterCondition.getZDF() + "|"
							+ filterCondition.getLeverId() + "|"
							+ filterCondition.getVitality();
					PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", optionFilterCondition);
				}
			}
			else
				if(ContractName.equalsIgnoreCase("全部标的")){
					filterCodeInfos(0, "", "");
					if (codeInfos != null && codeInfos.size() > 0) {
						filterCondition.setContractID(codeInfos.get(0).ContractID);
						filterCondition.setMarketID(codeInfos.get(0).MarketID);
						filterCondition.setContractName(codeInfos.get(0).ContractName);
						filterCondition.setFilterPeriod((short) 0);
						filterCondition.setZDF(5);
						filterCondition.setLeverId((short) 0);
						filterCondition.setVitality((short) 0);
						String optionFilterCondition = filterCondition.getContractID() + "|"
								+ filterCondition.getMarketID() + "|"
								+ filterCondition.getContractName() + "|"
								+ filterCondition.getFilterPeriod() + "|"
								+ filterCondition.getZDF() + "|"
								+ filterCondition.getLeverId() + "|"
								+ filterCondition.getVitality();
						PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName() , "hq_qhqq_query_condition" , optionFilterCondition);
					}
			    }
			else if(filterCodeInfos(MarketId, ContractId, ContractName)){
				if (codeInfos != null && codeInfos.size() > 0) {
					filterCondition.setContractID(codeInfos.get(0).ContractID);
					filterCondition.setMarketID(codeInfos.get(0).MarketID);
					filterCondition.setContractName(codeInfos.get(0).ContractName);
					filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(conditionString, 4, '|')));
					float fFilterZDF = PbSTD.StringToValue(PbSTD.GetValue(conditionString, 5, '|'));
					// A ZDF strictly between 0 and 1 is treated as a fraction: 0.05 becomes 5.0,
					// and bDef forces the string to be rewritten in percent.
					if (fFilterZDF > 0 && fFilterZDF < 1) {
						fFilterZDF *= 100;
						bDef = true;
					}
					filterCondition.setZDF(fFilterZDF);
					filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(conditionString, 6, '|')));
					filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(conditionString, 7, '|')));

					// The string is rewritten only if the first match differs from the saved id,
					// name or market, or if ZDF was rescaled. For example, a match by name with a
					// different code saves the new code.
					if (!ContractId.equalsIgnoreCase(codeInfos.get(0).ContractID) ||
							!ContractName.equalsIgnoreCase(codeInfos.get(0).ContractName) ||
							(MarketId!=codeInfos.get(0).MarketID)||
							bDef) {
						String optionFilterCondition = filterCondition.getContractID() + "|"
								+ filterCondition.getMarketID() + "|"
								+ filterCondition.getContractName() + "|"
								+ filterCondition.getFilterPeriod() + "|"
								+ filterCondition.getZDF() + "|"
								+ filterCondition.getLeverId() + "|"
								+ filterCondition.getVitality();
						PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName() , "hq_qhqq_query_condition" , optionFilterCondition);
					}
				}
			}
			else{
				if (codeInfos != null && codeInfos.size() > 0) {
					filterCondition.setContractID(codeInfos.get(0).ContractID);
					filterCondition.setMarketID(codeInfos.get(0).MarketID);
					filterCondition.setContractName(codeInfos.get(0).ContractName);
					filterCondition.setFilterPeriod((short) 0);
					filterCondition.setZDF(5);
					filterCondition.setLeverId((short) 0);
					filterCondition.setVitality((short) 0);
					String optionFilterCondition = filterCondition.getContractID() + "|"
							+ filterCondition.getMarketID() + "|"
							+ filterCondition.getContractName() + "|"
							+ filterCondition.getFilterPeriod() + "|"
							+ filterCondition.getZDF() + "|"
							+ filterCondition.getLeverId() + "|"
							+ filterCondition.getVitality();
					PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName() , "hq_qhqq_query_condition" , optionFilterCondition);
				}
			}
    	}

    }

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		int vId = view.getId();
		if(vId == R.id.img_public_head_left_back){
			finish();
		} else if(vId == R.id.btn_update){
			// The settings page is started without a result, and the saved condition is read again
			// in onResume when this page returns.
			intent.setClass(this, PbNewQQSaiXuanSettingActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

	}

	/**
	 * Pull-to-refresh does not query again: it waits one second on a background thread, then ends
	 * the refresh state and redraws the current adapter.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
		public void onRefresh() {
			// 利用AsyncTask休眠1秒然后完成刷新
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// 刷新完成
					listView.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
			}.execute();
		}
	};

	private void refreshSelectedItem(){
		if (selectedCodeInfo == null)
			return;

		// Scans record indices between the tracked first and last visible indices for the selected
		// market and code, then rebinds the matching row in place through getView.
		int refreshBegin = firstVisibleIndex;
		int refreshEnd = lastVisibleIndex;
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		// With header views, the offset is the header count while at the top and 1 once scrolled
		// past it. Without headers, the scan range is widened to the list's own first and last
		// positions.
		int headerOffset = listView.getHeaderViewsCount();
		if (headerOffset > 0){
			if (first != 0){
				headerOffset = 1;
			}
		}
		else {
			refreshBegin = Math.min(first, refreshBegin);
			refreshEnd = Math.max(last, refreshEnd);
		}

		for (int i = refreshBegin; i < stockRecords.size() && i < refreshEnd; i++) {
			PbStockRecord it = stockRecords.get(i);
			if(it!=null){
				if (selectedCodeInfo.ContractID.equalsIgnoreCase(it.ContractID) && selectedCodeInfo.MarketID == it.MarketID){
					// The child index is the record index plus the offset minus the first visible
					// position. Record 5 with offset 1 and first 3 gives child 3, and negative
					// results clamp to 0.
					int PbTListViewIndex = i + headerOffset - first;
					if (PbTListViewIndex < 0) {
						PbTListViewIndex = 0;
					}
					View view = listView.getChildAt(PbTListViewIndex);
					adapter.getView(i,view,listView);
				}
			}
		}
	}

	private void refreshVisibleItems(ArrayList<PbCodeInfo> codeInfos){
		// Pushes can arrive before the list or adapter exist, and those are dropped.
		if (listView == null || adapter == null || codeInfos == null)
			return;

		updateVisibleRecords(codeInfos);
	}

	private void updateVisibleRecords(ArrayList codeInfos){

		// Runs on the main thread and matches visible records against the pushed codes. Each matched
		// code is removed from the list, so it refreshes at most one row.
		int begin = Math.max(listView.getFirstVisiblePosition() - 1, 0);
		int end = Math.min(listView.getFirstVisiblePosition() - 1 + listView.getChildCount(), stockRecords.size());
		for (int i = begin; i < end; i++) {
			PbStockRecord it = stockRecords.get(i);

			if(it!=null){
				// Codes are scanned from the end so that removing one does not shift those still
				// unchecked; the caller's list is modified by this.
				for (int index = codeInfos.size() - 1; index >= 0; index--) {
					PbCodeInfo codeInfo = (PbCodeInfo) codeInfos.get(index);
					if (codeInfo != null && codeInfo.MarketID == it.MarketID && codeInfo.ContractID.equalsIgnoreCase(it.ContractID)) {
						refreshItemView(i);
						codeInfos.remove(index);
						break;
					}
				}
			}
		}
	}

	private void refreshItemView(int viewIndex){
		synchronized (this) {
			// The child index is the record index plus one minus the first visible position, so
			// record 0 with first position 1 is child 0.
			View view = PbNewQQSaiXuanActivity.this.listView.getChildAt(viewIndex + 1 - PbNewQQSaiXuanActivity.this.listView.getFirstVisiblePosition());
			adapter.getView(viewIndex, view, PbNewQQSaiXuanActivity.this.listView);
		}
	}

	@Override
	public void onScrollStoped() {

	}

	@Override
	public void onScrollToLeftEdge() {
		// At the left edge only the right arrow shows; the right edge reverses this and the middle
		// shows both.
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

	/**
	 * Messages that pass preHandleMessage fall through because no message ids are handled; the
	 * quote callbacks use this handler to post their work.
	 */
	private static class FilterHandler extends PbHandler{

		private PbNewQQSaiXuanActivity activity;

		public FilterHandler(PbNewQQSaiXuanActivity activity){
			super();
			this.activity = activity;
		}

        @Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg))
				return;

			switch (msg.what) {

				default:
					break;
			}
		}
	}

	/**
	 * Refills stockRecords in place on a background thread, then subscribes and hands that same
	 * list to the existing adapter. Unlike loadData, which builds its own adapter, it needs an
	 * adapter already set.
	 */
	private class MyTask extends AsyncTask<PbOptionFilterCondition, Object, String>{
		@Override
		protected void onPreExecute() {
			if (stockRecords == null){
				stockRecords = new ArrayList<>();
			}
		}

		@Override
		protected String doInBackground(PbOptionFilterCondition... params) {
			stockRecords.clear();
			for (int i=0; i<codeInfos.size(); i++){
				PbCodeInfo it = codeInfos.get(i);
				filterCondition.ContractID = it.ContractID;
				filterCondition.MarketID = it.MarketID;
				ArrayList<PbStockRecord> records = PbHQDataManager.getInstance().getOptionListWithHQ(filterCondition);
				stockRecords.addAll(records);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (stockRecords.size() == 0){
				Toast.makeText(PbNewQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
			}
			//订阅行情
			else{
				subscribeHQ();
			}
			adapter.setDatas(stockRecords);
			adapter.notifyDataSetChanged();
			loaded = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing and nulling the handler makes later quote callbacks stop at their null check
		// instead of posting to a finished page.
		if (mBaseHandler != null){
			mBaseHandler.removeCallbacksAndMessages(null);
			mBaseHandler = null;
		}
	}

	@Override
	public void onHQQuotationPushResult(ArrayList<PbCodeInfo> lstCodeInfo, int moduleId, int reservId, int size, JSONObject aryJSONObj){
		// Work is posted to the handler, and rows are redrawn only once the first load has set
		// loaded.
		if(lstCodeInfo==null||mBaseHandler==null) return;
		mBaseHandler.post(new Runnable() {
			@Override
			public void run() {
				if (PbNewQQSaiXuanActivity.this.loaded)
					refreshVisibleItems(lstCodeInfo);
			}
		});
	}

	@Override
	public void onHQDataPush(int moduleId,int reservId,int functionNo,int size,JSONObject aryJSONObj) {
		// Posts an empty task, so general data pushes change nothing on this page.
		if(mBaseHandler==null) return;
		mBaseHandler.post(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	/**
	 * The remaining result callbacks come from the listener interface and do nothing here.
	 */
	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> lstCodeInfo, int reqNo) {

	}

	@Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> lstCodeInfo, int reqNo) {

	}

	@Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> lstCodeInfo, int reqNo) {

	}

	@Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> lstCodeInfo, int reqNo) {

	}

	@Override
	public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver,int reqNo, int functionNo,
								  long errorCode, int isLastPack, int size, JSONObject aryJSONObj){

	}
}
