/*
 * Reads and writes files by name. fileOf keeps an absolute path and puts any other name under the
 * app's files directory, and every method resolves its name through it. copyAssetFileToFiles
 * writes an asset under the same relative name, so later reads by path find that copy before the
 * asset. Read and write failures end in null, -1 or a log line; copyFile and copyAssetFileToFiles
 * throw instead.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app. A name or path that is not absolute is taken under the app's files directory;
 * the read-by-path calls fall back to the same path in the packaged assets, where the bundled
 * configuration lives until a newer copy is saved in the files directory.
 */
public class PbFileService {
    private final Context context;

    public PbFileService(Context context) {
        this.context = context;
    }

    /**
     * A relative name such as "cfg/a.ini" becomes filesDir/cfg/a.ini.
     */
    private File fileOf(String name) {
        File f = new File(name);
        if (f.isAbsolute()) {
            return f;
        }
        return new File(context.getFilesDir(), name);
    }

    private static String assetPath(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Returns null for a null path, for a relative path found neither as a file nor as an asset,
     * for a missing absolute path, and after a read error, which is logged.
     */
    public String readFileWithPath(String path) {
        if (path == null) {
            return null;
        }
        File f = fileOf(path);
        try {
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                }
            }
            // Only relative paths fall back to the assets; an absolute path that is not a file
            // gives null.
            if (!new File(path).isAbsolute()) {
                return getFromAssets(context, assetPath(path));
            }
        } catch (IOException e) {
            PbLog.e("PbFileService", "read " + path + ": " + e);
        }
        return null;
    }

    public void saveFileWithPath(String path, String content) {
        File f = fileOf(path);
        File dir = f.getParentFile();
        // Missing parent directories are created first; a null content writes an empty file,
        // replacing what was there.
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            PbLog.e("PbFileService", "save " + path + ": " + e);
        }
    }

    /**
     * Size in bytes, or -1 when the file does not exist.
     */
    public int getFileSize(String name) {
        File f = fileOf(name);
        // A directory or a missing name gives -1.
        return f.isFile() ? (int) f.length() : -1;
    }

    /**
     * Reads the file into buff; returns the byte count or -1.
     */
    public int readFile(String name, byte[] buff) {
        File f = fileOf(name);
        if (!f.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(f)) {
            int total = 0;
            int n;
            // Reads until buff is full or the stream ends; a longer file is cut at buff.length,
            // and an empty buff reads nothing and returns 0.
            while (total < buff.length && (n = in.read(buff, total, buff.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    public int saveToFile(String name, byte[] data, int len) {
        File f = fileOf(name);
        File dir = f.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // len must lie within data; the file is replaced, not appended to.
            out.write(data, 0, len);
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean deleteFile(String name) {
        // Returns false when the file is absent or could not be deleted.
        return fileOf(name).delete();
    }

    public void copyFile(InputStream in, String name) throws IOException {
        File f = fileOf(name);
        File dir = f.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The whole stream is read into memory first; in is not closed here and stays with the
            // caller.
            out.write(readAll(in));
        }
    }

    /**
     * Text of an asset, or null when it is absent.
     */
    public static String getFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyAssetFileToFiles(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            // The asset name is reused as the relative target name.
            new PbFileService(context).copyFile(in, name);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at the end of the stream (-1).
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
