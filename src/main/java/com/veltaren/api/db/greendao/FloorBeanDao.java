/*
 * Maps FloorBean entities to the FLOOR_BEAN SQLite table through greenDAO's AbstractDao hooks,
 * which write entities into statements and read rows back. Each column has one position used
 * everywhere: its ordinal in Properties, its place in the CREATE TABLE text, its bind index minus
 * one in bindValues and its cursor offset in readEntity. Reordering any one of these without the
 * others shifts every field. The autoincrement _id column is the key: getKey and hasKey read it
 * from the entity, readKey reads it from a cursor, and updateKeyAfterInsert copies the row id
 * SQLite assigns back into the entity.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.FloorBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FloorBeanDao extends AbstractDao<FloorBean, Long> {
    public static final String TABLENAME = "FLOOR_BEAN";

    /**
     * Column metadata used when building queries: the first argument is the ordinal that serves as
     * cursor offset and bind index minus one, the boolean marks the primary key, and the last
     * argument is the SQL column name.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property FloorSerialNo = new Property(1, String.class, "floorSerialNo", false, "FLOOR_SERIAL_NO");
        public static final Property HouseSerialNo = new Property(2, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
        public static final Property FloorName = new Property(3, String.class, "floorName", false, "FLOOR_NAME");
        public static final Property Type = new Property(4, Integer.TYPE, "type", false, "TYPE");
        public static final Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
    }

    public FloorBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public FloorBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so an existing table
     * is left as is; with false, SQLite reports an error if the table is already there.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        String str;
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        sb.append(str);
        // FLOOR_SERIAL_NO is UNIQUE, so inserting a second row with the same non-null serial
        // number fails with a constraint error, while SQLite lets several NULL serial numbers
        // coexist. TYPE is NOT NULL, matching the primitive int on the entity.
        sb.append("\"FLOOR_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"FLOOR_SERIAL_NO\" TEXT UNIQUE ,\"HOUSE_SERIAL_NO\" TEXT,\"FLOOR_NAME\" TEXT,\"TYPE\" INTEGER NOT NULL ,\"CREATE_TIME\" TEXT);");
        database.execSQL(sb.toString());
    }

    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"FLOOR_BEAN\"");
        database.execSQL(sb.toString());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, FloorBean floorBean) {
        // The statement is reused, so it is cleared first. A null field is simply not bound, and
        // after clearBindings that parameter is NULL rather than the previous entity's value; a
        // null id therefore lets AUTOINCREMENT assign the key.
        stmt.clearBindings();
        Long id = floorBean.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String floorSerialNo = floorBean.getFloorSerialNo();
        if (floorSerialNo != null) {
            stmt.bindString(2, floorSerialNo);
        }
        String houseSerialNo = floorBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(3, houseSerialNo);
        }
        String floorName = floorBean.getFloorName();
        if (floorName != null) {
            stmt.bindString(4, floorName);
        }
        // type is a primitive int, so it is always bound, which keeps the NOT NULL column
        // satisfied.
        stmt.bindLong(5, (long) floorBean.getType());
        String createTime = floorBean.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement databaseStatement, FloorBean floorBean) {
        databaseStatement.clearBindings();
        Long id = floorBean.getId();
        if (id != null) {
            databaseStatement.bindLong(1, id.longValue());
        }
        String floorSerialNo = floorBean.getFloorSerialNo();
        if (floorSerialNo != null) {
            databaseStatement.bindString(2, floorSerialNo);
        }
        String houseSerialNo = floorBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            databaseStatement.bindString(3, houseSerialNo);
        }
        String floorName = floorBean.getFloorName();
        if (floorName != null) {
            databaseStatement.bindString(4, floorName);
        }
        databaseStatement.bindLong(5, (long) floorBean.getType());
        String createTime = floorBean.getCreateTime();
        if (createTime != null) {
            databaseStatement.bindString(6, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public FloorBean readEntity(Cursor cursor, int offset) {
        return new FloorBean(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.getInt(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, FloorBean floorBean, int offset) {
        floorBean.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        floorBean.setFloorSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        floorBean.setHouseSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        floorBean.setFloorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        floorBean.setType(cursor.getInt(offset + 4));
        floorBean.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public final Long updateKeyAfterInsert(FloorBean floorBean, long rowId) {
        floorBean.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(FloorBean floorBean) {
        if (floorBean != null) {
            return floorBean.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(FloorBean floorBean) {
        if (floorBean.getId() != null) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
