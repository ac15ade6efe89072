/*
 * Maps RoomBean entities to the ROOM_BEAN table through greenDAO's AbstractDao hooks. Each row
 * holds a room's serial number and name together with the serial numbers and names of its floor
 * and house. The ordinals in Properties, the CREATE TABLE column order, the bind indices and the
 * cursor offsets all follow one sequence of ten columns. Beyond the plain mapping, the DAO keeps
 * the DaoSession given to its constructor and passes it to each entity it attaches. The key is the
 * autoincrement _id, which is read from the entity, from cursors and from the insert's row id.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.RoomBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RoomBeanDao extends AbstractDao<RoomBean, Long> {
    public static final String TABLENAME = "ROOM_BEAN";
    /**
     * Session handed to attached entities. Only the two-argument constructor sets it, so a DAO
     * built with the one-argument constructor attaches entities with a null session.
     */
    private DaoSession daoSession;

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property RoomSerialNo = new Property(1, String.class, "roomSerialNo", false, "ROOM_SERIAL_NO");
        public static final Property RoomName = new Property(2, String.class, "roomName", false, "ROOM_NAME");
        public static final Property FloorSerialNo = new Property(3, String.class, "floorSerialNo", false, "FLOOR_SERIAL_NO");
        public static final Property FloorName = new Property(4, String.class, "floorName", false, "FLOOR_NAME");
        public static final Property HouseSerialNo = new Property(5, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
        public static final Property HouseName = new Property(6, String.class, "houseName", false, "HOUSE_NAME");
        /**
         * Boolean.TYPE maps to an INTEGER column holding 0 or 1, because SQLite has no boolean
         * storage class.
         */
        public static final Property IsDeafultFloor = new Property(7, Boolean.TYPE, "isDeafultFloor", false, "IS_DEAFULT_FLOOR");
        public static final Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public static final Property LinkType = new Property(9, Integer.TYPE, "linkType", false, "LINK_TYPE");
    }

    public RoomBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public RoomBeanDao(DaoConfig daoConfig, DaoSession session) {
        super(daoConfig, session);
        this.daoSession = session;
    }

    /**
     * With ifNotExists true, an existing ROOM_BEAN table is left untouched; with false, SQLite
     * reports an error if the table already exists.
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
        // ROOM_SERIAL_NO is UNIQUE, so a second row with the same non-null room serial number
        // fails on insert. The floor and house columns carry no constraint, so nothing here checks
        // that they refer to existing rows. The boolean and link type columns are NOT NULL to
        // match their primitive fields.
        sb.append("\"ROOM_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ROOM_SERIAL_NO\" TEXT UNIQUE ,\"ROOM_NAME\" TEXT,\"FLOOR_SERIAL_NO\" TEXT,\"FLOOR_NAME\" TEXT,\"HOUSE_SERIAL_NO\" TEXT,\"HOUSE_NAME\" TEXT,\"IS_DEAFULT_FLOOR\" INTEGER NOT NULL ,\"CREATE_TIME\" TEXT,\"LINK_TYPE\" INTEGER NOT NULL );");
        database.execSQL(sb.toString());
    }

    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"ROOM_BEAN\"");
        database.execSQL(sb.toString());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, RoomBean roomBean) {
        // clearBindings resets every parameter to NULL, so skipped null fields do not keep values
        // from the entity previously bound to this reused statement; a null id lets AUTOINCREMENT
        // pick the key.
        stmt.clearBindings();
        Long id = roomBean.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String roomSerialNo = roomBean.getRoomSerialNo();
        if (roomSerialNo != null) {
            stmt.bindString(2, roomSerialNo);
        }
        String roomName = roomBean.getRoomName();
        if (roomName != null) {
            stmt.bindString(3, roomName);
        }
        String floorSerialNo = roomBean.getFloorSerialNo();
        if (floorSerialNo != null) {
            stmt.bindString(4, floorSerialNo);
        }
        String floorName = roomBean.getFloorName();
        if (floorName != null) {
            stmt.bindString(5, floorName);
        }
        String houseSerialNo = roomBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(6, houseSerialNo);
        }
        String houseName = roomBean.getHouseName();
        if (houseName != null) {
            stmt.bindString(7, houseName);
        }
        // true binds 1 and false binds 0. The read side turns any non-zero value back into true.
        stmt.bindLong(8, roomBean.getIsDeafultFloor() ? 1 : 0);
        String createTime = roomBean.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }
        // linkType is a primitive int and is always bound, which satisfies the NOT NULL column.
        stmt.bindLong(10, (long) roomBean.getLinkType());
    }

    @Override
    public final void bindValues(DatabaseStatement databaseStatement, RoomBean roomBean) {
        databaseStatement.clearBindings();
        Long id = roomBean.getId();
        if (id != null) {
            databaseStatement.bindLong(1, id.longValue());
        }
        String roomSerialNo = roomBean.getRoomSerialNo();
        if (roomSerialNo != null) {
            databaseStatement.bindString(2, roomSerialNo);
        }
        String roomName = roomBean.getRoomName();
        if (roomName != null) {
            databaseStatement.bindString(3, roomName);
        }
        String floorSerialNo = roomBean.getFloorSerialNo();
        if (floorSerialNo != null) {
            databaseStatement.bindString(4, floorSerialNo);
        }
        String floorName = roomBean.getFloorName();
        if (floorName != null) {
            databaseStatement.bindString(5, floorName);
        }
        String houseSerialNo = roomBean.getHouseSerialNo();
        if (houseSerialNo != null) {
            databaseStatement.bindString(6, houseSerialNo);
        }
        String houseName = roomBean.getHouseName();
        if (houseName != null) {
            databaseStatement.bindString(7, houseName);
        }
        databaseStatement.bindLong(8, roomBean.getIsDeafultFloor() ? 1 : 0);
        String createTime = roomBean.getCreateTime();
        if (createTime != null) {
            databaseStatement.bindString(9, createTime);
        }
        databaseStatement.bindLong(10, (long) roomBean.getLinkType());
    }

    @Override
    public final void attachEntity(RoomBean roomBean) {
        super.attachEntity(roomBean);
        roomBean.__setDaoSession(this.daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public RoomBean readEntity(Cursor cursor, int offset) {
        // Field i is read from column offset + i. IS_DEAFULT_FLOOR at offset + 7 becomes true for
        // any non-zero value, so a stored 2 reads as true. LINK_TYPE is read with no null check
        // because the column is NOT NULL.
        return new RoomBean(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.getShort(offset + 7) != 0, cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.getInt(offset + 9));
    }

    @Override
    public void readEntity(Cursor cursor, RoomBean roomBean, int offset) {
        boolean isDefaultFloor;
        roomBean.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        roomBean.setRoomSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        roomBean.setRoomName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        roomBean.setFloorSerialNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        roomBean.setFloorName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        roomBean.setHouseSerialNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        roomBean.setHouseName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Spells out the same non-zero test used in the constructor variant: 0 gives false, and
        // any other value gives true.
        if (cursor.getShort(offset + 7) != 0) {
            isDefaultFloor = true;
        } else {
            isDefaultFloor = false;
        }
        roomBean.setIsDeafultFloor(isDefaultFloor);
        roomBean.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        roomBean.setLinkType(cursor.getInt(offset + 9));
    }

    @Override
    public final Long updateKeyAfterInsert(RoomBean roomBean, long rowId) {
        roomBean.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(RoomBean roomBean) {
        if (roomBean != null) {
            return roomBean.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(RoomBean roomBean) {
        if (roomBean.getId() != null) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
