/*
 * Reports whether an executable file named su exists, first in a fixed list of system directories
 * and then in each directory of the PATH environment variable. Any exception thrown during the
 * checks makes the result false.
 */
package com.galrero.pbmobile.utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PbExcuteAsRoot {

    //判断是否已经Root
    //若已经Root  那么获取到的su返回一定是true
    public static boolean isRootSystem() {
        try {
            // The PATH scan runs only when none of the fixed directories holds su.
            return checkSuInStandardPaths() || checkSuInPathDirectories();
        } catch (Exception e) {
            return false;
        }
    }

    // 检查常见的su路径
    private static boolean checkSuInStandardPaths() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

        try {
            for (int i = 0; i < paths.length; i++) {
                File suFile = new File(paths[i] + "su");
                if (suFile.exists() && suFile.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    // 通过 PATH 环境变量检查是否能执行 su
    private static boolean checkSuInPathDirectories() {
        // This call sits outside the try, so if PATH is unset the exception from getenv's null
        // result reaches isRootSystem, which returns false.
        List<String> paths = getPathDirectories();

        try {
            for (int i = 0; i < paths.size(); i++) {
                File suFile = new File(paths.get(i), "su");
                if (suFile.exists() && suFile.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    // 获取 PATH 环境变量对应的目录列表
    private static List<String> getPathDirectories() {
        return Arrays.asList(System.getenv("PATH").split(":"));
    }
}
