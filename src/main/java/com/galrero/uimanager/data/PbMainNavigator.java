/*
 * Builds one level of the navigation from a JSON array. Each object element becomes an item, in
 * array order, holding its page id, name, class, URL and icon; elements that are not objects are
 * skipped.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * One level of the main navigation, read from PbAppCfg.json ("pageId", "name", "class", "url",
 * "icon" per entry).
 */
public class PbMainNavigator {
    public ArrayList<PbMainNavigatorItem> mNavigatorArray = new ArrayList<>();

    public PbMainNavigator() {
    }

    public PbMainNavigator(JSONArray items) {
        for (Object o : items) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject j = (JSONObject) o;
            PbMainNavigatorItem it = new PbMainNavigatorItem();
            try {
                // A missing or non-numeric pageId makes parseInt throw, since String.valueOf turns
                // a missing value into "null"; the exception is ignored and the id stays 0.
                it.mPageId = Integer.parseInt(String.valueOf(j.get("pageId")));
            } catch (NumberFormatException ignored) {
            }
            // Keys that are absent become empty strings, never null.
            it.mName = j.getAsString("name") == null ? "" : j.getAsString("name");
            it.mItemName = it.mName;
            it.mClassName = j.getAsString("class") == null ? "" : j.getAsString("class");
            it.mURL = j.getAsString("url") == null ? "" : j.getAsString("url");
            it.mIcon = j.getAsString("icon") == null ? "" : j.getAsString("icon");
            mNavigatorArray.add(it);
        }
    }
}
