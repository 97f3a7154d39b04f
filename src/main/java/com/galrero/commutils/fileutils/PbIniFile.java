/*
 * Parses ini text into a map of sections, each a map of keys to trimmed values. Every load empties
 * the map first, so a load replaces the previous file. The constructor and setFilePathAndName read
 * through PbFileService, with its asset fallback. setFilePath first requires a real file in the
 * files directory and otherwise leaves the map empty.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an ini file ([section] and key=value lines). new PbIniFile(ctx, name) reads name from the
 * files directory when it is there, else from the assets; setFilePath(ctx, name) reads the
 * files-directory copy; setFilePathAndName(ctx, path) reads a path relative to the files directory
 * (falling back to the assets like every read by path).
 */
public class PbIniFile {
    /**
     * Section names and keys are case-sensitive, and keys keep file order within a section.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public PbIniFile() {
    }

    public PbIniFile(Context context, String name) {
        setFilePathAndName(context, name);
    }

    public void setFilePath(Context context, String name) {
        if (!new java.io.File(context.getFilesDir(), name).isFile()) {
            sections.clear();
            return;
        }
        setFilePathAndName(context, name);
    }

    public void setFilePathAndName(Context context, String path) {
        sections.clear();
        String text = new PbFileService(context).readFileWithPath(path);
        if (text != null) {
            parse(text);
        }
    }

    private void parse(String text) {
        // A leading byte order mark is dropped, so the first line still parses as a section
        // header.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        Map<String, String> current = null;
        try (BufferedReader r = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A repeated section header adds to the same section.
                    current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<>());
                } else if (current != null) {
                    int eq = line.indexOf('=');
                    // Lines without '=', or starting with it, are skipped; a repeated key keeps
                    // its last value, so a=1 then a=2 gives "2".
                    if (eq > 0) {
                        current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
        } catch (java.io.IOException ignored) {
        }
    }

    public String ReadString(String section, String key, String def) {
        Map<String, String> s = sections.get(section);
        if (s == null) {
            return def;
        }
        String v = s.get(key);
        // An empty value comes back as "", not as def.
        return v == null ? def : v;
    }

    public int ReadInt(String section, String key, int def) {
        String v = ReadString(section, key, null);
        if (v == null) {
            return def;
        }
        try {
            // "1.5" or "abc" give def.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
