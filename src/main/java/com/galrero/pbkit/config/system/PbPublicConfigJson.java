/*
 * Lazily created singleton over PbPublicConfig.json, loaded through PbConfigBaseJson with the
 * global context. It answers whether a contract code starts with one of the prefixes listed under
 * "future"/"wtTlhy". That list is built on the first query and cached; reloadConfig re-reads the
 * file but does not reset the cached list.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbPublicConfigJson extends PbConfigBaseJson {

    private static PbPublicConfigJson instance = null;
    private ArrayList<String> arbitrageContracts;

    public static PbPublicConfigJson getInstance() {
        if (instance == null) {
            instance = new PbPublicConfigJson(PbGlobalData.getInstance().getContext(), "PbPublicConfig.json");
        }
        return instance;
    }

    public void reloadConfig(){
        super.reloadConfig("PbPublicConfig.json");
    }

    private PbPublicConfigJson(Context context, String jsonFilename) {
        super(context, jsonFilename);
    }

    private void loadArbitrageContracts(){
        // Reads through the static instance, which is this object whenever it was created by
        // getInstance.
        JSONArray arbitrageArray = instance.readFieldJSONArray("future", "wtTlhy");
        if(arbitrageArray != null && !arbitrageArray.isEmpty()){
            // The list is only created when the array has entries; otherwise it stays null and
            // loading is tried again on the next query.
            this.arbitrageContracts = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i< arbitrageArray.size(); i++){
                // Each element is cast to String, so a non-string element throws
                // ClassCastException.
                String substring = (String) (arbitrageArray.get(i));
                if(!TextUtils.isEmpty(substring)) {
                    builder.append(substring);
                    // A space is appended to each prefix. For example, "AB" is stored as "AB ", so
                    // "AB x&y" matches but "ABC" does not.
                    builder.append(" ");
                    this.arbitrageContracts.add(builder.toString());
                    builder.delete(0, builder.length());
                }
            }
        }
    }

    private ArrayList<String> getArbitrageContracts(){
        if(arbitrageContracts == null){
            loadArbitrageContracts();
        }
        return arbitrageContracts;
    }

    /**
     * Returns false for an empty or null code or when no prefixes are loaded. Otherwise it returns
     * true on the first stored prefix the code starts with.
     */
    public boolean isArbitrageContract(String contract){
        ArrayList<String> arbitrageContracts = this.getArbitrageContracts();
        if(arbitrageContracts == null || arbitrageContracts.isEmpty() || TextUtils.isEmpty(contract)){
            return false;
        }

        boolean result = false;
        for(int i = 0; i< arbitrageContracts.size(); i++) {
            if(contract.startsWith(arbitrageContracts.get(i))){
                result = true;
                break;
            }
        }

        return result;
    }
}
