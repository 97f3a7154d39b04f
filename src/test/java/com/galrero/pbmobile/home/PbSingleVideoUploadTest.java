package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.singlevideo.PbSingleVideoActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * J25: the account-opening page's video witness: a recorded take is uploaded to the page's address;
 * the file code the server gives is the page's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbSingleVideoUploadTest.PreviewSurface.class)
public class PbSingleVideoUploadTest {

    /** The phone's camera preview: a surface of 720 x 1280 (the host's stand-in surface has no size). */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 720, 1280);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * The account-opening page (kaihu) opens the page of its step (face, video) by the link that its
     * script builds from the config's address; returns the intent of the page it opens.
     */
    static Intent kaihuStep(String step, String link) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbH5WebActivity.class)
                .putExtra("url", "web1/modules/kaihu/index.html#/home");
        ActivityController<PbH5WebActivity> kaihu = Robolectric.buildActivity(PbH5WebActivity.class, open).setup();
        WebView web = (WebView) ((ViewGroup) kaihu.get().findViewById(android.R.id.content)).getChildAt(0);
        String url = ((PbEngine) shadowOf(web).getJavascriptInterface("pbE")).readFromConfigCenter("kaihu", step + "Url");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + "&url=" + url));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(kaihu.get()).getNextStartedActivity();
        kaihu.pause().stop().destroy();
        return started;
    }

    /**
     * The galrero part started, with the camera and the microphone allowed; returns the address of the servers'
     * replacement. The caller keeps the app's status from before, to put back.
     */
    private static String startWithCamera() throws IOException {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        return PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
    }

    private static final String TAKE = "front-camera take";

    @Test
    public void recordedTakeIsUploadedAndItsFileCodeReturned() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        // the witness server: the servers' replacement, which keeps each take and answers its file code
        String server = startWithCamera();
        try {
            // the phone: a back and a front camera that record 720p
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, back);
            ShadowCamera.addCameraInfo(1, front);
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
            // the account-opening page's video witness link, which uploads where the config names
            Intent open = kaihuStep("video", "pobo:pageId=905004&maxTime=60000&desc=请正对镜头朗读");
            assertEquals(server + "/video/upload", open.getStringExtra("url"));
            PbSingleVideoActivity page = Robolectric.buildActivity(PbSingleVideoActivity.class, open).setup().get();

            page.findViewById(R.id.btn_video_record).performClick();
            // a take of up to the minute the page allows
            assertEquals("剩余时间 01:00", ((TextView) page.findViewById(R.id.tv_countdown_time)).getText().toString());
            // the camera writes the take to the recorder's output file
            Field path = PbSingleVideoActivity.class.getDeclaredField("mMediaPath");
            path.setAccessible(true);
            try (FileOutputStream take = new FileOutputStream((String) path.get(page))) {
                take.write(TAKE.getBytes(StandardCharsets.UTF_8));
            }
            Thread.sleep(700); // a take shorter than 600 ms is refused
            page.findViewById(R.id.btn_video_record).performClick();
            PbBankTransferTest.waitUntil(() -> page.findViewById(R.id.rl_wait_play).getVisibility() == View.VISIBLE);

            page.findViewById(R.id.btn_video_upload).performClick();
            PbBankTransferTest.waitUntil(() -> page.findViewById(R.id.rl_upload_success).getVisibility() == View.VISIBLE);
            page.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertTrue(shadowOf(page).getResultIntent().getStringExtra("fileCode").matches("V\\d+"));
            assertTrue(page.isFinishing());
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }

    /** The page's guide lies over it on the first visit: skipped (跳过), it does not come back when the page opens again. */
    @Test
    public void guideShowsOnTheFirstVisitOnly() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        startWithCamera();
        try {
            // a first visit: the device has not shown the guide yet
            com.galrero.commutils.fileutils.PbPreferenceEngine.getInstance().saveBoolean("PREF_NAME_SINGLEVIDEO_GUIDE", "24", false);
            Intent open = kaihuStep("video", "pobo:pageId=905004&maxTime=60000&desc=请正对镜头朗读");
            ActivityController<PbSingleVideoActivity> first = Robolectric.buildActivity(PbSingleVideoActivity.class, open).setup();
            View guide = first.get().findViewById(R.id.single_video_guide);
            assertEquals(View.VISIBLE, guide.getVisibility());
            guide.findViewById(R.id.btn_jump).performClick();
            assertEquals(View.GONE, guide.getVisibility());
            first.pause().stop().destroy();

            PbSingleVideoActivity again = Robolectric.buildActivity(PbSingleVideoActivity.class, open).setup().get();
            assertEquals(View.GONE, again.findViewById(R.id.single_video_guide).getVisibility());
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }

    /** A text to read aloud that runs past its box: 展开 shows that more follows (89 characters, 5 lines at the default size). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextLongerThanItsBoxShowsShowMore() throws Exception {
        int status = PbMobileApplication.APP_STATUS;
        startWithCamera();
        try {
            com.galrero.commutils.fileutils.PbPreferenceEngine.getInstance().saveBoolean("PREF_NAME_SINGLEVIDEO_GUIDE", "24", true);
            String text = "本人自愿开立期货账户已知晓期货交易风险".repeat(4) + "本人自愿开立期货账";
            PbSingleVideoActivity page = Robolectric.buildActivity(PbSingleVideoActivity.class,
                    kaihuStep("video", "pobo:pageId=905004&maxTime=60000&desc=" + text)).setup().get();
            ShadowLooper.idleMainLooper();
            TextView desc = page.findViewById(R.id.tv_content_desc);
            assertEquals(text, desc.getText().toString());
            assertTrue(desc.getHeight() > page.findViewById(R.id.nsv_content_desc).getHeight());
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_show_more).getVisibility());
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
