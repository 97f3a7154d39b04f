package com.galrero.pbmobile.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.realname.PbRealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J24: the account-opening page's face check loads the check's page, which asks for a video; the
 * page's request opens the camera, and the recorded video goes back to the page; the check's
 * return link (poboreal), which the system hands to the open page, closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbRealNameFaceCheckTest {

    @Test
    public void faceCheckPageRecordsTheVideoThePageAsksFor() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // the account-opening page's face check link, to the check's page that the config names
            String server = PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            Intent open = PbSingleVideoUploadTest.kaihuStep("face", "pobo:pageId=905003");
            ActivityController<PbRealNameActivity> controller = Robolectric.buildActivity(PbRealNameActivity.class, open).setup();
            PbRealNameActivity page = controller.get();
            assertEquals("人脸识别", ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
            WebView web = page.findViewById(R.id.pbwv_qasys);
            assertEquals(server + "/face/check", shadowOf(web).getLastLoadedUrl());
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("accept=\"video/*\""));
            }

            Uri[][] received = new Uri[1][];
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value,
                    new WebChromeClient.FileChooserParams() {
                        @Override
                        public int getMode() {
                            return MODE_OPEN;
                        }

                        @Override
                        public String[] getAcceptTypes() {
                            return new String[]{"video/*"};
                        }

                        @Override
                        public boolean isCaptureEnabled() {
                            return true;
                        }

                        @Override
                        public CharSequence getTitle() {
                            return null;
                        }

                        @Override
                        public String getFilenameHint() {
                            return null;
                        }

                        @Override
                        public Intent createIntent() {
                            return null;
                        }
                    });
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

            Uri video = Uri.parse("content://media/external/video/1");
            shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(video));
            assertArrayEquals(new Uri[]{video}, received[0]);

            // Alipay's face check comes back by the app's poboreal link, which the system hands to the open page
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("poboreal://done")).addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityInfo target = page.getPackageManager().resolveActivity(back, 0).activityInfo;
            assertEquals(PbRealNameActivity.class.getName(), target.name);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
            controller.newIntent(back);
            assertTrue(page.isFinishing());
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
