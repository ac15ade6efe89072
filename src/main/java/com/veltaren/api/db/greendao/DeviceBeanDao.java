/*
 * Persists DeviceBean objects in a SQLite table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. The two bindValues overloads copy a bean into an insert or update
 * statement, and the two readEntity overloads rebuild a bean from a query cursor. Every column has
 * one fixed position, shared by the Properties ordinals, the CREATE TABLE column list, the 1-based
 * bind indexes and the cursor offsets, so the column at ordinal N is bound at N+1 and read at
 * offset+N. After an insert, updateKeyAfterInsert writes the generated row id back into the bean,
 * so getKey and hasKey can find it.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.entity.DeviceTriggerType;
import com.veltaren.api.entity.DeviceBindingData;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps DeviceBean rows to the DEVICE_BEAN table; the Long key is the "_id" column and the device serial
 * number is unique. The state object and the lists are kept as JSON text.
 */
public class DeviceBeanDao extends AbstractDao<DeviceBean, Long> {
    /**
     * The same table name is also written out literally inside createTable and dropTable, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "DEVICE_BEAN";

    /**
     * Column metadata for building queries: each Property gives the ordinal, the Java type, the
     * field name, whether it is the primary key, and the column name. The ordinal must equal the
     * column's position in CREATE TABLE, because bindValues uses ordinal+1 and readEntity uses
     * offset+ordinal; inserting a property in the middle shifts every later index in all four
     * places.
     */
    public static class Properties {
        /**
         * Only this property passes true as the primary-key flag. Long.class rather than a
         * primitive lets the key be null before the row is inserted.
         */
        public static final Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public static final Property DeviceSerialNo = new Property(1, String.class, "deviceSerialNo", false, "DEVICE_SERIAL_NO");
        public static final Property ControllerSerialNo = new Property(2, String.class, "controllerSerialNo", false, "CONTROLLER_SERIAL_NO");
        /**
         * Properties typed Integer.TYPE map to INTEGER NOT NULL columns, so readEntity reads them
         * without an isNull check.
         */
        public static final Property Sort = new Property(3, Integer.TYPE, "sort", false, "SORT");
        public static final Property LastSort = new Property(4, Integer.TYPE, "lastSort", false, "LAST_SORT");
        public static final Property RoomSort = new Property(5, Integer.TYPE, "roomSort", false, "ROOM_SORT");
        public static final Property Type = new Property(6, String.class, "type", false, "TYPE");
        public static final Property DeviceType = new Property(7, String.class, "deviceType", false, "DEVICE_TYPE");
        public static final Property DeviceMac = new Property(8, String.class, "deviceMac", false, "DEVICE_MAC");
        public static final Property DeviceSn = new Property(9, String.class, "deviceSn", false, "DEVICE_SN");
        public static final Property Name = new Property(10, String.class, "name", false, "NAME");
        /**
         * Typed String because the column holds JSON text, while the bean field is a DeviceState
         * object that stateDataConverter turns to and from that text.
         */
        public static final Property StateData = new Property(11, String.class, "stateData", false, "STATE_DATA");
        /**
         * Properties typed Boolean.TYPE are stored in INTEGER NOT NULL columns as 1 for true and 0
         * for false.
         */
        public static final Property IsFavourite = new Property(12, Boolean.TYPE, "isFavourite", false, "IS_FAVOURITE");
        public static final Property IsOnline = new Property(13, Boolean.TYPE, "isOnline", false, "IS_ONLINE");
        public static final Property IsOpen = new Property(14, Boolean.TYPE, "isOpen", false, "IS_OPEN");
        public static final Property StateType = new Property(15, Integer.TYPE, "stateType", false, "STATE_TYPE");
        public static final Property ImageUrl = new Property(16, String.class, "imageUrl", false, "IMAGE_URL");
        public static final Property IsDisable = new Property(17, Boolean.TYPE, "isDisable", false, "IS_DISABLE");
        public static final Property IsSwitch = new Property(18, Boolean.TYPE, "isSwitch", false, "IS_SWITCH");
        public static final Property Pos = new Property(19, Integer.TYPE, "pos", false, "POS");
        public static final Property ProductModel = new Property(20, String.class, "productModel", false, "PRODUCT_MODEL");
        public static final Property HouseSerialNo = new Property(21, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
        public static final Property HouseName = new Property(22, String.class, "houseName", false, "HOUSE_NAME");
        public static final Property LinkType = new Property(23, Integer.TYPE, "linkType", false, "LINK_TYPE");
        public static final Property RoomSerialNo = new Property(24, String.class, "roomSerialNo", false, "ROOM_SERIAL_NO");
        public static final Property RoomName = new Property(25, String.class, "roomName", false, "ROOM_NAME");
        /**
         * The field name, the column name, the createTable text and the getter and setter all use
         * this exact spelling and must stay matched.
         */
        public static final Property FloorSerilaNo = new Property(26, String.class, "floorSerilaNo", false, "FLOOR_SERILA_NO");
        public static final Property FloorName = new Property(27, String.class, "floorName", false, "FLOOR_NAME");
        public static final Property IsHomePage = new Property(28, Boolean.TYPE, "isHomePage", false, "IS_HOME_PAGE");
        public static final Property Version = new Property(29, String.class, "version", false, "VERSION");
        public static final Property Ip = new Property(30, String.class, "ip", false, "IP");
        public static final Property Trigger = new Property(31, Integer.TYPE, "trigger", false, "TRIGGER");
        public static final Property IsMission = new Property(32, Integer.TYPE, "isMission", false, "IS_MISSION");
        public static final Property IsEnvironment = new Property(33, Integer.TYPE, "isEnvironment", false, "IS_ENVIRONMENT");
        public static final Property EnvironmentType = new Property(34, Integer.TYPE, "environmentType", false, "ENVIRONMENT_TYPE");
        public static final Property HasCard = new Property(35, Integer.TYPE, "hasCard", false, "HAS_CARD");
        public static final Property HasControlCard = new Property(36, Integer.TYPE, "hasControlCard", false, "HAS_CONTROL_CARD");
        public static final Property MainControlType = new Property(37, String.class, "mainControlType", false, "MAIN_CONTROL_TYPE");
        /**
         * This column and the two after it hold lists serialized as JSON arrays, each with its own
         * typed converter below.
         */
        public static final Property TriggerData = new Property(38, String.class, "triggerData", false, "TRIGGER_DATA");
        public static final Property BingingData = new Property(39, String.class, "bingingData", false, "BINGING_DATA");
        public static final Property DeviceCustomKeys = new Property(40, String.class, "deviceCustomKeys", false, "DEVICE_CUSTOM_KEYS");
    }

