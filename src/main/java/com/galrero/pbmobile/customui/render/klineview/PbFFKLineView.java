package com.galrero.pbmobile.customui.render.klineview;

public class PbFFKLineView extends PbFFIndexView {
}
