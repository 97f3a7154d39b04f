/*
 * Runs the startup screen: once the privacy prompt is agreed, it initializes the data API, login
 * and push setup, shows a stored splash ad, and advances a progress bar as real-time and
 * historical quote events arrive over EventBus. Both quote streams must report completion, with
 * mShowActivity true, before initCompleted fetches the notice and jumpNavigation routes to a
 * notice or to MainActivity. Results from child screens and extras on new intents re-enter the
 * same jumpNavigation path, and onRestart repeats the API init when the app comes back from the
 * background.
 */
package com.dradevik.hwqh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.NotifyInfo;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.util.EsAppManager;
import com.zenbenia.ui.util.EsLanguageHelper;
import com.zenbenia.ui.util.EsPictureFileHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsProcessBarView;
import com.dradevik.hwqh.view.PrivacyDialog;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理启动初始化工作，包括公告通知等信息
 *
 */
@Route(path = "/estar/startActivity")
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the ad WebViewActivity; any result with it sets mShowActivity back to true
     * and retries initCompleted.
     */
    private static final int S_STATE_ADVERT_REQUEST_CODE = 1000;

    private EsProcessBarView mProcessBarView;
    private TextView mTextView;
    private static final String TAG = "StartActivity";

    /**
     * Counts progress steps: initProcess gives 1, one pass through each of the six quote steps
     * brings it to 7, and initCompleted sets it straight to TOTAL_PROCESS (8).
     */
    private int mCurrentProgress = 0;
    private static final int TOTAL_PROCESS = 8;

    private boolean mIsQuoteInitCompleted;//是否实时行情初始化
    private boolean mIsHQuoteInitCompleted;//是否历史行情初始化完成
    /**
     * Set only in initCompleted, so jumpNavigation calls made before both quote streams finish see
     * null and go straight to MainActivity.
     */
    private NotifyInfo mNotifyInfo;

    /**
     * Gate read by initCompleted; navigation after the quote streams finish happens only while
     * this is true.
     */
    private boolean mShowActivity;
    private String mLocalVersion;
    private EsCustomTipsDialog mDialog;

    private PrivacyDialog mPrivacyDialog;
    /**
     * True only when initEstarLogin returns 2; it makes the ad background clickable and onClick
     * act.
     */
    private boolean mClickable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_es_start_loading);
        // When other activities already sit below this one in the task, a fresh launcher MAIN
        // intent just finishes this copy so the existing task is shown instead of a second start
        // screen.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Nothing is initialized until the privacy confirmation is stored; otherwise the dialog's
        // agree callback runs the same initData and initWidget pair.
        boolean isPrivacyConfirm = EsSPHelper.getPrivacyConfirm(this);
        if (!isPrivacyConfirm) {
            showPrivacyDialog();
        } else {
            // initData must run before initWidget: initAPI sets mClickable, which
            // showAdvertisement reads to decide whether the layout accepts clicks.
            initData();
            initWidget();
        }
    }

    //初始化控件
    protected void initWidget () {
        mTextView = findViewById(R.id.tv_start_loading);
        initProcess();
        showAdvertisement();
    }

    private void showPrivacyDialog() {
        // Back exits the whole app; agree stores the confirmation before initData, so the check at
        // the top of jumpNavigation passes on every later call.
        mPrivacyDialog = new PrivacyDialog(this);
        mPrivacyDialog.setCallback(new PrivacyDialog.PrivacyDialogCallback() {
            @Override
            public void onClickPrivacy() {
                navigationPrivacy();
            }

            @Override
            public void onClickDisclaimer() {
                navigationDisclaimer();
            }

            @Override
            public void onClickBack() {
                finish();
                EsAppManager.getAppManager().AppExit(StartActivity.this);
            }

            @Override
            public void onClickAgree() {
                EsSPHelper.setPrivacyConfirm(StartActivity.this, true);
                initData();
                initWidget();
            }
        });
        mPrivacyDialog.show();
    }

    /**
     * 是否显示启动页广告
     */
    private void showAdvertisement() {
        SharedPreferences sp = EsSPHelper.getSP(this);
        // Dates are compared as yyyy-MM-dd strings; each missing stored key defaults to today, so
        // an unconfigured ad window spans exactly today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowTime = format.format(new Date());
        String updateTime = sp.getString("FUpdateTime", nowTime);
        boolean isNeedShow = EsPictureFileHelper.isNeedUsePic(
                sp.getString("FStartTime", nowTime),
                sp.getString("FEndTime", nowTime), nowTime);
        if (isNeedShow) {
            // The cached picture is looked up by its stored update date; no bitmap leaves the
            // default background in place.
            Bitmap bitmap = EsPictureFileHelper.getLocalPic(this, updateTime);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
                Window window = getWindow();
                if (window != null) {
                    // Hides the navigation bar so the ad image fills the screen.
                    window.getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                    window.setBackgroundDrawable(drawable);
                }
            }
        }

        String url = sp.getString("FADUrl", "");
        // The layout takes clicks only when an ad URL is stored and login allowed it, which is why
        // initAPI must have run first.
        if (!TextUtils.isEmpty(url) && mClickable) {
            RelativeLayout mainLayout = findViewById(R.id.rl_loading_main);
            mainLayout.setOnClickListener(this);
        }
    }

    protected void initData() {
        mLocalVersion = EsUIApi.getVersion(getApplication());
        initAPI();
    }

    private void initAPI() {
        String packageNo = EsUIApi.getAppMetaStr(this, "packageNoStr");
        int initResult = EsDataApi.initDataAPI(getApplication(), packageNo);
        // Negative init codes show the error dialog and stop; positive codes skip quote startup
        // and navigate at once; only 0 continues below.
        if (initResult < 0) {
            showErrorDialog(initResult);
            return;
        }

        if (initResult > 0) {
            jumpNavigation();
            return;
        }

        // Resets the completion flags so both streams must report again whenever initAPI reruns,
        // for example from onActivityResult.
        mShowActivity = true;
        mIsHQuoteInitCompleted = false;
        mIsQuoteInitCompleted = false;

        mClickable = false;

        int loginStatus = EsUIApi.initEstarLogin(this);
        if (loginStatus == 2) {
            mClickable = true;
        }

        //注册订阅者，整个过程接收行情事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered before startUpDataAPI so quote events raised during startup reach the
            // subscribers; the isRegistered guard prevents a second registration when initAPI runs
            // again, which EventBus would reject.
            EventBus.getDefault().register(this);
        }

        // Same sign convention as initDataAPI: negative shows an error, positive navigates
        // directly, 0 sets up the push service.
        int startCode = EsDataApi.startUpDataAPI();
        if (startCode < 0) {
            showErrorDialog(startCode);
        } else if (startCode > 0) {
            jumpNavigation();
        } else {
            //初始化 Push 接口
            EsUIApi.initConfiguration(getApplicationContext());
            PushManager.getInstance().initialize(getApplicationContext());
            if (EsUIApi.isDebug(this)) {
                PushManager.getInstance().setDebugLogger(getApplicationContext(), new IUserLoggerInterface() {
                    @Override
                    public void log(String s) {
                        EsLog.i(TAG, s);
                    }
                });
            }

            Tag versionTag = new Tag();
            versionTag.setName(EsUIApi.getVersion(getApplication()));
            // Tags this device with the current app version; the current time in milliseconds is
            // passed as the request's serial string.
            int userTagResult = PushManager.getInstance().setTag(getApplicationContext(), new Tag[]{versionTag}, "" + System.currentTimeMillis());
            EsLog.d(TAG, "PUSH TAG = " + userTagResult);
        }
    }

    @Override
    public void onClick(View view) {
        if (mClickable) {
            // With mShowActivity false, initCompleted will not navigate even after both quote
            // streams finish; it becomes true again in initAPI or on the ad page's
            // S_STATE_ADVERT_REQUEST_CODE result.
            mShowActivity = false;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", EsSPHelper.getSP(this).getString("FADUrl", ""));
            startActivityForResult(intent, S_STATE_ADVERT_REQUEST_CODE);
        }
    }

    /**
     * 弹出错误提示框
     *
     * @param errorCode ：错误代码
     */
    private void showErrorDialog(final int errorCode) {
        // The code is appended in parentheses so the user can report it, e.g. -3 shows as the tips
        // text followed by "(-3)".
        String message = getString(R.string.es_base_view_tips) + "(" + errorCode + ")";
        EsCustomTipsDialog dialog = EsCustomTipsDialog.create(this, message, getString(R.string.start_init_error));
        dialog.setCancelListener(new EsCustomTipsDialog.EsCustomTipsDialogListener() {
            @Override
            public void onCancel() {
                StartActivity.this.finish();
                // Cancelling any startup error closes the activity and exits the app; there is no
                // retry.
                EsAppManager.getAppManager().AppExit(StartActivity.this.getBaseContext());
            }
        });
        // Skipped when the activity is already finishing, since a dialog cannot be shown on a
        // closing window.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void processUpdate () {
        // Each stage adds exactly one step; repeated events keep adding, so the bar can pass 7
        // before initCompleted.
        mCurrentProgress += 1;
        if (mProcessBarView != null) {
            mProcessBarView.setProgress(mCurrentProgress);
        }
    }

    /**
     * 初始化过程条
     */
    protected void initProcess () {
        if (mTextView != null) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(getString(R.string.start_loading_init));
        }

        mProcessBarView = findViewById(R.id.pb_start_loading);
        if (mProcessBarView != null) {
            mProcessBarView.setVisibility(View.VISIBLE);
            mProcessBarView.setMax(TOTAL_PROCESS);
        }
        processUpdate();
    }

    //开始连接实时行情
    protected void connected () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_quote_connect));
        }
        processUpdate();
    }

    //实时行情连接成功，开始登录
    protected void quoteLogged () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_quote_login));
        }
        processUpdate();
    }

    //实时行情初始化完成
    protected void qInitCompleted () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_quote_init));
        }
        processUpdate();
        mIsQuoteInitCompleted = true;
        initCompleted();
    }

    //开始连接历史行情
    protected void hConnected () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_his_connect));
        }
        processUpdate();
    }

    //历史行情连接成功，开始登录
    protected void hisLogged () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_his_login));
        }
        processUpdate();
    }

    //历史行情初始化完成
    protected void hInitCompleted () {
        if (mTextView != null) {
            mTextView.setText(getString(R.string.start_loading_his_init));
        }
        processUpdate();
        mIsHQuoteInitCompleted = true;
        initCompleted();
    }

    /**
     * 已初始化行情，初始化完成，进度条给到最后一个节点后，判断是否跳转 Notice Activity
     */
    protected void initCompleted() {
        // Called by both completion handlers, so navigation happens only on whichever finishes
        // second; if onClick cleared mShowActivity, the ad result handler calls this again.
        if (mIsQuoteInitCompleted && mIsHQuoteInitCompleted && mShowActivity) {
            mCurrentProgress = TOTAL_PROCESS;
            if (mProcessBarView != null) {
                mProcessBarView.setProgress(mCurrentProgress);
            }
            mNotifyInfo = EsDataApi.getNotifyInfo();
            jumpNavigation();
        }
    }

    /**
     * 当前弹窗通知是否有效
     *
     * @param notifyInfo ：需要显示的信息
     */
    private boolean isNeedNotice(NotifyInfo notifyInfo) {
        // A notice counts as new only if its ID differs from the last stored one and today falls
        // within its start and end dates.
        if (notifyInfo == null) { //无弹窗
            return false;
        }
        long oldNoticeId = EsSPHelper.getNoticeId(this);
        if (oldNoticeId == notifyInfo.getMsgNotifyID()) {//已显示
            return false;
        }

        //判断日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowTime = format.format(new Date());
        // The same date-window check used for the splash ad decides whether today is inside the
        // notice period.
        return (EsPictureFileHelper.isNeedUsePic(notifyInfo.getMsgNotifyStartDate(),
                notifyInfo.getMsgNotifyEndDate(), nowTime));
    }

    /**
     * 显示通知
     *
     * @param content ：通知内容
     */
    private void showNoticeDialog(String content) {
        mDialog = EsCustomTipsDialog.create(this,
                getString(R.string.es_activity_notice_title), content);
        // Outside taps and the back key are disabled so the only way out is the cancel listener,
        // which continues navigation.
        mDialog.setCancelable(false);
        mDialog.setCancelListener(new EsCustomTipsDialog.EsCustomTipsDialogListener() {
            @Override
            public void onCancel() {
                // By now navigationNotice has stored this notice's ID, so jumpNavigation finds it
                // already shown and goes to MainActivity.
                jumpNavigation();
                mDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            mDialog.show();
        }

    }

    /**
     * 是否需要显示弹窗信息
     */
    private void jumpNavigation() {
        // a statement agreed on a page that the privacy dialog links to: the start goes on once the dialog is agreed
        if (!EsSPHelper.getPrivacyConfirm(this)) {
            return;
        }
        // Every navigation path funnels through here: a fresh notice goes to navigationNotice,
        // otherwise MainActivity is started and this activity finishes.
        boolean isNeedNotice = isNeedNotice(mNotifyInfo);
        if (isNeedNotice) {
            navigationNotice();
        } else {
            navigationMain();
        }
    }

    /**
     * Es免责声明页面跳转
     */
    protected void navigationDisclaimer() {
        EsUIApi.startDisclaimerActivity(this);
    }

    /**
     * Es隐私策略页面跳转
     */
    protected void navigationPrivacy() {
        EsUIApi.startPrivacyActivity();
    }

    /**
     * Es系统公告页面跳转
     */
    protected void navigationNotice() {
        // Type 'T' shows the notice text in a dialog here; any other type opens the notice screen,
        // which later returns through onNewIntent or onActivityResult.
        if (mNotifyInfo.getMsgNotifyType() == 'T') {
            showNoticeDialog(mNotifyInfo.getMsgNotifyData());
        } else {
            EsUIApi.startNoticeActivity();
        }
        // Stored in both cases so the next jumpNavigation call treats this notice as already
        // shown.
        EsSPHelper.setNoticeId(getApplicationContext(), mNotifyInfo.getMsgNotifyID());
    }

    /**
     * Es主页面页面跳转
     */
    protected void navigationMain() {
        EsLog.d(TAG, "navigationMain");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EsLog.d(TAG, "onActivityResult(), requestCode : " + requestCode);
        // Each request code is handled separately: 202 stores mLocalVersion via setStateConfirm
        // and navigates on 102, or clears it and exits on 103; 301 exits on 302 and otherwise
        // opens MainActivity; 401 navigates only on RESULT_OK.
        if (requestCode == 202) {
            if (resultCode == 102) {
                EsSPHelper.setStateConfirm(this, mLocalVersion);
                jumpNavigation();
            } else if (resultCode == 103) {
                EsSPHelper.setStateConfirm(this, "");
                finish();
                EsAppManager.getAppManager().AppExit(StartActivity.this);
            }
        } else if (requestCode == S_STATE_ADVERT_REQUEST_CODE) {
            mShowActivity = true;
            initCompleted();
        } else if (requestCode == 301) {
            if (resultCode == 302) {
                finish();
                EsAppManager.getAppManager().AppExit(StartActivity.this);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (requestCode == 401) {
            if (resultCode == RESULT_OK) {
                jumpNavigation();
            }
        } else {
            // Any other request code reruns the full initAPI sequence.
            initAPI();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras read as -1 and match neither branch, so an intent without them does
        // nothing here.
        int privacyType = intent.getIntExtra("EsPrivacyActivity", -1);
        int noticeCode = intent.getIntExtra("EsNoticeActivity", -1);
        int updateCode = intent.getIntExtra("UpdateActivity", -1);
        if (privacyType == 105
                || noticeCode == 601
                || updateCode == 701) {
            // Any one of these three codes continues navigation; privacy code 104 exits instead.
            jumpNavigation();
        } else if (privacyType == 104) {
            finish();
            EsAppManager.getAppManager().AppExit(StartActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration only happens when initAPI reaches that step, so the check avoids
        // unregistering a subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EsLog.d(TAG, "onDestroy");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language before any resources or layouts are
        // loaded.
        super.attachBaseContext(EsLanguageHelper.attachBaseContext(newBase, EsLanguageHelper.mNewLanguageType));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when the app is flagged as returning from the background, and not while the
        // notice or privacy dialog is open.
        if (!EsUIApi.IsBackground) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        String packageNo = EsUIApi.getAppMetaStr(this, "packageNoStr");
        // Repeats both init calls; navigation happens only when init returns a positive code and
        // startup returns 0, and all other results are ignored here.
        int initResult = EsDataApi.initDataAPI(getApplication(), packageNo);
        int startCode = EsDataApi.startUpDataAPI();
        if (initResult > 0 && startCode == 0) {
            jumpNavigation();
        }
    }

    /**
     * 实时行情事件接收
     *
     * @param event ： 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        // Delivered on the main thread, so the handlers can update the views directly.
        final int action = event.getAction();
        EsLog.w(TAG, "initCallBack quote event= " + action);
        switch (action) {
            case 1:
                connected();
                break;
            case 3:
            case 4:
                // Actions 3 and 4 both show the server error code from the event, and cancelling
                // that dialog exits the app.
                showErrorDialog(event.getSrvErrorCode());
                break;
            case 33:
                quoteLogged();
                break;
            case 34:
                qInitCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * 历史行情事件接收
     *
     * @param event ：事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hisQuoteEvent(HisQuoteEvent event) {
        // Same flow as quoteEvent with 65 and 66 as the login and completion actions;
        // hInitCompleted then checks whether the real-time stream has also finished.
        final int action = event.getAction();
        EsLog.w(TAG, "initCallBack his event= " + action);
        switch (action) {
            case 1:
                hConnected();
                break;
            case 3:
            case 4:
                showErrorDialog(event.getSrvErrorCode());
                break;
            case 65:
                hisLogged();
                break;
            case 66:
                hInitCompleted();
                break;
            default:
                break;
        }
    }
}
