/*
 * Previews the text an edit would produce and drops the whole edit if it is too long, has two
 * dots, or has too many decimals.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入限制：总长度不超过maxLength，小数点后不超过decimalDigits位
 */
public class PbInputDotLimitFilter implements InputFilter {
    private final int maxLength;
    private final int decimalDigits;

    public PbInputDotLimitFilter(int maxLength, int decimalDigits) {
        this.maxLength = maxLength;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The would-be text is dest before dstart, then the inserted source slice, then dest after
        // dend.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.length() > maxLength) {
            return "";
        }
        int dot = result.indexOf('.');
        if (dot >= 0) {
            if (result.indexOf('.', dot + 1) >= 0) {
                return "";
            }
            if (result.length() - dot - 1 > decimalDigits) {
                return "";
            }
        }
        // Returning null accepts the edit unchanged, while the empty strings above drop it. For
        // example, with maxLength 8 and decimalDigits 2, "12.345" is refused.
        return null;
    }
}
