package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J31: a UI command for an H5 module page (900005) opens the app's web page on its module. */
@RunWith(RobolectricTestRunner.class)
public class PbH5PageTest {

    @Test
    public void h5ModuleCommandOpensTheModulePage() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 900005);
        intent.putExtra("url", "web1/modules/mine/index.html#/userInfo");
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, host, intent, false));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PbH5WebActivity.class.getName(), started.getComponent().getClassName());
        PbH5WebActivity page = Robolectric.buildActivity(PbH5WebActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/pbres/web1/modules/mine/index.html#/userInfo"));
    }
}
