/*
 * Runs a one-tap phone-number login through the JVerification SDK. It hands off to the app's own
 * verification page when the SDK cannot init, the network check fails, the SDK reports an error
 * other than cancel, or the auth server fails or answers with a code other than 0 and -3. A caller
 * checks useJVerify, then skipJVerifyPage stores the visitor, finish and open-account flags on the
 * singleton and starts initAndAuthorLogin. That method initializes the SDK if needed, styles the
 * auth page through buildUIConfig and calls loginAuth. A success token is posted to the auth
 * server, whose reply either stores login tokens, opens an H5 set-password page, or leads to the
 * fallback page. The guards isSkippedToPobo and isAuthorLoginClicked are reset at each start and
 * keep a later cancel result from also starting a visitor login.
 */
package com.galrero.pbmobile.thirdLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbXingYeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

public class PbJVerifyManager {
    private static final String TAG = "PbJVerifyManager";

    /**
     * Created on the first getInstance call. Its fields live across flows, so the public flags
     * keep what the latest skipJVerifyPage call stored, and the asynchronous SDK and HTTP
     * callbacks read them when they fire.
     */
    private static PbJVerifyManager instance;
    /**
     * Set before each hand-off to the fallback page; gotoVisitorLogin checks it so a later cancel
     * result does not also start a visitor login.
     */
    private boolean isSkippedToPobo = false;//true-已转入自有的认证登录流程【启用自有的登录页面】
    private AlertDialog loadingDialog;

    /**
     * Whether the visitor option is offered; passed to the fallback page and the H5 set-password
     * URL, and required before gotoVisitorLogin will log in as a visitor.
     */
    public boolean bHaveVistorBtn;
    public boolean isNeedFinish;
    /**
     * A value of 1 makes a successful server login start the open-account flow; also passed on to
     * the fallback page.
     */
    public int iKaihuJumpType;
    public boolean isFromStartup;

    private PbJVerifyManager() {

    }

    public static PbJVerifyManager getInstance() {
        if (null == instance) {
            instance = new PbJVerifyManager();
        }
        return instance;
    }

    /**
     * Returns true only when the config-center value reg/oneKeyLogin equals "1", a one-key id is
     * present and the SDK network check passes; the checks short-circuit, so the network check
     * runs only when the first two pass.
     */
    public boolean useJVerify() {
        // 1. 服务器配置中尚未启用 JVerify
        // 2. jgId 尚未获取
        // 3. 网络环境不允许使用 JVerify
        if (!"1".equals(PbGlobalData.getInstance().readFromConfigCenter("reg", "oneKeyLogin"))
                || TextUtils.isEmpty(PbGlobalData.getInstance().getOneKeyId())
                || !isVerifyEnable()) {
            return false;
        }
        return true;
    }

    /**
     * 一键登录判断网络环境
     *
     * @return
     */
    private boolean isVerifyEnable() {
        // The activity on top of PbActivityStack is the context for the SDK's network check.
        final Activity act = PbActivityStack.getInstance().currentActivity();
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(act);
        if (!verifyEnable) {
            Log.d(TAG, "[2016],msg = " + "当前网络环境不支持认证");
            return false;
        }
        return true;
    }

