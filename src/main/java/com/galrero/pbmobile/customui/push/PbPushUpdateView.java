/*
 * Shows a push-updated list in a vertical RecyclerView and sends quote pushes to single rows.
 * updateData loads the list from the PbPushDataInput into the adapter and rebuilds a map from
 * market and contract id to position. onContractsPush looks each pushed contract up in that map
 * and asks the adapter to update that row's holder when the row is on screen. setContracts must
 * run before updateData.
 */
package com.galrero.pbmobile.customui.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PbPushUpdateView extends RecyclerView implements PbPushUpdate,PbOnThemeChangedListener {
    public static final int NOT_IN_LIST = -1;
    PbPushAdapter adapter;

    HashMap<String,Integer> positionMap;
    PbPushDataInput dataInput;
    public PbPushUpdateView(@NonNull Context context, PbPushAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setContracts(PbPushDataInput dataInput) {
        this.dataInput = dataInput;
    }

    public void updateData(){
        adapter.setDatas(dataInput.getListDatas());
        // Each contract's index becomes its adapter position, so getContracts must list contracts
        // in the same order as getListDatas lists rows.
        rebuildPositionMap(dataInput.getContracts());
    }

    @Override
    public void onContractsPush(ArrayList<PbCodeInfo> contractIDs) {
        if (contractIDs == null || contractIDs.size() == 0){
            return;
        }
        for (PbCodeInfo quote: contractIDs) {
            int position = getPostionInList(quote.ContractID, quote.MarketID);
            if (position != NOT_IN_LIST){
                updateItemView(position);
            }

        }
    }

    public void updateItemView(int position) {

        // Returns null for rows that are not laid out, so off-screen rows are skipped here and
        // bound again when they come into view.
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null){
            adapter.updateItemView(holder,position);
        }


    }

    @Override
    public void onThemeChanged() {
        if (adapter != null){
            // Rebinds every row so that the views pick up the new theme.
            adapter.notifyDataSetChanged();
        }

    }


    private void rebuildPositionMap(List<PbCodeInfo> contracts) {
        if (contracts == null) {
            return;
        }
        if (positionMap == null) {
            positionMap = new HashMap<>();
        }
        // Cleared before refilling so that contracts no longer in the list stop matching. A
        // repeated key keeps its last index.
        positionMap.clear();

        int i = 0;
        for (PbCodeInfo e: contracts) {


            positionMap.put(buildPositionKey(e.ContractID,e.MarketID),i);

            i++;
        }
    }

    public int getPostionInList(String conid, short market) {
        // Both a missing map (updateData not run yet) and an unknown contract give NOT_IN_LIST.
        if (positionMap != null && positionMap.get(buildPositionKey(conid, market)) != null){
            return positionMap.get(buildPositionKey(conid, market));
        }else {
            return NOT_IN_LIST;
        }
    }
    private String buildPositionKey(String conid, short market){
        // For example, market 3 and contract X1 give 3_X1, so the same contract id in different
        // markets gets separate keys.
        return "" + market + "_" + conid;
    }
}
