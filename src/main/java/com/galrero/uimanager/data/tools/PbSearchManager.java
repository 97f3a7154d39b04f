/*
 * Keeps one shared instance whose contract search list is rebuilt on the shared pool by copying
 * every name-table entry of five markets into search items. Each build fills a new list and
 * publishes it with one volatile write. Readers therefore see either the previous full list or the
 * new one, never a partly filled list. Until the first build finishes, getSearchList returns the
 * initial empty list.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;

/**
 * The contract search list: the name tables of the markets the market menus list, built in the
 * background.
 */
public class PbSearchManager {
    private static PbSearchManager instance;
    private volatile ArrayList<PbStockSearchDataItem> list = new ArrayList<>();

    public static synchronized PbSearchManager getInstance() {
        if (instance == null) {
            instance = new PbSearchManager();
        }
        return instance;
    }

    public void initSearchListAsync() throws InterruptedException {
        // Returns at once; the list is replaced later, when the background build ends.
        PbPublicExecutorServices.getPubService().execute(this::build);
    }

    private void build() {
        ArrayList<PbStockSearchDataItem> out = new ArrayList<>();
        // The market constants fit in a short. The array's order sets the order of the entries in
        // the search list.
        for (short m : new short[]{PbHQDefine.MARKET_SH, PbHQDefine.MARKET_SHFE, PbHQDefine.MARKET_DCE,
                PbHQDefine.MARKET_SHFE_QHQQ, PbHQDefine.MARKET_SGE}) {
            for (PbNameTableItem item : PbHQDataManager.getInstance().getNameTableArray(m)) {
                PbStockSearchDataItem s = new PbStockSearchDataItem();
                s.market = item.MarketID;
                s.code = item.ContractID;
                s.extcode = item.ExchContractID;
                s.name = item.ContractName;
                s.groupFlag = item.GroupFlag;
                s.groupOffset = item.GroupOffset;
                out.add(s);
            }
        }
        list = out;
    }

    public ArrayList<PbStockSearchDataItem> getSearchList() {
        return list;
    }
}
