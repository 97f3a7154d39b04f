/*
 * Gives an embedding caller access to quote data, trade account data, self-selected stock lists,
 * certification state and device info. Most of this works by passing calls to a PbHQandTrade
 * instance made in the constructor and returning its strings unchanged. Quote pushes arrive
 * through the PbHQListener interface: hqSubscribe stores a callback, starts the subscription and
 * registers this object with PbHQController. onHQQuotationPushResult then forwards each push to
 * that callback until unhqSubscribe clears it. Results meant for H5 pages are returned as JSON
 * text.
 */
package com.galrero.pbmobile.sdk;

import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.minihq.PbContractBasicInfo;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbMobileDataManager implements PbHQListener {
    private PbHQandTrade hqAndTrade;
    /**
     * Holds the single active push callback; a later hqSubscribe replaces it, and null means
     * pushes are discarded.
     */
    private PbHQDataPushBack pushBack;
    private int defaultPageId;

    public PbMobileDataManager() {
        if(hqAndTrade==null) {
            hqAndTrade=new PbHQandTrade();
        }
        defaultPageId = 820110;
    }

    /**
     * 行情订阅
     *
     * @param duration     报价刷新频率
     * @param contractList 订阅报价
     * @param pushBack     订阅回调
     */
    public void hqSubscribe(int duration, String contractList, PbHQDataPushBack pushBack) {
        // The callback is stored before the subscription starts and the listener is registered, so
        // a push arriving right after registration already has a target.
        this.pushBack = pushBack;

        if(hqAndTrade!=null) {
            hqAndTrade.hqSubscribe(duration, contractList);
        }

        PbHQController.getInstance().addHQListener(this);
    }

    /**
     * 取消订阅
     */
    public void unhqSubscribe() {
        // Because the callback is cleared first, any push reaching this object after this line is
        // dropped by the null check in onHQQuotationPushResult.
        pushBack = null;
        PbHQController.getInstance().removeHQListener(this);
    }

    /**
     * 获取缓存行情数据
     *
     * @param marketId     市场
     * @param contractCode 合约代码
     */
    public PbContractBasicInfo getHQDetailWithMarket(short marketId, String contractCode) {
        // Gives back the cached contract info held by hqAndTrade, or null when there is no
        // hqAndTrade instance.
        PbContractBasicInfo basicInfo = null;

        if(hqAndTrade != null) {
            basicInfo = hqAndTrade.getContractHqBean(marketId, contractCode);

            return basicInfo;
        }

        return basicInfo;
    }

    public String getNameTable(String tag) {
        if(hqAndTrade != null) {
            // Only a tag that converts to a positive id is forwarded; any other result gives an
            // empty string.
            int id = PbSTD.StringToInt(tag);
            if (id > 0) {
                return hqAndTrade.getNameTable(id);
            }

            return "";
        }

        return "";
    }

    public int getHQPriceDecimal(String marketID, String code) {
        if(hqAndTrade != null) {
            return hqAndTrade.getHQPriceDecimal(marketID, code);
        }

        // -1 stands in for the decimal count when no hqAndTrade is available.
        return -1;
    }

    public String getHQZLHY(int count) {
        if(hqAndTrade != null) {
            return hqAndTrade.getHQZLHY(count);
        }

        return "";
    }

    public String getTradeConnectionAccountInfo() {
        if(hqAndTrade != null) {
            return hqAndTrade.getTradeConnectionAccountInfo();
        }

        return "";
    }

    public String getTradeCurrentConnectionCID() {
        if(hqAndTrade != null) {
            return hqAndTrade.getTradeCurrentConnectionCID();
        }

        return "";
    }

    public String getTradeMoney(int nCID) {
        if(hqAndTrade != null) {
            return hqAndTrade.getTradeMoney(nCID);
        }

        return "";
    }

    public String getTradeHoldStock(int nCID) {
        if(hqAndTrade != null) {
            return hqAndTrade.getTradeHoldStock(nCID);
        }

        return "";
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int moduleId, int reservId, int size, JSONObject data) {
        // Pushes arriving before hqSubscribe or after unhqSubscribe are ignored. Only the code
        // list and reservId reach the callback; moduleId, size and data are not passed on.
        if (pushBack == null) {
            return;
        }
        pushBack.onHQQuotationPushResult(codeList, reservId);
    }

    /**
     * This and the following listener callbacks are required by PbHQListener but do nothing here.
     */
    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject data) {

    }

    /**
     * Collects device info through the optional PbInfoCollectionInterface proxy and reports it to
     * callback as a JSON string with functionNO 301004 and the info under data. The proxy delivers
     * its result asynchronously via mainThreadHandler. When no proxy exists, a toast is shown and
     * the callback is answered at once with an empty data object, so callers get the same shape
     * either way.
     */
    public void getChuanTouInfo(final Handler mainThreadHandler, String PPF_TYPE, final PbIDataCallback callback) {
        PbInfoCollectionInterface infoCollection = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class);
        if (infoCollection != null) {
            // The environment string comes from a string resource and is handed to the proxy
            // together with PPF_TYPE.
            String env = PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE);
            infoCollection.asyncGetDeviceInfo(mainThreadHandler, result -> {
                        sendDeviceInfoToH5(callback, result);
                    }, PPF_TYPE,
                    env
            );
        } else {
            PbToastUtils.showToast("缺少穿透式库异常! PPF_TYPE:" + PPF_TYPE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionNO", "301004");
            jsonObject.put("data", new HashMap());
            PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + jsonObject.toJSONString());
            if (callback != null) {
                callback.onGetData(jsonObject.toJSONString());
            }
        }
    }

    /**
     * With a null callback nothing is delivered, but the JSON is still built and logged.
     */
    private static void sendDeviceInfoToH5(PbIDataCallback callback, HashMap result) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("functionNO", "301004");
        jsonObject.put("data", result);
        PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + jsonObject.toJSONString());
        if (callback != null) {
            callback.onGetData(jsonObject.toJSONString());
        }
    }

    public void setTradeLoginProduct(int tradeLoginProduct) {
        PbGlobalData.getInstance().setTradeLoginProduct(tradeLoginProduct);
    }

    public String getSelfStockPlateData() {
        // A null group list returns null, while an empty one returns the JSON text []. Each entry
        // carries plateid as a string, which getSelfStock accepts back as its plateId.
        ArrayList<PbSelfGroup> groupList = PbNewSelfDataManager.getInstance().getAllSelfGroupData();
        if (groupList == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (PbSelfGroup pbSelfGroup : groupList) {
            JSONObject object = new JSONObject();
            object.put("plateid", PbSTD.IntToString(pbSelfGroup.mPlateId));
            object.put("plateName", pbSelfGroup.mPlateName);
            out.add(object);
        }
        return out.toJSONString();
    }

    public String getSelfStock(String plateId) {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        // A null or empty plateId selects every self-selected stock; otherwise the plate id is
        // converted to an int to pick one group.
        if (TextUtils.isEmpty(plateId)) {
            codes = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        } else {
            codes = PbNewSelfDataManager.getInstance().getSelfGroupContractList(PbSTD.StringToInt(plateId));
        }
        // A null or empty list returns null, but if every code lacks a name table item the result
        // is the JSON text [] instead.
        if (codes != null && codes.size() > 0) {
            JSONArray out = new JSONArray();
            for (PbCodeInfo code : codes) {
                JSONObject object = new JSONObject();
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(code.MarketID, code.ContractID);
                if (nameTableItem == null) {
                    continue;
                }
                // A missing contract name is sent as an empty string, so the name field is always
                // present.
                object.put("name", TextUtils.isEmpty(nameTableItem.ContractName) ? "" : nameTableItem.ContractName);
                object.put("market", code.MarketID);
                object.put("code", code.ContractID);
                object.put("extCode", code.ExchContractID);
                out.add(object);
            }
            return out.toJSONString();
        }
        return null;
    }

    public void setCloudCertifyBackInfo(JSONObject jsonObject){
        // Token info is saved first so it is already in place when doSuccessRegister runs.
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonObject,false);
        PbRegisterManager.getInstance().doSuccessRegister();
    }

    public void clearCloudCertifyInfo(){
        // Makes the same call that jumpTo makes for page 800011.
        PbRegisterManager.getInstance().logoutRegisterFromSDK();
    }

    public String getAppCertifyInfo(String key){
        return PbLocalDataAccess.getInstance().getAppCertifyInfo(key);
    }

    public int ytzIsServiceReady() {
        // Both ytz methods return PbYTZSystemParamManager's values unchanged.
        return PbYTZSystemParamManager.getInstance().IsServiceReady();
    }

    public int ytzGetUnReadMsgCount() {
        return PbYTZSystemParamManager.getInstance().GetUnReadMsgCount();
    }
}
