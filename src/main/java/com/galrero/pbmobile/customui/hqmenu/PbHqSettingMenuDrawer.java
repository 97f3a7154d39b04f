/*
 * Builds the quote-screen settings drawer by inflating pb_hq_drawer_menu into this LinearLayout
 * and wiring its rows. Every row handler first closes the enclosing DrawerLayout, then opens one
 * of three targets: a web page through PbUIManager, a settings activity, or the alert list or
 * register page. Row visibility comes from PbGlobalData, and onOpen re-reads the alert row and the
 * blocked-breed count. The theme switch works both ways: picking an option calls
 * PbThemeManager.changeTheme, and onThemeChanged re-themes the inflated views and resyncs the
 * switch.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbHqSettingMenuDrawer extends LinearLayout implements PbOnThemeChangedListener {
    /**
     * The constructor context is cast to Activity for the web rows and for startActivityForResult,
     * so the drawer must be built with an Activity context.
     */
    public Context mContext;
    private PbHqDrawerMenuItemSwitch themeSwitch;
    private View menuView;
    /**
     * This handler is bound to the main looper and only defers the drawer close after a theme
     * switch.
     */
    private Handler mainHandler;
    private boolean pendingFlag;
    public static final String TAG = "PbHqSettingMenuDrawer";

    public PbHqSettingMenuDrawer(Context context) {
        this(context, null);
    }

    public PbHqSettingMenuDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(final Context context) {
        this.mContext = context;
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // menuView is this drawer itself.
        menuView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_drawer_menu, this);

        PbLog.d(TAG, "initView: getContext()" + (getContext().equals(context)));

        //库存持仓
        boolean supportKcCc = PbGlobalData.getInstance().isHQSupport("8");
        PbHqDrawerMenuItemText kccd = this.findViewById(R.id.pb_menu_kccd);
        kccd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                // The same value 900005 goes both into the pageId extra and in as the command id,
                // and the URL is resolved from a relative path by PbConfManager.
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/dataCenter/index.html#/Inventory");
                Intent intent = new Intent();
                intent.putExtra("pageId", 900005);
                intent.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) mContext, intent, false));
            }
        });
        //资金流向
        PbHqDrawerMenuItemText zjlx = this.findViewById(R.id.pb_menu_zjlx);
        zjlx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/mrkHot/index.html");
                Intent intent = new Intent();
                intent.putExtra("pageId", 900005);
                intent.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) mContext, intent, false));
            }
        });
        // Both rows share the single isHQSupport("8") flag read above and are not re-evaluated in
        // onOpen, so a change shows only in a newly built drawer.
        if (!supportKcCc) {
            kccd.setVisibility(GONE);
            zjlx.setVisibility(GONE);
        } else {
            kccd.setVisibility(VISIBLE);
            zjlx.setVisibility(VISIBLE);
        }
        //我的行情
        PbHqDrawerMenuItemText myHqSetting = this.findViewById(R.id.pb_menu_my_hq_setting);
        myHqSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                startTargetActivity(PbMyHqHeadSettingActivity.class);
            }
        });
        //标题设置
        PbHqDrawerMenuItemText titleSetting = this.findViewById(R.id.pb_menu_title_setting);
        titleSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                startTargetActivity(PbTitleSettingActivity.class);
            }
        });
        //预警
        final PbHqDrawerMenuItemText alertSettingItem = this.findViewById(R.id.pb_menu_yujing);
        alertSettingItem.setOnClickListener(this::onAlertClickItem);
        // The alert row's visibility set here is only the initial state, because onOpen sets it
        // again on every open.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1)) {
            alertSettingItem.setVisibility(GONE);
        } else {
            alertSettingItem.setVisibility(VISIBLE);
        }
        //品种屏蔽
        PbHqDrawerMenuItemText pbpz = this.findViewById(R.id.pb_menu_pbpz);
        // The block-breeds row is optional, and when the layout has no pb_menu_pbpz view its
        // wiring is skipped.
        if (pbpz != null) {
            pbpz.setOnClickListener(this::onBlockBreedsClick);
            // The option text embeds the current count, so a count of 3 reads "已屏蔽3个".
            pbpz.setOptionText(String.format("已屏蔽%d个", PbQHBlockBreedsActivity.getBlockBreedNum()));
        }
        //主题切换
        themeSwitch = this.findViewById(R.id.pb_menu_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // The handler is created before the switch listener is attached on the next line, so
        // onThemeSwitched finds it already set.
        mainHandler = new Handler(Looper.getMainLooper());
        themeSwitch.setOnRadioButtonCheckedListener(this::onThemeSwitched);
        // This sets the switch's initial selection from the active theme before any user input.
        refreshMenuItemUiTheme();
        //预警设置
        PbHqDrawerMenuItemText yjls = this.findViewById(R.id.pb_menu_alert_setting);
        yjls.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                startTargetActivity(PbAlertSettingActivity.class);
            }
        });

    }

    private void onAlertClickItem(View v) {
        closeDrawer();
        onAlertClick();
    }

    private void onBlockBreedsClick(View view) {
        closeDrawer();
        // The result returns to the hosting Activity's onActivityResult under request code 0x146,
        // not to this view.
        Intent intent = new Intent(mContext, PbQHBlockBreedsActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 0x146);
    }

    /**
     * Index 0 selects the white theme and any other index selects black. changeTheme runs only
     * when the case-insensitive id differs, so re-picking the current theme just closes the
     * drawer.
     */
    private void onThemeSwitched(int checkIndex) {
        String currentId = PbThemeManager.getInstance().getCurrentThemeId();
        PbLog.d(TAG, "currentId:" + currentId + ",pos=" + checkIndex);
        if (checkIndex == 0) {
            if (!"Theme_White".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }
        if (null != mainHandler) {
            // The close is posted 50 ms later on the main looper, so it runs after changeTheme has
            // returned.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawer();
                }
            }, 50);
        } else
            closeDrawer();
    }

    private void startTargetActivity(Class targetActivity) {
        // The Intent carries no extras or flags, unlike the self-select drawer's helper.
        mContext.startActivity(new Intent(mContext, targetActivity));
    }

    private void closeDrawer() {
        // This closes the drawer only when the direct parent is a DrawerLayout, and is a no-op
        // otherwise.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    /**
     * Call this each time the drawer opens, so the blocked-breed count and the 预警 row are current.
     */
    public void onOpen() {
        // This reuses the block-breed text update so that changes made in the block-breeds screen
        // appear the next time the drawer opens.
        refreshBlockBreedCount();
        // the 预警 row follows the cloud sign-in, which can change while the drawer is closed
        findViewById(R.id.pb_menu_yujing).setVisibility(PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1) ? VISIBLE : GONE);
    }

    private void refreshBlockBreedCount() {
        PbHqDrawerMenuItemText pbpz = this.findViewById(R.id.pb_menu_pbpz);
        if (pbpz != null) {
            pbpz.setOptionText(String.format("已屏蔽%d个", PbQHBlockBreedsActivity.getBlockBreedNum()));
        }
    }

    @Override
    public void onThemeChanged() {
        PbLog.d(TAG, "onThemeChanged: ");
        // Because menuView is this drawer, the traversal covers every inflated row.
        PbViewTools.traversalViewTheme((ViewGroup) menuView);
        refreshMenuItemUiTheme();
    }

    public void refreshMenuItemUiTheme() {
        if (null != themeSwitch) {
            String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
            // Any id other than exactly "Theme_White" selects index 1, null included.
            if ("Theme_White".equals(currentThemeId)) {
                themeSwitch.setSelection(0);
            } else {
                themeSwitch.setSelection(1);
            }
        }
    }

    /**
     * This is protected so subclasses can replace it. When PbYTZUtils.isAlertEnable() is false it
     * shows the register page, and otherwise it opens the alert list.
     */
    protected void onAlertClick() {
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage();
        } else {
            PbYTZUtils.startAlertListActivity(mContext);
        }
    }
}
