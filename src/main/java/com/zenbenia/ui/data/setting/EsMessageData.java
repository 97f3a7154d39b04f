/*
 * Holds trade messages per account key, in memory, in the order keys were first added. Read state
 * lives outside the map, in EsSPHelper by message id, so counting unread messages checks each
 * stored message against it.
 */
package com.zenbenia.ui.data.setting;

import android.content.Context;

import com.zenbenia.data.common.bean.MessageData;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade messages of each logged-in account, keyed "userNo#companyNo#addrTypeNo"; which of them have
 * been read is kept by message id (EsSPHelper), so a message stays read after a restart.
 */
public class EsMessageData {

    private static final EsMessageData INSTANCE = new EsMessageData();

    /**
     * LinkedHashMap keeps accounts in the order their first messages arrived.
     */
    private final Map<String, List<MessageData>> mMessages = new LinkedHashMap<>();

    public static EsMessageData getInstance() {
        return INSTANCE;
    }

    /**
     * Appends the messages as given, with no check for ones already stored.
     */
    public synchronized void addData(String key, MessageData[] messages) {
        List<MessageData> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mMessages.put(key, list);
        }
        for (MessageData message : messages) {
            list.add(message);
        }
    }

    public synchronized List<MessageData> getData(String key) {
        List<MessageData> list = mMessages.get(key);
        // Returns a copy, so the caller may iterate while addData changes the stored list.
        return list == null ? new ArrayList<MessageData>() : new ArrayList<>(list);
    }

    public synchronized void removeData(String key) {
        mMessages.remove(key);
    }

    /**
     * Not synchronized, since it writes only the stored read flag and not the map.
     */
    public void setRead(Context context, MessageData message) {
        EsSPHelper.setMessageHasBeenRead(context, message.getMsgId(), true);
    }

    /**
     * Counts across all accounts; a message stored twice is counted twice.
     */
    public synchronized int getUnReadMessageCount(Context context) {
        int count = 0;
        for (List<MessageData> list : mMessages.values()) {
            for (MessageData message : list) {
                if (!EsSPHelper.getMessageHasBeenRead(context, message.getMsgId())) {
                    count++;
                }
            }
        }
        return count;
    }
}
