/*
 * Shared base for the app's activities, tying each page into the activity stack, the quote and
 * trade managers and local broadcasts along the Android lifecycle. onCreate first checks the app
 * state, then calls onPreCreated and onSuccessfulCreate as subclass hooks around joining
 * PbActivityStack. onResume hands mBaseHandler, looked up by mPagerId, to the UI listener and
 * several singleton managers, and onPause takes most of them back. Two static flags, set in onStop
 * and onRestart and shared by every activity, let onStart re-check quote and trade connections
 * after the app returns to the front, while a status bar notification marks it as running behind.
 * It also keeps horizontal scroll views in step, switches fragments tagged by class name, and
 * shows a progress dialog and an auth-expiry prompt.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.utils.PbRingUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnHScrollListener;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbMessageAlert;
import com.galrero.pbmobile.utils.PbScreenLongLightUtils;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.thirdsdkinterface.PbQualerexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.BindingProgress;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Activity基类  之前的功能 统一实现
 */
public abstract class PbBaseActivity extends FragmentActivity implements PbOnHScrollListener {

    private static final String logTag = "BaseActivity";
    /**
     * The scroll view the user is dragging; onHScrollChanged skips it when copying the offset to
     * the others.
     */
    public PbCHScrollView mTouchView;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Posted to by addHViews and handed to the managers in onResume; while it is null, addHViews
     * skips restoring the scroll offset and the managers receive null.
     */
    protected Handler mBaseHandler = null;
    /**
     * Static, so shared by all activities: onStop stores what PbActivityUtils.isForeground
     * returned, and onRestart treats a stored false as the app having left the foreground.
     */
    private static boolean inBackground = true;
    /**
     * Set by onRestart and cleared only by an onStart that is not for the browser, so if
     * mIsForBrowser blocks one onStart, the reconnect checks still run on a later one.
     */
    private static boolean returnedToForeground = false;

