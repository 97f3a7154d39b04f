/*
 * Hosts an H5 page in a PbWebView whose JavaScript reaches native code through a PbEngine
 * registered as "pbE", and whose URL comes from the launching intent. A nested WebChromeClient
 * shows JS alerts and confirms as native dialogs, grants geolocation and takes file-upload
 * requests. Old-style openFileChooser requests store a single-Uri callback and launch a chooser at
 * once. onShowFileChooser first asks for runtime permissions through RxPermissions and only then
 * stores a Uri-array callback. Pending callbacks and planned camera output paths live in fields
 * that onActivityResult reads by request code, answering the page and nulling the callback.
 */
package com.galrero.pbmobile.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.uimanager.data.PbGlobalData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import net.minidev.json.JSONObject;

public class PbUserCenterActivity extends PbHybridBaseActivity {

    /**
     * Read from the "url" intent extra in loadPage and used both to pick the window's secure flag
     * and as the page to load.
     */
    private String url;//H5链接

    /**
     * Request codes tell onActivityResult which of the two stored callbacks, single-Uri or
     * Uri-array, should receive the picked file.
     */
    private final static int REQUEST_OPEN_FILE_CHOOSER = 1003;//H5力求上传文件
    private final static int REQUEST_SHOW_FILE_CHOOSER = 1004;//5.0以上h5需要上传文件
    /**
     * Set by openFileChooser and consumed by handleFileResult, which nulls it after answering so
     * the same callback is never answered twice.
     */
    private ValueCallback<Uri>	uploadMessage;//5.0以下上传文件回调
    /**
     * Set only after permissions are granted; an older pending callback is answered with null
     * before being replaced, so the page never waits on an abandoned request.
     */
    private ValueCallback<Uri[]>	filePathCallback;//5.0以上h5需要上传文件
    /**
     * Planned output files for the camera intents, rebuilt each time a chooser intent is created;
     * used as a fallback when the result intent carries no data Uri.
     */
    private String cameraImagePath;
    private String cameraVideoPath;

    /**
     * Only the latest permission subscription is kept, each requestFileChooser call overwrites it;
     * onDestroy disposes it.
     */
    private Disposable permissionDisposable;

