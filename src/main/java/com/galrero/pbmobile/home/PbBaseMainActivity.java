/*
 * Runs the app's main screen: one content container holds the page fragments, and a bottom tab bar
 * is built from the level-0 navigator items. A tab tap, a "pageId" extra in the launching or new
 * intent, or a trade-login callback sets mCurrentPageID, and onResume or the click handler turns
 * that ID into a fragment shown through switchFragment. Fragments are cached per page ID in
 * fragmentsMap, while the quote, trade-login and trade guide/home fragments live in their own
 * fields, and memory pressure drops everything but the visible page. The trade tab swaps between
 * login and trade pages as PbTradeLoginUIController calls back through PbTradeLoginListener. Each
 * resume also offers a crash-log upload, a first theme choice and a battery-optimization
 * exemption, and theme broadcasts arrive through a local receiver held from onPreCreated to
 * onDestroy.
 */
package com.galrero.pbmobile.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbCrashHandler;
import com.galrero.pbmobile.PbFloatService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbActionSheetDialog;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.hq.PbHQFragmentLoader;
import com.galrero.pbmobile.hq.PbHQLoginActivity;
import com.galrero.pbmobile.hq.PbHQLoginFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbNewUserFragment;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.pbmobile.settings.bean.PbLogComparator;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginListener;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbTheme;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the bottom-panel callback, the trade-login listener, the network-recovery hook, the
 * theme listener and the quote loader's switch hook, so all of these events feed the same page
 * state: mCurrentPageID, mCurrentFragment and the fragment fields below.
 */
