/*
 * Keeps drawn chart lines in memory per cycle and persists them as one JSON file per contract
 * under a lines folder. A singleton holds a SparseArray from cycle to line list; the market and
 * contract arguments of the map methods are only logged, so the map holds the lines of whichever
 * contract was last read or stored. readLinesDataFromLocal replaces the map from a contract's
 * file, and saveLinesDataToLocal writes the whole map under the given contract's name, so the map
 * must hold that contract's lines when saving. deleteLines edits both the file and the map, while
 * getLineDigestFromLocal summarizes a file without touching the map.
 */
package com.galrero.pbmobile.customui.render.line;

import android.text.TextUtils;
import android.util.SparseArray;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.line.lines.PbLineDigest;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 画线工具缓存
 */
public class PbLineDataManager {
    public static final String TAG = "PbLineDataManager";

    public static final String PostFix = ".json";
    /**
     * Keyed by cycle only; lists are stored by reference, so later changes a caller makes to a
     * saved list appear here too.
     */
    SparseArray<LinkedList<PbLineItem>> cycleLinesMap;
    private static PbLineDataManager instance;

    private PbLineDataManager() {
        cycleLinesMap = new SparseArray<>();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the map itself has no locking.
     */
    public static synchronized PbLineDataManager getInstance() {
        if (instance == null) {
            instance = new PbLineDataManager();
        }
        return instance;
    }

    /**
     * Returns null for a null record or an empty map, otherwise the list for the cycle, which is
     * null when that cycle has none.
     */
    public LinkedList<PbLineItem> getContractLinesFromMap(PbStockRecord stockRecord, int cycle) {
        if (stockRecord != null) {
            if (cycleLinesMap.size() > 0) {
                short marketId = stockRecord.MarketID;
                String extCodeId = stockRecord.ExchContractID;
                return getContractLinesFromMap(marketId, extCodeId, cycle);
            }
        }
        return null;
    }

    public void clearLines() {
        PbLog.d(TAG, " clear lines");
        cycleLinesMap.clear();
    }

    public LinkedList<PbLineItem> getContractLinesFromMap(short marketId, String extCodeId, int cycle) {
        LinkedList<PbLineItem> result = null;
        PbLog.d(TAG, "get FromMap. marketId:" + marketId + " extContractId:" + extCodeId + " cycle:" + cycle);
        result = cycleLinesMap.get(cycle);
        return result;
    }

    public void saveContractLinesToMap(PbStockRecord stockRecord, int cycle, LinkedList<PbLineItem> lines) {
        if (stockRecord != null) {
            short marketId = stockRecord.MarketID;
            String extCodeId = stockRecord.ExchContractID;
            saveContractLinesToMap(marketId, extCodeId, cycle, lines);
        }
    }

    /**
     * lines must be non-null: the put succeeds but the log line then dereferences it.
     */
    public void saveContractLinesToMap(short marketId, String extCodeId, int cycle, LinkedList<PbLineItem> lines) {
        cycleLinesMap.put(cycle, lines);
        PbLog.d(TAG, "save ToMap. marketId:" + marketId + " ext codeId:" + extCodeId + " cycle:" + cycle + " line size:" + lines.size());
    }

    public void saveLinesDataToLocal(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            short marketId = stockRecord.MarketID;
            String extCodeId = stockRecord.ExchContractID;
            String name = stockRecord.ContractName;
            String code = stockRecord.ContractID;
            saveLinesDataToLocal(marketId, code, extCodeId, name);
        }
    }