    public void toast(final Context context, final String toastMsg) {
        // Posts to the current activity's UI thread so the toast is shown there whichever thread
        // the caller runs on; the context argument is only used to build the Toast.
        PbActivityStack.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void skipJVerifyPage(boolean bHaveVistorBtn, boolean isNeedFinish, int iKaihuJumpType) {
        // Same as the four-argument form with isFromStartup false.
        skipJVerifyPage(bHaveVistorBtn, isNeedFinish, iKaihuJumpType, false);
    }

    public void skipJVerifyPage(boolean bHaveVistorBtn, boolean isNeedFinish, int iKaihuJumpType, boolean isFromStartup) {
        // The flags are kept on the singleton because the init, auth and HTTP callbacks read them
        // later instead of receiving them as arguments.
        this.bHaveVistorBtn = bHaveVistorBtn;
        this.isNeedFinish = isNeedFinish;
        this.iKaihuJumpType = iKaihuJumpType;
        this.isFromStartup = isFromStartup;

        initAndAuthorLogin(PbActivityStack.getInstance().currentActivity());
    }

    public void initAndAuthorLogin(final Activity activity) {
        // Both guards are cleared so values left by an earlier run cannot block gotoVisitorLogin
        // in this one.
        isSkippedToPobo = false;
        isAuthorLoginClicked = false;
        final long startTime = System.currentTimeMillis();
        Log.d(TAG, "init start----->");
        // An SDK already initialized by an earlier run goes straight to the auth page; otherwise
        // init runs and its callback continues the flow.
        if (JVerificationInterface.isInitSuccess()) {
            Log.d(TAG, "init success----->");
            startLoginAuth(activity);
        } else {
            JVerificationInterface.init(getAppContext(), 10000, new RequestCallback() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onResult(int code, Object result) {
                    // The result object is cast to String for logging and for the failure message.
                    onInitResult(code, (String) result);
                }

                @SuppressLint("DefaultLocale")
                private void onInitResult(int code, String result) {
                    Log.d(TAG, "init thread " + Thread.currentThread().getName());
                    final long consists = System.currentTimeMillis() - startTime;
                    Log.d(TAG, "init onResult code = " + code + " msg = " + result + " consists = " + consists);

                    // 8000 is the only init result that continues to the auth page; any other code
                    // marks the hand-off and opens the fallback page with the stored flags.
                    if (code == 8000) {
                        startLoginAuth(activity);
                    } else {
                        // 初始化失败
                        Log.d(TAG, String.format("一键登录初始化失败[%d:%s]，跳转我们的认证登录", code, result));
                        isSkippedToPobo = true;
                        PbRegisterManager.getInstance().skipPoboVerifyPage(bHaveVistorBtn, isNeedFinish, iKaihuJumpType);
                    }
                }
            });
            // SDK debug logging is switched off after init has been started.
            JVerificationInterface.setDebugMode(false);
        }
    }

    private void startLoginAuth(Activity activity) {
        doLoginAuth(activity);
    }

    /**
     * Set when the custom author-login image is tapped; gotoVisitorLogin checks it so a cancel
     * result after that tap does not also start a visitor login.
     */
    private boolean isAuthorLoginClicked = false;

