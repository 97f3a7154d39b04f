/*
 * Ratio line with type code 12; all drawing comes from PbRatioLine.
 */
package com.galrero.pbmobile.customui.render.line.lines;

/**
 * 百分比线：系数见 PbLineConstants.initSetting
 */
public class PbPercentLine extends PbRatioLine {
    public PbPercentLine() {
        super(12);
    }
}
