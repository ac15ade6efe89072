/*
 * Persists HouseBean objects in a SQLite table through greenDAO's AbstractDao, with scalar columns
 * only and no JSON conversion. createTable and dropTable manage the schema. bindValues copies a
 * bean into a statement at bind index ordinal+1, and readEntity reads it back from offset+ordinal.
 * The reader that makes a new bean creates an empty one and hands it to the in-place reader, so
 * one method holds the whole column mapping. After an insert, updateKeyAfterInsert writes the
 * generated row id into the bean's id.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.HouseBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps HouseBean rows to the HOUSE_BEAN table; the Long key is the "_id" column and the house serial
 * number is unique.
 */
public class HouseBeanDao extends AbstractDao<HouseBean, Long> {
    public static final String TABLENAME = "HOUSE_BEAN";

    /**
     * Ordinals 0 to 12 must match the column order in createTable, the bind indexes minus one, and
     * the cursor offsets.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property HouseSerialNo = new Property(1, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Type = new Property(3, Integer.TYPE, "type", false, "TYPE");
        public static final Property RoleType = new Property(4, Integer.TYPE, "roleType", false, "ROLE_TYPE");
        public static final Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        /**
         * Double.TYPE maps to REAL NOT NULL, so the coordinates are always present; an unset
         * location is stored and read back as 0.0 rather than null.
         */
        public static final Property Longitude = new Property(6, Double.TYPE, "longitude", false, "LONGITUDE");
        public static final Property Latitude = new Property(7, Double.TYPE, "latitude", false, "LATITUDE");
        public static final Property Range = new Property(8, Integer.TYPE, "range", false, "RANGE");
        public static final Property Province = new Property(9, String.class, "province", false, "PROVINCE");
        public static final Property City = new Property(10, String.class, "city", false, "CITY");
        public static final Property District = new Property(11, String.class, "district", false, "DISTRICT");
        public static final Property DistrictId = new Property(12, String.class, "districtId", false, "DISTRICT_ID");
    }

    public HouseBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public HouseBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With ifNotExists true, an existing table is left alone; with false, the statement fails if
     * the table exists. HOUSE_SERIAL_NO is UNIQUE, so inserting a second house with an equal
     * non-null serial number fails. TYPE, ROLE_TYPE, RANGE and both coordinates are NOT NULL.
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
        sb.append("\"HOUSE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"HOUSE_SERIAL_NO\" TEXT UNIQUE ,\"NAME\" TEXT,\"TYPE\" INTEGER NOT NULL ,\"ROLE_TYPE\" INTEGER NOT NULL ,\"CREATE_TIME\" TEXT,\"LONGITUDE\" REAL NOT NULL ,\"LATITUDE\" REAL NOT NULL ,\"RANGE\" INTEGER NOT NULL ,\"PROVINCE\" TEXT,\"CITY\" TEXT,\"DISTRICT\" TEXT,\"DISTRICT_ID\" TEXT);");
        database.execSQL(sb.toString());
    }

    /**
     * Deletes the table and all stored houses. With ifExists false, the statement fails when the
     * table is absent.
     */
    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"HOUSE_BEAN\"");
        database.execSQL(sb.toString());
    }

    /**
     * Clearing first matters because null object fields are skipped: they must be stored as NULL
     * rather than keep a previous entity's value. A null id lets SQLite choose the row id.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, HouseBean houseBean) {
        stmt.clearBindings();
        Long id = houseBean.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String houseSerialNo = houseBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(2, houseSerialNo);
        }
        String name = houseBean.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, (long) houseBean.getType());
        stmt.bindLong(5, (long) houseBean.getRoleType());
        String createTime = houseBean.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        // The coordinates are bound as doubles without conversion, keeping full precision in the
        // REAL columns.
        stmt.bindDouble(7, houseBean.getLongitude());
        stmt.bindDouble(8, houseBean.getLatitude());
        stmt.bindLong(9, (long) houseBean.getRange());
        String province = houseBean.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }
        String city = houseBean.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String district = houseBean.getDistrict();
        if (district != null) {
            stmt.bindString(12, district);
        }
        String districtId = houseBean.getDistrictId();
        if (districtId != null) {
            stmt.bindString(13, districtId);
        }
    }

    /**
     * Identical mapping through greenDAO's wrapper statement; both overloads must change together.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, HouseBean houseBean) {
        stmt.clearBindings();
        Long id = houseBean.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String houseSerialNo = houseBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(2, houseSerialNo);
        }
        String name = houseBean.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, (long) houseBean.getType());
        stmt.bindLong(5, (long) houseBean.getRoleType());
        String createTime = houseBean.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        stmt.bindDouble(7, houseBean.getLongitude());
        stmt.bindDouble(8, houseBean.getLatitude());
        stmt.bindLong(9, (long) houseBean.getRange());
        String province = houseBean.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }
        String city = houseBean.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
        String district = houseBean.getDistrict();
        if (district != null) {
            stmt.bindString(12, district);
        }
        String districtId = houseBean.getDistrictId();
        if (districtId != null) {
            stmt.bindString(13, districtId);
        }
    }

    /**
     * Reads only the key at offset; a NULL key gives null instead of 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Delegating keeps one mapping for both readers, but it needs HouseBean to have a no-argument
     * constructor and a setter for every column.
     */
    @Override
    public HouseBean readEntity(Cursor cursor, int offset) {
        HouseBean houseBean = new HouseBean();
        readEntity(cursor, houseBean, offset);
        return houseBean;
    }

    /**
     * Sets every field from the row, so a reused bean keeps nothing from its previous row. NULL
     * text columns become null. Numeric columns are read directly because they are NOT NULL.
     */
    @Override
    public void readEntity(Cursor cursor, HouseBean houseBean, int offset) {
        houseBean.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        houseBean.setHouseSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        houseBean.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        houseBean.setType(cursor.getInt(offset + 3));
        houseBean.setRoleType(cursor.getInt(offset + 4));
        houseBean.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        houseBean.setLongitude(cursor.getDouble(offset + 6));
        houseBean.setLatitude(cursor.getDouble(offset + 7));
        houseBean.setRange(cursor.getInt(offset + 8));
        houseBean.setProvince(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        houseBean.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        houseBean.setDistrict(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        houseBean.setDistrictId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * Stores SQLite's new row id into id, so hasKey becomes true and later updates and deletes can
     * find the row.
     */
    @Override
    public final Long updateKeyAfterInsert(HouseBean houseBean, long rowId) {
        houseBean.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(HouseBean houseBean) {
        if (houseBean != null) {
            return houseBean.getId();
        }
        return null;
    }

    /**
     * Dereferences the bean, so callers must pass a non-null entity. It is true only after id is
     * set.
     */
    @Override
    public boolean hasKey(HouseBean houseBean) {
        return houseBean.getId() != null;
    }

    /**
     * Returning true lets greenDAO set fields in place on an existing bean, as
     * updateKeyAfterInsert and the in-place readEntity do.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
