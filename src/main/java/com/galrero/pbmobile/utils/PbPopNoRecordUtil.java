package com.galrero.pbmobile.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Keeps a shown popup (the security keyboard) out of screenshots and screen recordings.
 */
public class PbPopNoRecordUtil {

    private static final PbPopNoRecordUtil INSTANCE = new PbPopNoRecordUtil();

    public static PbPopNoRecordUtil instance() {
        return INSTANCE;
    }

    /**
     * Sets FLAG_SECURE on the popup's window. It acts only once the popup is showing.
     */
    public void noScreenRecord(PopupWindow popupWindow) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        View root = popupWindow.getContentView().getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (!(params instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
        lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(root, lp);
    }
}
