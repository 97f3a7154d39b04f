/*
 * Parses a market XML file from the app's files directory into markets, their menus and the menu
 * rules, and derives lookup tables from them. Construction only stores the context, market type
 * and file name. initHqMarket must run before the getters return data: it calls parseMarketXml,
 * then walks every market, menu and rule to build the rule list, the market-to-server-type map and
 * each market's set of market ids. The parser also fills ruleTypeMap as a side effect, and
 * getRuleType later reads that map.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class PbMarketHqConfig implements IPbMarketHqConfig
{
    private Context context;
    private String marketType;
    private String configFileName;
    /**
     * Replaced by the version attribute of the pbmarkets tag when that tag is parsed;
     * getAttributeValue returns null if the attribute is absent.
     */
    private String version = "1.0";

    /**
     * The key is the Rule's MarketID and Code attribute text joined by "_", and the value is its
     * Type text. It is filled during parsing and never cleared, so entries from earlier parses
     * remain.
     */
    private HashMap<String, String> ruleTypeMap;
    private ArrayList<PbCUserMarket> settingList;
    /**
     * Maps MarketID to server type and is filled by initHqMarket. The first rule seen for a market
     * id wins, and rules marked as local code table are left out.
     */
    private HashMap<String, String> marketServerTypeMap;
    /**
     * Holds each distinct rule across all markets and menus, in the order met; distinctness relies
     * on contains.
     */
    private ArrayList<PbCUserMarketMenuRule> ruleList;

    private PbMarketHqConfig()
    {
    }

    public PbMarketHqConfig(Context context, String marketType, String configFileName)
    {
        this.context = context;
        this.marketType = marketType;
        this.configFileName = configFileName;
    }

    /**
     * Returns the live map, not a copy; it is null until initHqMarket has run.
     */
    @Override
    public HashMap<String, String> getMarketListWithServerType()
    {
        return this.marketServerTypeMap;
    }

    @Override
    public ArrayList<String> getMarketList()
    {
        // Builds a new list from the map's keys, so its order follows HashMap iteration. The list
        // is empty when initHqMarket has not run.
        ArrayList<String> list;
        if (marketServerTypeMap != null)
        {
            Set<String> set = marketServerTypeMap.keySet();
            if (set != null)
            {
                list = new ArrayList<>(set);
            }
            else
            {
                list = new ArrayList<String>();
            }
        }
        else
        {
            list = new ArrayList<String>();
        }
        return list;
    }

    @Override
    public ArrayList<PbCUserMarket> getSettingList()
    {
        return settingList;
    }

    @Override
    public ArrayList<PbCUserMarketMenuRule> getRuleList()
    {
        return ruleList;
    }

    private static final String TAG = "PbMarketHqConfig";

    @Override
    public int getRuleType(int marketID, String code)
    {
        // For example, marketID 12 and code "ab" give the key "12_ab". A lookup only finds entries
        // whose MarketID attribute text is exactly that decimal form. Non-positive ids, empty
        // codes and an uninitialised map all give 0.
        if (marketID <= 0 || TextUtils.isEmpty(code))
        {
            return 0;
        }
        String key = PbSTD.IntToString(marketID) + "_" + code;
        if (ruleTypeMap != null)
        {
            return PbSTD.StringToInt(ruleTypeMap.get(key));
        }
        else
        {
            return 0;
        }
    }

    public void initHqMarket()
    {
        if (ruleTypeMap == null)
        {
            ruleTypeMap = new HashMap<>();
        }

        // Parsing runs first because it also fills ruleTypeMap. If settingList comes back null,
        // the server-type map and the rule list below simply stay empty.
        settingList = parseMarketXml(configFileName);

        if (marketServerTypeMap == null)
        {
            marketServerTypeMap = new HashMap<>();
        }
        marketServerTypeMap.clear();

        if (ruleList == null)
        {
            ruleList = new ArrayList<>();
        }
        ruleList.clear();

        if (settingList != null)
        {
            for (PbCUserMarket user : settingList)
            {
                // 市场对应交易id列表
                if (user.mMarketIdList == null)
                {
                    // Each market's id set is rebuilt from its rules, so repeated calls do not
                    // accumulate ids.
                    user.mMarketIdList = new HashSet<>();
                }
                else
                {
                    user.mMarketIdList.clear();
                }
                //市场在settingList中单独描述serverType
                String marketServerType = user.mServerType;
                for (PbCUserMarketMenu menu : user.getMarketMenuList())
                {
                    for (PbCUserMarketMenuRule rule : menu.mRules)
                    {
                        if (!ruleList.contains(rule))
                        {
                            ruleList.add(rule);
                        }
                        String serverType = rule.mServerType;
                        // A serverType on the market tag overrides the one on each rule of that
                        // market.
                        if (!TextUtils.isEmpty(marketServerType))
                        {
                            serverType = marketServerType;
                        }
                        // For example, two rules with MarketID "12" and server types a then b
                        // leave "12" mapped to a. A rule with LocalCodeTable="1" adds nothing
                        // here, but its id still goes into the market's id set below.
                        if (!marketServerTypeMap.containsKey(rule.mMarketID)
                                && !rule.isLocalCodeTable)
                        {
                            marketServerTypeMap.put(rule.mMarketID, serverType);
                        }
                        // 市场对应交易id列表
                        user.mMarketIdList.add(String.valueOf(rule.mMarketID));
                    }
                }
            }
        }
    }

    /**
     * Resolves the file under getFilesDir() through PbGlobalData's config path helper, then runs a
     * pull parser over it. Returns null when context is null. Errors while opening or parsing are
     * printed rather than thrown, and a failure partway through returns the markets completed up
     * to that point.
     */
    private ArrayList<PbCUserMarket> parseMarketXml(String xmlName)
    {
        ArrayList<PbCUserMarket> result = null;
        PbCUserMarket market = null;
        String mp = null;
        InputStream in = null;
        try
        {
            if (context == null)
            {
                return null;
            }
            mp = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.getInstance().getPbresConfPathWithFileName(xmlName);
            File pathFile = new File(mp);
            if(!pathFile.exists())
            {
                // A missing file is reported through this exception, which the catch below prints;
                // the parsing code then runs with no stream opened.
                throw new RuntimeException("file missing: \r\n" + mp);
            }
            in = new FileInputStream(pathFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        XmlPullParser parser = Xml.newPullParser(); // 使用pull解析器进行解析
        PbCUserMarketMenu menu = null;
        ArrayList<PbCUserMarketMenuRule> rules = null;
        try
        {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType(); // 得到开始解析的事件
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    // START_DOCUMENT is the first event, so result is created before any tag is
                    // handled.
                    case XmlPullParser.START_DOCUMENT:
                        // 1.创建市场集合
                        if (result == null)
                        {
                            result = new ArrayList<PbCUserMarket>();
                        }
                        result.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Tag names are matched ignoring case. Tags other than pbmarkets and
                        // pbmarket are used only after a pbmarket has started, and unknown tags
                        // are ignored.
                        if (name.equalsIgnoreCase("pbmarkets"))
                        {
                            version = parser.getAttributeValue(null, "version");
                        }
                        else if (name.equalsIgnoreCase("pbmarket"))
                        {
                            String mktName = parser.getAttributeValue(null, "name");
                            String mktId = parser.getAttributeValue(null, "id");
                            String mktId1 = parser.getAttributeValue(null, "id1");
                            String mktId2 = parser.getAttributeValue(null, "id2");
                            String mktId3 = parser.getAttributeValue(null, "id3");
                            String mktCd = parser.getAttributeValue(null, "cd");
                            String serverType = parser.getAttributeValue(null, "serverType");
                            // 2.创建市场
                            market = new PbCUserMarket(mktName, mktId, mktId1, mktId2, mktId3, mktCd,
                                    new ArrayList<PbCUserMarketMenu>());
                            market.mServerType = serverType;
                        }
                        else if (market != null)
                        {
                            if (name.equalsIgnoreCase("image"))
                            {
                                market.NormalIcon = parser.getAttributeValue(null, "normal");
                                // Drops the last four characters, so "icon.png" becomes "icon";
                                // names of four characters or fewer are kept whole.
                                if (market.NormalIcon.length() > 4)
                                {
                                    market.NormalIcon = market.NormalIcon.substring(0, market.NormalIcon.length() - 4);
                                }
                                market.PressIcon = parser.getAttributeValue(null, "focus");
                                if (market.PressIcon.length() > 4)
                                {
                                    market.PressIcon = market.PressIcon.substring(0, market.PressIcon.length() - 4);
                                }
                            }
                            else if (name.equalsIgnoreCase("MenuName"))
                            {
                                // 3.创建菜单
                                String menuName = parser.getAttributeValue(null, "title");
                                String zsGroupCode = parser.getAttributeValue(null, "zsGroupCode");
                                String breedCode = parser.getAttributeValue(null, "breedCode");
                                // Each MenuName starts a new menu and an empty rule list. The
                                // rules are attached only when the closing Rules tag is reached.
                                menu = new PbCUserMarketMenu(menuName, zsGroupCode, breedCode, null);
                                rules = new ArrayList<PbCUserMarketMenuRule>();
                            }
                            else if (name.equalsIgnoreCase("Rule"))
                            {
                                String category = parser.getAttributeValue(null, "Category");
                                String groupCode = parser.getAttributeValue(null, "GroupCode");
                                String marketID = parser.getAttributeValue(null, "MarketID");
                                String code = parser.getAttributeValue(null, "Code");
                                String type = parser.getAttributeValue(null, "Type");
                                String serverType = parser.getAttributeValue(null, "serverType");
                                String localCodeTable = parser.getAttributeValue(null, "LocalCodeTable");
                                // Only the exact text "1" marks a rule as local code table.
                                boolean isLocalCodeTable = "1".equals(localCodeTable) ? true : false ;
                                // 4.创建规则
                                if (!TextUtils.isEmpty(type))
                                {
                                    if (ruleTypeMap == null)
                                    {
                                        ruleTypeMap = new HashMap<>();
                                    }
                                    // A rule without a Type attribute still creates a rule object
                                    // but adds no ruleTypeMap entry.
                                    String key = marketID + "_" + code;
                                    ruleTypeMap.put(key, type);
                                }
                                PbCUserMarketMenuRule rule = new PbCUserMarketMenuRule(category, groupCode,
                                        marketID, code, type);
                                rule.isLocalCodeTable = isLocalCodeTable;
                                rule.mServerType = serverType;
                                rules.add(rule);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing tags finish objects in nesting order. Rules attaches the
                        // collected rules, MenuName adds the menu unless the market already
                        // contains it, and pbmarket appends the market to result.
                        if (parser.getName().equalsIgnoreCase("Rules"))
                        {
                            // 5.把所有规则设置给menu
                            menu.setUserMarketMenuRules(rules);
                        }
                        else if (parser.getName().equalsIgnoreCase("MenuName"))
                        {
                            // 6.添加menu
                            if (!market.getMarketMenuList().contains(menu))
                            {
                                market.getMarketMenuList().add(menu);
                            }
                        }
                        else if (parser.getName().equalsIgnoreCase("pbmarket"))
                        {
                            // 7.添加市场
                            result.add(market);
                        }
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
            // The stream, once opened, is closed here on every path, including after a parse
            // error.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
