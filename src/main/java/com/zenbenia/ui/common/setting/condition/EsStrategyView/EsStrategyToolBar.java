/*
 * Builds a horizontal title bar: a back label on the left, then a centred title that takes up the
 * remaining width. The back label closes the hosting screen, and setTitle only replaces the title
 * text.
 */
package com.zenbenia.ui.common.setting.condition.EsStrategyView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * The title bar of the conditional order: back, and the contract's name.
 */
public class EsStrategyToolBar extends LinearLayout {

    private final TextView mTitle;

    public EsStrategyToolBar(Context context) {
        this(context, null);
    }

    public EsStrategyToolBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView back = new TextView(context);
        back.setText(R.string.es_strategy_back);
        back.setOnClickListener(v -> {
            // Only an Activity can be finished. A context that is not an Activity, such as a
            // wrapper around one, leaves the back label doing nothing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(back);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