    private void doLoginAuth(final Activity activity) {
        // Checked again because this can run after an asynchronous init; on failure the fallback
        // page opens instead of the SDK page.
        if (!isVerifyEnable()) {
            isSkippedToPobo = true;
            PbRegisterManager.getInstance().skipPoboVerifyPage(bHaveVistorBtn, isNeedFinish, iKaihuJumpType);
            return;
        }
        Log.d(TAG, "loginAuth start---->");

        // The UI config must be set before loginAuth so the auth page it opens uses this layout.
        applyCustomUi(false);

        JVerificationInterface.loginAuth(activity, false, new VerifyListener() {
            @Override
            public void onResult(int code, String result, String operator) {
                Log.d(TAG, "loginAuth onResult code=" + code + ",message=" + result + ", operator=" + operator);
                // 6000 carries the login token in result, which goes to the auth server; every
                // code other than 6000 and 6002 opens the fallback page.
                if (code == 6000) {
                    procJiguangAuthLoginSucceed(activity, result);
                } else if (code == 6002) {
                    // 6002 - 用户取消登录
                    gotoVisitorLogin();
                } else {
                    onLoginAuthFailed();
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                Log.d(TAG, "loginAuth onEvent cmd=" + cmd + ",message=" + msg);
            }
        });
    }

    private void onLoginAuthFailed() {
        // 跳转自有的认证登录页面
        skipToPoboLogin();
    }

    /**
     * Marks the hand-off before opening the fallback page, then closes the SDK auth page so only
     * the app's own page remains.
     */
    private void skipToPoboLogin() {
        isSkippedToPobo = true;
        PbRegisterManager.getInstance().skipPoboVerifyPage(bHaveVistorBtn, isNeedFinish, iKaihuJumpType);
        JVerificationInterface.dismissLoginAuthActivity();
    }

    public String JVerifyURL;

    /**
     * Reads reg/authUrl from the config center once and caches it in the public field, so later
     * config changes are not seen. An empty value falls back to the built-in base, which ends with
     * a slash so endpoint paths can be appended directly.
     */
    public String getJVerifyURL() {
        if (JVerifyURL != null) return JVerifyURL;

        JVerifyURL = PbGlobalData.getInstance().readFromConfigCenter("reg", "authUrl");
        if (TextUtils.isEmpty(JVerifyURL)) {
            JVerifyURL = "https://203.0.113.6:8111/pbauth/";
        }
        return JVerifyURL;
    }

    /**
     * Posts the SDK token with organization, device, uuid and version fields as a JSON body to
     * fastLogin/onekeyLogin under the auth base URL, and branches on the reply's code field. The
     * context is also cast to FragmentActivity when an open-account flow follows.
     */
    public void procJiguangAuthLoginSucceed(final Context context, String token) {
        String url = getJVerifyURL();
        url += "fastLogin/onekeyLogin";

        PbAsyncHttpClient httpClient = new PbAuthAsynHttpClient();
        httpClient.setTimeout(60 * 1000);

        JSONObject paramObj = new JSONObject();
        paramObj.put("code", token);
        paramObj.put("orgNumber", PbGlobalData.getInstance().getJGID());
        paramObj.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        paramObj.put("uuid", PbGlobalData.getInstance().getUUID());
        paramObj.put("version", PbGlobalData.getInstance().getAppResAndInnerVer());

        StringEntity entity = null;
        try {
            // If this constructor throws UnsupportedEncodingException, the catch at the end prints
            // it and no request is posted.
            entity = new StringEntity(paramObj.toJSONString(), "utf-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");
            String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
            String contentType = "application/json";
            PbBinaryHttpResponseHandler responseHandler = new PbBinaryHttpResponseHandler(allowedTypes) {
                @Override
                protected void handleMessage(Message message) {
                    // Exceptions thrown while dispatching the response to the callbacks below are
                    // printed and do not propagate out of the handler.
                    try {
                        super.handleMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    // The body is decoded with the platform default charset.
                    String responseStr = new String(binaryData);
                    PbLog.d(TAG, responseStr);
                    Object parsed = JSONValue.parse(responseStr);
                    // Any reply that does not parse to a JSON object leaves this null and leads to
                    // the fallback page.
                    JSONObject responseJson = parsed instanceof JSONObject ? (JSONObject) parsed : null;
                    if (responseJson != null) {
                        String jsonCode = responseJson.getAsString("code");
                        if ("0".equals(jsonCode)) {
                            //成功 填充交易token 到数据层
                            JSONObject jsonObj = (JSONObject) responseJson.get("obj");
                            // Written to global data and also copied locally. For example,
                            // iKaihuJumpType 1 sets it true and starts procFutureOpenAccount after
                            // doSuccessRegister; any other value skips that step.
                            PbGlobalData.getInstance().isKaihuJumpAuto = (iKaihuJumpType == 1);
                            boolean bPendingKaihu = PbGlobalData.getInstance().isKaihuJumpAuto;
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonObj, true);
                            PbRegisterManager.getInstance().doSuccessRegister();
                            if (bPendingKaihu) {
                                PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<FragmentActivity>((FragmentActivity) context));
                            }
                            JVerificationInterface.dismissLoginAuthActivity();
                        } else if ("-3".equals(jsonCode)) {
                            JSONObject jsonObj = (JSONObject) responseJson.get("obj");
                            if (jsonObj != null) {
                                // 打开H5设置密码页面
                                String regid = jsonObj.getAsString("regid");
                                // regid is URI-encoded so characters such as & or # cannot break
                                // the query string; visitor is 1 when the visitor option is
                                // offered, else 0.
                                String encodedRegid = Uri.encode(regid);
                                String url = String.format("web1/modules/reg/index.html#/setPassword?oneKeyReg=1&regid=%s&visitor=%d", encodedRegid, bHaveVistorBtn ? 1 : 0);
                                url = PbConfManager.getInstance().getValidUrl(url);
                                Intent intent = new Intent();
                                intent.putExtra("url", url);
                                PbUICommand _command = new PbUICommand(900005,
                                        PbActivityStack.getInstance().currentActivity(), intent, false);
                                PbUIManager.getInstance().execUICommand(_command);
                                JVerificationInterface.dismissLoginAuthActivity();
                            } else {
                                String errMsg = responseJson.getAsString("msg");
                                toast(context, String.format("一键登录失败:%s[%s]，建议使用其它登录方式", errMsg, jsonCode));
                            }
                        } else {
                            String errMsg = responseJson.getAsString("msg");
                            toast(context, String.format("一键登录失败:%s[%s]，建议使用其它登录方式", errMsg, jsonCode));
                            skipToPoboLogin();
                        }
                    } else {
                        skipToPoboLogin();
                    }
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    super.onFailure(error, response);
                    // A network or HTTP failure also sends the user to the app's own page.
                    skipToPoboLogin();
                }
            };
            // The request uses the global application context rather than the context argument.
            httpClient.post(PbGlobalData.getInstance().getContext(), url, entity, contentType, responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // ==================配置页面元素===================
    private Context getAppContext() {
        return PbGlobalData.getInstance().getContext();
    }

    private void applyCustomUi(boolean isCustomBtn) {
        JVerifyUIConfig uiConfig = buildUIConfig(isCustomBtn);
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
    }

    /**
     * The SDK draws the logo, number field, slogan, login button and privacy bar at fixed Y
     * offsets. Custom views add a close button, an other-login button and, when useAuthorLogin is
     * true, an author-login image with a caption.
     */
    private JVerifyUIConfig buildUIConfig(boolean isCustomBtn) {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();

        final ImageView loadingView = new ImageView(getAppContext());
        loadingView.setImageResource(R.drawable.umcsdk_load_dot_white);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);


        //自定义关闭按钮
        ImageButton imgBtn = new ImageButton(getAppContext());
        imgBtn.setImageResource(R.drawable.pb_hq_detail_landscape_to_portrait);
        imgBtn.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams imgBtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins and paddings are raw pixels, unlike the dp-converted sizes below.
        imgBtnLp.setMargins(30, 30, 0, 0);
        imgBtn.setLayoutParams(imgBtnLp);
        imgBtn.setPadding(20, 20, 20, 20);

        TextView tvLogMethod = new TextView(getAppContext());
        tvLogMethod.setText("其它登录方式");
        tvLogMethod.setTextColor(getAppContext().getResources().getColor(R.color.pb_color4_grey));
        tvLogMethod.setBackgroundResource(R.drawable.pb_grey_button_for_other_login);
        tvLogMethod.setTextSize(15);
        // 305 x 38 dp are the same numbers passed to setLogBtnWidth and setLogBtnHeight below.
        RelativeLayout.LayoutParams rlTvLogMethod = new RelativeLayout.LayoutParams(dipToPx(getAppContext(), 305), dipToPx(getAppContext(), 38));
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        rlTvLogMethod.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rlTvLogMethod.setMargins(0, dipToPx(getAppContext(), 310), 0, 0);
        tvLogMethod.setLayoutParams(rlTvLogMethod);
        tvLogMethod.setGravity(Gravity.CENTER);

        // The privacy bar offset is the screen height minus 438 dp, computed in pixels with
        // PbViewTools and converted back with px2dip for setPrivacyOffsetY.
        int heightPoint = PbViewTools.getScreenSize(getAppContext()).heightPixels - PbViewTools.dip2px(438);
        int privacyHeightPoint = PbViewTools.px2dip(getAppContext(), heightPoint);

        boolean useAuthorLogin = PbXingYeManager.getInstance().useAuthorLogin();
        ImageView imgCustomBtn = null;
        TextView tvCustomBtn = null;
        if (useAuthorLogin) {
            // ImageView实现居中按钮
            imgCustomBtn = new ImageView(getAppContext());
            imgCustomBtn.setImageResource(R.drawable.pb_xy_jiguang_login);
            // A generated id is needed because the caption's ABOVE rule refers to this view by id.
            imgCustomBtn.setId(View.generateViewId());
            RelativeLayout.LayoutParams imgBtnLayout = new RelativeLayout.LayoutParams(dipToPx(getAppContext(), 40), dipToPx(getAppContext(), 40));
            // Pinned to the bottom center 60 dp up, with the caption placed 10 dp above it.
            imgBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            imgBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            imgBtnLayout.setMargins(0, 0, 0, dipToPx(getAppContext(), 60));
            imgCustomBtn.setLayoutParams(imgBtnLayout);

            // TextView实现居中文字
            tvCustomBtn = new TextView(getAppContext());
            tvCustomBtn.setText("兴业银行集团统一用户入口");
            tvCustomBtn.setTextColor(0xFF999999);
            tvCustomBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            RelativeLayout.LayoutParams tvBtnLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvBtnLayout.addRule(RelativeLayout.ABOVE, imgCustomBtn.getId());
            tvBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            tvBtnLayout.setMargins(0, 0, 0, dipToPx(getAppContext(), 10));
            tvCustomBtn.setLayoutParams(tvBtnLayout);
        }

        // setPrivacyState appears twice in this chain; the call with false comes later.
        builder.setAuthBGImgPath("main_bg") //设置背景图片
                .setNavHidden(true)
                .setLogoWidth(70)  //logo宽高
                .setLogoHeight(70)
                .setLogoHidden(false) //是否隐藏logo界面
                .setNumberColor(0xff1a1a1a) //设置手机号码字体颜色
                .setNumberSize(18) //设置手机号码字体大小
                .setLogBtnText("本机号码一键登录") //设置登录按钮文字
                .setLogBtnTextColor(0xffffffff) //设置登录按钮文字颜色
                .setLogBtnImgPath("pb_blue_button_press_selector") //设置登录按钮图片
                .setLogBtnHeight(38)
                .setLogBtnWidth(305)
                .setAppPrivacyOne("用户协议", PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl")) //设置开发者隐私条款1名称和URL(名称，URL)
                .setAppPrivacyTwo("隐私条款", PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl")) //设置开发者隐私条款2名称和URL(名称，URL)
                .setAppPrivacyColor(0xffa3a3a3, 0xff3f65c6) //隐私条款名称颜色
                .setUncheckedImgPath("pb_sg_checkbox_unchecked") //设置复选框未选中时的图片
                .setCheckedImgPath("pb_sg_checkbox_checked") //设置复选框选中时的图片
                .setPrivacyCheckboxSize(15) //设置复选框尺寸
                .setPrivacyTextSize(12) //设置隐私条款文字大小
                .setSloganTextColor(0xffa3a3a3) //设置slogan文字颜色
                .setSloganTextSize(12)  //设置slogan文字大小
                .setLogoImgPath("pb_icon")//设置logo图片
                .setPrivacyState(true) //设置隐私条款是否默认勾选
                .setNavTransparent(false)
                .setLogoOffsetY(80) //设置Logo相对于导航栏下边缘Y偏移
                .setNumFieldOffsetY(180)
                .setSloganOffsetY(210)
                .setLogBtnOffsetY(254)//设置登录按钮Y偏移
                .setPrivacyOffsetY(privacyHeightPoint)  //用于指定隐私栏y方向的位置
                .setPrivacyTextWidth(285) //隐私栏文字宽度
                .setPrivacyOffsetX(15) //隐私栏x方向的偏移量
                // 设置隐私条款默认不勾选
                .setPrivacyState(false)
                .addCustomView(tvLogMethod,
                        false, new JVerifyUIClickCallback() {
                            @Override
                            public void onClicked(Context context, View view) {
                                // Opens the app's own verification page and closes the SDK page.
                                skipToPoboLogin();
                            }
                        })
                .addCustomView(imgBtn, false, new JVerifyUIClickCallback() {
                    // Only closes the SDK page; isSkippedToPobo stays false.
                    @Override
                    public void onClicked(Context context, View view) {
                        // 关闭登录页
                        JVerificationInterface.dismissLoginAuthActivity();
                    }
                });
        if (useAuthorLogin) {
            // Added only when the author-login option is enabled; tapping the caption only logs.
            builder = builder.addCustomView(imgCustomBtn, false, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                    Log.d(TAG, "onClicked: 兴业认证登录 ImageView");
                    // Requests the author-login page URL with the visitor flag before the SDK page
                    // is dismissed.
                    PbRegisterManager.getInstance().reqAuthorLoginPageUrl(bHaveVistorBtn);
                    // Set after the call, which may start a new flow that clears the flags.
                    isAuthorLoginClicked = true;
                    JVerificationInterface.dismissLoginAuthActivity();
                }
            }).addCustomView(tvCustomBtn, false, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                    Log.d(TAG, "onClicked: 兴业认证登录TextView");
                }
            });
        }
        return builder.build();
    }

