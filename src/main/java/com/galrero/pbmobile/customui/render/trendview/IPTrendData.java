package com.galrero.pbmobile.customui.render.trendview;

public interface IPTrendData {
}
