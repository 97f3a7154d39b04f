package com.galrero.pbmobile.hq.qiquan;

import java.util.ArrayList;

/**
 * One underlying of the option T-quote with its expiry dates.
 */
public class PbBiaoDiData {
    public String code;
    public String optionBDName;
    public String targetSymbol;
    public int marketId;
    public int optionmarketId;
    private final ArrayList<PbBiaoDiCodeInfo> biaoDiCodeInfos = new ArrayList<>();

    public void addBiaoDiCodeInfo(PbBiaoDiCodeInfo info) {
        biaoDiCodeInfos.add(info);
    }

    /**
     * @return the expiry at index, or null outside the list
     */
    public PbBiaoDiCodeInfo getBiaoDiCodeInfo(int index) {
        if (index < 0 || index >= biaoDiCodeInfos.size()) {
            return null;
        }
        return biaoDiCodeInfos.get(index);
    }

    public ArrayList<PbBiaoDiCodeInfo> getBiaoDiCodeInfoList() {
        return biaoDiCodeInfos;
    }
}
