/*
 * Told when a project starts, each time a task finishes, and at the project's end.
 */
package com.galrero.pbkit.startup.task;

public interface OnPbProjectExecuteListener {
    void onProjectStart();

    void onTaskFinish(String taskId);

    void onProjectFinish();
}
