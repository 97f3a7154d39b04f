/*
 * A quote-side option series turned into an OptionSeries by toOptionSeries. The target contract is
 * first looked up through EsDataApi.getContract under a code derived from seriesNo. The stored
 * targetContract is converted only when that lookup returns null. The commodity, series code and
 * expiry values are copied across as they are.
 */
package com.star.mobile;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionSeries;

//行情用期权系列合约
public class SOptionSeries {
    private String  seriesNo;           //期权系列代码
    private long    expiryDate;         //到期时间
    private int	    expiryDays;         //到期天数
    private SCommodity commodity;       //品种
    private SContract targetContract;   //标的合约

    public SCommodity getCommodity() {
        return commodity;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    public SContract getTargetContract() {
        return targetContract;
    }

    public void setCommodity(SCommodity commodity) {
        this.commodity = commodity;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }

    public void setSeriesNo(String seriesNo) {
        this.seriesNo = seriesNo;
    }

    public void setTargetContract(SContract targetContract) {
        this.targetContract = targetContract;
    }

    public OptionSeries toOptionSeries() {
        OptionSeries optionSeries = new OptionSeries();
        optionSeries.setCommodity(this.commodity != null ? this.commodity.toCommodity() : null);

        // Every |O| in the code becomes |F|, and seriesNo must not be null here.
        String targetContractCode = seriesNo.replace("|O|", "|F|");
        //最后一段长度超过4时去掉末尾两位，得到标的合约代码
        if (targetContractCode.substring(targetContractCode.lastIndexOf("|") + 1).length() > 4) {
            // Example: "X|O|AB|12345" becomes "X|F|AB|12345". Its last segment "12345" has five
            // characters, so the last two are dropped, giving "X|F|AB|123". A last segment of four
            // characters or fewer is kept whole.
            targetContractCode = targetContractCode.substring(0, targetContractCode.length() - 2);
        }
        // A contract known to EsDataApi takes priority over the one stored on this object.
        Contract c = EsDataApi.getContract(targetContractCode);
        if (null != c) {
            optionSeries.setTargetContract(c);
        } else {
            optionSeries.setTargetContract(this.targetContract != null ? this.targetContract.toContract() : null);
        }

        optionSeries.setSeriesNo(this.seriesNo);
        optionSeries.setExpiryDate(this.expiryDate);
        optionSeries.setExpiryDays(this.expiryDays);

        return optionSeries;
    }

}
