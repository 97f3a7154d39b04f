package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbenia.ui.view.EsKlineNavButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The K-line page's bottom bar: its nav buttons in order are the tabs news (0), panel (1),
 * minute (2), K-line (3) and trade (4).
 */
public class EsKlineBottomView extends LinearLayout {

    public EsKlineBottomView(Context context) {
        this(context, null);
    }

    public EsKlineBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The nav button of tab index, null when there is none.
     */
    public EsKlineNavButton getTabViewByIndex(int index) {
        List<EsKlineNavButton> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EsKlineNavButton) {
                buttons.add((EsKlineNavButton) child);
            }
        }
        return index >= 0 && index < buttons.size() ? buttons.get(index) : null;
    }
}
