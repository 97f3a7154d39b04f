/*
 * Specializes the shared indicator selection for the trend chart by supplying its own four
 * preference key strings and a sub-index size of one.
 */
package com.galrero.pbmobile.customui.render.index;

/**
 * 分时图的指标选择：主图不叠加指标，副图按用户选择，使用分时自己的偏好键
 */
public class PbTrendIndexSelection extends PbIndexSelection {

    @Override
    protected void initKeysPres() {
        keysOfPres = new String[]{
                "previous_trend_main_id",
                "previous_trend_sub_id",
                "previous_trend_third_id",
                "previous_trend_fourth_id",
        };
    }

    @Override
    protected int getSizeOfSubIndex() {
        return 1;
    }
}
