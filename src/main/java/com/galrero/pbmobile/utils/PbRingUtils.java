/*
 * Plays the sound and vibration for trading and network alerts and lets each one be stopped by id.
 * alert reads the per-type settings from the MySettingConfig preferences and starts vibration and
 * the ring. When ring mode is off, it also schedules that same step every ringInterval seconds on
 * a one-thread scheduler. cancelAlert stops whatever is playing or vibrating and drops that id's
 * scheduled repeat. A ring is either a device notification sound, found by its title, or an asset
 * file under rings/, found through PackagePbSound.json. The _from_local suffix on the saved name
 * picks between the two, and one MediaPlayer and one Vibrator are shared by every alert.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.PbMobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 提醒音和震动的工具类
 */
public class PbRingUtils {
    final int maxAlertCount = 100;


    private static final String LOCAL_RING_SUFFIX = "_from_local";
    /**
     * volatile pairs with the double-checked lock in getInstance so another thread never sees a
     * partly built instance.
     */
    private static volatile PbRingUtils instance;
    /**
     * Live alerts keyed by id; cancelAlert removes an entry once its repeat is dropped.
     */
    SparseArray<AlertAction> alertActions = new SparseArray<>();

    /**
     * Shared by all alerts, so starting a different ring stops the one already sounding.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Alert type of the ring most recently started, written by isSameRingPlaying.
     */
    int lastRingType;
    Vibrator vibrator;
    /**
     * A single thread, so repeat steps run one after another and never on the caller's thread.
     */
    ScheduledThreadPoolExecutor scheduler;

    /**
     * Loaded on the first asset lookup and kept for the life of the singleton.
     */
    PackagePbSound localRingList;
    /**
     * incrementAndGet makes the first id 1, then 2, 3 and so on, unique across threads.
     */
    final AtomicInteger alertIdGenerator = new AtomicInteger(0);

    public static PbRingUtils getInstance() {
        if (instance == null) {
            synchronized (PbRingUtils.class) {
                if (instance == null) {
                    instance = new PbRingUtils();
                }
            }
        }
        return instance;
    }


    private PbRingUtils() {
        scheduler = new ScheduledThreadPoolExecutor(1);
        vibrator = (Vibrator) PbMobileApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }


    public interface ALERT {
        //委托返还提示音
        int ENTRUST_BACK = 1205;

        //成交返还提示音
        int DEAL_BACK = 1206;

        //可撤单返还提示音
        int CANCEL_BACK = 1207;

        //价格预警提示音
        int PRICE_WARNING = 1208;

        //网络提示音
        int NETWORK = 1209;

        //条件单提示
        int CONDITION = 1210;
    }

    /**
     * Notification sounds; used for the title lookup, the system ring list and the default
     * fallback.
     */
    static int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;