    /**
     * stateData is a single non-generic object, so its plain class is enough for Gson to rebuild
     * it.
     */
    private final JsonConverter<DeviceState> stateDataConverter = new JsonConverter<>(DeviceState.class);
    /**
     * The anonymous TypeToken subclass keeps the full generic type List<DeviceTriggerType> past
     * erasure. Given only List.class, Gson would fill the list with its own generic map objects
     * instead of DeviceTriggerType instances.
     */
    private final JsonConverter<List<DeviceTriggerType>> triggerDataConverter = new JsonConverter<>(new TypeToken<List<DeviceTriggerType>>() {
    }.getType());
    /**
     * Same TypeToken technique, so parsed elements come back as DeviceBindingData.
     */
    private final JsonConverter<List<DeviceBindingData>> bingingDataConverter = new JsonConverter<>(new TypeToken<List<DeviceBindingData>>() {
    }.getType());
    /**
     * Same TypeToken technique for the nested KeyData element type.
     */
    private final JsonConverter<List<DeviceCustomKeyBean.KeyData>> deviceCustomKeysConverter = new JsonConverter<>(new TypeToken<List<DeviceCustomKeyBean.KeyData>>() {
    }.getType());

    /**
     * Builds the DAO from its table configuration alone; the constructor below also links it to a
     * DaoSession.
     */
    public DeviceBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public DeviceBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With ifNotExists true, the statement does nothing on a database that already has the table;
     * with false, it fails in that case. Primitive fields get NOT NULL and object fields may be
     * NULL. The UNIQUE DEVICE_SERIAL_NO makes a second insert with the same non-null serial number
     * fail, while SQLite lets several NULL serial numbers coexist.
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
        // This column list defines positions 0 to 40. AUTOINCREMENT means ids of deleted rows are
        // never handed out again.
        sb.append("\"DEVICE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"DEVICE_SERIAL_NO\" TEXT UNIQUE ,\"CONTROLLER_SERIAL_NO\" TEXT,\"SORT\" INTEGER NOT NULL ,\"LAST_SORT\" INTEGER NOT NULL ,\"ROOM_SORT\" INTEGER NOT NULL ,\"TYPE\" TEXT,\"DEVICE_TYPE\" TEXT,\"DEVICE_MAC\" TEXT,\"DEVICE_SN\" TEXT,\"NAME\" TEXT,\"STATE_DATA\" TEXT,\"IS_FAVOURITE\" INTEGER NOT NULL ,\"IS_ONLINE\" INTEGER NOT NULL ,\"IS_OPEN\" INTEGER NOT NULL ,\"STATE_TYPE\" INTEGER NOT NULL ,\"IMAGE_URL\" TEXT,\"IS_DISABLE\" INTEGER NOT NULL ,\"IS_SWITCH\" INTEGER NOT NULL ,\"POS\" INTEGER NOT NULL ,\"PRODUCT_MODEL\" TEXT,\"HOUSE_SERIAL_NO\" TEXT,\"HOUSE_NAME\" TEXT,\"LINK_TYPE\" INTEGER NOT NULL ,\"ROOM_SERIAL_NO\" TEXT,\"ROOM_NAME\" TEXT,\"FLOOR_SERILA_NO\" TEXT,\"FLOOR_NAME\" TEXT,\"IS_HOME_PAGE\" INTEGER NOT NULL ,\"VERSION\" TEXT,\"IP\" TEXT,\"TRIGGER\" INTEGER NOT NULL ,\"IS_MISSION\" INTEGER NOT NULL ,\"IS_ENVIRONMENT\" INTEGER NOT NULL ,\"ENVIRONMENT_TYPE\" INTEGER NOT NULL ,\"HAS_CARD\" INTEGER NOT NULL ,\"HAS_CONTROL_CARD\" INTEGER NOT NULL ,\"MAIN_CONTROL_TYPE\" TEXT,\"TRIGGER_DATA\" TEXT,\"BINGING_DATA\" TEXT,\"DEVICE_CUSTOM_KEYS\" TEXT);");
        database.execSQL(sb.toString());
    }

