/*
 * A drawer menu holder for the pb_detail_drawer_menu_wp layout. It binds a time-zone toggle to a
 * stored preference and forwards toggle changes to an optional listener after closing the drawer,
 * and cycle-setting clicks open PbQhCycleSettingActivity tagged "WP".
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;

public class PbMenuViewHolderWP extends PbDefaultMenuViewHolder {
    private OnWPZoneTimeToggleChangedListener zoneTimeToggleListener;
    private PbHqDrawerMenuItemToggle zoneTimeToggle;

    /**
     * Without a listener, toggling only closes the drawer.
     */
    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener zoneTimeToggleListener) {
        this.zoneTimeToggleListener = zoneTimeToggleListener;
    }

    public PbMenuViewHolderWP(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_wp;
    }

    @Override
    protected void setCompleteMenu() {
        super.setCompleteMenu();
        // The cast assumes menu_wp_time_zone in this layout is a PbHqDrawerMenuItemToggle. Its
        // visibility is left as the layout sets it.
        zoneTimeToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        // The toggle uses the same preference file and key as the GJS holder, with a default of
        // true, so both screens share one stored value.
        zoneTimeToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        zoneTimeToggle.setOnCheckedListener(this::onZoneTimeChecked);
    }

    private void onZoneTimeChecked(boolean isChecked) {
        // The drawer is closed first, then the new checked state is passed on.
        closeDrawer();
        if (zoneTimeToggleListener != null) {
            zoneTimeToggleListener.isChecked(isChecked);
        }
    }

    @Override
    protected void commonCycleSettingClick() {
        // The base click handling runs before this holder's own activity start.
        super.commonCycleSettingClick();
        // mContext must be an Activity. It opens with "WP" and request code GO_CYCLE_SETTING.
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "WP", PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    public interface OnWPZoneTimeToggleChangedListener {
        void isChecked(boolean isChecked);
    }
}
