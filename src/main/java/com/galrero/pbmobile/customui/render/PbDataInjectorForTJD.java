/*
 * Loads and caches, for the contract the detail view currently shows, three kinds of pending
 * conditional-order data: untriggered stop-loss/take-profit entries, untriggered TJD entries and
 * an untriggered line trade, each fetched through a PbLineTradeUtil callback. Every query copies
 * the current market and contract into a new PbCodeInfo. A reply is kept only if it succeeded and
 * that copy still matches what ipDetail reports, so replies for a contract the user has already
 * left are dropped. When the stop-loss list arrives, its absolute stop-loss flow entries start a
 * repeating timer that re-queries their current stop-loss price and writes it into the cached
 * models. Accepted changes notify the TJDDataUpdate listener; onStockChange restarts the cycle for
 * a new contract, and onDestroyView must be called to cancel the timer and detach the listener.
 */
package com.galrero.pbmobile.customui.render;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.PbSimpleTempInfo;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * 程序化数据注入
 * 查询已挂/止损单，挂载数据
 * 查询止盈止损流耗针，挂载数据
 * 定时请求当前合约的止盈止损流耗针，并反馈给 UI
 * 需要手动调用 onDestroyView 结束定时查询
 */
public class PbDataInjectorForTJD implements PbStockDetailInterface, PbTJDDataInterface {

    /**
     * Source of the current contract, read before every request and again in isSameContract when
     * each reply arrives.
     */
    IPDetail ipDetail;
    TJDDataUpdate updateListener;
    /**
     * Last accepted stop-loss/take-profit list, replaced whole by each accepted reply;
     * updateFlowPrice edits its PbLineTradeModel entries in place.
     */
    List<Object> untriggerZSZY;
    List<Object> untriggerTJD;
    PbLineTradeModel untriggerLine;

    /**
     * Handle of the repeating flow-price query, or null when no timer is running.
     */
    ScheduledFuture scheduledFuture;
    final int initialDelay = 1000;
    /**
     * Milliseconds between timer runs; the constructor overwrites this default with the configured
     * value.
     */
    int scheduleInterval = 5000;
    /**
     * Set by onDestroyView and cleared when queryUnTriggerZSZY sends a new request, so a late
     * stop-loss reply cannot restart the timer after teardown.
     */
    boolean destroyed = false;

    public PbDataInjectorForTJD(IPDetail ipDetail, TJDDataUpdate updateListener){
        this.ipDetail = ipDetail;
        this.updateListener = updateListener;
        scheduleInterval = getScheduleInterval();
    }

    @Override
    public void onStockChange(){
        PbLog.e("PbLineTrade", " on stock change");
        // The order matters: cancel the old contract's timer, empty the old list so its entries
        // are no longer shown or updated, then request the new list, which schedules a new timer
        // if needed.
        stopCurrentStockTask();
        clearUntriggerZSZY();
        queryUnTriggerZSZY();
    }

    private void clearUntriggerZSZY(){
        if(untriggerZSZY!=null){
            // Clears the existing list object in place, so anyone holding the list from
            // getUntriggerZSZY also sees it emptied.
            untriggerZSZY.clear();
        }
    }

    public void onDestroyView() {
        destroyed = true;
        stopCurrentStockTask();
        // Callbacks can still arrive after this point; every notify site checks for null, so
        // nothing reaches the destroyed view.
        updateListener = null;
    }

    protected void stopCurrentStockTask() {
        if (scheduledFuture != null) {
            PbPublicExecutorServices.cancelFutureTask(scheduledFuture);
            PbLog.e("PbLineTrade"," cancel stock future task");
            // Reset so that repeated stop calls do nothing.
            scheduledFuture = null;
        }
    }

    protected int getScheduleInterval() {
        // The config value is in seconds; anything below 1 falls back to 5. For example, 3 gives
        // 3000 ms and 0 gives 5000 ms.
        int tempInterval = PbHQConfigJson.getInstance().getFlowPriceRequestIntervals();
        if (tempInterval < 1) {
            tempInterval = 5;
        }
        return tempInterval * 1000;
    }

