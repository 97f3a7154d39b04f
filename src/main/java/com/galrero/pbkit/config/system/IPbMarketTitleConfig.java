package com.galrero.pbkit.config.system;

import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * A quote list header configuration: defaults and the user's selection.
 */
public interface IPbMarketTitleConfig {
    ArrayList<PbMyTitleSetting> getTitleSettingArray();

    ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL();

    ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ();

    void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> titleSettings);

    void initTitleSetting();
}
