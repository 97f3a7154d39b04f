/*
 * Ratio line with type code 13; all drawing comes from PbRatioLine.
 */
package com.galrero.pbmobile.customui.render.line.lines;

/**
 * 波浪尺：系数见 PbLineConstants.initSetting
 */
public class PbWaveLine extends PbRatioLine {
    public PbWaveLine() {
        super(13);
    }
}
