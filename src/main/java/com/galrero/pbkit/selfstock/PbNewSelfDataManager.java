/*
 * Keeps the user's self-stock groups in memory, reads them from a JSON file the first time they
 * are needed, and writes the whole list back to that file after each change. Reads and edits find
 * groups by plate id, and every access to the list runs while holding this single instance's lock,
 * including the cloud download's replacement of the list. The cloud calls check the certification
 * token and the configured server URL first, send or accept the same JSON shape the file uses, and
 * report through a PbCloudSelfListener. Calling init() drops the in-memory list and reads the file
 * again.
 */
package com.galrero.pbkit.selfstock;

import android.content.Context;
import android.os.Build;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.client.HttpResponseException;

import java.util.ArrayList;

/**
 * The self-stock groups (the default group, plate id 3, and the user's groups), kept in the
 * files directory (PbSelfGroups.json). The cloud sync needs the cloud self-stock service
 * (config center "selfStock.serverUrl") and a cloud certification.
 */
public class PbNewSelfDataManager {
    private static final String FILE = "PbSelfGroups.json";
    private static PbNewSelfDataManager instance;
    /**
     * Groups in stored order; lookups return the first group whose plate id matches.
     */
    private final ArrayList<PbSelfGroup> groups = new ArrayList<>();
    /**
     * Set at the start of load() so that repeated or nested load() calls return at once; init()
     * clears it to force a new read.
     */
    private boolean loaded;

    /**
     * Creates the shared manager on first use; synchronized on the class so two threads cannot
     * each create one.
     */
    public static synchronized PbNewSelfDataManager getInstance() {
        if (instance == null) {
            instance = new PbNewSelfDataManager();
        }
        return instance;
    }

    /**
     * May return null before the global context is set; load() then starts with only the default
     * group, and save() writes nothing.
     */
    private Context context() {
        return PbGlobalData.getInstance().getContext();
    }

    public synchronized void init() {
        loaded = false;
        load();
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        // Marked before reading, so an empty or unreadable file still counts as loaded and is not
        // read again on every call.
        loaded = true;
        groups.clear();
        // A missing context or file leaves json null, so readGroups adds nothing.
        String text = context() == null ? null : new PbFileService(context()).readFileWithPath(FILE);
        Object json = text == null ? null : JSONValue.parse(text);
        readGroups(json);
        // No file, text that is not a JSON array, or an empty array all end here, so the list is
        // never empty after load().
        if (groups.isEmpty()) {
            groups.add(new PbSelfGroup(PbSelfGroup.PLATE_ID_DEFAULT_SELF, "自选", new ArrayList<>()));
        }
    }

    /**
     * Expects an array of {plateId, name, contracts:[{market, code}]} with numbers stored as
     * strings, the shape groupsJson() writes. It appends to groups without clearing them first.
     */
    private void readGroups(Object json) {
        if (json instanceof JSONArray) {
            for (Object o : (JSONArray) json) {
                JSONObject g = (JSONObject) o;
                ArrayList<PbCodeInfo> list = new ArrayList<>();
                for (Object c : (JSONArray) g.get("contracts")) {
                    JSONObject j = (JSONObject) c;
                    list.add(new PbCodeInfo(PbSTD.StringToInt(j.getAsString("market")), j.getAsString("code")));
                }
                groups.add(new PbSelfGroup(PbSTD.StringToInt(g.getAsString("plateId")), g.getAsString("name"), list));
            }
        }
    }

    /**
     * Rewrites the whole file with every group; without a context the change stays in memory only.
     */
    private synchronized void save() {
        if (context() == null) {
            return;
        }
        new PbFileService(context()).saveFileWithPath(FILE, groupsJson().toJSONString());
    }

    private synchronized JSONArray groupsJson() {
        // Loading first means a save or an upload made before any read still holds the file's
        // groups, not an empty list.
        load();
        JSONArray arr = new JSONArray();
        for (PbSelfGroup g : groups) {
            JSONObject j = new JSONObject();
            // Numbers are written as strings to match what readGroups parses back.
            j.put("plateId", String.valueOf(g.mPlateId));
            j.put("name", g.mPlateName);
            JSONArray cs = new JSONArray();
            for (PbCodeInfo c : g.getContractList()) {
                JSONObject cj = new JSONObject();
                cj.put("market", String.valueOf(c.MarketID));
                cj.put("code", c.ContractID);
                cs.add(cj);
            }
            j.put("contracts", cs);
            arr.add(j);
        }
        return arr;
    }

    /**
     * Linear search returning null when no group has this id; its only callers already hold the
     * instance lock.
     */
    private PbSelfGroup group(int plateId) {
        load();
        for (PbSelfGroup g : groups) {
            if (g.mPlateId == plateId) {
                return g;
            }
        }
        return null;
    }

