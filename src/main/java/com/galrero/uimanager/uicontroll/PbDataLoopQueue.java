package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Blocking queue of data commands; getCommand waits up to a second and gives null when none came,
 * so a worker loop can see its running flag.
 */
public class PbDataLoopQueue {
    private final LinkedBlockingQueue<PbDataCommand> queue = new LinkedBlockingQueue<>();

    public void enqueue(PbDataCommand command) {
        if (command != null) {
            queue.add(command);
        }
    }

    public PbDataCommand getCommand() {
        try {
            return queue.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
