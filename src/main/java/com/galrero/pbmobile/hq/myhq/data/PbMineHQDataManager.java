/*
 * Keeps the market tabs for a quote screen: the markets the user has picked and, for each
 * category, the default markets still unpicked. setContextAndData must run first. It parses a
 * bundled XML title file into allMarkets (every entry) and defaultMarkets (checked entries), then
 * builds one default list per category by matching configured market ids against allMarkets.
 * initMyHqSettingData loads the saved JSON selection, falls back to defaultMarkets when that
 * fails, drops unsupported entries, and derives the unSelected lists as defaults minus the
 * selection. saveMyHqSettingData writes a new selection and then empties all selection state, so
 * initMyHqSettingData has to run again before the lists are read.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockMenuSettingData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Singleton whose constructor allocates every list, including the static ones, so they are
 * non-null from the first getInstance call onward; the getters hand out these live list objects,
 * not copies.
 */
public class PbMineHQDataManager
{
    /**
     * Null until setContextAndData; while null, parseDefaultTitleXml returns null and
     * loadUserSelectedFromFile returns -1, so only defaults that need no file can be produced.
     */
    private Context context;
    private static PbMineHQDataManager instance = null;
    
    /**
     * Replaced by the version attribute of the pbmarkets root tag when the XML is parsed; a saved
     * selection is accepted only if its version string matches this value ignoring case, and
     * saveUserSelectedToFile writes this value back.
     */
    private String version = "1.0";

    /**
     * Every pbmarket entry from the XML, checked or not, in file order; all builders and the JSON
     * loader look up ids here and take shortName from the match, so an id missing from the XML
     * never reaches any list.
     */
    private static ArrayList<PbMineHQModel> allMarkets;

    /**
     * Entries whose checked attribute is 1, in file order; they become the user selection whenever
     * no valid saved file can be loaded.
     */
    private static ArrayList<PbMineHQModel> defaultMarkets;
    /**
     * Per-category defaults, each filled by its buildDefault method with one fixed hqType; a list
     * stays empty when its support flag is off, because the builder returns before adding
     * anything.
     */
    private static ArrayList<PbMineHQModel> defaultQH;
    private static ArrayList<PbMineHQModel> defaultQHQQ;
    private static ArrayList<PbMineHQModel> defaultGZQQ;
    private static ArrayList<PbMineHQModel> defaultWP;
    private static ArrayList<PbMineHQModel> defaultWPDelay;
    private static ArrayList<PbMineHQModel> defaultGPQQ;
    private static ArrayList<PbMineHQModel> defaultGP;
    private static ArrayList<PbMineHQModel> defaultGJS;
    private static ArrayList<PbMineHQModel> defaultXH;
    private static ArrayList<PbMineHQModel> defaultBank;

    /**
     * Concatenation of the per-category defaults in the fixed order used by buildDefaultMarkets;
     * it is appended to, never cleared in this class.
     */
    private ArrayList<PbMineHQModel> allDefaults;

    /**
     * Current selection in display order; entries carry marketName from the file or defaults but
     * shortName and hqType from allMarkets.
     */
    private ArrayList<PbMineHQModel> userSelected;

    /**
     * Per category, the defaults minus the selected entries with that category's hqType and the
     * same id; rebuilt by resetUnSelectedMarkets and emptied by clearUserSelection.
     */
    private ArrayList<PbMineHQModel> unSelectedQH;
    private ArrayList<PbMineHQModel> unSelectedQHQQ;
    private ArrayList<PbMineHQModel> unSelectedGZQQ;
    private ArrayList<PbMineHQModel> unSelectedWP;
    private ArrayList<PbMineHQModel> unSelectedWPDelay;
    private ArrayList<PbMineHQModel> unSelectedGPQQ;
    private ArrayList<PbMineHQModel> unSelectedGP;
    private ArrayList<PbMineHQModel> unSelectedGJS;
    private ArrayList<PbMineHQModel> unSelectedXH;
    private ArrayList<PbMineHQModel> unSelectedBank;

    private PbMineHQDataManager()
    {
        initLists();
    }

