/*
 * Keeps the commodity code table in a local greenDAO table. saveDataToDB pulls every commodity
 * record from the native layer through UnixJNI and parses each fixed-width record into a
 * Commodity2 row tagged with an update id. exportData packs the rows of one update id back into
 * little-endian bytes, in the same field order that saveCommodity reads. CodeTable brackets the
 * import: it issues the update id before any row is written, and it records the finished state
 * only after all records have passed through one transaction. getUpdateFlag uses the saved
 * UpdateState to decide whether the stored table is still current, and answers with this table's
 * bit or with 0.
 */
package com.zenbenia.database.codetable.strategy;

import android.content.Context;
import android.database.Cursor;

import com.zenbenia.data.api.DataApiManager;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.ObjectToByteUtil;
import com.zenbenia.data.util.ParseUtil;
import com.zenbenia.database.DatabaseManager;
import com.zenbenia.database.codetable.CodeTable;
import com.zenbenia.database.codetable.recorder.CodeTableRecorder;
import com.zenbenia.database.entity.Commodity2;
import com.zenbenia.database.entity.UpdateState;
import com.zenbenia.database.gen.TCommodityDao;
import com.star.mobile.SByteObject;
import com.star.mobile.UnixJNI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds no fields; every call works on locals and on the shared singletons DataApiManager,
 * CodeTable and DatabaseManager.
 */
public class TCommodityCodeInfo implements ICodeInfo {

    /**
     * Each get takes the next field of the record, so the reads must stay in exactly this order
     * and at these widths. exportData writes the same order, so any change here must be mirrored
     * there. Nothing is written when context is null.
     */
    private void saveCommodity(Context context, byte[] data, long updateId) {
        if (context == null) return;
        ParseUtil parser;
        parser = ParseUtil.wrap(data);
        Commodity2 commodity = new Commodity2();
        String instrumentNo = parser.getString(21);
        String exchangeNo = parser.getString(11);
        String currencyNo = parser.getString(11);
        commodity.setCommodityId(instrumentNo);
        commodity.setExchangeNo(exchangeNo);
        commodity.setCurrencyNo(currencyNo);
        String instrumentName = parser.getString(51);
        // Only language types 0, 1 and 2 store the name, into CHSName, CHTName and ENUName. Any
        // other value leaves all three unset, although the 51 name bytes have already been
        // consumed.
        switch (EsDataApi.getLanguageType()) {
            case 0:
                commodity.setCHSName(instrumentName);
                break;
            case 1:
                commodity.setCHTName(instrumentName);
                break;
            case 2:
                commodity.setENUName(instrumentName);
                break;
        }
        commodity.setCommodityDot(parser.getDouble());
        commodity.setOptionType(String.valueOf(parser.getChar()));
        commodity.setSpreadDirect(String.valueOf(parser.getChar()));
        commodity.setExecuteWay(String.valueOf(parser.getChar()));
        commodity.setCoverMode(String.valueOf(parser.getChar()));
        commodity.setPriceTick(parser.getDouble());
        // Read as unsigned, so values up to 65535 survive. exportData casts back to short, which
        // keeps the same 16 bits: 40000 becomes -25536 but writes identical bytes.
        commodity.setPriceDeno(parser.getUnsignedShort());
        commodity.setPriceMultiple(parser.getFloat());
        commodity.setExecuteDot(parser.getDouble());
        commodity.setQuoteUnitName(parser.getString(51));
        commodity.setTradingUnitName(parser.getString(51));
        commodity.setDepositGroupNo(parser.getString(11));
        commodity.setMaxSingleOrderQty(parser.getInt());
        commodity.setMaxPositionQty(parser.getInt());
        commodity.setRCommodityId1(parser.getString(21));
        commodity.setRCommodityId2(parser.getString(21));
        commodity.setRCommodityId3(parser.getString(21));
        commodity.setRCommodityId4(parser.getString(21));
        commodity.setOperator1(String.valueOf(parser.getChar()));
        commodity.setOperator2(String.valueOf(parser.getChar()));
        commodity.setOperator3(String.valueOf(parser.getChar()));
        commodity.setPriceProp1(parser.getDouble());
        commodity.setPriceProp2(parser.getDouble());
        commodity.setPriceProp3(parser.getDouble());
        commodity.setPriceProp4(parser.getDouble());
        commodity.setQtyProp1(parser.getInt());
        commodity.setQtyProp2(parser.getInt());
        commodity.setQtyProp3(parser.getInt());
        commodity.setQtyProp4(parser.getInt());
        // Every row of one import carries the same id, which is what lets exportData select
        // exactly that import's rows.
        commodity.setUpdateId(Long.valueOf(updateId));
        // insertOrReplace overwrites a row with a matching key instead of failing. It runs inside
        // the transaction opened by saveDataToDB.
        DatabaseManager.getInstance().getDaoSession().getTCommodityDao().insertOrReplace(commodity);
    }

