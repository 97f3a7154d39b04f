package com.galrero.pbmobile.customui.render.trendview;

public class PbFFTrendViewForQQ {
}
