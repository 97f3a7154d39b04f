/*
 * Robolectric tests that open the real-name page against the loopback server and play the web
 * page's side of its file requests. Each test calls onShowFileChooser on the web view's chrome
 * client with a callback that stores what comes back, then answers the camera start or permission
 * request the page makes. PbMobileApplication.APP_STATUS is a shared static, so every test saves
 * it, sets it to 1 and restores it in a finally block. The accepting helper builds the request
 * parameters, and take fills the file the page's capture points at before answering.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
        // Saved so the finally block can restore the static that later tests in the same process
        // read.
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
            // The loaded address is the loopback server's base plus /face/check, so the check page
            // comes from the local server started above.
            assertEquals(server + "/face/check", shadowOf(web).getLastLoadedUrl());
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                // Reads the served page to confirm its upload field asks for video, the type the
                // chooser request below reproduces.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("accept=\"video/*\""));
            }

            // A one-slot array because the lambda may only capture effectively final locals; slot
            // 0 stays null until the page is answered.
            Uri[][] received = new Uri[1][];
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, accepting("video/*"));
            ShadowLooper.idleMainLooper();
            // This pops the request the page started, so a later call sees only newer starts.
            ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

            Uri video = Uri.parse("content://media/external/video/1");
            // receiveResult hands the page its result under the request it made; the data Uri set
            // here must arrive unchanged as the callback's single element.
            shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(video));
            assertArrayEquals(new Uri[]{video}, received[0]);

            // Alipay's face check comes back by the app's poboreal link, which the system hands to the open page
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("poboreal://done")).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving through the package manager checks that the manifest routes the poboreal
            // scheme to this page; singleTask makes a running page receive the link as a new
            // intent instead of a second instance.
            ActivityInfo target = page.getPackageManager().resolveActivity(back, 0).activityInfo;
            assertEquals(PbRealNameActivity.class.getName(), target.name);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
            // Delivers the link to the live instance, which must then be finishing.
            controller.newIntent(back);
            assertTrue(page.isFinishing());
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }

    /** The check's page asking for a file of the given type, as its upload field does. */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        // Only mode, accept types and capture carry values; title, filename hint and createIntent
        // are null, so whatever intent the page starts comes from its own code.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                // MODE_OPEN asks for a single file, matching the one-element arrays the tests
                // expect back.
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                // Marks the request as one for a fresh capture rather than a pick from storage.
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
        };
    }

    /** The camera app writes its take where the page's capture asked (the page's path field), and answers without data. */
    private static Uri take(PbRealNameActivity page, String pathField, Intent asked) throws Exception {
        // The field is looked up by the name passed in, so one helper serves both the photo and
        // the video path.
        Field path = PbRealNameActivity.class.getDeclaredField(pathField);
        path.setAccessible(true);
        File file = new File((String) path.get(page));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are the field's own name, so the file is non-empty and each take differs,
            // for example "imageCapturePath" against "videoCapturePath".
            out.write(pathField.getBytes(StandardCharsets.UTF_8));
        }
        // A null data intent leaves the page only the file at its path to answer with; the
        // returned file Uri is what the callers expect to receive.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, null);
        return Uri.fromFile(file);
    }

    /** A photo the page asked for earlier, then a video only: the video recorded is what the page receives. */
    @Test
    public void videoRecordedAfterAPhotoIsTheFileThePageReceives() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            Intent open = PbSingleVideoUploadTest.kaihuStep("face", "pobo:pageId=905003");
            PbRealNameActivity page = Robolectric.buildActivity(PbRealNameActivity.class, open).setup().get();
            WebView web = page.findViewById(R.id.pbwv_qasys);
            Uri[][] received = new Uri[1][];

            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, accepting("image/*"));
            ShadowLooper.idleMainLooper();
            Uri photo = take(page, "imageCapturePath", shadowOf(page).getNextStartedActivityForResult().intent);
            // The photo request is fully answered before the video one, so the page enters the
            // second request with its photo path still set.
            assertArrayEquals(new Uri[]{photo}, received[0]);

            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, accepting("video/*"));
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
            Uri video = take(page, "videoCapturePath", camera.intent);
            // Getting the video's Uri rather than the earlier photo's shows the page answers from
            // the path of the latest capture.
            assertArrayEquals(new Uri[]{video}, received[0]);
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }

    /** The camera refused when the page asks for a photo: the page is answered (no file), so its upload field works again. */
    @Test
    public void cameraRefusedAnswersThePageWithNoFile() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            // Unlike the other tests, no permissions are granted, so the page asks for them
            // instead of starting the camera.
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            Intent open = PbSingleVideoUploadTest.kaihuStep("face", "pobo:pageId=905003");
            PbRealNameActivity page = Robolectric.buildActivity(PbRealNameActivity.class, open).setup().get();
            WebView web = page.findViewById(R.id.pbwv_qasys);
            // This flag separates a callback made with null from no callback at all, which
            // received alone cannot tell apart.
            boolean[] answered = new boolean[1];
            Uri[][] received = new Uri[1][];
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> {
                answered[0] = true;
                received[0] = value;
            }, accepting("image/*"));
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
            // One denied result per requested permission, in the order asked.
            int[] refused = new int[asked.requestedPermissions.length];
            Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            // Called directly, since the test has to supply the answer a user would give to the
            // permission prompt.
            page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
            ShadowLooper.idleMainLooper();
            assertTrue(answered[0]);
            // Null here means the callback ran but was given no file, which leaves the field free
            // for another request.
            assertNull(received[0]);
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
