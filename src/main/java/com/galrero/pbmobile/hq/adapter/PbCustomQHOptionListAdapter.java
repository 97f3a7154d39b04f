package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.home.PbOnHScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the option screener's result: the screened option quotes shown like the screener's
 * code list (PbSaiXuanQQListAdapter), one row per option.
 */
public class PbCustomQHOptionListAdapter extends PbSaiXuanQQListAdapter {

    @SuppressWarnings("rawtypes")
    public PbCustomQHOptionListAdapter(Context context, PbOnHScrollListener listener, List records, View headView) {
        super(context, listener, toCodes(records), headView);
    }

    /**
     * @param datas the option records (PbStockRecord) or their codes
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setDatas(List datas) {
        super.setDatas(toCodes(datas));
    }

    @SuppressWarnings("rawtypes")
    private static List<PbCodeInfo> toCodes(List records) {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        if (records == null) {
            return codes;
        }
        for (Object o : records) {
            if (o instanceof PbStockRecord) {
                PbStockRecord r = (PbStockRecord) o;
                codes.add(new PbCodeInfo(r.MarketID, r.ContractID, r.GroupFlag, r.ContractName));
            } else if (o instanceof PbCodeInfo) {
                codes.add((PbCodeInfo) o);
            }
        }
        return codes;
    }
}
