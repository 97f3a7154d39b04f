/*
 * Keeps a process-wide list of favorite contracts and stores it in SharedPreferences as a
 * '#'-joined string of contract numbers under the key "EstarFavoriteContract". init must run
 * first: it sets the shared context and rebuilds the list from the stored string, resolving each
 * number through EsDataApi.getContract. Every add, remove, move or clear changes the in-memory
 * list and then rewrites the whole stored string through setSPFavoriteContract. Adding a contract
 * also selects it in the data API and records a tracking entry, and removing one unsubscribes its
 * quote. After register(), a QuoteEvent with action 33 makes subQuote subscribe quotes for every
 * favorite.
 */
package com.zenbenia.ui.data.quote;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsDataTrackApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazily created singleton using double-checked locking; the context is static, so every caller
 * shares the one set by init.
 */
public class EsFavoriteListData {
    private static final String TAG = "EsFavoriteListData";

    /**
     * Set only by init and used for toasts and preference writes, so any toast or save before init
     * receives null.
     */
    private static Context mContext;

    private static volatile EsFavoriteListData instance;
    /**
     * Holds the favorites in display order; this order is what gets written to preferences, and
     * every lookup matches by contract number rather than by object identity.
     */
    private ArrayList<Contract> mFavoriteContractArrayList = new ArrayList<>();
    /**
     * Changes only through setSortedFavoriteContractList; adding or removing favorites does not
     * touch it, so it can hold contracts no longer in the main list.
     */
    private ArrayList<Contract> mSortedFavoriteContractArrayList = new ArrayList<>();
    private ArrayList<String> mFavoriteContractName = new ArrayList<>();


    private EsFavoriteListData() {
    }