    public synchronized ArrayList<PbSelfGroup> getAllSelfGroupData() {
        load();
        // The list is new, but the groups in it are the stored objects, so editing one changes the
        // stored group without writing the file.
        return new ArrayList<>(groups);
    }

    public synchronized int getSelfGroupCount() {
        load();
        return groups.size();
    }

    public synchronized ArrayList<Integer> getSelfGroupPlateIdList() {
        load();
        ArrayList<Integer> ids = new ArrayList<>();
        for (PbSelfGroup g : groups) {
            ids.add(g.mPlateId);
        }
        return ids;
    }

    public synchronized String getSelfGroupPlateNameByPlateId(Integer plateId) {
        // A null plate id or an unknown group gives an empty name.
        PbSelfGroup g = plateId == null ? null : group(plateId);
        return g == null ? "" : g.mPlateName;
    }

    public synchronized boolean isSelfGroupExistByPlateId(int plateId) {
        return group(plateId) != null;
    }

    public synchronized ArrayList<PbCodeInfo> getSelfGroupContractList(int plateId) {
        PbSelfGroup g = group(plateId);
        // Returns a copy, empty for an unknown group, so callers can change it without touching
        // the group.
        return g == null ? new ArrayList<>() : new ArrayList<>(g.getContractList());
    }

    public synchronized int getSelfGroupContractCount(int plateId) {
        PbSelfGroup g = group(plateId);
        return g == null ? 0 : g.getContractCount();
    }

