// Stand-in for the WeBank OCR SDK's preview size value.
package com.webank.mbank.ocr.ui.component;

public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
