/*
 * A lazily created singleton that reads the third-party menu config file each time getMenus is
 * called. It maps each JSON object in the file's top-level array to a PbThirdMenusData. A missing
 * context, an empty file or a root that is not an array gives an empty list, and array entries
 * that are not objects are skipped. Nothing is cached, so changes to the file show up on the next
 * call.
 */
package com.galrero.pbmobile.stockdetail;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbmobile.customui.hqdetail.PbThirdMenusData;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * 详情页底部栏中机构配置的第三方菜单，来自配置文件 PbThirdMenu.json：
 * [{"title","icon"(assets中的图标),"pageId"(900004/900005),"url","whiteKey","blackKey"}]，没有配置时为空
 */
public class PbThirdMenuManager {
    public static final String CONFIG_NAME = "PbThirdMenu.json";
    private static PbThirdMenuManager instance;

    /**
     * synchronized, so two threads cannot create separate instances on first use.
     */
    public static synchronized PbThirdMenuManager getInstance() {
        if (instance == null) {
            instance = new PbThirdMenuManager();
        }
        return instance;
    }

    public ArrayList<PbThirdMenusData> getMenus() {
        ArrayList<PbThirdMenusData> menus = new ArrayList<>();
        PbGlobalData global = PbGlobalData.getInstance();
        if (global.getContext() == null) {
            return menus;
        }
        // The path is PbGlobalData's config folder plus CONFIG_NAME.
        String content = new PbFileService(global.getContext()).readFileWithPath(global.getPbresConfPathWithFileName(CONFIG_NAME));
        if (TextUtils.isEmpty(content)) {
            return menus;
        }
        Object root = JSONValue.parse(content);
        // A root that is not an array, such as a single object, yields no menus.
        if (!(root instanceof JSONArray)) {
            return menus;
        }
        for (Object item : (JSONArray) root) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject json = (JSONObject) item;
            PbThirdMenusData menu = new PbThirdMenusData();
            // A missing key leaves that field null, and a value that is not a string is turned
            // into text. For example, a numeric pageId 900004 becomes "900004".
            menu.textStr = json.getAsString("title");
            menu.resourceInAssets = json.getAsString("icon");
            menu.pageId = json.getAsString("pageId");
            menu.url = json.getAsString("url");
            menu.keyForThemeWhite = json.getAsString("whiteKey");
            menu.keyForThemeBlack = json.getAsString("blackKey");
            menus.add(menu);
        }
        return menus;
    }
}
