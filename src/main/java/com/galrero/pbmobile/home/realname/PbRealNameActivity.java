/*
 * Hosts a face-verification web page in a WebView and ends when the app is reopened through an
 * intent whose scheme contains "poboreal". A URL taken from the launching intent is loaded only if
 * it is http or https, and links with the alipays scheme are handed to an external app. File
 * inputs on the page go through H5FaceWebChromeClient, which picks a photo/video mode, asks for
 * runtime permissions through RxPermissions, and opens a chooser whose camera intents write to
 * paths kept in imageCapturePath and videoCapturePath. onActivityResult then takes either the
 * picked URI or a captured file that now exists, passes it to the waiting WebView callback and
 * clears that callback. The capture paths must be set by buildFileChooserIntent before the result
 * arrives, because the result handlers read them.
 */
package com.galrero.pbmobile.home.realname;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 实名认证
 */
public class PbRealNameActivity extends PbBaseActivity {

    /**
     * Tag for all PbLog output in this activity except handleMultiFileResult, which logs under
     * "onActivityResult".
     */
    private static final String logTag = "实名认证";

    /**
     * 支付宝人脸识别 回调 ：poboreal
     */
    public static final String SCHEMA_REAL = "poboreal";

    /**
     * Assigned in initWebView; loadRealNameUrl and onKeyDown use it without a null check, so
     * initWebView must run first.
     */
    private WebView webView;

    /**
     * Waiting callback from the single-URI openFileChooser overloads; handleSingleFileResult
     * completes it once and sets it back to null.
     */
    private ValueCallback<Uri> filePathCallback;

    /**
     * Waiting callback from onShowFileChooser; it is stored only after permission is granted, and
     * any earlier waiting callback is first given null so that page is not left waiting.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    /**
     * These two request codes send onActivityResult to the single-URI or the array handler, so
     * they must stay distinct.
     */
    private final static int REQUEST_CODE_FILE_CHOOSER = 1003;
    private final static int REQUEST_CODE_FILE_CHOOSER_LOLLIPOP = 1004;


    /**
     * Overwritten by each createImageCaptureIntent call, so only the file of the most recently
     * built intent is checked; set to null in video-only mode so a stale photo path cannot become
     * the result.
     */
    private String imageCapturePath; // 图片文件保存路径

    /**
     * Read only by handleMultiFileResult, and only after the photo file is found missing.
     */
    private String videoCapturePath; // 视频文件保存路径

    /**
     * Set to this activity in onCreate; the inner WebViewClient uses it for its toasts.
     */
    private Context context;

    protected ImageView mIvBack;
    protected TextView mTvTitle;

    /**
     * Holds the subscription of the latest permission request; each requestFileChooser call
     * replaces it.
     */
    private Disposable permissionDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The layout must be set before initViews and initWebView look up views by id.
        setContentView(R.layout.activity_alipay_real_name);

