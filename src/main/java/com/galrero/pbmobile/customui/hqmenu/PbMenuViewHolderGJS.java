/*
 * A drawer menu holder that reuses the PbDefaultMenuViewHolder flow with the
 * pb_detail_drawer_menu_gp layout. It adds a time-zone toggle that it makes visible and binds to a
 * stored preference, and it opens cycle settings with the "GJS" tag.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;

public class PbMenuViewHolderGJS extends PbDefaultMenuViewHolder {
    private OnWPZoneTimeToggleChangedListener zoneTimeToggleListener;
    private PbHqDrawerMenuItemToggle zoneTimeToggle;

    /**
     * The listener is optional, and with none set a toggle change only closes the drawer.
     */
    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener zoneTimeToggleListener) {
        this.zoneTimeToggleListener = zoneTimeToggleListener;
    }

    public PbMenuViewHolderGJS(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_gp;
    }

    @Override
    protected void setCompleteMenu() {
        super.setCompleteMenu();
        // The cast assumes the inflated layout contains menu_wp_time_zone as a
        // PbHqDrawerMenuItemToggle.
        zoneTimeToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        // The toggle is made visible explicitly here, which the WP holder does not do.
        zoneTimeToggle.setVisibility(View.VISIBLE);
        // The toggle is bound to key PbKey_WaiPan_Time_Zone in preference file
        // com.galrero.preference.uimanager, with a default of true.
        zoneTimeToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        zoneTimeToggle.setOnCheckedListener(this::onZoneTimeChecked);
    }

    private void onZoneTimeChecked(boolean isChecked) {
        // The drawer closes before the listener hears the new state.
        closeDrawer();
        if (zoneTimeToggleListener != null) {
            zoneTimeToggleListener.isChecked(isChecked);
        }
    }

    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();
        // The superclass step runs first, then the activity starts with request code
        // GO_CYCLE_SETTING, so the result returns to the Activity in mContext.
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "GJS", PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    public interface OnWPZoneTimeToggleChangedListener {
        void isChecked(boolean isChecked);
    }
}
