/*
 * Drives the app's launch screen. It gates start-up behind an optional privacy agreement, a
 * permission check, a network check and an optional institution choice, then runs the shared
 * start-up controller and routes to the main page. Lifecycle callbacks start a chain of private
 * steps: onResume calls checkPermissions, which leads to startSplash, then the network check, then
 * checkJgSelection and finally startInitTasks. Progress returns through onStartupProcess, whose
 * finish event leads to showMainPage and routeLaunchIntent, where push, share-install and notice
 * intents become UI commands. The flags relaunched, splashPending, inBackground and
 * mainPagePending keep these steps from repeating or from running while the app is hidden.
 */
package com.galrero.pbmobile.startup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.utils.PbExcuteAsRoot;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.pbmobile.ytz.jpush.PbJPushThirdNotifyUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbShareInstallDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.disposables.Disposable;

/**
 * Receives start-up progress as PbStartTaskCallback; onCreate binds this instance to the
 * controller through PbStartupUIController.initContext.
 */
public class PbStartupActivity extends FragmentActivity implements PbStartTaskCallback {

    private final static String LOG_TAG = "PbStartupActivity 启动页";

    private ImageView startupImage;
    private ProgressBar progressBar;

    /**
     * Created in initViews, or lazily in checkPermissions if initViews has not run.
     */
    private RxPermissions rxPermissions;
    /**
     * Holds the permission request subscription, which onDestroy disposes.
     */
    private Disposable permissionDisposable;
    /**
     * Reused so that a denial shows a single dialog; it is set to null whenever the flow moves
     * past the permission step.
     */
    private AlertDialog permissionDialog;

    int loadTimeoutMs;

    /**
     * Main-thread handler created in initViews. setAgreeEnabled posts through it, so it must exist
     * before showPrivacy runs; onDestroy sets it to null.
     */
    Handler mainHandler;

    private Context appContext;


    @Override
    public void onStartupProcess(PbStartupController.STARTUP_ACTION action, PbStartupController.STARTUP_STATE state, int percent) {
        // Intermediate actions only move the bar and hint; actions not listed here are ignored.
        switch (action) {
            case PB_CONFIG_CENTER:
            case PB_BATCH_DOWNLOAD:
            case PB_UPGRADE_START:
            case PB_REGISTER:
            case PB_HQ_LOGIN:
                // A null state gives an empty hint, which updateStartupProgress skips, so the
                // previous hint text stays.
                String stateName = "";
                if (state != null) {
                    stateName = state.getName();
                }
                updateStartupProgress(percent, stateName);
                break;
            case PB_STARTUP_FINISH://启动流程结束
                // This flag lets checkIfRelaunch, in a later onCreate of a modular build, skip
                // loading and route straight to the main page.
                PbSDKModular.getInstance().isStartLoadingFinish = true;
                showMainPage();
                break;
        }
    }

