/*
 * Screen sizing helpers, and a builder for pages laid out in code rather than from layout
 * resources.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PbDisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The column of a code-built page, headed by its centred title. */
    public static LinearLayout titledPage(Context context, CharSequence title) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView head = new TextView(context);
        head.setText(title);
        head.setTextSize(18);
        head.setGravity(Gravity.CENTER);
        // The text size is in sp and the padding in raw pixels; callers add their rows below the
        // title.
        head.setPadding(0, 24, 0, 24);
        root.addView(head);
        return root;
    }
}
