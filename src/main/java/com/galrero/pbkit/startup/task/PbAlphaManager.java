/*
 * Queues projects, and on start() hands the queued ones to the main thread, where each one starts
 * in the order it was added.
 */
package com.galrero.pbkit.startup.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs the added startup projects, starting them on the main looper.
 */
public class PbAlphaManager {
    private static PbAlphaManager instance;
    private final ArrayList<PbProject> projects = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PbAlphaManager getInstance(Context context) {
        if (instance == null) {
            instance = new PbAlphaManager();
        }
        return instance;
    }

    public synchronized void addProject(PbProject project) {
        projects.add(project);
    }

    public void start() {
        final ArrayList<PbProject> toRun;
        synchronized (this) {
            // The queue is copied and cleared under the lock, so projects added later wait for the
            // next start(), and each queued project is taken by only one start() call.
            toRun = new ArrayList<>(projects);
            projects.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PbProject p : toRun) {
                    p.start();
                }
            }
        });
    }
}
