package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The futures-company list: bundled list, then a newer one from a loopback list server. */
@RunWith(RobolectricTestRunner.class)
public class PbJgListTest {

    @Test
    public void newerServerListReplacesTheBundledOne() throws Exception {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        PbJgManager jg = PbJgManager.getInstance();
        jg.copyFromAsset(RuntimeEnvironment.getApplication());
        assertEquals(1, jg.getVersion());

        try (LoopbackServer server = new LoopbackServer("/jglist", "application/json", query ->
                query.contains("ver=1")
                        ? "{\"errorCode\":0,\"body\":{\"version\":2,\"appstore\":\"0\",\"jglist\":["
                        + "{\"name\":\"示例期货\",\"jgid\":\"1699\",\"param1\":\"guest\",\"param2\":\"\",\"support\":\"1\",\"hq\":\"1\",\"trade\":\"1\"},"
                        + "{\"name\":\"新期货\",\"jgid\":\"1800\",\"param1\":\"pub1800\",\"param2\":\"pw\",\"support\":\"1\",\"hq\":\"1\",\"trade\":\"1\"}]}}"
                        : "{\"errorCode\":1}")) {
            gd.setServerUrl("jgListUrl", server.url("/jglist"));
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
        } finally {
            gd.setServerUrl("jgListUrl", "");
        }
    }
}
