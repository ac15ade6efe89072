/*
 * Lazily opens one SQLite database and wraps it in a single DaoSession that every caller shares.
 * getInstance returns the process-wide provider. The first getDaoSession call opens the database,
 * creates the tables on a fresh install and builds the DAO configurations, and later calls return
 * that same session.
 */
package com.veltaren.api.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltaren.api.db.greendao.ControllerBeanDao;
import com.veltaren.api.db.greendao.DaoSession;
import com.veltaren.api.db.greendao.DeviceBeanDao;
import com.veltaren.api.db.greendao.FloorBeanDao;
import com.veltaren.api.db.greendao.HouseBeanDao;
import com.veltaren.api.db.greendao.RoomBeanDao;
import com.veltaren.api.db.greendao.SceneBeanDao;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the app's local database once and hands out the one DaoSession the db managers share.
 */
public class DatabaseProvider {
    private static final String DB_NAME = "veltaren.db";
    private static final int SCHEMA_VERSION = 1;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built provider to
     * other threads.
     */
    private static volatile DatabaseProvider instance;

    private DaoSession daoSession;

    public static DatabaseProvider getInstance() {
        if (instance == null) {
            synchronized (DatabaseProvider.class) {
                if (instance == null) {
                    instance = new DatabaseProvider();
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only on the first call; later calls return the cached session whatever
     * context they pass.
     */
    public synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // The application context is kept, so the helper does not hold on to an activity.
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, SCHEMA_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // onCreate runs only when the database file is new, which is why the tables
                    // are created without IF NOT EXISTS.
                    createAllTables(new StandardDatabase(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // getWritableDatabase opens the file and triggers onCreate on first use, so the tables
            // exist before any DAO is configured.
            Database db = new StandardDatabase(helper.getWritableDatabase());
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
            configs.put(FloorBeanDao.class, new DaoConfig(db, FloorBeanDao.class));
            configs.put(RoomBeanDao.class, new DaoConfig(db, RoomBeanDao.class));
            configs.put(SceneBeanDao.class, new DaoConfig(db, SceneBeanDao.class));
            configs.put(ControllerBeanDao.class, new DaoConfig(db, ControllerBeanDao.class));
            configs.put(DeviceBeanDao.class, new DaoConfig(db, DeviceBeanDao.class));
            configs.put(HouseBeanDao.class, new DaoConfig(db, HouseBeanDao.class));
            // IdentityScopeType.None means no entity cache, so each query returns new objects
            // rather than shared instances.
            daoSession = new DaoSession(db, IdentityScopeType.None, configs);
        }
        return daoSession;
    }

    private static void createAllTables(Database db) {
        FloorBeanDao.createTable(db, false);
        RoomBeanDao.createTable(db, false);
        SceneBeanDao.createTable(db, false);
        ControllerBeanDao.createTable(db, false);
        DeviceBeanDao.createTable(db, false);
        HouseBeanDao.createTable(db, false);
    }
}
