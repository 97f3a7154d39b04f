/*
 * Defines the numeric ids and image or frame-prefix names of the guide prompts, plus string
 * preference keys for new-feature markers. Two LinkedHashMaps are built on first access and pair
 * guide ids with their images, one for the quote detail screen and one for its menu, and they keep
 * insertion order for iteration. hasShowed and setShowed persist per-guide flags in the
 * "hq_detail_guide" preference group, keyed by the id's decimal string. setShowed writes only
 * after a PbGuidePop has actually been shown. The isValidContext overloads tell callers whether an
 * Activity or Fragment can still host a guide.
 */
package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.LinkedHashMap;

public class PbGuideConstants {

    //顶部菜单引导
    public static final int pb_detail_guide_self_no = 3;
    /**
     * Each _no id is paired with the _img string beside it; because ids become preference keys in
     * hasShowed, every id in this class must stay unique or two guides would share one flag.
     */
    public static final String pb_detail_guide_self_img = "pb_detail_guide_self_img";
    public static final int pb_detail_guide_more_no = 4;
    public static final String pb_detail_guide_more_img = "pb_detail_guide_more_img";
    public static final int pb_detail_guide_cycle_no = 5;
    public static final String pb_detail_guide_cycle_img = "pb_detail_guide_cycle_img";
    public static final int pb_detail_guide_wudang_no = 6;
    public static final String pb_detail_guide_wudang_img = "pb_detail_guide_wudang_img";

    public static final int pb_detail_guide_condition_no = 20;//条件单
    public static final String pb_detail_guide_condition_img = "pb_detail_guide_condition_img";


    public static final int pb_detail_guide_index_no = 7;
    public static final String pb_detail_guide_index_img = "pb_detail_guide_index_img";

    public static final int pb_detail_guide_contract_list_no = 8;
    public static final String pb_detail_guide_contract_list_img = "pb_detail_guide_contract_list_img";

    public static final int pb_detail_guide_menu_sub_num_no = 9;
    public static final String pb_detail_guide_menu_sub_num_img = "pb_detail_guide_menu_sub_num_img";

    public static final int pb_detail_guide_menu_mingxi_order_no = 11;
    /**
     * The value lacks the _img suffix the constant name suggests, as do the multi-column and trade
     * menu values below; callers receive the string value, not the constant name.
     */
    public static final String pb_detail_guide_menu_mingxi_order_img = "pb_detail_guide_menu_mingxi_order";

    public static final int pb_self_guide_mutil_colum_no = 12;
    public static final String pb_self_guide_mutil_colum_img = "pb_self_guide_multi_column";//自选股界面多列展示引导

    //自选股界面设置→不零档提示
    public static final int pb_detail_guide_zero_sub_view_no = 15;
    public static final String pb_detail_guide_zero_sub_view_img = "pb_detail_guide_zero_sub_view_img";

    //自选股界面编辑提示
    public static final int pb_guide_self_stock_edit_no = 16;
    public static final String pb_guide_self_stock_edit_img = "pb_guide_self_stock_edit_img";

    //自选股子视图图标提示
    public static final int pb_guide_self_stock_sub_switch_no = 17;
    public static final String pb_guide_self_stock_sub_switch_img = "pb_guide_self_stock_sub_switch_img";

    //自选股切换视图提示
    public static final int pb_guide_self_stock_indict_change_no = 18;
    public static final String pb_guide_self_stock_indict_change_img = "pb_guide_self_stock_indict_change_img";

    //期货套利指标切换提示
    public static final int pb_guide_qihuo_taoli_indict_no = 19;
    public static final String pb_guide_qihuo_taoli_indict_img = "pb_guide_qihuo_taoli_indict_img";

    //线上交易界面菜单栏提示
    public static final int pb_trade_menu_style_no = 10;
    public static final String pb_trade_menu_style_img = "pb_trade_guide_menu_trade_style";

    public static final int pb_detail_guide_hide_price_no = 14;
    public static final String pb_detail_guide_hide_price_img = "pb_detail_guide_hide_price_img";

    /**
     * =========================帧动画引导==================================
     */
    public static final int pb_detail_guide_switch_contract_no = 1;//转合约提示引导
    /**
     * This is not a single image but the prefix PbAnimGuideDialog joins with _0 to _8 to find its
     * nine frames; hqDetailGuideMap also stores it under id 1.
     */
    public static final String pb_detail_guide_switch_contract_img = "pb_hq_detail_guide_switch_contract_anim_frame";
    public static final int pb_detail_guide_line_trade_no = 2;
    /**
     * Prefix for the twelve line trade frames, _0 to _11, which PbAnimGuideDialog loads for id 2.
     */
    public static final String pb_detail_guide_line_trade_img = "pb_hq_detail_guide_line_trade_anim_frame";

