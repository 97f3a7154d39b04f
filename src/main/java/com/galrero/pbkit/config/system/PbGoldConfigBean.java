/*
 * Configuration singleton for the gold market that, besides the base market settings, keeps a list
 * of tradable contracts read from the trade configuration. initSettings runs the base setup and
 * then appends those contracts to canTradeList. Callers receive that list directly, not a copy.
 */
package com.galrero.pbkit.config.system;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbGoldConfigBean extends PbBaseMarketConfigBean
{
    private static PbGoldConfigBean instance;

    private PbGoldConfigBean()
    {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("7")   //市场类别
                .hqMarketFilename("PbGoldMarketV2.xml")    //行情市场列表，如PbStockMarket
                .titleSettingFilename("PbGoldTitleSetting.xml")   //系统列表字段设置，含只能识别的跳转
                .userTitleSettingFilename("PbGoldTitleSetting.dat")   //自选列表字段设置，含智能识别的跳转
                .titleConfigPrefKey("gjsconfigpref");   //列表settingkey
        build(builder);
        // Created in the constructor, so the getter never returns null and loadGoldCanTradeList can
        // always append.
        canTradeList = new ArrayList<PbCodeInfo>();
    }

    public static PbGoldConfigBean getInstance()
    {
        if (null == instance)
        {
            instance = new PbGoldConfigBean();
        }
        return instance;
    }

    @Override
    public void initSettings()
    {
        super.initSettings();
        // The list is not cleared before loading, so every call to initSettings appends the
        // configured entries again.
        loadGoldCanTradeList();
    }

    private ArrayList<PbCodeInfo> canTradeList;

    public ArrayList<PbCodeInfo> getGoldCanTradeList()
    {
        return canTradeList;
    }


    //从交易配置读取可交易合约（"市场id,合约代码"）
    private void loadGoldCanTradeList()
    {
        JSONArray arrayJSON = PbTradeConfigJson.getInstance().getGoldCanTradeArray();
        if (null == arrayJSON || arrayJSON.isEmpty())
        {
            return;
        }

        int size = arrayJSON.size();
        for (int index = 0; index < size; index++)
        {
            // Each entry must be a "market id,code" string; for example, "12,ab" gives market 12
            // and code ab. Empty entries and entries with any other number of comma-separated
            // parts are skipped, and a non-string element throws ClassCastException.
            String itemContent = (String) arrayJSON.get(index);
            if (TextUtils.isEmpty(itemContent))
            {
                continue;
            }
            String[] arrayCode = itemContent.split(",");
            if (arrayCode.length != 2)
            {
                continue;
            }

            String marketID = arrayCode[0];
            String code = arrayCode[1];

            short smarketId = (short) PbSTD.StringToInt(marketID);

            // Entries whose market id converts to 0, or whose code is empty, are dropped.
            if (smarketId == 0 || TextUtils.isEmpty(code))
            {
                continue;
            }

            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = smarketId;
            codeInfo.ContractID = code;

            canTradeList.add(codeInfo);
        }
    }


}
