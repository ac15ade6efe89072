/*
 * Represents a room by serial numbers and names for the room, its floor and its house, plus counts
 * and a link type, and also serves as a greenDAO entity. Once __setDaoSession has attached a
 * DaoSession, getDevices and getScenes load the room's devices and scenes on first access by
 * matching roomSerialNo. They cache the lists and return the cache until the matching reset call
 * clears it. delete, refresh and update forward to the room's own DAO and throw DaoException when
 * no session is attached, as do the list getters when their cache is empty. A non-null list given
 * through setDevices or setScenes is returned as is and never replaced by a query.
 */
package com.veltaren.api.entity;

import com.veltaren.api.db.greendao.DeviceBeanDao;
import com.veltaren.api.db.greendao.RoomBeanDao;
import com.veltaren.api.db.greendao.SceneBeanDao;

import com.veltaren.api.db.greendao.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class RoomBean {
    public static final String ROOM_COMMON_SERIALNO = "00000000-0000-0000-0000-000000000000";
    public static final long COMMON_ROOM_ID = -10000L;
    private Long id;
    private String roomSerialNo;
    private String roomName;
    private String floorSerialNo;
    private String floorName;
    private String houseSerialNo;
    private String houseName;
    /**
     * deviceSize and sceneSize start at -1 and change only through their setters. They are not
     * derived from the device or scene lists.
     */
    private int deviceSize = -1;
    private int sceneSize = -1;
    /**
     * Two accessor pairs, isDeafultFloor/setDeafultFloor and getIsDeafultFloor/setIsDeafultFloor,
     * read and write this same field.
     */
    private boolean isDeafultFloor;
    private String createTime;

    private int linkType;
    /**
     * Both lists act as caches: null means not loaded yet, and the lazy getters fill them from the
     * database.
     */
    private List<DeviceBean> devices;
    private List<SceneBean> scenes;

    public RoomBean() {
    }

    /**
     * deviceSize and sceneSize keep their -1 defaults and the lists stay null, so the first
     * getDevices or getScenes call will query.
     */
    public RoomBean(Long id, String roomSerialNo, String roomName, String floorSerialNo, String floorName, String houseSerialNo, String houseName, boolean isDeafultFloor, String createTime, int linkType) {
        this.id = id;
        this.roomSerialNo = roomSerialNo;
        this.roomName = roomName;
        this.floorSerialNo = floorSerialNo;
        this.floorName = floorName;
        this.houseSerialNo = houseSerialNo;
        this.houseName = houseName;
        this.isDeafultFloor = isDeafultFloor;
        this.createTime = createTime;
        this.linkType = linkType;
    }

    public String getRoomSerialNo() {
        return this.roomSerialNo;
    }

    public void setRoomSerialNo(String roomSerialNo) {
        this.roomSerialNo = roomSerialNo;
    }

    public String getHouseSerialNo() {
        return this.houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public String getFloorSerialNo() {
        return this.floorSerialNo;
    }

    public void setFloorSerialNo(String floorSerialNo) {
        this.floorSerialNo = floorSerialNo;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFloorName() {
        return this.floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getHouseName() {
        return this.houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public boolean isDeafultFloor() {
        return this.isDeafultFloor;
    }

    public void setDeafultFloor(boolean deafultFloor) {
        isDeafultFloor = deafultFloor;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getLinkType() {
        return this.linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }

    public void setScenes(List<SceneBean> scenes) {
        this.scenes = scenes;
    }




    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient RoomBeanDao myDao;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public void setDeviceSize(int deviceSize) {
        this.deviceSize = deviceSize;
    }

    public int getSceneSize() {
        return sceneSize;
    }

    public void setSceneSize(int sceneSize) {
        this.sceneSize = sceneSize;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DeviceBean> getDevices() {
        // The query runs outside the lock, and its result is kept only if no other thread filled
        // the cache in the meantime. Two concurrent first calls may both query, but afterwards
        // they share one list.
        if (devices == null) {
            DaoSession targetDaoSession = this.daoSession;
            if (targetDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DeviceBeanDao targetDao = targetDaoSession.getDeviceBeanDao();
            // Devices are sorted by Sort and then by DeviceSerialNo, both ascending.
            List<DeviceBean> devicesNew = targetDao.queryBuilder().where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                    .orderAsc(DeviceBeanDao.Properties.Sort).orderAsc(DeviceBeanDao.Properties.DeviceSerialNo).list();
            synchronized (this) {
                if (devices == null) {
                    devices = devicesNew;
                }
            }
        }
        // The returned list is the cache itself, so a caller that modifies it changes what later
        // calls return.
        return devices;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetDevices() {
        // Synchronized on this, the same lock the getter takes when it stores its result.
        devices = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<SceneBean> getScenes() {
        if (scenes == null) {
            final DaoSession targetDaoSession = this.daoSession;
            if (targetDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SceneBeanDao targetDao = targetDaoSession.getSceneBeanDao();
            // Scenes are sorted by Sort ascending and then newest CreateTime first, whereas
            // devices break ties by serial number.
            List<SceneBean> sencesNew = targetDao.queryBuilder().where(SceneBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                    .orderAsc(SceneBeanDao.Properties.Sort).orderDesc(SceneBeanDao.Properties.CreateTime).list();
            synchronized (this) {
                if (scenes == null) {
                    scenes = sencesNew;
                }
            }
        }
        return scenes;
    }


    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScenes() {
        scenes = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // The check comes first so that a detached entity fails with a DaoException naming the
        // cause instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both references become null, so the DAO-backed methods
        // and the uncached list getters throw until a session is set again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRoomBeanDao() : null;
    }

    public boolean getIsDeafultFloor() {
        return isDeafultFloor;
    }

    public void setIsDeafultFloor(boolean isDeafultFloor) {
        this.isDeafultFloor = isDeafultFloor;
    }

}
