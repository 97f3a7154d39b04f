package com.galrero.pbmobile.settings;

/**
 * Alert settings: whether each kind of alert (entrust, deal, cancel, price, network, condition
 * order) rings and vibrates; PbRingUtils reads these keys.
 */
public class PbAlertSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "预警设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{
                {"alert_setting_entrust_ring_on", "委托响铃", false}, {"alert_setting_entrust_vib_open", "委托振动", true},
                {"alert_setting_deal_ring_on", "成交响铃", false}, {"alert_setting_deal_vib_open", "成交振动", true},
                {"alert_setting_cancel_ring_on", "撤单响铃", false}, {"alert_setting_cancel_vib_open", "撤单振动", true},
                {"alert_setting_price_ring_on", "预警响铃", false}, {"alert_setting_price_vib_open", "预警振动", true},
                {"alert_setting_network_ring_on", "网络响铃", false}, {"alert_setting_network_vib_open", "网络振动", true},
                {"alert_setting_condition_ring_on", "条件单响铃", false}, {"alert_setting_condition_vib_open", "条件单振动", true}};
    }
}