    @Override
    public void handleMessage(Message msg) {
        Bundle tempBundle = msg.getData();
        tempBundle.getInt("reservId");
        int func = tempBundle.getInt("functionNO");
        JSONObject jData = (JSONObject) tempBundle.getSerializable("jData");
        switch (msg.what) {
            case 5000:
                // A missing or empty restart key means the 5000 message is not a restart request,
                // so the page stays open and no logout happens.
                if (TextUtils.isEmpty(tempBundle.getString("PbKey_H5_APP_RESTART"))){
                    return;
                }
                // Informs the user, clears the login state through the register manager, then
                // closes this screen.
                Toast.makeText(this, R.string.PB_EXIT_LOGIN, Toast.LENGTH_SHORT).show();
                PbRegisterManager.getInstance().logoutRegister(true);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        this.setContentView(R.layout.pb_public_webview_activity);
        mPagerId = 905002;
        mBaseHandler = mHandler;
        bindViews();
        initWebView();
    }

    private void bindViews() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initWebView() {
        // The page id serves as both owner and receiver so engine messages come back to this
        // activity's handler.
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        // Exposes the engine to page scripts under the name "pbE"; it must be attached before
        // loadPage so the first page can call it.
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        // Installed before loading so dialogs, geolocation and file-chooser requests from the very
        // first page go through this client.
        PbWebViewBaseChromeClient mWebViewWithProgressChromeClient = new PbWebViewBaseChromeClient(this);
        mPbWebView.setWebChromeClient(mWebViewWithProgressChromeClient);
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a still-pending permission result from storing callbacks or launching a
        // chooser after the activity is gone.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
        if (mPbWebView != null){
            // Child views are removed before destroy so the web view releases its content while
            // detached.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    /**
     * Replaces the default browser handling of JS dialogs, geolocation prompts and file inputs
     * with app-side behaviour.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient {

        private static final String TAG = "PbWebViewBaseChromeClie";
        private Context context;

        public PbWebViewBaseChromeClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String rigin, GeolocationPermissions.Callback callback) {
            //确认用户位置信息允许，第三个参数为是否保留设置
            callback.invoke(rigin, true, false);
            super.onGeolocationPermissionsShowPrompt(rigin, callback);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView this client resolves the JsResult; with cancel and
            // outside-touch dismissal disabled, only the two buttons can confirm or cancel it.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Same non-dismissable dialog as onJsConfirm but with one button, so the alert is
            // resolved only by confirm.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser: 4+");
            openFileChooser(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            Log.d(TAG, "openFileChooser: 3+");
            // Replaces any earlier callback; no runtime permission is requested on this path
            // before the chooser starts.
            uploadMessage = valueCallback;
            startActivityForResult(createFileChooserIntent(false), REQUEST_OPEN_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            Log.d(TAG, "openFileChooser: 3");
            openFileChooser(valueCallback, "");
        }

        //5.0以上
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback< Uri[] > valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser: 5+ ");
            // Without chooser params, video capture is offered as well
            boolean shouldUploadVideo = true;
            if (fileChooserParams != null) {
                shouldUploadVideo = false;
                String[] uploadType = fileChooserParams.getAcceptTypes();
                if (uploadType != null) {
                    for (String type : uploadType) {
                        if (type != null && type.contains("video")) {
                            shouldUploadVideo = true;
                            break;
                        }
                    }
                }
            }

            // The returned value, always true, tells the WebView this client now owns
            // valueCallback and will answer it.
            return requestFileChooser(valueCallback, shouldUploadVideo);
        }
    }

    private void loadPage() {
        // The intent must carry a non-null "url" extra, since contains is called on it directly.
        url = getIntent().getStringExtra("url");
        if (url.contains("reg-one.html")) {
            // FLAG_SECURE keeps the registration page out of screenshots and screen recordings;
            // other pages clear it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The raw URL goes through the engine's parseUrl before loading.
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }


    /**
     * Returns true at once, before any permission result arrives; the chooser is started from the
     * subscriber. The two branches differ only in whether RECORD_AUDIO is requested, whether the
     * chooser offers video capture, and the explanation text.
     */
    private boolean requestFileChooser(ValueCallback<Uri[]> valueCallback, final boolean shouldUploadVideo) {
        if (shouldUploadVideo) {
            // requestEachCombined merges the listed permissions into one Permission result,
            // granted only when every one of them is granted.
            permissionDisposable = new RxPermissions(this).requestEachCombined(
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer< Permission >() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {
                        // Answers any still-pending upload with null before storing the new
                        // callback, so at most one Uri-array callback is outstanding.
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }

                        filePathCallback = valueCallback;
                        startActivityForResult(createFileChooserIntent(shouldUploadVideo), REQUEST_SHOW_FILE_CHOOSER);
                    } else if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                        String appName = "";
                        try {
                            appName = getResources().getString(R.string.IDS_APP_NAME);
                        } catch (Exception e) {

                        }
                        String cameraGestureDes = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                        String micGestureDes = PbGlobalData.getInstance().getPermissionAlertMsgMic(appName);
                        String gestureDes = cameraGestureDes + "\n\n" + micGestureDes;
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, true, gestureDes);
                    } else if(!permission.shouldShowRequestPermissionRationale){
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, false, "相机");
                    }
                    // Any denial answers the page with null, which releases its file input so a
                    // later upload attempt can start.
                    if (!permission.granted) {
                        valueCallback.onReceiveValue(null);
                    }

                }
            });
        } else {
            // Image-only branch: no microphone permission is asked, and the chooser offers only
            // photo capture.
            permissionDisposable = new RxPermissions(this).requestEachCombined(
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer< Permission >() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }

                        filePathCallback = valueCallback;
                        startActivityForResult(createFileChooserIntent(false), REQUEST_SHOW_FILE_CHOOSER);
                    } else if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                        String appName = "";
                        try {
                            appName = getResources().getString(R.string.IDS_APP_NAME);
                        } catch (Exception e) {

                        }
                        // Only the camera description is shown, matching the permissions this
                        // branch requests.
                        String micGestureDes = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, true, micGestureDes);
                    } else if(!permission.shouldShowRequestPermissionRationale){
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, false, "相机");
                    }
                    if (!permission.granted) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            });
        }


        // Returned before the user answers the permission prompt; the callback is resolved later
        // by the subscriber or by onActivityResult.
        return true;
    }

    /**
     * Builds an ACTION_CHOOSER whose main EXTRA_INTENT picks openable images through GET_CONTENT,
     * while camera capture, plus video capture when requested, appears as extra initial choices.
     */
    private Intent createFileChooserIntent(boolean shouldUploadVideo) {

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");


        Intent chooser;
        if (shouldUploadVideo) {
            // Creating the capture intents here also refreshes cameraImagePath, and
            // cameraVideoPath in the video case, to new timestamped files.
            chooser = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent());
        } else {
            chooser = createChooserIntent(createImageCaptureIntent());
        }
        if (chooser != null) {
            chooser.putExtra(Intent.EXTRA_INTENT, contentIntent);
            chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        }

        return chooser;
    }

    /**
     * Makes DCIM/browser-photos if needed and names the output "<current millis>.jpg", so each
     * chooser gets a fresh path that no earlier capture used.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        if (!cameraDataDir.exists()){
            cameraDataDir.mkdirs();
        }
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // The output file is turned into a Uri by PbActivityUtils.getUriFromFile before being
        // handed to the camera app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(this, new File(cameraImagePath)));
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Per MediaStore, quality 1 requests high quality and the duration limit is in seconds, so
        // recordings stop after 30 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        // mkdirs simply returns false when the folder already exists, so no exists check is needed
        // here.
        cameraDataDir.mkdirs();
        cameraVideoPath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(this, new File(cameraVideoPath)));
        return intent;
    }


    /**
     * The varargs array becomes the chooser's initial intents, listed beside the main EXTRA_INTENT
     * target.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes other than the two chooser codes are left to the base class alone.
        if (requestCode == REQUEST_OPEN_FILE_CHOOSER) {
            handleFileResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_SHOW_FILE_CHOOSER) {
            handleMultiFileResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Serves the single-Uri callback. A data Uri from a picker wins; otherwise an existing camera
     * image file is used and announced to the media scanner; cancel or no file yields null.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (uploadMessage == null) {
                return;
            }
            // Camera apps given EXTRA_OUTPUT may return no intent or no data, which is why the
            // fallback to the planned file exists.
            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                File cameraFile = new File(cameraImagePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(mediaIntent);
                }
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * Serves the Uri-array callback: a picker's data Uri first, then the planned image file, then
     * the planned video file; a cancelled activity or no file found yields null.
     */
    private void handleMultiFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (filePathCallback == null) {
                return;
            }
            Uri[] results = null;
            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                // 获取图片
                if (cameraImagePath == null){
                    cameraImagePath = "";
                }
                File cameraFile = new File(cameraImagePath);
                PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                // The image path was regenerated when the chooser was built, so it exists only if
                // the camera wrote a photo during this request.
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(mediaIntent);
                } else {
                    // Same null guard as for the image path, keeping File construction from
                    // failing when no video intent was ever built.
                    if (cameraVideoPath == null){
                        cameraVideoPath = "";
                    }
                    // 获取视频
                    cameraFile = new File(cameraVideoPath);
                    PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new video
                        // so it will be added into the gallery for the user.
                        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(mediaIntent);
                    }
                }
            }

            // Wraps the single found Uri in an array because this callback expects Uri[].
            if (result != null) {
                results = new Uri[]{result};

                // The array holds exactly one Uri, so the loop logs and delivers it once.
                for (int i=0;i<results.length;i++){
                    PbLog.d("onActivityResult", "uri:"+results[i]);
                    filePathCallback.onReceiveValue(results);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }

            // Cleared after answering so a later result with this code cannot reuse a callback the
            // page has already received.
            filePathCallback = null;
        } else {
            // A cancelled or failed activity still answers with null so the page's file input is
            // released.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }
}
