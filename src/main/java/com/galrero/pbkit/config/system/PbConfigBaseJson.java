/*
 * Holds one JSONObject, either parsed from a config file in the app's conf path or supplied
 * directly, and reads it on two levels: a section is a top-level key, and a field is a key inside
 * a section object. Each reader returns the caller's default or a new empty JSON container when
 * the config, section or field is absent, so the object and array readers never return null. A
 * root that is not a JSON object, or a section of the wrong type, makes the casts throw
 * ClassCastException.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbConfigBaseJson {

    /**
     * Kept so reloadConfig can open the file again.
     */
    private Context context;
    /**
     * Null when the file was empty; every read then returns its default.
     */
    private JSONObject configJson;

    public PbConfigBaseJson(Context context, String configName) {
        this.context = context;
        PbFileService fileservice = new PbFileService(this.context);
        String jsonStr = fileservice.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(configName));
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        configJson = (JSONObject) JSONValue.parse(jsonStr);
    }

    /**
     * An empty file leaves the current configJson untouched, so an unsuccessful reload keeps the
     * old values.
     */
    protected void reloadConfig(String configName) {
        PbFileService fileservice = new PbFileService(this.context);
        String jsonStr = fileservice.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(configName));
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        configJson = (JSONObject) JSONValue.parse(jsonStr);
    }

    public PbConfigBaseJson(Context context, JSONObject json) {
        this.context = context;
        this.configJson = json;
    }

    public String readSectionString(String sectionName) {
        return readSectionString(sectionName, "");
    }

    public String readSectionString(String sectionName, String defaultValue) {
        if(null != configJson) {
            // getAsString turns non-string values into text, so a number 30 comes back as "30".
            String json = configJson.getAsString(sectionName);
            if(json != null) {
                return json;
            }
        }
        return defaultValue;
    }

    public int readSectionInt(String sectionName, int defaultValue) {
        // The int default is turned into text first, so present and missing values both go through
        // PbSTD.StringToInt; e.g. a missing section with default 15 gives "15", then 15.
        String json = readSectionString(sectionName, String.valueOf(defaultValue));
        return PbSTD.StringToInt(json);
    }

    public JSONObject readSectionJSONObject(String sectionName) {
        // A fresh empty object is returned when the section is missing; changes to it do not reach
        // configJson.
        JSONObject defaultValue = new JSONObject();
        if(null != configJson) {
            JSONObject json = (JSONObject) configJson.get(sectionName);
            if(json != null) {
                return json;
            }
        }
        return defaultValue;
    }

    public void putSectionJSONObject(String sectionName, JSONObject value) {
        // Changes only the in-memory config; nothing here writes the file, and a successful
        // reloadConfig replaces the change. The call is ignored when there is no config, the name
        // is empty or the value is null.
        if (configJson != null && !TextUtils.isEmpty(sectionName) && value != null) {
            configJson.put(sectionName, value);
        }
    }

    public JSONArray readSectionJSONArray(String sectionName) {
        JSONArray defaultValue = new JSONArray();
        if(null != configJson) {
            JSONArray json = (JSONArray) configJson.get(sectionName);
            if(json != null) {
                return json;
            }
        }
        return defaultValue;
    }

    public String readFieldString(String sectionName, String fieldName) {
        return readFieldString(sectionName, fieldName, "");
    }

    public String readFieldString(String sectionName, String fieldName, String defaultValue) {
        if(null != configJson) {
            // The section must be a JSON object; a section holding a string or an array makes this
            // cast throw.
            JSONObject json = (JSONObject) configJson.get(sectionName);
            if(json != null) {
                String value = json.getAsString(fieldName);
                if(value != null) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    public int readFieldInt(String sectionName, String fieldName, int defaultValue) {
        // Field version of readSectionInt: the default also passes through StringToInt as text.
        String json = readFieldString(sectionName, fieldName, String.valueOf(defaultValue));
        return PbSTD.StringToInt(json);
    }

    public JSONObject readFieldJSONObject(String sectionName, String fieldName) {
        JSONObject defaultValue = new JSONObject();
        if(null != configJson) {
            JSONObject json = (JSONObject) configJson.get(sectionName);
            if(json != null) {
                JSONObject ret = (JSONObject) json.get(fieldName);
                if(ret != null) {
                    return ret;
                }
            }
        }
        return defaultValue;
    }

    public JSONArray readFieldJSONArray(String sectionName, String fieldName) {
        // A new empty array is returned on each call when the section or field is missing.
        JSONArray defaultValue = new JSONArray();
        if(null != configJson) {
            JSONObject json = (JSONObject) configJson.get(sectionName);
            if(json != null) {
                JSONArray ret = (JSONArray) json.get(fieldName);
                if(ret != null) {
                    return ret;
                }
            }
        }
        return defaultValue;
    }

}
