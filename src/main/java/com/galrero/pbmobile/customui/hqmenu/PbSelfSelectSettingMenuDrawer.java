/*
 * Builds the self-select settings drawer by inflating pb_self_select_drawer_menu into this
 * LinearLayout. It wires rows for stock editing, sync, a hide-title toggle, title and alert
 * settings, web pages, the theme switch, and privacy and agreement links. Each handler closes the
 * enclosing DrawerLayout, and most then start an activity or send a PbUICommand. The edit and
 * hide-title rows first notify optional OnSelfEditListener callbacks. Visibility flags are read
 * once from PbGlobalData and PbNewSelfDataManager, and onOpen refreshes only the alert row.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.selfstock.PbSelfSyncActivity;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbSelfSelectSettingMenuDrawer extends LinearLayout implements PbOnThemeChangedListener {
    private View menuView;
    public static final String TAG = "PbSelfSelectSettingMenuDrawer";
    /**
     * Both callbacks share the OnSelfEditListener type and are each notified through onMenuClick.
     */
    private OnSelfEditListener selfEditListener;
    /**
     * The hide-title callback gets no checked state, so a listener must read the preference itself
     * if it needs the value.
     */
    private OnSelfEditListener hideTitleListener;
    private PbHqDrawerMenuItemSwitch themeSwitch;
    /**
     * This is the constructor context, cast to Activity for every PbUICommand row, so the drawer
     * needs an Activity context.
     */
    private Context context;


    public void setOnSelfEditListener(OnSelfEditListener selfEditListener) {
        this.selfEditListener = selfEditListener;
    }

    public void setOnHideTitleListener(OnSelfEditListener hideTitleListener) {
        this.hideTitleListener = hideTitleListener;
    }

    public PbSelfSelectSettingMenuDrawer(Context context) {
        this(context, null);
    }

    public PbSelfSelectSettingMenuDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(final Context context) {
        this.context = context;
        // The layout is attached to this view and the root is returned, so menuView is this
        // drawer.
        menuView = LayoutInflater.from(context)
                .inflate(R.layout.pb_self_select_drawer_menu, this);
        PbHqDrawerMenuItemText selfEdit = this.findViewById(R.id.pb_menu_self_edit);
        selfEdit.setOnClickListener(this::onSelfEditClick);

        PbHqDrawerMenuItemText selfSync = this.findViewById(R.id.pb_menu_self_sync);
        selfSync.setOnClickListener(this::onSelfSyncClick);
        // The sync row is shown only when cloud self-select is supported, and this is checked only
        // at construction.
        if (PbNewSelfDataManager.getInstance().isSupportCloudSelf()) {
            selfSync.setVisibility(VISIBLE);
        } else {
            selfSync.setVisibility(GONE);
        }

        PbHqDrawerMenuItemToggle selfHideTitle = this.findViewById(R.id.pb_menu_self_hide_title);
        // The hide-title row is optional, and when the layout lacks it no preference or listener
        // is bound.
        if (null != selfHideTitle) {
            // The toggle is bound to key PREF_KEY_SELF_ONE_GROUP_HIDE_TITLE in MySettingConfig,
            // with a default of false.
            selfHideTitle.setPrefAttrs("MySettingConfig", "PREF_KEY_SELF_ONE_GROUP_HIDE_TITLE", false);
            selfHideTitle.setOnCheckedListener(this::onHideTitleToggled);
        }

        PbHqDrawerMenuItemText titleSetting = this.findViewById(R.id.pb_menu_title_setting);
        titleSetting.setOnClickListener(this::onTitleSettingClick);

        //预警
        final PbHqDrawerMenuItemText alertSettingItem = this.findViewById(R.id.pb_menu_yujing);
        alertSettingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                onAlertClick();
            }
        });
        // This sets only the initial alert-row visibility, and onOpen sets it again each time the
        // drawer opens.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(-1,-1)){
            alertSettingItem.setVisibility(GONE);
        }else {
            alertSettingItem.setVisibility(VISIBLE);
        }

        //库存持仓、资金流向
        boolean supportKcCc = PbGlobalData.getInstance().isHQSupport("8");
        PbHqDrawerMenuItemText kccd = this.findViewById(R.id.pb_menu_kccd);
        kccd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                // The relative path is resolved by PbConfManager, and 900005 is used both as the
                // pageId extra and as the command id.
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/dataCenter/index.html#/Inventory");
                Intent intent = new Intent();
                intent.putExtra("pageId", 900005);
                intent.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) context, intent, false));
            }
        });
        PbHqDrawerMenuItemText zjlx = this.findViewById(R.id.pb_menu_zjlx);
        zjlx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/mrkHot/index.html");
                Intent intent = new Intent();
                intent.putExtra("pageId", 900005);
                intent.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) context, intent, false));
            }
        });
        // One isHQSupport("8") flag decides both rows together.
        if (!supportKcCc) {
            kccd.setVisibility(GONE);
            zjlx.setVisibility(GONE);
        } else {
            kccd.setVisibility(VISIBLE);
            zjlx.setVisibility(VISIBLE);
        }

        themeSwitch = this.findViewById(R.id.pb_menu_theme);
        // Labels are set before the listener, and refreshMenuItemUiTheme then sets the selection
        // from the active theme.
        themeSwitch.setButtonText(context.getString(R.string.IDS_Theme_White), context.getString(R.string.IDS_Theme_Black));
        themeSwitch.setOnRadioButtonCheckedListener(this::onThemeSwitched);
        refreshMenuItemUiTheme();
        //预警设置
        PbHqDrawerMenuItemText alertSetting = this.findViewById(R.id.pb_menu_alert_setting);
        alertSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                startTargetActivity(PbAlertSettingActivity.class);
            }
        });
        PbHqDrawerMenuItemText privacyPolicy = this.findViewById(R.id.pb_menu_privacy_policy);
        privacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent intent = new Intent();
                // The URL is read from the privacy field privacyPolicyUrl, and the command uses id
                // 900004 with no pageId extra.
                intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl"));
                PbUICommand command = new PbUICommand(900004, (Activity) context, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        });
        //用户协议
        PbHqDrawerMenuItemText yhxy = this.findViewById(R.id.pb_menu_user_protocol);
        yhxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent intent = new Intent();
                intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl"));
                PbUICommand command = new PbUICommand(900004, (Activity) context, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        });
        // The privacy and agreement rows show only when isNeedHideTrade() returns true, and are
        // hidden otherwise.
        if (PbGlobalData.getInstance().isNeedHideTrade()) {
            privacyPolicy.setVisibility(VISIBLE);
            yhxy.setVisibility(VISIBLE);
        } else {
            privacyPolicy.setVisibility(GONE);
            yhxy.setVisibility(GONE);
        }
    }

    /**
     * Call this each time the drawer opens, so the 预警 row is current.
     */
    public void onOpen() {
        // the 预警 row follows the cloud sign-in, which can change while the drawer is closed
        findViewById(R.id.pb_menu_yujing).setVisibility(PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1) ? VISIBLE : GONE);
    }

    /**
     * The edit listener runs before the drawer closes and before PbSelfStockEditActivity starts.
     */
    private void onSelfEditClick(View v) {
        if (null != selfEditListener) {
            selfEditListener.onMenuClick();
        }
        closeDrawer();
        startTargetActivity(PbSelfStockEditActivity.class);
    }

    private void onSelfSyncClick(View view) {
        closeDrawer();
        startTargetActivity(PbSelfSyncActivity.class);
    }

    /**
     * isChecked is not used, and the callback fires for both on and off.
     */
    private void onHideTitleToggled(boolean isChecked) {
        if (null != hideTitleListener) {
            hideTitleListener.onMenuClick();
        }
        closeDrawer();
    }

    private void onTitleSettingClick(View v) {
        closeDrawer();
        startTargetActivity(PbTitleSettingActivity.class);
    }

    /**
     * Index 0 picks white and any other index picks black. changeTheme runs only if the
     * case-insensitive id differs, and the drawer then closes at once with no delay.
     */
    private void onThemeSwitched(int checkIndex) {
        String currentId = PbThemeManager.getInstance().getCurrentThemeId();
        if (checkIndex == 0) {
            if (!"Theme_White".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }
        closeDrawer();
    }

    public void refreshMenuItemUiTheme() {
        if (null != themeSwitch) {
            String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
            // Any theme id other than exactly "Theme_White", null included, selects index 1.
            if ("Theme_White".equals(currentThemeId)) {
                themeSwitch.setSelection(0);
            } else {
                themeSwitch.setSelection(1);
            }
        }
    }

    private void startTargetActivity(Class targetActivity) {
        Intent intent = new Intent(context, targetActivity);
        // Every activity started through this helper gets go_group_contracts=true, including the
        // title, alert-settings and sync screens.
        intent.putExtra("go_group_contracts", true);
        context.startActivity(intent);
    }

    private void closeDrawer() {
        // This closes only when the direct parent is a DrawerLayout, and otherwise does nothing.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    @Override
    public void onThemeChanged() {
        // The traversal re-themes all inflated rows, since menuView is this view, and the switch
        // is then resynced.
        PbViewTools.traversalViewTheme((ViewGroup) menuView);
        refreshMenuItemUiTheme();
    }

    protected void onAlertClick() {
        // When alerts are not enabled the register page is shown instead of the alert list.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage();
        } else {
            PbYTZUtils.startAlertListActivity(context);
        }
    }

    public interface OnSelfEditListener {
        void onMenuClick();
    }
}
