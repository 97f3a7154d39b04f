/*
 * Records one front-camera video up to a time limit, lets the user replay or redo it, and uploads
 * it to a URL passed in the intent, returning the server's file code as the activity result.
 * setState drives the screen: STATE_INIT, then startRecording opens the camera through
 * prepareRecorder and starts MediaRecorder, and any stop (button, countdown end or onPause) leads
 * to processVideo, which registers the file and moves to STATE_UPLOAD_READY. mMediaPath is the
 * shared handle for the take: createOutputFile sets it, and playback, cover extraction, deletion
 * and upload all read it. A one-thread scheduler blinks the "show more" hint, and the
 * SurfaceHolder callbacks resume paused playback and show the extracted cover frame.
 */
package com.galrero.pbmobile.home.singlevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as the preview surface's callback in setSurfaceHolder, and as the click
 * listener for the back button and the play overlay.
 */
public class PbSingleVideoActivity extends PbBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "PbSingleRecord";

    /**
     * Screen states applied by setState; each one sets which of the redo, record and upload
     * buttons are enabled and which handler the record button calls.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORD_DONE = 2;
    private static final int STATE_UPLOAD_READY = 3;

    /**
     * Opaque ARGB colours for the labels of enabled and disabled buttons.
     */
    private static final int COLOR_ENABLED_TEXT = 0xFFCCCCCC;
    private static final int COLOR_DISABLED_TEXT = 0xFF666666;

    /**
     * Preference key that marks the guide overlay as seen; initViews reads it and saveGuideShown
     * writes it.
     */
    private static final String SP_KEY_SINGLEVIDEO_GUIDE = "PREF_NAME_SINGLEVIDEO_GUIDE";

    /**
     * Wall-clock start of the current take, set in startRecording and compared against
     * minRecordTime in onRecordStopClick and onPause.
     */
    public static long mStartingTimeMillis;

    /**
     * Index of the guide page. It is static, so showGuide resets it to 0 before each showing.
     */
    private static int guideStep = 0;
    /**
     * -1 matches no state, so setState's same-state check does not skip the first
     * setState(STATE_INIT) from initRecordViews.
     */
    private int currentState = -1;
    /**
     * Both values are in milliseconds. maxRecordTime comes from the "maxTime" extra and drives the
     * CountDownTimer. A take shorter than minRecordTime (600 ms) cannot be stopped by the button,
     * and onPause discards it.
     */
    long maxRecordTime = 0;
    long minRecordTime = 600;

    private TextView backButton;
    private TextView recordingText;

    private TextView countdownText;
    private TextView showMoreText;
    private TextView contentDescText;
    private NestedScrollView contentScrollView;

    View redoButton;
    ImageView redoIcon;
    TextView redoText;

    View recordButton;
    ImageView recordIcon;
    TextView recordText;

    View uploadButton;
    ImageView uploadIcon;
    TextView uploadText;

    private SurfaceView previewSurface;

    private RelativeLayout waitRecordLayout;
    /**
     * Single worker thread for the blink task; created in onPreCreated and shut down in onDestroy.
     */
    ScheduledThreadPoolExecutor scheduler;
    boolean blinkVisible = true;
    FlashAction flashAction;
    private CountDownTimer countdownTimer;
    /**
     * isRecording guards start and stop. posterPending asks the next surfaceChanged to show
     * posterBitmap. recordingDiscarded asks onResume to reset the screen after onPause dropped a
     * take that was too short. recordingFailed is true when MediaRecorder.stop threw, so
     * processVideo deletes the file.
     */
    private boolean isRecording = false;
    private boolean posterPending = false;
    private boolean recordingDiscarded = false;
    private boolean recordingFailed = false;

    /**
     * Cover frame written by imageTask on its background thread and consumed once by
     * surfaceChanged.
     */
    private Bitmap posterBitmap;
    private View waitPlayView;
    private View posterLayout;
    private ImageView posterImage;

    private MediaRecorder mediaRecorder;
    private Camera camera;
    public MediaPlayer mMediaPlayer;
    protected SurfaceHolder mSurfaceHolder;

    public String mMediaPath;

    protected Camera.Parameters mParameters = null;
    protected List<Camera.Size> mSupportedPreviewSizes;
    private boolean preferWidth = false;

    /**
     * Static fields that prepareCameraParaments overwrites on every recorder setup;
     * SMALL_VIDEO_HEIGHT ends up holding the preview height actually set.
     */
    public static int SMALL_VIDEO_WIDTH = 640;
    public static int SMALL_VIDEO_HEIGHT = 480;

    protected boolean mSurfaceCreated;
    /**
     * Set by onPause when it pauses video that is playing, so surfaceChanged restarts it once the
     * surface is back.
     */
    private boolean resumePlayerOnSurface;

    /**
     * True only after processVideo has registered the file; uploadVideo and the cover branch of
     * onPause both require it.
     */
    private boolean recordingSaved = false;
    private String uploadUrl;
    private String description;
    /**
     * Empty until an upload succeeds; setActivityResult returns RESULT_OK only when this holds a
     * code.
     */
    private String uploadedFileCode = "";


    RelativeLayout uploadZone;
    RelativeLayout uploadProgressLayout;
    TextView uploadProgressText;
    ProgressBar uploadProgressBar;
    RelativeLayout uploadSuccessLayout;
    PbRoundTextView uploadSuccessButton;

    /**
     * Encodes at JPEG quality 100, then re-encodes at 90, 80, 70 and so on while the result is
     * over 100 KB. Integer division lets up to 101×1024−1 bytes pass. For example, if quality 100
     * gives 250 KB and quality 90 gives 95 KB, the loop stops at 90. The bytes are decoded back
     * into a new Bitmap, so the result carries the JPEG loss at the same pixel size.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }
    /**
     * Rotates the image by 270 degrees, with filtering, into a new bitmap and writes that through
     * saveBitmap; the source bitmap is not changed.
     */
    public void rotateMyBitmap(Bitmap Mybitmap) {
//旋转照片
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        Bitmap rotatedBitmap = Bitmap.createBitmap(Mybitmap, 0, 0, Mybitmap.getWidth(), Mybitmap.getHeight(), matrix, true);
//保存照片
        saveBitmap(rotatedBitmap);
    }
    /**
     * Writes into a "zxing_image" folder under the external storage root, creating it with mkdir
     * (one level only). The file name comes from SystemClock.currentThreadTimeMillis, which is the
     * calling thread's CPU time. Any failure is printed and swallowed, so callers get no signal.
     */
    public void saveBitmap(Bitmap bitmap) {
        File f = new File(Environment.getExternalStorageDirectory(), "zxing_image");
//判断是否已有此文件夹
        if (!f.exists()) {
            f.mkdir();
        }
//设置保存图片名
        String path = SystemClock.currentThreadTimeMillis() + ".png";
        File file = new File(f, path);
        PbLog.e(TAG, "file=" + file.toString());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers this activity for surface lifecycle callbacks. SURFACE_TYPE_PUSH_BUFFERS is set
     * only where DeviceUtils.hasHoneycomb() is false, because older platforms need it for camera
     * preview.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        if (holder != null) {
            if (!DeviceUtils.hasHoneycomb()) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            holder.addCallback(this);
        }
    }

    /**
     * 点击录制时，创建MediaRecorder和视频文件并初始化，然后开始录像
     */
    public Boolean startMyPreview() {
        // Returns false with no side effects if a take is already running, so startRecording
        // leaves the state as it is.
        if (isRecording) {
            PbLog.e(TAG, "已经在录像中...");
            return false;
        }
        try {
            PbLog.e(TAG, "首次点击开始录像 ");

            // prepareRecorder either returns true or throws, so the catch below is the failure
            // path. On failure the recorder and camera are released and set to null, so the next
            // attempt opens them fresh.
            if (prepareRecorder()) {
                waitRecordLayout.setVisibility(View.GONE);
                posterLayout.setVisibility(View.GONE);
                mediaRecorder.start();
                // recordingSaved goes false for the new take, so upload and the cover branch of
                // onPause wait until processVideo has finished with it.
                recordingSaved = false;
                isRecording = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PbLog.e(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        return false;
    }

    /**
     * Reuses the existing MediaRecorder or creates one, opens the front camera, and configures
     * them in the order MediaRecorder requires: camera, sources, profile, size, output file,
     * preview surface, then prepare.
     */
    private boolean prepareRecorder() throws IOException {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();
        }
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

        // Parameters must be applied while the camera is locked, and the camera must be unlocked
        // before setCamera so MediaRecorder can take it over.
        if (null != camera) {
            camera.lock();
            mParameters = camera.getParameters();
            mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
            prepareCameraParaments();
            camera.setParameters(mParameters);
            camera.setDisplayOrientation(90);
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Rotates the stored clip for portrait playback; setDisplayOrientation(90) above affects
        // only the live preview.
        mediaRecorder.setOrientationHint(270);
        // setProfile needs both sources set first. The setVideoSize call after it replaces the
        // profile's 720p size with the preview size chosen in prepareCameraParaments, which was
        // filtered to the supported video sizes.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        mediaRecorder.setProfile(profile);
        mediaRecorder.setVideoSize(mParameters.getPreviewSize().width, mParameters.getPreviewSize().height);

        // createOutputFile also stores this path in mMediaPath.
        String videoOutputfile = createOutputFile();
        mediaRecorder.setOutputFile(videoOutputfile);
        mediaRecorder.setPreviewDisplay(previewSurface.getHolder().getSurface());

        mediaRecorder.prepare();

        return true;
    }

    /**
     * Builds a player only when none exists, so repeated taps on the play overlay do nothing while
     * one is alive; onRedoClick and onDestroy release it. The player draws on the same surface the
     * recorder used. The completion listener loops playback by seeking to 0 and starting again.
     */
    public void playMyVideo() {
        //如果录制完成，开始播放录像
        if (mMediaPlayer == null) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                return;
            }
            try {
                mMediaPlayer = new MediaPlayer();
                Uri uri = Uri.parse(mMediaPath);
                mMediaPlayer.setDataSource(this, uri);
            } catch (IllegalStateException e) {
                PbLog.e(TAG, "IllegalStateException: " + e.getMessage());
            } catch (IOException e) {
                PbLog.e(TAG, "IOException: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                PbLog.e(TAG, "IllegalArgumentException: " + e.getMessage());
            } catch (SecurityException e) {
                PbLog.e(TAG, "SecurityException: " + e.getMessage());
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(mSurfaceHolder);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {//播放完自动重播功能
                    mp.seekTo(0);
                    mp.start();
                }
            });
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                PbLog.e(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {//准备完成启动/开始播放
                    mp.start();
                    setPlayVisibility(View.GONE);
                    posterLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Year, month and day joined by underscores with no zero padding; the month gets +1 because
     * Calendar.MONTH counts from 0.
     */
    private String getDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        return year + "_" + month + "_" + day;
    }

    /**
     * Creates the video directory if it is missing and names the file by the current epoch
     * milliseconds plus ".mp4", so each take gets a new file. The full path is kept in mMediaPath
     * for later playback, upload and deletion.
     */
    private String createOutputFile() {
        String storePath = getVideoDirectory();
        if (storePath != null) {
            File mediaStorageDir = new File(storePath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
            long currentTimeMillis = System.currentTimeMillis();
            String filename = String.valueOf(currentTimeMillis) + ".mp4";
            mMediaPath = mediaStorageDir.getAbsolutePath() + File.separator + filename;
            return mMediaPath;
        }
        return null;
    }

    /**
     * Resets and releases the recorder, then relocks the camera so this process regains it;
     * stopRecording releases the camera right after this.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Membership test for the camera's lists of supported values that also accepts a null list.
     */
    private boolean listContains(final List<String> list, final String target) {
        if (list != null) {
            if (list.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats null, an empty string and the literal text "null" in any case as empty.
     */
    public boolean isEmpty(String str) {
        if ((null == str) || str.length() == 0 || str.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * Matches exact width and height against the camera's supported video sizes.
     */
    public boolean isInVideoSizes(Camera.Size size) {
        List<Camera.Size> videoSizes = mParameters.getSupportedVideoSizes();
        // A camera without separate video sizes answers null: its preview sizes are its video sizes.
        if (videoSizes == null) {
            return true;
        }
        for (Camera.Size tsize : videoSizes) {
            if (tsize.width == size.width && tsize.height == size.height)
                return true;
        }
        return false;
    }

    /**
     * Picks a preview size that is also a recordable video size, stores it in
     * mSupportedPreviewWidth and SMALL_VIDEO_HEIGHT, and applies it together with focus, white
     * balance and extra keys. Returns early if the parameters were never read.
     */
    protected void prepareCameraParaments() {
        if (mParameters == null) {
            return;
        }

        mParameters.setRecordingHint(true);

        final float SUITABLE_RATIO = 4.0f / 3.0f;

        boolean found = false;

        float rate = SUITABLE_RATIO;

        // rate is the surface frame's height over its width. Camera sizes are landscape, so rate
        // is compared against each size's width over height. Before the surface has a size, 4:3 is
        // used.
        Rect frame = previewSurface.getHolder().getSurfaceFrame();
        if (frame.width() > 0) {
            rate = frame.height() / (float)frame.width();
        }

        Camera.Size bestSize = null;
        float min = Float.MAX_VALUE;

        // Keeps only sizes 640 to 1080 pixels wide that are also video sizes, and takes the one
        // whose ratio is closest to rate. For a 1080x1920 surface, rate is about 1.778: 864x480
        // (1.8, off by 0.022) beats 960x720 (1.333, off by 0.444). On a tie the earlier size
        // stays.
        for (Camera.Size s : mSupportedPreviewSizes) {
            if (s.width < 640 || s.width > 1080) {
                continue;
            }

            if (!isInVideoSizes(s)) {
                continue;
            }
            float distance = Math.abs(rate - s.width / (float) s.height);
            if (distance < min) {
                min = distance;
                bestSize = s;
                found = true;
            }
        }

        // Fallback: scans from the end of the list for a size 480 pixels high. If there is none,
        // it forces 640x480 whether or not the camera supports it.
        if (!found) {
            SMALL_VIDEO_HEIGHT = 480;
            for (int i = mSupportedPreviewSizes.size() - 1; i >= 0; i--) {
                Camera.Size s = mSupportedPreviewSizes.get(i);
                if (s.height == SMALL_VIDEO_HEIGHT) {
                    mSupportedPreviewWidth = s.width;
                    // With preferWidth false, setSmallVideoSize stores its second argument, so
                    // SMALL_VIDEO_WIDTH keeps its own value here.
                    setSmallVideoSize(mSupportedPreviewWidth, SMALL_VIDEO_WIDTH);
                    found = true;
                    break;
                }
            }
            if (!found) {
                PbLog.e(getClass().getSimpleName(), "传入高度不支持或未找到对应宽度,请按照要求重新设置，否则会出现一些严重问题");
                mSupportedPreviewWidth = 640;
                // With preferWidth false, this sets SMALL_VIDEO_WIDTH to 360.
                setSmallVideoSize(mSupportedPreviewWidth, 360);
                SMALL_VIDEO_HEIGHT = 480;
            }
        } else {
            mSupportedPreviewWidth = bestSize.width;
            setSmallVideoSize(mSupportedPreviewWidth, SMALL_VIDEO_WIDTH);
            SMALL_VIDEO_HEIGHT = bestSize.height;
        }
        // prepareRecorder passes this same preview size to setVideoSize.
        mParameters.setPreviewSize(mSupportedPreviewWidth, SMALL_VIDEO_HEIGHT);
        // The focus mode is set only when chooseFocusMode found a supported one.
        String mode = chooseFocusMode();
        if (!isEmpty(mode)) {
            mParameters.setFocusMode(mode);
        }

        if (listContains(mParameters.getSupportedWhiteBalance(), android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO)) {
            mParameters.setWhiteBalance(android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        // Stabilization is turned on only when the camera reports its supported flag as "true".
        // The two cam_mode keys are set unless DeviceUtils.isDevice matches one of the three model
        // strings.
        if ("true".equals(mParameters.get("video-stabilization-supported"))) {
            mParameters.set("video-stabilization", "true");
        }
        if (!DeviceUtils.isDevice("GT-N7100", "GT-I9308", "GT-I9300")) {
            mParameters.set("cam_mode", 1);
            mParameters.set("cam-mode", 1);
        }
    }

    /**
     * With preferWidth false, SMALL_VIDEO_WIDTH takes the height argument; the width argument is
     * used only when preferWidth is true.
     */
    private void setSmallVideoSize(int width, int height) {
        if (preferWidth) {
            SMALL_VIDEO_WIDTH = width;
        } else {
            SMALL_VIDEO_WIDTH = height;
        }
    }

    /**
     * Width of the preview size chosen by prepareCameraParaments; static and public like the
     * SMALL_VIDEO fields.
     */
    public static int mSupportedPreviewWidth;

    /**
     * Returns the first supported mode in this order: continuous picture on the listed model
     * strings, then continuous video, then auto. Returns null when none is supported or the
     * parameters are unset.
     */
    private String chooseFocusMode() {
        if (mParameters != null) {
            final List<String> supportedModes = mParameters.getSupportedFocusModes();

            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && listContains(supportedModes, android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                return android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            if (listContains(supportedModes, android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                return android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            if (listContains(supportedModes, android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
                return android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;

        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so playMyVideo and surfaceChanged can attach the player to it.
        this.mSurfaceHolder = holder;
        mSurfaceCreated = true;

        PbLog.e(TAG, "SurfaceHolder surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mSurfaceHolder = holder;
        PbLog.e(TAG, "SurfaceHolder surfaceChanged");
        // Restarts playback that onPause paused. The display is attached again because the surface
        // may have been recreated.
        if ((mMediaPlayer != null) && resumePlayerOnSurface) {
            resumePlayerOnSurface = false;
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.start();
            }
        }

        // Shows the cover frame queued by onPause. It appears only if imageTask has already
        // finished; the flag and the bitmap are cleared either way, so a frame that arrives later
        // is not shown.
        if (posterPending) {
            posterPending = false;

            Bitmap bitmap = posterBitmap;
            if (posterBitmap != null) {
                posterLayout.setVisibility(View.VISIBLE);
                posterImage.setImageBitmap(bitmap);
            }

            posterBitmap = null;
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PbLog.e(TAG, "SurfaceHolder surfaceDestroyed");
        // Cleared when the surface goes away; the next surfaceCreated sets it again.
        mSurfaceHolder = null;
        mSurfaceCreated = false;
    }
    //-----------------------↑ ↑ ↑ video capture module ↑ ↑ ↑--------------------
    @Override
    public void onPreCreated() {
        // Keeps the screen on for the whole activity and creates the blink scheduler before
        // onStart uses it.
        super.onPreCreated();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scheduler = new ScheduledThreadPoolExecutor(1);

        // The extras must load before initViews, which shows maxRecordTime in the countdown and
        // the description text.
        loadIntentExtras();
        initViews();

        // Draws the surface above the window so the layout does not hide the preview. The holder
        // callback is registered last, after initViews has found the surface.
        previewSurface.setZOrderOnTop(true);
        previewSurface.setZOrderMediaOverlay(true);
        setSurfaceHolder(previewSurface.getHolder());
    }

    private void loadIntentExtras() {
        // Passes the video directory to PbVideoUtils.deleteResFiles before a new session starts.
        String storePath = getVideoDirectory();
        PbVideoUtils.getInstance().deleteResFiles(new File(storePath));

        Bundle bundle = this.getIntent().getExtras();
        // A missing "url" leaves uploadUrl null, and uploadVideo then does nothing.
        uploadUrl =  bundle.getString("url");
        description =  bundle.getString("desc");

        // In milliseconds, because it feeds CountDownTimer and updateCountdown; a missing key
        // gives 0.
        maxRecordTime = bundle.getLong("maxTime");

    }

    @NotNull
    private String getVideoDirectory() {
        // Public DCIM folder with a "pobo_video" subfolder; createOutputFile creates it when it is
        // missing.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/pobo_video";
    }

    private void initViews() {
        setContentView(R.layout.pb_single_video_activity);

        initHeaderViews();
        initPreviewViews();
        initPlayViews();
        initContentViews();
        initRecordViews();
        initUploadViews();
        initSuccessViews();

        // The guide shows only until the flag is saved, and showGuide saves it as soon as the
        // guide appears.
        boolean shown = PbPreferenceEngine.getInstance().getBoolean(SP_KEY_SINGLEVIDEO_GUIDE, String.valueOf(24), false);

        if (!shown) {
            showGuide();
        }
    }

    /**
     * Resets the static step counter, shows the overlay and marks it seen at once, so skipping it
     * or leaving the screen still counts as seen. The skip button hides the overlay; taps on the
     * overlay move through the pages in onGuideClick.
     */
    private void showGuide() {
        guideStep = 0;
        RelativeLayout layout = findViewById(R.id.single_video_guide);
        layout.setVisibility(View.VISIBLE);
        saveGuideShown();

        TextView btnJump = layout.findViewById(R.id.btn_jump);
        btnJump.setOnClickListener( v -> PbSingleVideoActivity.hideGuide(layout, v) );

        ImageView ivGuide = layout.findViewById(R.id.iv_video_record_guide);
        ImageView ivBar = layout.findViewById(R.id.iv_video_record_guide_bottom_bar);

        ImageView ivGuide2 = layout.findViewById(R.id.iv_video_record_guide2);

        layout.setOnClickListener(v -> {
            onGuideClick(ivGuide, ivBar, ivGuide2, layout, v);
        });
    }


    private static void hideGuide(RelativeLayout layout, View v) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Three taps: step 0 swaps to the stop-recording images, step 1 switches to the upload page,
     * and step 2 or later hides the overlay. guideStep grows on every tap.
     */
    private void onGuideClick(ImageView ivGuide, ImageView ivBar, ImageView ivGuide2, RelativeLayout layout, View v) {
        if (guideStep == 0) {
            ivGuide.setImageResource(R.drawable.pb_singlevideo_guide_record_stop_img);
            ivBar.setImageResource(R.drawable.pb_singlevideo_guide_record_stop_img2);
        } else if (guideStep == 1) {
            // canvas width: 1080
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Scales a 40-unit margin by where the bar's right edge sits on a 1080-wide canvas,
            // then converts it from dp to px. For a bar ending at x=540, rate is 0.5 and the
            // margin is 20 dp before conversion; the int casts truncate.
            float pbTitlebarRightImageRightMargin = 40f;

            float width = 1080;
            float rate = ((int) ivBar.getX() + ivBar.getMeasuredWidth()) / width;
            int margin = (int)(rate * pbTitlebarRightImageRightMargin);
            margin = PbViewTools.dip2px(margin);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivGuide2.getLayoutParams();
            // The existing LayoutParams object is changed in place; no setLayoutParams call
            // follows.
            params.rightMargin = margin;

            ivGuide2.setVisibility(View.VISIBLE);
            ivGuide.setVisibility(View.INVISIBLE);
            ivBar.setImageResource(R.drawable.pb_singlevideo_guide_record_upload_img2);
        } else {
            layout.setVisibility(View.GONE);
        }

        guideStep++;
    }

    /**
     * Uses the same key and second argument as the read in initViews, so the two must change
     * together.
     */
    private void saveGuideShown() {
        PbPreferenceEngine.getInstance().saveBoolean(SP_KEY_SINGLEVIDEO_GUIDE, String.valueOf(24), true);
    }

    private void initHeaderViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        countdownText = findViewById(R.id.tv_countdown_time);
        // Shows the full allowed time before any take starts; maxRecordTime is already loaded at
        // this point.
        updateCountdown(maxRecordTime);

        recordingText = findViewById(R.id.tv_recording);

    }

    /**
     * Formats milliseconds as minutes:seconds, each padded to two digits. For 75000 ms: 75 s is 1
     * minute and 15 seconds, shown as 01:15. Minutes are not capped, so 100 minutes shows as
     * 100:00.
     */
    private void updateCountdown(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        StringBuilder sb = new StringBuilder();
        sb.append("剩余时间 ");
        if (minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }
        String text = sb.toString();
        countdownText.setText(text);
    }

    /**
     * Sets up the collapsible description. Its full text height is measured once. The "show more"
     * hint stops blinking and hides when the scroll view is tall enough to show all the text, or
     * has been scrolled far enough.
     */
    private void initContentViews() {
        showMoreText = findViewById(R.id.tv_show_more);

        contentDescText = findViewById(R.id.tv_content_desc);
        if (!TextUtils.isEmpty(description)) {
            contentDescText.setText(description);
        }
        // Measured after setText so the threshold reflects the real description.
        contentHeightThreshold = measureTextHeight(contentDescText);

        contentScrollView = findViewById(R.id.nsv_content_desc);
        contentScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int measuredHeight = contentScrollView.getMeasuredHeight();

                // Skips repeated layout passes that keep the same nonzero height.
                if ((contentHeight > 0) && (contentHeight == measuredHeight)) {
                    return;
                }

                contentHeight = contentScrollView.getMeasuredHeight();

                // If the box is at least as tall as the full text, nothing is hidden and the hint
                // is not needed.
                if (contentHeight >= contentHeightThreshold) {
                    stopBlinking();
                    showMoreText.setVisibility(View.GONE);
                }
            }
        });
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The bottom of the visible area is scrollY plus the box height; reaching the full
                // text height means the reader has scrolled to the end. For 900 px of text in a
                // 400 px box, the hint goes away at scrollY 500.
                if (scrollY + contentHeight >= contentHeightThreshold) {
                    stopBlinking();
                    showMoreText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * contentHeight is the scroll view's last measured height; contentHeightThreshold is the
     * description's full height from measureTextHeight.
     */
    private int contentHeight = 0;
    private int contentHeightThreshold = 0;

    /**
     * Measures at most the text's width (the screen less its box's padding), with unlimited
     * height, so the result is the full text height.
     */
    private int measureTextHeight(TextView textView) {
        if (textView == null) {
            return 0;
        }
        int width = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        //注意:宽度这个数值是dp转换为像素px后的实际宽度
        //在像素px这个宽度下进行的测量
        int textWidth = width - PbViewTools.dip2px(this, 24f); // the text box's padding, 12dp each side
        //根据已得到的textWidth，设置widthSpec参数（Android 系统常量）
        int widthSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
        //设置heightSpec参数
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        //重新测量一下，目的是根据设置的参数重新设置宽高heightSpec = 0
        textView.measure(widthSpec, heightSpec);
        return textView.getMeasuredHeight() + 0;
    }

    private void initPreviewViews() {
        previewSurface = findViewById(R.id.record_preview);
        waitRecordLayout = findViewById(R.id.rl_wait_record);
    }

    private void initPlayViews() {
        waitPlayView = findViewById(R.id.rl_wait_play);
        posterLayout = findViewById(R.id.rl_wait_poster);
        posterImage = findViewById(R.id.rl_wait_poster_image);
        // FIT_XY stretches the cover frame to fill the poster area whatever its aspect ratio.
        posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void initUploadViews() {
        uploadZone = findViewById(R.id.rl_upload_zone);
        uploadProgressLayout = findViewById(R.id.rl_upload_progress);
        uploadProgressText = findViewById(R.id.tv_upload_video_progress);
        uploadProgressBar = findViewById(R.id.pb_upload_video_progressbar);
    }

    private void initSuccessViews() {
        uploadSuccessLayout = findViewById(R.id.rl_upload_success);
        uploadSuccessButton = findViewById(R.id.btn_upload_video_success);
        // Finishing from here returns RESULT_OK with the file code, because a successful upload
        // stored it.
        uploadSuccessButton.setOnClickListener(v -> onUploadSuccessClick(v));
    }

    private void onUploadSuccessClick(View v) {
        setActivityResult();
        finish();
    }

    private void initRecordViews() {
        redoButton = findViewById(R.id.btn_redo_record);
        redoIcon = findViewById(R.id.iv_redo_record);
        redoText = findViewById(R.id.tv_redo_record);

        recordButton = findViewById(R.id.btn_video_record);
        recordIcon = findViewById(R.id.iv_video_record);
        recordText = findViewById(R.id.tv_video_record);

        uploadButton = findViewById(R.id.btn_video_upload);
        uploadIcon = findViewById(R.id.iv_video_upload);
        uploadText = findViewById(R.id.tv_video_upload);

        // Applies the first button layout; it must come after all the buttons are found, because
        // setState touches each of them.
        setState(STATE_INIT);
    }

    /**
     * Ignores a request for the current state, so listeners and images are bound again only on a
     * real change. The record button keeps one view but swaps its listener: onRecordClick in
     * STATE_INIT and onRecordStopClick in STATE_RECORDING.
     */
    private void setState(final int state) {
        if (currentState == state) {
            return;
        }

        currentState = state;

        switch (currentState) {
            case STATE_INIT:
                setPlayVisibility(View.GONE);
                redoButton.setEnabled(false);
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_unenable_icon);
                redoText.setTextColor(COLOR_DISABLED_TEXT);
                recordButton.setEnabled(true);
                recordButton.setOnClickListener(v -> onRecordClick(v));
                recordIcon.setImageResource(R.drawable.pb_single_video_record_before_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_PREPARE);
                recordingText.setVisibility(View.GONE);
                uploadButton.setEnabled(false);
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_unenable_icon);
                uploadText.setTextColor(COLOR_DISABLED_TEXT);
                break;
            case STATE_RECORDING:
                setPlayVisibility(View.GONE);
                redoButton.setEnabled(false);
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_unenable_icon);
                redoText.setTextColor(COLOR_DISABLED_TEXT);
                recordButton.setEnabled(true);
                recordButton.setOnClickListener(v -> onRecordStopClick(v));
                recordIcon.setImageResource(R.drawable.pb_single_video_recording_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORDING);
                recordingText.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(false);
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_unenable_icon);
                uploadText.setTextColor(COLOR_DISABLED_TEXT);
                break;
            // Leaves the redo and upload buttons as they were.
            case STATE_RECORD_DONE:
                recordButton.setEnabled(false);
                recordIcon.setImageResource(R.drawable.pb_single_video_record_complete_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_COMPLETE);
                recordingText.setVisibility(View.GONE);
                break;
            case STATE_UPLOAD_READY:
                redoButton.setEnabled(true);
                redoButton.setOnClickListener(v -> onRedoClick(v));
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_enable_icon);
                redoText.setTextColor(COLOR_ENABLED_TEXT);
                recordButton.setEnabled(false);
                recordIcon.setImageResource(R.drawable.pb_single_video_record_complete_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_COMPLETE);
                recordingText.setVisibility(View.GONE);
                uploadButton.setEnabled(true);
                uploadButton.setOnClickListener(v -> onUploadClick(v));
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_enable_icon);
                uploadText.setTextColor(COLOR_ENABLED_TEXT);
                break;
            default:
                break;
        }
    }

    private void onRecordClick(View v) {
        startRecording();
    }

    private void onRecordStopClick(View v) {
        // Rejects a stop before minRecordTime has passed. For a tap 400 ms after the start, 400 <
        // 600, so a toast is shown and recording goes on.
        if (System.currentTimeMillis() - mStartingTimeMillis < minRecordTime) {
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }

        stopRecording();
        processVideo();
    }

    /**
     * Deletes the current file and clears any earlier upload code before starting a new take. It
     * releases the player so playMyVideo builds a fresh one for the new file.
     */
    private void onRedoClick(View v) {
        PbDeleteFileUtil.delete(mMediaPath);
        uploadedFileCode = "";

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        startRecording();
    }

    private void onUploadClick(View v) {
        uploadVideo();
    }

    private void setPlayVisibility(int visible) {
        waitPlayView.setVisibility(visible);
    }

    /**
     * Only if the recorder actually started are the overlays hidden, the state changed, the start
     * time taken and the countdown restarted from maxRecordTime.
     */
    private void startRecording() {
        if (startMyPreview()) {
            waitRecordLayout.setVisibility(View.GONE);
            uploadZone.setVisibility(View.GONE);
            uploadProgressLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            setState(STATE_RECORDING);
            mStartingTimeMillis = System.currentTimeMillis();
            updateCountdown(maxRecordTime);
            startCountdown();
        }
    }

    /**
     * Cancels any earlier timer first so two never run. The timer ticks once a second; at the end
     * it stops and processes the take the same way the stop button does, but without the
     * minimum-time check.
     */
    private void startCountdown() {
        cancelCountdown();

        countdownTimer = new CountDownTimer(maxRecordTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCountdown(0);
                stopRecording();
                processVideo();
            }
        }.start();
    }

    /**
     * Does nothing harmful when no timer is running, and always leaves countdownTimer null.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = null;
    }

    /**
     * Does nothing unless recording. Listeners and the preview display are detached before stop.
     * recordingFailed is set true first and cleared only if stop() returns, so any exception from
     * stop leaves it true for processVideo. The recorder and camera are then released whether or
     * not stop succeeded.
     */
    private void stopRecording() {
        if (!isRecording) {
            return;
        }

        cancelCountdown();

        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setOnInfoListener(null);
        mediaRecorder.setPreviewDisplay(null);

        recordingFailed = true;
        try {
            mediaRecorder.stop();
            recordingFailed = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRecorder();
        if (camera != null) {
            camera.release();

            camera = null;
        }

        // Drops any old cover so surfaceChanged cannot show a frame from an earlier take.
        posterBitmap = null;
        isRecording = false;
    }

    /**
     * Does nothing without an upload URL, or before processVideo has saved the take. Sends the
     * file as a multipart field named "file" with a 10-second timeout; results arrive through the
     * AsyncHttpResponseHandler callbacks.
     */
    private void uploadVideo() {
        if (TextUtils.isEmpty(uploadUrl)) {
            return;
        }

        if (!recordingSaved) {
            return;
        }
        showUploadProgress();

        final RequestParams params = new RequestParams();
        try {
            params.put("file", new File(mMediaPath), "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onUploadFailed();
            return;
        }

        PbLog.e(TAG, "--------------------video upload start--------------------");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10 * 1000);
        client.post(uploadUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                PbLog.e(TAG, "--------------------video upload success--------------------");
                // Success needs errcode 0 and a non-empty body.fileCode, which is stored for the
                // activity result. Any other errcode finishes with a message: -1000 maps to a
                // file-too-large text, otherwise the server's errmsg or a default. A parsed
                // response without errcode, or errcode 0 without a file code, ends in
                // onUploadFailed. A null body changes nothing.
                if (responseBody != null) {
                    JSONObject obj = (JSONObject) JSONValue.parse(responseBody);
                    if (obj != null) {
                        Integer errcode = (Integer) obj.get("errcode");
                        if (errcode != null && errcode == 0) {
                            JSONObject bodyObj = (JSONObject) obj.get("body");
                            if (bodyObj != null) {
                                String fileCode = bodyObj.getAsString("fileCode");
                                if (!TextUtils.isEmpty(fileCode)) {
                                    uploadedFileCode = fileCode;
                                    onUploadSucceeded();
                                    return;
                                }
                            }
                        } else if (errcode != null){
                            String message = "";
                            if (errcode == -1000) {
                                message = "视频上传失败，文件太大";
                            } else {
                                message = obj.getAsString("errmsg");
                                if (message == null) {
                                    message = "视频上传失败";
                                }
                            }
                            finishWithToast(message);
                            return;
                        }
                    }
                    onUploadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                PbLog.e(TAG, "--------------------video upload failure--------------------");
                onUploadFailed();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Percent done, computed only while bytesWritten does not exceed totalSize; for
                // example, 512 of 2048 bytes gives 25. The UI update is posted to the main thread.
                if (bytesWritten <= totalSize) {
                    final int progress = (int)((bytesWritten * 100) / totalSize);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUploadProgress(progress);
                        }
                    });
                    PbLog.e(TAG, "video upload " + progress + "%");
                }
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * Resets the bar to 0 of 100 and shows the upload area.
     */
    private void showUploadProgress() {
        uploadZone.setVisibility(View.VISIBLE);
        uploadProgressLayout.setVisibility(View.VISIBLE);
        uploadProgressBar.setMax(100);
        updateUploadProgress(0);
    }

    private void updateUploadProgress(int progress) {
        uploadProgressBar.setProgress(progress);
        uploadProgressText.setText("正在上传中 " + progress + "%");
    }

    private void onUploadSucceeded() {
        uploadProgressLayout.setVisibility(View.GONE);
        uploadSuccessLayout.setVisibility(View.VISIBLE);

        Toast.makeText(this, "视频上传成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Failures end the activity through finishWithToast, which sets the result from
     * uploadedFileCode first.
     */
    private void onUploadFailed() {
        finishWithToast("视频上传失败");
    }

    private void finishWithToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setActivityResult();
        finish();
    }

    /**
     * Handles the back button and the play overlay, whose listener processVideo registers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            onBackPressed();
        } else if (id == waitPlayView.getId()) {
            playMyVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PbLog.e(TAG, "-------------------onStart---------------");
        // The hint blinks while the activity is visible; onStop stops it.
        startBlinking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbLog.e(TAG, "-------------------onResume---------------");

        // Set by onPause when it dropped a take shorter than minRecordTime.
        if (recordingDiscarded) {
            recordingDiscarded = false;
            showRecordStart();
        }
    }

    /**
     * Puts the screen back to the start of a take: the record prompt and a full countdown.
     */
    private void showRecordStart() {
        waitRecordLayout.setVisibility(View.VISIBLE);
        updateCountdown(maxRecordTime);
        setState(STATE_INIT);
    }

    @Override
    protected void onPause() {
        PbLog.e(TAG, "-------------------onPause---------------");

        // A take shorter than minRecordTime is deleted and stopped, and onResume resets the
        // screen. A longer take is stopped and processed, and a cover frame is extracted for
        // surfaceChanged to show. When not recording, video that is playing is paused and flagged
        // for resume; otherwise a saved take gets its cover extracted again.
        if (isRecording) {
            if (System.currentTimeMillis() - mStartingTimeMillis < minRecordTime) {
                recordingDiscarded = true;
                PbDeleteFileUtil.delete(mMediaPath);
                stopRecording();
            } else {
                stopRecording();
                processVideo();
                File file = new File(mMediaPath);
                // imageTask reads mMediaPath itself; the array is only passed through.
                new imageTask().execute(new File[]{file});
                posterPending = true;
            }
        }  else if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                resumePlayerOnSurface = true;
                mMediaPlayer.pause();
            }
        } else if (recordingSaved) {
            File file = new File(mMediaPath);
            new imageTask().execute(new File[]{file});
            posterPending = true;
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        stopBlinking();

        PbLog.e(TAG, "-------------------onStop---------------");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PbLog.e(TAG, "-------------------onDestroy---------------");
        // shutdownNow ends the blink task together with the executor. isRecording is cleared so
        // nothing treats the recorder as live after release.
        scheduler.shutdownNow();
        isRecording = false;
        releaseRecorder();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setActivityResult();
        finish();
    }

    /**
     * Sets RESULT_OK with the "fileCode" extra after a successful upload, otherwise
     * RESULT_CANCELED. Back, the success button and finishWithToast all call this before finish.
     */
    private void setActivityResult() {
        if (!TextUtils.isEmpty(uploadedFileCode)) {
            Intent intent = new Intent();
            intent.putExtra("fileCode", uploadedFileCode);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Every 500 ms after a 500 ms delay, the scheduler thread posts toggleBlink to the UI thread.
     * A new FlashAction replaces any earlier one.
     */
    private void startBlinking() {
        flashAction = new FlashAction();
        flashAction.blinkTask = scheduler.scheduleAtFixedRate(() -> { blinkTick(); }, 500, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the scheduled blink Future so stopBlinking can remove or cancel it.
     */
    class FlashAction {
        Future blinkTask;
    }

    private void blinkTick() {
        postBlink();
    }

    /**
     * Tries first to remove the task from the scheduler queue, and cancels the Future if that
     * fails. flashAction is cleared either way, so repeated calls do nothing more.
     */
    private void stopBlinking() {
        if (flashAction != null) {
            if (flashAction.blinkTask != null) {
                if (!scheduler.remove((Runnable)flashAction.blinkTask)) {
                    flashAction.blinkTask.cancel(true);
                }
            }
        }

        flashAction = null;
    }

    private void postBlink() {
        runOnUiThread( () -> { toggleBlink(); });
    }

    /**
     * Alternates the hint's alpha between 1.0 and 0.6 on each tick, so one full blink takes one
     * second.
     */
    private void toggleBlink() {
        blinkVisible = !blinkVisible;

        if (blinkVisible) {
            showMoreText.setAlpha(1.0f);
        } else {
            showMoreText.setAlpha(0.6f);
        }
    }

    /**
     * Extracts a cover frame off the main thread. Its result string is not used; the frame reaches
     * the UI through posterBitmap.
     */
    class imageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return extractCover((File[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleCoverResult((String) o);
        }

        /**
         * Reads the file at mMediaPath.
         */
        protected String extractCover(File... videoPaths) {
            Bitmap bmp = null;
            File file = new File(mMediaPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.toString());
                // The duration metadata is in milliseconds, though the variable is named seconds;
                // the frame is taken one second before the end. For a 5000 ms clip, timeUs is
                // 4,000,000 µs, which is 4 s. A missing duration makes parseInt throw, which is
                // caught below and leaves no cover.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int seconds = Integer.parseInt(duration);
                PbLog.e(TAG, duration);
                long timeUs = (seconds - 1000) * 1000L;
                Bitmap frameAtTime = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                bmp = PbSingleVideoActivity.compressImage(frameAtTime);
                // Written on the background thread; surfaceChanged reads it on the UI thread.
                posterBitmap = bmp;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ex) {
                    // Ignore failures while cleaning up.
                }
            }

            return "";
        }

        protected void handleCoverResult(String bmp) {
            super.onPostExecute(bmp);
        }
    }

    /**
     * A failed stop deletes the file and returns to the start screen. Otherwise a progress dialog
     * is shown while a worker thread registers the file with PbVideoUtils.insertIntoMediaStore.
     * The UI thread then marks the take saved, shows the play overlay with its click listener,
     * switches to STATE_UPLOAD_READY and closes the dialog. Upload stays blocked until this last
     * step sets recordingSaved.
     */
    private void processVideo() {
        if (recordingFailed) {
            PbDeleteFileUtil.delete(mMediaPath);
            showRecordStart();
            return;
        }
        PbSingleVideoActivity.this.showProgressDialog("视频处理中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                File videoFile = new File(mMediaPath);
                PbVideoUtils.insertIntoMediaStore(PbSingleVideoActivity.this, true, videoFile, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordingSaved = true;
                        setPlayVisibility(View.VISIBLE);
                        waitPlayView.setOnClickListener(PbSingleVideoActivity.this);
                        setState(STATE_UPLOAD_READY);
                        PbSingleVideoActivity.this.closeProgressDialog();
                    }
                });
            }
        }).start();
    }

}
