/*
 * Turns a JSON array of trade contract rows into PbTradeDataItem objects, attaching each row's
 * quote market, code and name where a lookup finds them. startUp() first builds lookup tables from
 * the distinct trade markets in the rows, choosing initMapData or initMapDataWP by the global
 * isHKWaiPan flag. It then runs ProcService.process() over the rows, either once or split into
 * sections on a thread pool. The tables hqMarketContractMap and contractCodeMap are written before
 * any ProcService starts and are only read afterwards, so they must be built first. process() also
 * writes a "1001" entry into each row object it keeps.
 */
package com.galrero.uimanager.data.tools;

import android.text.TextUtils;
import android.util.SparseArray;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbProcJsonTradeData {
    /**
     * Upper bound on worker threads; calcThreadCount caps its result here.
     */
    static int maxThreads = 6;
    /**
     * Used to size the pool at one thread per started block of 2000 rows, so 4500 rows give 3
     * threads.
     */
    static int itemsPerThread = 2000;
    /**
     * Maps a quote-market number to stripped contract keys, each leading to a detail map with
     * code, extcode and name. initMapDataWP fills it; initMapData takes it from
     * PbTradeData.initMappedHQMarket().
     */
    SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> hqMarketContractMap;
    /**
     * Maps a quote-market number to contract keys with hyphens removed, each leading to the
     * contract ID. Only initMapData fills it; initMapDataWP leaves it empty.
     */
    SparseArray<ConcurrentHashMap<String, String>> contractCodeMap;
    /**
     * Holds its own list of the input rows, so later changes to the caller's array don't change
     * which rows are processed; the row objects themselves are the same ones.
     */
    JSONArray dataArray = new JSONArray();
    PbTradeData tradeData;

    public PbProcJsonTradeData(JSONArray arr, PbTradeData tradeData) {
        dataArray.addAll(arr);
        this.tradeData = tradeData;
    }

    /**
     * Collects the distinct values under key "54", which process() reads as the trade market, and
     * maps each to its quote markets through PbTradeConfigJson. For every quote market with a name
     * table, both the contract ID and the exchange contract ID, with hyphens removed, lead to the
     * contract ID, so "X-1" is stored under "X1". When two table items share a key, the later one
     * wins.
     */
    public void initMapData(JSONArray arr) {
        hqMarketContractMap = PbTradeData.initMappedHQMarket();

        // Remembers trade markets already looked up, so each distinct one queries the config once;
        // marketSet merges quote markets shared by several trade markets.
        HashSet tradeMarketSet = new HashSet();
        HashSet<Integer> marketSet = new HashSet<Integer>();

        for (int i = 0; i < arr.size(); i++) {
            JSONObject object = (JSONObject) arr.get(i);
            String command_id = object.getAsString("54");
            if (!TextUtils.isEmpty(command_id)) {
                if (!tradeMarketSet.contains(command_id)) {
                    ArrayList<Integer> vHQMarket = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(command_id);
                    if (vHQMarket != null && vHQMarket.size() > 0) {
                        for (Integer iMarket : vHQMarket) {
                            marketSet.add(iMarket);
                        }
                    }
                    tradeMarketSet.add(command_id);
                }
            }
        }

        contractCodeMap = new SparseArray<ConcurrentHashMap<String, String>>();
        for (Integer hqMarket : marketSet) {
            ArrayList <PbNameTableItem> ayItem = PbHQDataManager.getInstance().getNameTableArray((short) hqMarket.intValue());
            // Markets without a name table get no entry, so lookups for them find nothing.
            if (ayItem != null) {
                ConcurrentHashMap<String, String> hmSubMap = new ConcurrentHashMap<String, String>();
                for (PbNameTableItem tableItem : ayItem) {
                    String oldKey = tableItem.ContractID.replace("-", "");
                    String extoldKey = tableItem.ExchContractID.replace("-", "");
                    hmSubMap.put(oldKey, tableItem.ContractID);
                    hmSubMap.put(extoldKey, tableItem.ContractID);
                }
                contractCodeMap.put(hqMarket.intValue(), hmSubMap);
            }
        }
    }

    /**
     * Collects markets the same way as initMapData, but keys also drop parentheses, so "A(B)-1"
     * becomes "AB1". Each key leads to a map holding the contract ID, exchange ID and name, and
     * both stripped keys of an item share that one map.
     */
    public void initMapDataWP(JSONArray arr){
        hqMarketContractMap = new SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>>();

        HashSet tradeMarketSet = new HashSet();
        HashSet<Integer> marketSet = new HashSet<Integer>();

        for (int i = 0; i < arr.size(); i++) {
            JSONObject object = (JSONObject) arr.get(i);
            String command_id = object.getAsString("54");
            if (!TextUtils.isEmpty(command_id)) {
                if (!tradeMarketSet.contains(command_id)) {
                    ArrayList<Integer> vHQMarket = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(command_id);
                    if (vHQMarket != null && vHQMarket.size() > 0) {
                        for (Integer iMarket : vHQMarket) {
                            marketSet.add(iMarket);
                        }
                    }
                    tradeMarketSet.add(command_id);
                }
            }
        }

        contractCodeMap = new SparseArray<ConcurrentHashMap<String, String>>();
        for (Integer hqMarket : marketSet) {
            ArrayList<PbNameTableItem> ayItem = PbHQDataManager.getInstance().getNameTableArray((short) hqMarket.intValue());
            if (ayItem != null) {
                ConcurrentHashMap<String, ConcurrentHashMap<String, String>> hmSubMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
                for (PbNameTableItem tableItem : ayItem) {
                    String oldKey = tableItem.ContractID.replace("(", "").replace(")", "").replace("-", "");
                    String extoldKey = tableItem.ExchContractID.replace("(", "").replace(")", "").replace("-", "");
                    // A fresh detail map per table item, so entries for different contracts never
                    // share state.
                    ConcurrentHashMap<String, String> hmDetailMap = new ConcurrentHashMap<String,String>();
                    hmDetailMap.put("code", tableItem.ContractID);
                    hmDetailMap.put("extcode", tableItem.ExchContractID);
                    hmDetailMap.put("name", tableItem.ContractName);
                    hmSubMap.put(oldKey, hmDetailMap);
                    hmSubMap.put(extoldKey, hmDetailMap);
                }
                hqMarketContractMap.put(hqMarket.intValue(), hmSubMap);
            }
        }
    }

    /**
     * Returns null, not an empty list, when there is no input. When inParallel is true, rows are
     * processed in parallel sections.
     */
    public ArrayList<PbTradeDataItem> startUp(boolean inParallel) throws Exception {
        if (dataArray == null || dataArray.size() == 0) {
            return null;
        }

        //初始化各种数据
        if (PbGlobalData.getInstance().isHKWaiPan()){
            // The lookup tables must exist before any ProcService reads them; both builders scan
            // the market field of every row.
            initMapDataWP(dataArray);
        }else{
            initMapData(dataArray);
        }

        ArrayList<PbTradeDataItem> retItems = new ArrayList<PbTradeDataItem>();

        if (inParallel) {
            //多线程
            int nThreads = calcThreadCount();
            // One count per section. Each ProcService counts down in run()'s finally, so a section
            // that throws still releases the wait.
            latch = new CountDownLatch(nThreads);
            List<ProcService<ArrayList<PbTradeDataItem>>> listServices = new ArrayList<>();
            // splitData returns exactly nThreads sections here; it returns null only for empty
            // data, which the check above already excludes.
            ArrayList<ArrayList<JSONObject>> dataList = splitData(nThreads);
            for (int i = 0; i < nThreads; i++) {
                ProcService ps = new ProcService(latch, dataList.get(i));
                listServices.add(ps);
            }
            // Pool size equals the section count, so each section gets its own thread and none
            // waits in the queue.
            ExecutorService executorService = Executors.newFixedThreadPool(listServices.size());
            for (ProcService ps : listServices) {
                executorService.execute(ps);
            }
            // Blocks until every section has finished; reading getItems before this could see
            // unfinished lists.
            latch.await();
            executorService.shutdown();

            // Sections are joined in index order and each keeps its rows' order, so the result
            // follows the input order, less the skipped rows.
            for (ProcService ps : listServices) {
                retItems.addAll(ps.getItems());
            }
        } else {
            //单线程
            ProcService processInstance = new ProcService(latch, dataArray);
            // Runs on the calling thread; the latch is not touched here because only run() counts
            // down.
            processInstance.process();
            retItems.addAll(processInstance.getItems());
        }
        PbLog.d("FUNC_HYLB", " get total :" + retItems.size());
        return retItems;
    }

    private CountDownLatch latch;

    /**
     * Converts one list of rows into PbTradeDataItem objects. Each instance owns its input and
     * result lists, while the lookup tables and tradeData are shared by all instances.
     */
    class ProcService<T> implements Runnable {

        private CountDownLatch latch;
        private ArrayList<JSONObject> list;
        private ArrayList<PbTradeDataItem> retItems;

        public ProcService(CountDownLatch latch, ArrayList<JSONObject> list) {
            this.latch = latch;
            this.list = list;
        }

        @Override
        public void run() {
            try {
                process();
            } finally {
                if (latch != null) {
                    latch.countDown();
                }
            }
        }

        /**
         * Builds a new result list on each call. For each row it reads the trade code ("63") and
         * trade market ("54") and skips rows missing either. It then caches the "436" value
         * through tradeData, looks up the quote market and code, records the chosen code under
         * "1001", and appends an item.
         */
        public void process() {
            retItems = new ArrayList<PbTradeDataItem>();
            String tradeCode;           //交易代码
            String tradeMarket;         //交易市场:SH,SZ等
            String guigeName;           // 规格名称
            String strDWBZJ;            //单位保证金
            String strMinPrice;         //报价单位

            String strMaxXianJia;       //限价委托最大数额
            String strMaxShiJia;        //市价委托最大数量
            String strTAS;              //计算持仓成本所需的数据

            // True when not in the isHKWaiPan mode; then the quote lookup always runs and rows
            // without a quote match are dropped. Otherwise the lookup needs isHQLogin, and
            // unmatched rows are kept with market 0 and empty quote fields.
            boolean flagIsWPandWaiPan = (!PbGlobalData.getInstance().isHKWaiPan()) ? true : false;
            for (int i = 0; i < list.size(); i++) {

                JSONObject itemObj = list.get(i);
                tradeCode = itemObj.getAsString("63");
                tradeMarket = itemObj.getAsString("54");

                // Trimming first means a code made only of spaces counts as empty and the row is
                // skipped.
                if (tradeCode != null) {
                    tradeCode = tradeCode.trim();
                }

                if (TextUtils.isEmpty(tradeCode) || TextUtils.isEmpty(tradeMarket)) {
                    continue;
                }

                strDWBZJ = itemObj.getAsString("280");
                strMinPrice = itemObj.getAsString("245");
                strMaxXianJia = itemObj.getAsString("246");
                strMaxShiJia = itemObj.getAsString("247");
                strTAS = itemObj.getAsString("436");
                guigeName = itemObj.getAsString("64");


                //存储TAS数据
                if (tradeData != null) {
                    // Runs before the quote lookup, so rows dropped later for having no match
                    // still have their value cached.
                    tradeData.saveTASDataToCache(tradeMarket, tradeCode, strTAS);
                }
                //行情市场代码
                StringBuffer hqCodeBuffer = new StringBuffer();
                StringBuffer hqExtCodeBuffer = new StringBuffer();
                StringBuffer hqNameBuffer = new StringBuffer();
                String hqCode = "";
                String hqExtCode = "";
                String hqName = "";
                int hqMarket = 0;
                if (flagIsWPandWaiPan || PbGlobalData.getInstance().isHQLogin()) {
                    // Both tables are passed; market 0 or an empty code buffer counts as no match
                    // below.
                    hqMarket = PbTradeData.GetHQMarketAndCode(hqMarketContractMap, contractCodeMap, tradeMarket, tradeCode, hqCodeBuffer, hqExtCodeBuffer, hqNameBuffer);
                    hqCode = hqCodeBuffer.toString();
                    hqExtCode = hqExtCodeBuffer.toString();
                    hqName = hqNameBuffer.toString();
                }

                // With no match, "1001" falls back to the trade code, so the row carries a code
                // there either way.
                if (hqMarket == 0 || hqCode.isEmpty()) {
                    itemObj.put("1001", tradeCode);
                    if(flagIsWPandWaiPan){
                        continue;
                    }
                } else {
                    itemObj.put("1001", hqCode);
                }


                PbTradeDataItem tdItem = new PbTradeDataItem();
                tdItem.tradeMarket = tradeMarket;
                tdItem.tradeCode = tradeCode;
                tdItem.tradeName = guigeName;
                tdItem.strDWBZJ = strDWBZJ;
                tdItem.strMinPrice = strMinPrice;

                tdItem.hqCode = hqCode;
                tdItem.hqMarket = hqMarket;
                tdItem.hqExtCode = hqExtCode;
                tdItem.hqName = hqName;
                String strHYCS = itemObj.getAsString("244");
                tdItem.hyCS = PbSTD.StringToInt(strHYCS);
                tdItem.maxXiaDanNum_XianJia = strMaxXianJia;
                tdItem.maxXiaDanNum_ShiJia = strMaxShiJia;

                retItems.add(tdItem);
            }
        }

        /**
         * retItems is assigned only in process(), so call this after process() has run; for a
         * pooled section, that means after the latch wait.
         */
        public ArrayList<PbTradeDataItem> getItems() {
            PbLog.d("FUNC_HYLB", " get size:" + retItems.size());
            return retItems;
        }

        /**
         * Repeats the lookup through GetHQMarketAndCodeFromTradeMarketAndCode and logs when its
         * market or code differs from the given ones; it changes nothing else.
         */
        private void checkMarketCode(int hqMarket, String tradeMarket, String tradeCode, StringBuffer hqCodeBuffer) {
            StringBuffer hqCodeBuffer2 = new StringBuffer();
            int hqMarket2 = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCodeBuffer2, null);
            if (hqMarket != hqMarket2 || !hqCodeBuffer.toString().equals(hqCodeBuffer2.toString())) {
                PbLog.d("FUNC_HYLB", " error market1:" + hqCodeBuffer
                        + " market2:" + hqMarket2 + " error code1" + hqCodeBuffer.toString()
                        + " code2:" + hqCodeBuffer2.toString());
            }
        }
    }

    /**
     * Example: 4500 rows give 4500 / 2000 + 1 = 3 threads, and 20000 rows give 11, capped to 6.
     * The +1 means even a single row gets one thread.
     */
    private int calcThreadCount() {
        if (dataArray == null) {
            return 0;
        }
        int sizeDivide = dataArray.size() / itemsPerThread + 1;
        int nThreads = Math.max(1, sizeDivide);
        nThreads = Math.min(maxThreads, nThreads);
        PbLog.d("FUNC_HYLB", " data size:" + dataArray.size() + " split in " + nThreads + " threads");
        return nThreads;
    }

    /**
     * Cuts dataArray into nThreads consecutive slices of size / nThreads rows, with the last slice
     * also taking the remainder. For example, 4501 rows in 3 threads give 1500, 1500 and 1501.
     */
    private ArrayList<ArrayList<JSONObject>> splitData(int nThreads) {
        if (dataArray == null || dataArray.size() == 0) {
            return null;
        }
        ArrayList<ArrayList<JSONObject>> dataList = new ArrayList<ArrayList<JSONObject>>();
        int sizeDivide = dataArray.size() / nThreads;
        for (int i = 0; i < nThreads; i++) {
            ArrayList<JSONObject> sectionList = new ArrayList<JSONObject>();
            int startIndex = i * sizeDivide;
            int endIndex = (i + 1) * sizeDivide;
            // Without this, integer division would drop the last size % nThreads rows.
            if (i == nThreads - 1) {
                endIndex = dataArray.size();
            }
            for (int j = startIndex; j < endIndex; j++) {
                sectionList.add((JSONObject) dataArray.get(j));
            }
            PbLog.d("FUNC_HYLB", " fragment size:" + sectionList.size() + " i=" + i);
            dataList.add(sectionList);
        }
        PbLog.d("FUNC_HYLB", " fragment num:" + dataList.size());
        return dataList;
    }
}
