package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbHQImpl;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.pbmobile.home.singlevideo.PbSingleVideoActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * J31: a UI command for an H5 module page (900005) opens the app's web page on its module; the
 * page's JS has the bridges, the quotes it subscribes come back to it and are pushed to it, and the
 * app's page links in it open the app's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PbH5PageTest {

    @Test
    public void h5ModulePageGetsItsQuotesAndOpensItsLinks() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        ActivityController<PbH5WebActivity> controller = null;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent();
            intent.putExtra("pageId", 900005);
            intent.putExtra("url", "web1/modules/home/index.html");
            PbUIManager.getInstance().execUICommand(new PbUICommand(900005, host, intent, false));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(PbH5WebActivity.class.getName(), started.getComponent().getClassName());
            controller = Robolectric.buildActivity(PbH5WebActivity.class, started).setup();
            PbH5WebActivity page = controller.get();
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView web = shadowOf(webView);
            String loaded = web.getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/pbres/web1/modules/home/index.html"));
            assertTrue(web.getJavascriptInterface("FunctionNavigator") instanceof FunctionNavigator);

            // the page, once loaded, subscribes a contract as its JS does: the quote comes back to its callback
            web.getWebViewClient().onPageFinished(webView, loaded);
            PbHQImpl hq = (PbHQImpl) web.getJavascriptInterface("pbEHQ");
            String gold = "{\"1\":[{\"2\":\"3000\",\"3\":\"Au99.99\"}]}";
            hq.hqSubscribe(0, gold);
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("Au99.99"));
            assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:callback("));
            // a trade of the quote stand-in on it (at its price) is pushed to the page's callback too
            PbHQService.pushTick((short) 3000, "Au99.99", Double.parseDouble(hq.hqGetNowPrice("Au99.99", "3000")), 1);
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("codeInfo"));
            assertTrue(web.getLastEvaluatedJavascript().contains("\"code\":\"Au99.99\""));
            hq.hqUnSubscribe(0, gold);

            // a link of the account-opening page: the video witness, uploading where the page says
            String upload = "http://127.0.0.1:1/video/upload";
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "pobo:pageId=905004&desc=请正对镜头&url=" + upload));
            ShadowLooper.idleMainLooper();
            Intent link = shadowOf(page).getNextStartedActivity();
            assertEquals(PbSingleVideoActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("请正对镜头", link.getStringExtra("desc"));
            assertEquals(upload, link.getStringExtra("url"));
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
