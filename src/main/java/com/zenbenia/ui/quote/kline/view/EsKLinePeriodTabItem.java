/*
 * Draws one K-line period tab: a label inflated from a layout plus an indicator shown when the tab
 * is selected and hidden when not, with text size and padding set by setViewLandscape.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

class EsKLinePeriodTabItem extends RelativeLayout{

    private TextView mTextView;
    private View mIndicator;

    public EsKLinePeriodTabItem(Context context) {
        this(context, null);
    }

    public EsKLinePeriodTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsKLinePeriodTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with a null root drops the layout root's own layout_ attributes, so the
        // inflated view gets default parameters from addView.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.es_kline_view_peroid_tab, null));

        mTextView = (TextView) findViewById(R.id.es_kline_period_tab_name);
        mIndicator = findViewById(R.id.es_kline_period_tab_indicator);
    }

    public void setTextColor(ColorStateList colors) {
        if (colors != null) {
            mTextView.setTextColor(colors);
        }
    }

    public void setText(String text) {
        if (text != null) {
            mTextView.setText(text);
        }
    }

    public String getText() {
        if (mTextView != null) {
            return mTextView.getText().toString();
        }
        // Falls back to an empty string when the label view is missing.
        return "";
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // INVISIBLE rather than GONE keeps the indicator's space, so the label does not shift when
        // selection changes.
        int visible = selected ? View.VISIBLE : View.INVISIBLE;
        mIndicator.setVisibility(visible);
    }

    /**
     * 横屏适配
     */
    public void setViewLandscape(boolean enableLandscape){
        // Both branches set the same text size; only the right padding differs, x100 in landscape
        // against x25 otherwise.
        if (enableLandscape) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x40));
            setPadding((int)getResources().getDimension(R.dimen.x20),
                    0,
                    (int)getResources().getDimension(R.dimen.x100),0);
        } else {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x40));
            setPadding((int)getResources().getDimension(R.dimen.x20),
                    0,
                    (int)getResources().getDimension(R.dimen.x25),0);
        }
    }
}
