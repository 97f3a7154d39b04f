// Stand-in for the WeBank OCR SDK's preview scaler: fit keeps the whole preview inside the view,
// crop fills the view (the preview's aspect ratio is kept in both).
package com.webank.mbank.ocr.ui.component;

public class PreviewScaler {
    public static PreviewSize fit(PreviewSize preview, PreviewSize view) {
        float s = Math.min((float) view.width / preview.width, (float) view.height / preview.height);
        return new PreviewSize(Math.round(preview.width * s), Math.round(preview.height * s));
    }

    public static PreviewSize crop(PreviewSize preview, PreviewSize view) {
        float s = Math.max((float) view.width / preview.width, (float) view.height / preview.height);
        return new PreviewSize(Math.round(preview.width * s), Math.round(preview.height * s));
    }
}
