/*
 * Receives a finished project's time for each task and its total time, in milliseconds.
 */
package com.galrero.pbkit.startup.task;

import java.util.Map;

public interface OnPbGetMonitorRecordCallback {
    void onGetTaskExecuteRecord(Map<String, Long> records);

    void onGetProjectExecuteTime(long executeTimes);
}
