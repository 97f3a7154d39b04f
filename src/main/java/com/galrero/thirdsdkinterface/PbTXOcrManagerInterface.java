package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;

/**
 * Face verification and ID-card OCR (implemented by PbTXOcrManager); results go to the handler.
 */
public interface PbTXOcrManagerInterface {
    void startCustomerOcr(Activity activity, Handler handler, String event);

    void startCardOcr(Activity activity, Handler handler, String param);
}
