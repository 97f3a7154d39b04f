package com.galrero.pbmobile.sdk.minihq;

import com.galrero.pbkit.hq.PbHQListener;

/**
 * The quote replies that PbHQandTrade passes on to its data listener (the quote listener's callbacks).
 */
public interface OnDataRespond extends PbHQListener {
}
