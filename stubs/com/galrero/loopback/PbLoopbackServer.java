// Stand-in for the galrero part's HTTP servers (config centre, futures-company list, cloud
// certification, cloud self-selected stocks, video witness upload, crash-log upload, cloud condition
// orders, the F10 pages, the online hall, the privacy pages, the K-line strategy signals), which can't be had
// here. One loopback server on a free port answers them from pbserver.json beside this file and from what each
// request sends: the config of the newest version above the asked one, the company list when newer, sign-in and
// register against the file's users (tokens it issues), each user's stored lists, saved
// uploads, a face check page that takes a video, F10 pages made from the quote engine's data file, and the
// file's strategies with the signals each one finds in the quote engine's bars.
// A kept line order fires when a trade of the quote stand-in meets its condition: it is placed
// through the trade module for the bound account, at the price its kind names from the quote as it
// fires, and pushed to the app through the push module.
package com.galrero.loopback;

import android.content.Context;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PbLoopbackServer {
    private static PbLoopbackServer running;

    private final HttpServer server;
    private final JSONObject data;
    /** The trade markets of the quote engine's data file: trade market -> its quote markets. */
    private final JSONObject tradeMarkets;
    /** The price steps of the contracts (market|code) that the quote engine's data file gives one. */
    private final Map<String, BigDecimal> ticks = new HashMap<>();
    /** Issued token -> login name; login name -> password, user id, stored lists. */
    private static final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final ArrayList<String> takes = new ArrayList<>();
    private final JSONArray crashLogs = new JSONArray();

    private PbLoopbackServer() throws IOException {
        data = read(PbLoopbackServer.class, "pbserver.json");
        for (Object o : (JSONArray) data.get("users")) {
            users.put(((JSONObject) o).getAsString("loginName"), (JSONObject) o);
        }
        JSONObject engine = read(PbHQService.class, PbHQService.DATA_FILE);
        tradeMarkets = (JSONObject) engine.get("tradeMarkets");
        for (Object o : (JSONArray) engine.get("contracts")) {
            JSONObject c = (JSONObject) o;
            if (c.get("tick") != null) {
                ticks.put(c.getAsString("market") + "|" + c.getAsString("code"), new BigDecimal(c.getAsString("tick")));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::config);
        server.createContext("/jglist", this::jgList);
        server.createContext("/sso/", this::certification);
        server.createContext("/self/", this::selfStock);
        server.createContext("/tjd/", this::conditionOrders);
        server.createContext("/video/upload", this::videoUpload);
        server.createContext("/crashlog", this::crashLog);
        server.createContext("/face/check", this::faceCheck);
        server.createContext("/MobileF10/Futures/", this::f10);
        server.createContext("/gh/mhall2/", this::hall);
        server.createContext("/privacy/", this::page);
        server.createContext("/strategy/", this::strategy);
        server.start();
        PbHQService.TICK_LISTENERS.add(this::fire);
    }

    /**
     * Starts the server once and points the app's server settings at it (as the start command
     * does), with the settings of the file's serverSetting; returns its base address.
     */
    public static synchronized String startFor(Context app) throws IOException {
        if (running == null) {
            running = new PbLoopbackServer();
        }
        String url = "http://127.0.0.1:" + running.server.getAddress().getPort();
        PbGlobalData gd = PbGlobalData.getInstance();
        if (gd.getContext() == null) {
            gd.setContext(app);
        }
        gd.setServerUrl("configCenterUrl", url + "/config");
        gd.setServerUrl("jgListUrl", url + "/jglist");
        gd.setServerUrl("reg.serverUrl", url + "/sso/");
        gd.setServerUrl("reg.authUrl", url + "/sso/");
        gd.setServerUrl("selfStock.serverUrl", url);
        gd.setServerUrl("cloudTradeUrl", url + "/tjd/");
        gd.setServerUrl("f10Url", url + "/MobileF10/Futures/");
        gd.setServerUrl("hallUrl", url + "/gh/mhall2/#/home?sdkType=Tencent");
        gd.setServerUrl("QualeRex.server", url.substring("http://".length())); // the video SDK stand-in's server: this machine
        gd.setServerUrl("privacy.privacyPolicyUrl", url + "/privacy/policy");
        gd.setServerUrl("privacy.userAgreementUrl", url + "/privacy/agreement");
        gd.setServerUrl("kaihu.faceUrl", url + "/face/check"); // the account-opening page's face check and video witness
        gd.setServerUrl("kaihu.videoUrl", url + "/video/upload");
        gd.setServerUrl("crashLog.uploadUrl", url + "/crashlog");
        gd.setServerUrl("hqStrategy.gdurl", url + "/strategy/"); // the K-line signals' server
        for (Map.Entry<String, Object> e : ((JSONObject) running.data.get("serverSetting")).entrySet()) {
            gd.setServerUrl(e.getKey(), String.valueOf(e.getValue())); // the file's other settings (partner apps)
        }
        return url;
    }

    /** Whether the certification issued this token (the quote stand-in trusts those). */
    public static synchronized boolean isToken(String token) {
        return tokens.containsKey(token);
    }

    static JSONObject read(Class<?> near, String name) throws IOException {
        try (InputStream in = near.getResourceAsStream(name)) {
            return (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The form, query or JSON fields of a request. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        Object json = body.startsWith("{") ? JSONValue.parse(body) : null;
        if (json instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) json).entrySet()) {
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
            return map;
        }
        String raw = ex.getRequestURI().getRawQuery();
        for (String s : new String[]{raw == null ? "" : raw, body}) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void json(HttpExchange ex, JSONObject j) throws IOException {
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*"); // the app's own pages (file:) ask too
        reply(ex, 200, "application/json", j.toJSONString());
    }

    private static JSONObject object(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    /** Config centre: the newest config (for the company, else the common one) above opVersion. */
    private void config(HttpExchange ex) throws IOException {
        Map<String, String> f = fields(ex);
        int asked = parse(f.get("opVersion"));
        JSONObject best = null;
        for (Object o : (JSONArray) data.get("configs")) {
            JSONObject c = (JSONObject) o;
            String org = c.getAsString("orgId");
            if ((org.isEmpty() || org.equals(f.get("orgId"))) && (best == null || version(c) > version(best))) {
                best = c;
            }
        }
        json(ex, best == null || version(best) <= asked ? object("errorCode", "1", "errorMsg", "已是最新配置")
                : object("errorCode", "0", "body", best.get("body")));
    }

    private static int version(JSONObject config) {
        return ((Number) ((JSONObject) config.get("body")).get("opVersion")).intValue();
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Futures-company list: sent when its version is above the asked ver. */
    private void jgList(HttpExchange ex) throws IOException {
        JSONObject list = (JSONObject) data.get("jgList");
        json(ex, ((Number) list.get("version")).intValue() > parse(fields(ex).get("ver"))
                ? object("errorCode", 0, "body", list) : object("errorCode", 1, "errorMsg", "已是最新列表"));
    }

    /** Certification: login and register issue a token; tokenSignIn checks one. */
    private void certification(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = fields(ex);
        synchronized (PbLoopbackServer.class) {
            if (path.endsWith("/tokenSignIn")) {
                boolean ok = tokens.containsKey(f.get("token"));
                json(ex, object("code", ok ? "0" : "-1", "msg", ok ? "" : "登录凭证已失效"));
                return;
            }
            String name = f.getOrDefault("loginName", "");
            String pwd = f.containsKey("securePwd") ? f.get("securePwd") : f.getOrDefault("pwd", "");
            JSONObject user = users.get(name);
            String error = null;
            if (path.endsWith("/register")) {
                if (name.isEmpty() || pwd.isEmpty() || user != null) {
                    error = user != null ? "该手机号已注册" : "请输入手机号和密码";
                } else {
                    user = object("loginName", name, "pwd", pwd, "userId", "u-" + name);
                    users.put(name, user);
                }
            } else if (user == null || !pwd.equals(user.getAsString("pwd"))) {
                error = "手机号或密码错误";
            }
            JSONObject login = object("loginName", name, "returnFlag", error == null ? 0 : 1, "msg", error == null ? "" : error);
            if (error == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, name);
                login.put("token", token);
                login.put("userId", user.getAsString("userId"));
            }
            json(ex, object("loginUser", login));
        }
    }

    /** The user whose token the request carries (sid header); else null, answered 401. */
    private JSONObject user(HttpExchange ex) throws IOException {
        JSONObject user;
        synchronized (PbLoopbackServer.class) {
            String name = tokens.get(ex.getRequestHeaders().getFirst("sid"));
            user = name == null ? null : users.get(name);
        }
        if (user == null) {
            reply(ex, 401, "application/json", object("code", "-1", "msg", "请重新登录").toJSONString());
        }
        return user;
    }

    /** Cloud self-selected stocks of the token's user: upload, lastUpload, download. */
    private void selfStock(HttpExchange ex) throws IOException {
        Map<String, String> f = fields(ex);
        JSONObject user = user(ex);
        if (user == null) {
            return;
        }
        String path = ex.getRequestURI().getPath();
        synchronized (user) {
            if (path.endsWith("/upload")) {
                user.put("groups", f.getOrDefault("groups", "[]"));
                user.put("device", f.getOrDefault("device", ""));
                user.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                json(ex, object("code", "0"));
            } else if (path.endsWith("/lastUpload")) {
                json(ex, object("code", "0", "time", user.getOrDefault("time", ""), "device", user.getOrDefault("device", "")));
            } else {
                json(ex, object("code", "0", "groups", user.getOrDefault("groups", "[]")));
            }
        }
    }

    /**
     * Cloud condition orders of the token's user: add (bindId, kind, order JSON; an order with the
     * id of a kept one replaces it), list (kind, and code: tradeCode, or id), cancel (id).
     */
    private void conditionOrders(HttpExchange ex) throws IOException {
        Map<String, String> f = fields(ex);
        JSONObject user = user(ex);
        if (user == null) {
            return;
        }
        String path = ex.getRequestURI().getPath();
        synchronized (user) {
            JSONArray orders = (JSONArray) user.computeIfAbsent("orders", k -> new JSONArray());
            if (path.endsWith("/add")) {
                Object parsed = JSONValue.parse(f.getOrDefault("order", ""));
                if (!(parsed instanceof JSONObject)) {
                    json(ex, object("code", "-1", "msg", "条件单内容有误"));
                    return;
                }
                JSONObject order = (JSONObject) parsed;
                String id = order.getAsString("id");
                boolean kept = id != null && !id.isEmpty() && orders.removeIf(o -> id.equals(((JSONObject) o).getAsString("id")));
                if (!kept) {
                    order.put("id", String.valueOf(user.getAsNumber("nextOrder") == null ? 1 : user.getAsNumber("nextOrder").intValue()));
                    user.put("nextOrder", Integer.parseInt(order.getAsString("id")) + 1);
                }
                order.put("bindId", f.getOrDefault("bindId", ""));
                order.put("kind", f.getOrDefault("kind", ""));
                orders.add(order);
                json(ex, object("code", "0", "id", order.get("id")));
            } else if (path.endsWith("/cancel")) {
                boolean found = orders.removeIf(o -> ((JSONObject) o).getAsString("id").equals(f.get("id")));
                json(ex, object("code", found ? "0" : "-1", "msg", found ? "" : "条件单不存在"));
            } else {
                JSONArray out = new JSONArray();
                for (Object o : orders) {
                    JSONObject order = (JSONObject) o;
                    String kind = f.getOrDefault("kind", "");
                    if ((kind.isEmpty() || kind.equals(order.getAsString("kind")))
                            && (!f.containsKey("code") || f.get("code").isEmpty() || f.get("code").equals(order.getAsString("tradeCode")))
                            && (!f.containsKey("id") || f.get("id").equals(order.getAsString("id")))) {
                        out.add(order);
                    }
                }
                json(ex, object("code", "0", "list", out));
            }
        }
    }

    /**
     * A trade at price fires each kept line order of the contract whose condition (operator,
     * value) it meets: the order leaves the list, is placed (buy 0 / sell 1, at the price its kind
     * names) for the account of its bindId (user id _ account), and the push module
     * tells the app its id, contract and the placed order's state.
     */
    private void fire(short market, String code, double price) {
        ArrayList<JSONObject> all;
        synchronized (PbLoopbackServer.class) {
            all = new ArrayList<>(users.values());
        }
        for (JSONObject user : all) {
            ArrayList<JSONObject> fired = new ArrayList<>();
            synchronized (user) {
                JSONArray orders = (JSONArray) user.getOrDefault("orders", new JSONArray());
                for (Object o : orders) {
                    JSONObject order = (JSONObject) o;
                    Object markets = tradeMarkets.get(order.getAsString("tradeMarket"));
                    double value = price(order.getAsString("value"));
                    String op = order.getAsString("operator");
                    if ("line".equals(order.getAsString("kind")) && code.equals(order.getAsString("tradeCode"))
                            && (String.valueOf(market).equals(order.getAsString("tradeMarket"))
                            || markets instanceof JSONArray && ((JSONArray) markets).contains((int) market))
                            && (">=".equals(op) && price >= value || "<=".equals(op) && price <= value)) {
                        fired.add(order);
                    }
                }
                orders.removeAll(fired);
            }
            for (JSONObject order : fired) {
                String bindId = order.getAsString("bindId");
                JSONObject entrust = object("54", String.valueOf(market), "63", code, "side", order.getAsString("direction"),
                        "price", orderPrice(order, market, code), "volume", order.getAsString("volume"));
                if (order.getAsString("kpbz") != null && !order.getAsString("kpbz").isEmpty()) {
                    entrust.put("117", order.getAsString("kpbz"));
                }
                PbTradeRequestService trade = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
                String state = trade == null ? "-1" : trade.entrustFor(bindId.substring(bindId.lastIndexOf('_') + 1), entrust.toJSONString());
                PbYunTZRequestService push = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
                if (push != null) {
                    push.pushCondition(object("id", order.get("id"), "tradeMarket", order.get("tradeMarket"),
                            "tradeCode", code, "status", state));
                }
            }
        }
    }

    /**
     * The price that a fired order's kind (limitPriceType, as PbLineTradeUtil names them) names, from the quote as it
     * fires: 对手价 the best opposite price (the ask for a buy, the bid for a sell; the last price when that side is
     * empty) and limitPriceOffset price steps beyond it, 停板价 the day's limit (up for a buy, down for a sell); else
     * (触发价) its limit price, or its trigger when it has none.
     */
    private String orderPrice(JSONObject order, short market, String code) {
        PbHQRecord q = new PbHQService().getQuote(market, code);
        PbNameTableItem item = new PbHQService().getNameTableItem(market, code);
        String kind = order.getAsString("limitPriceType");
        String limit = order.getAsString("limitPrice");
        if (q == null || item == null || !"对手价".equals(kind) && !"停板价".equals(kind)) {
            return limit == null || limit.isEmpty() ? order.getAsString("value") : limit;
        }
        boolean buy = "0".equals(order.getAsString("direction"));
        BigDecimal rate = BigDecimal.valueOf(item.PriceRate);
        if ("停板价".equals(kind)) {
            return BigDecimal.valueOf(buy ? q.nUpLimit : q.nDownLimit).divide(rate).toPlainString();
        }
        int best = buy ? q.sellPrice[0] : q.buyPrice[0];
        Number offset = order.getAsNumber("limitPriceOffset");
        BigDecimal beyond = ticks.getOrDefault(market + "|" + code, BigDecimal.ONE.movePointLeft(item.PriceDecimal))
                .multiply(BigDecimal.valueOf(offset == null ? 0 : offset.intValue()));
        BigDecimal price = BigDecimal.valueOf(best > 0 ? best : q.nLastPrice).divide(rate);
        return (buy ? price.add(beyond) : price.subtract(beyond)).toPlainString();
    }

    private static double price(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Video witness: keeps each uploaded take and answers its file code. */
    private void videoUpload(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("name=\"file\"");
        start = start < 0 ? -1 : body.indexOf("\r\n\r\n", start);
        if (start < 0) {
            json(ex, object("errcode", -1, "errmsg", "没有收到视频文件"));
            return;
        }
        synchronized (takes) {
            takes.add(body.substring(start + 4));
            json(ex, object("errcode", 0, "body", object("fileCode", "V" + takes.size())));
        }
    }

    /** Crash-log upload: a posted log (its fields) is kept; a GET lists the logs kept. */
    private void crashLog(HttpExchange ex) throws IOException {
        synchronized (crashLogs) {
            if ("POST".equals(ex.getRequestMethod())) {
                crashLogs.add(new JSONObject(fields(ex)));
                json(ex, object("errorCode", "0"));
            } else {
                reply(ex, 200, "application/json", crashLogs.toJSONString());
            }
        }
    }

    /**
     * Face check: a plain page that asks for a video of the face (a file input of video/*, taken
     * with the front camera, as the face check SDK's page asks), and the check of what it sends.
     */
    private void faceCheck(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 200, "text/html", "<html><body><h3>人脸识别</h3><p>请正对镜头，录制一段本人视频。</p>"
                    + "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\" accept=\"video/*\" capture=\"user\">"
                    + "<button type=\"submit\">提交</button></form></body></html>");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("name=\"file\"");
        start = start < 0 ? -1 : body.indexOf("\r\n\r\n", start);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        boolean video = end > start + 4;
        reply(ex, 200, "text/html", "<html><body><h3>人脸识别</h3><p>" + (video ? "人脸识别已通过，请返回继续开户。"
                : "没有收到视频，请重新录制。") + "</p></body></html>");
    }

    /** F10: a plain page of the market's contracts whose code starts with the page name. */
    private void f10(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String market = parts[parts.length - 2];
        String prefix = parts[parts.length - 1].replace(".html", "");
        JSONObject engine = read(PbHQService.class, PbHQService.DATA_FILE);
        StringBuilder rows = new StringBuilder();
        String marketName = market;
        for (Object o : (JSONArray) engine.get("markets")) {
            JSONObject m = (JSONObject) o;
            if (!market.equals(m.getAsString("code"))) {
                continue;
            }
            marketName = m.getAsString("name");
            for (Object co : (JSONArray) engine.get("contracts")) {
                JSONObject c = (JSONObject) co;
                if (m.getAsString("id").equals(c.getAsString("market")) && c.getAsString("code").startsWith(prefix)) {
                    rows.append("<tr><td>").append(c.getAsString("name")).append("</td><td>").append(c.getAsString("code"))
                            .append("</td><td>").append(c.getOrDefault("multiplier", 1)).append("</td><td>")
                            .append(c.getAsString("lastClose")).append("</td></tr>");
                }
            }
        }
        boolean black = "theme=black".equals(ex.getRequestURI().getQuery());
        reply(ex, rows.length() == 0 ? 404 : 200, "text/html", "<html><body style=\"" + (black ? "background:#000;color:#fff" : "")
                + "\"><h3>" + marketName + " " + prefix + " 合约资料</h3><table><tr><th>名称</th><th>代码</th><th>合约乘数</th><th>昨收</th></tr>"
                + (rows.length() == 0 ? "<tr><td colspan=\"4\">暂无该品种资料</td></tr>" : rows) + "</table></body></html>");
    }

    /**
     * K-line strategies: the list (the file's strategies and their grant times), and a strategy's
     * signals on each asked contract's bars of the period (minutes) from orderTimeStart to
     * orderTimeEnd ("yyyyMMdd HH:mm:ss"), those of the quote engine: a channel breakout, a bar that
     * closes above the highest of the strategy's bars before it buys (red), below their lowest sells.
     */
    private void strategy(HttpExchange ex) throws IOException {
        JSONArray strategies = (JSONArray) data.get("strategies");
        if (ex.getRequestURI().getPath().endsWith("/list")) {
            json(ex, object("code", "0", "value", strategies));
            return;
        }
        Map<String, String> f = fields(ex);
        JSONObject strategy = null;
        for (Object o : strategies) {
            if (((JSONObject) o).getAsString("strategyId").equals(f.get("strategyId"))) {
                strategy = (JSONObject) o;
            }
        }
        int define = -1;
        for (int[] d : PbHQService.MINUTE_DEFINES) {
            if (String.valueOf(d[1]).equals(f.get("period"))) {
                define = d[0];
            }
        }
        if (strategy == null || define < 0) {
            json(ex, object("code", "-1", "msg", strategy == null ? "没有这个策略" : "不支持的周期"));
            return;
        }
        int n = ((Number) strategy.get("bars")).intValue();
        JSONArray signs = new JSONArray();
        for (Object o : (JSONArray) read(PbHQService.class, PbHQService.DATA_FILE).get("contracts")) {
            JSONObject c = (JSONObject) o;
            if (!Arrays.asList(f.getOrDefault("instrument", "").split(",")).contains(c.getAsString("code"))) {
                continue;
            }
            ArrayList<PbKLineRecord> bars = new PbHQService().getKLine(((Number) c.get("market")).shortValue(), c.getAsString("code"), define);
            ArrayList<String> times = new ArrayList<>();
            for (PbKLineRecord bar : bars == null ? new ArrayList<PbKLineRecord>() : bars) {
                times.add(String.format(Locale.US, "%d %02d:%02d:%02d", bar.date, bar.time / 10000, bar.time / 100 % 100, bar.time % 100));
            }
            // from the asked first bar to the asked last one in the bars' order (a night session's, dated the trade day, come first)
            int last = times.lastIndexOf(f.get("orderTimeEnd")) < 0 ? times.size() - 1 : times.lastIndexOf(f.get("orderTimeEnd"));
            for (int i = Math.max(n, times.indexOf(f.get("orderTimeStart"))); i <= last; i++) {
                PbKLineRecord bar = bars.get(i);
                int high = Integer.MIN_VALUE;
                int low = Integer.MAX_VALUE;
                for (int j = i - n; j < i; j++) {
                    high = Math.max(high, bars.get(j).high);
                    low = Math.min(low, bars.get(j).low);
                }
                if (bar.close > high || bar.close < low) {
                    String price = BigDecimal.valueOf(bar.close).divide(new BigDecimal(c.getAsString("rate"))).toPlainString();
                    signs.add(object("instrument", c.getAsString("code"), "sign", object("color", bar.close > high ? "red" : "green", "price", price),
                            "orderTime", times.get(i), "period", f.get("period"), "strategyId", f.get("strategyId"), "tradingday", String.valueOf(bar.date)));
                }
            }
        }
        json(ex, object("code", "0", "value", object(f.get("strategyId"), signs)));
    }

    /** The privacy policy and user agreement: plain pages of the data file's texts. */
    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/privacy/".length());
        JSONObject page = (JSONObject) ((JSONObject) data.get("pages")).get(name);
        reply(ex, page == null ? 404 : 200, "text/html", page == null ? "<html><body>没有这个页面</body></html>"
                : "<html><body><h3>" + page.getAsString("title") + "</h3><p>" + page.getAsString("text") + "</p></body></html>");
    }

    /** Online hall: a plain page listing the hall's services from the data file. */
    private void hall(HttpExchange ex) throws IOException {
        StringBuilder items = new StringBuilder();
        for (Object o : (JSONArray) data.get("hall")) {
            items.append("<li>").append(o).append("</li>");
        }
        reply(ex, 200, "text/html", "<html><body><h3>网上营业厅</h3><ul>" + items + "</ul></body></html>");
    }
}
