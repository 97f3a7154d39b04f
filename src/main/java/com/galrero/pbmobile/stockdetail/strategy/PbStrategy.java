/*
 * Lazily created singleton that reads a base URL from the config center and uses it for
 * authenticated HTTP GETs: one fetches a strategy list into a shared cache, the other fetches
 * trade signs for one contract and period and hands them to a SignInterface callback. The sign
 * request depends on the list, because the strategy id it sends and the key it reads back both
 * come from the first cached entry. getStrategy must therefore have run, and its asynchronous
 * response must have arrived, before requestContractStrategy does anything. isShowRequestStrategy
 * decides separately whether the feature is offered for the current K-line view and stock.
 */
package com.galrero.pbmobile.stockdetail.strategy;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbmobile.settings.PbSignalSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 策略管理器
 */
public class PbStrategy {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static PbStrategy instance;
    public static String TAG = PbStrategy.class.getSimpleName();
    /**
     * Read once in the constructor; both endpoint URLs append their path to it with no separator
     * added.
     */
    private String serverUrl;

    /**
     * Filled only by the list response handler. Only index 0 is read, by getCurrentStrategyId.
     */
    ArrayList<StrategyValue> strategyValues = new ArrayList<>();

    public static synchronized PbStrategy getInstance() {
        if (instance == null) {
            instance = new PbStrategy();
        }
        return instance;
    }

    private PbStrategy() {
        // Read only here, so later changes to the config center value are not picked up by this
        // singleton.
        serverUrl = PbGlobalData.getInstance().readFromConfigCenter("hqStrategy", "gdurl");
    }

    private String getServerUrl(){
        return serverUrl;
    }

    public boolean hasServerUrl(){
        return !TextUtils.isEmpty(getServerUrl());
    }

    /**
     * True only when all of these hold: the view is a minute K-line view, a server URL is
     * configured, the stock is a futures contract, and three user settings are on. The breed
     * setting is keyed by ExchContractID after getStrWithNoLastDigital. The cycle setting is keyed
     * by the view type as a decimal string, so view type 5 looks up "5".
     */
    public boolean isShowRequestStrategy(int curKLineViewType, PbStockRecord stockRecord){
        if (!PbViewTools.isKLineViewType(curKLineViewType)) {
            return false;
        }

        if (!PbViewTools.isMinKLineType(curKLineViewType)) {
            return false;
        }

        if(!getInstance().hasServerUrl()){
            //服务器未配置策略url，不显示该功能选项
            return false;
        }

        if (stockRecord == null
                || !PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            //非期货标的，不显示该功能选项
            return false;
        }

        boolean isNeedShowTechSignal = PbSignalSettingActivity.getShowTechSignalSetting();
        boolean isOpenBreed = PbSignalSettingActivity.getSingleBreedSetting(PbDataTools.getStrWithNoLastDigital(stockRecord.ExchContractID));
        boolean isOpenCycle = PbSignalSettingActivity.getSingleCycleSetting(String.valueOf(curKLineViewType));
        return isNeedShowTechSignal && isOpenBreed && isOpenCycle;
    }

    /**
     * Requests only while the cache is empty. A successful list with zero items leaves it empty,
     * so the next call requests again. Calls made before a response arrives each send their own
     * request.
     */
    public void getStrategy() {
        if(strategyValues == null || strategyValues.isEmpty()){
            requestStrategies();
        }
    }

