/*
 * Builds one DAO for each of the six entity tables from the shared config map. Each DAO gets its
 * own copy of its config, set to the session's identity-scope type, and is registered under its
 * entity class. The getters hand out these fixed instances.
 */
package com.veltaren.api.db.greendao;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.SceneBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity table, all on the same database and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final FloorBeanDao floorBeanDao;
    private final RoomBeanDao roomBeanDao;
    private final SceneBeanDao sceneBeanDao;
    private final ControllerBeanDao controllerBeanDao;
    private final DeviceBeanDao deviceBeanDao;
    private final HouseBeanDao houseBeanDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing one makes config()
     * throw NullPointerException at clone.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        floorBeanDao = new FloorBeanDao(config(daoConfigMap, FloorBeanDao.class, type), this);
        roomBeanDao = new RoomBeanDao(config(daoConfigMap, RoomBeanDao.class, type), this);
        sceneBeanDao = new SceneBeanDao(config(daoConfigMap, SceneBeanDao.class, type), this);
        controllerBeanDao = new ControllerBeanDao(config(daoConfigMap, ControllerBeanDao.class, type), this);
        deviceBeanDao = new DeviceBeanDao(config(daoConfigMap, DeviceBeanDao.class, type), this);
        houseBeanDao = new HouseBeanDao(config(daoConfigMap, HouseBeanDao.class, type), this);

        // registerDao maps each entity class to its DAO, so session calls that take only an entity
        // object can find the right DAO.
        registerDao(FloorBean.class, floorBeanDao);
        registerDao(RoomBean.class, roomBeanDao);
        registerDao(SceneBean.class, sceneBeanDao);
        registerDao(ControllerBean.class, controllerBeanDao);
        registerDao(DeviceBean.class, deviceBeanDao);
        registerDao(HouseBean.class, houseBeanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The config is cloned, so the identity scope is set on this session's copy and not on the
        // entry in the caller's map.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    /**
     * The getters return the DAOs built in the constructor, which never change for the life of the
     * session.
     */
    public FloorBeanDao getFloorBeanDao() {
        return floorBeanDao;
    }

    public RoomBeanDao getRoomBeanDao() {
        return roomBeanDao;
    }

    public SceneBeanDao getSceneBeanDao() {
        return sceneBeanDao;
    }

    public ControllerBeanDao getControllerBeanDao() {
        return controllerBeanDao;
    }

    public DeviceBeanDao getDeviceBeanDao() {
        return deviceBeanDao;
    }

    public HouseBeanDao getHouseBeanDao() {
        return houseBeanDao;
    }

}
