/*
 * Each static method writes one info line through EsLog under the tag "EsDataTrack" and then
 * returns. Nothing is sent elsewhere or kept between calls, so the methods can be called in any
 * order.
 */
package com.zenbenia.data.api;

import com.zenbenia.data.util.EsLog;

/**
 * Records what the user does (orders by click, logins, favourite contracts) for the data
 * tracking service; the records go to the log.
 */
public class EsDataTrackApi {
    private static final String TAG = "EsDataTrack";

    public static void addPointOrder(String contractNo) {
        EsLog.i(TAG, "point order " + contractNo);
    }

    public static void addTradeLogin(String loginCompanyNo, String loginCompanyName, String userNo,
                                     String companyNo, String companyName, String isLogin, String tradeApi,
                                     String ip, String mac, String longitude, String serverIp, int serverPort) {
        // The line carries the target company and user, the login flag, the trade API, the client
        // ip and the server endpoint; for example, companyNo C1, userNo U1 and serverPort 7000
        // give "trade login C1/U1 ... to host:7000".
        EsLog.i(TAG, "trade login " + companyNo + "/" + userNo + " " + isLogin + " " + tradeApi + " from " + ip
                + " to " + serverIp + ":" + serverPort);
    }

    public static void addUserFavoriteContract(String contractNo) {
        EsLog.i(TAG, "favorite + " + contractNo);
    }

    public static void removeUserContract(String contractNo) {
        // The minus sign pairs this line with the plus written by addUserFavoriteContract, so adds
        // and removals of a contract read as one series in the log.
        EsLog.i(TAG, "favorite - " + contractNo);
    }

    public static void addUserOptionContract(String contractNo) {
        EsLog.i(TAG, "option " + contractNo);
    }
}