    /** Every contract of every group (each once). */
    public synchronized ArrayList<PbCodeInfo> getAllSelfStockList() {
        load();
        ArrayList<PbCodeInfo> out = new ArrayList<>();
        for (PbSelfGroup g : groups) {
            for (PbCodeInfo c : g.getContractList()) {
                boolean seen = false;
                // Contracts count as the same when market id and code match; the first one met in
                // group order is kept. Example: groups [(1,A)] and [(1,A),(2,B)] give
                // [(1,A),(2,B)]. Each contract is checked against the whole output, so the time
                // grows with the square of the count.
                for (PbCodeInfo o : out) {
                    if (o.MarketID == c.MarketID && o.ContractID.equals(c.ContractID)) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    public synchronized boolean isExistInSelf(String code, short market) {
        // Scans the de-duplicated list; the short market must equal MarketID and the code must
        // match exactly.
        for (PbCodeInfo c : getAllSelfStockList()) {
            if (c.MarketID == market && c.ContractID.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isExistInSelfGroup(PbCodeInfo code, int plateId) {
        PbSelfGroup g = group(plateId);
        // A null contract is reported absent; otherwise a non-negative result from isContractExist
        // counts as present.
        return g != null && code != null && g.isContractExist(code) >= 0;
    }

    /**
     * Adds the contracts to the group (plate id, -1 for the default group); returns the number
     * added, or -1 when the group does not exist.
     */
    public synchronized int addToSelf(int plateId, int index, String code, ArrayList<PbCodeInfo> list) {
        // Any negative plate id selects the default group.
        PbSelfGroup g = group(plateId < 0 ? PbSelfGroup.PLATE_ID_DEFAULT_SELF : plateId);
        if (g == null || list == null) {
            return -1;
        }
        int added = 0;
        for (PbCodeInfo c : list) {
            // Contracts already in the group are skipped, so the result counts only new ones.
            // Example: three contracts with one already present returns 2.
            if (g.isContractExist(c) < 0) {
                g.addContract(c);
                added++;
            }
        }
        // Saved even when nothing was added.
        save();
        return added;
    }

    public synchronized void removeContractInGroup(PbCodeInfo code, int plateId) {
        PbSelfGroup g = group(plateId);
        if (g != null) {
            g.removeContract(code);
            save();
        }
    }

    public synchronized void updateContractInGroup(PbCodeInfo source, PbCodeInfo update, int plateId) {
        PbSelfGroup g = group(plateId);
        if (g != null) {
            g.updateContract(source, update);
            save();
        }
    }

    /** Adds an empty group after the others; returns its plate id. */
    public synchronized int addSelfGroup(String name) {
        load();
        // The new id is one above the highest existing id, and never below the default id plus
        // one. Example: ids D and D+2 give D+3. Deleting the highest group lets its id be given
        // out again.
        int plateId = PbSelfGroup.PLATE_ID_DEFAULT_SELF;
        for (PbSelfGroup g : groups) {
            plateId = Math.max(plateId, g.mPlateId);
        }
        plateId++;
        groups.add(new PbSelfGroup(plateId, name, new ArrayList<>()));
        save();
        return plateId;
    }

    public synchronized void renameSelfGroup(int plateId, String name) {
        PbSelfGroup g = group(plateId);
        if (g != null) {
            g.mPlateName = name;
            save();
        }
    }

    /** Removes a group with its contracts; the default group stays. */
    public synchronized void deleteSelfGroup(int plateId) {
        PbSelfGroup g = group(plateId);
        // The default group is never removed; isDefaultSelf is checked on the id passed in.
        if (g != null && !PbSelfGroup.isDefaultSelf(plateId)) {
            groups.remove(g);
            save();
        }
    }

    public synchronized void topContractInGroup(PbCodeInfo code, int plateId) {
        PbSelfGroup g = group(plateId);
        if (g != null) {
            g.topContract(code);
            save();
        }
    }

    /** The self-stock list's columns (the stock market's title settings). */
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
        return PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
    }

    public boolean isSupportCloudSelf() {
        // Cloud sync counts as available only when the config center holds a non-empty selfStock
        // serverUrl.
        return !PbGlobalData.getInstance().readFromConfigCenter("selfStock", "serverUrl").isEmpty();
    }

    private boolean cloudReady(PbCloudSelfListener l) {
        // An expired token is reported to the listener and stops the request; an unconfigured
        // service stops it without any callback.
        if (PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
            if (l != null) {
                l.onSelfAuthExpire();
            }
            return false;
        }
        return isSupportCloudSelf();
    }

    private String cloudUrl(String path) {
        return PbGlobalData.getInstance().readFromConfigCenter("selfStock", "serverUrl") + path;
    }

    /**
     * A reply of the cloud self-stock service: {"code":"0", ...} when done; HTTP 401 when the
     * cloud certification is no longer accepted.
     */
    private abstract static class CloudReply extends PbAsyncHttpResponseHandler {
        final PbCloudSelfListener l;

        CloudReply(PbCloudSelfListener l) {
            this.l = l;
        }

        abstract void done(JSONObject reply);

        abstract void fail();

        @Override
        public void onSuccess(int statusCode, String content) {
            Object json = content == null ? null : JSONValue.parse(content);
            // Only a JSON object whose code is the string "0" counts as done; anything else,
            // including text that does not parse, goes to fail().
            if (json instanceof JSONObject && "0".equals(((JSONObject) json).getAsString("code"))) {
                done((JSONObject) json);
            } else {
                fail();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A 401 calls onSelfAuthExpire in place of fail(), so the listener hears about the
            // certification and not a plain failure.
            if (error instanceof HttpResponseException && ((HttpResponseException) error).getStatusCode() == 401) {
                l.onSelfAuthExpire();
            } else {
                fail();
            }
        }
    }

    /** The time and device of the last upload (empty when the cloud holds none). */
    public void getLastUploadTime(PbCloudSelfListener l) {
        // Nothing is sent without a listener, since results reach the caller only through it.
        if (!cloudReady(l) || l == null) {
            return;
        }
        new PbAuthAsynHttpClient().get(cloudUrl("/self/lastUpload"), new CloudReply(l) {
            void done(JSONObject r) {
                l.onLastUploadTimeGet(r.getAsString("time"), r.getAsString("device"));
            }

            void fail() {
                // Any failure other than 401 is reported as an empty time and device, not through
                // a separate failure callback.
                l.onLastUploadTimeGet("", "");
            }
        });
    }

    /** Replaces the cloud's groups with the local ones. */
    public void uploadLocalSelfToCloud(PbCloudSelfListener l) {
        if (!cloudReady(l) || l == null) {
            return;
        }
        PbRequestParams params = new PbRequestParams();
        // Sends the device model and the groups as the same JSON text the file holds, form-encoded
        // by PbRequestParams.
        params.put("device", Build.MODEL);
        params.put("groups", groupsJson().toJSONString());
        new PbAuthAsynHttpClient().post(cloudUrl("/self/upload"), params, new CloudReply(l) {
            void done(JSONObject r) {
                l.onSelfUploadSuccess();
            }

            void fail() {
                l.onSelfUploadFail();
            }
        });
    }

    /** Replaces the local groups with the cloud's. */
    public void downloadCloudSelfToLocal(PbCloudSelfListener l) {
        if (!cloudReady(l) || l == null) {
            return;
        }
        new PbAuthAsynHttpClient().get(cloudUrl("/self/download"), new CloudReply(l) {
            void done(JSONObject r) {
                // The groups field holds JSON text, which is parsed a second time here.
                Object cloud = JSONValue.parse(String.valueOf(r.getAsString("groups")));
                // A missing, non-array or empty list reports no data and leaves the local groups
                // as they were.
                if (!(cloud instanceof JSONArray) || ((JSONArray) cloud).isEmpty()) {
                    l.onSelfDownloadSuccessNoData();
                    return;
                }
                // Clearing, refilling and saving under the manager's lock keeps other synchronized
                // calls from seeing a half-filled list; loaded stays set, so the file is not read
                // again.
                synchronized (PbNewSelfDataManager.this) {
                    groups.clear();
                    readGroups(cloud);
                    save();
                }
                // The listener is called after the lock is released.
                l.onSelfDownloadSuccess();
            }

            void fail() {
                l.onSelfDownloadFail();
            }
        });
    }
}
