package com.galrero.pbmobile.customui.render.wudangview;

public interface PbWudangInterface {
}
