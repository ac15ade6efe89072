/*
 * Keeps the local floor table in step with lists of floor beans and builds floor lists for
 * display. One lazily created instance holds the floor DAO taken from the shared DAO session.
 * Writes either upsert by floor serial number, reusing the stored row id, or clear and refill the
 * table inside one transaction. Reads load floors in creation-time order and drop one type 1 floor
 * when others exist. They then attach rooms from RoomDBManager, and sometimes per-room scene and
 * device counts from SceneDBManager and DeviceDbManager.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.R;
import com.veltaren.api.db.greendao.FloorBeanDao;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;

import com.veltaren.api.db.DatabaseProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloorDBManager {
    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees a fully
     * built manager.
     */
    private static volatile FloorDBManager instance = null;
    private static final Object LOCK = new Object();
    private Context context;
    private final String TAG = "LLFloorDBManager";

    private final FloorBeanDao floorDao;

    private FloorDBManager(Context context) {
        this.context = context;
        floorDao = DatabaseProvider.getInstance().getDaoSession(context).getFloorBeanDao();
    }

    public static FloorDBManager getInstance(Context context) {
        // Only the first call's context is used, and later calls get the same instance whatever
        // they pass. The application context is kept so the singleton does not hold on to an
        // Activity.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FloorDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clearTable() {
        floorDao.deleteAll();
    }

    public void saveFloors(List<FloorBean> floorList) {
        // Each bean goes through saveFloor inside one transaction, so if any write throws,
        // greenDAO rolls back the whole batch.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> upsertFloors(floorList));
    }

    private void upsertFloors(List<FloorBean> floorList) {
        for (FloorBean groupBean : floorList) {
            saveFloor(groupBean);
        }
    }

    /**
     * The listener is called once the transaction has committed. A null listener is allowed.
     */
    public void refreshAllFloors(List<FloorBean> floorList, SyncCallback listener) {
        // If runInTx throws, the exception leaves this method before the listener line, so the
        // listener hears only of completed refreshes.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> refreshAllFloorsTx(floorList));
        if (null != listener) listener.onDone();
    }

    private void refreshAllFloorsTx(List<FloorBean> floorList) {
        // Clearing comes before the null check, so a null list leaves the floor table empty.
        clearTable();
        if (null == floorList) return;
        Log.i("lzxzx", "refreshAllFloorsTx:" + floorList.size());
        // Rows are written with their own ids and skip saveFloor's serial lookup, since the table
        // was just emptied.
        for (FloorBean floorBean : floorList) floorDao.insertOrReplace(floorBean);
    }

    public void saveFloor(FloorBean floorBean) {
        if (floorBean == null) return;
        String groupSerialNo = floorBean.getFloorSerialNo();
        // Example: a stored row with id 7 and serial S, and a new bean with serial S and no id,
        // ends as row 7 overwritten instead of a second row with serial S. With an empty serial
        // the bean is written with whatever id it carries.
        if (groupSerialNo != null && !TextUtils.isEmpty(groupSerialNo)) {
            FloorBean oldFloor = floorDao.queryBuilder().where(FloorBeanDao.Properties.FloorSerialNo
                    .eq(groupSerialNo)).unique();
            if (oldFloor != null) {
                floorBean.setId(oldFloor.getId());//已存在时沿用旧记录的id
            }
        }
        floorDao.insertOrReplace(floorBean);
    }

    public FloorBean getFloor(String floorSerialNo) {
        // An empty or null serial returns null without querying; findFloor has no such check.
        if (TextUtils.isEmpty(floorSerialNo)) return null;
        return floorDao.queryBuilder().where(FloorBeanDao.Properties.FloorSerialNo
                .eq(floorSerialNo)).unique();
    }

    public void deleteFloor(FloorBean floorBeanData) {
        if (floorBeanData == null) return;
        // The stored row is found by the passed bean's serial, so the bean's own id need not
        // match.
        FloorBean tbFloor = floorDao.queryBuilder().where(FloorBeanDao.Properties.FloorSerialNo
                .eq(floorBeanData.getFloorSerialNo())).unique();
        if (tbFloor != null) {
            floorDao.delete(tbFloor);
        }
    }

    public void deleteSpecialFloors() {
        // unique() returns null when no type 1 floor is stored; the lookup expects at most one.
        FloorBean tbFloor = floorDao.queryBuilder().where(FloorBeanDao.Properties.Type.eq(1)).unique();
        if (tbFloor != null) {
            floorDao.delete(tbFloor);
        }
    }

    public List<FloorBean> getFloorsExcludingCommon() {
        List<FloorBean> floorBeanList = floorDao.queryBuilder()
                .orderAsc(FloorBeanDao.Properties.CreateTime).list();
        // The first type 1 floor is removed only when more than one floor is stored. For example,
        // [type 1, type 0] becomes [type 0], while a lone type 1 floor is returned as is. Breaking
        // right after remove keeps the for-each loop from using its iterator again.
        if (floorBeanList != null && floorBeanList.size() > 1) {
            for (FloorBean floorBean : floorBeanList) {
                if (floorBean.getType() == 1) {
                    floorBeanList.remove(floorBean);
                    break;
                }
            }
        }

        return floorBeanList;
    }

    public List<FloorBean> getFloorsWithCommon() {
        List<FloorBean> floorList = new ArrayList<>();
        // A synthetic first floor with id -10000 and no floor serial carries one room. That room
        // is named by R.string.common and uses the fixed serial that
        // RoomDBManager.getRoomDisplayName maps back to that label.
        FloorBean commonFloor = new FloorBean();
        RoomBean commonRoomData = new RoomBean();
        commonRoomData.setRoomName(context.getString(R.string.common));
        commonRoomData.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
        commonFloor.addRoom(commonRoomData);
        commonFloor.setId(-10000L);
        floorList.add(commonFloor);
        if (getFloorsExcludingCommon() != null && getFloorsExcludingCommon().size() > 0)
            floorList.addAll(getFloorsExcludingCommon());

        Iterator<FloorBean> iterator = floorList.iterator();
        while (iterator.hasNext()) {
            FloorBean mFloorData = iterator.next();
            //除了无楼层的情况其余都在查询楼层下的房间记录
            if (!TextUtils.isEmpty(mFloorData.getFloorSerialNo())) {
                List<RoomBean> roomDataList = RoomDBManager.getInstance(context)
                        .listRoomsOfFloor(mFloorData.getFloorSerialNo());
                // A floor with a serial but no rooms is dropped. Floors without a serial, the
                // synthetic one included, stay unchanged.
                if (roomDataList == null || roomDataList.size() == 0) {
                    iterator.remove();
                } else {
                    mFloorData.setRooms(roomDataList);
                }
            }
        }
        return floorList;
    }

    public List<FloorBean> getFloorsWithRooms() {
        // Each floor gets its rooms by serial; a floor with an empty serial gets null rather than
        // an empty list.
        List<FloorBean> floorList = getFloorsExcludingCommon();
        for (FloorBean floorBeanData : floorList) {
            List<RoomBean> roomDataList = null;
            if (!TextUtils.isEmpty(floorBeanData.getFloorSerialNo())) {
                roomDataList = RoomDBManager.getInstance(context)
                        .listRoomsOfFloor(floorBeanData.getFloorSerialNo());
            }
            floorBeanData.setRooms(roomDataList);
        }
        return floorList;
    }

    public List<FloorBean> getFloorsWithRoomSizes() {
        List<FloorBean> floorList = new ArrayList<>();
        FloorBean commonFloor = new FloorBean();
        RoomBean commonRoomData = new RoomBean();
        commonRoomData.setRoomName(context.getString(R.string.common));
        commonRoomData.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
        // The synthetic room carries totals: every LinkType 2 scene, and the value of
        // DeviceDbManager.countLinkedDevices. Unlike in getFloorsWithCommon, this floor gets no
        // id.
        int scenesSize = SceneDBManager.getInstance(context).countLinkedScenes();
        int deviceSize = DeviceDbManager.getInstance(context).countLinkedDevices();
        commonRoomData.setSceneSize(scenesSize);
        commonRoomData.setDeviceSize(deviceSize);
        commonFloor.addRoom(commonRoomData);
        floorList.add(commonFloor);
        floorList.addAll(getFloorsWithRoomCounts());
        return floorList;
    }

    public List<FloorBean> getFloorsWithRoomCounts() {
        List<FloorBean> floorList = getFloorsExcludingCommon();
        Iterator<FloorBean> iterator = floorList.iterator();
        while (iterator.hasNext()) {
            FloorBean floorBeanData = iterator.next();
            List<RoomBean> roomDataList = null;

            //除了无楼层的情况其余都在查询楼层下的房间记录
            if (!TextUtils.isEmpty(floorBeanData.getFloorSerialNo())) {
                roomDataList = RoomDBManager.getInstance(context).listRoomsOfFloor(floorBeanData.getFloorSerialNo());
            } else {//是无楼层的情况，查询所有房间
                roomDataList = RoomDBManager.getInstance(context).getRooms();

            }

            // A floor with no rooms is removed through the iterator so the loop can go on. This
            // includes a serial-less floor when the room table is empty.
            if (roomDataList == null || roomDataList.size() == 0) {
                iterator.remove();
            } else {
                //以房间为单位，查询场景/设备个数
                for (RoomBean roomData : roomDataList) {
                    // Two count queries run per room, keyed by room serial; e.g. a room with 2
                    // scenes and 3 devices ends with sceneSize 2 and deviceSize 3.
                    int scenesSize = SceneDBManager.getInstance(context)
                            .countScenesByRoom(roomData.getRoomSerialNo());
                    int deviceSize = DeviceDbManager.getInstance(context)
                            .countRoomDevices(roomData.getRoomSerialNo());
                    roomData.setSceneSize(scenesSize);
                    roomData.setDeviceSize(deviceSize);
                }
                floorBeanData.setRooms(roomDataList);
            }
        }
        return floorList;
    }

    public FloorBean findFloor(String floorSerialNo) {
        return floorDao.queryBuilder()
                .where(FloorBeanDao.Properties.FloorSerialNo.eq(floorSerialNo))
                .unique();
    }


    public List<FloorBean> getFloorsByHouse(String houseSerialNo) {
        // An empty or null house serial returns null, not an empty list. Otherwise only type 0
        // floors are returned, oldest first.
        if (TextUtils.isEmpty(houseSerialNo)) {
            return null;
        }
        return floorDao.queryBuilder()
                .where(FloorBeanDao.Properties.HouseSerialNo.eq(houseSerialNo),
                        FloorBeanDao.Properties.Type.eq(0)).orderAsc(FloorBeanDao.Properties.CreateTime).list();
    }

}