    /**
     * Built lazily by showProgressDialog and set back to null only when closeProgressDialog
     * actually closes it.
     */
    private Dialog progressDialog;
    /**
     * Looked up by mPagerId in onResume and again in onPause; regHandler and unRegHandler act on
     * whichever listener was fetched last.
     */
    private PbUIListener uiListener;
    private FragmentManager fragmentManager = null;
    /**
     * Set to the fragment just shown by turnToFragment and addOrShowFragment; left unchanged when
     * turnToFragment returns early for the same class.
     */
    protected Fragment mCurrentFragment = null;
    /**
     * Every view registered through addHScrollView; the first one's offset is the reference for
     * views added later.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<>();
    //大数字监控
    protected String pageName;
    /**
     * Created on the first pop-up and dismissed in onDestroy.
     */
    PbMessageAlert messageAlert;
    /**
     * 当前页面的唯一id
     */
    protected int mPagerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbLog.i("ClassName-->>  " + this.getClass().getName());
        // In an abnormal app state the app is re-initialised and this activity finishes at once,
        // so it never joins the stack and neither hook runs.
        if (!PbMobileApplication.isAppNormal()) {
            PbLog.i("liunianprint:", "reInitApp");
            PbMobileApplication.reInitApp();
            finish();
            return;
        }
        // 防止息屏，进入主页面后不再息屏
        PbScreenLongLightUtils.keepScreenLongLight(this);
        // The engine must exist before initStatusBarColors, because setStatusBarColor does nothing
        // while it is null.
        mSystemBarEngine = new PbSystemBarEngine(this);
        initStatusBarColors();
        onPreCreated();
        PbActivityStack.getInstance().addActivity(this);
        onSuccessfulCreate(savedInstanceState);
    }

    /**
     * 设置Activity的透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha covers the whole window, from 0 (invisible) to 1 (opaque); the attributes are
        // read, changed and written back so the other window settings stay as they were.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 发送PB本地广播
     *
     * @param action
     */
    protected void sendPBBroadcast(String action) {
        // Goes through the local broadcast manager of the global context, so only receivers in
        // this process see it; the intent carries the action alone, with no extras.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(PbGlobalData.getInstance().getContext());
        Intent intent = new Intent();
        intent.setAction(action);
        broadcastManager.sendBroadcast(intent);
        PbLog.d("PbBroadcast", "send broadcast. action:" + action);
    }

    protected void initStatusBarColors() {
        int statusColor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
        setStatusBarColor(statusColor);
    }

    //视图内容同步 设置
    /**********************************************************/
    @Override
    public void onHScrollChanged(int x, int y, int oldX, int oldY) {
        // Copies the dragged view's offset to every other registered view; the touched view is
        // skipped because it already sits at x, y.
        for (PbCHScrollView haView : mHScrollViews) {
            if (mTouchView != haView)
                haView.smoothScrollTo(x, y);
        }
    }

    @Override
    public void resetToPos() {
        // Animates every registered view back to the left edge, the touched one included.
        for (PbCHScrollView haView : mHScrollViews) {
            haView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView() {
        // Rebuilt if null so that later adds never meet a null list.
        if (null == mHScrollViews) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void setTouchedView(PbCHScrollView touchedView) {
        mTouchView = touchedView;
    }

    @Override
    public PbCHScrollView getTouchView() {
        return mTouchView;
    }
    /**********************************************************/

    @Override
    public void addHScrollView(PbCHScrollView haView) {
        // Besides storing the view, this makes the activity the view's scroll listener and, when
        // both sides support it, its scroll-stop listener.
        if (null == mHScrollViews) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.add(haView);
        if (this instanceof PbOnHScrollListener) {
            haView.setHScrollListener(this);
        }
        if (this instanceof PbObserverCHScrollView.ScrollViewListener) {
            if (haView instanceof PbObserverCHScrollView) {
                ((PbObserverCHScrollView) haView).setOnScrollStopListner((PbObserverCHScrollView.ScrollViewListener) this);
            }
        }
    }

    @Override
    public void addHViews(PbCHScrollView hViews) {
        addHScrollView(hViews);
        // The first registered view gives the reference offset; if the new view is the only one,
        // it reads its own offset. Example: the first view sits at scrollX 120, so the new view is
        // moved to (120, 0) when the handler runs the posted task; at 0 nothing is posted.
        if (!mHScrollViews.isEmpty()) {
            int scrollX = mHScrollViews.get(0).getScrollX();// 在这之前滚动所在的位置
            if (scrollX != 0) {
                // Without a handler the new view keeps its own position.
                if (null == mBaseHandler) {
                    return;
                }
                mBaseHandler.post(() -> PbBaseActivity.scrollHViewToPosition(hViews, scrollX));
            }
        }
    }

    private static void scrollHViewToPosition(final PbCHScrollView hView,
                                              final int position) {
        // Jumps without animation, unlike the smoothScrollTo used when mirroring a drag.
        hView.scrollTo(position, 0);
    }

    /**
     * 添加断网状态
     *
     * @param activity
     */
    protected void initNetWorkState(Activity activity) {
        //设置网络连接提示条
        if (netConnectTip == null) {
            // Built once per activity. The attach reports itself not prepared once the activity is
            // destroyed, supplies no state layout and does nothing on reconnect.
            netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
                @Override
                public Context getAttachContext() {
                    return activity;
                }

                @Override
                public boolean isPrepared() {
                    return !activity.isDestroyed();
                }

                @Override
                public PbNetConnectTip getStateLayout() {
                    return null;
                }

                @Override
                public void onHQNetConnected() {
                }

                @Override
                public void onJYNetConnected() {
                }

            });
        }
        netConnectTip.findNetLayoutView(activity);
    }

    /**
     * Hook called after the status bar colours are set and before the activity joins
     * PbActivityStack; empty here.
     */
    public void onPreCreated() {
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void processTitle(View.OnClickListener onClickListener, String title) {
        // Both header views must exist in the current layout: unlike processRightText, a missing
        // one throws a NullPointerException here.
        ImageView imageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        imageView.setImageResource(R.drawable.pb_my_setting_back_selector);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(onClickListener);

        TextView textView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    protected void processRightText(View.OnClickListener onClickListener, String title) {
        TextView rightView = (TextView) findViewById(R.id.tv_public_head_right_name);
        if (rightView != null) {
            rightView.setText(title);
            rightView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(onClickListener);
        }
    }

    /**
     * App数据重新加载
     */
    public void onAppRestore() {
        //所有的页面都结束
        PbActivityStack.getInstance().finishAllActivity();
        // After every stacked activity is finished, the startup page is opened, and this activity
        // finishes through finish, which also removes it from the stack.
        Intent intent = new Intent(this, PbStartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // 不保存系统状态信息
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hook run at the end of a normal onCreate; an override that skips super also skips
     * registerXg.
     */
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        PbYTZSystemParamManager.getInstance().registerXg();
    }

    @SuppressWarnings("unchecked")
    public <T> T findViewByIdAutoCast(int viewId) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException only where
        // the result is assigned; an unknown id gives null.
        return (T) findViewById(viewId);
    }

    /**
     * 退出页面，并移除栈中该activity
     */
    @Override
    public void finish() {
        // Takes this activity off PbActivityStack before finishing; onDestroy removes it again,
        // which covers activities destroyed without a call to finish.
        PbActivityStack.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 长按菜单时无反应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a long press of the menu key is swallowed; a short press and every other key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            PbLog.i(logTag, "menu long press");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbActivityStack.getInstance().activityOnResume(this);
        startBaiduSdk();
        // The subclass must set mPagerId and mBaseHandler before onResume. The handler is handed
        // to each manager here, and onPause withdraws it from the UI listener, the register
        // manager, the qualerex proxy and the fingerprint manager.
        PbUIManager.getInstance().registerTop(mPagerId);
        //hanlder注册
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (null != uiListener) {
            uiListener.regHandler(mBaseHandler);
        }
        //一键注册
        PbRegisterManager.getInstance().setUIHandler(mBaseHandler);
        //登录使用
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        //设置第三方SDK的Handler
        PbQualerexManagerInterface pbQualerexManagerInterface = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbQualerexManagerInterface.class);
        if(null != pbQualerexManagerInterface){
            pbQualerexManagerInterface.setUIHandler(mBaseHandler, this);
        }
        //指纹登录使用
        PbFingerPrintManager.getInstance().setUIHandler(mBaseHandler, this);
        // Paired with the unregister in onPause, so only the resumed activity handles the alert
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, new IntentFilter(PbKitMain.ALERT_ACTION));
    }

    /** A price alert of the cloud push pops up over the page in front, ringing as set. */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // jData must hold a JSON object string; the parsed object goes to processPopWindowNew
            // with the price-warning title.
            processPopWindowNew((JSONObject) JSONValue.parse(intent.getStringExtra("jData")), PbRingUtils.ALERT.PRICE_WARNING);
        }
    };

    /**
     * 注册Handler回调处理
     */
    public void regHandler() {
        // Uses the listener cached by the last onResume or onPause, without a new lookup by
        // mPagerId.
        if (null != uiListener) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    /**
     * 解注册Handler回调处理
     */
    public void unRegHandler() {
        if (null != uiListener) {
            // Clears by registering null, rather than by calling the listener's unRegHandler as
            // onPause does.
            uiListener.regHandler(null);
        }
    }

    protected void startBaiduSdk() {
        // pageName is kept so onPause closes the same monitor page; with the default
        // getStatisticsTitle it is null.
        pageName = getStatisticsTitle();
        PbBaiduMonitor.switchMonitorPage(true, this, pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PbBaiduMonitor.switchMonitorPage(false, this, pageName);
        //hanlder解注册
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (null != uiListener) {
            uiListener.unRegHandler();
        }
        //一键注册
        PbRegisterManager.getInstance().setUIHandler(null);
        //清除第三方SDK的Handler
        PbQualerexManagerInterface pbQualerexManagerInterface = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbQualerexManagerInterface.class);
        if(null != pbQualerexManagerInterface){
            pbQualerexManagerInterface.setUIHandler(null, null);
        }
        //指纹登录使用
        PbFingerPrintManager.getInstance().setUIHandler(null, null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!inBackground) {
            inBackground = true;
            returnedToForeground = true;
            PbLog.d("HQCONNECT", "BackToForeground");
        }
        // Matches onStop, which posts the running notification only outside SDK-modular mode.
        if (!PbSDKModular.getInstance().isModularBoolean()) {
            //取消后台运行通知
            cancelAppBackgroundNotification();
        }
    }

    // 退到后台时保存isForeground，重新打开时判断是否在前台
    @Override
    protected void onStart() {
        super.onStart();
        // Network and trade broadcasts stay registered only between onStart and onStop.
        if (netConnectTip != null) {
            netConnectTip.registerAll();
        }
        if (returnedToForeground && !PbMobileApplication.mIsForBrowser) {
            returnedToForeground = false;
            PbLog.d("HQCONNECT", "from background to foreground");
            // The quote and trade reconnect checks, then the YTZ activation, run once for each
            // return to the foreground.
            PbHQConnectManager.getInstance().hqReconnectCheck();
            PbTradeReconnectManager.getInstance().jyCheck();
            //重试YTZ注册
            PbYTZSystemParamManager.getInstance().checkActive();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (netConnectTip != null) {
            netConnectTip.unregisterNetworkBroadcast();
            netConnectTip.unregisterJyBroadcast();
        }
        // Computed after super.onStop; a false result is logged as leaving the foreground and,
        // outside SDK-modular mode, posts the running notification.
        inBackground = PbActivityUtils.isForeground(getApplicationContext());
        PbLog.d("HQCONNECT", (!inBackground) ? "from foreground to background" : "remain foreground");
        if (!inBackground && !PbSDKModular.getInstance().isModularBoolean()) {
            //从前台到后台 显示后台运行通知
            showAppInBackgroundNotification();
        }
    }

    @Override
    protected void onDestroy() {
        if (netConnectTip != null) {
            netConnectTip.unRegisterAll();
        }
        // 在这里统一管理Activity的销毁
        PbActivityStack.getInstance().removeActivity(this);
        // Only the trade detail page clears the Yun trade manager's handler, and it does so on
        // destroy rather than in onPause.
        if (this instanceof PbTradeDetailActivity) {
            PbYunJYManager.getInstance(null).setUIHandler(null);
        }
        if (messageAlert != null) {
            messageAlert.disWindow();
        }
        // Destroying the main page exits the app, unless it runs as an SDK module or the startup
        // page is now on top; this check runs after the activity has left the stack.
        if (this instanceof PbBaseMainActivity && !PbSDKModular.getInstance().isModularBoolean() && !(PbActivityStack.getInstance().currentActivity() instanceof PbStartupActivity)) {
            PbActivityStack.getInstance().AppExit(false);
        }
        super.onDestroy();
    }

    protected int pauseHQSubscribe(int pageId, int market, int phase, String codes) {
        // Returns the result of HQUnSubscribe unchanged for the given page, market, phase and
        // codes.
        return PbHQController.getInstance().HQUnSubscribe(pageId, market, phase, codes);
    }

    private void removeFragment(Fragment currentFragment) {
        if (null == currentFragment) {
            return;
        }
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        // The class-name tag matches the one used when adding, so the instance added for that
        // class is the one removed; if none is found, an empty transaction is still committed.
        String tag = currentFragment.getClass().getName();
        PbLog.i(logTag, "removeFragment-->> " + tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment hideFragment = fragmentManager.findFragmentByTag(tag);
        if (hideFragment != null) {
            transaction.remove(hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fragments are tagged by class name, so one instance per class is tracked, and switching to
     * the same class (ignoring case) changes nothing. A non-empty bundle is merged into
     * toFragment's existing arguments, so the target must already have arguments set.
     */
    protected void turnToFragment(Fragment fromFragment, Fragment toFragment, int containerViewId, Bundle bundle) {
        if (fromFragment == null) {
            addOrShowFragment(containerViewId, toFragment);
            mCurrentFragment = toFragment;
            return;
        }
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        String fromTag = fromFragment.getClass().getName();
        String toTag = toFragment.getClass().getName();
        if (fromTag.equalsIgnoreCase(toTag)) {// 打开的是同一个Fragment,直接返回
            return;
        }
        if (bundle != null && !bundle.isEmpty()) {
            toFragment.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 检查对象是否已经创建过
        if (!toFragment.isAdded()) {
            transaction.hide(fromFragment).add(containerViewId, toFragment,
                    toTag);
        } else {
            transaction.hide(fromFragment).show(toFragment);
        }
        mCurrentFragment = toFragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used when no fragment is current: shows the fragment if it is already added, otherwise adds
     * it under its class-name tag, and hides nothing.
     */
    private void addOrShowFragment(int containerViewId, Fragment toFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String toTag = toFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (toFragment.isAdded()) {// 如果已经创建则显示
            transaction.show(toFragment);
        } else {// 否则，创建并添加
            transaction.add(containerViewId, toFragment, toTag);
        }
        mCurrentFragment = toFragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * 弹出交易的弹出框
     */
    public void processPopWindowNew(JSONObject object, int titleId) {
        // One alert helper per activity, reused for later pop-ups.
        if (messageAlert == null) {
            messageAlert = new PbMessageAlert(this);
        }
        messageAlert.processWTHBPopWindow(object, titleId);
    }

    /**
     * Returns null by default; subclasses return a title that names the page in PbBaiduMonitor.
     */
    protected String getStatisticsTitle() {
        return null;
    }

    /**
     * 设置状态栏
     */
    public void setStatusBarColor(int statusColor) {
        if (mSystemBarEngine != null) {
            mSystemBarEngine.setStatusBarTintColor(statusColor);
        }
    }

    /**
     * Created in onCreate; it stays null when onCreate returns early.
     */
    protected PbSystemBarEngine mSystemBarEngine;
    protected PbNetConnectTip netConnectTip;

    public BindingProgress getBindingProgress(String progressTitle) {

        // An adapter that lets binding flows drive this activity's progress dialog with the given
        // title.
        return new BindingProgress() {
            @Override
            public void showProgress() {
                showProgressDialog(progressTitle);
            }

            @Override
            public void dismissProgress() {
                closeProgressDialog();
            }
        };
    }

    protected void showProgressDialog(String progressTitle) {
        // Closing first drops any dialog still showing, so a new one is built with the current
        // title. If the activity is finishing, close returns early, and the kept dialog is shown
        // again with its old title.
        closeProgressDialog();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if (!TextUtils.isEmpty(progressTitle)) {
                TextView tv = progressDialog.findViewById(R.id.loading_text);
                tv.setText(progressTitle);
            }
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        // Skipped once the activity is destroyed or finishing; the dialog reference is then kept.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 认证过期
     */
    public void showAuthExpireDialog() {
        PbBaseActivity pbBaseActivity = this;
        // Neither back nor a touch outside closes it, so the only way out is the button, which
        // starts the register-binding flow.
        new PbAlertDialog(this).builder().setTitle("提示").setMsg("登录过期，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("重新连接", view -> {
            pbBaseActivity.confirmRegisterBinding(view);
        }).show();
    }

    private void confirmRegisterBinding(View view) {
        // A null title leaves the loading layout's own text in place.
        PbBindAccountManager.getInstance().onUserConfirmRegister(getBindingProgress(null));
    }

    /**
     * 获取普及通知的通道ID
     */
    static String notificationChannelId;

    @RequiresApi(api = Build.VERSION_CODES.O)
    protected String getNotificationChannelID(Context ctx, String channelName, NotificationManager notificationManager) {
        // A static cache, so the channel is created once per process: its id is the package name
        // plus ".id", its name is channelName or the package name plus ".name" when that is empty,
        // and its sound is off, so the notification stays silent.
        if (null == notificationChannelId) {
            String packageName = ctx.getPackageName();
            String channelId = packageName + ".id";
            if (TextUtils.isEmpty(channelName)) {
                channelName = packageName + ".name";
            }
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationChannelId = channelId;
        }

        PbLog.d("Foreground", "get channel id:" + notificationChannelId);

        return notificationChannelId;
    }

    /**
     * 应用置后台，显示状态栏通知
     */
    private void showAppInBackgroundNotification() {
        Context ctx = PbMobileApplication.getInstance().getApplicationContext();
        if (null == ctx) {
            return;
        }

        String name = ctx.getString(R.string.IDS_APP_NAME);
        String message = name + "软件正在运行";

        Intent msgIntent = new Intent();
        msgIntent.setClass(ctx, PbStartupActivity.class);
        msgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        msgIntent.setAction(Intent.ACTION_MAIN);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // A tap opens the startup activity as a launcher entry in a new task; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one pending intent, and FLAG_IMMUTABLE keeps its contents
        // fixed.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notify = null;
        Notification.Builder builder;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }
        // From API 26 on, notifications need a channel, so the channel-aware builder is used;
        // older versions use the plain builder with the same settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = getNotificationChannelID(ctx, name, notificationManager);
            notify = (new Notification.Builder(ctx, channel)).setAutoCancel(true).setOngoing(true).setSmallIcon(R.drawable.pb_icon).setContentIntent(contentIntent).setTicker(message).setContentTitle(message).setContentText("点击返回程序").setShowWhen(true).build();
        } else {
            builder = new Notification.Builder(ctx);
            notify = builder.setAutoCancel(true).setOngoing(true).setSmallIcon(R.drawable.pb_icon).setContentIntent(contentIntent).setTicker(message).setContentTitle(message).setContentText("点击返回程序").setShowWhen(true).build();
        }

        if (null != notify) {
            // Id 10000 is the one cancelAppBackgroundNotification cancels; posting again replaces
            // the earlier notification.
            notificationManager.notify(10000, notify);
        }
    }

    /**
     * 清楚程序后台程序,取消通知栏
     */
    public void cancelAppBackgroundNotification() {
        Context ctx = PbMobileApplication.getInstance().getApplicationContext();
        if (null == ctx) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }

        // Uses the same id that showAppInBackgroundNotification posts under.
        notificationManager.cancel(10000);
        PbLog.d("Foreground", "cancelAppBackgroundNotification");
    }

}
