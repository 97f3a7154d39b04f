/*
 * Supplies the switch table that the base onCreate turns into check boxes: one master switch, one
 * per main-contract breed and one per technical-signal cycle, each defaulting to on. The three
 * static getters read the same keys with a default of true, so an untouched switch reads the same
 * as it displays. onCreate lets the base build the rows first, then wraps them in a scroll view.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * Technical signals on the K-line: on or off overall, per breed (those of the futures main
 * contracts) and per cycle (those the signals are given for), all read by PbStrategy.
 */
public class PbSignalSettingActivity extends PbSimpleSettingActivity {

    public static boolean getShowTechSignalSetting() {
        return prefs().getBoolean("PREF_KEY_SHOW_TECH_SIGNAL", true);
    }

    public static boolean getSingleBreedSetting(String breed) {
        // The breed must arrive in the same form getSwitches puts into the key, the contract code
        // passed through getStrWithNoLastDigital, or the lookup falls to its default.
        return prefs().getBoolean("PREF_KEY_TECH_SIGNAL_BREED_" + breed, true);
    }

    public static boolean getSingleCycleSetting(String cycle) {
        return prefs().getBoolean("PREF_KEY_TECH_SIGNAL_CYCLE_" + cycle, true);
    }

    @Override
    protected String getSettingTitle() {
        return "技术信号设置";
    }

    @Override
    protected Object[][] getSwitches() {
        ArrayList<Object[]> switches = new ArrayList<>();
        switches.add(new Object[]{"PREF_KEY_SHOW_TECH_SIGNAL", "显示技术信号", true});
        if (PbFuturesConfigBean.getInstance().getZLHYMarketList() == null) {
            PbGlobalData.getInstance().initQhHqSetting(); // the futures config, with its main contracts, not loaded yet
        }
        ArrayList<Short> markets = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> codes = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        // The loop runs to the shorter of the two parallel lists. If either list is still null
        // after the load attempt, the page has no breed switches.
        for (int i = 0; markets != null && codes != null && i < Math.min(markets.size(), codes.size()); i++) {
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(markets.get(i), codes.get(i));
            String breed = PbDataTools.getStrWithNoLastDigital(codes.get(i));
            // The label uses the contract name from the name table, run through the same helper as
            // the key. When the table has no item, it uses the breed itself.
            switches.add(new Object[]{"PREF_KEY_TECH_SIGNAL_BREED_" + breed,
                    "品种 " + (item == null ? breed : PbDataTools.getStrWithNoLastDigital(item.ContractName)), true});
        }
        // Cycle keys use the cycle's viewType, which is what getSingleCycleSetting expects as its
        // argument.
        for (PbCycleBean cycle : PbCycleManager.getTechSignalCycles()) {
            switches.add(new Object[]{"PREF_KEY_TECH_SIGNAL_CYCLE_" + cycle.viewType, "周期 " + cycle.viewTypeString, true});
        }
        return switches.toArray(new Object[0][]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollRows();
    }
}
