/*
 * Static helpers for drawn-line condition orders. The query helpers first derive the contract code
 * and market code through PbTradeUtils. If either code is empty they return without calling back.
 * Otherwise they ask PbBindAccountManager for untriggered orders and report the outcome with a
 * success flag through QueryLineTradeInterface or QueryTJDInterface. A model built by
 * createEmptyLineTradeModel can be adjusted with setTradePrice, setOperator and reviseLiveTime,
 * and commitLineTradeRequest then sends its fields. The itemId strings from getPriceItems and
 * getValidItems are the same literals that setTradePrice and the time-condition checks compare
 * against.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbEmptyLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeInterface;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbLineTradeUtil {
    /**
     * The request is keyed by contract code only, and the market code just gates it. When either
     * code is empty the method returns and the callback never fires, so the caller gets no reply
     * at all. On success only the first list element is used, cast to PbLineTradeModel. A null or
     * empty list still reports success with a null model, and an error reports false with null.
     */
    public static void getUntriggerLineTrades(PbCodeInfo stockRecord, QueryLineTradeInterface callback) {
        String contractCode = getContractCode(stockRecord);
        String market = getMarketCode(stockRecord);

        PbLog.d("PbLineTrade", " query un triggered line trade. contractCode:" + contractCode + " market:" + market);

        if (TextUtils.isEmpty(contractCode) || TextUtils.isEmpty(market)) {
            return;
        }

        PbBindAccountManager.getInstance().queryUnTriggeredLine(new OnQueryInterface() {
                                                                    @Override
                                                                    public void onQueryOver(List<Object> list) {
                                                                        PbLineTradeModel model = null;
                                                                        if (list != null && list.size() > 0) {
                                                                            model = (PbLineTradeModel) list.get(0);
                                                                        }
                                                                        if (callback != null) {
                                                                            callback.onGetLineTrade(true, model);
                                                                        }
                                                                        PbLog.d("PbLineTrade", " query complete. model:" + ((model == null) ? "null" : model.toString()));
                                                                    }

                                                                    @Override
                                                                    public void onQueryError(Throwable e) {
                                                                        PbLog.d("PbLineTrade", " query error:" + e.getMessage());
                                                                        if (callback != null) {
                                                                            callback.onGetLineTrade(false, null);
                                                                        }
                                                                    }
                                                                }
                , contractCode);
    }

    /**
     * Uses the same gating as getUntriggerLineTrades, but the whole result list is handed over
     * unchanged and may be null on success. The size log is written only when a callback is
     * present.
     */
    public static void getUntriggerZSZY(PbCodeInfo stockRecord, QueryTJDInterface callback) {
        String contractCode = getContractCode(stockRecord);
        String market = getMarketCode(stockRecord);

        PbLog.d("PbLineTrade", " query un triggered zszy. contractCode:" + contractCode + " market:" + market);

        if (TextUtils.isEmpty(contractCode) || TextUtils.isEmpty(market)) {
            return;
        }

        PbBindAccountManager.getInstance().queryUnTriggeredZSZY(new OnQueryInterface() {
                                                                    @Override
                                                                    public void onQueryOver(List<Object> list) {
                                                                        if (callback != null) {
                                                                            callback.onGetTJD(true, list);

                                                                            PbLog.d("PbLineTrade", " get untrigger zszy. size: " + ((list == null) ? 0 : list.size()));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onQueryError(Throwable e) {
                                                                        PbLog.d("PbLineTrade", " query error:" + e.getMessage());
                                                                        if (callback != null) {
                                                                            callback.onGetTJD(false, null);
                                                                        }
                                                                    }
                                                                }
                , contractCode);
    }

    /**
     * The lookup is keyed by conditionId, not by contract code. The contract and market codes only
     * gate the call, so all three values must be non-empty or nothing is requested and the
     * callback never fires.
     */
    public static void getSimpleZSZY(PbCodeInfo stockRecord, String conditionId, QueryTJDInterface callback) {
        String contractCode = getContractCode(stockRecord);
        String market = getMarketCode(stockRecord);

        PbLog.d("PbLineTrade", " query un triggered simple zszy. condition id:" + conditionId + "  contractCode:" + contractCode + " market:" + market);

        if (TextUtils.isEmpty(conditionId) || TextUtils.isEmpty(contractCode) || TextUtils.isEmpty(market)) {
            return;
        }

        PbBindAccountManager.getInstance().querySimpleZSZY(new OnQueryInterface() {
                                                               @Override
                                                               public void onQueryOver(List<Object> list) {
                                                                   if (callback != null) {
                                                                       callback.onGetTJD(true, list);
                                                                   }
                                                               }

                                                               @Override
                                                               public void onQueryError(Throwable e) {
                                                                   PbLog.d("PbLineTrade", " query error:" + e.getMessage());
                                                                   if (callback != null) {
                                                                       callback.onGetTJD(false, null);
                                                                   }
                                                               }
                                                           }
                , conditionId);
    }

    /**
     * Same shape as getUntriggerZSZY, but it goes through queryUnTriggeredTJD.
     */
    public static void getUntriggerTJD(PbCodeInfo stockRecord, QueryTJDInterface callback) {
        String contractCode = getContractCode(stockRecord);
        String market = getMarketCode(stockRecord);

        PbLog.d("PbLineTrade", " query un triggered tjd. contractCode:" + contractCode + " market:" + market);

        if (TextUtils.isEmpty(contractCode) || TextUtils.isEmpty(market)) {
            return;
        }

        PbBindAccountManager.getInstance().queryUnTriggeredTJD(new OnQueryInterface() {
                                                                   @Override
                                                                   public void onQueryOver(List<Object> list) {
                                                                       if (callback != null) {
                                                                           callback.onGetTJD(true, list);

                                                                           PbLog.d("PbLineTrade", " get untrigger tjd. size: " + ((list == null) ? 0 : list.size()));
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onQueryError(Throwable e) {
                                                                       PbLog.d("PbLineTrade", " query error:" + e.getMessage());
                                                                       if (callback != null) {
                                                                           callback.onGetTJD(false, null);
                                                                       }
                                                                   }
                                                               }
                , contractCode);
    }

    /**
     * Passes straight through to postDeleteTJD, with no local check on boundCid.
     */
    public static void deleteLineTrade(String boundCid, TJDRequestCallback callback) {
        PbBindAccountManager.getInstance().postDeleteTJD(boundCid, callback);
    }


    /**
     * Compares the model's tradeCode and tradeMarket against the record. A null model gives false.
     */
    public static boolean isCurrentContract(PbLineTradeModel model, PbStockRecord currentRecord) {
        if (model != null) {
            return isCurrentContract(model.tradeCode, model.tradeMarket, currentRecord);
        }

        return false;
    }


    /**
     * Both strings must equal the codes that PbTradeUtils derives from currentRecord. The calls
     * are made on the given strings, which are checked non-null first, so a null derived code
     * gives false instead of throwing.
     */
    public static boolean isCurrentContract(String contractCode, String market, PbStockRecord currentRecord) {
        if (currentRecord == null) {
            return false;
        }

        if (contractCode == null || market == null) {
            return false;
        }

        String code = getContractCode(currentRecord);
        String marketCode = getMarketCode(currentRecord);

        if (contractCode.equals(code) && market.equals(marketCode)) {
            return true;
        }

        return false;
    }

    /**
     * All four notification fields must be non-null, but only msgNumber is compared, against the
     * model id. A null model id gives false.
     */
    public static boolean isLineTradeSameId(PbNotificationBean bean, PbLineTradeModel lineTradeModel) {
        if (bean == null || lineTradeModel == null) {
            return false;
        }

        if (bean.msgStatus == null || bean.msgNumber == null || bean.contractCode == null || bean.marketCode == null) {
            return false;
        }

        PbLog.d("PbLineTrade", " compare notification. from notification id:" + bean.msgNumber + " local line trade id:" + lineTradeModel.id);

        return bean.msgNumber.equals(lineTradeModel.id);
    }

    /**
     * The PbStockRecord overloads feed isCurrentContract, and the PbCodeInfo overloads feed the
     * queries and model creation. Both delegate to PbTradeUtils, so codes derived from either
     * source compare the same way.
     */
    private static String getContractCode(PbStockRecord stockRecord) {
        return PbTradeUtils.getTradeStockCode(stockRecord);
    }

    private static String getMarketCode(PbStockRecord stockRecord) {
        return PbTradeUtils.getTradeMarketCode(stockRecord);
    }

    private static String getContractCode(PbCodeInfo codeInfo) {
        return PbTradeUtils.getTradeStockCode(codeInfo);
    }

    private static String getMarketCode(PbCodeInfo codeInfo) {
        return PbTradeUtils.getTradeMarketCode(codeInfo);
    }

    /**
     * Builds a model that has not been submitted. Its name comes from codeInfo, or is an empty
     * string when codeInfo is null, and tjdName is that name plus the literal suffix. It gets
     * volume 1, empty direction, kpbz and operator, and status "22", a value
     * commitLineTradeRequest passes through. The price type comes from the stored preference, and
     * the trigger value from field 5 of stockRecord.
     */
    public static PbLineTradeModel createEmptyLineTradeModel(PbCodeInfo codeInfo, PbStockRecord stockRecord) {
        PbLineTradeModel model = new PbEmptyLineTradeModel();

        model.contractName = getContractName(codeInfo);
        model.tjdName = model.contractName + "的画线下单";

        model.tradeMarket = getMarketCode(codeInfo);
        model.tradeCode = getContractCode(codeInfo);

        // Only the exact stored string "当日有效" gives timeCondition 1. Any other value, including
        // "永久有效" from getValidItems, gives 2.
        if (getDefaultValidTime().equals("当日有效")) {
            model.timeCondition = 1;
        } else {
            model.timeCondition = 2;
        }

        model.volume = getDefaultVolume();
        model.direction = getEmptyDirection();
        model.kpbz = getEmptyKPBZ();

        model.operator = getEmptyOperator();
        model.status = "22";

        String defaultPriceType = getDefaultWTPrice();
        setTradePrice(model, defaultPriceType, getLatestPriceText(stockRecord));

        PbLog.d("PbLineTrade", " create empty line trade:" + model.toString());

        return model;
    }

    /**
     * Both model and priceType must be non-null, since priceType.equals is called directly. The
     * composite "对手价超一" is split into type "对手价" with offset 1. Any other type, for example "触发价",
     * is stored as given with offset 0. limitPrice is cleared in both branches, and value always
     * takes valuePrice.
     */
    public static void setTradePrice(PbLineTradeModel model, String priceType, String valuePrice) {
        model.value = valuePrice;
        if (priceType.equals("对手价超一")) {
            model.limitPriceType = "对手价";
            model.limitPriceOffset = 1;
            model.limitPrice = "";
        } else {
            model.limitPriceType = priceType;
            model.limitPrice = "";
            model.limitPriceOffset = 0;
        }
    }

    /**
     * Chooses the comparison sign by comparing model.value with field 5 of the record. When that
     * field parses to zero or less and HQRecord exists, the reference is rebuilt from
     * getCustomZDPrice, scaled by PriceDecimal and PriceRate. Without HQRecord the non-positive
     * value is used as it is. Nothing changes when either argument is null.
     */
    public static void setOperator(PbLineTradeModel model, PbStockRecord stockRecord) {
        if (model == null || stockRecord == null) {
            return;
        }

        String newPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
        float value = PbSTD.StringToValue(newPrice);

        if (value <= 0f) {
            if (stockRecord.HQRecord != null) {
                int zdPrice = PbViewTools.getCustomZDPrice(stockRecord);
                value = PbViewTools.getFloatPriceByInt(zdPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            }
        }

        float triggerPrice = PbSTD.StringToValue(model.value);
        model.operator = getOperatorSymbol(value, triggerPrice);
    }

    /**
     * A trigger at or above the reference gives ">=". With reference 100, trigger 105 gives ">=",
     * trigger 100 also gives ">=", and trigger 95 gives "<=".
     */
    private static String getOperatorSymbol(float newPrice, float triggerPrice) {
        PbLog.d("PbLineTrade", " getOperator trigger price:" + triggerPrice + " now price:" + newPrice);
        if (triggerPrice >= newPrice) {
            PbLog.d("PbLineTrade", " get >= operator");
            return ">=";
        }

        PbLog.d("PbLineTrade", " get <= operator");
        return "<=";
    }

    /**
     * Re-applies the same mapping used in createEmptyLineTradeModel, so an existing model picks up
     * the current validity preference.
     */
    public static void reviseLiveTime(PbLineTradeModel model) {
        if (getDefaultValidTime().equals("当日有效")) {
            model.timeCondition = 1;
        } else {
            model.timeCondition = 2;
        }
    }


    /**
     * With isCheckBind set, the first online cid of login type "8" must have trade data with
     * mTradeLoginFlag set and a non-empty bind id. Any failed check, like a null model, returns
     * silently without calling the callback. Only the first cid in the array is ever used, with or
     * without the check.
     */
    public static void commitLineTradeRequest(boolean isCheckBind, PbLineTradeModel model, TJDRequestCallback callback) {
        if (model == null) {
            return;
        }
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType("8");
        if (isCheckBind) {
            if (cidArray == null || cidArray.size() == 0) {
                return;
            }

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidArray.get(0));
            if (tradeData != null && tradeData.mTradeLoginFlag) {
                String bindId = PbBindAccountManager.getInstance().getBindIdByCID(cidArray.get(0));
                if (TextUtils.isEmpty(bindId)) {
                    return;
                }
            } else {
                return;
            }
        }

        // without an online trade account there is no cid to send the request with
        if (cidArray == null || cidArray.size() == 0) {
            return;
        }

        String contractName = model.contractName;
        String tjdName = model.tjdName;
        String tradeMarket = model.tradeMarket;
        String tradeCode = model.tradeCode;
        int timeCondition = model.timeCondition;
        String direction = model.direction;
        String kpbz = model.kpbz;
        int volume = model.volume;
        String operator = model.operator;
        String value = model.value;
        String limitPrice = model.limitPrice;
        String limitPriceType = model.limitPriceType;
        int limitPriceOffset = model.limitPriceOffset;
        String status = model.status;
        String id = model.id;

        if (status == null) {
            status = "";
        }

        // Only "22" and "23" are forwarded. A null status or any other value is sent as an empty
        // string.
        if (!status.equals("23") && !status.equals("22")) {
            status = "";
        }

        // Argument order must match the parameters of requestYunTJDWithCID. Many neighbouring
        // arguments are Strings, so a swapped pair would still compile.
        PbLineTradeInterface.requestYunTJDWithCID(cidArray.get(0), tjdName, contractName, tradeMarket, tradeCode, direction, kpbz, volume, operator, value, limitPriceType, limitPrice, limitPriceOffset, timeCondition, status, id, callback);
    }

    private static String getLatestPriceText(PbStockRecord stockRecord) {
        return PbViewTools.getStringByFieldID(stockRecord, 5);
    }

    /**
     * A null codeInfo gives an empty name instead of throwing.
     */
    private static String getContractName(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return "";
        }
        return codeInfo.ContractName;
    }

    public static int getDefaultVolume() {
        return 1;
    }

    public static String getEmptyDirection() {
        return "";
    }

    public static String getEmptyKPBZ() {
        return "";
    }

    public static String getEmptyOperator() {
        return "";
    }

    /**
     * 1 maps to ">=", and every other value, including 0 and negatives, maps to "<=".
     */
    public static String transOperator(int value) {
        if (value == 1) {
            return ">=";
        } else {
            return "<=";
        }
    }

    /**
     * Read from MySettingConfig under PREF_KEY_HXJ_MODE, falling back to "触发价" when unset.
     * setDefaultWTPrice stores whatever string it is given.
     */
    public static String getDefaultWTPrice() {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PREF_KEY_HXJ_MODE", "触发价");
    }

    public static void setDefaultWTPrice(String value) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PREF_KEY_HXJ_MODE", value);
    }

    /**
     * Builds a new list on each call, in display order. The itemId values are the literals that
     * setTradePrice handles. "对手价超一" is the only one it expands, and "触发价" equals the
     * getDefaultWTPrice fallback.
     */
    public static ArrayList<PbChoiceItem> getPriceItems() {
        ArrayList<PbChoiceItem> list = new ArrayList<>();
        PbChoiceItem item = new PbChoiceItem();
        item.itemName = "画线价(触发价)";
        item.shortName = "画线价";
        item.itemId = "触发价";
        PbChoiceItem item2 = new PbChoiceItem();
        item2.itemName = "对手价";
        item2.shortName = "对手价";
        item2.itemId = "对手价";
        PbChoiceItem item3 = new PbChoiceItem();
        item3.itemName = "对手价超一";
        item3.shortName = "超一";
        item3.itemId = "对手价超一";
        PbChoiceItem item4 = new PbChoiceItem();
        item4.itemName = "停板价";
        item4.shortName = "停板价";
        item4.itemId = "停板价";

        list.add(item);
        list.add(item2);
        list.add(item3);
        list.add(item4);

        return list;
    }

    /**
     * Read under PREF_KEY_HXJ_VALID_TIME with fallback "当日有效". That is the only value that maps to
     * timeCondition 1.
     */
    public static String getDefaultValidTime() {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PREF_KEY_HXJ_VALID_TIME", "当日有效");
    }

    public static void setDefaultValidTime(String value) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PREF_KEY_HXJ_VALID_TIME", value);
    }

    /**
     * Builds a new two-item list on each call. Only the second item carries a guide preference,
     * set through setGuidePref.
     */
    public static ArrayList<PbChoiceItem> getValidItems() {
        ArrayList<PbChoiceItem> list = new ArrayList<>();
        PbChoiceItem item = new PbChoiceItem();
        item.itemName = "当日有效";
        item.shortName = "当日有效";
        item.itemId = "当日有效";
        PbChoiceItem item2 = new PbChoiceItem();
        item2.itemName = "永久有效";
        item2.shortName = "永久有效";
        item2.itemId = "永久有效";
        item2.setGuidePref("hq_detail_guide", "pb_line_trade_valid_long_guide", false);
        list.add(item);
        list.add(item2);

        return list;
    }

    /**
     * Callback of getUntriggerLineTrades. A false isSuccess always comes with a null model, and a
     * true one can too when the list was empty.
     */
    public interface QueryLineTradeInterface {
        void onGetLineTrade(boolean isSuccess, PbLineTradeModel model);
    }

    /**
     * Callback of the ZSZY and TJD queries. The list is passed through unchanged and is null on
     * failure.
     */
    public interface QueryTJDInterface {
        void onGetTJD(boolean isSuccess, List<Object> list);
    }
}
