package com.zenbenia.ui.data.setting;

import android.content.Context;

import com.zenbenia.data.common.bean.MessageData;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade messages of each logged-in account, keyed "userNo#companyNo#addrTypeNo", and which of them
 * have been read.
 */
public class EsMessageData {

    private static final EsMessageData INSTANCE = new EsMessageData();

    private final Map<String, List<MessageData>> mMessages = new LinkedHashMap<>();
    private final Map<MessageData, Boolean> mRead = new IdentityHashMap<>();

    public static EsMessageData getInstance() {
        return INSTANCE;
    }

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
        return list == null ? new ArrayList<MessageData>() : new ArrayList<>(list);
    }

    public synchronized void removeData(String key) {
        List<MessageData> list = mMessages.remove(key);
        if (list != null) {
            for (MessageData message : list) {
                mRead.remove(message);
            }
        }
    }

    public synchronized void setRead(MessageData message) {
        mRead.put(message, Boolean.TRUE);
    }

    public synchronized int getUnReadMessageCount(Context context) {
        int count = 0;
        for (List<MessageData> list : mMessages.values()) {
            for (MessageData message : list) {
                if (!mRead.containsKey(message)) {
                    count++;
                }
            }
        }
        return count;
    }
}
