/*
 * Builds the side drawer menu of a contract detail screen: initView inflates a layout and
 * setCompleteMenu calls one setup method per menu item, each finding its view in mRootView and
 * attaching a click, toggle or radio listener. Every handler here closes the drawer, then opens a
 * settings activity, switches the theme, calls an inherited hook or calls the QHMenuInterface
 * callback. After setup, trade-support checks on PbGlobalData, using the stock record's MarketID
 * and GroupFlag, show or hide groups of items. updateMenuData re-reads stored settings into the
 * option text of three items, and updateNewFunRemind clears the new-feature markers on two
 * toggles.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbKLineStyleSettingActivity;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbRightCJDetailSettingActivity;
import com.galrero.pbmobile.settings.PbSignalSettingActivity;
import com.galrero.pbmobile.settings.PbSubViewSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDrawLineManagerActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbDefaultMenuViewHolder extends PbBaseMenuViewHolder {
    /**
     * Each item field is assigned by its setup method from mRootView and stays null if the layout
     * has no such id; in that case the setup method returns early and no listener is ever
     * attached.
     */
    protected PbHqDrawerMenuItemText menu_indicator_setting; //技术指标
    protected PbHqDrawerMenuItemText menu_signal_setting; //信号
    protected PbHqDrawerMenuItemText menu_figure_tab_setting; //图表周期
    protected PbHqDrawerMenuItemText menu_portrait_subview_setting; //子图数量
    protected PbHqDrawerMenuItemText menu_figure_draw_line_setting; // 画线工具
    protected PbHqDrawerMenuItemText menu_draw_line_management; // 画线工具管理
    protected PbHqDrawerMenuItemToggle menu_crossline_attach_kline; //十字线跟随K线滑动
    protected PbHqDrawerMenuItemToggle menu_trend_shadow_switch; // 分时阴影线
    protected PbHqDrawerMenuItemToggle menu_hide_pankou_head_switch; // 隐藏盘口头部
    protected PbHqDrawerMenuItemToggle menu_doubletap_switch_landscape; //双击切换横屏
    protected PbHqDrawerMenuItemToggle menu_singletap_switch_indicator; //单击切换技术指标
    protected PbHqDrawerMenuItemText menu_right_cjmx_setting; //右侧逐笔成交排序设置
    protected PbHqDrawerMenuItemText menu_band_price; //昨结算价与最新价比较时的价格类型
    protected PbHqDrawerMenuItemText menu_zd_calc_setting; //期权合约页面合约间涨跌与虚值程度（最新-平值、最新-卖今仓加权平均价）
    protected PbHqDrawerMenuItemText menu_notice_type_setting; //触价通知单提示方式
    protected PbHqDrawerMenuItemSwitch menu_ui_theme; //白天黑夜主题
    protected PbHqDrawerMenuItemSwitch menu_kmkm_ui_style; //快买快卖交易界面样式
    protected PbHqDrawerMenuItemText menu_kmkm_price; //快买快卖默认价格
    protected PbHqDrawerMenuItemText menu_drawline_price_setting; //画线交易默认价格
    protected PbHqDrawerMenuItemText menu_kline_candle_style; //K线样式设置
    protected PbHqDrawerMenuItemText menu_go_trade_page; //跳转到交易页面
    protected PbHqDrawerMenuItemText menu_condition_trade_list; // 条件单
    protected PbHqDrawerMenuItemText menu_zszy; //云组合
    protected PbHqDrawerMenuItemText menu_alert; //预警设置

    /**
     * Callback for the go-to-trade item; while it is null a click on that item only closes the
     * drawer.
     */
    QHMenuInterface menuInterface;

    public PbDefaultMenuViewHolder(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    /**
     * A subclass overriding this id changes which items exist, which is why every setup method
     * tolerates a missing view.
     */
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_qh;
    }

    /**
     * mRootView must be assigned before setCompleteMenu, since every setup method looks its item
     * up in that root.
     */
    @Override
    protected void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(getMenuInflaterId(), null);

        setCompleteMenu();
    }

    /**
     * The setup calls must run before the visibility blocks below, because those blocks read the
     * fields the setup calls assign; with the order swapped every field would still be null and no
     * visibility would change. The trade-support blocks run last, so they take precedence over any
     * visibility set by an earlier setup call on the same items.
     */
    protected void setCompleteMenu() {
        goTradePage();
        setIndicator();
        setSignal();
        addSubViewNum();
        setCJMXShowOrder();
        crossLineAttach();
        setGraphLinesShow();
        setZDComparePrice();
        setBindPrice();
        hidePankou();
        addTrendShadow();
        switchKLineIndicators();
        doubleClickSwitchLandView();
        commonCycleSetting();
        setQuickTradeStyle();
        setQuickTradeDefaultPrice();
        setLineTradeDefaultPrice();
        setAlert();
        setCondition();
        setZSZY();
        setUITheme();
        addKLineStyle();
        setAlertType();
        setDrawLineManagement();

        // The separator is looked up only here and is shown or hidden together with the two
        // quick-trade items.
        PbThemeView sepLine = mRootView.findViewById(R.id.sep_line);

        // One flag drives three views: if trade support for "8" is reported, the quick-trade style
        // item, the quick-trade price item and the separator are made visible, otherwise all three
        // are GONE and take no space.
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            if (menu_kmkm_ui_style != null) {
                menu_kmkm_ui_style.setVisibility(View.VISIBLE);
            }
            if (menu_kmkm_price != null) {
                menu_kmkm_price.setVisibility(View.VISIBLE);
            }
            if (sepLine != null) {
                sepLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (menu_kmkm_ui_style != null) {
                menu_kmkm_ui_style.setVisibility(View.GONE);
            }
            if (menu_kmkm_price != null) {
                menu_kmkm_price.setVisibility(View.GONE);
            }
            if (sepLine != null) {
                sepLine.setVisibility(View.GONE);
            }
        }

        //云交易支持 编辑组合 条件单 画线交易
        if (PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            // Under the cloud trade check, the condition list, zszy and draw-line trade price
            // items are shown together; when the check fails all three are GONE, even though their
            // listeners were already attached.
            if (menu_condition_trade_list != null) {
                menu_condition_trade_list.setVisibility(View.VISIBLE);
            }
            if (menu_zszy != null) {
                menu_zszy.setVisibility(View.VISIBLE);
            }
            if (menu_drawline_price_setting != null) {
                menu_drawline_price_setting.setVisibility(View.VISIBLE);
            }
        } else {
            if (menu_condition_trade_list != null) {
                menu_condition_trade_list.setVisibility(View.GONE);
            }
            if (menu_zszy != null) {
                menu_zszy.setVisibility(View.GONE);
            }
            if (menu_drawline_price_setting != null) {
                menu_drawline_price_setting.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can be called after initView; the go-trade handler reads the field on each click, so a later
     * assignment still takes effect.
     */
    public void setMenHolderInterface(QHMenuInterface menuInterface) {
        this.menuInterface = menuInterface;
    }

    /**
     * Gives the on-screen position of the subview count item; used together with
     * getMenuPortraitCJMXSettingRect for the two items that expose their location.
     */
    public Rect getMenuPortraitSubviewSettingRect() {
        return getItemVisibleRect(menu_portrait_subview_setting);
    }

    public Rect getMenuPortraitCJMXSettingRect() {
        return getItemVisibleRect(menu_right_cjmx_setting);
    }

    /**
     * A null item yields a freshly constructed Rect whose sides are all 0; the boolean returned by
     * getGlobalVisibleRect is not passed on, so callers receive only the rect.
     */
    private Rect getItemVisibleRect(PbHqDrawerMenuItemText menuItem) {
        Rect rect = new Rect();
        if (menuItem != null) {
            menuItem.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * 设置跳转交易是否可见
     */
    public void seShowTradeMenu(boolean isVisible) {
        // Lets the host hide or show the go-to-trade item after setup; does nothing if the layout
        // lacks it.
        if (menu_go_trade_page != null) {
            menu_go_trade_page.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggle items follow one pattern: setPrefAttrs binds the item to a key in the MySettingConfig
     * preferences, and setGuidePrefAttrs binds its new-feature marker to a key in hq_detail_guide.
     */
    protected void addTrendShadow() {
        menu_trend_shadow_switch = mRootView.findViewById(R.id.menu_trend_shadow_indicator);
        if (menu_trend_shadow_switch == null) {
            return;
        }

        menu_trend_shadow_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_TREND_SHADOW",
                true);

        // The listener clears the new-feature marker and closes the drawer. Whatever reads
        // PREF_KEY_IS_TREND_SHADOW picks up the new value.
        menu_trend_shadow_switch.setOnCheckedListener(this::onTrendShadowChecked);

        menu_trend_shadow_switch.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_trend_shadow_new",
                false);
    }

    /**
     * The checked value is not used here, so the handler behaves the same whichever way the toggle
     * is flipped.
     */
    private void onTrendShadowChecked(boolean checked) {
        menu_trend_shadow_switch.setGuideShowed();
        closeDrawer();
    }

    /**
     * Same pattern as addTrendShadow, but false is passed as the last argument of setPrefAttrs
     * where the trend shadow passes true.
     */
    protected void hidePankou() {
        menu_hide_pankou_head_switch = mRootView.findViewById(R.id.menu_pankou_head_indicator);
        if (menu_hide_pankou_head_switch == null) {
            return;
        }

        menu_hide_pankou_head_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_HIDE_PANKOW_HEAD",
                false);

        menu_hide_pankou_head_switch.setOnCheckedListener(this::onHidePankouChecked);

        menu_hide_pankou_head_switch.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_hide_price_new",
                false);
    }

    /**
     * The marker cleared here and the trend shadow marker are also both cleared by
     * updateNewFunRemind.
     */
    private void onHidePankouChecked(boolean checked) {
        menu_hide_pankou_head_switch.setGuideShowed();
        closeDrawer();
    }

    /**
     * 添加子图数量
     */
    protected void addSubViewNum() {
        // The subview count item is opened for a result, so the hosting activity can react when
        // the settings screen returns with REQUEST_CODE_SUBVIEW_NUM.
        menu_portrait_subview_setting = mRootView.findViewById(R.id.menu_portrait_subview_setting);
        if (menu_portrait_subview_setting == null) {
            return;
        }

        menu_portrait_subview_setting.setOnClickListener(this::onSubViewSettingClick);
        menu_portrait_subview_setting.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_sub_view_spot",
                false);
    }

    /**
     * The marker is cleared before the drawer closes, so the item no longer shows it the next time
     * the drawer opens. The cast throws ClassCastException unless mContext is an Activity.
     */
    private void onSubViewSettingClick(View item) {
        menu_portrait_subview_setting.setGuideShowed();

        // 子图数量点击事件
        closeDrawer();
        ((Activity) mContext).startActivityForResult(
                new Intent(mContext, PbSubViewSettingActivity.class), REQUEST_CODE_SUBVIEW_NUM);
    }

    /**
     * Public unlike the other setup methods, and the last call in setCompleteMenu.
     */
    public void setDrawLineManagement() {
        menu_draw_line_management = mRootView.findViewById(R.id.menu_figure_draw_line_management);
        if (menu_draw_line_management == null) {
            return;
        }

        menu_draw_line_management.setOnClickListener(this::onDrawLineManagerClick);
        menu_draw_line_management.setGuidePrefAttrs("hq_detail_guide", "pb_detail_draw_line_manager_spot",
                false);
    }

    /**
     * Uses plain startActivity, so no result code comes back from the draw line manager screen.
     */
    private void onDrawLineManagerClick(View item) {
        menu_draw_line_management.setGuideShowed();

        closeDrawer();
        ((Activity) mContext).startActivity(
                new Intent(mContext, PbDrawLineManagerActivity.class));
    }

    /**
     * K线样式
     */
    protected void addKLineStyle() {
        // Same click-plus-marker pattern as the other settings items, bound to its own guide key.
        menu_kline_candle_style = mRootView.findViewById(R.id.menu_kline_candle_style);
        if (menu_kline_candle_style == null) {
            return;
        }

        menu_kline_candle_style.setOnClickListener(this::onKLineStyleClick);
        menu_kline_candle_style.setGuidePrefAttrs("hq_detail_guide", "pb_detail_kline_candle_style_spot",
                false);
    }

    /**
     * Opens the candle style screen without expecting a result.
     */
    private void onKLineStyleClick(View item) {
        menu_kline_candle_style.setGuideShowed();

        closeDrawer();
        ((Activity) mContext).startActivity(
                new Intent(mContext, PbKLineStyleSettingActivity.class));
    }

    /**
     * 添加技术指标
     */
    protected void setIndicator() {
        // The indicator item is opened for a result with REQUEST_CODE_INDICATOR, like the subview
        // count item.
        menu_indicator_setting = mRootView.findViewById(R.id.menu_indicator_setting);
        if (menu_indicator_setting == null) {
            return;
        }

        menu_indicator_setting.setOnClickListener(this::onIndicatorSettingClick);
        menu_indicator_setting.setGuidePrefAttrs("hq_detail_guide", "pb_detail_indicator_setting_spot",
                false);
    }

    /**
     * Clears the guide marker, closes the drawer, then requires mContext to be an Activity for the
     * cast.
     */
    private void onIndicatorSettingClick(View item) {
        menu_indicator_setting.setGuideShowed();

        closeDrawer();
        ((Activity) mContext).startActivityForResult(
                new Intent(mContext, PbIndicatorSettingActivity.class), REQUEST_CODE_INDICATOR);
    }

    /**
     * 添加信号
     */
    protected void setSignal() {
        // The signal item has no guide marker, unlike most click items.
        menu_signal_setting = mRootView.findViewById(R.id.menu_signal_setting);
        if (menu_signal_setting == null) {
            return;
        }

        menu_signal_setting.setOnClickListener(this::onSignalSettingClick);

        // The listener is attached first and only the visibility depends on the strategy check, so
        // the item stays GONE but wired when no server URL is present.
        if (!PbStrategy.getInstance().hasServerUrl()) {
            menu_signal_setting.setVisibility(View.GONE);
        }
    }

    /**
     * Opened for a result with REQUEST_CODE_SIGNAL; the cast needs mContext to be an Activity.
     */
    private void onSignalSettingClick(View item) {
        // 信号
        closeDrawer();
        ((Activity) mContext).startActivityForResult(
                new Intent(mContext, PbSignalSettingActivity.class), REQUEST_CODE_SIGNAL);
    }

    /**
     * 右侧逐笔成交排序设置
     */
    protected void setCJMXShowOrder() {
        // The option text shows the stored choice as a label from sRightCjDetail.
        menu_right_cjmx_setting = mRootView.findViewById(R.id.menu_right_cjmx_setting);
        if (menu_right_cjmx_setting == null) {
            return;
        }

        menu_right_cjmx_setting.setOnClickListener(this::onRightCjDetailClick);
        // The stored index selects the label, so it must lie within sRightCjDetail's bounds,
        // otherwise the array access throws ArrayIndexOutOfBoundsException.
        int index = PbSettingDataManager.getRightCjDetailIndex();
        menu_right_cjmx_setting.setOptionText(PbSettingDataManager.sRightCjDetail[index]);
    }

    /**
     * Starts the screen through mContext directly, without the Activity cast; the label is
     * refreshed later by updateMenuData.
     */
    private void onRightCjDetailClick(View item) {
        closeDrawer();
        mContext.startActivity(new Intent(mContext, PbRightCJDetailSettingActivity.class));
    }

    /**
     * 十字线跟随K线
     */
    protected void crossLineAttach() {
        // Pref-bound toggle with no guide marker; its handler only closes the drawer.
        menu_crossline_attach_kline = mRootView.findViewById(R.id.menu_crossline_attach_kline);
        if (menu_crossline_attach_kline == null) {
            return;
        }
        menu_crossline_attach_kline.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE",
                false);

        menu_crossline_attach_kline.setOnCheckedListener(this::onCrossLineAttachChecked);
    }

    private void onCrossLineAttachChecked(boolean checked) {
        closeDrawer();
    }

    /**
     * 画线工具设置
     */
    protected void setGraphLinesShow() {
        // Draw line tool settings item with its own guide marker key.
        menu_figure_draw_line_setting = mRootView.findViewById(R.id.menu_figure_draw_line_setting);
        if (menu_figure_draw_line_setting == null) {
            return;
        }

        menu_figure_draw_line_setting.setOnClickListener(this::onFigureDrawLineClick);
        menu_figure_draw_line_setting.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_figure_draw_line_spot",
                false);
    }

    /**
     * The marker is cleared before the drawer closes, as in the other marked items.
     */
    private void onFigureDrawLineClick(View item) {
        menu_figure_draw_line_setting.setGuideShowed();

        // 画线工具设置
        closeDrawer();
        Intent intent = new Intent(mContext, PbDetailDrawLineSettingActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 期权合约页面合约间涨跌与虚值程度（最新-平值、最新-卖今仓加权平均价）
     */
    protected void setZDComparePrice() {
        // Click-only item: no option text, no guide marker.
        menu_zd_calc_setting = mRootView.findViewById(R.id.menu_zd_calc_setting);
        if (menu_zd_calc_setting == null) {
            return;
        }

        menu_zd_calc_setting.setOnClickListener(this::onZdCalcClick);
    }

    private void onZdCalcClick(View item) {
        closeDrawer();
        mContext.startActivity(new Intent(mContext, PbZhangdieChangeSettingActivity.class));
    }

    /**
     * 最高最低昨结算价与最新价比较
     */
    protected void setBindPrice() {
        // Click-only item like the one above, opening the band high/low price screen.
        menu_band_price = mRootView.findViewById(R.id.menu_band_price);
        if (menu_band_price == null) {
            return;
        }

        menu_band_price.setOnClickListener(this::onBandPriceClick);
    }

    private void onBandPriceClick(View item) {
        closeDrawer();
        mContext.startActivity(new Intent(mContext, PbBandHighLowPriceSettingActivity.class));
    }

    /**
     * 画线交易默认价格设置
     */
    protected void setLineTradeDefaultPrice() {
        // Shows the current line-trade price and valid time as option text before attaching the
        // listener.
        menu_drawline_price_setting = mRootView.findViewById(R.id.menu_drawline_price_setting);
        if (menu_drawline_price_setting == null) {
            return;
        }

        // The visibility of this item is decided later, by the cloud trade check in
        // setCompleteMenu.
        menu_drawline_price_setting.setOptionText(buildLineTradePriceText());
        menu_drawline_price_setting.setOnClickListener(this::onLineTradePriceClick);
        menu_drawline_price_setting.setGuidePrefAttrs("hq_detail_guide", "pb_detail_draw_line_trade_spot",
                false);
    }

    /**
     * Opens a generic choice settings screen; the option text is refreshed by updateMenuData.
     */
    private void onLineTradePriceClick(View item) {
        menu_drawline_price_setting.setGuideShowed();

        closeDrawer();
        mContext.startActivity(new Intent(mContext, PbChoiceSettingActivity.class));
    }

    /**
     * Joins two values from PbContractDetailUtil with the enumeration comma "、": a price text "P"
     * and a valid time "T" give "P、T". Shared by setup and updateMenuData so both show the same
     * format.
     */
    private String buildLineTradePriceText() {
        return PbContractDetailUtil.getLineTradePrice(true) + "、" + PbContractDetailUtil.getLineTradeValidTime();
    }

    /**
     * 快买快卖默认价格设置
     */
    protected void setQuickTradeDefaultPrice() {
        // The visibility of this item depends on the trade-support check in setCompleteMenu.
        menu_kmkm_price = mRootView.findViewById(R.id.menu_kmkm_price);
        if (menu_kmkm_price == null) {
            return;
        }

        menu_kmkm_price.setOnClickListener(this::onQuickTradePriceClick);
        // Index into sKmkmPriceTypesQH; it must be within that array's bounds, as with the
        // right-side detail label.
        int index = PbSettingDataManager.getQhKmkmPriceIndex();
        menu_kmkm_price.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[index]);
    }

    /**
     * The new choice reaches the option text only when updateMenuData runs.
     */
    private void onQuickTradePriceClick(View item) {
        closeDrawer();

        mContext.startActivity(new Intent(mContext, PbQhKmkmPriceSettingActivity.class));
    }

    /**
     * 快买快卖传统界面三件界面
     */
    protected void setQuickTradeStyle() {
        // Two-option radio item; its visibility is decided later by the trade-support check.
        menu_kmkm_ui_style = mRootView.findViewById(R.id.menu_kmkm_ui_style);
        if (menu_kmkm_ui_style == null) {
            return;
        }

        // The first label is for option 0 and the second for option 1 on the radio item.
        menu_kmkm_ui_style.setButtonText(mContext.getString(R.string.IDS_ChuanTong), mContext.getString(R.string.IDS_SanJian));

        // Binds the radio item to the ISQHQuickTradeStyle key with values 0 and 1, falling back to
        // the global default trade mode when nothing is stored.
        menu_kmkm_ui_style.setPrefAttrs("MySettingConfig", "ISQHQuickTradeStyle",
                0, 1,
                PbGlobalData.getInstance().getDefaultQhTradeMode());
        
        menu_kmkm_ui_style.setOnRadioButtonCheckedListener(this::onQuickTradeStyleChecked);
    }

    /**
     * The selected style is not passed on; the hosting PbMarketDetailActivity is told to update
     * with no argument, so mContext must be that activity or the cast throws.
     */
    private void onQuickTradeStyleChecked(int style) {
        closeDrawer();
        ((PbMarketDetailActivity) mContext).updateQuickTradeUiStyle();
    }

    /**
     * 常用周期设置
     */
    protected void commonCycleSetting() {
        // Common cycle item with its own guide marker; its click goes through the overridable
        // commonCycleSettingClick.
        menu_figure_tab_setting = mRootView.findViewById(R.id.menu_figure_tab_setting);
        if (menu_figure_tab_setting == null) {
            return;
        }

        menu_figure_tab_setting.setOnClickListener(this::onCommonCycleClick);
        menu_figure_tab_setting.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_figure_tab_spot",
                false);
    }

    /**
     * Delegates so a subclass can replace the click behavior by overriding
     * commonCycleSettingClick.
     */
    private void onCommonCycleClick(View item) {
        commonCycleSettingClick();
    }

    /**
     * The default behavior clears the marker and closes the drawer without opening any screen.
     */
    protected void commonCycleSettingClick() {
        menu_figure_tab_setting.setGuideShowed();

        closeDrawer();
    }

    /**
     * 双击切换横向视图
     */
    protected void doubleClickSwitchLandView() {
        // Pref-bound toggle with no guide marker, passing true as the last setPrefAttrs argument.
        menu_doubletap_switch_landscape = mRootView.findViewById(R.id.menu_doubletap_switch_landscape);
        if (menu_doubletap_switch_landscape == null) {
            return;
        }
        menu_doubletap_switch_landscape.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE",
                true);

        menu_doubletap_switch_landscape.setOnCheckedListener(this::onDoubleTapLandscapeChecked);
    }

    /**
     * Ignores the checked value; the toggle only closes the drawer.
     */
    private void onDoubleTapLandscapeChecked(boolean checked) {
        closeDrawer();
    }

    /**
     * 切换技术指标
     */
    protected void switchKLineIndicators() {
        // Pref-bound toggle like the double-tap one, with its own key.
        menu_singletap_switch_indicator = mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        if (menu_singletap_switch_indicator == null) {
            return;
        }
        menu_singletap_switch_indicator.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR",
                true);

        menu_singletap_switch_indicator.setOnCheckedListener(this::onSingleTapIndicatorChecked);
    }

    /**
     * Ignores the checked value; the toggle only closes the drawer.
     */
    private void onSingleTapIndicatorChecked(boolean checked) {
        closeDrawer();
    }

    /**
     * 触价通知单设置
     */
    protected void setAlertType() {
        // Click-only item for the price-alert notice type screen.
        menu_notice_type_setting = mRootView.findViewById(R.id.menu_notice_type_setting);
        if (menu_notice_type_setting == null) {
            return;
        }

        menu_notice_type_setting.setOnClickListener(this::onAlertTypeClick);
    }

    /**
     * Started through mContext without a result code.
     */
    private void onAlertTypeClick(View item) {
        closeDrawer();
        mContext.startActivity(new Intent(mContext, PbAlertSettingActivity.class));
    }

    /**
     * 白天黑夜主题
     */
    protected void setUITheme() {
        // The labels are set before the selection, so option 0 is the white theme and option 1 the
        // black theme.
        menu_ui_theme = mRootView.findViewById(R.id.menu_ui_theme);
        if (menu_ui_theme == null) {
            return;
        }

        menu_ui_theme.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));

        menu_ui_theme.setOnRadioButtonCheckedListener(this::onThemeSelected);

        // The exact, case-sensitive match picks 0; any other id, including null, picks 1. For
        // example, "Theme_Black" gives 1.
        String themeName = PbThemeManager.getInstance().getCurrentThemeId();
        if ("Theme_White".equals(themeName)) {
            menu_ui_theme.setSelection(0);
        } else {
            menu_ui_theme.setSelection(1);
        }
    }

    /**
     * Applies a theme only when the selection differs from the current one, comparing
     * case-insensitively: with current id "Theme_White", selection 0 changes nothing and selection
     * 1 calls changeTheme("Theme_Black").
     */
    private void onThemeSelected(int selection) {
        String theme = PbThemeManager.getInstance().getCurrentThemeId();
        if (selection == 0) {
            if (!"Theme_White".equalsIgnoreCase(theme)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(theme)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }
        closeDrawer();
    }

    /**
     * Click-only item whose visibility is set by the cloud trade check in setCompleteMenu.
     */
    protected void setZSZY() {
        menu_zszy = mRootView.findViewById(R.id.menu_zszy);
        if (menu_zszy == null) {
            return;
        }

        menu_zszy.setOnClickListener(this::onZszyClick);
    }

    /**
     * Closes the drawer, then hands off to the inherited onZSZYListClick hook.
     */
    private void onZszyClick(View item) {
        closeDrawer();
        onZSZYListClick();
    }

    /**
     * Click-only item whose visibility is set by the cloud trade check.
     */
    protected void setCondition() {
        menu_condition_trade_list = mRootView.findViewById(R.id.menu_condition_trade_list);
        if (menu_condition_trade_list == null) {
            return;
        }

        menu_condition_trade_list.setOnClickListener(this::onConditionClick);
    }

    /**
     * Closes the drawer, then hands off to the inherited onConditionListClick hook.
     */
    private void onConditionClick(View item) {
        closeDrawer();
        onConditionListClick();
    }

    /**
     * Unlike the cloud-checked items, this item decides its own visibility here.
     */
    protected void setAlert() {
        menu_alert = mRootView.findViewById(R.id.menu_alert);
        if (menu_alert == null) {
            return;
        }

        menu_alert.setOnClickListener(this::onAlertItemClick);

        // Sets visibility in both branches, so a repeated call reflects the current alert trade
        // support for this market and group.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            menu_alert.setVisibility(View.GONE);
        } else {
            menu_alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the drawer, then hands off to the inherited onAlertClick hook.
     */
    private void onAlertItemClick(View item) {
        closeDrawer();
        onAlertClick();
    }

    /**
     * The item can also be hidden or shown later through seShowTradeMenu.
     */
    protected void goTradePage() {
        menu_go_trade_page = mRootView.findViewById(R.id.menu_go_trade_page);
        if (menu_go_trade_page == null) {
            return;
        }

        menu_go_trade_page.setOnClickListener(this::onGoTradeClick);
    }

    /**
     * The drawer closes even when no callback is registered.
     */
    private void onGoTradeClick(View item) {
        closeDrawer();

        if (menuInterface != null) {
            menuInterface.goToTrade();
        }
    }

    /**
     * Re-reads the same settings used at setup for the three items that show option text. Each
     * item is checked for null, since the layout may lack it, and the two array lookups carry the
     * same bounds rule as at setup.
     */
    @Override
    public void updateMenuData() {
        if (menu_kmkm_price != null) {
            menu_kmkm_price.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
        }

        if (menu_drawline_price_setting != null) {
            menu_drawline_price_setting.setOptionText(buildLineTradePriceText());
        }

        if (menu_right_cjmx_setting != null) {
            menu_right_cjmx_setting.setOptionText(PbSettingDataManager.sRightCjDetail[PbSettingDataManager.getRightCjDetailIndex()]);
        }
    }

    /**
     * Implemented by the host so the go-to-trade item can hand control back to it.
     */
    public interface QHMenuInterface {
        void goToTrade();
    }

    /**
     * Writes true under keys "15" and "14" in the hq_detail_guide file, the same file the guide
     * markers are bound to, then clears the markers on the two toggles that have them. apply saves
     * asynchronously.
     */
    @Override
    public void updateNewFunRemind() {
        SharedPreferences pref = mContext.getSharedPreferences("hq_detail_guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(String.valueOf(15), true);
        editor.putBoolean(String.valueOf(14), true);
        editor.apply();

        // Each toggle is null-checked, since this can be called for a layout lacking either
        // toggle.
        if (menu_hide_pankou_head_switch != null) {
            menu_hide_pankou_head_switch.setGuideShowed();
        }
        if (menu_trend_shadow_switch != null) {
            menu_trend_shadow_switch.setGuideShowed();
        }
    }
}