    public static Uri getRingToneUri(Context context, int position) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);
        // getRingtoneUri reads the manager's cursor and returns null until getCursor has loaded
        // it, so this call is needed although its result is unused.
        Cursor cursor = manager.getCursor();
        return manager.getRingtoneUri(position);
    }

    public static Uri getRingToneUri(Context context, String name) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);
        Cursor cursor = manager.getCursor();
        // Linear search by title where the first match wins; the cursor is closed even if
        // getRingtone throws.
        try {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                String title = manager.getRingtone(i).getTitle(context);
                if (title.equals(name)) {
                    return manager.getRingtoneUri(i);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 获取本地自带的铃声列表
     */
    public static PackagePbSound getLocalRingList(Context context) {
        // Never returns null. A missing or empty asset gives an empty object, and a parse or cast
        // failure keeps whatever was set before the exception.
        PackagePbSound packagePbSound = new PackagePbSound();
        String localRingsJson = PbFileService.getFromAssets(context, getRingDir() + "PackagePbSound.json");
        if (TextUtils.isEmpty(localRingsJson)) {
            return packagePbSound;
        }
        String json2 = new String(localRingsJson);
        try {
            JSONObject root = (JSONObject) JSONValue.parse(json2);
            if (root != null) {
                String title = (String) root.get("title");
                if (!TextUtils.isEmpty(title)) {
                    packagePbSound.setTitle(title);
                }
                JSONArray arr = (JSONArray) root.get("arr");
                if (arr != null) {
                    ArrayList<PackagePbSound.Arr> list = new ArrayList<>();
                    // Entries are added even when their fields are blank, so lookups must skip
                    // null names, as findRingFileName does.
                    for (Object object : arr) {
                        JSONObject obj = (JSONObject) object;
                        PackagePbSound.Arr item = new PackagePbSound.Arr();
                        String detail = (String) obj.get("detail");
                        String iphoneFileName = (String) obj.get("iphoneFileName");
                        String iphoneFileEName = (String) obj.get("iphoneFileEName");
                        if (!TextUtils.isEmpty(detail)) {
                            item.setDetail(detail);
                        }
                        if (!TextUtils.isEmpty(iphoneFileName)) {
                            item.setIphoneFileName(iphoneFileName);
                        }
                        if (!TextUtils.isEmpty(iphoneFileEName)) {
                            item.setIphoneFileEName(iphoneFileEName);
                        }
                        list.add(item);
                    }
                    // An empty array leaves arr unset, so getArr can return null.
                    if (list.size() > 0) {
                        packagePbSound.setArr(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packagePbSound;
    }

    /**
     * 获取系统铃声列表
     */
    public static List<Ringtone> getRingtoneList(Context context) {
        List<Ringtone> list = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);
        Cursor cursor = manager.getCursor();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            // getRingtone also needs the cursor loaded above; positions run from 0 to count minus
            // 1.
            list.add(manager.getRingtone(i));
        }
        cursor.close();
        return list;
    }


    public AlertAttrs getAlertAttrs(int alertType) {
        AlertAttrs alertAttrs = new AlertAttrs();
        // Defaults are ring off, empty ring name, vibration on, looping mode and the app's default
        // interval. On/off and ring name keys are per type, while mode and interval are shared by
        // all types.
        alertAttrs.ringOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", getPrefRingSettingOn(alertType), false);
        alertAttrs.ringName = PbPreferenceEngine.getInstance().getString("MySettingConfig", getPrefRingSettingType(alertType), "");
        alertAttrs.vibrateOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", getPrefVibSettingOn(alertType), true);
        alertAttrs.ringMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true);
        alertAttrs.ringInterval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "alert_setting_ring_interval_value", PbAppConstants.DEFAULT_ALERT_INTERVAL);
        alertAttrs.alertType = alertType;
        return alertAttrs;
    }


    private int nextAlertId() {
        return alertIdGenerator.incrementAndGet();
    }

    private long[] vibratePattern() {
        // No delay, then 200 ms of vibration and a 500 ms pause, so one cycle lasts 700 ms.
        return new long[]{0, 200, 500};
    }

    /**
     * 设定震动模式
     */
    private void vibrate(final Context context, final AlertAttrs alertAttrs) {
        //震动
        if (alertAttrs.vibrateOn) {
            // Repeat index 0 loops the pattern until cancelVibration; -1 plays it once, and later
            // repeats come from the scheduler.
            if (alertAttrs.ringMode) {
                vibrator.vibrate(vibratePattern(), 0);
            } else {
                vibrator.vibrate(vibratePattern(), -1);
            }
        }
        //声音
        if (alertAttrs.ringOn) {
            playRing(context, alertAttrs);
        }
    }

    public int alert(final Context context, final int alertType) {
        AlertAttrs alertAttrs = getAlertAttrs(alertType);
        AlertAction action = new AlertAction();
        // The settings are read once here, so a preference change does not affect the repeats of
        // an alert already running.
        int alertId = nextAlertId();
        action.attrs = alertAttrs;
        action.alertId = alertId;
        vibrate(context, alertAttrs);
        if (!alertAttrs.ringMode) {
            // The first repeat comes one interval after the immediate step. With interval 5 the
            // alert fires at 0, 5, 10 seconds and so on until cancelAlert. A stored interval of 0
            // or less makes scheduleAtFixedRate throw, and the alert is never recorded.
            action.scheduledTask = scheduler.scheduleAtFixedRate(() -> repeatAlert(context, alertAttrs), alertAttrs.ringInterval, alertAttrs.ringInterval, TimeUnit.SECONDS);
        }
        // Stored only after the task exists so cancelAlert can always reach it.
        alertActions.put(alertId, action);
        PbLog.d("PbRingUtils", " create a alert. type:" + alertType + " id:" + alertId);
        return alertId;
    }


    /**
     * Runs on the scheduler thread and repeats the whole vibrate-and-ring step.
     */
    private void repeatAlert(Context context, AlertAttrs alertAttrs) {
        vibrate(context, alertAttrs);
    }

    public void cancelAlert(int alertId) {
        // The player and vibrator are shared, so these stop the current sound and vibration even
        // when the id is unknown or belongs to another alert.
        stopPlayback();
        cancelVibration();

        AlertAction action = this.alertActions.get(alertId);
        if (action == null) {
            return;
        }
        if (action.scheduledTask != null) {
            // The future from this executor is also the queued Runnable, so remove takes the
            // periodic task off the queue for good. If it is not found there, for example while it
            // runs, cancel(true) stops further runs and interrupts the current one.
            boolean success = scheduler.remove((Runnable) action.scheduledTask);
            if (!success) {
                action.scheduledTask.cancel(true);
                PbLog.d("PbRingUtils", " scheduledThreadPoolExecutor removes task false");
            }
        }
        this.alertActions.remove(alertId);
        PbLog.d("PbRingUtils", " remove a alert. id:" + alertId);
    }


    /**
     * Shares the instance lock with playRing, so a stop cannot interleave with a player being set
     * up on the scheduler thread.
     */
    private synchronized void stopPlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelVibration() {
        if (vibrator != null) vibrator.cancel();
    }


    public boolean isRingFromLocal(String ringName) {
        // Matches the suffix anywhere in the name, not only at the end.
        return ringName.contains(LOCAL_RING_SUFFIX);
    }

    public String getSavedRingName(boolean isFromLocal, String ringName) {
        if (isFromLocal) {
            // Round trip: ("Bell", true) saves "Bell_from_local", and getShowName turns that back
            // into "Bell".
            return ringName + LOCAL_RING_SUFFIX;
        }
        return ringName;
    }

    public String getShowName(String savedName) {
        if (isRingFromLocal(savedName)) {
            return savedName.replace(LOCAL_RING_SUFFIX, "");
        }
        return savedName;
    }


    private synchronized void playRing(final Context context, final AlertAttrs alertAttrs) {
        // Skips the restart when the same type is already sounding, so a looping ring is not cut
        // and restarted by a repeat.
        if (!isSameRingPlaying(alertAttrs.alertType)) {
            String ringName = alertAttrs.ringName;
            boolean ringMode = alertAttrs.ringMode;
            boolean ringFromLocal = isRingFromLocal(ringName);
            if (!ringFromLocal) {
                playUriRing(context, ringName, ringMode);
            } else {
                // Asset rings are looked up by the name without the suffix, because
                // PackagePbSound.json lists entries under that name.
                playAssetRing(context, getShowName(ringName), ringMode);
            }
        }
    }

    protected boolean isSameRingPlaying(int alertType) {
        boolean isPlaying = false;
        try {

            // An exception from the player leaves isPlaying false, which counts as nothing
            // playing.
            isPlaying = mediaPlayer != null && mediaPlayer.isPlaying() && alertType == lastRingType;

        } catch (Exception e) {
        }
        if (isPlaying) {
            PbLog.d("PbRingUtils", "isSameRingPlaying true.");
            return true;
        } else {
            // Side effect: every "not playing" answer records this type as the current one before
            // the ring starts.
            lastRingType = alertType;
            PbLog.d("PbRingUtils", "isSameRingPlaying false. new type:" + lastRingType);
            return false;
        }
    }

    private void playUriRing(final Context context, final String ringName, final boolean ringMode) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to its idle state, which setDataSource requires; the
            // earlier source is dropped.
            mediaPlayer.reset();
            Uri uri = getRingToneUri(context, ringName);
            // No notification sound has this title, for example the empty default name: the
            // device's default notification sound plays, and nothing when it has none.
            if (uri == null) {
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
            }
            if (uri == null) {
                return;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // At zero alarm volume nothing is started, even though any previous ring was already
            // stopped above.
            if (streamVolume != 0) {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                // Loops only in ring mode; otherwise it plays once per scheduled repeat.
                mediaPlayer.setLooping(ringMode);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playAssetRing(final Context context, String ringName, final boolean ringMode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        String ringFileName = findRingFileName(context, ringName);
        // No matching asset means return before touching the player, so any ring already playing
        // keeps going.
        if (TextUtils.isEmpty(ringFileName)) {
            return;
        }
        try {
            String fullPath = getRingDir() + ringFileName;
            AssetFileDescriptor afd = context.getAssets().openFd(fullPath);
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed once setDataSource has returned, whether or not that call succeeded.
                afd.close();
            }
            // Asset rings use the music stream, while device sounds use the alarm stream.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(ringMode);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches ringName against iphoneFileName and returns that entry's iphoneFileEName; it returns
     * null when the list is empty or nothing matches.
     */
    private String findRingFileName(Context context, String ringName) {
        if (localRingList == null) {
            localRingList = getLocalRingList(context);
        }
        if (localRingList == null || localRingList.getArr() == null || localRingList.getArr().size() == 0) {
            return null;
        }
        List<PackagePbSound.Arr> arr = localRingList.getArr();
        String fileName = null;
        for (PackagePbSound.Arr obj : arr) {
            if (obj.getIphoneFileName() == null) continue;
            if (ringName.equals(obj.getIphoneFileName())) {
                fileName = obj.getIphoneFileEName();
                break;
            }
        }
        return fileName;
    }

    /**
     * Maps the six ALERT codes to their ring-on preference keys; any other code yields null.
     */
    public static String getPrefRingSettingOn(int alert) {
        String ringSettingOn = null;
        switch (alert) {
            case ALERT.ENTRUST_BACK:
                ringSettingOn = "alert_setting_entrust_ring_on";
                break;
            case ALERT.DEAL_BACK:
                ringSettingOn = "alert_setting_deal_ring_on";
                break;
            case ALERT.CANCEL_BACK:
                ringSettingOn = "alert_setting_cancel_ring_on";
                break;
            case ALERT.PRICE_WARNING:
                ringSettingOn = "alert_setting_price_ring_on";
                break;
            case ALERT.NETWORK:
                ringSettingOn = "alert_setting_network_ring_on";
                break;
            case ALERT.CONDITION:
                ringSettingOn = "alert_setting_condition_ring_on";
                break;
        }
        return ringSettingOn;
    }

    /**
     * Same mapping, to the key that stores the chosen ring name.
     */
    public static String getPrefRingSettingType(int alert) {
        String ringSettingType = null;
        switch (alert) {
            case ALERT.ENTRUST_BACK:
                ringSettingType = "alert_setting_entrust_ring_type";
                break;
            case ALERT.DEAL_BACK:
                ringSettingType = "alert_setting_deal_ring_type";
                break;
            case ALERT.CANCEL_BACK:
                ringSettingType = "alert_setting_cancel_ring_type";
                break;
            case ALERT.PRICE_WARNING:
                ringSettingType = "alert_setting_price_ring_type";
                break;
            case ALERT.NETWORK:
                ringSettingType = "alert_setting_network_ring_type";
                break;
            case ALERT.CONDITION:
                ringSettingType = "alert_setting_condition_ring_type";
                break;
        }
        return ringSettingType;
    }

    /**
     * Same mapping, to the vibration-on key.
     */
    public static String getPrefVibSettingOn(int alert) {
        String vibSettingOn = null;
        switch (alert) {
            case ALERT.ENTRUST_BACK:
                vibSettingOn = "alert_setting_entrust_vib_open";
                break;
            case ALERT.DEAL_BACK:
                vibSettingOn = "alert_setting_deal_vib_open";
                break;
            case ALERT.CANCEL_BACK:
                vibSettingOn = "alert_setting_cancel_vib_open";
                break;
            case ALERT.PRICE_WARNING:
                vibSettingOn = "alert_setting_price_vib_open";
                break;
            case ALERT.NETWORK:
                vibSettingOn = "alert_setting_network_vib_open";
                break;
            case ALERT.CONDITION:
                vibSettingOn = "alert_setting_condition_vib_open";
                break;
        }
        return vibSettingOn;
    }

    /**
     * scheduledTask stays null when ring mode loops, because those alerts have no repeat to
     * cancel.
     */
    class AlertAction {
        int alertId;
        AlertAttrs attrs;
        Future scheduledTask;
    }

    class AlertAttrs {
        boolean ringOn;
        String ringName;
        boolean vibrateOn;
        //true 循环播放和震动，false 按间隔重复提醒
        boolean ringMode;
        int ringInterval;
        int alertType;
    }
    public interface SERVER_TYPE {
        //交易委托回报
        int SettingSoundWTHB = 0;
        //交易成交回报
        int SettingSoundCJHB = 1;
        //交易撤单回报
        int SettingSoundCDHB = 2;
        int SettingSoundWLDK = 3;
        int SettingSoundTJDHB = 4;
        //价格预警提醒
        int SettingSoundJGYJ = 5;
    }

    /**
     * Asset folder prefix for both the JSON list and the ring files it names.
     */
    public final static String getRingDir() {
        return "rings/";
    }

}
