// Stand-in for the native trade speed-test module (PbModuleTradeSpeed): lists the trade servers
// of the company's tradeserver.cfg (one "name,ip,port" per line) as JSON; it measures nothing.
package com.galrero.tradespeedunit;

import android.content.Context;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PbTradeSpeedService {
    private final Context context;

    public PbTradeSpeedService(Context context) {
        this.context = context;
    }

    /** Copies the server list JSON into buf when it is big enough; returns its length. */
    public int TSP_GetServerFromFile(int size, byte[] buf) {
        JSONArray list = new JSONArray();
        File f = new File(context.getFilesDir(), PbGlobalData.CONF_PATH + "/tradeserver.cfg");
        if (f.isFile()) {
            try {
                for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    String[] p = line.trim().split(",");
                    if (p.length >= 3) {
                        JSONObject o = new JSONObject();
                        o.put("name", p[0]);
                        o.put("ip", p[1]);
                        o.put("port", p[2]);
                        list.add(o);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        byte[] b = list.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (buf != null && size > b.length) {
            System.arraycopy(b, 0, buf, 0, b.length);
        }
        return b.length;
    }
}
