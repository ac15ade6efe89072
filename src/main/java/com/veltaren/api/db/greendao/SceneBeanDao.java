/*
 * Maps SceneBean objects to rows of the SCENE_BEAN SQLite table through greenDAO's AbstractDao,
 * which calls bindValues to write an entity into an insert or update statement and readKey or
 * readEntity to turn a cursor row back into one. The ordinals in Properties, the column order in
 * createTable, the bind index (ordinal plus one) and the cursor offset (ordinal) must line up for
 * every column. The id is the row key: updateKeyAfterInsert copies the new rowid into the entity,
 * and getKey and hasKey read it back. queryByRoomSerialNo builds one parameterised query on first
 * use and reuses it afterwards from any thread.
 */
package com.veltaren.api.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltaren.api.entity.SceneBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SCENE_BEAN".
 */
public class SceneBeanDao extends AbstractDao<SceneBean, Long> {

    /**
     * createTable and dropTable spell out the table name themselves rather than using this
     * constant, so a rename must touch all three places.
     */
    public static final String TABLENAME = "SCENE_BEAN";

    /**
     * Properties of entity SceneBean.<br/>
     * Can be used for queries and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: bindValues binds it at ordinal plus one and
         * readEntity reads it at offset plus ordinal. The true flag marks the primary key, stored
         * in the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SceneSerialNo = new Property(1, String.class, "sceneSerialNo", false, "SCENE_SERIAL_NO");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        /**
         * Booleans are kept as INTEGER 0 or 1, since SQLite has no boolean type.
         */
        public final static Property IsFavourite = new Property(4, boolean.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property IsHide = new Property(5, boolean.class, "isHide", false, "IS_HIDE");
        public final static Property SceneType = new Property(6, int.class, "sceneType", false, "SCENE_TYPE");
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
        public final static Property HouseSerialNo = new Property(8, String.class, "houseSerialNo", false, "HOUSE_SERIAL_NO");
        public final static Property HouseName = new Property(9, String.class, "houseName", false, "HOUSE_NAME");
        public final static Property LinkType = new Property(10, int.class, "linkType", false, "LINK_TYPE");
        /**
         * The only text column declared NOT NULL; bindValues binds it with no null check and
         * readEntity reads it without isNull, so every stored scene must carry a room serial
         * number.
         */
        public final static Property RoomSerialNo = new Property(11, String.class, "roomSerialNo", false, "ROOM_SERIAL_NO");
        public final static Property RoomName = new Property(12, String.class, "roomName", false, "ROOM_NAME");
        public final static Property CreateTime = new Property(13, String.class, "createTime", false, "CREATE_TIME");
        public final static Property BingSceneSerialNo = new Property(14, String.class, "bingSceneSerialNo", false, "BING_SCENE_SERIAL_NO");
        public final static Property CreateUserSerialNo = new Property(15, String.class, "createUserSerialNo", false, "CREATE_USER_SERIAL_NO");
    }

    /**
     * Built lazily by queryByRoomSerialNo under a lock on this DAO, then kept for the DAO's life.
     */
    private Query<SceneBean> roomSerialNoQuery;

    public SceneBeanDao(DaoConfig config) {
        super(config);
    }