    @Override
    public int getUpdateFlag(UpdateState state) {
        // 0 means not current. That covers an invalid state, and a state written under another
        // language, because the names would then sit in a different language column from the one
        // exportData reads.
        if (!state.isValid()) return 0;
        if (state.getLanguageType() != EsDataApi.getLanguageType()) return 0;

        // The same Calendar instance is reused, so the current time has to be read out before
        // setTime replaces it with the last update time.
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
        // On the same day, each refresh time that has already passed counts only if the last
        // update came before it. Example: last update 07:50 and now 09:00, so 8:10 has passed and
        // 7 < 8 gives flag 1. Last update 08:30 and now 15:00: 8:30 is after 8:10 and 20:10 is not
        // reached yet, so the flag stays 0.
        if (todayYear == updateYear && todayDayOfYear == updateDayOfYear) {
            if ((currentHour == 8 && currentMinute >= 10) || currentHour > 8) {
                updateFlag |= (updateHour < 8 || (updateHour == 8 && updateMinute < 10)) ? 1 : 0;
            }
            if ((currentHour == 20 && currentMinute >= 10) || currentHour > 20) {
                updateFlag |= (updateHour < 20 || (updateHour == 20 && updateMinute < 10)) ? 1 : 0;
            }
        } else {
            // Any other calendar day, earlier or later, counts as stale.
            updateFlag = 1;
        }

        // The meaning is inverted on return: a current table yields 1 << 2 = 4, and a stale one
        // yields 0.
        return updateFlag == 0 ? 1 << getBitIndex() : 0;
    }

