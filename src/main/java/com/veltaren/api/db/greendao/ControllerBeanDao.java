/*
 * Converts ControllerBean objects to and from rows of a SQLite table through greenDAO. Each
 * Property's ordinal is its column offset when reading a cursor, and that ordinal plus one is its
 * parameter index when binding a statement. createTable writes the columns in the same order,
 * bindValues fills insert and update statements, readEntity rebuilds objects from cursors, and
 * updateKeyAfterInsert writes the new row id back. The order in Properties, the CREATE TABLE text,
 * the bind indexes and the ControllerBean constructor arguments must all agree.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.ControllerBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ControllerBean rows to the CONTROLLER_BEAN table; the Long key is the "_id" column and the
 * controller serial number is unique.
 */
public class ControllerBeanDao extends AbstractDao<ControllerBean, Long> {
    /**
     * The CREATE and DROP statements below hard-code this same name, so renaming it means changing
     * them too.
     */
    public static final String TABLENAME = "CONTROLLER_BEAN";

    /**
     * Each Property holds the ordinal, Java type, field name, primary-key flag and column name.
     * Only LocalId is the key, and the column names must match the SQL in createTable.
     */
    public static class Properties {
        /**
         * The key is a nullable Long, so a new bean without an id can be inserted and then receive
         * one.
         */
        public static final Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public static final Property ControllerSerialNo = new Property(1, String.class, "controllerSerialNo", false, "CONTROLLER_SERIAL_NO");
        public static final Property MasterSerialNo = new Property(2, String.class, "masterSerialNo", false, "MASTER_SERIAL_NO");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property ProductModel = new Property(4, String.class, "productModel", false, "PRODUCT_MODEL");
        public static final Property GatewayId = new Property(5, String.class, "gatewayId", false, "GATEWAY_ID");
        public static final Property DeviceMac = new Property(6, String.class, "deviceMac", false, "DEVICE_MAC");
        public static final Property DeviceSn = new Property(7, String.class, "deviceSn", false, "DEVICE_SN");
        public static final Property ProductInfoSerialNo = new Property(8, String.class, "productInfoSerialNo", false, "PRODUCT_INFO_SERIAL_NO");
        /**
         * Boolean fields such as IsDisable and IsSlave are stored in INTEGER columns as 1 or 0.
         */
        public static final Property IsDisable = new Property(9, Boolean.class, "isDisable", false, "IS_DISABLE");
        public static final Property ImageUrl = new Property(10, String.class, "imageUrl", false, "IMAGE_URL");
        public static final Property Version = new Property(11, String.class, "version", false, "VERSION");
        public static final Property Ip = new Property(12, String.class, "ip", false, "IP");
        public static final Property IsSlave = new Property(13, Boolean.class, "isSlave", false, "IS_SLAVE");
        public static final Property StateType = new Property(14, Integer.class, "stateType", false, "STATE_TYPE");
        public static final Property SeriesNumber = new Property(15, String.class, "seriesNumber", false, "SERIES_NUMBER");
        public static final Property SeriesName = new Property(16, String.class, "seriesName", false, "SERIES_NAME");
        public static final Property LatestVersion = new Property(17, String.class, "latestVersion", false, "LATEST_VERSION");
        public static final Property CodeNo = new Property(18, String.class, "codeNo", false, "CODE_NO");
        public static final Property HouseSerialNo = new Property(19, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
    }

    /**
     * This constructor builds a DAO without a session; the two-argument one is what DaoSession
     * uses, linking the DAO to its session.
     */
    public ControllerBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public ControllerBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With ifNotExists false this is a plain CREATE TABLE, which fails if the table already
     * exists. With true it becomes CREATE TABLE IF NOT EXISTS "CONTROLLER_BEAN" (...).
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
        // AUTOINCREMENT lets SQLite assign _id when none is bound, and ids of deleted rows are not
        // reused. CONTROLLER_SERIAL_NO is UNIQUE, so a plain insert of a serial number already
        // stored fails with a constraint error. Rows whose serial is NULL do not conflict with
        // each other.
        sb.append("\"CONTROLLER_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CONTROLLER_SERIAL_NO\" TEXT UNIQUE ,\"MASTER_SERIAL_NO\" TEXT,\"NAME\" TEXT,\"PRODUCT_MODEL\" TEXT,\"GATEWAY_ID\" TEXT,\"DEVICE_MAC\" TEXT,\"DEVICE_SN\" TEXT,\"PRODUCT_INFO_SERIAL_NO\" TEXT,\"IS_DISABLE\" INTEGER,\"IMAGE_URL\" TEXT,\"VERSION\" TEXT,\"IP\" TEXT,\"IS_SLAVE\" INTEGER,\"STATE_TYPE\" INTEGER,\"SERIES_NUMBER\" TEXT,\"SERIES_NAME\" TEXT,\"LATEST_VERSION\" TEXT,\"CODE_NO\" TEXT,\"HOUSE_SERIAL_NO\" TEXT);");
        database.execSQL(sb.toString());
    }

