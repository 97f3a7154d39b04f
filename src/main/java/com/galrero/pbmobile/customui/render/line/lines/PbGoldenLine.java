/*
 * Golden-section line: a ratio line with type code 11.
 */
package com.galrero.pbmobile.customui.render.line.lines;

/**
 * 黄金分割线：系数见 PbLineConstants.initSetting
 */
public class PbGoldenLine extends PbRatioLine {
    public PbGoldenLine() {
        super(11);
    }
}
