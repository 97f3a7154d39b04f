/*
 * Reads the futures main-contract list from an INI file and asks the quote controller for base
 * data on those contracts, on top of the futures market settings the base class sets up.
 * initSettings runs the base setup and then initZLHY. initZLHY makes sure a local INI copy exists,
 * fills two parallel lists (a market id and a code at the same index), and sends one base-data
 * query built from them. Other code reads the lists through getters that return copies.
 */
package com.galrero.pbkit.config.system;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbFuturesConfigBean extends PbBaseMarketConfigBean
{
    private static PbFuturesConfigBean instance;


    private PbFuturesConfigBean()
    {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("8")   //市场类别
                .hqMarketFilename("PbQiHuoMarketV2.xml")    //行情市场列表，如PbStockMarket
                .titleSettingFilename("PbQHTitleSetting.xml")   //系统列表字段设置，含只能识别的跳转
                .userTitleSettingFilename("PbQHTitleSetting.dat")   //自选列表字段设置，含智能识别的跳转
                .titleConfigPrefKey("qhconfigpref");   //列表settingkey
        build(builder);
    }

    public static PbFuturesConfigBean getInstance()
    {
        if (null == instance)
        {
            instance = new PbFuturesConfigBean();
        }
        return instance;
    }

    @Override
    public void initSettings()
    {
        super.initSettings();
        initZLHY();
    }

    //主力合约相关
    public void initZLHY()
    {
        // True means 1000.ini is present locally, either already or just copied from assets, so it
        // is read from the local path. If that first load leaves either list empty, the other
        // PbIniFile constructor is tried as a fallback before the request is built.
        boolean hasLocalIni = copyIniFromAssets();
        if (hasLocalIni)
        {
            loadZLHYList(true);
        }
        else
        {
            loadZLHYList(false);
        }
        if (null == zlhyMarketIds || zlhyMarketIds.size() <= 0 || null == zlhyCodes || zlhyCodes.size() <= 0)
        {
            loadZLHYList(false);
        }

        requestFutureBaseInfoOfZLHY();
    }

    /*按主力合约列表请求期货基础数据*/
    private void requestFutureBaseInfoOfZLHY()
    {
        // No request is sent when either list is null or empty. Pairs are taken index by index,
        // and the index check drops market ids that have no matching code when the two lists
        // differ in length.
        if (null != zlhyMarketIds && zlhyMarketIds.size() > 0 && null != zlhyCodes && zlhyCodes.size() > 0)
        {
            PbJSONArray array = new PbJSONArray();
            for (int index = 0; index < zlhyMarketIds.size(); index++)
            {
                if (index < zlhyCodes.size())
                {
                    short zlhyMarketId = zlhyMarketIds.get(index);
                    String zlhyCode = zlhyCodes.get(index);

                    /*
                     * {
                     2:[
                     {
                     3:市场id,
                     4:合约Code
                     },
                     {
                     3:市场id,
                     4:合约Code
                     },...
                     ]
                     }
                      */

                    PbJSONObject marketJSONObject = new PbJSONObject();
                    // Each array element is the object's string form. For example, market id 5 and
                    // code ab01 become an object with "3" set to "5" and "4" set to "ab01"; the
                    // array is then stored under "2".
                    String marketIDString = PbSTD.IntToString(zlhyMarketId);
                    marketJSONObject.put("3", marketIDString, false);
                    marketJSONObject.put("4", zlhyCode, false);
                    array.add(marketJSONObject.getString());
                }
            }

            PbJSONObject mainJSONO = new PbJSONObject();
            mainJSONO.put("2", array.getString(), true);

            String stringJSON = mainJSONO.toJSONString();

            PbLog.d("requestFutureBaseInfoOfZLHY request");
            PbHQController.getInstance().HQQueryBaseData(-1, -1, 103, stringJSON);

            PbLog.i("requestFutureBaseInfoOfZLHY", stringJSON);
        }
    }

    /**
     * Returns true when 1000.ini already has a non-negative size in local storage, or once it has
     * been copied there from the app assets. An IOException while opening or copying is printed
     * and gives false, which makes initZLHY read through the other PbIniFile constructor.
     */
    private boolean copyIniFromAssets()
    {
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());
        long length = fs.getFileSize("1000.ini");
        if(length < 0)
        {
            try
            {
                InputStream mkt_istream = PbGlobalData.getInstance().getContext().getAssets().open("1000.ini");
                fs.copyFile(mkt_istream, "1000.ini");
                mkt_istream.close();
                return  true;
            } catch (IOException e)
            {
                e.printStackTrace();
                return  false;
            }
        }
        else
        {
            return  true;
        }

    }

    //主力合约相关
    private CopyOnWriteArrayList<Short> zlhyMarketIds;
    /**
     * Parallel lists: the code at index i belongs to the market id at index i. Both stay null
     * until the first loadZLHYList call, and being copy-on-write, any iteration works on a
     * snapshot unaffected by a reload.
     */
    private CopyOnWriteArrayList<String> zlhyCodes;

    /**
     * Reads keys "1" to "100" in order from the "国内期货主力" section, falling back to "主力合约" when a
     * key is empty there. Both lists are cleared first, so a reload replaces their contents.
     */
    private void loadZLHYList(boolean isLocalFile)
    {
        PbIniFile fileZLHY = null;
        if(isLocalFile)
        {
            fileZLHY = new PbIniFile();
            fileZLHY.setFilePath(PbGlobalData.getInstance().getContext(), "1000.ini");
        }
        else
        {
            fileZLHY = new PbIniFile(PbGlobalData.getInstance().getContext(), "1000.ini");
        }
        if(null == zlhyMarketIds)
        {
            zlhyMarketIds = new CopyOnWriteArrayList<Short>();
        }
        else
        {
            zlhyMarketIds.clear();
        }

        if(null == zlhyCodes)
        {
            zlhyCodes = new CopyOnWriteArrayList<String>();
        }
        else
        {
            zlhyCodes.clear();
        }

        String valueString = "";
        for (int index = 0; index < 100; ++index)
        {
            valueString = fileZLHY.ReadString("国内期货主力", String.valueOf(index + 1), "");
            if(null == valueString || valueString.isEmpty())
            {
                valueString = fileZLHY.ReadString("主力合约", String.valueOf(index + 1), "");
            }

            // A value such as "5,ab01" yields market 5 and code ab01, and any parts after the
            // second are ignored. An empty value splits to a single element, so the first missing
            // key ends the scan. A non-numeric market id makes Short.valueOf throw
            // NumberFormatException out of this method.
            String[] resultArray = valueString.split(",");
            if (resultArray.length < 2)
            {
                break;
            }
            String sMarketId = resultArray[0];
            String sCode = resultArray[1];

            zlhyMarketIds.add(Short.valueOf(sMarketId));
            zlhyCodes.add(sCode);
        }
    }

    /**
     * Returns null before the first load; otherwise it returns a new ArrayList of new Short
     * objects, so caller changes never reach the stored list.
     */
    public ArrayList<Short> getZLHYMarketList()
    {
        if(null == zlhyMarketIds)
        {
            return  null;
        }
        else
        {
            ArrayList<Short> copy = new ArrayList<Short>();
            for(Short market: zlhyMarketIds)
            {
                copy.add(new Short(market.shortValue()));
            }

            return  copy;
        }
    }

    public ArrayList<String> getZLHYCodeList()
    {
        if(null == zlhyCodes)
        {
            return  null;
        }
        else
        {
            ArrayList<String> copy = new ArrayList<String>();
            for(String code: zlhyCodes)
            {
                copy.add(code);
            }

            return  copy;
        }
    }


}
