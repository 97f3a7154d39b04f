/*
 * Orders prioritized tasks: each carries a priority, normal by default, and a creation time;
 * compareTo compares priority values, falling back to creation time on a tie, so a priority queue
 * yields lower values first and older tasks first among equals.
 */
package com.zenbenia.data.util.simplethread;

import androidx.annotation.NonNull;

/**
 * Description: 自定义Runnable类<br>
 */
public abstract class SimpleRunnable implements Comparable<SimpleRunnable>, Runnable {
    private TaskPriority taskPriority = TaskPriority.NORMAL;      // 新建任务默认为普通等级
    private long createTime;

    public SimpleRunnable() {
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Keeps the source's creation time instead of stamping a new one, so a wrapper sorts where the
     * original did.
     */
    public SimpleRunnable(SimpleRunnable simpleRunnable) {
        this.taskPriority = simpleRunnable.taskPriority;
        this.createTime = simpleRunnable.createTime;
    }

    public SimpleRunnable(TaskPriority taskPriority) {
        this.taskPriority = taskPriority;
        createTime = System.currentTimeMillis();
    }

    @Override
    public int compareTo(@NonNull SimpleRunnable simpleRunnable) {
        //先进行优先级比较，确定顺序相同时进行创建时间比较
        if ((this.taskPriority.getPriorityValue() - simpleRunnable.taskPriority.getPriorityValue()) != 0) {
            return this.taskPriority.getPriorityValue() - simpleRunnable.taskPriority.getPriorityValue();
        } else {
            return (int) (this.createTime - simpleRunnable.createTime);
        }
    }
}
