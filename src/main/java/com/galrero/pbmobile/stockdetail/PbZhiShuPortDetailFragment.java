/*
 * Portrait detail page for an index: it builds a head quote panel, the trend/kline area, a bottom
 * button menu and a bottom sheet dialog that is created on first use. The dialog holds a two-tab
 * indicator with types 3 and 4. Checking a tab creates lzView once, stores the type in
 * mViewBottomType and sends the matching request through mDataManager. The reply comes back in
 * onHQDataAllReturn and is posted through mHandler. It is applied only if it matches the type now
 * shown, and later contract pushes go to the same view. Theme changes also restyle the dialog, and
 * contract switching is blocked while the dialog is open.
 */
package com.galrero.pbmobile.stockdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbNLZView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.push.PbPushDataInput;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbZhiShuPortDetailFragment extends PbHQDetailComFragment implements PbOnDrawerListener {
    private final static String LOG_TAG = "PbGeGuDetailPFragment";

    protected View mBottomLayout;
    protected ViewFlipper mFlipperNews;
    protected PbHqIndicatorLayout mMingXiRGLayout;
    protected String cycleType = "ZS";
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    /**
     * Null until the first showMoreDialog(true) and then reused; moreLayout is kept only so
     * onThemeChanged can restyle the dialog content.
     */
    private Dialog moreDialog;
    private ViewGroup moreLayout;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_zhishu_portrait;
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                                  long errorCode, int isLastPack, int size, JSONObject data) {
        // The base class handles the reply first; the ranking part is then posted to mHandler so
        // the view update and its check of mViewBottomType run there.
        super.onHQDataAllReturn(moduleId, reservId, owner, receiver, reqNo, functionNo, errorCode, isLastPack, size, data);
        mHandler.post(() -> onLZDataReturn(reqNo, data));
    }

    private void onLZDataReturn(int reqCode, JSONObject data) {
        // A response is used only after onLZTypeChecked has created lzView and set mViewBottomType
        // to 3 or 4. The check ties the response to the type now shown, so a late reply
        // for the other type is ignored.
        if (reqCode == mDataManager.mReqCodeLinZhang || reqCode == mDataManager.mReqCodeLinDie) {
            if (lzView != null && ((reqCode == mDataManager.mReqCodeLinZhang && mViewBottomType == 3)
                    || (reqCode == mDataManager.mReqCodeLinDie && mViewBottomType == 4))) {
                // The reply is stored in mDataManager first, then hqListLZLDSubscribe is called,
                // then lzView redraws from the stored list.
                mDataManager.onTopRankDataReturn(data);
                mDataManager.hqListLZLDSubscribe();
                lzView.updateData(mDataManager.getTopRankDatas());
            }
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The head panel needs the option record, so it is skipped when the manager, record or
        // activity is missing; the base data has already been set by super.
        if (null == mDataManager || null == mDataManager.getPbOptionRecord() || null == mActivity) {
            return;
        }
        setHeadPanKouData();
    }

    private void setHeadPanKouData() {
        if (mHeadPanKou != null)
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // Bundle arguments are parsed only after the base class has initialised its data.
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initHeadPanKou();
        initTrendKlineLayout();
        initTrendKlineRGLayout("ZS");
        // The more dialog is not built here; showMoreDialog creates it the first time it is asked
        // to open.
        initBottomMenuPanel();
        initConnectLayout();
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    /**
     * 处理我的自选和竖屏全屏切换
     */
    private void initHeadPanKou() {
        mHeadPanKou =  mView.findViewById(R.id.ind_detail_middle_tvs);
        // The panel's boolean goes straight to showMoreDialog: true opens the dialog, false
        // cancels it.
        mHeadPanKou.setMoreClickListener(this::showMoreDialog);
        showHeadPankou();
    }

    @Override
    protected void goMorePage() {
        showMoreDialog(true);
    }

    /**
     * 展示关闭竖屏更多面板弹窗
     *
     * @param more true 为展示竖屏更多面板弹窗 ； false为关闭竖屏更多面板弹窗
     */
    private void showMoreDialog(boolean more) {
        if (more) { //show
            // The dialog is built once and reused for every later open.
            if (null == moreDialog) {
                initMoreDialog();
            }
            moreDialog.show();
        } else {//cancel
            // Closing before the dialog was ever built does nothing.
            if (null != moreDialog) {
                moreDialog.cancel();
            }
        }
    }

    /**
     * 创建竖屏下面的下拉面板
     */
    private void initMoreDialog() {
        if (mActivity == null) {
            return;
        }
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        // Tapping outside or pressing back cancels the dialog, which runs onMoreDialogCancel just
        // as the close button does.
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window dialogWindow = moreDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        @SuppressLint("InflateParams")
        View view = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        dialogWindow.setContentView(view);
        // Height is the screen height minus the public head height minus the status bar. For
        // example, a 2000 px screen with a 150 px head and an 80 px status bar gives 1770 px, and
        // gravity BOTTOM keeps it just under the head.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height) - SizeUtils.getStatusBarHeight(mActivity)));

        moreLayout = view.findViewById(R.id.pb_hq_detail_qhxh_more);

        mFlipperNews = view.findViewById(R.id.pb_qq_xd_flipper);

        // The close button cancels the dialog, so every way of closing reaches the cancel listener
        // and clears the head panel's show-more flag.
        view.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(this::onMoreCloseClick);
        moreDialog.setOnShowListener(this::onMoreDialogShow);
        moreDialog.setOnCancelListener(this::onMoreDialogCancel);

        // This must run after mFlipperNews is found. If checking type 3 fires the listener,
        // onLZTypeChecked adds lzView to mFlipperNews.
        initMingXiRGLayout(view, R.id.hq_detail_qhxh_news_indicator);

    }

    private void onMoreCloseClick(View v) {
        showMoreDialog(false);
    }

    /**
     * Tells mHeadPanKou the dialog is open; isContractChangeable reads this back through
     * isShowMore.
     */
    private void onMoreDialogShow(DialogInterface d) {
        if (null != mHeadPanKou) {
            mHeadPanKou.notifyShowMore(true);
        }
    }

    private void onMoreDialogCancel(DialogInterface d) {
        if (null != mHeadPanKou) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    /**
     * 获取下拉菜单的view
     */
    @Override
    public View getDrawerMenuView(Activity activity) {
        // Built once with the record current at that time; updateStockData keeps its record up to
        // date afterwards.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGP(activity, mDataManager.getPbOptionRecord());
        }
        return mMenuHolder.getRootView();
    }

    protected void initMingXiRGLayout(View rootView, int res) {
        mMingXiRGLayout = (PbHqIndicatorLayout) rootView.findViewById(res);
        // The two lists pair by index: the first name goes with type 3 and the second with type 4,
        // so both must keep the same order and length.
        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] stringsArr = {
                        getActivity().getString(R.string.IDS_LingZhang),
                        getActivity().getString(R.string.IDS_LingDie)
                };
                return new ArrayList<>(Arrays.asList(stringsArr));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] types = {
                        3,
                        4
                };
                return new ArrayList<>(Arrays.asList(types));
            }
        });
        // The listener is set before the tab is checked, so a listener call from checking type 3
        // sends the first request.
        mMingXiRGLayout.setOnCheckedChangeListener(this::onLZTypeChecked);
        mMingXiRGLayout.setDefaultViewType(3);
        mMingXiRGLayout.setCheckedByViewType(3);
    }

    private void initBottomMenuPanel() {
        mBottomLayout = mView.findViewById(R.id.ind_detail_bottom_relayout);
        mBottomMenuPanel = mView.findViewById(R.id.bottom_menu_panel);
        mBottomMenuPanel.setMaxBtn(5);
        // Buttons are added in this order: draw line (optional), self stock group (always), then
        // share (only if the panel supports it), within the panel's limit of 5.
        ArrayList<PbHqBottomBtnData> bottomBtnList = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowDrawLine()) {
            bottomBtnList.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }
        bottomBtnList.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        if (mBottomMenuPanel.supportShare()) {
            bottomBtnList.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        mBottomMenuPanel.setData(mActivity, bottomBtnList);
        mBottomMenuPanel.setBottomCallback(new PbHqBottomMenuPanel.BottomPanelCallback() {
            @Override
            public void onBottomPanelClick(PbHqBottomBtnData btnData) {
                // Clicks are routed by comparing the button label with the string resources, so
                // the three labels must stay different from each other.
                if (res.getString(R.string.hq_detail_share).equals(btnData.textStr)) {
                    mBottomMenuPanel.onShareClick(getActivity());
                } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_draw_line))) {
                    onDrawLineClick(true);
                } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))) {
                    onSelfStockGroupClick();
                }
            }
        });
        if (bottomBtnList.size() > 0) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    private void initTrendKlineLayout() {
        // Makes the chart frame clickable and focusable and looks up mFlipper in the fragment
        // view.
        mDrawFrameLayout = mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }


    /**
     * Null until the first tab check creates it, so every use checks for null first.
     */
    private PbNLZView lzView;

    @Override
    public void updateStockData(PbStockRecord stock) {
        super.updateStockData(stock);
        if (mMenuHolder != null) {
            // Keeps the drawer menu in step with the newest option record.
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
    }


    protected PbPushDataInput<PbTopRankData> createLZDataInput() {
        // Both getters read mDataManager on every call, so the view always sees the current codes
        // and ranking list.
        return new PbPushDataInput<PbTopRankData>() {
            @Override
            public List<PbCodeInfo> getContracts() {
                return mDataManager.getTopRankCodes();
            }

            @Override
            public List<PbTopRankData> getListDatas() {
                return mDataManager.getTopRankDatas();
            }
        };
    }


    /**
     * 将行情推送的合约转给领涨领跌列表
     */
    @Override
    protected void refreshOtherHQQuotationPush(ArrayList<PbCodeInfo> codes) {
        // Pushed contracts go to lzView only while the ranking tab (type 3 or 4) is the bottom
        // type.
        switch (mViewBottomType) {
            case 3:
            case 4: {
                if (lzView != null)
                    lzView.onContractsPush(codes);
                break;
            }
        }
    }

    /* ---------------LZDT Related operations-----------------*/

    private void onLZTypeChecked(int type) {
        // Created once and added to mFlipperNews, which initMoreDialog must have set up already;
        // later tab switches reuse the same view.
        if (lzView == null) {
            lzView = new PbNLZView(mActivity, createLZDataInput());
            mFlipperNews.addView(lzView);
        }

        if (mViewBottomType != type){
            // The type is stored before the request goes out, so onLZDataReturn accepts only the
            // reply for this tab.
            mViewBottomType = type;
        }

        // Any type other than 3 or 4 sends no request.
        switch (type) {
            case 3:
                mDataManager.requestLingZhang();
                break;
            case 4:
                mDataManager.requestLingDie();
                break;
        }
    }

    /* ---------------LZDT Related operations end-----------------*/

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // moreLayout stays null until the dialog is first built, so there is nothing to restyle
        // before that.
        if (moreLayout != null) {
            PbViewTools.traversalViewTheme(moreLayout);
        }
        if (lzView != null) {
            lzView.onThemeChanged();
        }
    }

    @Override
    protected boolean isContractChangeable() {
        // While the more dialog is open, the contract cannot be changed, whatever the base class
        // would allow.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    int getHistoryTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    boolean isPortrait() {
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801306;
    }

    @Override
    protected boolean hasWudang() {
        return false;
    }
}
