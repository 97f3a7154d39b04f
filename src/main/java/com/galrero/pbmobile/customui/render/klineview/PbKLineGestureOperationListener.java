package com.galrero.pbmobile.customui.render.klineview;

public interface PbKLineGestureOperationListener {
}
