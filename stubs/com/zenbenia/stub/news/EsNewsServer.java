// Stand-in for the zenbenia news server (tagged news lists and news details over HTTP, and the disclaimer and
// privacy pages). It serves the news of news_data.txt (JSON) next to this file from a loopback port, filtered
// and paged per request, and the pages of disclaimer_page.txt and privacy_page.txt beside it.
package com.zenbenia.stub.news;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GET /news/tag?size=&name=&tag=&newsId= answers [{"JsonRspData":[news...]}]: the news tagged with the
 * commodity name and with the tag (an empty one matches all), newest first, the page after newsId (from
 * the newest when 0), at most size rows.
 * GET /news/detail?newsId= answers the same shape holding that one news with its content.
 * GET /disclaimer/index.html and GET /info.html answer the disclaimer and the privacy statement (HTML).
 */
public class EsNewsServer {

    private final HttpServer mServer;
    private final JSONArray mNews;

    public EsNewsServer(int port) throws IOException {
        mNews = JSON.parseArray(readData("news_data.txt"));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/news/tag", this::tagNews);
        mServer.createContext("/news/detail", this::detail);
        String disclaimer = readData("disclaimer_page.txt");
        String privacy = readData("privacy_page.txt");
        mServer.createContext("/disclaimer/index.html", exchange -> send(exchange, "text/html", disclaimer));
        mServer.createContext("/info.html", exchange -> send(exchange, "text/html", privacy));
    }

    private static String readData(String name) throws IOException {
        try (InputStream in = EsNewsServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The base address to set as the news server, e.g. http://127.0.0.1:41234
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void tagNews(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int size = parseInt(query.get("size"), 20);
        String tag = query.getOrDefault("tag", "");
        long afterId = parseInt(query.get("newsId"), 0);
        String name = query.getOrDefault("name", "");

        JSONArray rows = new JSONArray();
        // news_data.txt is kept newest first, so ids fall along the list
        for (int i = 0; i < mNews.size() && rows.size() < size; i++) {
            JSONObject news = mNews.getJSONObject(i);
            if (afterId > 0 && news.getLongValue("newsID") >= afterId) {
                continue;
            }
            if (!tag.isEmpty() && !hasTag(news, tag)) {
                continue;
            }
            if (!name.isEmpty() && !hasTag(news, name)) {
                continue;
            }
            JSONObject row = new JSONObject(new HashMap<String, Object>(news));
            row.remove("newsContent");
            rows.add(row);
        }
        reply(exchange, rows);
    }

    /** Whether one of the news' comma-separated tags is the given one, ignoring case. */
    private static boolean hasTag(JSONObject news, String tag) {
        for (String t : news.getString("newsTag").split(",")) {
            if (t.trim().equalsIgnoreCase(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    private void detail(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String id = query.getOrDefault("newsId", "");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < mNews.size(); i++) {
            if (mNews.getJSONObject(i).getString("newsID").equals(id)) {
                rows.add(mNews.getJSONObject(i));
            }
        }
        reply(exchange, rows);
    }

    private static void reply(HttpExchange exchange, JSONArray rows) throws IOException {
        JSONObject body = new JSONObject();
        body.put("JsonRspData", rows);
        JSONArray answer = new JSONArray();
        answer.add(body);
        send(exchange, "application/json", answer.toJSONString());
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int parseInt(String value, int def) {
        try {
            return value == null || value.isEmpty() ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
