package com.galrero.pbkit.hq;

import com.galrero.hqunit.data.PbCodeInfo;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Receiver of quote engine results, registered with PbHQController. Called on the data thread;
 * each receiver overrides what it needs.
 */
public interface PbHQListener {
    /** Quotes of the listed contracts changed (subscription push or quotation reply). */
    default void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int moduleId, int reservId, int size, JSONObject data) {
    }

    /** Ticks (deal details) of the listed contracts are ready to read with HQGetTick. */
    default void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
    }

    default void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
    }

    /** K-lines are ready to read with HQGetKLine. */
    default void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
    }

    /** Trend is ready to read with HQGetTrend. */
    default void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
    }

    default void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                                   long errorCode, int isLastPack, int size, JSONObject jData) {
    }

    default void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jData) {
    }
}
