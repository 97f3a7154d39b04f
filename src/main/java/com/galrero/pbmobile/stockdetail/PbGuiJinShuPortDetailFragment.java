/*
 * Portrait detail screen for a gold-market record. determinePage sorts the record into one of
 * three page modes, and that mode drives the head view, the buy/sell buttons, the bottom menu
 * entries and the flag passed to linearMx and linearPankou. A bottom-anchored dialog is built on
 * the first showMorePage call and holds a two-tab indicator; each tab swaps a PbGoldMxView or
 * PbGoldPanKouView into mFlipperNews, and mViewBottomType records which one is shown. Buy, sell
 * and the trade menu entry pass a registration check and a contract whitelist before
 * PbQuickTradeManager takes over.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.hqdetail.PbGoldPanKouView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGJS;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

// 贵金属
public class PbGuiJinShuPortDetailFragment extends PbHQDetailComFragment implements
		View.OnClickListener, PbOnDrawerListener
{

	/**
	 * Created in initMoreDialog, so it stays null until the dialog has been built once;
	 * showMorePage selects a tab through it.
	 */
	protected PbHqIndicatorLayout mMingXiRGLayout;

	protected PbHqBottomMenuPanel mBottomMenuPanel;

	protected PbHqDetailQhxhHeadPanKou mHeadPanKou;

	/**
	 * Lives inside the more dialog and holds one bottom view at a time, because showBottomView
	 * clears it before adding.
	 */
	protected ViewFlipper mFlipperNews;

	/**
	 * Both views are created the first time their tab is chosen and reused after that;
	 * refreshMingXi and refreshPanKou skip them while they are null.
	 */
	public PbGoldMxView mMxView;
	public PbGoldPanKouView mPanKouView;

	private Button buyButton;
	private Button sellButton;

	/**
	 * Built once and kept for reuse; moreContainer is the root that onThemeChanged walks to
	 * restyle the dialog.
	 */
	private Dialog moreDialog;
	private ViewGroup moreContainer;
	/**
	 * Set only when applyMoreWindowLayout has told the head to show more, so onMorePageDismiss
	 * reverts the head only in that case.
	 */
	private boolean mHeadShowMore = false;


	public static final int VIEW_XIANHUO = 0;//现货
	public static final int VIEW_YANQI = 1;//延期
	public static final int VIEW_METAL = 2;//三方贵金属

	/**
	 * Starts as VIEW_XIANHUO and keeps its old value when there is no record or the record matches
	 * none of the three checks in determinePage.
	 */
	public int mCurrentPage = VIEW_XIANHUO;

	/**
	 * determinePage must run before refreshBottomMenu, because the buy/sell labels, their
	 * visibility and the trade menu entry all depend on mCurrentPage.
	 */
	@Override
	public void updateStockData(PbStockRecord record) {
		super.updateStockData(record);
		if(mMenuHolder != null) {
			// The drawer menu exists only after getDrawerMenuView has run, so it is updated here
			// only in that case.
			mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
		}
		determinePage();
		refreshBottomMenu();
	}

	 @Override
	 protected int getFragmentLayoutResId() {
		return R.layout.pb_hq_detail_fragment_guijinshu_portrait;
	}

	 @Override
	 protected void initFragmentView() {
		super.initFragmentView();
		initHeadPanKou();
		initTrendKlineLayout();

		// The "GJS" tag is passed on to the shared setup as it stands.
		initTrendKlineRGLayout("GJS");
		initBottomMenuPanel();
		initConnectLayout();

	}

	@Override
	protected void initFragmentData() {
		super.initFragmentData();
		Bundle bundle = getArguments();
		parseBundle(bundle);

		// Sets the mode here so that code reading mCurrentPage later sees the mode for the current
		// record.
		determinePage();
	}
	
	@Override
	protected void setFragmentData() {
		super.setFragmentData();
		setHeadPanKouData();
	}

	private void setHeadPanKouData() {
		if (mHeadPanKou != null){
			mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
			// 当显示延期的时候，隐藏现货专属内容
			mHeadPanKou.setStockMode(mCurrentPage != VIEW_YANQI);
		}
	}

	/**
	 * The checks run in order, so a record that passes isStockSHGoldXH becomes VIEW_XIANHUO even
	 * if it would also pass isStockGJSXH. The third branch also excludes SHGoldXH records, so only
	 * GJSXH records outside that set become VIEW_METAL.
	 */
	public void determinePage() {
		if (null == mDataManager || null == mDataManager.getPbOptionRecord()) return;
		short marketid = mDataManager.getPbOptionRecord().MarketID;
		short groupflag = mDataManager.getPbOptionRecord().GroupFlag;
		//贵金属
		if (PbDataTools.isStockSHGoldXH(marketid, groupflag)) {
			mCurrentPage = VIEW_XIANHUO;
		}
		else if (PbDataTools.isStockSHGoldTD(marketid, groupflag)){
			mCurrentPage = VIEW_YANQI;
		}
		else if (PbDataTools.isStockGJSXH(marketid, groupflag)
				&& !PbDataTools.isStockSHGoldXH(marketid, groupflag)) {
			mCurrentPage = VIEW_METAL;
		}
	}

	protected  void initConnectLayout(){
		initNetWorkState(mView);
	}

	private void initHeadPanKou() {
		mHeadPanKou = (PbHqDetailQhxhHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
		mHeadPanKou.setMoreClickListener((goMore) -> {
			// The head's more button always opens the dialog on tab type 1, the quote-panel tab,
			// whatever flag the callback passes.
			onHeadMoreClick(goMore);
		});
	}

	private void onHeadMoreClick(boolean goMore) {
		showMorePage(1);
	}
	
	@Override
	protected void goMorePage() {
		// The base class's more action opens the dialog on tab type 0, the detail list.
		showMorePage(0);
	}

	private void initTrendKlineLayout() {
		mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
		mDrawFrameLayout.setClickable(true);
		mDrawFrameLayout.setFocusable(true);

		mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
	}

	@Override
	protected void showMorePage(int page) {
		// The dialog is built on the first call only. The tab is selected before show, and
		// applyMoreWindowLayout, which runs on show, reads mViewBottomType to size the window.
		super.showMorePage(page);
		if (moreDialog == null) {
			initMoreDialog();
		}
		if (mMingXiRGLayout != null) {
			mMingXiRGLayout.setCheckedByViewType(page);
		}
		moreDialog.show();
	}
	
	private void cancelMoreDialog() {
		if (moreDialog != null) {
			moreDialog.cancel();
		}
	}


	/**
	 * The full height is computed once at build time as screen height minus head height minus
	 * status bar. For example, 2000 px minus 150 minus 80 gives 1770.
	 */
	private void initMoreDialog() {
		if (mActivity == null) {
			return;
		}
		moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
		moreDialog.setCanceledOnTouchOutside(true);
		moreDialog.setCancelable(true);
		Window window = moreDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);


		View v = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
		window.setContentView(v);

		int statusBarHeight = SizeUtils.getStatusBarHeight(mActivity);
		float height = mActivity.getResources().getDimension(R.dimen.pb_public_head_height);
		int dialogHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels - height - statusBarHeight);

		moreContainer = v.findViewById(R.id.pb_hq_detail_qhxh_more);
		mFlipperNews = (ViewFlipper) v.findViewById(R.id.pb_qq_xd_flipper);

		View closeView = v.findViewById(R.id.pb_hq_detail_more_close);
		closeView.setOnClickListener((view) -> {
			onMoreCloseClick(view);
		});


		// 设置Dialog布局
		window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

		moreDialog.setOnShowListener((dialog) -> {
			applyMoreWindowLayout(window, dialogHeight, dialog);
		});

		moreDialog.setOnCancelListener((dialog) -> {
			onMorePageDismiss(dialog);
		});

		// The indicator selects tab 0 while it is built, so the detail view is in the flipper
		// before the first show.
		initMingXiRGLayout(v, R.id.hq_detail_qhxh_news_indicator);
	}

	private void onMoreCloseClick(View view){
		cancelMoreDialog();
	}

	/**
	 * On tab 1 the head is told to show more and the window wraps its content. On any other tab
	 * the window takes the fixed dialogHeight computed at build time.
	 */
	private void applyMoreWindowLayout(Window window, int dialogHeight, DialogInterface dialog) {
		if (mViewBottomType == 1) {
			if (mHeadPanKou != null) {
				mHeadPanKou.notifyShowMore(true);
				mHeadShowMore = true;
			}
			window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, dialogHeight);
		}
	}

	private void onMorePageDismiss(DialogInterface dialog) {
		// Undoes the head change made on show, whichever tab is current now.
		if (mHeadShowMore) {
			mHeadShowMore = false;
			if (mHeadPanKou != null) {
				mHeadPanKou.notifyShowMore(false);
			}
		}
	}

	/*----------------------------------------------------------
	 *
	 * 下部的明细、盘口切换按钮
	 *
	 *------------------------------------------------------------*/
	protected void initMingXiRGLayout(View view, int mingxiindicatorid) {
		mMingXiRGLayout =  view.findViewById(mingxiindicatorid);
		// The names and types go in the same order: index 0 is the detail list (type 0) and index
		// 1 is the quote panel (type 1). changeMingXiPanKouView switches on these type values.
		mMingXiRGLayout.setData(new PbHqIndicatorData() {
			@Override
			public ArrayList<String> initCommonTypeNames() {
				String[] names = {getActivity().getString(R.string.IDS_MingXi),
						getActivity().getString(R.string.IDS_PanKou)};
				return new ArrayList<>(Arrays.asList(names));
			}

			@Override
			public ArrayList<Integer> initCommonTypes() {
				Integer[] types = {0, 1};
				return new ArrayList<>(Arrays.asList(types));
			}
		});

		mMingXiRGLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int resid) {
				mMingXiRGLayout.setOnlyChildVisible(resid);
				changeMingXiPanKouView(resid);
			}
		});

		mMingXiRGLayout.setDefaultViewType(0);
		mMingXiRGLayout.setCheckedByViewType(0);
	}

	/**
	 * Nothing happens when the chosen tab is already shown. Otherwise the view is created on first
	 * use, the mode flag is applied, and the view is swapped in. The detail tab then asks the data
	 * manager for detail data for mViewType, while the quote-panel tab is filled straight from the
	 * current record.
	 */
	private void changeMingXiPanKouView(int resid) {
		switch (resid) {
			case 0:
				if (mViewBottomType != resid) {
					if (mMxView == null) {
						mMxView = new PbGoldMxView(mActivity, false,false, true);
					}
					// The flag is true only in VIEW_YANQI mode.
					boolean showBenWeiMingxi = (mCurrentPage == VIEW_YANQI);
					mMxView.linearMx(showBenWeiMingxi);
					showBottomView(resid, mMxView);
					mDataManager.requestDetail(mViewType);
				}
				break;
			case 1:
				if (mViewBottomType != resid) {
					if (mPanKouView == null) {
						mPanKouView = new PbGoldPanKouView(mActivity, false);
					}
					boolean showBenWeiPankou = (mCurrentPage == VIEW_YANQI);
					mPanKouView.linearPankou(showBenWeiPankou);
					showBottomView(resid, mPanKouView);
					mPanKouView.updateData(mDataManager.getPbOptionRecord(), null);
				}
				break;

		}
	}

	private void showBottomView(int resid, View v) {
		if (resid == mViewBottomType) {
			return;
		}

		mFlipperNews.removeAllViews();
		mFlipperNews.addView(v);
		// Records the shown tab so that repeated selections and applyMoreWindowLayout can check
		// it.
		mViewBottomType = resid;
	}

	@Override
	protected boolean isNeedShowTrade(){
		// Returns false when there is no record or the host activity hides trading. Otherwise the
		// answer comes from the global trade support check for "7".
		if(mDataManager.getPbOptionRecord() == null)
			return false;
		if(mDetailActivity.isHiddenTrade())
			return false;
		if(PbGlobalData.getInstance().isTradeSupport("7"))
			return true;
		else
			return  false;
	}

	/*----------------------------------------------------------
	 *
	 * 下部的三个买卖、block、分享，以及交易按钮等等
	 *
	 *------------------------------------------------------------*/

	private void initBottomMenuPanel() {
		buyButton = (Button) mView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) mView.findViewById(R.id.btn_detail_buttom_sell);
		
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);

		mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
		
		mBottomMenuPanel.setBottomCallback((data) -> {
			onBottomBtnClick(data);
		});

		// Runs once the buttons and the panel are found, so that the first menu reflects the
		// current mode.
		refreshBottomMenu();
	}


	/**
	 * Buttons are matched by their label text against string resources, so these labels must match
	 * the ones built in getBottomBtnData. The trade entry goes through the same registration and
	 * whitelist checks as the buy/sell buttons, then jumps to trading with buy set to true.
	 */
	private void onBottomBtnClick(PbHqBottomBtnData btnData) {
		if (getResources().getString(R.string.hq_detail_mingxi).equals(btnData.textStr)) {
			showMorePage(0);
		}
		if (getResources().getString(R.string.hq_detail_trade).equals(btnData.textStr)) {
			//  判断是不是完成注册
			if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
				return;
			}
			if (!checkGoldCanTrade(mDataManager.getPbOptionRecord())) {
				return;
			}
			PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802601);
		}
		else if (getResources().getString(R.string.hq_detail_share).equals(btnData.textStr)) {
			mBottomMenuPanel.onShareClick(getActivity());
		}
		else if (btnData.textStr.equals(getResources().getString(R.string.hq_detail_draw_line))) {
			onDrawLineClick(true);
		}
		else if (btnData.textStr.equals(getResources().getString(R.string.hq_detail_self_stock_group))) { //自选股
			onSelfStockGroupClick();
		}
		else if (btnData.textStr.equals(getResources().getString(R.string.hq_detail_alert))) {//设置预警
			onAlertClick();
		}
	}
	
	/**
	 * The panel gets 3 slots while the buy button is visible and 5 otherwise. For example,
	 * VIEW_METAL hides both buttons, which gives 5.
	 */
	private void refreshBottomMenu() {
		if (null != buyButton && null != sellButton) {
			if (isNeedShowTrade()) {
				updateTradeButtons();
			} else {
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
			}
		}
		if (null != mBottomMenuPanel) {
			int maxBtn = 5;
			if (buyButton == null || buyButton.getVisibility() == View.GONE) {
				maxBtn = 5;
			} else {
				maxBtn = 3;
			}
			mBottomMenuPanel.setMaxBtn(maxBtn);
			mBottomMenuPanel.setData(mActivity, getBottomBtnData());
		}
	}
	
	/**
	 * The trade entry appears only when trading is shown and the mode is VIEW_YANQI. Draw-line and
	 * alert depend on base-class checks, self-stock and detail are always added, and share is
	 * added only when the panel supports it.
	 */
	private ArrayList<PbHqBottomBtnData> getBottomBtnData() {
		ArrayList<PbHqBottomBtnData> data = new ArrayList<>();
		Resources res = getResources();
		if (isNeedShowTrade() && mCurrentPage == VIEW_YANQI)
			data.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
		if (isNeedShowDrawLine())
			data.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
		if (isNeedShowAlert())
			data.add(new PbHqBottomBtnData("pb_hq_qh_alert_button", res.getString(R.string.hq_detail_alert)));

		data.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));

		data.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));

		if (mBottomMenuPanel.supportShare())
			data.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));

		return data;
	}
	
	/**
	 * VIEW_XIANHUO and VIEW_YANQI show both buttons with different label pairs. VIEW_METAL sets
	 * labels but hides both buttons.
	 */
	private void updateTradeButtons() {
		switch (mCurrentPage) {
		case VIEW_XIANHUO:
			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
			buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
			sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
			break;
		case VIEW_YANQI:
			buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
			sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
			break;
		case VIEW_METAL:
			buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
			sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
			buyButton.setVisibility(View.GONE);
			sellButton.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Ignores clicks that arrive while the button is hidden, for example in VIEW_METAL mode.
		if (v.getVisibility() != View.VISIBLE)
			return;

		int id = v.getId();
		if (id == R.id.btn_detail_buttom_buy) {
			onBuySellClick(true);
		} else if (id == R.id.btn_detail_buttom_sell) {
			onBuySellClick(false);
		}
	}

	/**
	 * After the checks pass, a TD record opens a quick-trade dialog under mPagerId and then
	 * queries push data. An XH record jumps to the trade page instead. A record that is neither
	 * does nothing.
	 */
	private void onBuySellClick(boolean isBuy) {
		if(PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
			return;
		}
		if (mDataManager.getPbOptionRecord() == null)
			return;
		if (!checkGoldCanTrade(mDataManager.getPbOptionRecord()))
			return;

		short marketid = mDataManager.getPbOptionRecord().MarketID;
		short groupflag = mDataManager.getPbOptionRecord().GroupFlag;
		if (PbDataTools.isStockSHGoldTD(marketid, groupflag)) {
			// The dismiss listener is set before quickTrade so that closing the dialog restores
			// this fragment's page registration.
			PbQuickTradeManager.getInstance().setDialogOnDismissListener((di)->{
				onQuickTradeDismiss(di);
			});
			PbQuickTradeManager.getInstance().quickTrade(isBuy, mDataManager.getPbOptionRecord(), mPagerId);
			mDataManager.queryPushData();
		} else if (PbDataTools.isStockSHGoldXH(marketid, groupflag)) {
			PbQuickTradeManager.getInstance().quickJumpTrade(isBuy, mDataManager.getPbOptionRecord(), 802601);
		}
	}
	
	/**
	 * Restores mPagerId to 801502, the value getFragmentPagerId returns, and registers it as top
	 * with PbUIManager. It then attaches mHandler to that page's listener if one exists.
	 */
	private void onQuickTradeDismiss(DialogInterface di) {
		mPagerId = 801502;
		mBaseHandler = mHandler;
		PbUIManager.getInstance().registerTop(mPagerId);
		PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
		if(listener != null) {
			listener.regHandler(mBaseHandler);
		}
	}
	
	/**
	 * Scans the whitelist in order and stops at the first entry with an equal MarketID and a
	 * ContractID that matches ignoring case. For example, a record "abc" on market 1 matches an
	 * entry "ABC" on market 1. On a miss it shows an alert and returns false.
	 */
	private boolean checkGoldCanTrade(PbStockRecord record) {
		boolean canTrade = false;
		ArrayList<PbCodeInfo> codeinfos = PbGoldConfigBean.getInstance().getGoldCanTradeList();
		for (int i = 0; i < codeinfos.size(); i++) {
			PbCodeInfo codeinfo = codeinfos.get(i);
			if (codeinfo.MarketID == record.MarketID && codeinfo.ContractID.equalsIgnoreCase(record.ContractID)) {
				canTrade = true;
				break;
			}
		}
		
		if (!canTrade) {
			new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("该合约暂时不支持交易!")
			.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override 
				public void onClick(View v) {
					
				}
			}).show();
		}
		
		return canTrade;
	}
	
	@Override
	public View getDrawerMenuView(final Activity activity) {
		// The menu holder is built once, so the toggle listener keeps the activity from the first
		// call.
		if (mMenuHolder == null) {
			mMenuHolder = new PbMenuViewHolderGJS(activity, mDataManager.getPbOptionRecord());
			((PbMenuViewHolderGJS)mMenuHolder).setZoneTimeToggleChangedListener((beijig)->{
				onTimeZoneToggled(activity, beijig);
			});
		}
		return mMenuHolder.getRootView();
	}

	/**
	 * Saves the current trend day count into mDrawDays before clearing the trend data, then
	 * redraws. For view types that are not trend views, it also asks again for detail data. The
	 * toast text follows the new setting.
	 */
	private void onTimeZoneToggled(Activity activity, boolean beijing) {
		mDrawDays = mDataManager.getTrendDays();
		mDataManager.clearTrendDaysData();
		updateView();
		if (!PbViewTools.isTrendViewType(mViewType)) {
			mDataManager.requestDetail(mViewType);
		}


		PbSingleToast.makeText(activity, beijing? "已切换到北京时间":"已切换到交易所时间", Toast.LENGTH_LONG).show();
	}

	/*----------------------------------------------------------
	 *
	 * 主题模式切换了，更换界面颜色
	 *
	 *------------------------------------------------------------*/
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		//更多页面的theme
		if (moreContainer != null){
			PbViewTools.traversalViewTheme(moreContainer);
		}
		if(mMxView != null) {
			mMxView.onThemeChanged();
		}
		if(mPanKouView != null) {
			mPanKouView.onThemeChanged();
		}

	}

	@Override
	protected void resetMingXiViewsData() {
		super.resetMingXiViewsData();
		refreshMingXi();
		refreshPanKou();
	}
	
	
	
	@Override
	protected void refreshPanKou() {
		if (mPanKouView != null) {
			boolean showBenWeiPankou = (mCurrentPage == VIEW_YANQI);
			mPanKouView.linearPankou(showBenWeiPankou);
			mPanKouView.updateData(mDataManager.getPbOptionRecord(), null);
		}
	}

	
	@Override
	protected void refreshMingXi() {
		if (mMxView != null){
			boolean showBenWeiMingxi = (mCurrentPage == VIEW_YANQI);
			mMxView.linearMx(showBenWeiMingxi);
			mMxView.updateData(mDataManager.getCJDataArray());
		}
	}

	@Override
	int getHistoryTrendViewId() {
		return R.id.ind_detail_qhxh_trend_history;
	}

	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeinfos, int reqNo) {
	}

	@Override
	boolean isPortrait() {
		return true;
	}

	@Override
	protected int getFragmentPagerId() {
		return 801502;
	}

}
