/*
 * Wraps a list of trading sites and never holds null.
 */
package com.zenbenia.ui.login.data;

import com.zenbenia.data.trade.bean.CloudTradeCompany;

import java.util.ArrayList;
import java.util.List;

/**
 * The trading sites (company and address type) a site list shows.
 */
public class EsSiteListData {

    private final List<CloudTradeCompany> mCloudTradeCompanies;

    public EsSiteListData(List<CloudTradeCompany> companies) {
        // A null argument becomes an empty list, so size() returns 0 rather than throwing.
        mCloudTradeCompanies = companies == null ? new ArrayList<CloudTradeCompany>() : companies;
    }

    public List<CloudTradeCompany> getCloudTradeCompanies() {
        // Returns the live list, not a copy.
        return mCloudTradeCompanies;
    }

    public int size() {
        return mCloudTradeCompanies.size();
    }
}
