/*
 * Holds one watch-list plate: its id, its name and an ordered list of contracts. Every add,
 * remove, move-to-top and update finds entries through isContractExist, so a contract's identity
 * is its ContractID (ignoring case) together with its MarketID. Adding and updating fill a missing
 * exchange code or name from the PbHQDataManager name table, which can also change the MarketID.
 * addContract and topContract store a new PbCodeInfo filled by copyData rather than the caller's
 * object.
 */
package com.galrero.pbkit.selfstock;

import android.text.TextUtils;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;

import java.util.ArrayList;

public class PbSelfGroup {
    /**
     * Plate id that isDefaultSelf compares against; it is a mutable static, so reassigning it
     * changes which plate every isDefaultSelf call treats as the default.
     */
    public static int PLATE_ID_DEFAULT_SELF = 3;
    //版块名称
    public String mPlateName;
    //版块id
    public int mPlateId;
    //合约列表
    public ArrayList<PbCodeInfo> mContractList;

    /**
     * mPlateId stays at 0 here.
     */
    public PbSelfGroup()
    {
        mContractList = new ArrayList<>();
        mPlateName = "";
    }

    public PbSelfGroup(int plateId, String plateName){
        mPlateId = plateId;
        mContractList = new ArrayList<>();
        mPlateName = plateName;
    }

    public PbSelfGroup(int plateId, String plateName, ArrayList<PbCodeInfo> selfStocks){
        mPlateId = plateId;
        // The list is copied, so later adds and removes here do not change the caller's list, but
        // the PbCodeInfo elements are shared; selfStocks must not be null.
        mContractList = new ArrayList<>(selfStocks);
        mPlateName = plateName;
    }

    public ArrayList<PbCodeInfo> getContractList() {
        // Returns the live list, so callers that change it bypass the duplicate checks in
        // addContract.
        return mContractList;
    }

    public int getContractCount() {
        return mContractList != null ? mContractList.size() : 0;
    }

    /**
     * 合约是否存在
     * @param selfStock
     * @return 存在返回合约索引, 不存在返回-1;
     */
    public int isContractExist(PbCodeInfo selfStock) {
        // Linear scan returning the first match: ContractID equal ignoring case and MarketID
        // equal, e.g. "ag2406" on market 5 matches "AG2406" on market 5 but not on market 6.
        // Stored entries must have a non-null ContractID.
        if (mContractList == null || mContractList.isEmpty() || selfStock == null)
            return -1;

        for(int i=0; i<mContractList.size(); i++)
        {
            PbCodeInfo stockTmp = mContractList.get(i);
            if(stockTmp.ContractID.equalsIgnoreCase(selfStock.ContractID) && selfStock.MarketID == stockTmp.MarketID)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加合约
     */
    public void addContract(PbCodeInfo selfStock) {
        if (isContractExist(selfStock) >= 0)
            return;
        if (mContractList != null){
            // The lookup writes into the caller's object and may replace MarketID, so the stock's
            // identity can change; that is why the duplicate check runs a second time below.
            if(TextUtils.isEmpty(selfStock.ExchContractID) || TextUtils.isEmpty(selfStock.ContractName)){
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(selfStock.MarketID, selfStock.ContractID);
                if(item != null){
                    selfStock.ExchContractID = item.ExchContractID;
                    selfStock.ContractName = item.ContractName;
                    selfStock.GroupFlag = item.GroupFlag;
                    selfStock.GroupOffset = item.GroupOffset;
                    selfStock.MarketID = item.MarketID;
                }
            }
            if (isContractExist(selfStock) >= 0)
                return;
            // A fresh object is stored so later edits to the caller's selfStock do not reach the
            // list.
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.copyData(selfStock);
            mContractList.add(codeInfo);
        }
    }

    public void addContractList(ArrayList<PbCodeInfo> selfStocks){
        if(selfStocks != null) {
            // Each element goes through addContract, so duplicates in the input are kept once, in
            // their first position.
            for (PbCodeInfo selfStock : selfStocks) {
                addContract(selfStock);
            }
        }
    }

    /**
     * 删除合约
     * @param selfStock
     */
    public void removeContract(PbCodeInfo selfStock) {
        if(mContractList == null)
        {
            return;
        }

        // Only the first match is removed; an absent contract is a no-op.
        int index = isContractExist(selfStock);
        if(index >= 0 )
        {
            mContractList.remove(index);
        }
    }

    public void removeContractList(ArrayList<PbCodeInfo> removeSelfStocks){
        if(removeSelfStocks != null) {
            for (PbCodeInfo selfStock : removeSelfStocks) {
                removeContract(selfStock);
            }
        }
    }

    /**
     * Replaces the contents with the given elements without duplicate checks or copying; null
     * leaves the list unchanged, while an empty list clears it.
     */
    public void updateContractList(ArrayList<PbCodeInfo> list) {
        if(list != null) {
            if(mContractList == null){
                mContractList = new ArrayList<>();
            }
            mContractList.clear();
            mContractList.addAll(list);
        }
    }

    public void topContract(PbCodeInfo selfStock){
        if(mContractList == null)
        {
            return;
        }

        int index = isContractExist(selfStock);
        // index > 0 leaves a contract already at the top (0) or absent (-1) alone. Example:
        // [A,B,C], top C gives index 2, removal yields [A,B], insertion yields [C,A,B]; the
        // inserted copy comes from the argument, not the stored entry.
        if(index > 0 )
        {
            mContractList.remove(index);
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.copyData(selfStock);
            mContractList.add(0, codeInfo);
        }
    }

    /**
     * 更新合约信息
     * @param sourceStock
     * @param updateStock
     */
    public void updateContract(PbCodeInfo sourceStock, PbCodeInfo updateStock) {
        if (mContractList == null || mContractList.isEmpty() || sourceStock == null || updateStock == null)
            return;

        // Every matching entry is overwritten in place, keeping its position.
        for(int i=0; i<mContractList.size(); i++)
        {
            PbCodeInfo stockTmp = mContractList.get(i);
            if(stockTmp.ContractID.equalsIgnoreCase(sourceStock.ContractID) && sourceStock.MarketID == stockTmp.MarketID)
            {
                // Returns without any change when the target has no market (<= 0) or an empty
                // ContractID.
                if(updateStock.MarketID <= 0 || TextUtils.isEmpty(updateStock.ContractID))
                {
                    return;
                }
                if (TextUtils.isEmpty(updateStock.ExchContractID) || TextUtils.isEmpty(updateStock.ContractName)){
                    PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(updateStock.MarketID, updateStock.ContractID);
                    if(item != null){
                        updateStock.ExchContractID = item.ExchContractID;
                        updateStock.ContractName = item.ContractName;
                        updateStock.GroupFlag = item.GroupFlag;
                        updateStock.GroupOffset = item.GroupOffset;
                        updateStock.MarketID = item.MarketID;
                    }
                }
                // Only these six fields change; any other fields of the stored entry are kept.
                stockTmp.MarketID = updateStock.MarketID;
                stockTmp.ContractID = updateStock.ContractID;
                stockTmp.GroupOffset = updateStock.GroupOffset;
                stockTmp.ContractName = updateStock.ContractName;
                stockTmp.ExchContractID = updateStock.ExchContractID;
                stockTmp.GroupFlag = updateStock.GroupFlag;
            }
        }
    }

    public static boolean isDefaultSelf(int plateID){
        return plateID == PLATE_ID_DEFAULT_SELF;
    }
}
