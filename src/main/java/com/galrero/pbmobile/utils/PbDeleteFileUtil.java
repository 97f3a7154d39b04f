package com.galrero.pbmobile.utils;

import java.io.File;

public class PbDeleteFileUtil {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when the path is missing
     * or something could not be deleted.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
