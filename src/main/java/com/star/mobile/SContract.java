/*
 * A quote-side contract holding its snapshot, both L2 sides, its commodity and its code.
 * cloneClass copies every field from another instance by reference, so the two objects then share
 * the same snapshot, L2 and commodity objects. toContract builds the data-layer Contract from the
 * code, a name looked up through StarApiAndroid.S_GetContractName, and the converted commodity.
 * Snapshot and L2 data are not carried over.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.Contract;

//行情用合约
public class SContract {
    private SQuoteSnapShot snapShot;         //合约行情数据快照
    private SQuoteSnapShotL2 bidL2;          //L2买销报价
    private SQuoteSnapShotL2 askL2;          //L2卖销报价
    private SCommodity commodity;            //品种
    private String contractNo;               //合约代码

    /**
     * Shallow copy: a change made later through one object's shared snapshot or commodity shows
     * through the other. A null argument throws NullPointerException.
     */
    public void cloneClass(SContract Scontract) {
        this.commodity = Scontract.getCommodity();
        this.contractNo = Scontract.getContractNo();
        this.snapShot = Scontract.getSnapShot();
        this.bidL2 = Scontract.getBidL2();
        this.askL2 = Scontract.getAskL2();
    }

    public SQuoteSnapShotL2 getAskL2() {
        return askL2;
    }

    public SQuoteSnapShotL2 getBidL2() {
        return bidL2;
    }

    public SCommodity getCommodity() {
        return commodity;
    }

    public String getContractNo() {
        return contractNo;
    }

    public SQuoteSnapShot getSnapShot() {
        return snapShot;
    }

    public void setAskL2(SQuoteSnapShotL2 askL2) {
        this.askL2 = askL2;
    }

    public void setBidL2(SQuoteSnapShotL2 bidL2) {
        this.bidL2 = bidL2;
    }

    public void setCommodity(SCommodity commodity) {
        this.commodity = commodity;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setSnapShot(SQuoteSnapShot snapShot) {
        this.snapShot = snapShot;
    }

    public Contract toContract() {
        Contract contract = new Contract();
        contract.setContractNo(contractNo);
        contract.setContractName(StarApiAndroid.S_GetContractName(this.contractNo));
        contract.setCommodity(commodity == null ? null : commodity.toCommodity());

        return contract;
    }
}
