/*
 * Decides whether each of two guide popups should show: the first for portrait, the second for any
 * other orientation. Each has its own counter and a gap that grows by one after every show.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.res.Configuration;

class PbGuidePopShowFlags {

    private int showCount = 0;
    private boolean showFlagFirst = false;
    private int intervalFirst = 2;
    private int intervalSecond = 2;
    private int showCountSecond = 0;
    private boolean showFlagSecond = false;

    boolean isPopupShown(boolean isFirst){
        if(isFirst){
            return showFlagFirst;
        } else {
            return showFlagSecond;
        }
    }

    // 每次显示的间隔递增
    void updatePopupFlags(int orientation, boolean isOrientationChanged) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!isOrientationChanged) {
                if (showCount % intervalFirst == 0) {
                    showCount = 0;
                    intervalFirst++;
                    showFlagFirst = true;
                } else {
                    showFlagFirst = false;
                }
                showCount++;
            } else {
                showFlagFirst = false;
            }
        } else {
            if (!isOrientationChanged) {
                if (showCountSecond % intervalSecond == 0) {
                    showCountSecond= 0;
                    intervalSecond++;
                    showFlagSecond = true;
                } else {
                    showFlagSecond = false;
                }
                showCountSecond++;
            } else {
                showFlagSecond = true;
            }
        }
    }
}
