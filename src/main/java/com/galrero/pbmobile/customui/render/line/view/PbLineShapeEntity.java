/*
 * Toolbar entry built from a type code. The name comes from PbLineType's name table, and the
 * resource name is "pb_line_shape_" plus the code, such as pb_line_shape_5.
 */
package com.galrero.pbmobile.customui.render.line.view;

import com.galrero.pbmobile.customui.render.line.PbLineType;

/**
 * 工具栏中的一个线型：类型码、名称、图标资源名
 */
public class PbLineShapeEntity {
    public int type;
    public String name;
    public String resName;

    public PbLineShapeEntity(int type) {
        this.type = type;
        this.name = PbLineType.chinaNameArray.get(type);
        this.resName = "pb_line_shape_" + type;
    }
}
