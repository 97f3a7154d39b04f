/*
 * Configuration singleton for the futures option market. The builder sets the title files and
 * preference key, and the market list comes lazily from the futureOptionMarket section of
 * PbHQConfigJson rather than from a market file.
 */
package com.galrero.pbkit.config.system;

import java.util.ArrayList;

public class PbFuturesOptionConfigBean extends PbBaseMarketConfigBean
{
    private static PbFuturesOptionConfigBean instance;

    private PbFuturesOptionConfigBean()
    {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("8")   //市场类别
                .titleSettingFilename("PbQHQiQuanTitleSetting.xml")   //系统列表字段设置，含只能识别的跳转
                .userTitleSettingFilename("PbQHQiQuanTitleSetting.dat")   //自选列表字段设置，含智能识别的跳转
                .titleConfigPrefKey("qhqqconfigpref");   //列表settingkey
        build(builder);

    }

    public static PbFuturesOptionConfigBean getInstance()
    {
        if (null == instance)
        {
            instance = new PbFuturesOptionConfigBean();
        }
        return instance;
    }

    public ArrayList<String> mQHQQHMarketList;//若为null证明行情不支持，打开此列表时需要提示行情不支持
    /**
     * Fills the cached list on the first call and returns that same list afterwards, so later
     * changes to the JSON config are not picked up.
     */
    @Override
    public ArrayList<String> getMarketList()
    {
        if (null == mQHQQHMarketList)
        {
            mQHQQHMarketList = new ArrayList<String>();
            mQHQQHMarketList.addAll(PbHQConfigJson.getInstance().getFuturesOptionMarkets());
        }

        return mQHQQHMarketList;
    }

    /**
     * Looks only at the cached list, so it reports false until getMarketList has run at least
     * once, and also when the configured section is empty.
     */
    public boolean isHqSupportQHQQ()
    {
        if(null != mQHQQHMarketList && !mQHQQHMarketList.isEmpty())
        {
            return true;
        }

        return false;
    }
}
