/*
 * Loads market title settings from an XML file under the app's files directory into two lists that
 * hold the same item objects, and keeps the user's own selection and order in a third list stored
 * as JSON in a separate data file. initTitleSetting must run before the other methods. It parses
 * the XML first, and that step may delete the data file when the XML version is newer than the one
 * stored in preferences. It then reads the data file, and if that read fails it seeds the
 * selection from the items marked checked and writes it straight back. updateDZMyTitleSettings
 * replaces the selection with copies and saves it at once.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class PbMarketTitleConfig implements IPbMarketTitleConfig {

    private Context context;

    /**
     * XML name; the actual path is the files directory plus the relative path PbGlobalData builds
     * from it.
     */
    private String confFileName;
    /**
     * JSON file holding the user's selection, read and written through PbFileService.
     */
    private String dataFileName;
    /**
     * Preference key under which the last seen XML version string is kept.
     */
    private String prefKey;
    private static final String logTag = "PbMarketTitleConfig";

    private PbMarketTitleConfig(){
    }

    public PbMarketTitleConfig(Context context, String configFilename, String dataFilename, String key){
        this.context = context;
        this.confFileName = configFilename;
        this.dataFileName = dataFilename;
        this.prefKey = key;
    }

    //初始化时titleSettingArray和titleSettingArrayDZAll的项目个数一致；

    //标题配置，所有支持的标题
    private ArrayList<PbMyTitleSetting> titleSettingArray;
    //配置文件中的全部标题及顺序
    private ArrayList<PbMyTitleSetting> titleSettingArrayDZAll;
    //个人选中标题及顺序
    private ArrayList<PbMyTitleSetting> dzTitleSettings;

    /**
     * Overwritten by the pbitems version attribute each time the XML is parsed; it stays "1.0"
     * until then and becomes null if that attribute is absent.
     */
    public String mTitleSettingVersion = "1.0";//版本号记录

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray(){
        return  titleSettingArray;
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL(){
        return titleSettingArrayDZAll;
    }

    /**
     * Returns a new list holding the same item objects, so callers can reorder or remove entries
     * without touching the stored selection, but edits to an item's fields are shared.
     * dzTitleSettings is null until initTitleSetting runs, so calling this earlier throws.
     */
    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> childTitleSetting = new ArrayList<>();
        for(int i = 0; i< dzTitleSettings.size(); i++){
            childTitleSetting.add(dzTitleSettings.get(i));
        }
        return childTitleSetting;
    }

    @Override
    public synchronized void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> titleSettings) {
        clearDZMyTitleSettings();
        for (int i = 0; i < titleSettings.size(); i++) {
            PbMyTitleSetting setting = new PbMyTitleSetting();
            setting.name = titleSettings.get(i).name;
            setting.id = titleSettings.get(i).id;
            setting.isFixed = titleSettings.get(i).isFixed;
            setting.isChecked = titleSettings.get(i).isChecked;
            setting.sortType = titleSettings.get(i).sortType;
            setting.market = titleSettings.get(i).market;
            setting.subID = titleSettings.get(i).subID;
            dzTitleSettings.add(setting);
        }
        startSaveDZMyTitleSettingImmediately(confFileName);
    }

    public synchronized void clearDZMyTitleSettings() {
        dzTitleSettings.clear();
    }

    @Override
    public void initTitleSetting() {
        if(titleSettingArray==null){
            titleSettingArray = new ArrayList<PbMyTitleSetting>();
        }
        if(this.titleSettingArrayDZAll==null) {
            this.titleSettingArrayDZAll = new ArrayList<PbMyTitleSetting>();
        }
        // Runs before the data file is read, because a newer XML version deletes that file here
        // and forces the selection to be rebuilt from the XML defaults.
        this.loadTitleSettingFromXml(this.confFileName);

        this.dzTitleSettings = new ArrayList<PbMyTitleSetting>();
        // A negative result means the data file is missing, unreadable or not the expected JSON.
        int nRet = readMytitleSetting_Ex(this.confFileName);
        if(nRet < 0){
            for(int i = 0; i< this.titleSettingArrayDZAll.size();i++) {
                if(this.titleSettingArrayDZAll.get(i).isChecked == true){
                    // The same instances as in the all-titles list are added, not copies, so a
                    // later change to an item's fields shows in both lists.
                    dzTitleSettings.add(this.titleSettingArrayDZAll.get(i));
                }
            }
            // Writing the seeded selection means the next start reads it from the file instead of
            // seeding it again.
            startSaveDZMyTitleSettingImmediately(this.confFileName);
        }
    }

    //读配置 titleSettingArr:配置项：所有、已选
    private void loadTitleSettingFromXml(String name) {
        XmlPullParser xmlPullParser = null;

        InputStream inputStream = null ;
        try {
            // If the file cannot be opened, the error is only printed and inputStream stays null
            // for the parse below.
            String strPath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.getInstance().getPbresConfPathWithFileName(name);
            File f = new File(strPath);
            inputStream = new FileInputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        xmlPullParser = Xml.newPullParser();

        int event;
        String tagName;
        PbMyTitleSetting titleSetting = null;

        try{
            xmlPullParser.setInput(inputStream, "UTF-8");
            event = xmlPullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // Clearing at document start lets a repeated call rebuild the lists
                        // instead of appending duplicates.
                        titleSettingArray.clear();
                        titleSettingArrayDZAll.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = xmlPullParser.getName();
                        if (tagName.equalsIgnoreCase("pbitems")) {
                            this.mTitleSettingVersion = xmlPullParser.getAttributeValue(null, "version");
                            // On the first run there is no stored version, so the XML version is
                            // simply recorded. Later, if PbSTD.StringToValue ranks the XML version
                            // above the stored one, the user data file is deleted and the new
                            // version is stored; an equal or lower version changes nothing.
                            String localVer = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", prefKey, "");
                            if(localVer.isEmpty()) {
                                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", prefKey, mTitleSettingVersion);
                            }else{
                                if(PbSTD.StringToValue(mTitleSettingVersion) > PbSTD.StringToValue(localVer)){
                                    new PbFileService(context).deleteFile(dataFileName);
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", prefKey, mTitleSettingVersion);
                                }
                            }

                        }else if (tagName.equalsIgnoreCase("item")) {
                            titleSetting = new PbMyTitleSetting();
                            titleSetting.name = xmlPullParser.getAttributeValue(null, "name");
                            // The XML attribute fieldNO supplies the item's id.
                            titleSetting.id = xmlPullParser.getAttributeValue(null, "fieldNO");
                            titleSetting.sortType = xmlPullParser.getAttributeValue(null, "sortType");
                            titleSetting.market = xmlPullParser.getAttributeValue(null, "market");

                            // subID is only assigned when the attribute exists; otherwise the
                            // object keeps whatever default PbMyTitleSetting gives it.
                            String subId = xmlPullParser.getAttributeValue(null, "subID");
                            if(subId != null)
                                titleSetting.subID = subId;

                            // An attribute that StringToInt turns into 0 means false, and any
                            // other value means true; the checked flag below follows the same
                            // rule.
                            if(PbSTD.StringToInt(xmlPullParser.getAttributeValue(null, "fixed"))==0)
                                titleSetting.isFixed = false;
                            else
                                titleSetting.isFixed = true;
                            if(PbSTD.StringToInt(xmlPullParser.getAttributeValue(null, "checked"))==0)
                                titleSetting.isChecked = false;
                            else
                                titleSetting.isChecked = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlPullParser.getName();
                        // An item is committed only on its closing tag, and the null check ignores
                        // an item end tag that has no open item. Both lists receive the same
                        // object.
                        if (tagName.equalsIgnoreCase("item")&&titleSetting!=null) {
                            if(titleSettingArrayDZAll == null) {
                                titleSettingArrayDZAll = new ArrayList<>();
                            }
                            titleSettingArrayDZAll.add(titleSetting);
                            if(titleSettingArray == null) {
                                titleSettingArray = new ArrayList<>();
                            }
                            titleSettingArray.add(titleSetting);
                            titleSetting = null;
                        }
                        break;
                    default:
                        break;
                }
                event = xmlPullParser.next();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读用户自配置
    public synchronized int readMytitleSetting_Ex(String confFilename) {
        PbLog.d(PbMarketTitleConfig.logTag, "Start writeToFile");

        PbFileService fileService = new PbFileService(this.context);
        int fileSize = fileService.getFileSize(dataFileName);
        if (fileSize < 0) {
            return -1;
        }
        // The buffer is one byte longer than the file size reported by getFileSize.
        byte[] buff = new byte[fileSize + 1];
        int readLen = fileService.readFile(dataFileName, buff);
        if (readLen == -1) {
            return -1;
        }

        String strSendData = EncodingUtils.getString(buff, "UTF-8");
        try {
            // A null parse result returns -1, so the XML defaults are applied.
            JSONObject returnObj = (JSONObject) JSONValue.parse(strSendData);
            if (null != returnObj) {
                JSONArray alltitle = (JSONArray) returnObj.get("AllTitle");

                if(dzTitleSettings == null) {
                    dzTitleSettings = new ArrayList<>();
                }else{
                    // The selection is emptied before refilling, so the file's order becomes the
                    // list's order.
                    dzTitleSettings.clear();
                }

                for(Object item : alltitle){

                    PbMyTitleSetting setting = new PbMyTitleSetting();
                    setting.name = (String) ((JSONObject)item).get("name");
                    setting.id = (String) ((JSONObject)item).get("id");
                    // Flags are stored as strings; Boolean.valueOf yields true only for "true" in
                    // any case and false for null or anything else. market and subID are not in
                    // the file, so they are not restored here.
                    setting.isFixed = Boolean.valueOf((String) ((JSONObject)item).get("isFixed"));
                    setting.isChecked = Boolean.valueOf((String) ((JSONObject)item).get("isChecked"));
                    setting.sortType = (String) ((JSONObject)item).get("sortType");

                    dzTitleSettings.add(setting);
                }
            }
            return null == returnObj ? -1 : 0;
        } catch (Exception ex) {
            return -1;
        }
    }


    //强制直接写配置
    public int startSaveDZMyTitleSettingImmediately(String confFilename) {

        // The second argument is the current time from PbSTD.getCurDataTime. After the save the
        // thread sleeps 10 ms, and the method returns 0 whenever it returns normally.
        SaveDZMyTitleSetting_Ex(confFilename,PbSTD.getCurDataTime());

        // 保存后短暂休眠
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public synchronized void SaveDZMyTitleSetting_Ex(String confFilename,long filetype) {
        // Produces {"AllTitle":[{"name":…,"id":…,"isFixed":"true",…}]}. Every value goes through
        // "" + value, so booleans become "true" or "false", matching the Boolean.valueOf read, and
        // a null field becomes the text "null".
        JSONArray jsonDataArr = new JSONArray();
        for (PbMyTitleSetting dataItem : dzTitleSettings) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", "" + dataItem.name);
            jsonObj.put("id", "" + dataItem.id);
            jsonObj.put("isFixed", "" + dataItem.isFixed);
            jsonObj.put("isChecked", "" + dataItem.isChecked);
            jsonObj.put("sortType", "" + dataItem.sortType);
            jsonDataArr.add(jsonObj);
        }

        JSONObject muilteData = new JSONObject();
        muilteData.put("AllTitle",jsonDataArr);

        PbLog.d(PbMarketTitleConfig.logTag, "Start writeToFile");
        String strJsonData = muilteData.toJSONString();
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding in readMytitleSetting_Ex.
        byte[] buff = strJsonData.getBytes();

        PbFileService fileService = new PbFileService(this.context);
        try {
            // A failed write is only logged; callers get no signal and the in-memory list keeps
            // the new values.
            fileService.saveToFile(dataFileName, buff, buff.length);
            PbLog.i("SaveDZMyTitleSetting_Ex Success!");
        } catch (Exception ex) {
            PbLog.e("SaveDZMyTitleSetting_Ex Error!");
        }
    }
}
