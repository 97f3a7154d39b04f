package com.galrero.pbmobile.home;

import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**
 * One level of the app's navigator (level 0 is the bottom tab bar): its items, in order.
 */
public class PbMainNavigatorModel {

    private final ArrayList<PbMainNavigatorItem> items = new ArrayList<>();

    public PbMainNavigatorModel(PbMainNavigator navigator) {
        if (navigator != null && navigator.mNavigatorArray != null) {
            items.addAll(navigator.mNavigatorArray);
        }
    }

    public ArrayList<PbMainNavigatorItem> getItems() {
        return items;
    }

    /**
     * The page the level opens on: its first item, or -1 when it has none.
     */
    public int getDefaultItemPagerId() {
        return items.isEmpty() ? -1 : items.get(0).mPageId;
    }
}