    /**
     * Returns silently, with no callback, whenever an input is missing, no usable strategy id
     * exists, or no sign URL is configured.
     */
    public void requestContractStrategy(final SignInterface listener, int marketId, final String instrument, final String period, String orderTimeStart, String orderTimeEnd) {
        PbLog.e(TAG, "requestContractStrategy. instrument:" + instrument + " period:" + period + " orderTimeStart:" + orderTimeStart + " orderTimeEnd:" + orderTimeEnd);
        if (marketId == 0
                || TextUtils.isEmpty(instrument)
                || TextUtils.isEmpty(period)
                || TextUtils.isEmpty(orderTimeStart)
                || TextUtils.isEmpty(orderTimeEnd)) {
            return;
        }

        // Empty until a list has loaded. Also empty when the first entry is invalid or outside its
        // grant time.
        String id = getCurrentStrategyId();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        if(TextUtils.isEmpty(getStrategySignUrl())){
            return;
        }

        // The trade-ruled codes are joined with commas into the instrument parameter, so ["A","B"]
        // is sent as "A,B".
        ArrayList<String> tradeRuledMarketsCodes = PbDataTools.getTradeRuledCodeArray(marketId, instrument);
        if(tradeRuledMarketsCodes == null || tradeRuledMarketsCodes.size() == 0){
            return;
        }
        StringBuilder sb = new StringBuilder();
        for(int index = 0; index < tradeRuledMarketsCodes.size(); index++){
            sb.append(tradeRuledMarketsCodes.get(index));
            if(index != tradeRuledMarketsCodes.size() - 1){
                sb.append(",");
            }
        }

        String requestCodes = sb.toString();
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        PbRequestParams params = new PbRequestParams();
        params.put("strategyId", id);
        params.put("period", period);
        params.put("instrument", requestCodes);
        params.put("orderTimeStart", orderTimeStart);
        params.put("orderTimeEnd", orderTimeEnd);
        PbLog.e(TAG, "requestContractStrategy. url:"+getStrategySignUrl() + " params:" + params.toString());
        // The handler runs later. The listener fires only for a parsed object whose code is "0"
        // and whose value holds an array under the current strategy id.
        client.get(PbGlobalData.getInstance().getContext(), getStrategySignUrl(), getAuthHeaders(), params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                if(response == null || response.isEmpty()){
                    return;
                }
                try {
                    JSONObject respObj = (JSONObject) JSONValue.parse(response);
                    if(respObj == null){
                        return;
                    }

                    // If code is absent, equals throws and the catch below ends the handler
                    // without a callback.
                    String code = respObj.getAsString("code");
                    if(code.equals("0")){
                        JSONObject valueObj = (JSONObject) respObj.get("value");
                        // The strategy id is read again at response time, so a cache refreshed in
                        // the meantime changes which key is looked up.
                        if(valueObj == null || valueObj.get(getCurrentStrategyId()) == null){
                            return;
                        }
                        JSONArray signArr = (JSONArray) valueObj.get(getCurrentStrategyId());
                        if(signArr == null){
                            return;
                        }
                        ArrayList<StrategySign> signValues = new ArrayList<>();

                        for(int index = 0; index < signArr.size(); index++){
                            // An element that is not an object throws ClassCastException; the
                            // catch then drops the whole response.
                            JSONObject item = (JSONObject) signArr.get(index);
                            StrategySign sign = new StrategySign();
                            sign.instrument = item.getAsString("instrument");
                            JSONObject signObj = (JSONObject) item.get("sign");
                            // Without a sign object, color and price stay unset on that
                            // StrategySign.
                            if(signObj != null){
                                sign.color = signObj.getAsString("color");
                                sign.price = signObj.getAsString("price");
                            }
                            sign.orderTime = item.getAsString("orderTime");
                            sign.period = item.getAsString("period");
                            sign.strategyId = item.getAsString("strategyId");
                            sign.tradingday = item.getAsString("tradingday");
                            PbLog.d(TAG, sign.toString());
                            signValues.add(sign);
                        }
                        if(listener != null){
                            // The listener receives the caller's instrument and period, not the
                            // comma-joined code list sent to the server.
                            listener.getSignSuccess(instrument, period, signValues);
                        }
                    }
                }catch ( Exception e){
                    e.getMessage();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Neither failure callback notifies the listener.
                error.getMessage();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.toString();
            }
        });
    }

    /**
     * Sends no parameters; the user is identified only through the auth headers.
     */
    private void requestStrategies() {

        if (TextUtils.isEmpty(getStrategyListUrl())) {
            return;
        }

        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        PbLog.e(TAG, "requestStrategies. url:"+getStrategyListUrl());

        client.get(PbGlobalData.getInstance().getContext(), getStrategyListUrl(), getAuthHeaders(), null, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                if (response == null || response.isEmpty()) {
                    return;
                }

                try {
                    JSONObject respObj = (JSONObject) JSONValue.parse(response);
                    if (respObj == null) {
                        return;
                    }

                    String code = respObj.getAsString("code");
                    if (code.equals("0")) {
                        JSONArray valueArr = (JSONArray) respObj.get("value");
                        if (valueArr == null) {
                            return;
                        }

                        // Clearing happens only after a code "0" response with a value array.
                        // Failed or malformed responses keep the previous cache.
                        strategyValues.clear();
                        for (int index = 0; index < valueArr.size(); index++) {
                            JSONObject item = (JSONObject) valueArr.get(index);
                            // Null entries are skipped, so the cache may be shorter than the
                            // response array.
                            if (item != null) {
                                StrategyValue value = new StrategyValue();
                                value.grantEndTime = item.getAsString("grantEndTime");
                                value.grantStartTime = item.getAsString("grantStartTime");
                                value.status = item.getAsString("status");
                                value.strategyId = item.getAsString("strategyId");
                                value.strategyName = item.getAsString("strategyName");
                                PbLog.d(TAG, value.toString());
                                strategyValues.add(value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.toString();
            }

            @Override
            public void onFailure(Throwable error) {
                error.toString();
            }
        });
    }

    private String getCurrentStrategyId(){
        if(strategyValues == null || strategyValues.size() <= 0){
            return "";
        }
        // Only the first strategy is ever used, whatever the list length.
        StrategyValue value = strategyValues.get(0);
        if(value == null){
            return "";
        }
        if( !value.isValid()){
            return "";
        }

        // Checked against the current clock at each call, so an id can become empty once the grant
        // period ends.
        if(!value.isInGrantTime(System.currentTimeMillis())){
            return "";
        }

        return value.strategyId;
    }

    private Header[] getAuthHeaders() {
        // The uid and sid values are read from global data on every call, so each request carries
        // the current cloud certification user id and token.
        Header[] headers = new Header[]{new BasicHeader("uid", PbGlobalData.getInstance().getCloudCertifyUserId()), new BasicHeader("sid", PbGlobalData.getInstance().getCloudCertifyToken())};
        return headers;
    }

    private String getStrategyListUrl() {
        if(TextUtils.isEmpty(getServerUrl())){
            return "";
        }
        // Base URL plus the list path; empty when no base URL is configured, which makes
        // requestStrategies return early.
        return getServerUrl() + "android/strategy/list";
    }

    private String getStrategySignUrl() {
        if(TextUtils.isEmpty(getServerUrl())){
            return "";
        }
        // Base URL plus the sign path; empty when no base URL is configured, which makes
        // requestContractStrategy return early.
        return getServerUrl() + "android/strategy/sign";
    }


    /**
     * Called on the response handler's thread with the parsed signs, which may be an empty list
     * when the server returns an empty array.
     */
    public interface SignInterface {
        void getSignSuccess(String instrument, String period, ArrayList<StrategySign> signValues);
    }







}
