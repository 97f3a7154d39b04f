package com.galrero.pbmobile.customui.push;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * A list told which contracts a quote push has changed.
 */
public interface PbPushUpdate {

    void onContractsPush(ArrayList<PbCodeInfo> contractIDs);
}
