// Stand-in for the WeBank OCR SDK's preview scale types.
package com.webank.mbank.ocr.ui.component;

public enum ScaleType {
    FIT_START, FIT_CENTER, FIT_END, CROP_START, CROP_CENTER, CROP_END
}
