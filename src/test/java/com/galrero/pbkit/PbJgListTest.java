package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The futures-company list: bundled list, then a newer one from the servers' replacement. */
@RunWith(RobolectricTestRunner.class)
public class PbJgListTest {

    @Test
    public void newerServerListReplacesTheBundledOne() throws Exception {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        PbJgManager jg = PbJgManager.getInstance();
        jg.copyFromAsset(RuntimeEnvironment.getApplication());
        assertEquals(1, jg.getVersion());

        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        AtomicReference<String> result = new AtomicReference<>();
        jg.requestJGList((id, msg) -> result.set(msg));
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("更新本地期货公司列表", result.get());
        assertEquals(2, jg.getVersion());
        assertEquals("新期货", jg.getJGItem("1800").jgName);

        jg.processJGBaseInfo("1800");
        assertEquals("1800", gd.getJGID());
        assertEquals("pub1800", gd.getJGAccount());
    }
}