    protected boolean isNeedScheduleQuery() {
        // Returns true at the first PbLineTradeModel entry that is an absolute stop-loss flow;
        // other entries are ignored, and a null or empty list gives false.
        if (untriggerZSZY != null && untriggerZSZY.size() > 0) {
            for (Object o : untriggerZSZY) {
                if (o instanceof PbLineTradeModel) {
                    if (((PbLineTradeModel) o).isAbsoluteStopLossFlow()) {
                        PbLog.e("PbLineTrade", " is absolute stop loss flow");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 从未触发止盈止损列表中查找止损流耗针，并对找到的条目开始定时查询
     *
     * @param models 未触发止盈止损列表
     */
    protected void findZSZYFlowStopLoss(List<Object> models) {
        ArrayList<String> ids = new ArrayList<String>();
        if (models != null && models.size() > 0) {
            for (Object mObject : models) {
                if (mObject instanceof PbLineTradeModel) {
                    PbLineTradeModel mZSZY = (PbLineTradeModel) mObject;
                    if (mZSZY.isAbsoluteStopLossFlow()) {
                        PbLog.e("PbLineTrade", " zszy " + mZSZY.id + " is absolute stop loss flow.");
                        ids.add(mZSZY.id);
                    }
                }
            }
        }
        PbLog.e("PbLineTrade", " find flow stop loss size:" + ids.size());
        // An empty id list is still passed on, so a previous contract's timer is cancelled even
        // when nothing new needs polling.
        scheduleQueryTask(ids);
    }

    protected void scheduleQueryTask(final ArrayList<String> findIds) {
        // Cancelling first keeps at most one timer running from here; with no ids the method stops
        // after cancelling.
        stopCurrentStockTask();
        if (findIds.size() == 0) {
            return;
        }
        // The first run comes after 1000 ms, then one every scheduleInterval ms.
        scheduledFuture = PbPublicExecutorServices.scheduleTimerTask(getScheduleTask(findIds), 1000L, scheduleInterval);
        PbLog.e("PbLineTrade", " start schedule task. interval: " + scheduleInterval + " conditionId:" + findIds);
    }

    private void runSimpleZSZYQuery(ArrayList<String> findIds) {
        querySimpleZSZY(findIds);
    }

    @Override
    public void onChiCangUpdate(PbStockRecord hqData) {

    }

    /**
     * 定时任务，查询简单止盈止损
     */
    protected Runnable getScheduleTask(final ArrayList<String> findIds) {
        // The lambda captures the id list, so every run queries the same ids until the timer is
        // rescheduled.
        return () -> runSimpleZSZYQuery(findIds);
    }

    /**
     * 查询简单止盈止损的最新数据
     * @param zszyIds
     */
    public void querySimpleZSZY(final ArrayList<String> zszyIds) {
        if (zszyIds.size() == 0) {
            return;
        }

        // 防止 query 请求刚刚发出去， 合约就已经切换了
        PbCodeInfo codeInfo = ipDetail.getCodeInfo();
        if (codeInfo == null) {
            return;
        }

        if (!PbTradeUtils.isInLoginState(codeInfo)) {
            return;
        }

        // Copies the contract at request time so the reply can be checked against it, even if the
        // view has moved to another contract by then.
        final PbCodeInfo info = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);

        StringBuilder conditionOrders = new StringBuilder();
        // Joins the non-empty ids with commas, e.g. ["a", "", "b"] becomes "a,b"; if every id is
        // empty no request is sent.
        for (int i = 0; i < zszyIds.size(); i++) {
            String aId = zszyIds.get(i);
            if (!TextUtils.isEmpty(aId)) {
                if (conditionOrders.length() > 0) {
                    conditionOrders.append(",");
                }
                conditionOrders.append(aId);
            }
        }
        if (TextUtils.isEmpty(conditionOrders.toString())){
            return;
        }

        PbLineTradeUtil.getSimpleZSZY(info, conditionOrders.toString(),
                (isSuccess,flows) -> onSimpleZSZYResult(zszyIds,info,isSuccess,flows));
    }

    /**
     * 简单止盈止损查询结果
     * @param zszyIds 本次请求的zszyIds
     * @param isSuccess 是否成功
     * @param flows 查询到的结果
     */
    private void onSimpleZSZYResult(ArrayList<String> zszyIds,PbCodeInfo info,boolean isSuccess, List flows) {
        PbLog.e("PbLineTrade", " get simple zszy id:" + zszyIds + "  return. success:" + isSuccess);
        // Failed replies, or replies for a contract no longer shown, leave the cached prices
        // unchanged.
        if (isSuccess && isSameContract(info)) {
            updateFlowPrice(flows);
        }
    }

    public void updateFlowPrice(List<Object>  flows) {
        if(flows==null||flows.size()==0){
            return;
        }

        for (Object flow : flows){
            // Only PbSimpleTempInfo items carry a current stop-loss price; anything else is
            // skipped.
            if(flow == null||!(flow instanceof PbSimpleTempInfo)){
                continue;
            }

            PbSimpleTempInfo TempInfo = (PbSimpleTempInfo) flow;
            if (untriggerZSZY != null&&untriggerZSZY.size()>0) {
                for (Object mObject : untriggerZSZY) {
                    if (mObject instanceof PbLineTradeModel) {
                        PbLineTradeModel zszy = (PbLineTradeModel) mObject;

                        // Matches the cached entry by id, and only entries that are still absolute
                        // stop-loss flows take the new price; the listener is notified once for
                        // each matched entry, not once per reply.
                        if (zszy.id.equals(TempInfo.id)
                                && zszy.isAbsoluteStopLossFlow()) {
                            float oldPrice = zszy.StopLossPrice;
                            zszy.StopLossPrice = TempInfo.CurrStopLossPrice;
                            PbLog.e("PbLineTrade", " update stop loss " + zszy.id + "  price from:" + oldPrice + " to: " + zszy.StopLossPrice);
                            if (updateListener != null) {
                                updateListener.onTJDDataGet();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求指定合约的止损委托挂单数据
     */
    public void queryUnTriggerLine() {
        //防止 query 请求刚刚发出去， 合约就已经切换了
        PbCodeInfo codeInfo = ipDetail.getCodeInfo();
        if(codeInfo==null){
            return;
        }

        PbLog.e("PbLineTrade", " request untriggered line trade");
        if (!PbTradeUtils.isInLoginState(codeInfo)) {
            return;
        }

        final PbCodeInfo info = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        PbLineTradeUtil.getUntriggerLineTrades(info, (isSuccess, mode) -> onUntriggerLineResult(info, isSuccess, mode));
    }


    /**
     * 止损委托挂单查询结果
     *
     * @param info     请求的PbCodeinfo
     * @param isSuccess 是否成功
     * @param mode     返回的模型
     */
    private void onUntriggerLineResult(PbCodeInfo info, boolean isSuccess, PbLineTradeModel mode) {
        PbLog.e("PbLineTrade", " get untriggered line return. success:" + isSuccess + " mode:" + (untriggerLine == null ? "null" : untriggerLine.toString()));

        if (isSuccess && isSameContract(info)) {
            // A successful reply for the same contract replaces the cached model with the one
            // returned.
            untriggerLine = mode;
            PbLog.e("PbLineTrade", "get untriggered line success. set new line model.");
            if (updateListener != null) {
                updateListener.onTJDDataGet();
            }
        }
    }

    protected boolean isSameContract(PbCodeInfo type) {
        PbCodeInfo codeInfo = ipDetail.getCodeInfo();
        // A missing contract on either side counts as a mismatch, so the reply is dropped.
        if (codeInfo == null || type == null || codeInfo.ContractID == null || type.ContractID == null) {
            return false;
        }
        // The market must match exactly, while the contract ID ignores case, e.g. "ab1" and "AB1"
        // count as the same contract.
        return codeInfo.MarketID == type.MarketID && codeInfo.ContractID.equalsIgnoreCase(type.ContractID);
    }

    /**
     * 查询未完成的隐式止损信息
     */
    public void queryUnTriggerZSZY() {
        //防止 query 请求刚刚发出去， 合约就已经切换了
        PbCodeInfo codeInfo = ipDetail.getCodeInfo();
        if(codeInfo==null){
            return;
        }

        PbLog.e("PbLineTrade", " request untrigger ZSZY." + codeInfo.ContractID);
        if (!PbTradeUtils.isInLoginState(codeInfo)) {
            return;
        }

        final PbCodeInfo info = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        // Clears the teardown flag so the reply to this new request can be accepted after an
        // earlier onDestroyView.
        destroyed = false;
        PbLineTradeUtil.getUntriggerZSZY(info, (isSuccess,flows) -> onUntriggerZSZYResult(info,isSuccess,flows));
    }

    /**
     * 隐式止损 查询结果
     * @param isSuccess  是否成功
     * @param flows 查询返回的列表
     */
    private void onUntriggerZSZYResult(PbCodeInfo info,boolean isSuccess,List flows) {
        PbLog.e("PbLineTrade", " get untrigger zszy return. success:" + isSuccess);

        // Only this reply checks destroyed, because only it can start the repeating timer.
        if (isSuccess && isSameContract(info) && !destroyed) {
            // The callback's list is stored as is and becomes the list that getUntriggerZSZY
            // returns.
            untriggerZSZY = flows;
            // Rescanning the new list starts a timer for its flow stop-loss ids, or cancels the
            // old one if there are none.
            findZSZYFlowStopLoss(untriggerZSZY);
            if (updateListener != null) {
                updateListener.onTJDDataGet();
            }
        }
    }

    public void queryUnTriggerTJD(){
        //防止 query 请求刚刚发出去， 合约就已经切换了
        PbCodeInfo codeInfo = ipDetail.getCodeInfo();
        if(codeInfo==null){
            return;
        }

        PbLog.e("PbLineTrade", " request untrigger tjd");
        if (!PbTradeUtils.isInLoginState(codeInfo)) {
            return;
        }

        final PbCodeInfo info = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        PbLineTradeUtil.getUntriggerTJD(info, (isSuccess,models) -> onUntriggerTJDResult(info,isSuccess,models));
    }

    private void onUntriggerTJDResult(PbCodeInfo info,boolean isSuccess, List models) {
        PbLog.e("PbLineTrade", " get untriggered tjd return. success:" + isSuccess);
        if(isSuccess && isSameContract(info)){
            // Replaced whole on each accepted reply; nothing else modifies this list.
            untriggerTJD = models;
            if(updateListener!=null){
                updateListener.onTJDDataGet();
            }
        }
    }

    @Override
    public List<Object> getUntriggerZSZY() {
        // Returns the cached list itself, which is null until the first accepted reply.
        return untriggerZSZY;
    }

    @Override
    public List<Object> getUntriggerTJD() {
        return untriggerTJD;
    }

    @Override
    public PbLineTradeModel getUntriggerLine() {
        return untriggerLine;
    }

    @Override
    public void onHQPush(PbStockRecord mHQData) {

    }
    /**
     * Called whenever a reply is accepted or a stop-loss price changes, so it can fire several
     * times during one price update.
     */
    public interface TJDDataUpdate {
        public abstract void onTJDDataGet();
    }
}