    /**
     * Writes {Market, Code, ExtCode, ContractName, CycleList}, where CycleList maps each cycle, as
     * a string key, to the array of its lines' JSON; cycles with null or empty lists are left out,
     * so an empty map still writes a file with an empty CycleList.
     */
    public void saveLinesDataToLocal(short marketId, String code, String extCodeId, String name) {
        PbLog.d(TAG, "save ToLocal. marketId:" + marketId + " extCodeId:" + extCodeId);
        long startTime = System.currentTimeMillis();
        JSONObject rootJson = new JSONObject();
        rootJson.put("Market", marketId);
        rootJson.put("Code", code);
        rootJson.put("ExtCode", extCodeId);
        rootJson.put("ContractName", name);

        JSONObject cycleListJson = new JSONObject();

        for (int i = 0; i < cycleLinesMap.size(); i++) {
            int cycle = cycleLinesMap.keyAt(i);
            LinkedList<PbLineItem> lineList = cycleLinesMap.get(cycle);
            if (lineList != null && !lineList.isEmpty()) {
                PbLog.d(TAG, "cycle:" + cycle + "  has lines:" + lineList.size());
                JSONArray lineArrayJson = new JSONArray();
                for (PbLineItem lineItem : lineList) {
                    JSONObject lineJson = lineItem.toJSON();
                    lineArrayJson.add(lineJson);
                }
                cycleListJson.put(String.valueOf(cycle), lineArrayJson);
            }
        }
        rootJson.put("CycleList", cycleListJson);
        String jsonStr = rootJson.toJSONString();
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        // fileName is relative, lines/<market>_<ext>.json, while the folder is created from the
        // absolute files-directory path; mkdir creates only that last folder level.
        String fileName = getLocalFileName(marketId, extCodeId);
        File dir = new File(getLocalFolderPath());
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            fileService.saveFileWithPath(fileName, jsonStr);
            PbLog.i(TAG, "Save file:" + fileName + " Success!");
        } catch (Exception e) {
            // On a failed write the contract's file is deleted, which also discards whatever lines
            // it held before.
            fileService.deleteFile(fileName);
            PbLog.e(TAG, "Save file:" + fileName + " Error!");
            PbLog.e(TAG, "delete file:" + fileName);
        }
        PbLog.d(TAG, " save map finish. cost:" + (System.currentTimeMillis() - startTime));
    }

    public void readLinesDataFromLocal(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            short marketId = stockRecord.MarketID;
            String extCodeId = stockRecord.ExchContractID;
            readLinesDataFromLocal(marketId, extCodeId);
        }
    }

    /**
     * Absolute path of the lines folder inside the app's internal files directory.
     */
    public String getLocalFolderPath() {
        return PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + getLinesDirName();
    }

    /**
     * Empty file content or any parse error clears the whole map. On success the map holds only
     * the cycles found in the file.
     */
    public void readLinesDataFromLocal(short marketId, String extCodeId) {
        PbLog.d(TAG, "read FromLocal. marketId:" + marketId + " extcodeId:" + extCodeId);
        long startTime = System.currentTimeMillis();
        String result = null;
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String fileName = getLocalFileName(marketId, extCodeId);
        result = fileService.readFileWithPath(fileName);
        if (TextUtils.isEmpty(result)) {
            cycleLinesMap.clear();
            return;
        }

        try {
            // The root fields are read before the map is cleared, but any failure here or in the
            // loop reaches the catch, which clears the map too.
            JSONObject rootJson = (JSONObject) JSONValue.parse(result);
            JSONObject cycleListJson = (JSONObject) rootJson.get("CycleList");
            String extCode = rootJson.getAsString("ExtCode");
            String code = rootJson.getAsString("Code");
            // The cast expects the parser to yield Integer for Market; any other number type
            // throws ClassCastException into the catch.
            int market = (Integer) rootJson.get("Market");
            cycleLinesMap.clear();
            if (cycleListJson != null) {
                Set<String> keys = cycleListJson.keySet();
                for (String key : keys) {
                    int cycle = PbSTD.StringToInt(key);
                    JSONArray contractLinesJson = (JSONArray) cycleListJson.get(key);
                    LinkedList<PbLineItem> lineList = new LinkedList<>();
                    // The raw Iterable cast lets the JSONArray be walked as JSONObject elements; a
                    // non-object element throws ClassCastException and the map is cleared.
                    for (JSONObject lineJson : (Iterable<JSONObject>) (Iterable) contractLinesJson) {
                        PbLineItem lineItem = PbLineItem.parseJson(lineJson, cycle);
                        // Each line takes its contract identity from the file root;
                        // removeLinesFromMap later matches on these fields.
                        lineItem.marketId = market;
                        lineItem.extCode = extCode;
                        lineItem.contractId = code;
                        lineList.add(lineItem);
                        PbLog.d(TAG, " parse line item:" + lineItem.toString());
                    }
                    cycleLinesMap.put(cycle, lineList);
                }
            }
        } catch (Exception e) {
            PbLog.e(TAG, " parse line item. error:" + e.getMessage());
            cycleLinesMap.clear();
        }
        PbLog.d(TAG, " parse line item finish. cost:" + (System.currentTimeMillis() - startTime) + " size:" + cycleLinesMap.size());
    }

    /**
     * The file is edited first, then the map; the file loses the whole cycle entry, while the map
     * loses only lines whose type is in the digest.
     */
    public void deleteLines(PbLineDigest lineDigest) {
        removeCycleFromLocal(lineDigest);
        removeLinesFromMap(lineDigest);
    }

    private void removeLinesFromMap(PbLineDigest lineDigest) {
        if (lineDigest == null) {
            return;
        }
        if (cycleLinesMap == null || cycleLinesMap.size() == 0) {
            return;
        }
        int cycle = lineDigest.cycle;
        LinkedList<PbLineItem> linesForCycle = cycleLinesMap.get(cycle);
        if (linesForCycle == null || linesForCycle.isEmpty()) {
            return;
        }
        Iterator<PbLineItem> iterator = linesForCycle.iterator();
        while (iterator.hasNext()) {
            PbLineItem item = iterator.next();
            // A line matches when its market equals the digest's and either its extCode or its
            // contractId equals the digest's.
            if (item.marketId == lineDigest.marketId
                    && ((item.extCode != null && item.extCode.equals(lineDigest.extCode))
                    || (item.contractId != null && item.contractId.equals(lineDigest.contractId)))) {
                ArrayList<Integer> lineTypes = lineDigest.lineTypes;
                // An empty type list removes nothing from the map.
                if (!lineTypes.isEmpty()) {
                    for (Integer type : lineTypes) {
                        if (item.lineType == type) {
                            iterator.remove();
                            PbLog.d(TAG, " remove  line item from local map." + cycle +
                                    " marketId:" + item.marketId
                                    + " contract id:" + item.contractId + " cycle:" + cycle + " type:" + type);
                            // Stops after removing, since a second iterator.remove for the same
                            // item would throw IllegalStateException.
                            break;
                        }
                    }
                }
            }
        }
    }

    private void removeCycleFromLocal(PbLineDigest lineDigest) {
        if (lineDigest == null) {
            return;
        }
        // Without a market id or an extCode no file name can be built, so the file is left as it
        // is.
        if (lineDigest.marketId == 0 || TextUtils.isEmpty(lineDigest.extCode)) {
            return;
        }
        PbFileService pbFileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String fileName = getLocalFileName((short) lineDigest.marketId, lineDigest.extCode);
        String localStr = pbFileService.readFileWithPath(fileName);
        if (TextUtils.isEmpty(localStr)) {
            return;
        }
        try {
            JSONObject lineDigestJson = (JSONObject) JSONValue.parse(localStr);
            JSONObject allLineJson = (JSONObject) lineDigestJson.get("CycleList");
            if (allLineJson == null || allLineJson.size() <= 0) {
                return;
            }

            boolean removed = false;
            Set<String> keys = allLineJson.keySet();
            for (String key : keys) {
                int cycle = PbSTD.StringToInt(key);
                if (lineDigest.cycle == cycle) {
                    allLineJson.remove(key);
                    removed = true;
                    // Leaving the loop right after the removal avoids
                    // ConcurrentModificationException, because the key set is a view of the object
                    // just changed.
                    break;
                }
            }
            // nothing to rewrite when the cycle is not stored
            if (!removed) {
                return;
            }

            lineDigestJson.put("CycleList", allLineJson);
            String newLocalStr = lineDigestJson.toJSONString();
            try {
                pbFileService.saveFileWithPath(fileName, newLocalStr);
                PbLog.i(TAG, "Save file:" + fileName + " Success!");
            } catch (Exception e) {
                pbFileService.deleteFile(fileName);
                PbLog.e(TAG, "Save file:" + fileName + " Error!");
                PbLog.e(TAG, "delete file:" + fileName);
            }
        } catch (Exception e) {
            PbLog.e(TAG, " getLineDigestFromLocal. error:" + e.getMessage());
        }
    }

    /**
     * Expects a file name that already has its extension, since only the lines folder prefix is
     * added here; returns null for an empty file, otherwise one digest per stored cycle with its
     * line types in file order.
     */
    public ArrayList<PbLineDigest> getLineDigestFromLocal(String localCacheFileName) {
        PbLog.e(TAG, " getLineDigestFromLocal. fileName:" + localCacheFileName);
        ArrayList<PbLineDigest> lineDigestArray = new ArrayList<>();
        String result = null;
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String filePath = getLinesDirName() + localCacheFileName;
        result = fileService.readFileWithPath(filePath);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject rootJson = (JSONObject) JSONValue.parse(result);
            JSONObject cycleListJson = (JSONObject) rootJson.get("CycleList");
            String extCode = rootJson.getAsString("ExtCode");
            String code = rootJson.getAsString("Code");
            int market = (Integer) rootJson.get("Market");
            String name = rootJson.getAsString("ContractName");
            if (cycleListJson != null && cycleListJson.size() > 0) {
                Set<String> keys = cycleListJson.keySet();
                for (String key : keys) {
                    int cycle = PbSTD.StringToInt(key);
                    JSONArray lineArrayJson = (JSONArray) cycleListJson.get(key);
                    PbLineDigest lineDigest = new PbLineDigest();
                    lineDigest.cycle = cycle;
                    lineDigest.name = name;
                    lineDigest.extCode = extCode;
                    lineDigest.marketId = market;
                    lineDigest.contractId = code;
                    ArrayList<Integer> lineTypes = new ArrayList<>();
                    for (JSONObject lineJson : (Iterable<JSONObject>) (Iterable) lineArrayJson) {
                        String typeStr = lineJson.getAsString("Type");
                        int type = PbLineType.reverseNameTypeArray.get(typeStr);
                        lineTypes.add(type);
                    }
                    lineDigest.lineTypes.addAll(lineTypes);
                    // Added only after all its types are read, so a cycle that throws partway is
                    // left out, while digests for earlier cycles stay in the returned list.
                    lineDigestArray.add(lineDigest);
                }
            }
        } catch (Exception e) {
            PbLog.e(TAG, " getLineDigestFromLocal. error:" + e.getMessage());
        }
        return lineDigestArray;
    }

    private String buildFileKey(short marketId, String extCodeId) {
        return marketId + "_" + extCodeId;
    }

    /**
     * For example, market 7 and extCodeId "X1" give "lines/7_X1.json".
     */
    public String getLocalFileName(short marketId, String extCodeId) {
        String key = buildFileKey(marketId, extCodeId);
        return getLocalFileName(key);
    }

    public String getLocalFileName(String localCacheFileName) {
        return getLinesDirName() + localCacheFileName + PostFix;
    }

    private String getLinesDirName() {
        return "lines" + "/";
    }
}