    private static final int REQUEST_CODE_JG_CHOOSE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the institution chooser's result is handled. A cancel leaves start-up unstarted,
        // with progress where it was.
        if (requestCode == REQUEST_CODE_JG_CHOOSE) {
            //期货公司选择后续
            if (resultCode == Activity.RESULT_OK) {
                PbLog.d(LOG_TAG, "期货公司选择： 选择完成->进行原来的启动流程");
                // Passes false for isRunUpdate after a choice, unlike the direct path, which
                // passes true.
                startInitTasks(false);
            }
        }
    }

    String privacyPolicyMsg;
    String privacyPolicyUrl;
    String privacyPolicyUrlTitle;
    String userAgreementMsg;
    String userAgreementUrl;
    String userAgreementUrlTitle;
    private View privacyLayout;
    private View nextPageView;
    private PbLinearlayout confirmLayout;

    /**
     * After 5 next-page taps, agree is enabled even if the bottom of the text was never reached.
     */
    private int scrollClickCount = 0; //下一页滑倒底之前点击有效点击次数
    private boolean agreeEnabled = false;

    /**
     * lastContentHeight is the visible height of the scroll view and contentHeightTarget is the
     * full measured text height. The bottom counts as reached when scrollY plus lastContentHeight
     * is at least contentHeightTarget.
     */
    int lastContentHeight = 0;
    int contentHeightTarget = 0;

    private PbTextView agreeButton;

    /**
     * Precondition: shouldShowPrivacy must run first, because it loads the six text fields read
     * here, and initViews must have created mainHandler.
     */
    protected void showPrivacy() {
        this.privacyLayout = findViewById(R.id.rlayout_privacy);
        this.privacyLayout.setVisibility(View.VISIBLE);
        String privacyTitleTxt = PbGlobalData.getInstance().readFieldFromPrivacy("title");
        PbTextView privacyTitle = (PbTextView) findViewById(R.id.ptv_privacy_title);

        privacyTitle.setText(privacyTitleTxt);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each paragraph starts with a newline and two full-width spaces as a first-line indent.
        // Newlines inside the messages are replaced so that every later line gets the same indent.
        builder.append("\n　　");
        // A section is added only when both its message and its URL are non-empty, so either
        // section can be missing from the text.
        if (!TextUtils.isEmpty(privacyPolicyMsg) && !TextUtils.isEmpty(privacyPolicyUrl)) {
            builder.append(privacyPolicyMsg.replace("\n","\n　　"));
            builder.append("\n　　");
            // start and end bracket only the link title, so the color and the click apply to the
            // title alone.
            int start = builder.length();
            builder.append(privacyPolicyUrlTitle);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span receives taps only because LinkMovementMethod is set on the text view
            // below.
            builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openWebUrl(privacyPolicyUrl);
                        }
                    }, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n　　");
        }
        if (!TextUtils.isEmpty(userAgreementMsg) && !TextUtils.isEmpty(userAgreementUrl)) {
            builder.append(userAgreementMsg.replace("\n","\n　　"));
            builder.append("\n　　");
            int start = builder.length();
            builder.append(userAgreementUrlTitle);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebUrl(userAgreementUrl);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }
        PbTextView privacyContent = (PbTextView) findViewById(R.id.ptv_privacy_content);
        // Without this movement method the spans would still draw in color but would not respond
        // to taps.
        privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContent.setText(builder);

        nextPageView = findViewById(R.id.next_page);
        confirmLayout = findViewById(R.id.layout_confirm);
        View refuseButton = findViewById(R.id.btn_refuse);
        agreeButton = findViewById(R.id.btn_agree);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefuseClicked();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked();
            }
        });

        // Measured once, before layout, from the text alone.
        contentHeightTarget = measureContentHeight(privacyContent);

        // Starts in the disabled state: next page shown and agree greyed out.
        setAgreeEnabled(false);

        final NestedScrollView contentScroll = (NestedScrollView)findViewById(R.id.nsv_content);
        // Each time the scroll view's measured height changes, the new visible height is stored.
        // If the whole text already fits (e.g. a 900 px view for 700 px of text), agree is enabled
        // without any scrolling.
        contentScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int height = contentScroll.getMeasuredHeight();
                if (lastContentHeight <= 0 || lastContentHeight != height) {
                    lastContentHeight = contentScroll.getMeasuredHeight();
                    if (lastContentHeight >= contentHeightTarget) {
                        setAgreeEnabled(true);
                    }
                }
            }
        });
        contentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int scrollY, int i2, int i3) {
                // Example: with 2000 px of text and an 800 px view, scrollY 1200 makes the sum
                // 2000 and turns agree on.
                if(scrollY +lastContentHeight >= contentHeightTarget){
                    setAgreeEnabled(true);
                }
            }
        });

        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages one view height at a time. With the same sizes, taps at scrollY 0 and 800
                // scroll by 800; at 1200, 1200+800 is not below 2000, so it jumps to 2000, which
                // the scroll view clamps to its maximum.
                if(contentScroll.getScrollY()+lastContentHeight<contentHeightTarget){
                    contentScroll.scrollBy(0, lastContentHeight);
                }else{
                    contentScroll.scrollTo(0, contentHeightTarget);
                }
                // 点击下一页达到5次后也允许同意
                scrollClickCount++;
                // The agreeEnabled check stops further taps from posting repeated enable
                // runnables.
                if(scrollClickCount>=5 && !agreeEnabled){
                   setAgreeEnabled(true);
                }
            }
        });
    }

    /**
     * 获取文本内容高度[不适用于HTML]
     */
    private int measureContentHeight(TextView textView) {
        // A null view yields 0, which makes any laid-out scroll view count as showing everything.
        if(textView==null){
            return 0;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;// 屏幕宽
        int tvPadding = PbViewTools.dip2px(this,0);
        View castView = textView;
        // The width is capped AT_MOST the screen width so the text wraps as it would on screen. A
        // height spec of 0 is UNSPECIFIED mode, so the view reports its full wrapped height. The
        // padding terms add 0 px, so the figure fits plain text laid out at full screen width.
        castView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth-tvPadding,View.MeasureSpec.AT_MOST), 0);//宽度AT_MOST
        int contentHeight = castView.getMeasuredHeight()+0; //注意当前这样，只能是纯文本
        return contentHeight;
    }

    /**
     * Hands the URL to the UI manager as the "url" extra; the command id decides which page opens
     * it.
     */
    private void openWebUrl(String url) {
        Intent kIntent = new Intent();
        kIntent.putExtra("url", url);
        PbUICommand cmd = new PbUICommand(900004, this, kIntent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    /**
     * The change runs later as a main-thread message, so agreeEnabled only changes when the
     * runnable runs, not when this method returns.
     */
    private void setAgreeEnabled(boolean agree) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                agreeEnabled = agree;
                // Enabled: next page hidden, confirm row shown and agree active in theme color
                // c_21_6. Disabled: next page shown, confirm row still visible, agree inactive in
                // c_22_18.
                if(agree){
                    //下一页隐藏
                    if(nextPageView!=null) {
                        nextPageView.setVisibility(View.GONE);
                    }
                    if(confirmLayout!=null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        agreeButton.setEnabled(true); //注意是否有必要
                        agreeButton.setPbTextColor("c_21_6");
                    }
                }else{
                    if(nextPageView!=null){
                        nextPageView.setVisibility(View.VISIBLE);
                    }
                    if(confirmLayout!=null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        agreeButton.setEnabled(false); //注意是否有必要
                        agreeButton.setPbTextColor("c_22_18");
                    }
                }
            }
        })  ;

    }

    protected void hidePrivacy() {
        if (privacyLayout != null) {
            privacyLayout.setVisibility(View.GONE);
        }
    }

    private void onAgreeClicked() {
        // Stores the remote version so shouldShowPrivacy stays false until that version rises
        // again. Permissions are checked here because onResume skipped them while the privacy
        // panel was pending.
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        savePrivacyVersion(version);
        hidePrivacy();
        checkPermissions();
    }

    private void onRefuseClicked() {
        // Refusing exits the whole app through the activity stack.
        hidePrivacy();
        PbActivityStack.getInstance().AppExit(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that later string and dialog lookups through
        // appContext already have it.
        appContext = this;
        super.onCreate(savedInstanceState);
        PbMobileApplication.initApp(this);
        PbActivityStack.getInstance().addActivity(this);
        // On a relaunch, the main page is routed to immediately and no layout is set. The
        // relaunched flag makes onResume return early as well.
        if (checkIfRelaunch()) {
            relaunched = true;
            PbLog.d(LOG_TAG, "onCreate checkIfRelaunch return true");
            return;
        }
        // Binds this activity before any task starts; destroyContext in onDestroy undoes the
        // binding.
        PbStartupUIController.getInstance().initContext(this, this, true, false);

        // Must come before setContentView, because requestWindowFeature throws once content has
        // been added.
        setupWindowFlags();
        setContentView(R.layout.pb_startup_activity);

        initViews();
        // Showing the panel blocks nothing by itself. The gate is onResume, which skips
        // checkPermissions while shouldShowPrivacy is still true.
        if(shouldShowPrivacy()){
            showPrivacy();
        }

        // The root warning is only a short toast; start-up continues.
        if (PbExcuteAsRoot.isRootSystem()) {
            Toast.makeText(this, appContext.getString(R.string.IDS_APP_NAME) + "软件运行在Root设备上", Toast.LENGTH_SHORT).show();
        }

    }

    private void initViews() {
        this.startupImage = findViewById(R.id.img_startup);
        // Modular builds use a separate bar and make the text hint visible. Either bar is scaled 0
        // to 100 to match the percent values from the controller.
        boolean isModular = PbSDKModular.getInstance().isModularBoolean();
        if (isModular) {
            TextView tv = findViewById(R.id.pb_modular_progress_hint);
            tv.setVisibility(View.VISIBLE);
            this.progressBar = findViewById(R.id.pb_modular_progressbar);
        } else {
            this.progressBar = findViewById(R.id.pbprogressbar);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);

        this.loadTimeoutMs = 800000;
        this.mainHandler = new Handler(this.getMainLooper());
        boolean isModularBoolean = PbSDKModular.getInstance().isModularBoolean();
        StartupImgLoader startupImgLoader = new StartupImgLoader(this, startupImage, isModularBoolean);
        rxPermissions = new RxPermissions(this);
    }

    /**
     * relaunched is set in onCreate. inBackground is set by onTrimMemory and cleared by onResume.
     * splashPending stays true until the network check has started once. mainPagePending marks a
     * main page held back while in the background.
     */
    private boolean relaunched = false;
    private boolean inBackground = false;
    private boolean splashPending = true;
    private boolean mainPagePending = false;

    @Override
    public void onTrimMemory(int level) {
        PbLog.i(LOG_TAG, "onTrimMemory-->> " + level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible and serves as the
        // background signal here.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbActivityStack.getInstance().activityOnResume(this);
        inBackground = false;
        if (relaunched) {
            return;
        }
        // A main page that showMainPage deferred while in the background is shown now, instead of
        // rerunning the checks.
        if (mainPagePending) {
            showMainPage();
            return;
        }
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();
        // Every resume repeats the permission check, for example after returning from app
        // settings; splashPending keeps the network check to one run.
        if (!shouldShowPrivacy()) {
            PbLog.d(LOG_TAG, "onResume  checkPermission start ");
            checkPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a pending permission callback, so it cannot show dialogs or start the
        // splash after destruction.
        if (permissionDisposable != null && permissionDisposable.isDisposed() == false) {
            permissionDisposable.dispose();
        }
        if (mainHandler != null) {
            // Removes queued setAgreeEnabled runnables before the handler is cleared.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        PbActivityStack.getInstance().removeActivity(this);
        PbStartupUIController.getInstance().destroyContext();
        PbLog.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back exits the whole app rather than just closing this screen; returning true consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PbActivityStack.getInstance().AppExit(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    private boolean checkJgSelection() {
        // Applies only when isAPPPoboZSCF is true; otherwise nothing is done and false is
        // returned.
        if (PbGlobalData.getInstance().isAPPPoboZSCF() ) {
            updateStartupProgress(5, PbStartupController.STARTUP_STATE.START_PRECHECK_JGLIST.getName());

            // Returns true only when an asynchronous list request was started whose callback
            // continues start-up. False tells the caller to start the tasks itself.
            if (PbJgManager.getInstance().needRechooseJGID()) {
                PbJgManager.getInstance().requestJGList(
                        (retCode, errorMessage) -> {
                            onJgListReady(retCode, errorMessage);
                        }
                );
                return true;
            } else {
                String jgId = PbJgManager.getInstance().getChosenJGID();
                if (!TextUtils.isEmpty(jgId)) {
                    PbJgManager.getInstance().processJGBaseInfo(jgId);
                }
                // Refreshes the list with a null callback, so start-up does not wait for it.
                PbJgManager.getInstance().requestJGList(null);
                return false;
            }
        }
        return false;
    }

    private void onJgListReady(int retCode, String errorMessage) {
        // The store version strings are set before the checks below are made.
        PbJgManager.getInstance().setStorePackVersions(
                getResources().getString(R.string.APP_STORE_VERSION_HUAWEI),
                getResources().getString(R.string.APP_STORE_VERSION_XIAOMI),
                getResources().getString(R.string.APP_STORE_VERSION_QQ));
        boolean needSelect = PbJgManager.getInstance().needRechooseJGID();
        // While isStoreOnReview is true, the chooser is skipped and the saved ID is used even if a
        // new choice is needed. The chooser's result comes back in onActivityResult.
        if (needSelect && !PbJgManager.getInstance().isStoreOnReview()) {
            PbJgManager.getInstance().deleteOldChosenJGID();
            Intent intent = new Intent(this, PbJgChooseActivity.class);
            startActivityForResult(intent, REQUEST_CODE_JG_CHOOSE);
        } else {
            String jgId = PbJgManager.getInstance().getChosenJGID();
            if (!TextUtils.isEmpty(jgId)) {
                PbJgManager.getInstance().processJGBaseInfo(jgId);
            }
            startInitTasks(true);
        }
    }

    private void startSplash() {
        PbLog.d(LOG_TAG, "splash");
        // Runs the network check at most once per activity instance, however many resumes or grant
        // events arrive.
        if (splashPending) {
            PbLog.d(LOG_TAG, "splash execute checkNetStatusBeforeStartup");
            checkNetworkAndStart();
            splashPending = false;
        }
    }

    int progressValue = 0; //进度只能进不能退

    private void updateStartupProgress(int progress, String progressHint) {

        if (this.progressBar != null) {
            // Progress never goes back. Example: at 60, a call with 40 keeps 60, and a call with
            // 95 moves the bar to 95.
            if (progressValue < progress) {
                progressValue = progress;
            }
            this.progressBar.setProgress(progressValue);
        }
        // The bar above updates regardless. The hint changes only if the view exists, progress
        // messages are enabled and the hint is non-empty.
        TextView progressHintTv = findViewById(R.id.pb_modular_progress_hint);
        if (progressHintTv == null) {
            return;
        }

        if (!PbGlobalData.getInstance().isLoadProgressMsgShow()) {
            return;
        }

        if (!TextUtils.isEmpty(progressHint)) {
            progressHintTv.setText(progressHint);
        }
    }

    /**
     * 电话权限检测
     */
    private void checkPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        String[] permissions = null;
        // Phone-state and call permissions are needed only when the config gives this URL.
        // Otherwise the array stays null, hasPermission stays true and start-up proceeds
        // immediately.
        String gotoZhangting = PbCommonConfigJson.getInstance().getHengShengZhangTingUrl();
        boolean hasGotoZhangting = !TextUtils.isEmpty(gotoZhangting);
        if (hasGotoZhangting) {
            permissions = new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
        }
        String[] finalPermissions1 = permissions;
        boolean hasPermission = true;
        if (finalPermissions1 != null && finalPermissions1.length > 0) {
            for (String permission : finalPermissions1) {
                // Every permission must be granted; a single denial makes the result false.
                hasPermission = hasPermission && rxPermissions.isGranted(permission);
            }
        }
        if (hasPermission) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
            PbLog.d(LOG_TAG, "checkPermission dialog dismiss and splash");
            startSplash();
        } else if (permissionDialog != null) {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            // requestEachCombined emits one combined result, which counts as granted only when
            // every permission was granted.
            permissionDisposable = rxPermissions.requestEachCombined(finalPermissions1).subscribe(permission -> {
                PbLog.d(LOG_TAG, "rxPermissions subscribe");
                if (permission.granted) {
                    PbLog.d(LOG_TAG, "granted");
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    permissionDialog = null;
                    startSplash();
                } else {
                    String appName = appContext.getString(R.string.IDS_APP_NAME);
                    // The default message fills the app name in four places. When
                    // isPermissionNeedAlert is true, it is replaced by the phone and storage alert
                    // texts.
                    String permissionMessage = getString(R.string.IDS_permission_phone_storage_hint, appName, appName, appName, appName);
                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                        permissionMessage = PbGlobalData.getInstance().getPermissionAlertMsgPhone(appName) + "\n\n"
                                + PbGlobalData.getInstance().getPermissionAlertMsgStorage(appName);
                    }
                    PbLog.d(LOG_TAG, "not granted");
                    if (permissionDialog == null) {
                        permissionDialog = new AlertDialog.Builder(appContext)
                                .setTitle(appName)
                                .setMessage(permissionMessage)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the app's settings and drops the dialog reference,
                                        // so the next onResume checks again and may request
                                        // afresh.
                                        PbPerimissionsDialogHelper.launchAppDetailsSettings();
                                        permissionDialog = null;
                                    }
                                })
                                .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                        permissionDialog = null;
                                        startSplash();
                                    }
                                }).setCancelable(false).create();
                    }
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
                }
            });
        }
    }


    public void showMainPage() {
        // Can be reached from the controller's finish event or from onResume after a deferral.
        if (mainPagePending) {
            mainPagePending = false;
        }

        boolean isModular = PbSDKModular.getInstance().isModularBoolean();
        boolean isImgExist = PbGlobalData.getInstance().isStartupImgExist();
        boolean imgUpdated = PbGlobalData.getInstance().isLoadImgVersionUpdate();
        boolean imgReady = isImgExist && imgUpdated;

        if (inBackground) {
            PbLog.d(LOG_TAG, "APP in backgroud and cannot show main page");
            // Deferred while hidden; onResume calls this method again on return.
            mainPagePending = true;
            return;
        }
        // The intro runs only in non-modular builds where the start-up image exists, its version
        // flag is updated and trading is not hidden. Its callbacks then enter the main page; every
        // other case enters it directly.
        if (!isModular && imgReady && !PbGlobalData.getInstance().isNeedHideTrade()) {
            new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container),
                    this::onIntroFinished,
                    this::onIntroSkipped);
            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
            return;
        }
        PbLog.d(LOG_TAG, "execute show main page");
        enterMainPage(true);
    }


    private void onIntroFinished(View view) {
        // Finishing and skipping take the same route, and the image version is saved after
        // routing.
        enterMainPage(true);
        PbGlobalData.getInstance().saveLoadImgVersion();
    }

    private void onIntroSkipped(View view) {
        enterMainPage(true);
        PbGlobalData.getInstance().saveLoadImgVersion();
    }

    private void enterMainPage(boolean launch) {
        // The bar jumps to 95 before dispatch. launch is passed as cancelable; false only finishes
        // this activity when there is no push, share or notice intent.
        updateStartupProgress(95, PbStartupController.STARTUP_STATE.START_HQS_COM_SRVREADY.getName());
        routeLaunchIntent(launch);
    }

    /*sp方式存储上次使用隐私的版本号*/
    private boolean shouldShowPrivacy() {
        // Loads the six privacy text fields that showPrivacy reads. Returns true only if at least
        // one message is non-empty and the remote version number is above the saved one. Example:
        // saved "3" and remote "4" give true; after agreeing, the saved value becomes "4" and the
        // result is false.
        this.privacyPolicyMsg = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyMsg");
        this.privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
        this.privacyPolicyUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrlTitle");
        this.userAgreementMsg = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementMsg");
        this.userAgreementUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
        this.userAgreementUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrlTitle");

        if (TextUtils.isEmpty(privacyPolicyMsg) && TextUtils.isEmpty(userAgreementMsg)) {
            return false;
        } else {
            String version = "0";
            version = getSavedPrivacyVersion();
            String netVersion = PbGlobalData.getInstance().readFieldFromPrivacy("version");
            return PbSTD.StringToInt(netVersion) > PbSTD.StringToInt(version);
        }
    }

    private String getSavedPrivacyVersion() {
        // Stored under MySettingConfig/PrivacyPolicyVersion; "0" when nothing has been saved.
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0");
    }


    private void savePrivacyVersion(String version) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PrivacyPolicyVersion", version);
    }

    private void routeLaunchIntent(boolean cancelable) {

        PbUICommand uiCmd = null;
        // Routing order: push click, then any intent data URI, then the notice extra, then the
        // default command. The first match dispatches and returns.
        if (handlePushIntent()) return;
        if (handleShareInstallIntent()) return;
        Intent kIntent = null;
        // A "fromYunNotice" intent is forwarded whole and forces dispatch, even on the relaunch
        // path.
        if(getIntent() != null && getIntent().hasExtra("fromYunNotice")) {
            kIntent = getIntent();
            cancelable = true;
        } else {
            kIntent = new Intent();
        }

        if (cancelable) {
            uiCmd = new PbUICommand(600001, this, kIntent, true);
            PbUIManager.getInstance().execUICommand(uiCmd);
        } else {
            // With cancelable false and nothing to route, this activity only finishes.
            finish();
        }
    }

    private boolean handlePushIntent() {
        // 第三方通道
        String url = PbJPushThirdNotifyUtils.handleOpenClick(this);
        PbUICommand uiCmd = null;
        // Checks the vendor-channel click first, then intent data whose scheme contains
        // "pobopush". Either is converted by PbYTZNotificationManager.getIntent.
        if (!TextUtils.isEmpty(url) && url.contains("pobopush")) {
            Log.d(LOG_TAG, "JIGUANG 点击厂商通道消息: ");
            uiCmd = new PbUICommand(600001, this, PbYTZNotificationManager.getIntent(appContext, Uri.parse(url)), true);
            PbUIManager.getInstance().execUICommand(uiCmd);
            return true;
        }
        Uri uri = getIntent().getData();
        // 极光通道
        if (uri != null && uri.getScheme() != null && uri.getScheme().contains("pobopush")) {
            Log.d(LOG_TAG, "JIGUANG 点击极光通道消息: ");
            uiCmd = new PbUICommand(600001, this, PbYTZNotificationManager.getIntent(appContext, uri), true);
            PbUIManager.getInstance().execUICommand(uiCmd);
            return true;
        }
        return false;
    }

    private boolean handleShareInstallIntent() {
        PbUICommand uiCmd = null;
        Uri uri = getIntent().getData();
        // Any non-null data URI is consumed here, since both branches return true.
        if (uri != null) {
            // Scheme跳转
            if(uri.getScheme() != null && uri.getScheme().equals(PbShareInstallDataManager.getInstance().getShareInstallAppScheme())){
                PbLog.d("ShareInstall", "schemeRouter");
                uiCmd = new PbUICommand(600001, this, getIntent(), true);
                PbUIManager.getInstance().execUICommand(uiCmd);
                return true;
            } else {
                String start = uri.getScheme() + "://";
                String str = uri.toString();
                String reg = str.replace(start, "");
                Intent kIntent = new Intent();
                kIntent.putExtra("SHARE_URL", reg);
                uiCmd = new PbUICommand(600001, this, kIntent, true);
                PbUIManager.getInstance().execUICommand(uiCmd);
                return true;
            }
        }
        return false;
    }

    private void checkUpdateThenStart() {
        boolean requestedJGList = checkJgSelection();
        // While a list request is pending, the flow continues from onJgListReady.
        if (requestedJGList) {
            PbLog.d(LOG_TAG, "checkUpdateJGList return true");
        } else {
            startInitTasks(true);
        }
    }

    private void startInitTasks(boolean isRunUpdate) {
        // Sets progress to 5, then forwards isRunUpdate to the controller.
        updateStartupProgress(5, PbStartupController.STARTUP_STATE.START_INIT.getName());
        PbStartupUIController.getInstance().start(isRunUpdate);
    }


    private void checkNetworkAndStart() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // Uses the active network; connecting counts as connected. When offline, a dialog that
        // cannot be cancelled is shown.
        boolean netIsActive = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!netIsActive) {
            new PbAlertDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示")
                    .setPositiveButton("确定",
                            v -> onNetworkRetry(conn, v))
                    .setNegativeButton("退出", v -> exitAppOnClick(v))
                    .setMsg(getNoNetworkMessage()).show();
        } else {
            checkUpdateThenStart();
        }
    }

    private void onNetworkRetry(ConnectivityManager conn, View v) {
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        boolean netIsActive = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // If still offline, checkNetworkAndStart shows a new dialog, so this repeats until a
        // network appears or the user exits.
        if (netIsActive) {
            checkUpdateThenStart();
        } else {
            checkNetworkAndStart();
        }
    }

    private static void exitAppOnClick(View view) {
        PbActivityStack.getInstance().AppExit(false);
    }

    private boolean checkIfRelaunch() {
        // Saves the launch intent for the modular manager first. Returns true in two cases: a
        // modular build whose loading finished earlier routes normally, and an existing main
        // activity routes with cancelable false, which finishes this screen unless a push, share
        // or notice intent is present.
        PbSDKModular.getInstance().saveModularIntent(getIntent());
        if (PbSDKModular.getInstance().isModularBoolean() && PbSDKModular.getInstance().isStartLoadingFinish) {//模块加载完成
            PbLog.d("onTextMessage", " pb modular has finished loading last time.");
            enterMainPage(true);
            return true;

        }
        if (PbActivityStack.getInstance().getMainActivity() != null) {
            PbLog.d(LOG_TAG, "PbMainActiviy already exists in the stack, it means this is a relaunch.");
            enterMainPage(false);
            return true;
        }
        return false;
    }

    private void setupWindowFlags() {
        // Full screen, no title bar, transparent window background.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }


    private String getNoNetworkMessage() {
        return "无可用网络,请检查网络";
    }


}
