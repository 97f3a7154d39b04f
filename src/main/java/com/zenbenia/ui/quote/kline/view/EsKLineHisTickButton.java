package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.zenbenia.ui.R;

import skin.support.widget.SkinCompatTextView;

/**
 * The previous-day (type 0) and next-day (type 1) buttons of the history tick window; a button
 * that would step past the data is greyed and takes no taps.
 */
public class EsKLineHisTickButton extends SkinCompatTextView {

    public EsKLineHisTickButton(Context context) {
        this(context, null);
    }

    public EsKLineHisTickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonType(int type) {
        setText(type == 0 ? R.string.es_kline_his_tick_last_day : R.string.es_kline_his_tick_next_day);
    }

    public void setButtonClickable(boolean clickable) {
        setEnabled(clickable);
        setClickable(clickable);
        setTextColor(ContextCompat.getColor(getContext(),
                clickable ? R.color.es_blueTextColor : R.color.es_subTextColor));
    }
}
