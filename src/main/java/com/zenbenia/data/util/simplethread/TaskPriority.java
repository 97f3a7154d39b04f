package com.zenbenia.data.util.simplethread;

/**
 * Priority of a background task; a smaller value runs first.
 */
public enum TaskPriority {
    HIGH(0), NORMAL(1), LOW(2);

    private final int priorityValue;

    TaskPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }
}
