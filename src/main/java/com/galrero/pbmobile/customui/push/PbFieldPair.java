package com.galrero.pbmobile.customui.push;

/**
 * Binds a quote field to the text view that shows it in a list row; with defaultColor the text
 * takes the field's rise/fall colour.
 */
public class PbFieldPair {
    public int fieldId;
    public int resId;
    public boolean defaultColor;

    public PbFieldPair(int fieldId, int resId, boolean defaultColor) {
        this.fieldId = fieldId;
        this.resId = resId;
        this.defaultColor = defaultColor;
    }
}
