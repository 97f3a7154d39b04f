/*
 * Holds page-open commands in a lock-free queue and runs an optional hook after each enqueue so
 * the consumer can schedule a drain.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Page-open commands waiting for PbUILoopThread.
 */
public class PbUILoopQueue {
    private final ConcurrentLinkedQueue<PbUICommand> queue = new ConcurrentLinkedQueue<>();
    private Runnable onEnqueue;

    public void enqueue(PbUICommand command) {
        queue.add(command);
        // Read once so a concurrent setOnEnqueue(null) cannot clear it between the check and the
        // run.
        Runnable r = onEnqueue;
        if (r != null) {
            r.run();
        }
    }

    public PbUICommand getCommand() {
        return queue.poll();
    }

    void setOnEnqueue(Runnable r) {
        onEnqueue = r;
    }
}
