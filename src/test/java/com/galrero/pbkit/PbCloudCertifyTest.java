package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Cloud certification against a loopback certification server named by the config center. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudCertifyTest {
    private HttpServer server;
    private final PbGlobalData gd = PbGlobalData.getInstance();
    private final JSONObject config = gd.getConfigCenterJson();
    private final String jgId = gd.getJGID();
    private final String loginName = gd.getLoginName();
    private final int loginType = gd.getLoginType();

    /** The certification, the config centre and the account this test used are put back. */
    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        gd.clearCloudCertifyTokenInfo();
        gd.setConfigCenterMsg(config);
        gd.setJGID(jgId);
        gd.setLoginInfo(loginName, loginType, "", false, false);
    }

    /** A certification server with one user (13800000000 / pw1): answers /sso/login. */
    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sso/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            HashMap<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONObject user = new JSONObject();
            user.put("loginName", form.get("loginName"));
            boolean ok = "13800000000".equals(form.get("loginName")) && "pw1".equals(form.get("pwd"));
            user.put("returnFlag", ok ? 0 : 1);
            user.put("token", ok ? "tk-" + form.get("orgNumber") + "-" + form.get("tsp").length() : "");
            user.put("userId", ok ? "u-13800000000" : "");
            JSONObject reply = new JSONObject();
            reply.put("loginUser", user);
            byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // no trailing slash: the login path is appended with one
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
    }

    @Test
    public void loginKeepsTheServersToken() throws Exception {
        gd.setContext(RuntimeEnvironment.getApplication());
        gd.clearCloudCertifyTokenInfo();
        String url = startServer();
        gd.setConfigCenterMsg((JSONObject) JSONValue.parse("{\"body\":{\"reg\":{\"serverUrl\":\"" + url + "\"}}}"));
        gd.setJGID("1699");
        gd.setLoginInfo("13800000000", 1, "pw1", false, false);

        AtomicReference<String> result = new AtomicReference<>();
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
            public void loginSuccess() {
                result.set("ok");
            }

            public void loginFail(String userId) {
                result.set("fail " + userId);
            }

            public void serverDataErr() {
                result.set("data error");
            }

            public void requestFail(String error) {
                result.set("request " + error);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("ok", result.get());
        assertEquals("tk-1699-13", gd.getCloudCertifyToken());
        assertEquals("u-13800000000", gd.getCloudCertifyUserId());
        assertTrue(!gd.isCloudCertifyTokenExpired());
    }
}