    /**
     * ifExists true adds IF EXISTS, so dropping a missing table is not an error; with false it is
     * one.
     */
    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"CONTROLLER_BEAN\"");
        database.execSQL(sb.toString());
    }

    /**
     * Fills a compiled statement from the bean, one parameter per column, at index Property
     * ordinal plus one because SQLite parameters start at 1. For example, ControllerSerialNo
     * (ordinal 1) binds to 2 and HouseSerialNo (ordinal 19) binds to 20.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ControllerBean controllerBean) {
        // The statement is reused between rows, so old bindings are cleared first. A null field is
        // then simply skipped and its parameter stays NULL instead of keeping the previous bean's
        // value.
        stmt.clearBindings();
        Long localId = controllerBean.getLocalId();
        // When localId is null, _id is left NULL and SQLite assigns a new row id on insert.
        if (localId != null) {
            stmt.bindLong(1, localId.longValue());
        }
        String controllerSerialNo = controllerBean.getControllerSerialNo();
        if (controllerSerialNo != null) {
            stmt.bindString(2, controllerSerialNo);
        }
        String masterSerialNo = controllerBean.getMasterSerialNo();
        if (masterSerialNo != null) {
            stmt.bindString(3, masterSerialNo);
        }
        String name = controllerBean.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String productModel = controllerBean.getProductModel();
        if (productModel != null) {
            stmt.bindString(5, productModel);
        }
        String gatewayId = controllerBean.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(6, gatewayId);
        }
        String deviceMac = controllerBean.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(7, deviceMac);
        }
        String deviceSn = controllerBean.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(8, deviceSn);
        }
        String productInfoSerialNo = controllerBean.getProductInfoSerialNo();
        if (productInfoSerialNo != null) {
            stmt.bindString(9, productInfoSerialNo);
        }
        Boolean isDisable = controllerBean.getIsDisable();
        if (isDisable != null) {
            // true binds 1 and false binds 0, matching the getShort(...) != 0 test in readEntity.
            stmt.bindLong(10, isDisable ? 1L : 0L);
        }
        String imageUrl = controllerBean.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
        String version = controllerBean.getVersion();
        if (version != null) {
            stmt.bindString(12, version);
        }
        String ip = controllerBean.getIp();
        if (ip != null) {
            stmt.bindString(13, ip);
        }
        Boolean isSlave = controllerBean.getIsSlave();
        if (isSlave != null) {
            stmt.bindLong(14, isSlave ? 1L : 0L);
        }
        Integer stateType = controllerBean.getStateType();
        if (stateType != null) {
            // Unboxes the Integer and widens it to long; this runs only when stateType is not
            // null.
            stmt.bindLong(15, (long) stateType);
        }
        String seriesNumber = controllerBean.getSeriesNumber();
        if (seriesNumber != null) {
            stmt.bindString(16, seriesNumber);
        }
        String seriesName = controllerBean.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(17, seriesName);
        }
        String latestVersion = controllerBean.getLatestVersion();
        if (latestVersion != null) {
            stmt.bindString(18, latestVersion);
        }
        String codeNo = controllerBean.getCodeNo();
        if (codeNo != null) {
            stmt.bindString(19, codeNo);
        }
        String houseSerialNo = controllerBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(20, houseSerialNo);
        }
    }

    /**
     * Binds the same columns as the overload above, but on greenDAO's DatabaseStatement wrapper.
     * Both must change together so every statement path writes the same columns.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ControllerBean controllerBean) {
        stmt.clearBindings();
        Long localId = controllerBean.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId.longValue());
        }
        String controllerSerialNo = controllerBean.getControllerSerialNo();
        if (controllerSerialNo != null) {
            stmt.bindString(2, controllerSerialNo);
        }
        String masterSerialNo = controllerBean.getMasterSerialNo();
        if (masterSerialNo != null) {
            stmt.bindString(3, masterSerialNo);
        }
        String name = controllerBean.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String productModel = controllerBean.getProductModel();
        if (productModel != null) {
            stmt.bindString(5, productModel);
        }
        String gatewayId = controllerBean.getGatewayId();
        if (gatewayId != null) {
            stmt.bindString(6, gatewayId);
        }
        String deviceMac = controllerBean.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(7, deviceMac);
        }
        String deviceSn = controllerBean.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(8, deviceSn);
        }
        String productInfoSerialNo = controllerBean.getProductInfoSerialNo();
        if (productInfoSerialNo != null) {
            stmt.bindString(9, productInfoSerialNo);
        }
        Boolean isDisable = controllerBean.getIsDisable();
        if (isDisable != null) {
            // Same 1/0 encoding as the SQLiteStatement overload; a change here must be made there
            // as well.
            stmt.bindLong(10, isDisable ? 1L : 0L);
        }
        String imageUrl = controllerBean.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
        String version = controllerBean.getVersion();
        if (version != null) {
            stmt.bindString(12, version);
        }
        String ip = controllerBean.getIp();
        if (ip != null) {
            stmt.bindString(13, ip);
        }
        Boolean isSlave = controllerBean.getIsSlave();
        if (isSlave != null) {
            stmt.bindLong(14, isSlave ? 1L : 0L);
        }
        Integer stateType = controllerBean.getStateType();
        if (stateType != null) {
            stmt.bindLong(15, (long) stateType);
        }
        String seriesNumber = controllerBean.getSeriesNumber();
        if (seriesNumber != null) {
            stmt.bindString(16, seriesNumber);
        }
        String seriesName = controllerBean.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(17, seriesName);
        }
        String latestVersion = controllerBean.getLatestVersion();
        if (latestVersion != null) {
            stmt.bindString(18, latestVersion);
        }
        String codeNo = controllerBean.getCodeNo();
        if (codeNo != null) {
            stmt.bindString(19, codeNo);
        }
        String houseSerialNo = controllerBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(20, houseSerialNo);
        }
    }

    /**
     * offset is the cursor index of this entity's first column, and _id sits at offset + 0. A NULL
     * there gives a null key rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Builds a new bean from the twenty columns in Property order, so the constructor's parameter
     * order must match it. A NULL column becomes a null field rather than 0 or false, and a
     * boolean column read as a short gives true for any non-zero value.
     */
    @Override
    public ControllerBean readEntity(Cursor cursor, int offset) {
        return new ControllerBean(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : Boolean.valueOf(cursor.getShort(offset + 9) != 0),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : Boolean.valueOf(cursor.getShort(offset + 13) != 0),
                cursor.isNull(offset + 14) ? null : Integer.valueOf(cursor.getInt(offset + 14)),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * Overwrites every field of an existing bean instead of creating one. A NULL column sets its
     * field to null, so no earlier value survives.
     */
    @Override
    public void readEntity(Cursor cursor, ControllerBean controllerBean, int offset) {
        // Each read is at offset plus the Property ordinal. With offset 0, setHouseSerialNo reads
        // column 19; with offset 20, it reads column 39.
        controllerBean.setLocalId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        controllerBean.setControllerSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        controllerBean.setMasterSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        controllerBean.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        controllerBean.setProductModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        controllerBean.setGatewayId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        controllerBean.setDeviceMac(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        controllerBean.setDeviceSn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        controllerBean.setProductInfoSerialNo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        controllerBean.setIsDisable(cursor.isNull(offset + 9) ? null : Boolean.valueOf(cursor.getShort(offset + 9) != 0));
        controllerBean.setImageUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        controllerBean.setVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        controllerBean.setIp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        controllerBean.setIsSlave(cursor.isNull(offset + 13) ? null : Boolean.valueOf(cursor.getShort(offset + 13) != 0));
        controllerBean.setStateType(cursor.isNull(offset + 14) ? null : Integer.valueOf(cursor.getInt(offset + 14)));
        controllerBean.setSeriesNumber(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        controllerBean.setSeriesName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        controllerBean.setLatestVersion(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        controllerBean.setCodeNo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        controllerBean.setHouseSerialNo(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * After an insert, copies SQLite's row id into the bean so later updates and deletes find the
     * same row, and returns it as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(ControllerBean controllerBean, long rowId) {
        // rowId is the value SQLite gave _id, because an INTEGER PRIMARY KEY column is the table's
        // row id.
        controllerBean.setLocalId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * A null bean gives a null key rather than an exception.
     */
    @Override
    public Long getKey(ControllerBean controllerBean) {
        if (controllerBean != null) {
            return controllerBean.getLocalId();
        }
        return null;
    }

    /**
     * True only once the bean has a localId, either set by the caller or written back by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(ControllerBean controllerBean) {
        return controllerBean.getLocalId() != null;
    }

    /**
     * Returning true lets the base DAO run UPDATE statements for this entity, matched by the _id
     * key.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
