/*
 * Exercises three kit entry points after PbKitMain is initialised. The H5 engine's quote module
 * answers from quote data, the UI manager turns a registered page id into a started activity, and
 * the third-party proxy factory hands out the device-info collector. Each test initialises the kit
 * itself. The device-info test checks both the synchronous map and the asynchronous callback. The
 * callback's result is read right after the call, so the test relies on it being delivered before
 * asyncGetDeviceInfo returns.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.infocollect.PbDeviceMonitor;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The H5 bridge reads quote data through the kit; page commands open screens; terminal information is collected per vendor. */
@RunWith(RobolectricTestRunner.class)
public class PbH5AndDeviceInfoTest {

    @Test
    public void h5BridgeAnswersFromTheEngine() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        // The two later constructor arguments are null; only the quote module and URL mapping are
        // used here.
        PbEngine engine = new PbEngine(7, 8, null, null);
        // Prices come back as strings. hqGetPriceDecimal returns the number of decimals as an int:
        // 2 for 600000 in market 1000.
        assertEquals("3525", engine.getHQModule().hqGetNowPrice("rb2701", "2000"));
        assertEquals(2, engine.getHQModule().hqGetPriceDecimal("600000", "1000"));
        // no trade login for that account: nothing to map, and no crash on the bridge thread
        assertEquals("", engine.getHQModule().hqGetWTInfo("rb2701", "2000", 99));
        // A relative page path is mapped under a pbres directory. Only the suffix is checked, so
        // the prefix is left free.
        assertTrue(engine.parseUrl("web1/modules/x/index.html").endsWith("/pbres/web1/modules/x/index.html"));
    }

    @Test
    public void pageCommandsOpenTheRegisteredScreen() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        android.app.Activity from = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Page id 990001 is registered only for this test and mapped to ListActivity, so the
        // command has a known target.
        PbUIManager.getInstance().registerPage(990001, android.app.ListActivity.class);
        android.content.Intent extras = new android.content.Intent().putExtra("code", "rb2701");
        // The looper is idled after this so that any work the command posts to the main thread
        // runs before the started intent is read.
        PbUIManager.getInstance().execUICommand(new PbUICommand(990001, from, extras, true));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(android.app.ListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rb2701", started.getStringExtra("code"));
        // The source activity is expected to be finishing once the page has been launched.
        assertTrue(from.isFinishing());
    }

    @Test
    public void deviceInfoIsCollectedForTheCompanysVendor() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbInfoCollectionInterface monitor = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class);
        assertTrue(monitor instanceof PbDeviceMonitor);

        // Field 2067 holds Base64 text without line wrapping, which decodes as UTF-8 to text
        // starting with Android.
        HashMap<String, String> hs = monitor.syncGetDeviceInfo("2", "0");
        String info = new String(Base64.decode(hs.get("2067"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(info.startsWith("Android"));
        // For company argument 2, field 7054 carries a vendor tag with a version.
        assertEquals("HengSheng_1.0.0", hs.get("7054"));

        // CFFEX (FM): the library version names the company's id, not the request type
        AtomicReference<HashMap<String, String>> fm = new AtomicReference<>();
        // The first argument is null and the callback just stores the map. fm.get() is read at
        // once, so the map must arrive before the call returns.
        monitor.asyncGetDeviceInfo(null, fm::set, "6", "9");
        // For company 6 and request type 9, field 7064 joins FM, the version and 6.
        assertEquals("FM:1.0.0:6", fm.get().get("7064"));
        assertEquals("0", fm.get().get("7040"));
    }
}
