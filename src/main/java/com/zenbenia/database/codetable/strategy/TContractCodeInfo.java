/*
 * Keeps the contract code table in a local greenDAO table. saveDataToDB pulls every contract
 * record from the native layer and parses each one into a ContractEntity queued in a list. It then
 * writes the list in a single insertOrReplaceInTx call and records the finished update with
 * CodeTable. exportData packs the rows of one update id back into 174-byte little-endian records
 * in the parse order. getUpdateFlag applies the same 8:10 / 20:10 staleness test, but answers with
 * three bits together when the table is current.
 */
package com.zenbenia.database.codetable.strategy;

import android.content.Context;

import com.zenbenia.data.api.DataApiManager;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.ObjectToByteUtil;
import com.zenbenia.data.util.ParseUtil;
import com.zenbenia.database.DatabaseManager;
import com.zenbenia.database.codetable.CodeTable;
import com.zenbenia.database.codetable.recorder.CodeTableRecorder;
import com.zenbenia.database.entity.ContractEntity;
import com.zenbenia.database.entity.UpdateState;
import com.zenbenia.database.gen.TContractDao;
import com.star.mobile.SByteObject;
import com.star.mobile.UnixJNI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TContractCodeInfo implements ICodeInfo {

    /**
     * Created once with a null buffer and re-pointed at each record by clearWrap, so one parser
     * serves every record.
     */
    private ParseUtil parser;
    /**
     * Collects entities across saveContract calls. saveDataToDB clears it before parsing and
     * bulk-writes it afterwards, so it keeps the last import's entities until the next import.
     */
    List<ContractEntity> contracts;
    public TContractCodeInfo() {
        parser = ParseUtil.wrap(null);
        contracts = new ArrayList<>();
    }

    /**
     * Reads 21 + 51 + 51 + 51 = 174 bytes in this order: number, name, a language name, then
     * ContractExp. The language name is stored in CHSName, ENUName or CHTName for types 0, 2 or 1.
     * The entity is only queued here, not written.
     */
    private void saveContract(Context context, byte[] data, int languageType, long updateId) {
        if (context == null) return;
        parser.clearWrap(data);
        ContractEntity contract = new ContractEntity();
        contract.setContractNo(parser.getString(21));
        contract.setContractName(parser.getString(51));
        if (languageType == 0) {
            contract.setCHSName(parser.getString(51));
        } else if (languageType == 2) {
            contract.setENUName(parser.getString(51));
        } else if (languageType == 1) {
            contract.setCHTName(parser.getString(51));
        }
        contract.setContractExp(parser.getString(51));
        contract.setUpdateId(Long.valueOf(updateId));
        contracts.add(contract);
    }

    @Override
    public int getUpdateFlag(UpdateState state) {
        if (!state.isValid()) return 0;
        if (state.getLanguageType() != EsDataApi.getLanguageType()) return 0;

        Date lastUpdateTime = state.getUpdateTime();
        Calendar calendar = Calendar.getInstance();
        int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = calendar.get(Calendar.YEAR);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(lastUpdateTime);
        int updateDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int updateYear = calendar.get(Calendar.YEAR);
        int updateHour = calendar.get(Calendar.HOUR_OF_DAY);
        int updateMinute = calendar.get(Calendar.MINUTE);
        calendar.clear();
        // Stale when the last update was on another day or missed the 8:10 / 20:10 refresh
        int updateFlag = 0;
        if (todayYear == updateYear && todayDayOfYear == updateDayOfYear) {
            if ((currentHour == 8 && currentMinute >= 10) || currentHour > 8) {
                updateFlag |= (updateHour < 8 || (updateHour == 8 && updateMinute < 10)) ? 1 : 0;
            }
            if ((currentHour == 20 && currentMinute >= 10) || currentHour > 20) {
                updateFlag |= (updateHour < 20 || (updateHour == 20 && updateMinute < 10)) ? 1 : 0;
            }
        } else {
            updateFlag = 1;
        }
        // A current table yields (1 << 3) + (1 << 4) + (1 << 6) = 8 + 16 + 64 = 88, and a stale
        // one yields 0.
        updateFlag = updateFlag == 0 ? (1 << getBitIndex()) + (1 << 4) + (1 << 6) : 0;
        EsLog.d("TContractCodeInfo", "update code : %d", updateFlag);
        return updateFlag;
    }

    @Override
    public void saveDataToDB() {
        Context context = DataApiManager.getInstance().getContext();
        if (context == null) return;
        SByteObject object = UnixJNI.S_GetAllQContractData();
        EsLog.d("TContractCodeInfo", "saveDataToDB, object is null " + (object == null));
        if (object != null) {
            int num = object.getNum();
            EsLog.d("TContractCodeInfo", "object num : " + num);
            if (num > 0) {
                long updateId = CodeTable.getInstance().saveSateBeforeUpdate(context, "TContract");
                int len = object.getLen();
                byte[] data = new byte[len];
                int offset = 0;
                // Read once, so every record of this import lands in the same language column.
                int languageType = EsDataApi.getLanguageType();
                EsLog.d("TContractCodeInfo", "start to update contract data by " + updateId);
                contracts.clear();
                while (offset < num) {
                    // Uses the same back-to-back layout, with record i starting at i*len. The
                    // shared data array is reused because each record is parsed before the next
                    // copy.
                    System.arraycopy(object.getData(), offset*len, data, 0, len);
                    saveContract(context, data, languageType, updateId);
                    ++offset;
                }
                // Writes all queued entities in one transaction, before the update is marked
                // finished.
                DatabaseManager.getInstance().getDaoSession().getTContractDao().insertOrReplaceInTx(contracts);
                CodeTable.getInstance().saveStateAfterUpdate(context, updateId);
                EsLog.d("TContractCodeInfo", "finished to update contract data by " + updateId);
            }
        }
    }

    @Override
    public void registerTable(CodeTableRecorder recorder) {
        recorder.addTable("TContract");
    }

    @Override
    public byte[] exportData(long updateId) {
        Context context = DataApiManager.getInstance().getContext();
        if (context == null) return null;
        List<ContractEntity> contractEntities = DatabaseManager.getInstance()
                .getDaoSession().getTContractDao().queryBuilder()
                .where(TContractDao.Properties.UpdateId.eq(updateId))
                .list();
        if (contractEntities == null) return null;
        // 174 bytes per entity, which is the 21 + 51 + 51 + 51 widths written below. With no
        // matching rows the size is 0 and a zero-length array is returned.
        ByteBuffer buffer = ByteBuffer.allocate(174*contractEntities.size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (ContractEntity contract : contractEntities) {
            if (contract == null) continue;
            String contractNo = contract.getContractNo();
            String contractName = contract.getContractName();
            String chsName = "";
            // Despite its name, chsName holds whichever language column matches; for any other
            // type it stays the empty string.
            int languageType = EsDataApi.getLanguageType();
            if (languageType == 0) {
                chsName = contract.getCHSName();
            } else if (languageType == 2) {
                chsName = contract.getENUName();
            } else if (languageType == 1) {
                chsName = contract.getCHTName();
            }
            String contractExp = contract.getContractExp();
            buffer.put(ObjectToByteUtil.stringToByte(contractNo, 21));
            buffer.put(ObjectToByteUtil.stringToByte(contractName, 51));
            buffer.put(ObjectToByteUtil.stringToByte(chsName, 51));
            buffer.put(ObjectToByteUtil.stringToByte(contractExp, 51));
        }
        return buffer.array();
    }

    /**
     * Bit 3 is the first of the three bits getUpdateFlag returns.
     */
    public int getBitIndex() {
        return 3;
    }
}
