package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** J13 cloud sync: the sync page uploads the self-selected groups to the cloud and downloads them back over local changes. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfSyncTest {

    /** A cloud self-stock service on loopback keeping one user's upload (token tk-sync). */
    private static HttpServer startCloud(Map<String, String> kept) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/self", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply = new JSONObject();
            reply.put("code", "0");
            int status = "tk-sync".equals(exchange.getRequestHeaders().getFirst("sid")) ? 200 : 401;
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/upload")) {
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    kept.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                kept.put("time", "2026-12-14 23:50");
            } else if (path.endsWith("/lastUpload")) {
                reply.put("time", kept.getOrDefault("time", ""));
                reply.put("device", kept.getOrDefault("device", ""));
            } else {
                reply.put("groups", kept.getOrDefault("groups", "[]"));
            }
            byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void uploadThenDownloadBringsTheGroupsBack() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        JSONObject config = gd.getConfigCenterJson();
        String token = gd.getCloudCertifyToken();
        String user = gd.getCloudCertifyUserId();
        int status = PbMobileApplication.APP_STATUS;
        Map<String, String> kept = new HashMap<>();
        HttpServer cloud = startCloud(kept);
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        PbCodeInfo copper = new PbCodeInfo(2000, "cu2701");
        ActivityController<PbSelfSyncActivity> sync = null;
        try {
            gd.setConfigCenterMsg((JSONObject) JSONValue.parse("{\"body\":{\"selfStock\":{\"serverUrl\":\"http://127.0.0.1:"
                    + cloud.getAddress().getPort() + "\"}}}"));
            gd.setCloudCertifyTokenInfo((JSONObject) JSONValue.parse("{\"token\":\"tk-sync\",\"userId\":\"u1\"}"), false);
            PbMobileApplication.APP_STATUS = 1; // started
            self.init();
            self.addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, new java.util.ArrayList<>(java.util.List.of(copper)));
            sync = Robolectric.buildActivity(PbSelfSyncActivity.class).setup();
            PbSelfSyncActivity page = sync.get();

            page.findViewById(R.id.iv_btn_upload_self).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            await(() -> "成功从本地上传自选合约".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(kept.get("groups").contains("cu2701"));

            self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            assertFalse(self.isExistInSelfGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF));
            page.findViewById(R.id.tv_btn_download_self).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            await(() -> "成功从云端同步自选合约".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(self.isExistInSelfGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF));
            assertTrue(page.downloaded);
        } finally {
            if (sync != null) {
                sync.pause().stop().destroy(); // off the app's activity stack
            }
            self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            cloud.stop(0);
            PbMobileApplication.APP_STATUS = status;
            gd.setConfigCenterMsg(config);
            gd.clearCloudCertifyTokenInfo();
            if (!token.isEmpty()) {
                gd.setCloudCertifyTokenInfo((JSONObject) JSONValue.parse("{\"token\":\"" + token + "\",\"userId\":\"" + user + "\"}"), false);
            }
        }
    }
}
