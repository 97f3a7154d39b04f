/*
 * Turns a remaining count of seconds into hour, minute and second text, reusing one static
 * builder; cycleType is only logged.
 */
package com.galrero.pbmobile.stockdetail.data;

import com.galrero.commutils.fileutils.PbLog;

public class PbCountdownUtil {
    static StringBuilder sBuilder = new StringBuilder();
    static String emptyString = "";

    /**
     * 获取倒计时字符串
     */
    public static String getCountDownString(int remain, int cycleType) {
        PbLog.d("COUNTDOWN", " getCountDownString. count:" + remain + " cycle:" + cycleType);

        // Negative input gives an empty string, while zero gives "0秒".
        if (remain < 0) {
            return emptyString;
        }

        // For example, 3725 gives h=1, m=2, s=5, shown as "1时2分"; seconds are left out whenever
        // hours are shown.
        int h = remain / (60 * 60);//小时
        int m = (remain % (60 * 60)) / 60;//分钟
        int s = remain % 60;//秒

        sBuilder.delete(0, sBuilder.length());
        if (h > 0) {
            sBuilder.append(h).append("时");
            sBuilder.append(m).append("分");
        } else if (m > 0) {
            // An input of 60 gives m=1, s=0 and shows "60秒", while 75 shows "1分15秒".
            if (m == 1 && s == 0) {//整1分钟 显示 60秒
                sBuilder.append("60秒");
            } else {
                sBuilder.append(m).append("分");
                sBuilder.append(s).append("秒");
            }
        } else {
            sBuilder.append(s).append("秒");
        }

        return sBuilder.toString();
    }

}
