package com.zenbenia.database.codetable.strategy;

import com.zenbenia.database.codetable.recorder.CodeTableRecorder;
import com.zenbenia.database.entity.UpdateState;

/**
 * One code table kept in the database: when it is current, how it is filled from the engine
 * and how it is exported as the engine's records.
 */
public interface ICodeInfo {

    /** The table's bits of the update code when the stored table is current, else 0. */
    int getUpdateFlag(UpdateState state);

    void saveDataToDB();

    void registerTable(CodeTableRecorder recorder);

    byte[] exportData(long updateId);
}
