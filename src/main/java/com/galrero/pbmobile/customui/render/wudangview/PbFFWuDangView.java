package com.galrero.pbmobile.customui.render.wudangview;

public class PbFFWuDangView {
}
