/*
 * Maps ContractEntity to the SQLite table TContract for greenDAO. Property index i in Properties
 * is cursor column i and statement bind index i+1. createTable and dropTable run the DDL, the two
 * bindValues methods copy an entity into a statement, and the readKey and readEntity methods
 * rebuild it from a cursor starting at a given offset. The key is the text column FContractNo, so
 * the database never assigns keys itself.
 */
package com.zenbenia.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenbenia.database.entity.ContractEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TContract".
*/
public class TContractDao extends AbstractDao<ContractEntity, String> {

    public static final String TABLENAME = "TContract";

    /**
     * Properties of entity ContractEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0, marked as the primary key (true), maps to column FContractNo. These indexes
         * must match the CREATE TABLE column order and the cursor offsets in readEntity.
         */
        public final static Property ContractNo = new Property(0, String.class, "ContractNo", true, "FContractNo");
        public final static Property ContractName = new Property(1, String.class, "ContractName", false, "FContractName");
        public final static Property CHSName = new Property(2, String.class, "CHSName", false, "FCHSName");
        public final static Property CHTName = new Property(3, String.class, "CHTName", false, "FCHTName");
        public final static Property ENUName = new Property(4, String.class, "ENUName", false, "FENUName");
        public final static Property ContractExp = new Property(5, String.class, "ContractExp", false, "FContractExp");
        public final static Property UpdateId = new Property(6, Long.class, "UpdateId", false, "FUpdateId");
    }


    public TContractDao(DaoConfig config) {
        super(config);
    }
    
    public TContractDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS "TContract", so
        // running it on an existing table does no harm.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TContract\" (" + //
                "\"FContractNo\" TEXT PRIMARY KEY NOT NULL ," + // 0: ContractNo
                "\"FContractName\" TEXT," + // 1: ContractName
                "\"FCHSName\" TEXT," + // 2: CHSName
                "\"FCHTName\" TEXT," + // 3: CHTName
                "\"FENUName\" TEXT," + // 4: ENUName
                "\"FContractExp\" TEXT," + // 5: ContractExp
                "\"FUpdateId\" INTEGER);"); // 6: UpdateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TContract\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContractEntity entity) {
        // The statement is reused across entities, and a null field is skipped rather than bound.
        // Without clearing, a skipped field would keep the previous entity's value; after clearing
        // it is inserted as NULL.
        stmt.clearBindings();
 
        String ContractNo = entity.getContractNo();
        if (ContractNo != null) {
            // Bind indexes start at 1, so property 0 binds at 1 and property 6 (UpdateId) binds at
            // 7.
            stmt.bindString(1, ContractNo);
        }
 
        String ContractName = entity.getContractName();
        if (ContractName != null) {
            stmt.bindString(2, ContractName);
        }
 
        String CHSName = entity.getCHSName();
        if (CHSName != null) {
            stmt.bindString(3, CHSName);
        }
 
        String CHTName = entity.getCHTName();
        if (CHTName != null) {
            stmt.bindString(4, CHTName);
        }
 
        String ENUName = entity.getENUName();
        if (ENUName != null) {
            stmt.bindString(5, ENUName);
        }
 
        String ContractExp = entity.getContractExp();
        if (ContractExp != null) {
            stmt.bindString(6, ContractExp);
        }
 
        Long UpdateId = entity.getUpdateId();
        if (UpdateId != null) {
            // The Long is unboxed here, and the null check above guarantees that is possible.
            stmt.bindLong(7, UpdateId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContractEntity entity) {
        // Same binding as the DatabaseStatement version above, for the platform statement type;
        // any column change must be made in both.
        stmt.clearBindings();
 
        String ContractNo = entity.getContractNo();
        if (ContractNo != null) {
            stmt.bindString(1, ContractNo);
        }
 
        String ContractName = entity.getContractName();
        if (ContractName != null) {
            stmt.bindString(2, ContractName);
        }
 
        String CHSName = entity.getCHSName();
        if (CHSName != null) {
            stmt.bindString(3, CHSName);
        }
 
        String CHTName = entity.getCHTName();
        if (CHTName != null) {
            stmt.bindString(4, CHTName);
        }
 
        String ENUName = entity.getENUName();
        if (ENUName != null) {
            stmt.bindString(5, ENUName);
        }
 
        String ContractExp = entity.getContractExp();
        if (ContractExp != null) {
            stmt.bindString(6, ContractExp);
        }
 
        Long UpdateId = entity.getUpdateId();
        if (UpdateId != null) {
            stmt.bindLong(7, UpdateId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so the key is read at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ContractEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity per row. Each column is checked with isNull first, because getString
        // or getLong on a NULL cell would not return null for the boxed fields.
        ContractEntity entity = new ContractEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ContractNo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ContractName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CHSName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CHTName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ENUName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ContractExp
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // UpdateId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContractEntity entity, int offset) {
        // Refills an existing entity in place, with the same column mapping as the constructor
        // call above.
        entity.setContractNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContractName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCHSName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCHTName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setENUName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContractExp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ContractEntity entity, long rowId) {
        // The SQLite rowid is not used, because the key is the ContractNo already set on the
        // entity.
        return entity.getContractNo();
    }
    
    @Override
    public String getKey(ContractEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getContractNo();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContractEntity entity) {
        // An entity whose ContractNo is null counts as having no key.
        return entity.getContractNo() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows by their key.
        return true;
    }
    
}