    public SceneBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns for primitive entity fields are NOT NULL because bindValues always binds them;
        // AUTOINCREMENT on _id keeps SQLite from reusing the rowid of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SCENE_SERIAL_NO\" TEXT," + // 1: sceneSerialNo
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGE\" TEXT," + // 3: image
                "\"IS_FAVOURITE\" INTEGER NOT NULL ," + // 4: isFavourite
                "\"IS_HIDE\" INTEGER NOT NULL ," + // 5: isHide
                "\"SCENE_TYPE\" INTEGER NOT NULL ," + // 6: sceneType
                "\"SORT\" INTEGER NOT NULL ," + // 7: sort
                "\"HOUSE_SERIAL_NO\" TEXT," + // 8: houseSerialNo
                "\"HOUSE_NAME\" TEXT," + // 9: houseName
                "\"LINK_TYPE\" INTEGER NOT NULL ," + // 10: linkType
                "\"ROOM_SERIAL_NO\" TEXT NOT NULL ," + // 11: roomSerialNo
                "\"ROOM_NAME\" TEXT," + // 12: roomName
                "\"CREATE_TIME\" TEXT," + // 13: createTime
                "\"BING_SCENE_SERIAL_NO\" TEXT," + // 14: bingSceneSerialNo
                "\"CREATE_USER_SERIAL_NO\" TEXT);"); // 15: createUserSerialNo
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SceneBean entity) {
        // Statements are reused across entities, and a null field below skips its bind; clearing
        // first sets every parameter to NULL so a value from the previous entity cannot remain at
        // that index.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next rowid, which
        // updateKeyAfterInsert then writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sceneSerialNo = entity.getSceneSerialNo();
        if (sceneSerialNo != null) {
            stmt.bindString(2, sceneSerialNo);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
        // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(5, entity.getIsFavourite() ? 1L : 0L);
        stmt.bindLong(6, entity.getIsHide() ? 1L : 0L);
        stmt.bindLong(7, entity.getSceneType());
        stmt.bindLong(8, entity.getSort());

        String houseSerialNo = entity.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(9, houseSerialNo);
        }

        String houseName = entity.getHouseName();
        if (houseName != null) {
            stmt.bindString(10, houseName);
        }
        stmt.bindLong(11, entity.getLinkType());
        // Bound without a null check, so getRoomSerialNo must be non-null here; Android's
        // bindString throws IllegalArgumentException on null.
        stmt.bindString(12, entity.getRoomSerialNo());

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(13, roomName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(14, createTime);
        }

        String bingSceneSerialNo = entity.getBingSceneSerialNo();
        if (bingSceneSerialNo != null) {
            stmt.bindString(15, bingSceneSerialNo);
        }

        String createUserSerialNo = entity.getCreateUserSerialNo();
        if (createUserSerialNo != null) {
            stmt.bindString(16, createUserSerialNo);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload above, for a raw Android SQLiteStatement;
     * the two must be changed together or rows written through each path will differ.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, SceneBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sceneSerialNo = entity.getSceneSerialNo();
        if (sceneSerialNo != null) {
            stmt.bindString(2, sceneSerialNo);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
        stmt.bindLong(5, entity.getIsFavourite() ? 1L : 0L);
        stmt.bindLong(6, entity.getIsHide() ? 1L : 0L);
        stmt.bindLong(7, entity.getSceneType());
        stmt.bindLong(8, entity.getSort());

        String houseSerialNo = entity.getHouseSerialNo();
        if (houseSerialNo != null) {
            stmt.bindString(9, houseSerialNo);
        }

        String houseName = entity.getHouseName();
        if (houseName != null) {
            stmt.bindString(10, houseName);
        }
        stmt.bindLong(11, entity.getLinkType());
        stmt.bindString(12, entity.getRoomSerialNo());

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(13, roomName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(14, createTime);
        }

        String bingSceneSerialNo = entity.getBingSceneSerialNo();
        if (bingSceneSerialNo != null) {
            stmt.bindString(15, bingSceneSerialNo);
        }

        String createUserSerialNo = entity.getCreateUserSerialNo();
        if (createUserSerialNo != null) {
            stmt.bindString(16, createUserSerialNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key sits at offset; with
        // offset 0 it is column 0, the _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SceneBean readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match SceneBean's constructor
        // parameters exactly. Nullable columns go through isNull to yield null; the boolean
        // columns are read as short and compared with 0, so a stored 1 gives true; ints and
        // roomSerialNo are read directly, matching their NOT NULL columns.
        SceneBean entity = new SceneBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sceneSerialNo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
                cursor.getShort(offset + 4) != 0, // isFavourite
                cursor.getShort(offset + 5) != 0, // isHide
                cursor.getInt(offset + 6), // sceneType
                cursor.getInt(offset + 7), // sort
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // houseSerialNo
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // houseName
                cursor.getInt(offset + 10), // linkType
                cursor.getString(offset + 11), // roomSerialNo
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // roomName
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // createTime
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bingSceneSerialNo
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // createUserSerialNo
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SceneBean entity, int offset) {
        // Overwrites every field of an existing entity, id included, from the same column
        // positions the constructor path uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFavourite(cursor.getShort(offset + 4) != 0);
        entity.setIsHide(cursor.getShort(offset + 5) != 0);
        entity.setSceneType(cursor.getInt(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
        entity.setHouseSerialNo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHouseName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLinkType(cursor.getInt(offset + 10));
        entity.setRoomSerialNo(cursor.getString(offset + 11));
        entity.setRoomName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBingSceneSerialNo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreateUserSerialNo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    public final Long updateKeyAfterInsert(SceneBean entity, long rowId) {
        // Called after an insert with SQLite's new rowid: an entity inserted with a null id and
        // given rowid 42 ends up with getId() returning 42, and 42 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneBean entity) {
        // A null entity yields a null key rather than throwing; hasKey below has no such check and
        // needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SceneBean entity) {
        // Gives false for a fresh entity whose id is still null and true once an id is set, for
        // example by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Returns the scenes whose room serial number equals the given one.
     */
    public List<SceneBean> queryByRoomSerialNo(String roomSerialNo) {
        // The lock makes sure only one thread builds the shared query; eq(null) only reserves
        // parameter 0, which each call fills in below.
        synchronized (this) {
            if (roomSerialNoQuery == null) {
                QueryBuilder<SceneBean> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.RoomSerialNo.eq(null));
                roomSerialNoQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0
        // here cannot change the value another thread is using. For example,
        // queryByRoomSerialNo("R1") lists the scenes whose ROOM_SERIAL_NO is R1.
        Query<SceneBean> query = roomSerialNoQuery.forCurrentThread();
        query.setParameter(0, roomSerialNo);
        return query.list();
    }

}
