/*
 * Runs a set of tasks as a dependency graph. The Builder records, for each task, the tasks it must
 * wait for; start() links each task's finish back into the project and then launches every task
 * whose prerequisites are done. Each finished task causes another scan that launches the newly
 * ready tasks, until all have finished and the project reports once to its listener and monitor.
 * Each task's record first holds its start timestamp and is replaced by the elapsed milliseconds
 * when the task finishes.
 */
package com.galrero.pbkit.startup.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of startup tasks with their order: a task starts once every task it comes after has
 * finished; the project finishes when all have.
 */
public class PbProject {
    private final String name;
    /**
     * An insertion-ordered map from each task to the tasks it waits for, so ready tasks start in
     * the order they were added.
     */
    private final LinkedHashMap<PbTask, List<PbTask>> tasks;
    private final OnPbProjectExecuteListener listener;
    private final OnPbGetMonitorRecordCallback monitor;
    private final Map<String, Long> records = new ConcurrentHashMap<>();
    private long startTime;

    private PbProject(Builder b) {
        this.name = b.name;
        this.tasks = b.tasks;
        this.listener = b.listener;
        this.monitor = b.monitor;
    }

    public String getName() {
        return name;
    }

    void start() {
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onProjectStart();
        }
        for (final PbTask t : tasks.keySet()) {
            // Callbacks are set before any task runs, so a task that finishes inside its own run()
            // is already linked.
            t.setOnFinished(new Runnable() {
                @Override
                public void run() {
                    onTaskDone(t);
                }
            });
        }
        startReady();
        // With no tasks nothing ever finishes, so the project ends here.
        if (tasks.isEmpty()) {
            finishProject();
        }
    }

    /**
     * Tasks already launched; keeps a task from starting twice when several finish callbacks scan
     * again.
     */
    private final ArrayList<PbTask> started = new ArrayList<>();
    /**
     * Keeps the end from being reported twice when two tasks finish at about the same time.
     */
    private boolean projectDone;

    private void startReady() {
        ArrayList<PbTask> ready = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<PbTask, List<PbTask>> e : tasks.entrySet()) {
                if (started.contains(e.getKey())) {
                    continue;
                }
                boolean ok = true;
                for (PbTask before : e.getValue()) {
                    if (!before.isFinished()) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    started.add(e.getKey());
                    ready.add(e.getKey());
                }
            }
        }
        // Tasks run outside the lock, because a task may finish inside run() and come back through
        // onTaskDone into startReady.
        for (PbTask t : ready) {
            records.put(t.getId(), System.currentTimeMillis());
            t.run();
        }
    }

    private void onTaskDone(PbTask t) {
        Long begin = records.get(t.getId());
        if (begin != null) {
            // Example: a task started at 1000 ms and finished at 1250 ms leaves a record of 250.
            records.put(t.getId(), System.currentTimeMillis() - begin);
        }
        if (listener != null) {
            listener.onTaskFinish(t.getId());
        }
        boolean all;
        synchronized (this) {
            all = true;
            for (PbTask x : tasks.keySet()) {
                if (!x.isFinished()) {
                    all = false;
                    break;
                }
            }
            if (all) {
                if (projectDone) {
                    return;
                }
                projectDone = true;
            }
        }
        if (all) {
            finishProject();
        } else {
            startReady();
        }
    }

    private void finishProject() {
        if (monitor != null) {
            monitor.onGetTaskExecuteRecord(records);
            monitor.onGetProjectExecuteTime(System.currentTimeMillis() - startTime);
        }
        if (listener != null) {
            listener.onProjectFinish();
        }
    }

    public static class Builder {
        private String name = "";
        private final LinkedHashMap<PbTask, List<PbTask>> tasks = new LinkedHashMap<>();
        private OnPbProjectExecuteListener listener;
        private OnPbGetMonitorRecordCallback monitor;
        private PbTask last;

        public Builder add(PbTask task) {
            tasks.put(task, new ArrayList<>());
            last = task;
            return this;
        }

        /**
         * Adds prerequisites to the task added last; called before any add() it does nothing.
         * Example: add(a).add(b).after(a) makes b wait for a.
         */
        public Builder after(PbTask... before) {
            if (last != null) {
                for (PbTask b : before) {
                    tasks.get(last).add(b);
                }
            }
            return this;
        }

        public Builder setProjectName(String name) {
            this.name = name;
            return this;
        }

        public Builder setOnProjectExecuteListener(OnPbProjectExecuteListener l) {
            this.listener = l;
            return this;
        }

        public Builder setOnGetMonitorRecordCallback(OnPbGetMonitorRecordCallback m) {
            this.monitor = m;
            return this;
        }

        public PbProject create() {
            return new PbProject(this);
        }
    }
}
