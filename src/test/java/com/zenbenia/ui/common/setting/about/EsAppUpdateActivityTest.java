package com.zenbenia.ui.common.setting.about;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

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

    /** Below the base version the update can't be put off: the main screen gives way to the update page alone. */
    @Test
    public void anAppBelowTheBaseVersionOpensOnlyItsUpdate() {
        Application app = installed("0.8");
        assertTrue(MainActivityTest.open().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(EsAppUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