    /**
     * Deletes the table and every stored device. With ifExists true, an absent table is not an
     * error; with false, the statement fails.
     */
    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"DEVICE_BEAN\"");
        database.execSQL(sb.toString());
    }

    /**
     * Fills a statement whose placeholders follow the column order, so the field at ordinal N goes
     * to bind index N+1: for example localId at 1 and DEVICE_CUSTOM_KEYS at 41. Null object fields
     * are skipped instead of bound, so they end up NULL in the row.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, DeviceBean deviceBean) {
        // greenDAO reuses cached statements across entities. Clearing first resets every
        // placeholder to NULL; without it, a field skipped because it is null would keep the
        // previous entity's value.
        stmt.clearBindings();
        Long localId = deviceBean.getLocalId();
        // A null localId leaves _id NULL, which makes SQLite choose the next row id on insert.
        if (localId != null) {
            stmt.bindLong(1, localId.longValue());
        }
        String deviceSerialNo = deviceBean.getDeviceSerialNo();
        if (deviceSerialNo != null) {
            stmt.bindString(2, deviceSerialNo);
        }
        String controllerSerialNo = deviceBean.getControllerSerialNo();
        if (controllerSerialNo != null) {
            stmt.bindString(3, controllerSerialNo);
        }
        // The ints are widened to long because SQLite statements bind integers only as long.
        stmt.bindLong(4, (long) deviceBean.getSort());
        stmt.bindLong(5, (long) deviceBean.getLastSort());
        stmt.bindLong(6, (long) deviceBean.getRoomSort());
        String type = deviceBean.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        String deviceType = deviceBean.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(8, deviceType);
        }
        String deviceMac = deviceBean.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(9, deviceMac);
        }
        String deviceSn = deviceBean.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(10, deviceSn);
        }
        String name = deviceBean.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
        DeviceState stateData = deviceBean.getStateData();
        // The state is converted to JSON text only when present, so a null state is stored as SQL
        // NULL rather than as the text null.
        if (stateData != null) {
            stmt.bindString(12, stateDataConverter.convertToDatabaseValue(stateData));
        }
        // Booleans become 1 or 0 to fit the INTEGER NOT NULL columns.
        stmt.bindLong(13, deviceBean.getIsFavourite() ? 1L : 0L);
        stmt.bindLong(14, deviceBean.getIsOnline() ? 1L : 0L);
        stmt.bindLong(15, deviceBean.getIsOpen() ? 1L : 0L);
        stmt.bindLong(16, (long) deviceBean.getStateType());
        String imageUrl = deviceBean.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(17, imageUrl);
        }
        stmt.bindLong(18, deviceBean.getIsDisable() ? 1L : 0L);
        stmt.bindLong(19, deviceBean.getIsSwitch() ? 1L : 0L);
        stmt.bindLong(20, (long) deviceBean.getPos());
        String productModel = deviceBean.getProductModel();
        if (productModel != null) {
            stmt.bindString(21, productModel);
        }
        String houseSerialNo = deviceBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(22, houseSerialNo);
        }
        String houseName = deviceBean.getHouseName();
        if (houseName != null) {
            stmt.bindString(23, houseName);
        }
        stmt.bindLong(24, (long) deviceBean.getLinkType());
        String roomSerialNo = deviceBean.getRoomSerialNo();
        if (roomSerialNo != null) {
            stmt.bindString(25, roomSerialNo);
        }
        String roomName = deviceBean.getRoomName();
        if (roomName != null) {
            stmt.bindString(26, roomName);
        }
        String floorSerilaNo = deviceBean.getFloorSerilaNo();
        if (floorSerilaNo != null) {
            stmt.bindString(27, floorSerilaNo);
        }
        String floorName = deviceBean.getFloorName();
        if (floorName != null) {
            stmt.bindString(28, floorName);
        }
        stmt.bindLong(29, deviceBean.getIsHomePage() ? 1L : 0L);
        String version = deviceBean.getVersion();
        if (version != null) {
            stmt.bindString(30, version);
        }
        String ip = deviceBean.getIp();
        if (ip != null) {
            stmt.bindString(31, ip);
        }
        stmt.bindLong(32, (long) deviceBean.getTrigger());
        stmt.bindLong(33, (long) deviceBean.getIsMission());
        stmt.bindLong(34, (long) deviceBean.getIsEnvironment());
        stmt.bindLong(35, (long) deviceBean.getEnvironmentType());
        stmt.bindLong(36, (long) deviceBean.getHasCard());
        stmt.bindLong(37, (long) deviceBean.getHasControlCard());
        String mainControlType = deviceBean.getMainControlType();
        if (mainControlType != null) {
            stmt.bindString(38, mainControlType);
        }
        List<DeviceTriggerType> triggerData = deviceBean.getTriggerData();
        // An empty list is written as the JSON text [] and reads back as an empty list. A null
        // list writes NULL and reads back as null, so the two stay distinct.
        if (triggerData != null) {
            stmt.bindString(39, triggerDataConverter.convertToDatabaseValue(triggerData));
        }
        List<DeviceBindingData> bingingData = deviceBean.getBingingData();
        if (bingingData != null) {
            stmt.bindString(40, bingingDataConverter.convertToDatabaseValue(bingingData));
        }
        List<DeviceCustomKeyBean.KeyData> deviceCustomKeys = deviceBean.getDeviceCustomKeys();
        if (deviceCustomKeys != null) {
            stmt.bindString(41, deviceCustomKeysConverter.convertToDatabaseValue(deviceCustomKeys));
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, but through greenDAO's database wrapper
     * statement. Any column change must be made in both overloads in exactly the same way.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, DeviceBean deviceBean) {
        stmt.clearBindings();
        Long localId = deviceBean.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId.longValue());
        }
        String deviceSerialNo = deviceBean.getDeviceSerialNo();
        if (deviceSerialNo != null) {
            stmt.bindString(2, deviceSerialNo);
        }
        String controllerSerialNo = deviceBean.getControllerSerialNo();
        if (controllerSerialNo != null) {
            stmt.bindString(3, controllerSerialNo);
        }
        stmt.bindLong(4, (long) deviceBean.getSort());
        stmt.bindLong(5, (long) deviceBean.getLastSort());
        stmt.bindLong(6, (long) deviceBean.getRoomSort());
        String type = deviceBean.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        String deviceType = deviceBean.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(8, deviceType);
        }
        String deviceMac = deviceBean.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(9, deviceMac);
        }
        String deviceSn = deviceBean.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(10, deviceSn);
        }
        String name = deviceBean.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
        DeviceState stateData = deviceBean.getStateData();
        if (stateData != null) {
            stmt.bindString(12, stateDataConverter.convertToDatabaseValue(stateData));
        }
        stmt.bindLong(13, deviceBean.getIsFavourite() ? 1L : 0L);
        stmt.bindLong(14, deviceBean.getIsOnline() ? 1L : 0L);
        stmt.bindLong(15, deviceBean.getIsOpen() ? 1L : 0L);
        stmt.bindLong(16, (long) deviceBean.getStateType());
        String imageUrl = deviceBean.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(17, imageUrl);
        }
        stmt.bindLong(18, deviceBean.getIsDisable() ? 1L : 0L);
        stmt.bindLong(19, deviceBean.getIsSwitch() ? 1L : 0L);
        stmt.bindLong(20, (long) deviceBean.getPos());
        String productModel = deviceBean.getProductModel();
        if (productModel != null) {
            stmt.bindString(21, productModel);
        }
        String houseSerialNo = deviceBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(22, houseSerialNo);
        }
        String houseName = deviceBean.getHouseName();
        if (houseName != null) {
            stmt.bindString(23, houseName);
        }
        stmt.bindLong(24, (long) deviceBean.getLinkType());
        String roomSerialNo = deviceBean.getRoomSerialNo();
        if (roomSerialNo != null) {
            stmt.bindString(25, roomSerialNo);
        }
        String roomName = deviceBean.getRoomName();
        if (roomName != null) {
            stmt.bindString(26, roomName);
        }
        String floorSerilaNo = deviceBean.getFloorSerilaNo();
        if (floorSerilaNo != null) {
            stmt.bindString(27, floorSerilaNo);
        }
        String floorName = deviceBean.getFloorName();
        if (floorName != null) {
            stmt.bindString(28, floorName);
        }
        stmt.bindLong(29, deviceBean.getIsHomePage() ? 1L : 0L);
        String version = deviceBean.getVersion();
        if (version != null) {
            stmt.bindString(30, version);
        }
        String ip = deviceBean.getIp();
        if (ip != null) {
            stmt.bindString(31, ip);
        }
        stmt.bindLong(32, (long) deviceBean.getTrigger());
        stmt.bindLong(33, (long) deviceBean.getIsMission());
        stmt.bindLong(34, (long) deviceBean.getIsEnvironment());
        stmt.bindLong(35, (long) deviceBean.getEnvironmentType());
        stmt.bindLong(36, (long) deviceBean.getHasCard());
        stmt.bindLong(37, (long) deviceBean.getHasControlCard());
        String mainControlType = deviceBean.getMainControlType();
        if (mainControlType != null) {
            stmt.bindString(38, mainControlType);
        }
        List<DeviceTriggerType> triggerData = deviceBean.getTriggerData();
        if (triggerData != null) {
            stmt.bindString(39, triggerDataConverter.convertToDatabaseValue(triggerData));
        }
        List<DeviceBindingData> bingingData = deviceBean.getBingingData();
        if (bingingData != null) {
            stmt.bindString(40, bingingDataConverter.convertToDatabaseValue(bingingData));
        }
        List<DeviceCustomKeyBean.KeyData> deviceCustomKeys = deviceBean.getDeviceCustomKeys();
        if (deviceCustomKeys != null) {
            stmt.bindString(41, deviceCustomKeysConverter.convertToDatabaseValue(deviceCustomKeys));
        }
    }

    /**
     * offset is the cursor index of this table's first column, so the key sits at offset itself.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0, so a row without an id is not mistaken for
        // id 0.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Builds a new DeviceBean by passing all 41 column values positionally, so the argument order
     * must match both the column order and the DeviceBean constructor's parameter order. Nullable
     * columns are checked with isNull first, and the JSON columns are parsed only when they are
     * not NULL. Boolean columns count any non-zero value as true; a stored 2, for example, reads
     * as true.
     */
    @Override
    public DeviceBean readEntity(Cursor cursor, int offset) {
        return new DeviceBean(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : stateDataConverter.convertToEntityProperty(cursor.getString(offset + 11)),
                cursor.getShort(offset + 12) != 0,
                cursor.getShort(offset + 13) != 0,
                cursor.getShort(offset + 14) != 0,
                cursor.getInt(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.getShort(offset + 17) != 0,
                cursor.getShort(offset + 18) != 0,
                cursor.getInt(offset + 19),
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.getInt(offset + 23),
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24),
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25),
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26),
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27),
                cursor.getShort(offset + 28) != 0,
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29),
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30),
                cursor.getInt(offset + 31),
                cursor.getInt(offset + 32),
                cursor.getInt(offset + 33),
                cursor.getInt(offset + 34),
                cursor.getInt(offset + 35),
                cursor.getInt(offset + 36),
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37),
                cursor.isNull(offset + 38) ? null : triggerDataConverter.convertToEntityProperty(cursor.getString(offset + 38)),
                cursor.isNull(offset + 39) ? null : bingingDataConverter.convertToEntityProperty(cursor.getString(offset + 39)),
                cursor.isNull(offset + 40) ? null : deviceCustomKeysConverter.convertToEntityProperty(cursor.getString(offset + 40)));
    }

    /**
     * Overwrites every field of an existing bean from the cursor row, using the same offsets as
     * the constructing reader. greenDAO uses this to refresh an entity already held in memory, so
     * nothing from the bean's earlier state survives.
     */
    @Override
    public void readEntity(Cursor cursor, DeviceBean deviceBean, int offset) {
        deviceBean.setLocalId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        deviceBean.setDeviceSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        deviceBean.setControllerSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        deviceBean.setSort(cursor.getInt(offset + 3));
        deviceBean.setLastSort(cursor.getInt(offset + 4));
        deviceBean.setRoomSort(cursor.getInt(offset + 5));
        deviceBean.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        deviceBean.setDeviceType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        deviceBean.setDeviceMac(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        deviceBean.setDeviceSn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        deviceBean.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Gson parses the text on every read. Malformed JSON makes Gson throw, and because the
        // fields are set one by one, the bean is left with the earlier fields already overwritten.
        deviceBean.setStateData(cursor.isNull(offset + 11) ? null : stateDataConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean.
        deviceBean.setIsFavourite(cursor.getShort(offset + 12) != 0);
        deviceBean.setIsOnline(cursor.getShort(offset + 13) != 0);
        deviceBean.setIsOpen(cursor.getShort(offset + 14) != 0);
        deviceBean.setStateType(cursor.getInt(offset + 15));
        deviceBean.setImageUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        deviceBean.setIsDisable(cursor.getShort(offset + 17) != 0);
        deviceBean.setIsSwitch(cursor.getShort(offset + 18) != 0);
        deviceBean.setPos(cursor.getInt(offset + 19));
        deviceBean.setProductModel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        deviceBean.setHouseSerialNo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        deviceBean.setHouseName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        deviceBean.setLinkType(cursor.getInt(offset + 23));
        deviceBean.setRoomSerialNo(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        deviceBean.setRoomName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        deviceBean.setFloorSerilaNo(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        deviceBean.setFloorName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        deviceBean.setIsHomePage(cursor.getShort(offset + 28) != 0);
        deviceBean.setVersion(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        deviceBean.setIp(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        deviceBean.setTrigger(cursor.getInt(offset + 31));
        deviceBean.setIsMission(cursor.getInt(offset + 32));
        deviceBean.setIsEnvironment(cursor.getInt(offset + 33));
        deviceBean.setEnvironmentType(cursor.getInt(offset + 34));
        deviceBean.setHasCard(cursor.getInt(offset + 35));
        deviceBean.setHasControlCard(cursor.getInt(offset + 36));
        deviceBean.setMainControlType(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // A NULL column gives a null list, not an empty one, which keeps the distinction
        // bindValues preserves.
        deviceBean.setTriggerData(cursor.isNull(offset + 38) ? null : triggerDataConverter.convertToEntityProperty(cursor.getString(offset + 38)));
        deviceBean.setBingingData(cursor.isNull(offset + 39) ? null : bingingDataConverter.convertToEntityProperty(cursor.getString(offset + 39)));
        deviceBean.setDeviceCustomKeys(cursor.isNull(offset + 40) ? null : deviceCustomKeysConverter.convertToEntityProperty(cursor.getString(offset + 40)));
    }

    /**
     * Called after an insert with SQLite's row id, which for an INTEGER PRIMARY KEY column is the
     * _id value. Writing it into the bean makes hasKey true and lets later updates and deletes
     * address the row. For example, if the highest id ever used is 7, the bean gets localId 8.
     */
    @Override
    public final Long updateKeyAfterInsert(DeviceBean deviceBean, long rowId) {
        deviceBean.setLocalId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * Returns null both for a null bean and for a bean that has not been inserted yet.
     */
    @Override
    public Long getKey(DeviceBean deviceBean) {
        if (deviceBean != null) {
            return deviceBean.getLocalId();
        }
        return null;
    }

    /**
     * Unlike getKey, this dereferences the bean, so callers must pass a non-null entity. It is
     * true only once localId is set, for example by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(DeviceBean deviceBean) {
        return deviceBean.getLocalId() != null;
    }

    /**
     * Returning true tells greenDAO that bean fields may be changed in place, which permits
     * updateKeyAfterInsert and the in-place readEntity.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Stores a field that has no column type of its own (the state object, the lists) as JSON text.
     */
    private static class JsonConverter<T> implements PropertyConverter<T, String> {
        /**
         * One Gson instance is shared by every converter in every DAO instance. Gson instances are
         * thread-safe, so concurrent reads and writes can use it.
         */
        private static final Gson GSON = new Gson();
        /**
         * The full type to write and parse, possibly generic, fixed at construction.
         */
        private final Type type;

        /**
         * The type comes either from a plain class or from a TypeToken, which lets one converter
         * class handle both a single object and typed lists.
         */
        JsonConverter(Type type) {
            this.type = type;
        }

        @Override
        public T convertToEntityProperty(String databaseValue) {
            return GSON.fromJson(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(T entityProperty) {
            return GSON.toJson(entityProperty, type);
        }
    }



}
