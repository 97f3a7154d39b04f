package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;

/**
 * Trade ticks (明细) of a stock or outer-market contract under its chart: the futures ticks list.
 */
public class PbGgMxView extends PbQhMxView {

    public PbGgMxView(Context context) {
        super(context, false);
    }
}
