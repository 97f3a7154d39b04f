package com.galrero.pbmobile.sdk;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * A host's callback for quote pushes of the contracts it subscribed through PbMobileDataManager.
 */
public interface PbHQDataPushBack {
    void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int errorNo);
}
