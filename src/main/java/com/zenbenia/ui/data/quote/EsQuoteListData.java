/*
 * Holds the contracts and commodities of the selected quote plate, plus a map from commodity name
 * to the position of its first contract in the contract list. setPlate reloads all three from
 * EsDataApi and then posts a refresh message. It also fills the main-contract map once when the
 * plate number is "MAIN" and the map is empty; otherwise getMainContract fills it on demand. While
 * registered, QuoteEvents with actions 32 and 33 are reposted on the main thread.
 */
package com.zenbenia.ui.data.quote;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.zenbenia.data.util.EsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EsQuoteListData {
    private static final String TAG = "EsQuoteListData";

    private static EsQuoteListData instance;

    private ArrayList<Contract> mContracts = new ArrayList<>();
    private ArrayList<Commodity> mCommodities = new ArrayList<>();
    /**
     * Keeps insertion order, so iterating it follows the order in which commodities first appear
     * in mContracts.
     */
    private Map<String, Integer> mCommodityIndexMap = new LinkedHashMap<>();

    private Plate mCurrentPlate;

    /**
     * getSortQuote fills this once from the main-contract map, and nothing here clears it.
     */
    private ArrayList<Contract> mSortQuoteList = new ArrayList<>();
    private HashMap<String,Contract> mMainContractMap=new HashMap<>();

    private EsQuoteListData() {

    }

    public static synchronized EsQuoteListData getInstance() {
        if (instance == null) {
            instance = new EsQuoteListData();
        }
        return instance;
    }

    public void setPlate(Plate plate) {
        if (plate==null){
            return;
        }
        mCurrentPlate = plate;
        // Remembers the previous contract's commodity name, so only the first contract of each
        // consecutive run is indexed.
        String lastCommodityName="";
        EsLog.d(TAG, "setPlate plate = " + plate.getPlateNo());
        mContracts.clear();
        mCommodities.clear();
        mCommodityIndexMap.clear();
        List<PlateContent> plateContentList = EsDataApi.getContentOfPlate(mCurrentPlate);
        for (PlateContent singleContent : plateContentList) {
            mCommodities.addAll(EsDataApi.getCommodityOfContent(singleContent));
        }

        mContracts.addAll(EsDataApi.getContractOfPlate(mCurrentPlate));

        // Commodity names [A, A, B] give {A:0, B:2}; if a commodity shows up again after a
        // different one, the later position overwrites the earlier.
        for (Contract contract : mContracts) {
            if (contract == null) {
                continue;
            }
            String key = contract.getCommodity().getCommodityName();
            if (!lastCommodityName.equals(key)) {
                mCommodityIndexMap.put(key, mContracts.indexOf(contract));
                lastCommodityName=key;
            }

        }

        // Posted only after all lists and the index are rebuilt, so listeners read the new
        // contents.
        EsEventMessage eventMessage = new EsEventMessage.Builder(20)
                .setSender(0)
                .buildEvent();

        EventBus.getDefault().post(eventMessage);

        // Filled only while the map is empty, so later MAIN plates do not refresh it.
        if (mMainContractMap.isEmpty()&&"MAIN".equals(plate.getPlateNo())){
            for (Contract contract : mContracts) {
                if (contract == null) {
                    continue;
                }
                mMainContractMap.put(contract.getContractNo(),contract);
            }
        }

    }

    public Map<String, Integer> getCommodityIndexMap() {
        return mCommodityIndexMap;
    }


    public ArrayList<Contract> getAllContract() {
        return mContracts;
    }

    public ArrayList<Commodity> getAllCommodity() {
        return mCommodities;
    }

    public Plate getCurrentPlate() {
        return mCurrentPlate;
    }




    public HashMap<String, Contract> getMainContract() {
        // When setPlate has not filled the map, it is built from a plate with number "MAIN" under
        // parent "CHN".
        if (mMainContractMap.isEmpty()){
            Plate plate=new Plate();
            plate.setParentPlateNo("CHN");
            plate.setPlateNo("MAIN");
            for (Contract contract : EsDataApi.getContractOfPlate(plate)) {
                mMainContractMap.put(contract.getContractNo(),contract);
            }
        }
        return mMainContractMap;
    }

    public ArrayList<Contract> getSortQuote() {
        // The map is never null, so this copies its values once while the list is empty; HashMap
        // gives no set order, and the list stays empty if the map has not been filled yet.
        if (mSortQuoteList.isEmpty()&&mMainContractMap!=null){
            mSortQuoteList.addAll(mMainContractMap.values());
        }

        return mSortQuoteList;
    }

    public void registerEvent(){
        if (EventBus.getDefault().isRegistered(this)){
            return;
        }
        EventBus.getDefault().register(this);
    }

    public void unRegisterEvent(){
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public int getCommodityIndex(String commodityNameOrNo) {
        // The keys are commodity names, as stored by setPlate.
        return mCommodityIndexMap.get(commodityNameOrNo);
    }

    private void sendUpdateListItem(String contractNo) {
        EsEventMessage eventMessage = new EsEventMessage.Builder(21)
                .setSender(0)
                .setContent(contractNo)
                .buildEvent();
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Runs on the main thread: action 32 forwards the contract through sendUpdateListItem, and
     * action 33 posts a message without content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        int action = quoteEvent.getAction();
        if (action == 32) {
            sendUpdateListItem(quoteEvent.getContractNo());
        } else if (action == 33){
            EventBus.getDefault().post(new EsEventMessage.Builder(22)
                    .setSender(0).buildEvent());
        }
    }

}
