/*
 * A monitor-order result that extends SPOrderInsert with an order number, timestamps, state, error
 * details and monitor condition entries. toOrder copies these into a MonitorOrder. It also copies
 * the contract number and the price and growth-width limits, read through inherited getters. Each
 * condition entry is converted through its own toOrderState.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorStateData;

//委托单下达返回数据
public class SPMonitorOrder extends SPOrderInsert {
    private String orderNo;         //委托代码
    private String insertDateTime;  //委托时间
    private String updateDateTime;  //更新时间
    private char   orderState;		//委托状态
    private int	   errorCode;		//错误代码
    private String errorText;		//错误信息
    private SPMonitorStateData[] data;  //监控条件数据

    public SPMonitorStateData[] getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getInsertDateTime() {
        return insertDateTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public char getOrderState() {
        return orderState;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setData(SPMonitorStateData[] data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setInsertDateTime(String insertDateTime) {
        this.insertDateTime = insertDateTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderState(char orderState) {
        this.orderState = orderState;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public MonitorOrder toOrder() {
        MonitorOrder pmonitorOrder = new MonitorOrder();
        pmonitorOrder.setContractNo(this.getContractNo());
        pmonitorOrder.setErrorCode(this.errorCode);
        pmonitorOrder.setErrorText(this.errorText);
        pmonitorOrder.setOrderNo(this.orderNo);
        pmonitorOrder.setInsertDateTime(this.insertDateTime);
        pmonitorOrder.setUpdateDateTime(this.updateDateTime);
        pmonitorOrder.setOrderState(this.orderState);
        pmonitorOrder.setPriceMax1(this.getPriceMax1());
        pmonitorOrder.setPriceMin1(this.getPriceMin1());
        pmonitorOrder.setGrowthWidthMax(this.getGrowthWidthMax());
        pmonitorOrder.setGrowthWidthMin(this.getGrowthWidthMin());

        // A null data array leaves the MonitorOrder's data unset rather than giving it an empty
        // array.
        if (this.data != null) {
            // The output keeps the source length, even when a null entry stops conversion early.
            MonitorStateData[] momonitorOrderData = new MonitorStateData[this.data.length];
            for (int i = 0; i < momonitorOrderData.length; i++) {
                SPMonitorStateData data = this.data[i];
                // The first null entry ends conversion. Input [a, null, c] gives [a', null, null],
                // so entries after the gap are dropped.
                if (data == null) {
                    break;
                }
                momonitorOrderData[i] = data.toOrderState();
            }
            pmonitorOrder.setData(momonitorOrderData);
        }
        return pmonitorOrder;
    }
}