    //一键反手
    public static final int pb_detail_guide_fast_trade_back_hand_no = 21;
    public static final String pb_detail_guide_fast_trade_back_hand_img = "pb_detail_guide_fast_trade_back_hand_img";
    //最新画线工具
    public static final int pb_detail_guide_draw_line_more_no = 22;
    public static final String pb_detail_guide_draw_line_more_img = "pb_detail_guide_draw_line_more_img";
    //最新k线样式
    public static final int pb_detail_guide_k_style_no = 23;
    public static final String pb_detail_guide_k_style_img = "pb_detail_guide_k_style_img";

    /**
     * Public and mutable, so callers can read it directly, but it stays null until getHQMenuMap
     * first runs.
     */
    public static LinkedHashMap<Integer, String> mHQMenuMap;//menu在首页弹出的气泡
    private static LinkedHashMap<Integer, String> hqDetailGuideMap;//行情界面引导气泡

    /**
     * =========================首页气泡引导-进入详情页后显示==================================
     */
    public static LinkedHashMap<Integer, String> getHqDetailGuideSparseArray() {
        // Built once on the first call; later calls return the same map instance, so any change a
        // caller makes to it persists while the class stays loaded.
        if (hqDetailGuideMap == null) {
            hqDetailGuideMap = new LinkedHashMap<>();
            // Insertion order is the iteration order: switch contract (1) first, then 3, 14, 4, 5,
            // 6, 7, 15, 20, 21, 23, and contract list (8) last, not sorted by id.
            hqDetailGuideMap.put(pb_detail_guide_switch_contract_no, pb_detail_guide_switch_contract_img);
            hqDetailGuideMap.put(pb_detail_guide_self_no, pb_detail_guide_self_img);
            hqDetailGuideMap.put(pb_detail_guide_hide_price_no, pb_detail_guide_hide_price_img);
            hqDetailGuideMap.put(pb_detail_guide_more_no, pb_detail_guide_more_img);
            hqDetailGuideMap.put(pb_detail_guide_cycle_no, pb_detail_guide_cycle_img);
            hqDetailGuideMap.put(pb_detail_guide_wudang_no, pb_detail_guide_wudang_img);
            hqDetailGuideMap.put(pb_detail_guide_index_no, pb_detail_guide_index_img);
            hqDetailGuideMap.put(pb_detail_guide_zero_sub_view_no, pb_detail_guide_zero_sub_view_img);//不零档
            hqDetailGuideMap.put(pb_detail_guide_condition_no, pb_detail_guide_condition_img);//条件单
            hqDetailGuideMap.put(pb_detail_guide_fast_trade_back_hand_no, pb_detail_guide_fast_trade_back_hand_img);//一键反手
            hqDetailGuideMap.put(pb_detail_guide_k_style_no, pb_detail_guide_k_style_img);//最新k线样式

            hqDetailGuideMap.put(pb_detail_guide_contract_list_no, pb_detail_guide_contract_list_img);
        }
        return hqDetailGuideMap;
    }

    /**
     * =========================从menu中点击后弹出的引导==================================
     */
    public static LinkedHashMap<Integer, String> getHQMenuMap() {
        // Built the same lazy way as the detail map, holding only ids 9 and 11 in that order.
        if (mHQMenuMap == null) {
            mHQMenuMap = new LinkedHashMap<>();
            mHQMenuMap.put(pb_detail_guide_menu_sub_num_no, pb_detail_guide_menu_sub_num_img);
            mHQMenuMap.put(pb_detail_guide_menu_mingxi_order_no, pb_detail_guide_menu_mingxi_order_img);
        }

        return mHQMenuMap;
    }

    /*
     * 检查引导是否显示过
     * @return true已显示 false未显示
     * */
    public static boolean hasShowed(int id) {
        // Reads the key String.valueOf(id), so id 7 reads key "7"; a guide that was never recorded
        // returns the default false.
        return PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide", String.valueOf(id), false);
    }

