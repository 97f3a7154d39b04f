// Stand-in for the native upgrade module (PbModuleUpgrade). It keeps the local version record
// (files/pbUpdate.json: AppVersion, ResVersion, UpdateStep ...) and answers the upgrade steps
// through the module callback as module 90006 (function 1 version check, 2 download, 3 apply,
// 4 feedback). The versions on offer are those of pbupdate.json beside this file: the version
// check lists the app entries (Type 0) above the app's version and the resource entries (Types
// 1-3) above the recorded resource version; applying a downloaded resource records its version.
package com.galrero.updatemodule;

import android.content.Context;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class PbUpdateService {
    public static final int MODULE_ID = 90006;
    private final Context context;
    private final PbModuleCallbackInterface callback;
    private JSONObject session;
    private JSONObject downloaded;
    private int reqNo;

    public PbUpdateService(Context context, PbModuleCallbackInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    private File recordFile() {
        return new File(context.getFilesDir(), "pbUpdate.json");
    }

    private JSONObject record() {
        File f = recordFile();
        if (f.isFile()) {
            try (FileInputStream in = new FileInputStream(f)) {
                byte[] b = new byte[(int) f.length()];
                int n = in.read(b);
                Object o = JSONValue.parse(new String(b, 0, Math.max(n, 0), StandardCharsets.UTF_8));
                if (o instanceof JSONObject) {
                    return (JSONObject) o;
                }
            } catch (Exception ignored) {
            }
        }
        JSONObject j = new JSONObject();
        j.put("AppVersion", "");
        j.put("ResVersion", "");
        j.put("UpdateStep", "0");
        j.put("ResType", "0");
        j.put("VerList", new JSONArray());
        return j;
    }

    private void save(JSONObject j) {
        try (FileOutputStream out = new FileOutputStream(recordFile())) {
            out.write(j.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /** Writes the local update record (JSON) into buf; returns its length or -1 when it does not fit. */
    public int GetUpdateAppInfo(byte[] buf, int len, String params) {
        JSONObject j = record();
        Object p = JSONValue.parse(params == null ? "" : params);
        if (p instanceof JSONObject) {
            j.put("ResOwner", ((JSONObject) p).getAsString("ResOwner"));
            j.put("PriCompanyID", ((JSONObject) p).getAsString("PriCompanyID"));
        }
        byte[] b = j.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (b.length >= len) {
            return -1;
        }
        System.arraycopy(b, 0, buf, 0, b.length);
        buf[b.length] = 0;
        return b.length;
    }

    /** mode 0 starts a session; 1 resumes and returns the step reached before. */
    public int BeginUpdate(int mode, String params) {
        Object p = JSONValue.parse(params == null ? "" : params);
        session = p instanceof JSONObject ? (JSONObject) p : new JSONObject();
        JSONObject r = record();
        String app = session.getAsString("AppVersion");
        if (app != null) {
            r.put("AppVersion", app);
        }
        save(r);
        return mode == 0 ? 0 : Integer.parseInt(String.valueOf(r.getOrDefault("UpdateStep", "0")));
    }

    public int EndUpdate(String params) {
        session = null;
        return 0;
    }

    public int ResetUpdateStep(String params) {
        JSONObject r = record();
        r.put("UpdateStep", "0");
        save(r);
        return 0;
    }

    private int reply(int function, JSONObject data) {
        if (session == null) {
            return -1;
        }
        int no = ++reqNo;
        if (callback != null) {
            callback.DataAllReturn(MODULE_ID, 0, 0, 0, no, function, 0, 1, data.toJSONString());
        }
        return no;
    }

    /** The file's versions newer than the app's (Type 0) or the recorded resources' (Types 1-3). */
    private JSONArray newer() {
        JSONArray out = new JSONArray();
        String app = session == null ? null : session.getAsString("AppVersion");
        String res = record().getAsString("ResVersion");
        try (java.io.InputStream in = PbUpdateService.class.getResourceAsStream("pbupdate.json")) {
            JSONObject file = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object o : (JSONArray) file.get("versions")) {
                JSONObject v = (JSONObject) o;
                String[] remote = v.getAsString("RemoteVer").split("\\.");
                boolean isApp = "0".equals(v.getAsString("Type"));
                // an app entry's version is the first four parts of RemoteVer
                String version = String.join(".", java.util.Arrays.copyOf(remote, isApp ? Math.min(4, remote.length) : remote.length));
                if (compare(version, isApp ? app : res) > 0) {
                    out.add(v);
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** Compares dotted version numbers part by part (a missing part counts as 0). */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public int RequestVersionCheck(int owner, int receiver, String params) {
        JSONObject r = record();
        JSONObject data = new JSONObject();
        data.put("ResOwner", session == null ? "" : session.getAsString("ResOwner"));
        data.put("PriCompanyID", session == null ? "" : session.getAsString("PriCompanyID"));
        data.put("LocalVer", r.getAsString("ResVersion"));
        data.put("VerList", newer());
        return reply(1, data);
    }

    /** Downloads the newest offered resource of the asked ResType. */
    public int RequestDownloadResource(int owner, int receiver, String params) {
        Object p = JSONValue.parse(params == null ? "" : params);
        String type = p instanceof JSONObject ? ((JSONObject) p).getAsString("ResType") : null;
        downloaded = null;
        for (Object o : newer()) {
            JSONObject v = (JSONObject) o;
            if (v.getAsString("Type").equals(type) && (downloaded == null || compare(v.getAsString("RemoteVer"), downloaded.getAsString("RemoteVer")) > 0)) {
                downloaded = v;
            }
        }
        return reply(2, downloaded == null ? new JSONObject() : downloaded);
    }

    /** Applies the downloaded resource: its version becomes the recorded resource version. */
    public int RequestUpdateResource(int owner, int receiver, String params) {
        JSONObject data = new JSONObject();
        if (downloaded != null) {
            JSONObject r = record();
            r.put("ResVersion", downloaded.getAsString("RemoteVer"));
            save(r);
            data.put("LocalVer", downloaded.getAsString("RemoteVer"));
            downloaded = null;
        }
        return reply(3, data);
    }

    public int RequestUpdateFeedback(int owner, int receiver, String params) {
        JSONObject data = new JSONObject();
        data.put("LocalVer", record().getAsString("ResVersion"));
        return reply(4, data);
    }
}
