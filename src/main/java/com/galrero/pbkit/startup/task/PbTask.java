package com.galrero.pbkit.startup.task;

/**
 * A startup task: run() starts it, and it calls finish() when its work is done (at once or from a
 * later callback); tasks that come after it start then.
 */
public abstract class PbTask {
    private final String id;
    private Runnable onFinished;
    private boolean finished;

    protected PbTask(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract void run();

    protected void finish() {
        Runnable r;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            r = onFinished;
        }
        if (r != null) {
            r.run();
        }
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    void setOnFinished(Runnable r) {
        onFinished = r;
    }
}
