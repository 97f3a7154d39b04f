package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.zenbenia.ui.R;

import skin.support.widget.SkinCompatTextView;

/**
 * A button of the K-line page's bottom bar (news, panel, minute, K-line, trade); the selected one
 * is shown in the highlight colour.
 */
public class EsKlineNavButton extends SkinCompatTextView {

    public EsKlineNavButton(Context context) {
        this(context, null);
    }

    public EsKlineNavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.es_kline_nav_selected_text_color : R.color.es_subTextColor));
    }
}