public class PbBaseMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback
        ,PbTradeLoginListener,PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener, PbHQFragmentLoader.SwitchHQFragment
{
    /**
     * Static copy of mCurrentPageID, so other code can read the showing page without a reference
     * to the activity. It is written at the end of onResume, onBottomPanelClick and
     * dispatchGotoPage and in the trade-login callbacks. Its first value, 900001, is one of the
     * home-page IDs handled in onResume.
     */
    public static int       CURRENT_PAGE = 900001;
    /**
     * Request codes of the quote login: a login started from the quote tab opens the quote page,
     * one started from the self-stock tab opens the self-stock page.
     */
    public static final int request_no_for_hq = 1000;
    /**
     * onActivityResult compares the returned request code with these two values to decide which
     * page to open after a successful quote login.
     */
    public static final int request_no_for_self_stock = 1001;
    /**
     * Set only by switchFragment and addOrShowFragment. removeFragmentWithoutCurrentFragment keeps
     * this fragment alive, and the next switch hides it.
     */
    protected Fragment 				mCurrentFragment = null;		// 当前显示的页面
    /**
     * The application context, not the activity; it is used later only to read the app name for
     * the battery dialog.
     */
    protected Context 		mContext;
    protected FragmentManager 	mFragmentMgr;
    /**
     * Created lazily when the trade tab has no logged-in account, and set to null once the guide
     * or home page replaces it, so the next login starts from a new instance.
     */
    protected PbTradeLoginFragment mTradeLoginFragment = null;
    /**
     * Holds either a PbTradeGuideFragment or a PbTradeHomeFragment, chosen by
     * ensureTradeGuideFragment from the login type, and is cast to Fragment whenever it is shown
     * or removed.
     */
    protected IPbTradeHomePage                mTradeGuideFragment = null;
    /**
     * The quote page taken from hqLoader; updateHQFragment replaces it when the loader switches to
     * another quote fragment. It is kept outside fragmentsMap.
     */
    protected Fragment				mHQFragment = null;
    /**
     * Built in onSuccessfulCreate with the main content container ID. dispatchGotoPage tells it
     * which quote sub-page to load, and procJumpTradePage reads its current quote ID.
     */
    protected PbHQFragmentLoader hqLoader;
    /**
     * Starts at 0, then takes the default tab's page ID in onSuccessfulCreate; an intent "pageId"
     * can override it before onResume shows the page.
     */
    public int mCurrentPageID = 0;
    /**
     * Index into mNavMenuList of the tab shown when the intent names no page; 0 picks the first
     * tab.
     */
    protected int mDefaultItemIndex = 0;

    /**
     * The level-0 navigator items, which serve as both the tab definitions and the lookup table
     * for configured pages in getNaveItemFromPageID.
     */
    protected ArrayList<PbMainNavigatorItem> mNavMenuList;
    protected PbBottomMenuPanel mPbBottomMenuPanel;
    protected LinearLayout mllayout_bottompanel;
    protected int bottomPanel_position_offset = 0;
    protected ImageView mIv_status;//手机状态栏
    /**
     * Cache from page ID to the fragment that getOrCreateFragment built for it, so revisiting a
     * tab reuses the same instance; removeFragmentWithoutCurrentFragment empties it except for the
     * visible page.
     */
    protected SparseArray<Fragment> fragmentsMap;
    protected PbThemeChangeReceiver mThemeChangeReceiver;

    private final static String TAG = "PbBaseMainActivity";

    @Override
    public void onTrimMemory(int level) {
        // Every listed level except TRIM_MEMORY_UI_HIDDEN only drops the hidden pages. UI_HIDDEN,
        // sent when all of the app's screens go to the background, also stops quote push and may
        // show the exit tip.
        PbLog.i(TAG, "onTrimMemory-->> "+level);
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE: //5
                removeFragmentWithoutCurrentFragment();
                break;
            case TRIM_MEMORY_RUNNING_LOW://10
                removeFragmentWithoutCurrentFragment();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL://15
                removeFragmentWithoutCurrentFragment();
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                //关闭行情,清除页面
                pauseHQSubscribe(mOwner, mReceiver, 0, null);
                removeFragmentWithoutCurrentFragment();
                // The tip comes from global configuration; when it is empty, no toast is shown and
                // only the pages are cleared.
                String tip = PbGlobalData.getInstance().getAppUIHiddenTip();
                if(!TextUtils.isEmpty(tip)) {
                    //退出通知
                    Toast.makeText(this, getString(R.string.IDS_APP_NAME) + tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case TRIM_MEMORY_BACKGROUND://40
                removeFragmentWithoutCurrentFragment();
                break;
            case TRIM_MEMORY_MODERATE://60
                removeFragmentWithoutCurrentFragment();
                break;
            case TRIM_MEMORY_COMPLETE://80
                removeFragmentWithoutCurrentFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreCreated()
    {
        // Marks the quote connection as logged in before any page is built, so pages created later
        // see that state.
        PbHQConnectManager.getInstance().setHqAlreadyLogin();
        mContext = getApplicationContext();
        mFragmentMgr = getSupportFragmentManager();
        fragmentsMap = new SparseArray<>();
        registerThemeReceiver();
        // The flag is static and is reset on every creation, so each new instance of this activity
        // can show the battery prompt once, on its first resume.
        needProcessIgnoreBatteryOpt = true;
        // Registers for the login callbacks gotoLoginFragment, gotoTradeGuideFragment and
        // gotoTradeOrderPager; onDestroy removes the listener again.
        PbTradeLoginUIController.getInstance().addListener(this);
        //主线程中启动自选合约数据获取
        PbNewSelfDataManager.getInstance().init();
        // The search list loads asynchronously; an interruption is only printed, and creation
        // carries on without it.
        try {
            PbSearchManager.getInstance().initSearchListAsync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page's layout: the content area, the bottom tabs of the navigator's first level and the
     * status bar stand-in; the page asked for in the intent ("pageId"), else the first tab, shows.
     */
    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        setContentView(R.layout.pb_main_activity);
        mIv_status = findViewById(R.id.iv_main_status);
        // The bottom panel and getNaveItemFromPageID both work on this same list, so a page ID is
        // only treated as a tab if it appears here.
        mNavMenuList = PbMainNavgatorManager.getInstance().getNavigatorModelByLevel(0).getItems();
        mPbBottomMenuPanel = findViewById(R.id.pb_main_bottom_menu);
        mPbBottomMenuPanel.setBottomPanelCallback(this);
        mPbBottomMenuPanel.initData(mNavMenuList);
        hqLoader = new PbHQFragmentLoader(R.id.flayout_content_main, this, false);
        // Guards against a list shorter than the default index; in that case mCurrentPageID stays
        // 0, and onResume's default branch shows nothing unless some item has page ID 0.
        if (mNavMenuList.size() > mDefaultItemIndex) {
            mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
        }
        // Runs after the default tab is chosen, so a "pageId" in the launching intent overrides it
        // before the first onResume.
        getGotoPageInfo();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent, so getGotoPageInfo reads the new extras; the onResume that
        // follows then shows the chosen page.
        setIntent(intent);
        getGotoPageInfo();
    }

    /**
     * Returns the cached fragment for pageId or builds one with the class's no-argument
     * constructor and caches it. If construction fails, or fClass is null with nothing cached, it
     * returns null and caches nothing; the callers cast the result straight away.
     */
    private Fragment getOrCreateFragment(int pageId,Class fClass){
        Fragment fragment = fragmentsMap.get(pageId);
        if(fragment == null && fClass != null){
            try {
                fragment = (Fragment) fClass.newInstance();
                fragmentsMap.put(pageId,fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    /**
     * 关闭当前显示页面之外的其他页面
     */
    public void removeFragmentWithoutCurrentFragment() {
        // Works in two passes. The first goes over the cache; the second goes over everything the
        // FragmentManager holds, which also reaches the quote and trade fragments that never enter
        // the cache. Any exception is only logged, so trimming never fails the caller.
        try {
            if (fragmentsMap != null) {
                int count = fragmentsMap.size();
                // Walks backwards so that removeAt(i) only shifts entries that have already been
                // visited.
                for (int i = count -1; i >= 0; i--) {
                    Fragment removeFragment = fragmentsMap.valueAt(i);
                    if (removeFragment != mCurrentFragment) {
                        removeFragment(removeFragment);
                        fragmentsMap.removeAt(i);
                        // Clears the dedicated field that points at a removed fragment, so the
                        // next visit to that page builds or fetches a new one instead of reusing a
                        // removed instance.
                        if (removeFragment == mHQFragment) {
                            mHQFragment = null;
                        } else if (removeFragment == mTradeLoginFragment) {
                            mTradeLoginFragment = null;
                        } else if (removeFragment == mTradeGuideFragment) {
                            mTradeGuideFragment = null;
                        }
                    }
                }
            }
            if (mFragmentMgr == null) {
                mFragmentMgr = getSupportFragmentManager();
            }
            // removeFragment removes by class-name tag, so this pass removes any leftover fragment
            // whose class differs from the visible one.
            List<Fragment> list = mFragmentMgr.getFragments();
            for (int i = 0; list != null && i < list.size(); i++) {
                Fragment fragment = list.get(i);
                PbLog.d(TAG,"Frag："+fragment.getClass().getName());
                if (fragment != null && fragment != mCurrentFragment) {
                    removeFragment(fragment);
                    if (fragment == mHQFragment) {
                        mHQFragment = null;
                    } else if (fragment == mTradeLoginFragment) {
                        mTradeLoginFragment = null;
                    } else if (fragment == mTradeGuideFragment) {
                        mTradeGuideFragment = null;
                    }
                }
            }
        } catch (Exception e) {
            PbLog.e(TAG, "removeFragmentWithoutCurrentFragment error");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies mCurrentPageID on every resume: it checks the matching tab, sets the status
        // bar and shows the page's fragment. switchFragment does nothing when that class is
        // already shown, so resuming on the same page changes nothing.
        mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
        updateStatusBarForPage();
        switch (mCurrentPageID) {
            case 700001:
                PbHomeFragment homeFragment = (PbHomeFragment) getOrCreateFragment(mCurrentPageID,PbHomeFragment.class);
                homeFragment.setPagerId(700001);
                switchFragment(mCurrentFragment, homeFragment, null);
                // Leaving for the home page clears the login-refresh flag and resets the pending
                // login type kept in PbJYDataManager.
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 705001:
            case 805001:
                PbNewUserFragment pbMySettingFragment = (PbNewUserFragment) getOrCreateFragment(mCurrentPageID,PbNewUserFragment.class);
                pbMySettingFragment.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, pbMySettingFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 780001://资讯导航
                PbH5ComNoNativeTitleFragment pbFlashNewsFragment = (PbH5ComNoNativeTitleFragment) getOrCreateFragment(mCurrentPageID,PbH5ComNoNativeTitleFragment.class);
                // The news page takes its URL from the navigator item with the same ID; if there
                // is no such item, the URL is left as it was.
                PbMainNavigatorItem pbMainNavigatorItem = getNaveItemFromPageID(780001);
                if(pbMainNavigatorItem != null) {
                    pbFlashNewsFragment.initCurrentUrl(pbMainNavigatorItem.mURL);
                }
                switchFragment(mCurrentFragment, pbFlashNewsFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 801000://行情导航
                // The quote fragment is fetched from the loader only when none is held.
                // dispatchGotoPage may already have set it for a specific quote sub-page.
                if(mHQFragment == null)
                {
                    mHQFragment = hqLoader.getHQFragment();
                }
                switchFragment(mCurrentFragment,mHQFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
                break;
            case 802000:
            case 902000:
                // Shows the trade page when the current trade data reports a completed login;
                // otherwise it shows the login page.
                if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                        && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
                {
                    //显示交易页面
                    int tradeType = ensureTradeGuideFragment(PbJYDataManager.getInstance().getCurrentTradeData().mLoginType);
                    // && binds tighter than ||, so the view is left alone only when the right kind
                    // of trade page is already showing: type 0 with the guide, or type 1 with the
                    // home page.
                    if(tradeType == 0 && mCurrentFragment instanceof PbTradeGuideFragment ||
                            tradeType == 1 && mCurrentFragment instanceof PbTradeHomeFragment){
                        //当前页面不变
                    }else if(mCurrentFragment instanceof PbTradeLoginFragment){
                        // The login page is removed rather than hidden, and addOrShowFragment does
                        // not hide anything, which is correct here because the previous page is
                        // gone.
                        removeFragment(mCurrentFragment);
                        addOrShowFragment(R.id.flayout_content_main,(Fragment) mTradeGuideFragment);
                    }else{
                        switchFragment(mCurrentFragment,(Fragment) mTradeGuideFragment,null);
                    }
                } else {
                    //显示登录页面
                    if(mTradeLoginFragment == null){
                        mTradeLoginFragment = new PbTradeLoginFragment();
                    }
                    mTradeLoginFragment.setLoginParam(false, false, -1);
                    // The guide page is removed in the same way when falling back to the login
                    // page, so only one of the two trade pages is ever attached.
                    if(mCurrentFragment instanceof PbTradeGuideFragment) {
                        removeFragment(mCurrentFragment);
                        addOrShowFragment(R.id.flayout_content_main, mTradeLoginFragment);
                    }else{
                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                    }
                }
                break;
            case 803000:
                // Showing the self-stock page sets the login-refresh flag and stores "-1" as the
                // pending login type, the same as gotoSelfStockFragment.
                PbSelfStockFragment selfStockFragment = (PbSelfStockFragment) getOrCreateFragment(mCurrentPageID,PbSelfStockFragment.class);
                switchFragment(mCurrentFragment,selfStockFragment,null);
                /*确保由此页面需要登录*/
                PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                break;
            case 900001:
                PbHomeFragment mainHomeFragment = (PbHomeFragment) getOrCreateFragment(mCurrentPageID,PbHomeFragment.class);
                mainHomeFragment.setPagerId(900001);
                switchFragment(mCurrentFragment, mainHomeFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 906000:
                PbLicaiFragment pbLicaiFragment = (PbLicaiFragment) getOrCreateFragment(mCurrentPageID,PbLicaiFragment.class);
                switchFragment(mCurrentFragment, pbLicaiFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 907000:
                PbFaxianFragment pbFaxianFragment = (PbFaxianFragment) getOrCreateFragment(mCurrentPageID,PbFaxianFragment.class);
                switchFragment(mCurrentFragment, pbFaxianFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            default:
                // 动态运行配置文件中配置的PageID
                try {
                    // 处理其他PageID
                    PbMainNavigatorItem navigatorItem = getNaveItemFromPageID(mCurrentPageID);
                    if (navigatorItem != null && navigatorItem.mClassName != null)
                    {
                        Class c = Class.forName(navigatorItem.mClassName);
                        Fragment pbFragment = getOrCreateFragment(navigatorItem.mPageId,c);
                        if (pbFragment instanceof PbBaseFragment) {
                            ((PbBaseFragment) pbFragment).setPagerId(navigatorItem.mPageId);
                        }
                        switchFragment(mCurrentFragment, pbFragment, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }

        CURRENT_PAGE = mCurrentPageID;
        // These three checks run on every resume. Each one has its own stored or static flag, so
        // its dialog does not keep coming back.
        checkCrashLogUpload();
        checkFirstThemeSetup();
        processIgnoreBatteryOptimization();
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_ACTIVE = 1;
    private void checkCrashLogUpload() {
        // The check runs only when the crash-log setting is on and the preference flag
        // MySettingConfig/PREF_KEY_HAS_CRASH_LOG is true; a missing flag reads as false.
        if (!PbGlobalData.getInstance().isCrashLogSettingOn()) return;
        boolean hasCrashLog = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG",false);
        if(hasCrashLog){
            final ArrayList<PbCrashLogBean> logs = loadCrashLogs();
            // If the flag is set but no log directory exists, the flag stays set and the check
            // runs again on the next resume.
            if(logs != null && !logs.isEmpty()){
                //存在上一次产生的异常日志
                PbPreferenceEngine.getInstance().saveBoolean(
                        "MySettingConfig",
                        "PREF_KEY_HAS_CRASH_LOG",
                        false);
                new PbAlertDialog(PbBaseMainActivity.this)
                        .builder()
                        .setTitle("提示")
                        .setMsg("上次程序意外退出，是否上传日志协助产品改进？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("上传", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String phone = PbGlobalData.getInstance().getPhoneNum();
                                if(TextUtils.isEmpty(phone)){
                                    // An unknown phone number is sent as "-1", so the upload
                                    // always carries some value.
                                    phone = "-1";
                                }
                                // Only the first entry in PbLogComparator order is uploaded.
                                PbCrashHandler.getInstance().uploadRequest(logs.get(0),phone,null);
                            }
                        })
                        .setNegativeButton("残忍拒绝", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        }
    }

    private ArrayList<PbCrashLogBean> loadCrashLogs(){
        // Each subdirectory of the crash-log directory is one log; plain files are skipped, and
        // the directory name is parsed into the bean's id for sorting.
        String parentPath = PbCrashHandler.CRASH_LOG_DIR;
        ArrayList<PbCrashLogBean> logs = new ArrayList<>();

        File parentFile = new File(parentPath);
        // listFiles returns null when the directory is missing or unreadable, and in that case an
        // empty list is returned.
        File[] childs = parentFile.listFiles();
        if(childs != null){
            for(int i=0;i<childs.length;i++){
                File file = childs[i];
                if(file.isDirectory()){
                    //日期文件夹
                    PbCrashLogBean log = new PbCrashLogBean();
                    log.id = PbSTD.StringToInt(file.getName());
                    log.dateDirPath = file.getAbsolutePath();
                    logs.add(log);
                }
            }
        }
        Collections.sort(logs, new PbLogComparator());
        // Keeps at most ten log directories on disk. With 13 entries, indices 12, 11 and 10 are
        // deleted after sorting, but the returned list still holds all 13 beans.
        if(logs.size()>10){
            //日志文件夹超过10个,移除排序靠后的
            for(int i=logs.size()-1;i>=10;i--){
                PbDeleteFileUtil.delete(logs.get(i).dateDirPath);
            }
        }
        return logs;
    }
    public PbMainNavigatorItem getNaveItemFromPageID(int pageID)
    {
        // Does a linear search for the first tab with the given page ID; it returns null for an
        // unknown ID or when the list is missing or empty.
        if(mNavMenuList == null || mNavMenuList.isEmpty()){
            return null;
        }
        for (PbMainNavigatorItem item:mNavMenuList) {
            if(item.mPageId == pageID){
                return item;
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        PbLog.e("PbBaseMainActivity","onBottomPanelClick-"+item.mPageId);
        // While registration is still required for the tapped page, the tap is undone by
        // re-checking the current tab, and mCurrentPageID stays as it was.
        if (PbRegisterManager.getInstance().needShowRegisterPage(item.mPageId)) {
            // 等待用户注册成功
            mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
            return;
        }
        switch (item.mPageId) {
            case 600000:// 返回键
                finish();
                break;
            case 600001:// 登出
                // Logout, like login, does not change the page, so the current tab is checked
                // again before the UI command runs.
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                PbMainNavgatorManager mainNavigatorData = PbMainNavgatorManager.getInstance();
                PbMainNavigatorModel naviData = mainNavigatorData.getNavigatorModelByLevel(0);
                int defaultPagerId = -1;
                // A pageId extra is added only when the level-0 model supplies a positive default
                // page ID; otherwise the logout intent carries no extras.
                if (naviData != null) {
                    defaultPagerId = naviData.getDefaultItemPagerId();
                }
                Intent intentLogout = new Intent();
                if (defaultPagerId > 0){
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageId", defaultPagerId);
                    intentLogout.putExtras(bundle);
                }
                PbUICommand loginoutCmd = new PbUICommand(
                        600001, this, intentLogout, true);
                PbUIManager.getInstance().execUICommand(loginoutCmd);
                break;
            case 600002:// 登入
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);

                Intent intentLogin = new Intent();
                PbUICommand logincmd = new PbUICommand(
                        600002, this, intentLogin, false);
                PbUIManager.getInstance().execUICommand(logincmd);
                break;
            case 700001:
            case 900001:
                PbLog.e("PbBaseMainActivity","PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                mCurrentPageID = item.mPageId;
                PbHomeFragment pbHomeFragment = (PbHomeFragment) getOrCreateFragment(item.mPageId,PbHomeFragment.class);
                pbHomeFragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, pbHomeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                // Leaving for the home or settings pages also stops quote push, the same way a
                // hidden UI does in onTrimMemory.
                pauseHQSubscribe(mOwner,mReceiver,0,null);
                break;
            case 705001:
            case 805001:
                mCurrentPageID = item.mPageId;
                PbNewUserFragment pbMySettingFragment = (PbNewUserFragment) getOrCreateFragment(item.mPageId,PbNewUserFragment.class);
                pbMySettingFragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, pbMySettingFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                pauseHQSubscribe(mOwner,mReceiver,0,null);
                break;
            case 780001:// 资讯首页
                mCurrentPageID = 780001;
                PbH5ComNoNativeTitleFragment pbFlashNewsFragment = (PbH5ComNoNativeTitleFragment) getOrCreateFragment(item.mPageId,PbH5ComNoNativeTitleFragment.class);
                if (item != null) {
                    pbFlashNewsFragment.initCurrentUrl(item.mURL);
                }
                switchFragment(mCurrentFragment, pbFlashNewsFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 801000:// 行情首页

                // When isHKWaiPan() is true and quotes are not logged in, the quote login opens
                // first; onActivityResult shows the quote page only on RESULT_OK. This check comes
                // before the same-page test, so it applies on every tap.
                if(PbGlobalData.getInstance().isHKWaiPan()
                        && !PbGlobalData.getInstance().isHQLogin()){
                    startActivityForResult(new Intent(this, PbHQLoginActivity.class), request_no_for_hq);
                    break;
                }
                // Tapping the quote tab while it is already showing does nothing; the bottom of
                // the method still refreshes CURRENT_PAGE and the status bar.
                if (mCurrentPageID == 801000)
                        break;
                PbBaiduMonitor.onEvent(this,R.string.statis_id_hq,R.string.statis_label_hq);
                gotoHQFragment();
                break;
            case 802000:
            case 902000:
                // Only 902000 is tested because gotoLoginFragment and gotoTradeGuideFragment set
                // that ID once a trade page is up; this branch never sets mCurrentPageID itself
                // and leaves that to the controller callbacks.
                if (mCurrentPageID == 902000)
                    break;
                // When the controller needs a trade login and quotes are not yet logged in under
                // isHKWaiPan(), the dialog offers quote login first (negative button) or goes
                // straight to the trade login (positive button).
                if(PbTradeLoginUIController.getInstance().needShowTradeLogin()
                        && PbGlobalData.getInstance().isHKWaiPan()
                        && !PbGlobalData.getInstance().isHQLogin()){
                    final PbBaseMainActivity that = this;
                    new PbAlertDialog( PbBaseMainActivity.this )
                            .builder()
                            .setTitle("提示")
                            .setCanceledOnTouchOutside(false)
                            .setMsg("行情还未登录，是否先登录行情?")
                            .setNegativeButton("登录行情", (View v) -> that.onHQLoginClick(v))
                            .setPositiveButton("登录交易", (View v) -> that.onTradeLoginClick(v))
                            .show();
                    break;
                }
                procJumpTradePage();
                break;
            case 803000:
                if(PbGlobalData.getInstance().isHKWaiPan()
                        && !PbGlobalData.getInstance().isHQLogin()){
                    startActivityForResult(new Intent(this, PbHQLoginActivity.class), request_no_for_self_stock);
                    break;
                }
                if (mCurrentPageID == 803000)
                        break;
                gotoSelfStockFragment();
                break;
            case 906000:
                mCurrentPageID = 906000;
                PbLicaiFragment pbLicaiFragment = (PbLicaiFragment) getOrCreateFragment(item.mPageId,PbLicaiFragment.class);
                switchFragment(mCurrentFragment, pbLicaiFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 907000:
                mCurrentPageID = item.mPageId;
                PbFaxianFragment pbFaxianFragment = (PbFaxianFragment) getOrCreateFragment(item.mPageId,PbFaxianFragment.class);
                switchFragment(mCurrentFragment, pbFaxianFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            // The page ID is stored before the class is looked up, so a missing or unknown class
            // still leaves mCurrentPageID on the tapped tab while the old fragment stays visible.
            default:
                mCurrentPageID = item.mPageId;
                try {
                    if (item.mClassName != null){
                        Class c = Class.forName(item.mClassName);
                        Fragment pbFragment = getOrCreateFragment(item.mPageId,c);
                        if (pbFragment instanceof PbBaseFragment) {
                            ((PbBaseFragment) pbFragment).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, pbFragment, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();

                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        CURRENT_PAGE = mCurrentPageID;
        updateStatusBarForPage();
    }

    private void onHQLoginClick(View v) {
        startActivityForResult(new Intent(this, PbHQLoginActivity.class), request_no_for_hq);
    }

    private void onTradeLoginClick(View v) {
        procJumpTradePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PbLog.d(TAG,"onActivityResult:requestCode="+requestCode+",resultCode="+resultCode);
        // Any other request code, or a result other than RESULT_OK such as a cancelled login,
        // leaves the page unchanged.
        if(requestCode == request_no_for_hq && resultCode == PbHQLoginFragment.RESULT_OK) {
            gotoHQFragment();
        }else if(requestCode == request_no_for_self_stock && resultCode == PbHQLoginFragment.RESULT_OK) {
            gotoSelfStockFragment();
        }
    }

    private void gotoSelfStockFragment() {
        PbLog.d(TAG,"PbUIPageDef.PBPAGE_ID_SELFSTOCK");
        // Does the same work as onResume's 803000 case, but also moves mCurrentPageID, so the next
        // resume keeps showing self-stock.
        mCurrentPageID = 803000;
        PbSelfStockFragment selfStockFragment = (PbSelfStockFragment) getOrCreateFragment(803000,PbSelfStockFragment.class);
        switchFragment(mCurrentFragment,selfStockFragment,null);
        PbLog.d(TAG,"PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");

        PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
        PbJYDataManager.getInstance().setGotoLoginType("-1");
    }

    public void gotoHQFragment() {
        // Shared by the quote tab tap and a successful quote login. It marks trade login as
        // needing a refresh, which procJumpTradePage tests.
        mCurrentPageID = 801000;
        if(mHQFragment == null)
        {
            mHQFragment = hqLoader.getHQFragment();
        }
        switchFragment(mCurrentFragment,mHQFragment, null);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
    }

    @Override
    public void updateHQFragment(Fragment fragment) {
        // The loader calls this when it swaps its quote fragment. mCurrentFragment follows only
        // while the quote page is showing, so the next switch hides the fragment that is actually
        // visible.
        if (mCurrentPageID == 801000) {
            mCurrentFragment = fragment;
        }
        mHQFragment = fragment;
    }

    public void procJumpTradePage() {
        // The login type is taken from the quote page only when the loader's current quote ID is
        // 15, login refresh is pending and the quote page is showing; otherwise the stored type is
        // passed on as it is.
        if (hqLoader.getCurrentHQID() == 15
                && (PbJYDataManager.getInstance().mIsNeedLoginRefresh) && mCurrentPageID == 801000)
            updateGotoLoginTypeFromHq();
        PbTradeLoginUIController.getInstance().jumpTrade(this,"",0,1004,false);
    }

    private void updateGotoLoginTypeFromHq() {
        // Applies only when the quote fragment is a PbWoDeHangQingFragment; with no selected item
        // the type becomes "-2".
        if (mHQFragment != null)
        {
            if (mHQFragment instanceof PbWoDeHangQingFragment)
            {
                PbMineHQModel model = ((PbWoDeHangQingFragment) mHQFragment).getCurrentItem();
                if (model == null)
                {
                    PbJYDataManager.getInstance().setGotoLoginType("-2");
                    return;
                }

                String loginType;
                // Maps the selected item's hqType to a login-type string: 0→"0", 1→"8", 3 or
                // 14→"9", 4→"10", 5→"7". Types 2, 7 and 12 keep the stored type, and any other
                // type gives "-2". For example, hqType 14 stores "9", one of the two types
                // ensureTradeGuideFragment treats as the trade home page.
                switch (model.hqType)
                {
                    case 2:
                    case 7:
                    case 12:
                        loginType = PbJYDataManager.getInstance().getGotoLoginType();
                        break;
                    case 0:
                        loginType = "0";
                        break;
                    case 1:
                        loginType = "8";
                        break;
                    case 3:
                    case 14:
                        loginType = "9";
                        break;
                    case 4:
                        loginType = "10";
                        break;
                    case 5:
                        loginType = "7";
                        break;
                    default:
                        loginType = "-2";
                }
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
        }
    }

    @Override
    public void gotoLoginFragment(boolean isTemp) {
        // Marks the trade tab as current before switching, which stops repeat trade-tab taps in
        // onBottomPanelClick.
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;
        if(mTradeLoginFragment == null){
            mTradeLoginFragment = new PbTradeLoginFragment();
        }
        switchFragment(mCurrentFragment,mTradeLoginFragment,null);
        // removeFragment returns at once on null, so this is harmless when no trade page exists;
        // clearing the field means the next login builds a new one.
        removeFragment((Fragment) mTradeGuideFragment);
        mTradeGuideFragment = null;
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;
        /*根据登录方式确定进入引导页还是首页*/
        ensureTradeGuideFragment(loginType);
        mTradeGuideFragment.setLoginType(null);
        switchFragment(mCurrentFragment, (Fragment) mTradeGuideFragment, null);
        removeFragment(mTradeLoginFragment);
        mTradeLoginFragment = null;
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    @Override
    public void gotoTradeOrderPager(String loginType) {
        // Acts only while the trade tab is the current page; on any other page the callback is
        // ignored and the view stays as it is.
        if(mCurrentPageID == 902000
                || mCurrentPageID == 802000){
            ensureTradeGuideFragment(loginType);
            mTradeGuideFragment.setLoginType(null);
            switchFragment(mCurrentFragment, (Fragment) mTradeGuideFragment, null);
            removeFragment(mTradeLoginFragment);
            mTradeLoginFragment = null;
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        }
    }

    private int ensureTradeGuideFragment(String loginType){
        int currentTradeType = 0;
        // The comparison ignores case and is null-safe: "8" and "9" choose the home page (1), and
        // anything else, including null, chooses the guide page (0). For example, "9" with a guide
        // page held creates a new PbTradeHomeFragment and returns 1.
        if ("8".equalsIgnoreCase(loginType)
                || "9".equalsIgnoreCase(loginType)) {
            currentTradeType = 1;
            // An existing fragment of the wrong kind is replaced in the field rather than reused,
            // so the returned type always matches the held fragment.
            if(mTradeGuideFragment == null
                    || !(mTradeGuideFragment instanceof PbTradeHomeFragment))
            {
                mTradeGuideFragment = new PbTradeHomeFragment();
            }
        }else {
            currentTradeType = 0;
            if(mTradeGuideFragment == null
                    || !(mTradeGuideFragment instanceof PbTradeGuideFragment))
            {
                mTradeGuideFragment = new PbTradeGuideFragment();
            }
        }
        return currentTradeType;
    }

    /**
     * 切换显示内容函数
     */
    protected void getGotoPageInfo()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // getInt returns 0 when the key is absent. Page 0 falls into dispatchGotoPage's
            // default branch, matches no tab unless one has ID 0, and is not above 600002, so
            // nothing happens.
            int nPageId = bundle.getInt("pageId"); // Page.id
            dispatchGotoPage(nPageId);
        }
    }

    private void dispatchGotoPage(int nPageId) {
        // Mostly only sets mCurrentPageID and leaves the switch to the following onResume.
        // Configured tabs and non-tab pages are the exception: they are shown or launched right
        // away.
        switch (nPageId) {
            case 801000:
            case 801101:
            case 801111:
            case 801112:
            case 801113:
            case 801200:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
            case 801310:
            case 801320:
            case 801400:
            case 801500:
            case 801700:
            case 801705:
            case 801800:
                // Every listed quote sub-page is shown under the quote tab; the loader receives
                // the exact ID and builds the matching fragment.
                mCurrentPageID = 801000;
                hqLoader.setHQPage(nPageId);
                // Replacing the field here means onResume's quote case, which fetches only when
                // the field is null, shows this sub-page's fragment.
                mHQFragment = hqLoader.getHQFragment();
                break;
            case 802000:
            case 802002:
            case 902000:
                // All trade IDs become 902000, and onResume then picks the login page or the trade
                // page from the current trade data.
                mCurrentPageID = 902000;
                break;
            case 802100:
                // Trade sub-pages go straight to the trade controller with a login-type string and
                // do not change mCurrentPageID.
                dealWithJyPage("0");
                break;
            case 802200:
                dealWithJyPage("6");
                break;
            case 802300:
                dealWithJyPage("8");
                break;
            case 802500:
                dealWithJyPage("5");
                break;
            case 802600:
                dealWithJyPage("7");
                break;
            case 802700:
                dealWithJyPage("10");
                break;
            case 802800:
                dealWithJyPage("9");
                break;
            case 803000:
                mCurrentPageID = 803000;
                break;
            case 805001:
                mCurrentPageID = 805001;
                break;
            case 900001:
                mCurrentPageID = 900001;
                break;
            case 906000:
                mCurrentPageID = 906000;
                break;
            default:
                try {
                    // 处理其他PageID
                    PbMainNavigatorItem navigatorItem = getNaveItemFromPageID(nPageId);
                    // A navigator item with a class name is treated as a configured tab and shown
                    // immediately.
                    if (navigatorItem != null && navigatorItem.mClassName != null)
                    {
                        mCurrentPageID = nPageId;
                        Class c = Class.forName(navigatorItem.mClassName);
                        Fragment pbFragment = getOrCreateFragment(navigatorItem.mPageId,c);
                        if (pbFragment instanceof PbBaseFragment) {
                            ((PbBaseFragment) pbFragment).setPagerId(navigatorItem.mPageId);
                        }
                        switchFragment(mCurrentFragment, pbFragment, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    } else if (nPageId > 600002) {
                        // A page that is not a tab (an H5 module, a trade page) opens over the main page.
                        PbUIManager.getInstance().execUICommand(new PbUICommand(nPageId, this, getIntent(), false));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Refreshed even when no branch changed mCurrentPageID, so it stays equal to the field.
        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * 需要跳到相应交易页面
     */
    public void dealWithJyPage(String nLoginType) {
        // Both branches set the login-refresh flag and call jumpTrade with the same arguments.
        // When accounts of this type are already logged in, the last one in the list first becomes
        // the current account, so with three such users the third one's cid is selected.
        ArrayList<PbUser> lUserArray = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(nLoginType);
        if (lUserArray != null && lUserArray.size() > 0) {
            PbUser lLoginedUser = lUserArray.get(lUserArray.size()-1);
            PbJYDataManager.getInstance().setCurrentCid(lLoginedUser.getCid());
            PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
            PbTradeLoginUIController.getInstance().jumpTrade(this,nLoginType,0, 1003,false);
        } else {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh=true;
            PbTradeLoginUIController.getInstance().jumpTrade(this,nLoginType,0,1003,false);
        }
    }

    private void switchFragment(Fragment from, Fragment to, Bundle bundle) {

        // With nothing shown yet, the target is added or shown directly and nothing is hidden.
        if(from == null) {
            addOrShowFragment(R.id.flayout_content_main,to);
            mCurrentFragment = to;
            PbLog.e(TAG,"mCurrentFragment = toFragment");
            return;
        }

        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String fromtag = from.getClass().getName();
        String toTag = to.getClass().getName();
        PbLog.d(TAG,"fromTag："+fromtag);
        PbLog.d(TAG,"toTag：  "+toTag);

        // Pages are compared by class name, so two instances of one class count as the same page
        // and nothing changes: no hide, no show, and mCurrentFragment is kept.
        if(fromtag.equalsIgnoreCase(toTag)) {
            return;
        }

        // Extra arguments are merged into the target's existing arguments; every call in this
        // class passes null.
        if(bundle != null && !bundle.isEmpty()){
            to.getArguments().putAll(bundle);
        }
        FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
        try {
            // Flushes earlier commits so that isAdded and findFragmentByTag below see the current
            // state; any failure is ignored.
            mFragmentMgr.executePendingTransactions();// 强制在事物队列中执行add、remove等操作使ui显示统一
        }catch (Exception e){
        }
        if (!to.isAdded()) {
            //如果要显示的页面没有添加到容器中
            Fragment fMainContent = mFragmentMgr.findFragmentByTag(toTag);
            if (fMainContent != null) {
                fragmentTransaction.remove(fMainContent);
            }
            // The outgoing page is hidden rather than removed, so its view and state survive for a
            // quick switch back.
            fragmentTransaction.hide(from).add(R.id.flayout_content_main, to,toTag);
        } else {
            //如果要显示的页面本来就在容器中
            fragmentTransaction.hide(from).show(to);
        }
        mCurrentFragment = to;
        // Allows a switch after the state has been saved, at the cost that this change may be
        // missing if the activity is later restored from saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 添加Fragment到容器中
     * @param containerId
     * @param child
     */
    private void addOrShowFragment(int containerId, Fragment child) {
        // Unlike switchFragment, this hides nothing, so callers use it only when no other page is
        // showing or the previous one has just been removed.
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String tag = child.getClass().getName();
        FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
        if (!child.isAdded()) {
            fragmentTransaction.add(containerId, child, tag);
        } else {
            fragmentTransaction.show(child);
        }
        mCurrentFragment = child;
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 删除指定fragment,destroy
     * @param child
     */
    private void removeFragment(Fragment child) {
        // Looks the fragment up by class-name tag, so it removes whatever instance the manager
        // holds under that tag, which may not be the child passed in.
        if (child == null) return;
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String tag = child.getClass().getName();
        PbLog.i(TAG,"removeFragment-->> "+tag);
        FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
        Fragment fMainContent = mFragmentMgr.findFragmentByTag(tag);
        if (fMainContent != null) {
            fragmentTransaction.remove(fMainContent);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void updateBottomMenuDefaultBackgroundColor() {
        mPbBottomMenuPanel.updateBackgroundColor();
    }

    public void setBottomMenuBgColor(int color) {
        mPbBottomMenuPanel.setBackgroundColor(color);
    }

    private void updateStatusBarForPage() {
        // Pages 500001, 700001 and 705001 get the system bar call without a color; every other
        // page gets the theme's default status and navigation bar color.
        if(mCurrentPageID == 500001
                || mCurrentPageID == 700001
                || mCurrentPageID == 705001){
            mSystemBarEngine.setStatusBarTranslucentOrNot(true,mIv_status,false);
        }else{
            mSystemBarEngine.setStatusBarTranslucentOrNot(true,mIv_status,true,PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        }
    }

    public void setSystemBarWithColor(@ColorInt int color) {
        // Uses the same engine call with a caller-chosen color; the next updateStatusBarForPage,
        // run on a tab tap, on resume or on a theme change, replaces it.
        mSystemBarEngine.setStatusBarTranslucentOrNot(true,mIv_status,true,color);
    }

    @Override
    public void requestHqPush() {
        // On network recovery, only the visible current page is asked to subscribe to quotes
        // again; hidden or non-implementing fragments are skipped.
        PbLog.d("行情==>连接恢复,重新订阅行情信息,当前fragment:"+mCurrentFragment);
        if (mCurrentFragment != null
                && mCurrentFragment instanceof PbAutoRefreshHqWithNetworkInter
                && mCurrentFragment.isVisible())
            ((PbAutoRefreshHqWithNetworkInter) mCurrentFragment).requestHqPush();
    }

    /**
     * 初始化颜色
     */
    protected void initViewColors(){

    }

    @Override
    public void initStatusBarColors() {
    }

    @Override
    public void onThemeChanged() {
        // Runs in order: a fade, then the status bar and bottom menu colors from the new theme,
        // then the subclass's own view colors.
        playThemeChangeAnimation();
        updateStatusBarForPage();
        updateBottomMenuDefaultBackgroundColor();
        initViewColors();
    }

    private void playThemeChangeAnimation() {
        try {
            //主题切换动画
            View decorView = getWindow().getDecorView();
            // Fades the whole window from half opacity to full over 500 ms; any failure is ignored
            // and the theme change goes on without animation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "alpha", 0.5f, 1f);
            animator.setDuration(500);
            animator.start();//开启动画
        }catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses onPreCreated's registrations, so the theme receiver and the trade-login
        // listener do not outlive this activity.
        unregisterThemeReceiver();
        PbFloatService.HideFloat();
        PbTradeLoginUIController.getInstance().destroyContext();
        PbTradeLoginUIController.getInstance().removeListener(this);
    }

    private void registerThemeReceiver(){
        mThemeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // The receiver is registered with LocalBroadcastManager, so only in-process broadcasts
        // with this action reach onThemeChanged.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mThemeChangeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver(){
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mThemeChangeReceiver);
        mThemeChangeReceiver = null;
    }

    /**
     * Static, so it is shared by all instances in the process; onPreCreated sets it back to true
     * and the first resume clears it, which limits the prompt to one per activity creation.
     */
    static private boolean needProcessIgnoreBatteryOpt = true;
    private void processIgnoreBatteryOptimization() {
        // Battery-optimization exemptions and isIgnoringBatteryOptimizations exist only from API
        // 23, so older systems skip the whole check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        PbLog.i(TAG, "processIgnoreBatteryOpt-->> "+ needProcessIgnoreBatteryOpt+" " +
                "android "+Build.VERSION.SDK_INT);
        if (needProcessIgnoreBatteryOpt) {
            needProcessIgnoreBatteryOpt = false;
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(manager != null){
                boolean bIgnoringBatteryOptimizations = manager.isIgnoringBatteryOptimizations(getPackageName());
                if(!bIgnoringBatteryOptimizations){
                    // The prompt appears only when the app is not yet exempt and this global
                    // setting allows it.
                    boolean bNeedShow = PbGlobalData.getInstance().isIgnoringBatteryOptimizations();
                    PbLog.i(TAG, "processIgnoreBatteryOpt isIgnoringBatteryOptimizations false and bNeedShow=" + bNeedShow);
                    if(bNeedShow){
                        String sAppName = "";
                        if(mContext != null) {
                            sAppName = mContext.getString(R.string.IDS_APP_NAME);
                        }
                        // The app name is shown in brackets; when it is empty, or the context is
                        // missing, the generic word "软件" is used instead.
                        if(TextUtils.isEmpty(sAppName)){
                            sAppName = "软件";
                        }else{
                            sAppName = "["+sAppName+"]";
                        }
                        String sStr = "为了保证"+sAppName+"在后台正常运行，请禁止系统对"+sAppName+"进行电池优化。请在接下来的系统弹窗中选择允许。";
                        new PbAlertDialog(PbBaseMainActivity.this)
                                .builder()
                                .setTitle("提示")
                                .setMsg(sStr)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("同意", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            // Opens the system request for this package's
                                            // exemption. The positive button stores true when the
                                            // request starts and false when starting it throws;
                                            // the negative button stores true.
                                            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                                            intent.setData(Uri.parse("package:"+getPackageName()));
                                            startActivity(intent);
                                            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(true);
                                        }catch (Exception e){
                                            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
                                        }
                                    }
                                })
                                .setNegativeButton("拒绝", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PbGlobalData.getInstance().setIgnoringBatteryOptimizations(true);
                                    }
                                })
                                .show();

                    }
                }
            }
        }
    }

    /**
     * Instance flag that limits the first-theme dialog to once per activity instance, even though
     * the check runs on every resume.
     */
    boolean themeSelectShown = false;
    private void checkFirstThemeSetup(){
        if(!PbThemeManager.getInstance().isNeedFirstLoadingAlert()){
            return;
        }

        // Stays true once set, and also becomes true when the theme manager reports that first
        // setup is no longer pending, so the dialog is skipped.
        themeSelectShown = themeSelectShown || !PbThemeManager.getInstance().isFirstSetupTheme();
        if(!themeSelectShown) {
            ArrayList<PbTheme> themeList = PbThemeManager.getInstance().getThemeList();
            ArrayList<String> strings = new ArrayList<>();
            String selected = "";
            if(themeList != null) {
                for (PbTheme theme : themeList) {
                    String showName = theme.themeName + "主题";
                    strings.add(showName);
                    // The current theme is matched without regard to case; if none matches,
                    // nothing is preselected and selected stays empty.
                    if (theme.themeId.equalsIgnoreCase(PbThemeManager.getInstance().getCurrentThemeId())) {
                        selected = showName;
                    }
                }

                final PbActionSheetDialog.SheetDialogSelectAdapter adapter = new PbActionSheetDialog.SheetDialogSelectAdapter(this, strings, selected);

                PbActionSheetDialog.DialogCallback callback = new PbActionSheetDialog.DialogCallback() {
                    @Override
                    public void dialogdo(int which) {
                        // which indexes themeList directly because the labels were built in the
                        // same order; choosing a theme applies it at once, and choosing the
                        // current one does nothing.
                        String newThemeId = themeList.get(which).themeId;
                        if (!PbThemeManager.getInstance().getCurrentThemeId().equalsIgnoreCase(newThemeId)) {
                            PbThemeManager.getInstance().changeTheme(themeList.get(which).themeId);
                            adapter.setSelectedString(adapter.getDatas().get(which));
                        }
                    }
                };

                final PbActionSheetDialog dialog = new PbActionSheetDialog(this, "选择主题模式", "（可通过“主题模式”随心切换）", callback, adapter);
                dialog.setBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the dialog's button marks first-time setup as done; a theme picked
                        // from the list takes effect without it.
                        PbThemeManager.getInstance().setFirstTheme();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            // Set even when the theme list is null, so this instance does not try again on later
            // resumes.
            themeSelectShown = true;
        }
    }

}