    /**
     * Creates the instance lazily on first call without any locking.
     */
    public static PbMineHQDataManager getInstance()
    {
        if (null == instance)
        {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    private void initLists()
    {
        allMarkets = new ArrayList<>();

        defaultMarkets = new ArrayList<>();

        defaultQH = new ArrayList<>();
        defaultQHQQ = new ArrayList<>();
        defaultGZQQ = new ArrayList<>();
        defaultWP = new ArrayList<>();
        defaultWPDelay = new ArrayList<>();
        defaultGPQQ = new ArrayList<>();
        defaultGP = new ArrayList<>();
        defaultGJS = new ArrayList<>();
        defaultXH = new ArrayList<>();
        defaultBank = new ArrayList<>();

        allDefaults = new ArrayList<>();

        userSelected = new ArrayList<>();

        unSelectedQH = new ArrayList<>();
        unSelectedQHQQ = new ArrayList<>();
        unSelectedGZQQ = new ArrayList<>();
        unSelectedWP = new ArrayList<>();
        unSelectedWPDelay = new ArrayList<>();
        unSelectedGPQQ = new ArrayList<>();
        unSelectedGP = new ArrayList<>();
        unSelectedGJS = new ArrayList<>();
        unSelectedXH = new ArrayList<>();
        unSelectedBank = new ArrayList<>();
    }

    /**
     * Order matters: loadDefaultMarkets fills allMarkets and version, which every builder and the
     * JSON loader depend on; building first would leave every default list empty. Each call
     * appends the category lists to allDefaults again.
     */
    public void setContextAndData(Context context)
    {
        this.context = context;
        loadDefaultMarkets();
        buildDefaultMarkets();
    }

    /**
     * 解析默认首页的市场数据
     */
    private void loadDefaultMarkets()
    {
        if (defaultMarkets != null)
        {
            defaultMarkets.clear();
        }

        // When parsing returns null (no context) defaultMarkets stays empty and allMarkets keeps
        // its previous contents.
        ArrayList<PbMineHQModel> items = parseDefaultTitleXml();
        if (items != null)
        {
            defaultMarkets.addAll(items);
        }
    }

    /**
     * 解析配置文件PbMineHQDefaultTitle.xml 获取默认的市场列表
     *
     * @return 首页市场标题列表
     */
    private ArrayList<PbMineHQModel> parseDefaultTitleXml()
    {
        // A failure while opening the file is only printed; the second try block then runs with
        // inStream still null, and anything it throws is caught and printed there as well.
        String filePath = "";
        InputStream inStream = null;
        try
        {
            if (context == null)
            {
                return null;
            }

            // The file is read from the app's private files directory joined with the relative
            // config path that PbGlobalData supplies.
            filePath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.getInstance().getPbresConfPathWithFileName("PbMineHQDefaultTitle.xml");
            File file = new File(filePath);
            inStream = new FileInputStream(file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        // mTitles is created only on START_DOCUMENT, so null is returned if the parser fails
        // before that event; cFirst, cAll and mShow carry one pbmarket entry from its start tag to
        // its end tag.
        ArrayList<PbMineHQModel> mTitles = null;
        PbMineHQModel cFirst = null;
        PbMineHQModel cAll = null;
        boolean mShow = false;
        try
        {
            parser.setInput(inStream, "UTF-8");   //设置输入流 并指明编码方式

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        // Clearing both lists here makes a reparse replace earlier results instead
                        // of appending to them.
                        if (mTitles == null)
                        {
                            mTitles = new ArrayList<>();
                        }
                        mTitles.clear();

                        if (allMarkets == null)
                        {
                            allMarkets = new ArrayList<>();
                        }
                        allMarkets.clear();
                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("pbmarkets"))
                        {
                            // Becomes the version a saved selection must match; it is null when
                            // the root has no version attribute.
                            version = parser.getAttributeValue(null, "version");
                        }
                        else if (tagName.equalsIgnoreCase("pbmarket"))
                        {
                            String name = parser.getAttributeValue(null, "name");
                            String sId = parser.getAttributeValue(null, "id");
                            String sHQType = parser.getAttributeValue(null, "hqTitleType");
                            String sChecked = parser.getAttributeValue(null, "checked");
                            int HQType = PbSTD.StringToInt(sHQType);
                            // Types 2, 7 and 12 are the option categories; their display name is
                            // forced to the same label whatever the file says, and the loader and
                            // filterUserSelected treat these three types as one group.
                            if (HQType == 2 || HQType == 7 || HQType == 12)
                                name = "期权";
                            // Only a parsed value of exactly 1 marks an entry as a default; for
                            // example "1" goes to both lists while "0" goes only to allMarkets.
                            int checked = (int) PbSTD.StringToValue(sChecked);
                            if (checked == 1)
                            {
                                mShow = true;
                            }
                            else
                            {
                                mShow = false;
                            }
                            if (mShow)
                            {
                                // Separate objects with equal fields, so defaultMarkets and
                                // allMarkets never share an instance.
                                cFirst = new PbMineHQModel();
                                cFirst.shortName = name;
                                cFirst.id = PbSTD.StringToInt(sId);
                                cFirst.hqType = HQType;
                            }

                            cAll = new PbMineHQModel();
                            cAll.shortName = name;
                            cAll.id = PbSTD.StringToInt(sId);
                            cAll.hqType = HQType;

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Entries are committed on the closing tag, using the mShow value set by
                        // the matching start tag.
                        if (parser.getName().equalsIgnoreCase("pbmarket"))
                        {
                            if (mShow)
                            {
                                mTitles.add(cFirst);
                                cFirst = null;
                            }
                            allMarkets.add(cAll);
                            cAll = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Checked entries in file order, or null when there is no context or the document never
        // started.
        return mTitles;
    }

    /**
     * Each builder reads allMarkets, so this must follow the XML parse; the concatenation order
     * below fixes the order of allDefaults.
     */
    private void buildDefaultMarkets()
    {
        buildDefaultQH();
        buildDefaultQHQQ();
        buildDefaultGZQQ();
        buildDefaultWP();
        buildDefaultWPDelay();
        buildDefaultGPQQ();
        buildDefaultGP();
        buildDefaultGJS();
        buildDefaultXH();
        buildDefaultBank();

        allDefaults.addAll(defaultQH);
        allDefaults.addAll(defaultQHQQ);
        allDefaults.addAll(defaultGZQQ);
        allDefaults.addAll(defaultWP);
        allDefaults.addAll(defaultWPDelay);
        allDefaults.addAll(defaultGPQQ);
        allDefaults.addAll(defaultGP);
        allDefaults.addAll(defaultGJS);
        allDefaults.addAll(defaultXH);
        allDefaults.addAll(defaultBank);
    }

    /**
     * Takes the futures setting list (initialising it if absent), then keeps only markets whose id
     * also appears in allMarkets, in settings order, with the name from settings and shortName
     * from the XML. Example: settings ids [100, 200] with only 200 in the XML gives one entry, id
     * 200, hqType 1.
     */
    private void buildDefaultQH()
    {
        if (!PbGlobalData.getInstance().isHQSupport("8"))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        // Settings are initialised lazily, only when the bean has no list yet.
        if (PbFuturesConfigBean.getInstance().getSettingList() == null)
        {
            PbGlobalData.getInstance().initQhHqSetting(); //初始化期货行情配置数据
        }
        ArrayList<PbCUserMarket> settingList = PbFuturesConfigBean.getInstance().getSettingList();
        if(settingList == null)
            return;
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            // mIds is converted with StringToValue and truncated to int by the cast.
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 1;
            modelList.add(model);
        }

        if (defaultQH != null)
        {
            defaultQH.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            // The inner loop stops at the first XML entry with the same id, so duplicate ids in
            // the XML add one entry per configured market.
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 1;
                    defaultQH.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketQH()
    {
        return defaultQH;
    }

    /**
     * A single fixed candidate id with hqType 7, gated by the same flag as the futures list; it is
     * added only when the XML lists that id, with shortName taken from the XML entry.
     */
    private void buildDefaultQHQQ()
    {
        if (!PbGlobalData.getInstance().isHQSupport("8"))
        {
            return;
        }
        if (defaultQHQQ != null)
        {
            defaultQHQQ.clear();
        }

        PbMineHQModel optionModel = new PbMineHQModel();
        optionModel.marketName = "期权";
        optionModel.shortName = "期权";
        optionModel.id = 607;
        optionModel.hqType = 7;
        for (int i = 0; i < allMarkets.size(); i++)
        {
            PbMineHQModel market = allMarkets.get(i);
            if (market.id == optionModel.id)
            {
                PbMineHQModel model = new PbMineHQModel();
                model.marketName = optionModel.marketName;
                model.shortName = market.shortName;
                model.id = market.id;
                model.hqType = 7;
                defaultQHQQ.add(model);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketQHQQ()
    {
        return defaultQHQQ;
    }

    /**
     * Same pattern as buildDefaultQHQQ but with its own fixed id and hqType 12, also gated by flag
     * "8".
     */
    private void buildDefaultGZQQ()
    {
        if (!PbGlobalData.getInstance().isHQSupport("8"))
        {
            return;
        }
        if (defaultGZQQ != null)
        {
            defaultGZQQ.clear();
        }

        PbMineHQModel optionModel = new PbMineHQModel();
        optionModel.marketName = "期权";
        optionModel.shortName = "期权";
        optionModel.id = 609;
        optionModel.hqType = 12;
        for (int i = 0; i < allMarkets.size(); i++)
        {
            PbMineHQModel market = allMarkets.get(i);
            if (market.id == optionModel.id)
            {
                PbMineHQModel model = new PbMineHQModel();
                model.marketName = optionModel.marketName;
                model.shortName = market.shortName;
                model.id = market.id;
                model.hqType = 12;
                defaultGZQQ.add(model);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGZQQ()
    {
        return defaultGZQQ;
    }

    /**
     * Needs flag "9" and the outside-market setting equal to "2" or "3" ignoring case; for example
     * "1" or an empty value leaves defaultWP empty. Entries get hqType 3.
     */
    private void buildDefaultWP()
    {
        if (!PbGlobalData.getInstance().isHQSupport("9"))
        {
            return;
        }
        String isTimeShowWaiPan = PbCommonConfigJson.getInstance().gethqWaiPanSupport();

        if (TextUtils.isEmpty(isTimeShowWaiPan) || !(isTimeShowWaiPan.equalsIgnoreCase("2") || isTimeShowWaiPan.equalsIgnoreCase("3")))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        if (PbOutsideConfigBean.getInstance().getSettingList() == null)
        {
            PbGlobalData.getInstance().initWpHqSetting(); //初始化外盘行情配置数据
        }
        ArrayList<PbCUserMarket> settingList = PbOutsideConfigBean.getInstance().getSettingList();
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 3;
            modelList.add(model);
        }

        if (defaultWP != null)
        {
            defaultWP.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 3;
                    defaultWP.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketWP()
    {
        return defaultWP;
    }

    /**
     * Needs flag "9" and skips only when the setting is exactly "2"; so "3" builds both this and
     * defaultWP, "2" builds only defaultWP, and an empty or other value builds only this list.
     * Entries get hqType 14.
     */
    private void buildDefaultWPDelay()
    {
        if (!PbGlobalData.getInstance().isHQSupport("9"))
        {
            return;
        }
        String isTimeShowWaiPan = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
        if (!TextUtils.isEmpty(isTimeShowWaiPan) && isTimeShowWaiPan.equalsIgnoreCase("2"))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        if (PbOutsideDelayConfigBean.getInstance().getSettingList() == null)
        {
            // The delayed bean is filled by the same outside-market initialiser used by
            // buildDefaultWP.
            PbGlobalData.getInstance().initWpHqSetting(); //初始化外盘行情配置数据
        }
        ArrayList<PbCUserMarket> settingList = PbOutsideDelayConfigBean.getInstance().getSettingList();
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 14;
            modelList.add(model);
        }

        if (defaultWPDelay != null)
        {
            defaultWPDelay.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 14;
                    defaultWPDelay.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketWPDelay()
    {
        return defaultWPDelay;
    }

    /**
     * Gated by flag "6"; one fixed candidate id with hqType 2, added only if the XML lists that
     * id.
     */
    private void buildDefaultGPQQ()
    {
        if (!PbGlobalData.getInstance().isHQSupport("6"))
        {
            return;
        }

        if (defaultGPQQ != null)
        {
            defaultGPQQ.clear();
        }
        
        PbMineHQModel modelGPQQ = new PbMineHQModel();
        modelGPQQ.marketName = "期权";
        modelGPQQ.shortName = "期权";
        modelGPQQ.id = 608;
        modelGPQQ.hqType = 2;
        for (int i = 0; i < allMarkets.size(); i++)
        {
            PbMineHQModel market = allMarkets.get(i);
            if (market.id == modelGPQQ.id)
            {
                PbMineHQModel model = new PbMineHQModel();
                model.marketName = modelGPQQ.marketName;
                model.shortName = market.shortName;
                model.id = market.id;
                model.hqType = 2;
                defaultGPQQ.add(model);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGPQQ()
    {
        return defaultGPQQ;
    }

    /**
     * Needs support flag "0" or "5", the same rule isMarketSupported applies to hqType 0.
     */
    private void buildDefaultGP()
    {
        if (!PbGlobalData.getInstance().isHQSupport("0") && !PbGlobalData.getInstance().isHQSupport("5"))
        {
            return;
        }
        // A non-null menu list, even an empty one, takes precedence; the built-in table below is
        // used only when the menu list is null.
        ArrayList<PbStockMenuSettingData> stockMenus = PbStockConfigBean.getInstance().getStockMenus();

        if (defaultGP != null)
        {
            defaultGP.clear();
        }

        if (stockMenus != null)
        {
            // Unchecked menu items are skipped; the rest keep menu order and their menu name, and
            // are dropped if their id is not in the XML.
            for (PbStockMenuSettingData item : stockMenus)
            {
                if (!item.checked)
                {
                    continue;
                }
                int idStock = item.id;
                String name = item.name;
                for (int i = 0; i < allMarkets.size(); i++)
                {
                    PbMineHQModel market = allMarkets.get(i);
                    if (market.id == idStock)
                    {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = name;
                        model.shortName = market.shortName;
                        model.id = idStock;
                        model.hqType = 0;
                        defaultGP.add(model);
                        break;
                    }
                }
            }
        }
        else
        {
            //股票默认配置
            LinkedHashMap<Integer, String> markets = new LinkedHashMap<Integer, String>();
            markets.put(615, "概览");
            markets.put(610, "个股");
            markets.put(611, "指数");
            markets.put(612, "行业");
            markets.put(613, "地区");
            markets.put(614, "主题");

            Iterator<Map.Entry<Integer, String>> iterator = markets.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<Integer, String> item = iterator.next();
                int marketId = item.getKey();
                String marketName = item.getValue();
                for (int i = 0; i < allMarkets.size(); i++)
                {
                    PbMineHQModel market = allMarkets.get(i);
                    if (market.id == marketId)
                    {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = marketName;
                        model.shortName = market.shortName;
                        model.id = marketId;
                        model.hqType = 0;
                        defaultGP.add(model);
                        break;
                    }
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGP()
    {
        return defaultGP;
    }

    /**
     * Gated by flag "7"; built from the gold settings bean with hqType 5, using the same
     * match-against-allMarkets pattern.
     */
    private void buildDefaultGJS()
    {
        if (!PbGlobalData.getInstance().isHQSupport("7"))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        if (PbGoldConfigBean.getInstance().getSettingList() == null)
        {
            PbGlobalData.getInstance().initGjsHqSetting(); //初始化贵金属行情配置数据
        }

        ArrayList<PbCUserMarket> settingList = PbGoldConfigBean.getInstance().getSettingList();
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 5;
            modelList.add(model);
        }

        if (defaultGJS != null)
        {
            defaultGJS.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 5;
                    defaultGJS.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGJS()
    {
        return defaultGJS;
    }

    /**
     * Gated by flag "10"; built from the spot settings bean with hqType 4, using the same
     * match-against-allMarkets pattern.
     */
    private void buildDefaultXH()
    {
        if (!PbGlobalData.getInstance().isHQSupport("10"))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        if (PbSpotConfigBean.getInstance().getSettingList() == null)
        {
            PbGlobalData.getInstance().initXhHqSetting(); //初始化现货行情配置数据
        }
        ArrayList<PbCUserMarket> settingList = PbSpotConfigBean.getInstance().getSettingList();
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 4;
            modelList.add(model);
        }

        if (defaultXH != null)
        {
            defaultXH.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 4;
                    defaultXH.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketXH()
    {
        return defaultXH;
    }

    /**
     * Gated by flag "X"; the bank settings list is read directly, with no lazy initialisation
     * step, and entries get hqType 11.
     */
    private void buildDefaultBank()
    {
        if (!PbGlobalData.getInstance().isHQSupport("X"))
        {
            return;
        }

        ArrayList<PbMineHQModel> modelList = new ArrayList<>();
        ArrayList<PbCUserMarket> settingList = PbBankConfigBean.getInstance().getSettingList();
        for (int i = 0; i < settingList.size(); i++)
        {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = settingList.get(i).mName;
            model.id = (int) PbSTD.StringToValue(settingList.get(i).mIds);
            model.hqType = 11;
            modelList.add(model);
        }

        if (defaultBank != null)
        {
            defaultBank.clear();
        }
        for (PbMineHQModel settingDataObj : modelList)
        {
            for (int i = 0; i < allMarkets.size(); i++)
            {
                PbMineHQModel market = allMarkets.get(i);
                if (market.id == settingDataObj.id)
                {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = settingDataObj.marketName;
                    model.shortName = market.shortName;
                    model.id = market.id;
                    model.hqType = 11;
                    defaultBank.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketBank()
    {
        return defaultBank;
    }

    /**
     * 初始化市场设置数据
     */
    public void initMyHqSettingData()
    {
        getMineHQUserSettingInfos();
        resetUnSelectedMarkets();
    }

    /**
     * Copies every default list, then for each selected entry removes the first match by id from
     * the list chosen by its hqType. Example: defaultQH ids [100, 200, 300] and a selected entry
     * with hqType 1 and id 200 leave [100, 300]. Selected hqType comes from the XML, so an entry
     * only subtracts from a category whose fixed hqType equals its XML hqTitleType; types without
     * a case subtract nothing.
     */
    private void resetUnSelectedMarkets()
    {
        unSelectedQH.clear();
        unSelectedQHQQ.clear();
        unSelectedGZQQ.clear();
        unSelectedWP.clear();
        unSelectedWPDelay.clear();
        unSelectedGP.clear();
        unSelectedGPQQ.clear();
        unSelectedGJS.clear();
        unSelectedXH.clear();
        unSelectedBank.clear();

        unSelectedQH.addAll(defaultQH);
        unSelectedQHQQ.addAll(defaultQHQQ);
        unSelectedGZQQ.addAll(defaultGZQQ);
        unSelectedWP.addAll(defaultWP);
        unSelectedWPDelay.addAll(defaultWPDelay);
        unSelectedGP.addAll(defaultGP);
        unSelectedGPQQ.addAll(defaultGPQQ);
        unSelectedGJS.addAll(defaultGJS);
        unSelectedXH.addAll(defaultXH);
        unSelectedBank.addAll(defaultBank);

        for (int i = 0; i < userSelected.size(); i++)
        {
            PbMineHQModel tmpModel = userSelected.get(i);
            switch (tmpModel.hqType)
            {
                case 0: //股票
                    // Scanning from the end and breaking after one removal means each selected
                    // entry removes at most one default, even if that id occurs twice.
                    for (int j = unSelectedGP.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedGP.get(j).id == tmpModel.id)
                        {
                            unSelectedGP.remove(j);
                            break;
                        }
                    }
                    break;
                case 1: //期货
                    for (int j = unSelectedQH.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedQH.get(j).id == tmpModel.id)
                        {
                            unSelectedQH.remove(j);
                            break;
                        }
                    }
                    break;
                case 2: //股票期权
                    for (int j = unSelectedGPQQ.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedGPQQ.get(j).id == tmpModel.id)
                        {
                            unSelectedGPQQ.remove(j);
                            break;
                        }
                    }
                    break;
                case 3: //外盘
                    for (int j = unSelectedWP.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedWP.get(j).id == tmpModel.id)
                        {
                            unSelectedWP.remove(j);
                            break;
                        }
                    }
                    break;
                case 4: //现货
                    for (int j = unSelectedXH.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedXH.get(j).id == tmpModel.id)
                        {
                            unSelectedXH.remove(j);
                            break;
                        }
                    }
                    break;
                case 5: //贵金属
                    for (int j = unSelectedGJS.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedGJS.get(j).id == tmpModel.id)
                        {
                            unSelectedGJS.remove(j);
                            break;
                        }
                    }
                    break;
                case 7://期货期权
                    for (int j = unSelectedQHQQ.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedQHQQ.get(j).id == tmpModel.id)
                        {
                            unSelectedQHQQ.remove(j);
                            break;
                        }
                    }
                    break;

                case 11://银行
                    for (int j = unSelectedBank.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedBank.get(j).id == tmpModel.id)
                        {
                            unSelectedBank.remove(j);
                            break;
                        }
                    }
                    break;
                case 12://股指期权
                    for (int j = unSelectedGZQQ.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedGZQQ.get(j).id == tmpModel.id)
                        {
                            unSelectedGZQQ.remove(j);
                            break;
                        }
                    }
                    break;
                case 14://外盘（延时）
                    for (int j = unSelectedWPDelay.size() - 1; j >= 0; j--)
                    {
                        if (unSelectedWPDelay.get(j).id == tmpModel.id)
                        {
                            unSelectedWPDelay.remove(j);
                            break;
                        }
                    }
                    break;
            }
        }
        return;
    }

    /**
     * 保存市场设置
     * @param list
     */
    public void saveMyHqSettingData(ArrayList<PbMineHQModel> list)
    {
        userSelected.clear();

        userSelected.addAll(list);

        saveUserSelectedToFile();

        clearUserSelection();
    }

    /**
     * 获取用户选择市场
     * @return
     */
    public ArrayList<PbMineHQModel> getUserSelectedMarket()
    {
        // Returns the live list, which the next load, save or filter changes in place.
        return userSelected;
    }

    /**
     * 获取未选择期货市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketQH()
    {
        return unSelectedQH;
    }

    /**
     * 获取未选择期权市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketQHQQ()
    {
        return unSelectedQHQQ;
    }

    /**
     * 获取未选择股指期权市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketGZQQ()
    {
        return unSelectedGZQQ;
    }
    /**
     * 获取未选择外盘市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketWP()
    {
        return unSelectedWP;
    }
    public ArrayList<PbMineHQModel> getUnSelectedMarketWPDelay()
    {
        return unSelectedWPDelay;
    }


    /**
     * 获取未选择个股期权市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketGPQQ()
    {
        return unSelectedGPQQ;
    }

    /**
     * 获取未选择个股市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketGP()
    {
        return unSelectedGP;
    }

    /**
     * 获取未选择贵金属市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketGJS()
    {
        return unSelectedGJS;
    }

    /**
     * 获取未选择现货市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketXH()
    {
        return unSelectedXH;
    }

    /**
     * 获取未选择银行市场列表
     * @return
     */
    public ArrayList<PbMineHQModel> getUnSelectedMarketBank()
    {
        return unSelectedBank;
    }

    /**
     * After this the selection and all unSelected lists are empty, while the default lists are
     * kept.
     */
    private void clearUserSelection()
    {
        userSelected.clear();
        unSelectedQH.clear();
        unSelectedQHQQ.clear();
        unSelectedGZQQ.clear();
        unSelectedWP.clear();
        unSelectedWPDelay.clear();
        unSelectedGPQQ.clear();
        unSelectedGP.clear();
        unSelectedGJS.clear();
        unSelectedXH.clear();
        unSelectedBank.clear();
    }

    /**
     * 获取市场设置数据
     * @return
     */
    public ArrayList<PbMineHQModel> getMineHQUserSettingInfos()
    {
        // Any negative result (no context, no file, read failure, bad JSON, missing fields or a
        // version mismatch) replaces the selection with defaultMarkets and writes it back, so the
        // next load finds a file with the current version.
        boolean loadOK = loadUserSelectedFromFile() >= 0;
        if (!loadOK)
        {
            userSelected.clear();
            // The selection then holds the same objects as defaultMarkets, not copies.
            userSelected.addAll(defaultMarkets);
            saveUserSelectedToFile();
        }

        // Filtering runs on both paths, so unsupported markets and extra option entries are
        // removed from loaded and default selections alike.
        filterUserSelected();

        return userSelected;
    }

    /**
     * 加载用户选择的市场列表
     * @return
     */
    private int loadUserSelectedFromFile()
    {

        // Returns 0 on success and -1 on every failure path in this method.
        int ret = -1;

        if (context == null)
        {
            return ret;
        }
        PbFileService fs = new PbFileService(context);
        int fileSize = fs.getFileSize("PbMineHQUserSelectTitle.json");
        if (fileSize < 0)
        {
            return ret;
        }

        byte[] fileData = new byte[fileSize + 1];
        ret = fs.readFile("PbMineHQUserSelectTitle.json", fileData);
        // 读取文件失败
        if (ret == -1)
        {
            return ret;
        }
        // The buffer is decoded as UTF-8 through the Apache EncodingUtils helper.
        String jsonRet = EncodingUtils.getString(fileData, "UTF-8");

        try
        {
            JSONObject jsObject = (JSONObject) JSONValue.parse(jsonRet);
            // When the text parses to null, the load fails and the caller falls back to the defaults.
            if (jsObject != null)
            {
                // Expected layout, as written by saveUserSelectedToFile: "pbmarkets" holds the
                // array serialised as a JSON string, while "count" and "version" are strings.
                // count must be present but is not compared with the array size.
                String strArray = jsObject.getAsString("pbmarkets");
                String strCount = jsObject.getAsString("count");
                String strVersion = jsObject.getAsString("version");

                if (!(strCount != null && strArray != null && strVersion != null && !strVersion.isEmpty()))
                {
                    ret = -1;
                    return ret;
                }

                //比较版本号
                if (!strVersion.equalsIgnoreCase(version))
                {
                    ret = -1;
                    return ret;
                }

                JSONArray jsonArray = (JSONArray) JSONValue.parse(strArray);
                if (jsonArray == null)
                {
                    ret = -1;
                    return ret;
                }
                if (userSelected == null)
                {
                    userSelected = new ArrayList<>();
                }
                // The selection is cleared only after the header checks pass; a bad element below
                // throws, is caught, and returns -1 with the list already empty, which the caller
                // then refills from the defaults.
                userSelected.clear();

                ArrayList<PbMineHQModel> modelList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++)
                {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    PbMineHQModel item = new PbMineHQModel();
                    item.marketName = obj.getAsString("name");
                    // This shortName value is not carried into the result, which takes shortName
                    // from the matching XML entry.
                    item.shortName = obj.getAsString("shortname");
                    item.id = (int) PbSTD.StringToValue(obj.getAsString("id"));
                    item.hqType = (int) PbSTD.StringToValue(obj.getAsString("hqTitleType"));
                    // Option types get the shared option label as marketName, and that marketName
                    // is kept in the result.
                    if (item.hqType == 2 || item.hqType == 7 || item.hqType == 12)
                    {
                        item.shortName = "期权";
                        item.marketName = "期权";
                    }
                    modelList.add(item);
                }

                // Saved entries are kept in saved order only if their id exists in allMarkets, and
                // hqType is taken from that XML entry rather than from the file. Example: saved id
                // 607 with no XML entry of that id is dropped.
                for (PbMineHQModel settingDataObj : modelList)
                {
                    for (int i = 0; i < allMarkets.size(); i++)
                    {
                        PbMineHQModel market = allMarkets.get(i);
                        if (market.id == settingDataObj.id)
                        {
                            PbMineHQModel model = new PbMineHQModel();
                            model.marketName = settingDataObj.marketName;
                            model.shortName = market.shortName;
                            model.id = market.id;
                            model.hqType = market.hqType;
                            userSelected.add(model);
                            break;
                        }
                    }
                }

            }
            else
            {
                ret = -1;
                return ret;
            }
        }
        catch (Exception e)
        {
            ret = -1;
            return ret;
        }

        return 0;
    }

    /**
     * 存储用户选择市场标题数据
     */
    private void saveUserSelectedToFile()
    {
        if (userSelected == null)
        {
            PbLog.e("MyHq_________", "writeMyHqSettingToFile Error!");
            return;
        }

        JSONArray jsArrayObj = new JSONArray();
        for (int i = 0; i < userSelected.size(); i++)
        {
            PbMineHQModel item = userSelected.get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", item.marketName);
            obj.put("shortName", item.shortName);
            obj.put("id", item.id + "");
            obj.put("hqTitleType", item.hqType + "");
            jsArrayObj.add(obj);
        }

        JSONObject jsObject = new JSONObject();
        jsObject.put("pbmarkets", jsArrayObj.toJSONString());
        jsObject.put("count", jsArrayObj.size() + "");
        jsObject.put("version",version);
        
        // String.getBytes uses the platform default charset, which is UTF-8 on Android and matches
        // the UTF-8 decoding in loadUserSelectedFromFile.
        byte[] data = jsObject.toString().getBytes();
        
        //将数据通过文件接口存到本地
        PbFileService fs = new PbFileService(context);
        try
        {
            fs.saveToFile("PbMineHQUserSelectTitle.json",data,data.length);
            PbLog.i("MyHq_________", "writeMyHqSettingToFile Success!");
        }
        catch (Exception e)
        {
            PbLog.e("MyHq_________", "writeMyHqSettingToFile Error!");
        }
    }

    /**
     * Two backward passes, so removals never shift indices that have not yet been visited. The
     * first pass drops markets that isMarketSupported rejects. The second keeps only the option
     * entry (type 2, 7 or 12) with the highest index. Example: [stock, type 7, futures, type 12]
     * becomes [stock, futures, type 12].
     */
    private void filterUserSelected()
    {
        if (userSelected != null && !userSelected.isEmpty())
        {
            for (int i = userSelected.size() - 1; i >= 0; i--)
            {
                PbMineHQModel obj = userSelected.get(i);
                boolean supported = isMarketSupported(obj);
                if (!supported)
                {
                    userSelected.remove(i);
                }
            }

            boolean contains4Check = false;
            int totalGZQQ = userSelected.size();
            for (int i = totalGZQQ - 1; i >= 0; i--)
            {
                PbMineHQModel obj = userSelected.get(i);
                if (obj.hqType == 12 || obj.hqType == 7 || obj.hqType == 2)
                {
                    if (contains4Check)
                    {
                        userSelected.remove(i);
                    }
                    else
                    {
                        contains4Check = true;
                    }
                }
            }
        }
    }

    /**
     * Starts at true, so type 11 and any type without a case, 12 among them, count as supported;
     * cases 3 and 14 repeat the conditions of buildDefaultWP and buildDefaultWPDelay.
     */
    private boolean isMarketSupported(PbMineHQModel obj)
    {
        boolean isSupported = true;

        switch (obj.hqType)
        {
            case 0: //股票
                // Stock entries need flag "0" or flag "5", the same rule buildDefaultGP applies.
                isSupported = PbGlobalData.getInstance().isHQSupport("0") || PbGlobalData.getInstance().isHQSupport("5");
                break;
            case 1: //期货
                isSupported = PbGlobalData.getInstance().isHQSupport("8");
                break;
            case 2: //股票期权
                isSupported = PbGlobalData.getInstance().isHQSupport("6");
                break;
            case 3: //外盘
                isSupported = PbGlobalData.getInstance().isHQSupport("9");
                if (isSupported)
                {
                    String isTimeShowWaiPan = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
                    if (TextUtils.isEmpty(isTimeShowWaiPan) || !(isTimeShowWaiPan.equalsIgnoreCase("2") || isTimeShowWaiPan.equalsIgnoreCase("3")))
                    {
                        isSupported = false;
                    }
                }
                break;
            case 4:
                // Type 4 uses flag "10", the same flag that gates buildDefaultXH.
                isSupported = PbGlobalData.getInstance().isHQSupport("10");
                break;
            case 5: //贵金属
                isSupported = PbGlobalData.getInstance().isHQSupport("7");
                break;
            case 7://期权
                isSupported = PbGlobalData.getInstance().isHQSupport("8");
                break;
            case 11://银行
                break;
            case 14://外盘（延时）
                isSupported = PbGlobalData.getInstance().isHQSupport("9");
                if (isSupported)
                {
                    String isTimeShowWaiPan = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
                    // Delayed outside-market entries are rejected only when the setting is exactly
                    // "2", so an empty value keeps them.
                    if (!TextUtils.isEmpty(isTimeShowWaiPan) && isTimeShowWaiPan.equalsIgnoreCase("2"))
                    {
                        isSupported = false;
                    }
                }

        }

        return isSupported;
    }
}