    /**
     * Does nothing without a context, a native result or a positive record count; in those cases
     * no update state is recorded at all.
     */
    @Override
    public void saveDataToDB() {
        final Context context = DataApiManager.getInstance().getContext();
        if (context == null) return;
        SByteObject object = UnixJNI.S_GetAllQCommodityData();
        if (object != null) {
            final int count = object.getNum();
            if (count <= 0) return;
            // The id is obtained before any row is written so it can be stamped on every row. Its
            // finished state is saved only after the transaction.
            long updateId = CodeTable.getInstance().saveSateBeforeUpdate(context, "TCommodity");
            // getLen is the width of one record. Records lie back to back in getData, with record
            // i starting at i*len; with width L, record 2 spans bytes 2L to 3L-1.
            int len = object.getLen();
            final byte[] data = new byte[len];
            // A one-element array is used because the anonymous Runnable can only capture
            // effectively final locals. The loop still needs to advance the index, and the check
            // after runInTx needs to read it.
            final int[] offset = {0};
            final SByteObject finalObject = object;
            final int finalLen = len;
            final long finalUpdateId = updateId;
            // runInTx wraps every insertOrReplace in one transaction.
            DatabaseManager.getInstance().getDaoSession().getTCommodityDao().getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    while(offset[0] < count) {
                        // The one data array is reused for every record; saveCommodity finishes
                        // parsing it before the next copy overwrites it.
                        System.arraycopy(finalObject.getData(), offset[0]*finalLen, data, 0, finalLen);
                        saveCommodity(context, data, finalUpdateId);
                        ++offset[0];
                    }
                }
            });
            // Marks the update complete only when the loop reached count, meaning every record was
            // saved.
            if (count == offset[0]) {
                CodeTable.getInstance().saveStateAfterUpdate(context, updateId);
                EsLog.d("TCommodityCodeInfo", "update commodity data by " + updateId);
            }
        }
    }

    @Override
    public void registerTable(CodeTableRecorder recorder) {
        recorder.addTable("TCommodity");
    }

    /**
     * Rebuilds the binary records for one update id, sorted by OptionType and then by
     * RCommodityId1. Returns null when there is no context or no row matches.
     */
    @Override
    public byte[] exportData(long updateId) {
        Context context = DataApiManager.getInstance().getContext();
        if (context == null) return null;
        Cursor cursor = DatabaseManager.getInstance().getDaoSession().getTCommodityDao()
                .queryBuilder().where(TCommodityDao.Properties.UpdateId.eq(updateId))
                .orderAsc(TCommodityDao.Properties.OptionType)
                .orderAsc(TCommodityDao.Properties.RCommodityId1)
                .buildCursor().query();
        // An empty cursor is closed here, because the normal path closes it only after the loop.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // 384 bytes per row is the sum of the fields written below when each string takes its
        // stated width and each char takes one byte. That is 94 for the four leading strings, 34
        // for the next double, chars, double, short, float and double, 113 for the 51, 51 and
        // 11-byte strings, 8 for the two limits, 84 for the four references, 3 for the operators,
        // 32 for the factors and 16 for the quantities.
        ByteBuffer buffer = ByteBuffer.allocate(384*cursor.getCount());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        do {
            String instrumentNo = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.CommodityId.columnName));
            String exchangeNo = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.ExchangeNo.columnName));
            String currencyNo = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.CurrencyNo.columnName));
            String instrumentName = "";
            // Uses the same 0/1/2 column mapping as saveCommodity; any other language type writes
            // the empty string.
            switch (EsDataApi.getLanguageType()) {
                case 0:
                    instrumentName = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.CHSName.columnName));
                    break;
                case 1:
                    instrumentName = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.CHTName.columnName));
                    break;
                case 2:
                    instrumentName = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.ENUName.columnName));
                    break;
            }
            double dotPrice = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.CommodityDot.columnName));
            String productType = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.OptionType.columnName));
            String spreadDirect = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.SpreadDirect.columnName));
            String execute = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.ExecuteWay.columnName));
            String coverMode = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.CoverMode.columnName));
            double tickPrice = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.PriceTick.columnName));
            int priceDomi = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.PriceDeno.columnName));
            String quoteUom = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.QuoteUnitName.columnName));
            String tradeUom = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.TradingUnitName.columnName));
            String currencyGroup = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.DepositGroupNo.columnName));
            float multiplier = cursor.getFloat(cursor.getColumnIndex(TCommodityDao.Properties.PriceMultiple.columnName));
            double strikePrice = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.ExecuteDot.columnName));
            int maxQty = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.MaxSingleOrderQty.columnName));
            int maxPosQty = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.MaxPositionQty.columnName));
            String reference1 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.RCommodityId1.columnName));
            String reference2 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.RCommodityId2.columnName));
            String reference3 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.RCommodityId3.columnName));
            String reference4 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.RCommodityId4.columnName));
            String operator1 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.Operator1.columnName));
            String operator2 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.Operator2.columnName));
            String operator3 = cursor.getString(cursor.getColumnIndex(TCommodityDao.Properties.Operator3.columnName));
            double factor1 = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.PriceProp1.columnName));
            double factor2 = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.PriceProp2.columnName));
            double factor3 = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.PriceProp3.columnName));
            double factor4 = cursor.getDouble(cursor.getColumnIndex(TCommodityDao.Properties.PriceProp4.columnName));
            int q1 = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.QtyProp1.columnName));
            int q2 = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.QtyProp2.columnName));
            int q3 = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.QtyProp3.columnName));
            int q4 = cursor.getInt(cursor.getColumnIndex(TCommodityDao.Properties.QtyProp4.columnName));
            buffer.put(ObjectToByteUtil.stringToByte(instrumentNo, 21));//1 字节数组 InstrumentNo 商品编号
            buffer.put(ObjectToByteUtil.stringToByte(exchangeNo, 11));//1 字节数组 ExchangeNo 交易所代码
            buffer.put(ObjectToByteUtil.stringToByte(currencyNo, 11));//1 字节数组 CurrencyNo 币种
            buffer.put(ObjectToByteUtil.stringToByte(instrumentName, 51));//1 字节数组 InstrumentName 商品名称
            buffer.putDouble(dotPrice);//1 浮点数 DotPrice 每跳相应的盈亏
            buffer.put(ObjectToByteUtil.charToByte(productType));//1 字符 ProductType 品种类型
            buffer.put(ObjectToByteUtil.charToByte(spreadDirect));//1 字符 SpreadDirect 价差方向
            buffer.put(ObjectToByteUtil.charToByte(execute));//1 字符 Execute 执行方式
            buffer.put(ObjectToByteUtil.charToByte(coverMode));//1 字符 CoverMode 对冲模式
            buffer.putDouble(tickPrice);//1 浮点数 TickPrice 最小变动价
            // The cast keeps the low 16 bits, matching the unsigned short that saveCommodity
            // reads.
            buffer.putShort((short) priceDomi);//1 无符号短整型 PriceDomi 价格分母
            buffer.putFloat(multiplier);//1 浮点数 Multiplier 乘数
            buffer.putDouble(strikePrice);//1 浮点数 StrikePrice 执行价格
            buffer.put(ObjectToByteUtil.stringToByte(quoteUom, 51));//1 字节数组 QuoteUOM 商品报价单位名称
            buffer.put(ObjectToByteUtil.stringToByte(tradeUom, 51));//1 字节数组 TradeUOM 商品交易单位名称
            buffer.put(ObjectToByteUtil.stringToByte(currencyGroup, 11));//1 字节数组 CurrencyGroup 保证金币种参照商品
            buffer.putInt(maxQty);//1 整型 MaxOrderQty 系统单笔最大委托数量
            buffer.putInt(maxPosQty);//1 整型 MaxPositionQty 系统最大持仓量
            buffer.put(ObjectToByteUtil.stringToByte(reference1, 21));//1 字节数组 Reference1 参照商品号1
            buffer.put(ObjectToByteUtil.stringToByte(reference2, 21));//1 字节数组 Reference2 参照商品号2
            buffer.put(ObjectToByteUtil.stringToByte(reference3, 21));//1 字节数组 Reference3 参照商品号3
            buffer.put(ObjectToByteUtil.stringToByte(reference4, 21));//1 字节数组 Reference4 参照商品号4
            buffer.put(ObjectToByteUtil.charToByte(operator1));//1 字符 Operator1 算法关系1
            buffer.put(ObjectToByteUtil.charToByte(operator2));//1 字符 Operator2 算法关系2
            buffer.put(ObjectToByteUtil.charToByte(operator3));//1 字符 Operator3 算法关系3
            buffer.putDouble(factor1);//1 浮点数 Factor1 系数1
            buffer.putDouble(factor2);//1 浮点数 Factor2 系数2
            buffer.putDouble(factor3);//1 浮点数 Factor3 系数3
            buffer.putDouble(factor4);//1 浮点数 Factor4 系数4
            buffer.putInt(q1);//1 整型 QtyProp1 数量系数1
            buffer.putInt(q2);//1 整型 QtyProp2 数量系数2
            buffer.putInt(q3);//1 整型 QtyProp3 数量系数3
            buffer.putInt(q4);//1 整型 QtyProp4 数量系数4
        } while (cursor.moveToNext());
        // array() returns the whole backing array of getCount()*384 bytes.
        byte[] commodity = buffer.array();
        cursor.close();
        return commodity;
    }

    /**
     * Bit 2 of the flag word belongs to this table; getUpdateFlag shifts by it.
     */
    public int getBitIndex() {
        return 2;
    }
}