        initViews();
        // Must come before loadRealNameUrl, which calls loadUrl on the WebView created here.
        initWebView();
        applyThemeColors();
        loadRealNameUrl();

    }

    /**
     * 加载url
     */
    private void loadRealNameUrl() {

        // A missing or empty "url" extra loads nothing and leaves the page blank.
        String realUrl = getIntent().getStringExtra("url");

        if (!TextUtils.isEmpty(realUrl)) {
            PbLog.d(logTag, "url ---->" + realUrl);
            String scheme = Uri.parse(realUrl).getScheme();
            if (scheme == null
                    || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                PbLog.d(logTag, "unsupported url scheme ---->" + scheme);
                return;
            }
            webView.loadUrl(realUrl);
        }

    }

    private void applyThemeColors() {
        // The colour ids are resolved by PbThemeManager and applied to the page background and the
        // title bar.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_background, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qa_sys_title, "c_2_1");
    }

    private void initViews() {
        mIvBack = findViewById(R.id.img_public_head_left_back);
        mIvBack.setVisibility(View.VISIBLE);
        // The on-screen back arrow closes the activity at once, unlike the hardware back key,
        // which first steps back through WebView history.
        mIvBack.setOnClickListener(v -> onBackClicked(v));

        mTvTitle = findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("人脸识别");
    }


    /**
     * 顶部返回按钮
     */
    private void onBackClicked(View view) {
        finish();
    }


    private void initWebView() {

        webView = (WebView) findViewById(R.id.pbwv_qasys);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // File access and app/DOM/database storage are enabled, but LOAD_NO_CACHE makes the
        // WebView fetch pages from the network instead of its HTTP cache.
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 在Android 4.4系统中，如要使H5支持console，需要注意两点。
        // 第一点就是webview 需要设置 WebChromeClient 类。
        // 第二点是调用开启调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging is switched on only when the app carries FLAG_DEBUGGABLE and runs
            // on API 19 or later.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        CookieManager cookieManger = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
            cookieManger.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManger.setAcceptCookie(true);
        webView.setWebViewClient(new MyWebViewClient());

        // The chrome client receives this activity; its file-chooser paths call back into the
        // outer activity's fields and methods.
        webView.setWebChromeClient(new H5FaceWebChromeClient(this));

        //人脸SDK初始化WebView
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webView, getApplicationContext());
    }

    /**
     * 处理来自支付宝的callback uri
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes handleSchemeCallback read the data of the intent that
        // just arrived instead of the one that first started the activity.
        setIntent(intent);
        PbLog.d(logTag, "onNewIntent");
        handleSchemeCallback();
    }

    private void handleSchemeCallback() {
        Uri uri = getIntent().getData();

        PbLog.d(logTag, "onAlipaySchemeBack uri--->" + uri);
        if (uri != null) {
            String scheme = uri.getScheme();// 获取 scheme
            // The match uses contains, not equals, so a scheme such as "poboreal" or any longer
            // scheme containing it closes the page; an intent without data changes nothing.
            if (!TextUtils.isEmpty(scheme) && scheme.contains(SCHEMA_REAL)) {
                //回调为 poboreal ，实名认证结束
                PbLog.d(logTag, "支付宝人脸识别结束");
                finish();
            }
        }
    }

    /**
     * 处理WebView的页面跳转和加载回调
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for an empty URL consumes it, so nothing is loaded.
            if (TextUtils.isEmpty(url)) return true;
            Uri uri = Uri.parse(url);

            PbLog.d(logTag, "shouldOverrideUrlLoading: url---->" + url);

            String scheme = uri.getScheme();

            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                if (url.endsWith(".apk")) {// apk 链接交给系统处理
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                // Returning false lets the WebView load ordinary http/https pages itself.
                return false;
            } else if (scheme != null && scheme.equals("alipays")) {
                /*
                 当外部应用存在的情况下，直接调出外部应用
                */
                try {
                    // Returning true after launching keeps the WebView from trying to load an
                    // alipays URL, a scheme it cannot handle.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);
                    return true;

                } catch (ActivityNotFoundException e) {
                    // When no app handles the scheme, a toast is shown and false is returned, so
                    // the URL goes back to the WebView.
                    Toast.makeText(context, "先下载支付宝", Toast.LENGTH_SHORT).show();
                    return false;
                } catch (Exception e) {
                    Toast.makeText(context, "打开支付宝其他错误", Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else {
                // Any other scheme, or a URL with no scheme, is left for the WebView to handle.
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * Cancelling here aborts any load whose certificate fails to verify; there is no path that
         * proceeds.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Serves both file-chooser entry points: the openFileChooser overloads use the single-URI
     * callback with no permission request, and onShowFileChooser uses the array callback after
     * permissions are granted.
     */
    class H5FaceWebChromeClient extends WebChromeClient {

        /**
         * The modes are bit flags: IMAGE (1) ORed with VIDEO (2) gives IMAGE_AND_VIDEO (3), which
         * onShowFileChooser relies on.
         */
        public static final int MODE_NONE = 0;
        public static final int MODE_IMAGE = 1;
        public static final int MODE_VIDEO = 2;
        public static final int MODE_IMAGE_AND_VIDEO = 3;

        private Activity hostActivity;

        /**
         * Every origin that asks gets location access at once, with no prompt to the user.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // 对于地理信息进行授权
            callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        H5FaceWebChromeClient(Activity activity) {
            this.hostActivity = activity;

        }

        /**
         * The capture hint is dropped; the call is the same as the two-argument overload.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String accept, String capture) {
            openFileChooser(valueCallback, accept);
        }

        /**
         * The accept type is ignored, and the image-and-video chooser is always built and launched
         * under REQUEST_CODE_FILE_CHOOSER.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            //单个文件回调
            PbRealNameActivity.this.filePathCallback = valueCallback;

            // 构造不同的 intent , 这里面包括了 图片 和 视频
            startActivityForResult(buildFileChooserIntent(true, MODE_IMAGE_AND_VIDEO), REQUEST_CODE_FILE_CHOOSER);
        }

        /**
         * Forwards with an empty accept type, which the two-argument overload ignores anyway.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "");
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            int mode = 0;
            boolean allowVideo = false;
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null) {
                    for (String acceptType : acceptTypes) {
                        if (!TextUtils.isEmpty(acceptType)) {
                            if (acceptType.contains("video")) {
                                mode = mode | MODE_VIDEO;
                                allowVideo = true;
                            } else {
                                mode = mode | MODE_IMAGE;
                            }
                        }
                    }
                }
            }
            // With no usable accept types, e.g. [""] or none at all, both photo and video are
            // offered.
            if (mode == MODE_NONE) {
                mode = MODE_IMAGE_AND_VIDEO;
                allowVideo = true;
            }

            // requestFileChooser always returns true, which tells the WebView the callback will be
            // answered later, after the permission result.
            return requestFileChooser(filePathCallback, allowVideo, mode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while it can; otherwise it closes the activity, and
        // the key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This runs for every request code and always calls recordVideo on WBH5FaceVerifySDK with
        // this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限回调后交给人脸SDK执行视频录制动作
        WBH5FaceVerifySDK.getInstance().recordVideo(this);
    }

    private boolean requestFileChooser(final ValueCallback<Uri[]> filePathCallbackLollipop,
                                       final boolean allowVideo, final int mode) {
        // The video path also asks for RECORD_AUDIO; requestEachCombined emits one combined
        // Permission, granted only if every listed permission is granted.
        if (allowVideo) {
            permissionDisposable = new RxPermissions(this)
                    .requestEachCombined(Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // A callback still waiting from an earlier request gets null
                                // before the new one replaces it.
                                if (PbRealNameActivity.this.filePathCallbackLollipop != null) {
                                    PbRealNameActivity.this.filePathCallbackLollipop.onReceiveValue(null);
                                    PbRealNameActivity.this.filePathCallbackLollipop = null;
                                }
                                //多个文件回调
                                PbRealNameActivity.this.filePathCallbackLollipop = filePathCallbackLollipop;

                                // The chooser is built only after the grant, so the capture paths
                                // are fresh when the chooser is launched.
                                Intent intent = buildFileChooserIntent(allowVideo, mode);
                                Activity activity = PbRealNameActivity.this;
                                activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER_LOLLIPOP);
                            } else {
                                // On denial the page's callback gets null at once so its file
                                // input is released.
                                filePathCallbackLollipop.onReceiveValue(null);
                                // With the global alert flag, a settings dialog shows the camera
                                // and microphone messages; without it, a dialog appears only when
                                // shouldShowRequestPermissionRationale is false, the case the
                                // inline comment calls "don't ask again".
                                if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                    String c_app_name = "";
                                    try {
                                        // If the string lookup throws, the app name stays empty
                                        // and the message is still built.
                                        c_app_name = getResources().getString(R.string.IDS_APP_NAME);
                                    } catch (Exception e) {
                                    }

                                    String strMsg = PbGlobalData.getInstance().getPermissionAlertMsgCamera(c_app_name)
                                            + "\n\n"
                                            + PbGlobalData.getInstance().getPermissionAlertMsgMic(c_app_name);
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbRealNameActivity.this, true, strMsg);
                                } else {
                                    if (!permission.shouldShowRequestPermissionRationale) {
                                        // 勾选了不再提示
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbRealNameActivity.this, false, "相机");
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Same flow as the video branch but without RECORD_AUDIO, and the alert text covers
            // the camera only.
            permissionDisposable = new RxPermissions(this)
                    .requestEachCombined(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                if (PbRealNameActivity.this.filePathCallbackLollipop != null) {
                                    PbRealNameActivity.this.filePathCallbackLollipop.onReceiveValue(null);
                                    PbRealNameActivity.this.filePathCallbackLollipop = null;
                                }
                                //多个文件回调
                                PbRealNameActivity.this.filePathCallbackLollipop = filePathCallbackLollipop;

                                Intent intent = buildFileChooserIntent(allowVideo, mode);
                                Activity activity = PbRealNameActivity.this;
                                activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER_LOLLIPOP);
                            } else {
                                filePathCallbackLollipop.onReceiveValue(null);
                                if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                    String c_app_name = "";
                                    try {
                                        c_app_name = getResources().getString(R.string.IDS_APP_NAME);
                                    } catch (Exception e) {
                                    }

                                    String strMsg = PbGlobalData.getInstance().getPermissionAlertMsgCamera(c_app_name);
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbRealNameActivity.this, true, strMsg);
                                } else {
                                    if (!permission.shouldShowRequestPermissionRationale) {
                                        // 勾选了不再提示
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbRealNameActivity.this, false, "相机");
                                    }
                                }
                            }
                        }
                    });
        }

        // Returns before the permission result arrives; the callback is answered later in accept
        // or in onActivityResult.
        return true;
    }

    /**
     * 构造打开图片和录视频 的 intent
     */
    private Intent buildFileChooserIntent(boolean acceptVideo, int mode) {
        // The gallery picker for images becomes the chooser's main EXTRA_INTENT, with the camera
        // intents offered as extra initial choices.
        Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
        intentFile.addCategory(Intent.CATEGORY_OPENABLE);
        intentFile.setType("image/*");

        Intent chooserIntent;
        // Mode 3 gives photo and video capture plus the gallery; mode 2 gives video capture alone
        // with no chooser; mode 1 gives photo capture plus the gallery; any other value falls back
        // to acceptVideo.
        if (mode == H5FaceWebChromeClient.MODE_IMAGE_AND_VIDEO) {
            chooserIntent = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent());
            // createChooserIntent always returns a new Intent, so this check and the later ones
            // always pass.
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFile);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
            }
        } else if (mode == H5FaceWebChromeClient.MODE_VIDEO) {
            // Clearing the photo path makes handleMultiFileResult skip the photo check and look
            // for the video file.
            imageCapturePath = null;
            chooserIntent = createVideoCaptureIntent();
        } else if (mode == H5FaceWebChromeClient.MODE_IMAGE) {
            chooserIntent = createChooserIntent(createImageCaptureIntent());
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFile);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
            }
        } else {
            //兼容老版本逻辑
            if (acceptVideo) {
                chooserIntent = createChooserIntent(createImageCaptureIntent(),
                        createVideoCaptureIntent());

            } else {
                chooserIntent = createChooserIntent(createImageCaptureIntent());

            }
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFile);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
            }
        }
        return chooserIntent;
    }

    /**
     * 创造图片--File
     * 可以直接调用本地camera
     */

    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Both capture kinds write to DCIM/browser-photos, which is created if missing, under
        // names like "<currentTimeMillis>.jpg".
        File imageCaptureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File browserOutFileDir = new File(imageCaptureDir.getAbsolutePath() + File.separator + "browser-photos");
        browserOutFileDir.mkdirs();

        imageCapturePath = browserOutFileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        File imageCaptureFile = new File(imageCapturePath);

        // The camera app writes the photo to this URI, built from the file by
        // PbActivityUtils.getUriFromFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(PbRealNameActivity.this, imageCaptureFile));
        return intent;
    }


    /**
     * 创建视频--File
     * 可以直接调用本地摄像
     */
    private Intent createVideoCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //清晰度
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10 * 60); //限制时长10分钟
        File movieCaptureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File browserOutFileDir = new File(movieCaptureDir.getAbsolutePath() + File.separator + "browser-photos");
        browserOutFileDir.mkdirs();

        // In mode 3 this runs right after createImageCaptureIntent, so both paths are set and the
        // result handler decides by which file exists.
        videoCapturePath = browserOutFileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";

        File videoCaptureFile = new File(videoCapturePath);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(PbRealNameActivity.this, videoCaptureFile));
        return intent;
    }

    /*
     构造chooser
     */
    private Intent createChooserIntent(Intent... intents) {
        // Callers add EXTRA_INTENT and EXTRA_TITLE themselves; video-only mode skips this wrapper.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    /*
     回调上传文件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with any other request code are passed only to the superclass.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            handleSingleFileResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_LOLLIPOP) {
            handleMultiFileResult(requestCode, resultCode, intent);
        }
    }

    private void handleSingleFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // With no waiting callback there is nobody to answer, so the result is dropped.
            if (filePathCallback == null) {
                return;
            }
            // A picked file arrives as the intent's data; a camera capture usually returns none,
            // so the photo file is checked next.
            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                //检测图片文件是否存在
                File cameraFile = new File(imageCapturePath);
                // The file exists only if the camera app wrote to the output path given in
                // createImageCaptureIntent.
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    //通知媒体库扫描新文件
                    Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    // The scan broadcast makes the new capture visible to gallery apps.
                    sendBroadcast(updateIntent);
                }
            }
            // The callback may get null here, and is cleared so it is answered only once.
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;

        } else {
            // Cancel or failure answers the waiting page with null so it can offer the file input
            // again.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }


    private void handleMultiFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (filePathCallbackLollipop == null) {
                return;
            }

            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                // A null path becomes "" because new File(null) throws; File("") does not exist,
                // so the check moves on to the video file.
                if (imageCapturePath == null) imageCapturePath = "";
                File cameraFile = new File(imageCapturePath);

                PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                // The photo file is checked before the video file, so if both exist the photo
                // wins.
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    //通知媒体库扫描新文件
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(scanIntent);
                } else {
                    if (videoCapturePath == null) videoCapturePath = "";
                    File videoFile = new File(videoCapturePath);
                    PbLog.d("onActivityResult", "cameraFile=" + videoFile + ",exists=" + videoFile.exists());
                    if (videoFile.exists()) {
                        result = Uri.fromFile(videoFile);
                        //通知媒体库扫描新文件
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(scanIntent);
                    }
                }
            }


            if (result != null) {
                Uri[] results = new Uri[1];
                // The single result fills a one-element array, so the loop runs once and the
                // callback is invoked once.
                results[results.length - 1] = result;
                for (int i = 0; i < results.length; i++) {
                    PbLog.d("onActivityResult", "uri:" + results[i]);
                    filePathCallbackLollipop.onReceiveValue(results);
                }
            } else {
                // null means no file was picked or captured, which the page treats like a cancel.
                filePathCallbackLollipop.onReceiveValue(null);
            }
            // Cleared so a later result cannot reach a callback that has already been answered.
            filePathCallbackLollipop = null;

        } else {
            if (filePathCallbackLollipop != null) {
                // Answering with null on cancel frees the page's file input for another try.
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }
        }
    }
}
