/*
 * Collects timing stamps measured from a start point and writes them on a background thread to a
 * text file in a StampLog folder under the app cache directory. resetFirstStamp starts the clock
 * and clears the list, stampTime appends labelled elapsed milliseconds, and dumpStampFile hands
 * the list to a new thread that writes one line per stamp. Each public method first checks
 * isEnabled, which returns false, so none of them records or writes anything.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

import com.galrero.pbkit.config.local.PbCacheManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.impl.cookie.DateUtils;

public class PbStampUtil {
    /**
     * Pattern for the time appended to the file name, which becomes
     * "<filename>-<year>-<month>-<day>-<hour>-<minute>-<second>.txt".
     */
    static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    static final String LOG_DIR;
    /**
     * Created lazily by getInstance on its first call.
     */
    static PbStampUtil instance;
    /**
     * Start time in milliseconds, set by resetFirstStamp, that stampTime subtracts from the
     * current time.
     */
    long firstStampTime;
    ArrayList<String> stamps = new ArrayList<>();

    public static PbStampUtil getInstance() {
        if (instance == null) {
            instance = new PbStampUtil();
        }
        return instance;
    }

    private PbStampUtil() {
    }

    public void resetFirstStamp(Context context, String desc) {
        if (isEnabled()) {
            this.firstStampTime = System.currentTimeMillis();
            this.stamps.clear();
            if (desc != null) {
                this.stamps.add(desc);
            }
        }
    }

    public void stampTime(String desc) {
        if (isEnabled()) {
            // Example: with the clock started 1500 ms earlier, stampTime("load") adds the line
            // "load : 1500".
            String timeStamp = desc + " : " + (System.currentTimeMillis() - this.firstStampTime);
            if (this.stamps == null) {
                this.stamps = new ArrayList<>();
            }
            this.stamps.add(timeStamp);
        }
    }

    public void dumpStampFile(Context context, String filename, boolean delay) {
        // Writing happens only when delay is true; passing false writes nothing.
        if (isEnabled() && delay) {
            dumpInThread(this.stamps, filename);
        }
    }

    /**
     * Skips a null or empty list. The time for the file name is taken here on the calling thread,
     * before the writer thread starts.
     */
    private void dumpInThread(ArrayList<String> stamps2, String filename) {
        if (stamps2 != null && stamps2.size() != 0) {
            final String timeStamp = DateUtils.formatDate(Calendar.getInstance().getTime(), DATE_FORMAT);
            final ArrayList<String> arrayList = stamps2;
            final String str = filename;
            new Thread(new Runnable() {
                public void run() {
                    PbStampUtil.writeStampFile(arrayList, str, timeStamp);
                }
            }).start();
        }
    }

    // Time stamping is switched off
    private boolean isEnabled() {
        return false;
    }

    /**
     * Joins the stamps with newlines and writes them out, creating the folder first if needed.
     * Errors are only printed.
     */
    private static void writeStampFile(ArrayList stamps2, String filename, String timeStamp) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < stamps2.size(); i++) {
            sb.append((String) stamps2.get(i));
            sb.append("\n");
        }
        File logDir = new File(LOG_DIR);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File file = new File(logDir, filename + "-" + timeStamp + ".txt");
        try {
            BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file));
            for (char c : sb.toString().toCharArray()) {
                fileWriter.append(c);
            }
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Runs once when the class is loaded, so LOG_DIR is fixed from the cache directory
        // reported at that moment.
        StringBuilder sb = new StringBuilder();
        sb.append(PbCacheManager.getInstance().getPbMobileCacheDir());
        sb.append("/StampLog/");
        LOG_DIR = sb.toString();
    }
}
