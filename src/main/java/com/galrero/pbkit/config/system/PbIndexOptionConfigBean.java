/*
 * Configuration singleton for the index option market. Its market list is taken lazily from the
 * indexOptionMarket section of PbHQConfigJson and then cached.
 */
package com.galrero.pbkit.config.system;

import java.util.ArrayList;

public class PbIndexOptionConfigBean extends PbBaseMarketConfigBean
{
    private static PbIndexOptionConfigBean instance;

    private PbIndexOptionConfigBean()
    {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("8")   //市场类别
                .titleSettingFilename("PbGZQiQuanTitleSetting.xml")   //系统列表字段设置，含只能识别的跳转
                .userTitleSettingFilename("PbGZQiQuanTitleSetting.dat")   //自选列表字段设置，含智能识别的跳转
                .titleConfigPrefKey("qzqqconfigpref");   //列表settingkey
        build(builder);

    }

    public static PbIndexOptionConfigBean getInstance()
    {
        if (null == instance)
        {
            instance = new PbIndexOptionConfigBean();
        }
        return instance;
    }

    public ArrayList<String> mGZQQHMarketList;

    /**
     * Filled on the first call and returned as the same list afterwards, so a config change after
     * that is not seen.
     */
    @Override
    public ArrayList<String> getMarketList()
    {
        if (null == mGZQQHMarketList)
        {
            mGZQQHMarketList = new ArrayList<String>();
            mGZQQHMarketList.addAll(PbHQConfigJson.getInstance().getIndexOptionMarkets());
        }

        return mGZQQHMarketList;
    }

    /**
     * Reads only the cached field, so it gives false before getMarketList has been called, or when
     * the section had no markets.
     */
    public boolean isHqSupportGZQQ()
    {
        if(null != mGZQQHMarketList && !mGZQQHMarketList.isEmpty())
        {
            return true;
        }

        return false;
    }
}
