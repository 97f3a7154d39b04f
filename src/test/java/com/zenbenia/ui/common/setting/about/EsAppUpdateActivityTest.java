package com.zenbenia.ui.common.setting.about;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EsAppUpdateActivityTest {

    @After
    public void tearDown() {
        MainActivityTest.closeOpened();
    }

    /** The app installed in the given version, its engine announcing 1.0 (base version 0.9). */
    private static Application installed(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return app;
    }

    @Test
    public void anAppOlderThanTheServersVersionIsLedToItsUpdateAndDownload() {
        // the installed app is older than the engine's announced 1.0
        Application app = installed("0.9.5");
        // the first start tells what 1.0 brings; the next one asks to update
        MainActivityTest.open();
        ShadowDialog.getLatestDialog().dismiss();
        MainActivityTest.open();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.ed_base_custom_dialog_setting).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EsAppUpdateActivity.class.getName(), intent.getComponent().getClassName());
        EsAppUpdateActivity update = Robolectric.buildActivity(EsAppUpdateActivity.class, intent).setup().get();
        assertEquals("Version 1.0 is out", ((TextView) update.findViewById(R.id.es_app_update_tv_new_version)).getText().toString());
        assertEquals("首个版本。", ((TextView) update.findViewById(R.id.es_app_update_tv_info)).getText().toString());

        update.findViewById(R.id.es_app_update_btn_update).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        assertEquals("http://download.sample-host.example/android/Estartest1.0.apk", url);
    }

    /**
     * Update tapped again while its download still writes the package: no installer on the part written, only word of
     * the download; once the download is done, the package goes to the installer.
     */
    @Test
    public void updateTappedAgainOpensTheInstallerOnlyOnceItsDownloadIsDone() throws Exception {
        Application app = installed("0.9.5");
        EsAppUpdateActivity update = Robolectric.buildActivity(EsAppUpdateActivity.class).setup().get();
        update.findViewById(R.id.es_app_update_btn_update).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest running = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        // the download manager is writing the package
        running.setStatus(DownloadManager.STATUS_RUNNING);
        File apk = new File(running.getDestination().getPath());
        try (FileOutputStream part = new FileOutputStream(apk)) {
            part.write(new byte[]{'P', 'K'});
        }
        try {
            update.findViewById(R.id.es_app_update_btn_update).performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(app.getString(R.string.es_update_manager_update_download), ShadowToast.getTextOfLatestToast());
            running.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // each test's app has its own cache folder, while FileProvider keeps the first one it was given
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            update.findViewById(R.id.es_app_update_btn_update).performClick();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.dradevik.hwqh.fileprovider/apk/" + apk.getName(), install.getData().toString());
        } finally {
            apk.delete();
        }
    }

    /** Below the base version the update can't be put off: the main screen gives way to the update page alone. */
    @Test
    public void anAppBelowTheBaseVersionOpensOnlyItsUpdate() {
        Application app = installed("0.8");
        assertTrue(MainActivityTest.open().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(EsAppUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