    /**
     * 设置引导已显示
     *
     * @param popWindow 引导气泡
     * @param popId 引导编号
     * @return 气泡已显示过并已记录返回true
     */
    public static boolean setShowed(PbGuidePop popWindow, int popId) {
        // Writes only when the pop exists and one of its show calls reached PopupWindow. A null or
        // never-shown pop leaves the flag unset, so hasShowed keeps returning false and the guide
        // can be offered again.
        if (popWindow != null && popWindow.isShowed()) {
            PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", String.valueOf(popId), true);
            return true;
        }
        return false;
    }

    public static boolean isValidContext(Activity activity) {
        // A null, destroyed or finishing Activity all yield false.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            return true;
        }
        return false;
    }

    public static boolean isValidContext(Fragment fragment) {
        // Requires the fragment to be resumed and its host Activity to pass the Activity check; a
        // null getActivity() is rejected by that check.
        if (fragment != null && fragment.isResumed()) {
            if (isValidContext(fragment.getActivity())) {
                return true;
            }
        }

        return false;
    }

    /*----------  Prefer  ------------*/
    //交易匹配过最新标签
    public static final String PREF_KEY_TRADE_SETTING_CC_ADD_SELF_NEW = "pb_trade_setting_cc_add_self_new";
    //大单拆分过最新标签
    public static final String PREF_KEY_TRADE_DADAN_ZIDONG_CHAIFEN_NEW = "pb_trade_setting_dadan_zidong_chaifen_new";


    //动态floating view 闪烁更新
    //顶部菜单
    public static final String PREF_KEY_DRAWER_SETTING_ZSZY_NEW = "pb_detail_drawer_setting_zszy_new"; //止损止盈
    /**
     * These are string keys, so they cannot go through hasShowed or setShowed, which take only int
     * ids.
     */
    public static final String PREF_KEY_DRAWER_SETTING_ZERO_SUBVIEW_NEW = "pb_detail_drawer_setting_zero_sub_new"; //不零档
    public static final String PREF_KEY_DRAWER_TREND_SHADOW_NEW = "pb_detail_drawer_trend_shadow_new"; //趋势阴影
    public static final String PREF_KEY_DRAWER_SETTING_SHOW_CYCLE_NEW = "pb_detail_drawer_setting_show_cycle_new"; //自选周期
    public static final String PREF_KEY_DRAWER_MULTI_SETTING_SHOW_CYCLE_NEW = "pb_detail_drawer_multi_setting_show_cycle_new"; //多合一自选周期
    public static final String PREF_KEY_DRAWER_SETTING_HIDE_CYCLE_NEW = "pb_detail_drawer_setting_hide_cycle_new"; //数字
    public static final String PREF_KEY_DRAWER_HIDE_PRICE_NEW = "pb_detail_drawer_hide_price_new"; //隐价

    //限时功能
    public static final String PREF_KEY_LINE_TRADE_VALID_TIME_NEW = "pb_line_trade_valid_long_guide"; //线上交易

    public static final String PREF_KEY_DRAWER_FIGURE_TAB_SPOT = "pb_detail_drawer_figure_tab_spot";
    public static final String PREF_KEY_DRAWER_FIGURE_DRAW_LINE_SPOT = "pb_detail_drawer_figure_draw_line_spot"; //画线
    public static final String PREF_KEY_DRAWER_SUB_VIEW_SPOT = "pb_detail_drawer_sub_view_spot"; //副图
    public static final String PREF_KEY_INDICATOR_SETTING_SPOT = "pb_detail_indicator_setting_spot";  //指标线
    public static final String PREF_KEY_LINE_TRADE_SPOT = "pb_detail_draw_line_trade_spot";//顶咯画线交易
    public static final String PREF_KEY__KLINE_CANDLE_STYLE_SPOT = "pb_detail_kline_candle_style_spot";//蜡烛柱样式
    public static final String PREF_KEY__DRAW_LINE_MANAGER_SPOT = "pb_detail_draw_line_manager_spot";//画线管理


    //单视频录制引导
    public static final int pb_singlevideo_guide_no = 24;
    /**
     * All three recording steps share id 24, so a flag stored through setShowed with that id
     * covers them together.
     */
    public static final String pb_singlevideo_guide_record_start_img = "pb_singlevideo_guide_record_start_img";
    public static final String pb_singlevideo_guide_record_stop_img = "pb_singlevideo_guide_record_stop_img";
    public static final String pb_singlevideo_guide_record_upload_img = "pb_singlevideo_guide_record_upload_img";

    //线上交易右上角红点
    public static final String PREF_KEY_MINE_TRADE_SETTING_SPOT = "pb_mine_trade_setting_spot";
}
