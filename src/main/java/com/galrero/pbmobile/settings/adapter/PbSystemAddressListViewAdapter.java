/*
 * Shows the trade addresses by position, each with the name and the IPv6 address at the same index
 * when present. It adds the speed result stored for the address string and a marker on
 * currentIndex. In test mode, the first getView with no results starts a speed test. Each address
 * is then measured on a single background thread, one after another, and each result is posted
 * through mainHandler, which stores it in speedResults on the main thread and redraws the list.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The trade server addresses ("ip:port") with their names; the one in use is marked. In test
 * mode (isForTest) each address is speed-tested: the time a TCP connection to it takes, shown in
 * ms, or "超时" when it cannot be reached within 3 s.
 */
public class PbSystemAddressListViewAdapter extends BaseAdapter {

    /**
     * Used as the connect timeout and also as the idle time after which the test thread ends.
     */
    static final int CONNECT_TIMEOUT_MS = 3000;

    public boolean isForTest = false;

    private final Context context;
    private final ArrayList<String> names;
    private final ArrayList<String> addresses;
    private final ArrayList<String> ipv6Addresses;
    /**
     * -1 marks no row.
     */
    private int currentIndex = -1;
    /**
     * Keyed by the address string, so two equal addresses share one result.
     */
    private final HashMap<String, String> speedResults = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public PbSystemAddressListViewAdapter(Context context, ArrayList<String> names, ArrayList<String> addresses,
                                          ArrayList<String> ipv6Addresses) {
        this.context = context;
        // A null list becomes empty. Names and IPv6 addresses may be shorter than addresses, and
        // getView checks their sizes.
        this.names = names == null ? new ArrayList<>() : names;
        this.addresses = addresses == null ? new ArrayList<>() : addresses;
        this.ipv6Addresses = ipv6Addresses == null ? new ArrayList<>() : ipv6Addresses;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Tests every address on a background thread; the list updates as results arrive.
     */
    public void startSpeedTest() {
        // The executor is made once, with one thread and an unbounded queue, so the tests run one
        // at a time in list order. allowCoreThreadTimeOut lets that thread end after 3 s with no
        // work.
        if (executor == null) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        // Loops over a copy of the list. Each address is marked "测速中" before its test is queued,
        // which makes the map non-empty right away and keeps getView from starting another round.
        // A call made while the map already has entries queues every address again.
        for (final String address : new ArrayList<>(addresses)) {
            speedResults.put(address, "测速中");
            executor.execute(() -> {
                final String result = measure(address);
                mainHandler.post(() -> {
                    speedResults.put(address, result);
                    notifyDataSetChanged();
                });
            });
        }
        notifyDataSetChanged();
    }

    static String measure(String address) {
        // Splits at the last colon, so the host part may itself contain colons. For example,
        // "h:7000" gives host "h" and port 7000. A colon at index 0 or no colon (or a null
        // address) means there is no host, and the result is "地址错误".
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            return "地址错误";
        }
        String host = address.substring(0, colon);
        int port;
        try {
            port = Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            return "地址错误";
        }
        // Timing starts before the InetSocketAddress is built, so any name lookup counts in the
        // figure. For example, 42,500,000 ns of elapsed time shows as "42ms". Any IOException from
        // connect, a timeout among them, shows as "超时".
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return ((System.nanoTime() - start) / 1000000L) + "ms";
        } catch (IOException e) {
            return "超时";
        }
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts the test only while no results exist, so the many getView calls of one redraw
        // start it at most once.
        if (isForTest && speedResults.isEmpty() && !addresses.isEmpty()) {
            startSpeedTest();
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 24, 32, 24);
        String address = addresses.get(position);
        StringBuilder text = new StringBuilder();
        if (position < names.size()) {
            text.append(names.get(position)).append("  ");
        }
        text.append(address);
        // An empty IPv6 entry adds no second line.
        if (position < ipv6Addresses.size() && !ipv6Addresses.get(position).isEmpty()) {
            text.append("\n").append(ipv6Addresses.get(position));
        }
        String speed = speedResults.get(address);
        if (speed != null) {
            text.append("  ").append(speed);
        }
        if (position == currentIndex) {
            text.append("  (当前)");
        }
        // The current row gets a distinct colour and other rows dark grey. The colour is set on
        // every call because the TextView may be reused from another position.
        view.setTextColor(position == currentIndex ? Color.parseColor("#3B7CD6") : Color.DKGRAY);
        view.setText(text);
        return view;
    }
}
