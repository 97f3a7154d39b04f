package com.galrero.pbmobile.customui.hqdetail;

import java.util.ArrayList;

/**
 * Tabs of a {@link PbHqIndicatorLayout}: the common types and names, and the types and names
 * behind its "more" tab (none unless overridden).
 */
public abstract class PbHqIndicatorData {

    public abstract ArrayList<Integer> initCommonTypes();

    public abstract ArrayList<String> initCommonTypeNames();

    public ArrayList<Integer> initMoreTypes() {
        return new ArrayList<>();
    }

    public ArrayList<String> initMoreTypeNames() {
        return new ArrayList<>();
    }
}
