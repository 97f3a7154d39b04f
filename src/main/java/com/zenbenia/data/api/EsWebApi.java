package com.zenbenia.data.api;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The news server: tagged news of a commodity, and the disclaimer and privacy pages. The server's address
 * is a setting (setNewsServer), loopback unless a run points it elsewhere.
 */
public class EsWebApi {
    private static String sNewsServer = "http://127.0.0.1:8080";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void setNewsServer(String url) {
        sNewsServer = url;
    }

    /** The news server's address, which also serves the disclaimer and privacy pages (EsWebUrlData). */
    public static String getNewsServer() {
        return sNewsServer;
    }

    /**
     * Asks for size news rows tagged with the commodity name, after newsId (or the newest when
     * refreshing); the JSON answer goes to the callback.
     */
    public static void getTagNews(int size, String commodityName, int newsId, String tag, boolean isRefresh,
                                  Callback callback) {
        HttpUrl base = HttpUrl.parse(sNewsServer);
        if (base == null) {
            return;
        }
        HttpUrl url = base.newBuilder().addPathSegments("news/tag")
                .addQueryParameter("size", String.valueOf(size))
                .addQueryParameter("name", commodityName)
                .addQueryParameter("newsId", String.valueOf(newsId))
                .addQueryParameter("tag", tag)
                .addQueryParameter("refresh", String.valueOf(isRefresh))
                .build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Asks for one news row with its content; the JSON answer goes to the callback.
     */
    public static void getNewsDetail(String newsId, Callback callback) {
        HttpUrl base = HttpUrl.parse(sNewsServer);
        if (base == null) {
            return;
        }
        HttpUrl url = base.newBuilder().addPathSegments("news/detail")
                .addQueryParameter("newsId", newsId)
                .build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