    /**
     * Acts only on a cancel result that did not follow a hand-off to the fallback page or a tap on
     * the author-login image, and only when the visitor option is offered.
     */
    private void gotoVisitorLogin() {
        if (!isSkippedToPobo && !isAuthorLoginClicked && bHaveVistorBtn) {
            // 游客登录
            int err_code = PbRegisterManager.getInstance().doLogin(false);
            if (err_code != -1) {
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                PbGlobalData.getInstance().deleteTokenFile();
            }
            Log.d(TAG, "gotoVisitorLogin: complete ");
        }
    }

    /**
     * 展示加载对话框
     */
    public void showLoadingDialog(Activity activity) {

        // Any dialog still showing is dismissed first, so the field always refers to the newest
        // loading dialog.
        dismissLoadingDialog();

        loadingDialog = new AlertDialog.Builder(activity).create();
        // An empty ColorDrawable is transparent, so only the layout is drawn.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes search and back. Together with setCancelable(false),
                // this means the user cannot close the dialog; only dismissLoadingDialog does.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        loadingDialog.show();
        // Set after show(), so the layout the AlertDialog installs when first shown does not
        // replace this one.
        loadingDialog.setContentView(R.layout.pb_one_key_loading_alert);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    public void delPreLoginCache() {
    }

    /**
     * 隐藏对话框
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dp和px转换
     */
    private int dipToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel. For example, 305 dp at density 2.0 gives 305*2 + 0.5 =
        // 610.5, cast to 610; at density 1.5 it gives 458. If reading the density throws, the dp
        // value is returned unconverted.
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
    }

}
