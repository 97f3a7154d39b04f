/*
 * Maps Commodity2 objects to rows of the SQLite table TCommodity through greenDAO's AbstractDao,
 * keyed by the text column FCommodityId. The static createTable and dropTable build and remove the
 * table. The two bindValues methods copy an entity's 36 fields into the parameters of a prepared
 * statement, and the readEntity methods copy a cursor row back into a new or existing object. All
 * of these rely on one shared column order: the ordinals in Properties and the column order in
 * createTable. A column added or moved must therefore be changed in every method at once.
 */
package com.zenbenia.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenbenia.database.entity.Commodity2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TCommodity".
*/
public class TCommodityDao extends AbstractDao<Commodity2, String> {

    /**
     * Table name for this DAO. The same name is also written literally inside the SQL strings of
     * createTable and dropTable, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "TCommodity";

    /**
     * Properties of entity Commodity2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's 0-based position: it is the cursor offset in
         * readEntity and, plus one, the bind index in bindValues. Only CommodityId passes true,
         * making the text id the key.
         */
        public final static Property CommodityId = new Property(0, String.class, "CommodityId", true, "FCommodityId");
        /**
         * Columns carry an F prefix that the Java field names drop; queries built from these
         * constants use the prefixed column name, so both names must stay paired here.
         */
        public final static Property ExchangeNo = new Property(1, String.class, "ExchangeNo", false, "FExchangeNo");
        public final static Property CurrencyNo = new Property(2, String.class, "CurrencyNo", false, "FCurrencyNo");
        public final static Property CHSName = new Property(3, String.class, "CHSName", false, "FCHSName");
        public final static Property CHTName = new Property(4, String.class, "CHTName", false, "FCHTName");
        public final static Property ENUName = new Property(5, String.class, "ENUName", false, "FENUName");
        /**
         * A primitive double field, so its column is REAL NOT NULL and bindValues always binds it,
         * with no null check.
         */
        public final static Property CommodityDot = new Property(6, double.class, "CommodityDot", false, "FCommodityDot");
        public final static Property OptionType = new Property(7, String.class, "OptionType", false, "FOptionType");
        public final static Property SpreadDirect = new Property(8, String.class, "SpreadDirect", false, "FSpreadDirect");
        public final static Property ExecuteWay = new Property(9, String.class, "ExecuteWay", false, "FExecuteWay");
        public final static Property CoverMode = new Property(10, String.class, "CoverMode", false, "FCoverMode");
        public final static Property PriceTick = new Property(11, double.class, "PriceTick", false, "FPriceTick");
        /**
         * int fields such as this map to INTEGER NOT NULL; they are written with bindLong, which
         * widens the int, and read back with getInt.
         */
        public final static Property PriceDeno = new Property(12, int.class, "PriceDeno", false, "FPriceDeno");
        public final static Property QuoteUnitName = new Property(13, String.class, "QuoteUnitName", false, "FQuoteUnitName");
        public final static Property TradingUnitName = new Property(14, String.class, "TradingUnitName", false, "FTradingUnitName");
        public final static Property DepositGroupNo = new Property(15, String.class, "DepositGroupNo", false, "FDepositGroupNo");
        /**
         * Declared float but stored as REAL: bindValues widens it to double and readEntity reads
         * it with getFloat, so the value round-trips at float precision.
         */
        public final static Property PriceMultiple = new Property(16, float.class, "PriceMultiple", false, "FPriceMultiple");
        public final static Property ExecuteDot = new Property(17, double.class, "ExecuteDot", false, "FExecuteDot");
        public final static Property MaxSingleOrderQty = new Property(18, int.class, "MaxSingleOrderQty", false, "FMaxSingleOrderQty");
        public final static Property MaxPositionQty = new Property(19, int.class, "MaxPositionQty", false, "FMaxPositionQty");
        /**
         * The four RCommodityId fields and the three Operator fields, at ordinals 20 to 26, are
         * nullable text; they are bound only when non-null.
         */
        public final static Property RCommodityId1 = new Property(20, String.class, "RCommodityId1", false, "FRCommodityId1");
        public final static Property RCommodityId2 = new Property(21, String.class, "RCommodityId2", false, "FRCommodityId2");
        public final static Property RCommodityId3 = new Property(22, String.class, "RCommodityId3", false, "FRCommodityId3");
        public final static Property RCommodityId4 = new Property(23, String.class, "RCommodityId4", false, "FRCommodityId4");
        public final static Property Operator1 = new Property(24, String.class, "Operator1", false, "FOperator1");
        public final static Property Operator2 = new Property(25, String.class, "Operator2", false, "FOperator2");
        public final static Property Operator3 = new Property(26, String.class, "Operator3", false, "FOperator3");
        /**
         * PriceProp1 to PriceProp4 (ordinals 27 to 30) are doubles and QtyProp1 to QtyProp4 (31 to
         * 34) are ints, all NOT NULL and always bound.
         */
        public final static Property PriceProp1 = new Property(27, double.class, "PriceProp1", false, "FPriceProp1");
        public final static Property PriceProp2 = new Property(28, double.class, "PriceProp2", false, "FPriceProp2");
        public final static Property PriceProp3 = new Property(29, double.class, "PriceProp3", false, "FPriceProp3");
        public final static Property PriceProp4 = new Property(30, double.class, "PriceProp4", false, "FPriceProp4");
        public final static Property QtyProp1 = new Property(31, int.class, "QtyProp1", false, "FQtyProp1");
        public final static Property QtyProp2 = new Property(32, int.class, "QtyProp2", false, "FQtyProp2");
        public final static Property QtyProp3 = new Property(33, int.class, "QtyProp3", false, "FQtyProp3");
        public final static Property QtyProp4 = new Property(34, int.class, "QtyProp4", false, "FQtyProp4");
        /**
         * The only boxed numeric field: as a Long its INTEGER column allows NULL, so bindValues
         * and readEntity both check it for null before touching it.
         */
        public final static Property UpdateId = new Property(35, Long.class, "UpdateId", false, "FUpdateId");
    }


    /**
     * Receives its configuration and owning session and hands both to AbstractDao, which drives
     * the overrides below when entities are inserted, updated or loaded.
     */
    public TCommodityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement can run when the table already exists without error;
        // with false a second creation makes execSQL fail because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order, matching Properties, bindValues and readEntity.
        // Primitive Java fields get NOT NULL and object fields (String, Long) stay nullable.
        // FCommodityId is a TEXT primary key, so that value, not the SQLite rowid, identifies an
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"TCommodity\" (" + //
                "\"FCommodityId\" TEXT PRIMARY KEY NOT NULL ," + // 0: CommodityId
                "\"FExchangeNo\" TEXT," + // 1: ExchangeNo
                "\"FCurrencyNo\" TEXT," + // 2: CurrencyNo
                "\"FCHSName\" TEXT," + // 3: CHSName
                "\"FCHTName\" TEXT," + // 4: CHTName
                "\"FENUName\" TEXT," + // 5: ENUName
                "\"FCommodityDot\" REAL NOT NULL ," + // 6: CommodityDot
                "\"FOptionType\" TEXT," + // 7: OptionType
                "\"FSpreadDirect\" TEXT," + // 8: SpreadDirect
                "\"FExecuteWay\" TEXT," + // 9: ExecuteWay
                "\"FCoverMode\" TEXT," + // 10: CoverMode
                "\"FPriceTick\" REAL NOT NULL ," + // 11: PriceTick
                "\"FPriceDeno\" INTEGER NOT NULL ," + // 12: PriceDeno
                "\"FQuoteUnitName\" TEXT," + // 13: QuoteUnitName
                "\"FTradingUnitName\" TEXT," + // 14: TradingUnitName
                "\"FDepositGroupNo\" TEXT," + // 15: DepositGroupNo
                "\"FPriceMultiple\" REAL NOT NULL ," + // 16: PriceMultiple
                "\"FExecuteDot\" REAL NOT NULL ," + // 17: ExecuteDot
                "\"FMaxSingleOrderQty\" INTEGER NOT NULL ," + // 18: MaxSingleOrderQty
                "\"FMaxPositionQty\" INTEGER NOT NULL ," + // 19: MaxPositionQty
                "\"FRCommodityId1\" TEXT," + // 20: RCommodityId1
                "\"FRCommodityId2\" TEXT," + // 21: RCommodityId2
                "\"FRCommodityId3\" TEXT," + // 22: RCommodityId3
                "\"FRCommodityId4\" TEXT," + // 23: RCommodityId4
                "\"FOperator1\" TEXT," + // 24: Operator1
                "\"FOperator2\" TEXT," + // 25: Operator2
                "\"FOperator3\" TEXT," + // 26: Operator3
                "\"FPriceProp1\" REAL NOT NULL ," + // 27: PriceProp1
                "\"FPriceProp2\" REAL NOT NULL ," + // 28: PriceProp2
                "\"FPriceProp3\" REAL NOT NULL ," + // 29: PriceProp3
                "\"FPriceProp4\" REAL NOT NULL ," + // 30: PriceProp4
                "\"FQtyProp1\" INTEGER NOT NULL ," + // 31: QtyProp1
                "\"FQtyProp2\" INTEGER NOT NULL ," + // 32: QtyProp2
                "\"FQtyProp3\" INTEGER NOT NULL ," + // 33: QtyProp3
                "\"FQtyProp4\" INTEGER NOT NULL ," + // 34: QtyProp4
                "\"FUpdateId\" INTEGER);"); // 35: UpdateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TCommodity\"";
        // Dropping discards every stored row; nothing here copies data elsewhere first.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Commodity2 entity) {
        // The statement is reused across entities, so clearing comes first. A null field below
        // binds nothing, and without this step it would keep the previous entity's value instead
        // of becoming NULL, which SQLite assumes for unbound parameters.
        stmt.clearBindings();
 
        // Bind indices are 1-based, each being the Property ordinal plus one: CommodityId, ordinal
        // 0, goes to parameter 1. A null id leaves that parameter NULL, which the NOT NULL primary
        // key rejects.
        String CommodityId = entity.getCommodityId();
        if (CommodityId != null) {
            stmt.bindString(1, CommodityId);
        }
 
        // Nullable text fields all follow one pattern: bind only when non-null, otherwise the
        // cleared parameter stays NULL.
        String ExchangeNo = entity.getExchangeNo();
        if (ExchangeNo != null) {
            stmt.bindString(2, ExchangeNo);
        }
 
        String CurrencyNo = entity.getCurrencyNo();
        if (CurrencyNo != null) {
            stmt.bindString(3, CurrencyNo);
        }
 
        String CHSName = entity.getCHSName();
        if (CHSName != null) {
            stmt.bindString(4, CHSName);
        }
 
        String CHTName = entity.getCHTName();
        if (CHTName != null) {
            stmt.bindString(5, CHTName);
        }
 
        String ENUName = entity.getENUName();
        if (ENUName != null) {
            stmt.bindString(6, ENUName);
        }
        // A primitive getter cannot return null, so the double is bound without a check; parameter
        // 7 is ordinal 6.
        stmt.bindDouble(7, entity.getCommodityDot());
 
        String OptionType = entity.getOptionType();
        if (OptionType != null) {
            stmt.bindString(8, OptionType);
        }
 
        String SpreadDirect = entity.getSpreadDirect();
        if (SpreadDirect != null) {
            stmt.bindString(9, SpreadDirect);
        }
 
        String ExecuteWay = entity.getExecuteWay();
        if (ExecuteWay != null) {
            stmt.bindString(10, ExecuteWay);
        }
 
        String CoverMode = entity.getCoverMode();
        if (CoverMode != null) {
            stmt.bindString(11, CoverMode);
        }
        // PriceTick (ordinal 11) goes to parameter 12 and PriceDeno (ordinal 12) to 13. The int
        // uses bindLong because the statement offers no int binder.
        stmt.bindDouble(12, entity.getPriceTick());
        stmt.bindLong(13, entity.getPriceDeno());
 
        String QuoteUnitName = entity.getQuoteUnitName();
        if (QuoteUnitName != null) {
            stmt.bindString(14, QuoteUnitName);
        }
 
        String TradingUnitName = entity.getTradingUnitName();
        if (TradingUnitName != null) {
            stmt.bindString(15, TradingUnitName);
        }
 
        String DepositGroupNo = entity.getDepositGroupNo();
        if (DepositGroupNo != null) {
            stmt.bindString(16, DepositGroupNo);
        }
        // The float PriceMultiple is widened to double for bindDouble.
        stmt.bindDouble(17, entity.getPriceMultiple());
        stmt.bindDouble(18, entity.getExecuteDot());
        // Quantity limits are ints bound as longs, so any int value fits without overflow.
        stmt.bindLong(19, entity.getMaxSingleOrderQty());
        stmt.bindLong(20, entity.getMaxPositionQty());
 
        String RCommodityId1 = entity.getRCommodityId1();
        if (RCommodityId1 != null) {
            stmt.bindString(21, RCommodityId1);
        }
 
        String RCommodityId2 = entity.getRCommodityId2();
        if (RCommodityId2 != null) {
            stmt.bindString(22, RCommodityId2);
        }
 
        String RCommodityId3 = entity.getRCommodityId3();
        if (RCommodityId3 != null) {
            stmt.bindString(23, RCommodityId3);
        }
 
        String RCommodityId4 = entity.getRCommodityId4();
        if (RCommodityId4 != null) {
            stmt.bindString(24, RCommodityId4);
        }
 
        String Operator1 = entity.getOperator1();
        if (Operator1 != null) {
            stmt.bindString(25, Operator1);
        }
 
        String Operator2 = entity.getOperator2();
        if (Operator2 != null) {
            stmt.bindString(26, Operator2);
        }
 
        String Operator3 = entity.getOperator3();
        if (Operator3 != null) {
            stmt.bindString(27, Operator3);
        }
        // Parameters 28 to 35 take the eight numeric properties with ordinals 27 to 34, none of
        // which can be null.
        stmt.bindDouble(28, entity.getPriceProp1());
        stmt.bindDouble(29, entity.getPriceProp2());
        stmt.bindDouble(30, entity.getPriceProp3());
        stmt.bindDouble(31, entity.getPriceProp4());
        stmt.bindLong(32, entity.getQtyProp1());
        stmt.bindLong(33, entity.getQtyProp2());
        stmt.bindLong(34, entity.getQtyProp3());
        stmt.bindLong(35, entity.getQtyProp4());
 
        // Parameter 36 is the last one, matching the 36 columns. UpdateId is a boxed Long, so it
        // is unboxed for bindLong only after the null check; a null leaves the column NULL.
        Long UpdateId = entity.getUpdateId();
        if (UpdateId != null) {
            stmt.bindLong(36, UpdateId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Commodity2 entity) {
        // Same bindings as the DatabaseStatement overload above, but for Android's own
        // SQLiteStatement. Both overloads must stay identical to each other and to the column
        // order in createTable.
        stmt.clearBindings();
 
        // Index rules match the other overload: parameter = ordinal + 1, and null text leaves the
        // cleared parameter NULL.
        String CommodityId = entity.getCommodityId();
        if (CommodityId != null) {
            stmt.bindString(1, CommodityId);
        }
 
        String ExchangeNo = entity.getExchangeNo();
        if (ExchangeNo != null) {
            stmt.bindString(2, ExchangeNo);
        }
 
        String CurrencyNo = entity.getCurrencyNo();
        if (CurrencyNo != null) {
            stmt.bindString(3, CurrencyNo);
        }
 
        String CHSName = entity.getCHSName();
        if (CHSName != null) {
            stmt.bindString(4, CHSName);
        }
 
        String CHTName = entity.getCHTName();
        if (CHTName != null) {
            stmt.bindString(5, CHTName);
        }
 
        String ENUName = entity.getENUName();
        if (ENUName != null) {
            stmt.bindString(6, ENUName);
        }
        // Primitive double, bound unconditionally at index 7.
        stmt.bindDouble(7, entity.getCommodityDot());
 
        String OptionType = entity.getOptionType();
        if (OptionType != null) {
            stmt.bindString(8, OptionType);
        }
 
        String SpreadDirect = entity.getSpreadDirect();
        if (SpreadDirect != null) {
            stmt.bindString(9, SpreadDirect);
        }
 
        String ExecuteWay = entity.getExecuteWay();
        if (ExecuteWay != null) {
            stmt.bindString(10, ExecuteWay);
        }
 
        String CoverMode = entity.getCoverMode();
        if (CoverMode != null) {
            stmt.bindString(11, CoverMode);
        }
        // Same mapping as above: ordinals 11 and 12 go to parameters 12 and 13.
        stmt.bindDouble(12, entity.getPriceTick());
        stmt.bindLong(13, entity.getPriceDeno());
 
        String QuoteUnitName = entity.getQuoteUnitName();
        if (QuoteUnitName != null) {
            stmt.bindString(14, QuoteUnitName);
        }
 
        String TradingUnitName = entity.getTradingUnitName();
        if (TradingUnitName != null) {
            stmt.bindString(15, TradingUnitName);
        }
 
        String DepositGroupNo = entity.getDepositGroupNo();
        if (DepositGroupNo != null) {
            stmt.bindString(16, DepositGroupNo);
        }
        // The float is widened to double here as well.
        stmt.bindDouble(17, entity.getPriceMultiple());
        stmt.bindDouble(18, entity.getExecuteDot());
        stmt.bindLong(19, entity.getMaxSingleOrderQty());
        stmt.bindLong(20, entity.getMaxPositionQty());
 
        String RCommodityId1 = entity.getRCommodityId1();
        if (RCommodityId1 != null) {
            stmt.bindString(21, RCommodityId1);
        }
 
        String RCommodityId2 = entity.getRCommodityId2();
        if (RCommodityId2 != null) {
            stmt.bindString(22, RCommodityId2);
        }
 
        String RCommodityId3 = entity.getRCommodityId3();
        if (RCommodityId3 != null) {
            stmt.bindString(23, RCommodityId3);
        }
 
        String RCommodityId4 = entity.getRCommodityId4();
        if (RCommodityId4 != null) {
            stmt.bindString(24, RCommodityId4);
        }
 
        String Operator1 = entity.getOperator1();
        if (Operator1 != null) {
            stmt.bindString(25, Operator1);
        }
 
        String Operator2 = entity.getOperator2();
        if (Operator2 != null) {
            stmt.bindString(26, Operator2);
        }
 
        String Operator3 = entity.getOperator3();
        if (Operator3 != null) {
            stmt.bindString(27, Operator3);
        }
        // The eight NOT NULL numeric properties fill parameters 28 to 35.
        stmt.bindDouble(28, entity.getPriceProp1());
        stmt.bindDouble(29, entity.getPriceProp2());
        stmt.bindDouble(30, entity.getPriceProp3());
        stmt.bindDouble(31, entity.getPriceProp4());
        stmt.bindLong(32, entity.getQtyProp1());
        stmt.bindLong(33, entity.getQtyProp2());
        stmt.bindLong(34, entity.getQtyProp3());
        stmt.bindLong(35, entity.getQtyProp4());
 
        // The nullable Long is unboxed only after the null check, as in the other overload.
        Long UpdateId = entity.getUpdateId();
        if (UpdateId != null) {
            stmt.bindLong(36, UpdateId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, which is the first of this entity's columns at offset. The
        // isNull check returns null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Commodity2 readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the row: 0 for a plain query, larger
        // when its columns start partway through a wider row. Every read adds the ordinal to it;
        // with offset 5, PriceDeno (ordinal 12) is read from column 17. Values are passed in
        // ordinal order to Commodity2's constructor, and primitive columns skip isNull because
        // createTable declares them NOT NULL.
        Commodity2 entity = new Commodity2( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // CommodityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ExchangeNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CurrencyNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CHSName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // CHTName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ENUName
            cursor.getDouble(offset + 6), // CommodityDot
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // OptionType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SpreadDirect
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ExecuteWay
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CoverMode
            cursor.getDouble(offset + 11), // PriceTick
            cursor.getInt(offset + 12), // PriceDeno
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // QuoteUnitName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // TradingUnitName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // DepositGroupNo
            cursor.getFloat(offset + 16), // PriceMultiple
            cursor.getDouble(offset + 17), // ExecuteDot
            cursor.getInt(offset + 18), // MaxSingleOrderQty
            cursor.getInt(offset + 19), // MaxPositionQty
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // RCommodityId1
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // RCommodityId2
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // RCommodityId3
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // RCommodityId4
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // Operator1
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // Operator2
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // Operator3
            cursor.getDouble(offset + 27), // PriceProp1
            cursor.getDouble(offset + 28), // PriceProp2
            cursor.getDouble(offset + 29), // PriceProp3
            cursor.getDouble(offset + 30), // PriceProp4
            cursor.getInt(offset + 31), // QtyProp1
            cursor.getInt(offset + 32), // QtyProp2
            cursor.getInt(offset + 33), // QtyProp3
            cursor.getInt(offset + 34), // QtyProp4
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35) // UpdateId
        );
        // Returns a fresh object on each call; the three-argument overload below refills an
        // existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Commodity2 entity, int offset) {
        // Overwrites every field of the given entity, including its key, from the row at offset.
        // It uses the same null handling and column positions as the constructor path above.
        entity.setCommodityId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // CommodityId
        entity.setExchangeNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // ExchangeNo
        entity.setCurrencyNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // CurrencyNo
        entity.setCHSName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // CHSName
        entity.setCHTName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // CHTName
        entity.setENUName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // ENUName
        // NOT NULL numeric columns are read straight into the primitive setters, with no null
        // check.
        entity.setCommodityDot(cursor.getDouble(offset + 6)); // CommodityDot
        entity.setOptionType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // OptionType
        entity.setSpreadDirect(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)); // SpreadDirect
        entity.setExecuteWay(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); // ExecuteWay
        entity.setCoverMode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10)); // CoverMode
        entity.setPriceTick(cursor.getDouble(offset + 11)); // PriceTick
        entity.setPriceDeno(cursor.getInt(offset + 12)); // PriceDeno
        entity.setQuoteUnitName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13)); // QuoteUnitName
        entity.setTradingUnitName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14)); // TradingUnitName
        entity.setDepositGroupNo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); // DepositGroupNo
        // getFloat matches the float field that bindValues wrote through bindDouble.
        entity.setPriceMultiple(cursor.getFloat(offset + 16)); // PriceMultiple
        entity.setExecuteDot(cursor.getDouble(offset + 17)); // ExecuteDot
        entity.setMaxSingleOrderQty(cursor.getInt(offset + 18)); // MaxSingleOrderQty
        entity.setMaxPositionQty(cursor.getInt(offset + 19)); // MaxPositionQty
        // Nullable text columns map NULL to null, the reverse of bindValues leaving a null field
        // unbound.
        entity.setRCommodityId1(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20)); // RCommodityId1
        entity.setRCommodityId2(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21)); // RCommodityId2
        entity.setRCommodityId3(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22)); // RCommodityId3
        entity.setRCommodityId4(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23)); // RCommodityId4
        entity.setOperator1(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24)); // Operator1
        entity.setOperator2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25)); // Operator2
        entity.setOperator3(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26)); // Operator3
        entity.setPriceProp1(cursor.getDouble(offset + 27)); // PriceProp1
        entity.setPriceProp2(cursor.getDouble(offset + 28)); // PriceProp2
        entity.setPriceProp3(cursor.getDouble(offset + 29)); // PriceProp3
        entity.setPriceProp4(cursor.getDouble(offset + 30)); // PriceProp4
        entity.setQtyProp1(cursor.getInt(offset + 31)); // QtyProp1
        entity.setQtyProp2(cursor.getInt(offset + 32)); // QtyProp2
        entity.setQtyProp3(cursor.getInt(offset + 33)); // QtyProp3
        entity.setQtyProp4(cursor.getInt(offset + 34)); // QtyProp4
        // The isNull check keeps a NULL column as null in the Long field, rather than relying on
        // what getLong returns for NULL.
        entity.setUpdateId(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35)); // UpdateId
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Commodity2 entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowid from the insert is ignored and
        // the entity is returned unchanged in effect.
        return entity.getCommodityId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Commodity2 entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getCommodityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Commodity2 entity) {
        // Unlike getKey, this dereferences entity directly, so it must be given a non-null entity.
        // It reports a key whenever the id is non-null.
        return entity.getCommodityId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type can be updated in place. The setters and
        // the three-argument readEntity, which rewrites an existing object's fields, support this.
        return true;
    }
    
}
