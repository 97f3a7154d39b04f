/*
 * A ListView subclass that adds no behaviour; each of its three constructors passes its arguments
 * unchanged to the matching ListView constructor.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EsListView extends ListView {

    public EsListView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form when the view is declared in XML.
     */
    public EsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
