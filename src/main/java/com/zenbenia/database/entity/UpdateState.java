/*
 * Holds one table's update record, set only through the constructor and with no setters.
 * CodeTableRecorder.getState builds it from stored values or their defaults.
 */
package com.zenbenia.database.entity;

import java.util.Date;

/**
 * When a code table was last filled, under which language, and whether that fill completed.
 */
public class UpdateState {
    private String tableName;
    private long updateId;
    private boolean valid;
    private int languageType;
    /**
     * getUpdateTime returns this Date object itself, so changing the returned object changes the
     * state.
     */
    private Date updateTime;

    public UpdateState(String tableName, long updateId, boolean valid, int languageType, Date updateTime) {
        this.tableName = tableName;
        this.updateId = updateId;
        this.valid = valid;
        this.languageType = languageType;
        this.updateTime = updateTime;
    }

    public String getTableName() {
        return tableName;
    }

    public long getUpdateId() {
        return updateId;
    }

    public boolean isValid() {
        return valid;
    }

    public int getLanguageType() {
        return languageType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}