    /**
     * The volatile field makes a fully built instance visible to other threads once the locked
     * check has assigned it.
     */
    public static EsFavoriteListData getInstance() {
        if (instance == null) {
            synchronized (EsFavoriteListData.class) {
                if (instance == null) {
                    instance = new EsFavoriteListData();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the list outright with what is stored, so favorites added in memory before init are
     * discarded.
     */
    public void init(Context context) {
        mContext = context;
        mFavoriteContractArrayList = getSPFavoriteContract(context);
    }

    /**
     * 获取收藏的合约
     */
    private ArrayList<Contract> getSPFavoriteContract(Context context) {
        SharedPreferences sp = EsSPHelper.getSP(context);
        ArrayList<Contract> contracts = new ArrayList<>();
        // The stored form is each number followed by '#', for example "A#B#"; split drops the
        // trailing empty piece and yields [A, B].
        String spContractNo = sp.getString("EstarFavoriteContract", "");
        if (!spContractNo.isEmpty()) {
            String[] contractNos = spContractNo.split("#");
            if (contractNos.length > 0) {
                for (String contractNo : contractNos) {
                    // Numbers the data API can no longer resolve are skipped, and the next save
                    // rewrites the string without them.
                    Contract contract = EsDataApi.getContract(contractNo);
                    if (contract != null) {
                        contracts.add(contract);
                    }
                }
            }
            return contracts;
        }
        return contracts;
    }

    /**
     * 获取收藏夹合约列表
     */
    public ArrayList<Contract> getFavoriteContractArrayList() {
        return mFavoriteContractArrayList;
    }

    /**
     * Linear scan that matches by contract number and returns the position in display order, or -1
     * when the number is absent.
     */
    public int getFavoriteIndex(String contractNo) {
        for (int i = 0; i < mFavoriteContractArrayList.size(); i++) {
            if (mFavoriteContractArrayList.get(i).getContractNo().equals(contractNo)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取收藏合约名称列表
     */
    public List<String> getFavoriteContractNameList() {
        List<String> nameList = new ArrayList<>();
        for (Contract contract : mFavoriteContractArrayList) {
            if (contract == null) {
                continue;
            }
            String name;
            // For an arbitrage contract the name comes from the contract returned by
            // getQuoteContract when there is one, and otherwise from the favorite itself, so each
            // non-null favorite adds exactly one name.
            if (contract.isArbitrageContract()) {
                Contract quoteContract = EsDataApi.getQuoteContract(contract.getContractNo());
                if (quoteContract != null) {
                    name = quoteContract.getContractName();
                    nameList.add(name);
                    continue;
                }
            }
            name = contract.getContractName();
            nameList.add(name);
        }
        return nameList;
    }

    /**
     * 获取收藏合约ID列表
     */
    public List<String> getFavoriteContractNoList() {
        List<String> nameList = new ArrayList<>();
        for (Contract contract : mFavoriteContractArrayList) {
            if (contract == null) {
                continue;
            }
            String contractNo;
            // Uses the same mapping as the name list, so index i in both lists refers to the same
            // favorite; for an arbitrage contract the returned number can differ from the stored
            // one.
            if (contract.isArbitrageContract()) {
                Contract quoteContract = EsDataApi.getQuoteContract(contract.getContractNo());
                if (quoteContract != null) {
                    contractNo = quoteContract.getContractNo();
                    nameList.add(contractNo);
                    continue;
                }
            }
            contractNo = contract.getContractNo();
            nameList.add(contractNo);
        }
        return nameList;
    }

    /**
     * 判断收藏夹是否为空
     */
    public boolean isFavoriteEmpty() {
        return mFavoriteContractArrayList.size() == 0;
    }

    /**
     * 增加收藏合约
     *
     * @param favoriteContract 增加的合约
     */
    public void addFavoriteContract(Contract favoriteContract) {
        addFavoriteContract(favoriteContract, true);
    }

    /**
     * Ignores null and any contract whose number is already present, so the list never holds
     * duplicates; a new favorite is appended at the end, saved, optionally announced by toast, and
     * then tracked.
     */
    public void addFavoriteContract(Contract favoriteContract, boolean isShowToast) {
        if (favoriteContract == null || isFavoriteContract(favoriteContract)) {
            return;
        }
        EsDataApi.selectContract(favoriteContract.getContractNo());

        mFavoriteContractArrayList.add(favoriteContract);
        setSPFavoriteContract();

        if (isShowToast) {
            ToastHelper.show(mContext, R.string.es_quote_favorite_add_success);
        }

        EsDataTrackApi.addUserFavoriteContract(favoriteContract.getContractNo());
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the stored one;
     * addAll throws on a null argument.
     */
    public void setSortedFavoriteContractList(List<Contract> contractList) {
        mSortedFavoriteContractArrayList.clear();
        mSortedFavoriteContractArrayList.addAll(contractList);
    }

    /**
     * 获取收藏排序后的合约列表
     */
    public List<Contract> getSortedFavoriteContractList() {
        return mSortedFavoriteContractArrayList;
    }

    /**
     * 判断合约是否在收藏夹中
     *
     * @param contract 需要判断的合约
     * @return true 在收藏夹中 false 不在收藏夹中
     */
    public boolean isFavoriteContract(Contract contract) {
        if (contract == null) {
            return false;
        }

        for (int i = 0; i < mFavoriteContractArrayList.size(); i++) {
            if (mFavoriteContractArrayList.get(i).getContractNo().equals(contract.getContractNo())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 清空收藏夹
     */
    public void clearFavorite() {
        mFavoriteContractArrayList.clear();
        setSPFavoriteContract();
    }

    /**
     * 删除收藏合约
     *
     * @param deletedFavoriteContract 删除的合约
     */
    public void removeFavoriteContract(Contract deletedFavoriteContract) {
        removeFavoriteContract(deletedFavoriteContract, true);
    }

    /**
     * Removes only the first match and then stops; the unsubscribe, toast and tracking happen only
     * when a match was found, but preferences are rewritten either way.
     */
    public void removeFavoriteContract(Contract deletedFavoriteContract, boolean isShowToast) {
        for (int i = 0; i < mFavoriteContractArrayList.size(); i++) {
            if (deletedFavoriteContract.getContractNo().equals(mFavoriteContractArrayList.get(i).getContractNo())) {
                mFavoriteContractArrayList.remove(i);
                EsDataApi.unSubQuote(deletedFavoriteContract.getContractNo());
                if (isShowToast) {
                    ToastHelper.show(mContext, R.string.es_quote_favorite_delete_success);
                }

                EsDataTrackApi.removeUserContract(deletedFavoriteContract.getContractNo());
                break;
            }
        }
        setSPFavoriteContract();
    }

    /**
     * 删除收藏合约by position
     *
     * @param position Item的位置
     */
    public void removeFavoriteContract(int position) {
        // Only the upper bound is checked; this path always shows the toast and records no
        // tracking entry.
        if (position < mFavoriteContractArrayList.size()) {
            String contractNo = mFavoriteContractArrayList.get(position).getContractNo();
            mFavoriteContractArrayList.remove(position);
            EsDataApi.unSubQuote(contractNo);
            setSPFavoriteContract();

            ToastHelper.show(mContext, R.string.es_quote_favorite_delete_success);
        }
    }

    /**
     * 移动收藏合约的位置
     *
     * @param fromPosition 初始位置
     * @param toPosition   结束位置
     */
    public void moveFavoriteContract(int fromPosition, int toPosition) {
        // toPosition indexes the list after the removal: moving 0 to 2 in [A, B, C] first gives
        // [B, C] and then [B, C, A].
        Contract c = mFavoriteContractArrayList.remove(fromPosition);
        mFavoriteContractArrayList.add(toPosition, c);
        setSPFavoriteContract();
    }

    /**
     * 保存收藏合约到SharedPreferences文件中
     */
    private void setSPFavoriteContract() {
        // Rebuilds the whole string from the list on each call, for example [A, B] becomes "A#B#";
        // an empty list stores an empty string, which loading treats as no favorites.
        SharedPreferences sp = EsSPHelper.getSP(mContext);

        StringBuilder contract = new StringBuilder();

        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < mFavoriteContractArrayList.size(); i++) {
            contract.append(mFavoriteContractArrayList.get(i).getContractNo()).append("#");
        }

        editor.putString("EstarFavoriteContract", (contract).toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    // 注册EventBus
    public void register() {
        // Required for quoteEvent to receive QuoteEvents.
        EventBus.getDefault().register(this);
    }

    // 反注册EventBus
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 订阅收藏中的合约行情
     */
    private void subQuote() {
        // Subscribes every favorite and only logs each result; a failed subscription stays in the
        // list and is not retried here.
        for (Contract contract : mFavoriteContractArrayList) {
            int result = EsDataApi.subQuote(contract.getContractNo());
            // 1 表示订阅成功
            if (result != 1) {
                EsLog.d(TAG, "subscribe fail, contract = " + contract.getContractNo() + ", result : " + result);
            } else {
                EsLog.d(TAG, "subscribe success, contract = " + contract.getContractNo());
            }
        }
    }

    private void sendUpdateListItem(String contractNo) {
        EventBus.getDefault().post(new EsEventMessage(1, 21, contractNo));
    }

    /**
     * Adds each contract held in the current account's summed positions, mapped through
     * getQuoteContract, quietly and without duplicates; each add saves separately, and nothing
     * happens without a current account.
     */
    public void updateFavoriteEsContract(){
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account!=null) {
            // The returned list is iterated without a null check.
            List<PositionData> positionDataList = EsDataApi.getSumPositionData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo(), "", '\0', true);

            for (int i = 0; i < positionDataList.size(); i++) {
                String contractNo = positionDataList.get(i).getContractNo();
                if (contractNo == null) {
                    continue;
                }

                Contract contract;
                contract = EsDataApi.getQuoteContract(contractNo);
                if (contract != null) {
                    addFavoriteContract(contract, false);
                }
            }
        }
    }

    /**
     * Runs on the main thread; only action 33 does anything, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        switch (quoteEvent.getAction()) {
            case 33:
                //订阅行情
                subQuote();
                break;

            default:
                break;
        }
    }


}
