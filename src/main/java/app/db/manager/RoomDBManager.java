/*
 * Keeps the local room table and answers room lookups by serial, floor and house. Writes either
 * upsert rooms by serial number or clear and refill the table, inside transactions.
 * moveAllRoomsToFloor rewrites every room's floor serial and saves through the same upsert path.
 * getRoomDisplayName joins a room's name with its floor's name, read through FloorDBManager, which
 * in turn reads rooms per floor from here.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.R;
import com.veltaren.api.db.greendao.RoomBeanDao;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;

import com.veltaren.api.db.DatabaseProvider;

import java.util.List;

public class RoomDBManager {
    private static volatile RoomDBManager instance = null;
    private static final Object LOCK = new Object();
    private Context context;
    private final String TAG = "LLRoomDBManager";

    private final RoomBeanDao roomDao;

    private RoomDBManager(Context context) {
        this.context = context;
        roomDao = DatabaseProvider.getInstance().getDaoSession(context).getRoomBeanDao();
    }

    public static RoomDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RoomDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clearTable() {
        roomDao.deleteAll();
    }

    public void saveRooms(List<RoomBean> roomList, SyncCallback listener) {
        // Each room goes through saveRoom in one transaction; a thrown exception rolls back the
        // whole batch.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> upsertRooms(roomList, listener));
    }

    private void upsertRooms(List<RoomBean> roomList, SyncCallback listener) {
        for (RoomBean groupBean : roomList) {
            saveRoom(groupBean);
        }
        // The listener runs inside the transaction after all rows are written, so it fires before
        // the commit, unlike in refreshAllRooms.
        if (null != listener) listener.onDone();
    }

    public void refreshAllRooms(List<RoomBean> roomList, SyncCallback listener) {
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> refreshAllRoomsTx(roomList));
        // Here the listener runs only once runInTx has returned.
        if (null != listener) listener.onDone();
    }

    /**
     * Clearing comes first, so a null list leaves the room table empty.
     */
    private void refreshAllRoomsTx(List<RoomBean> roomList) {
        clearTable();
        if (null == roomList) return;
        Log.i("lzxzx", "refreshAllRoomsTx:" + roomList.size());
        // Rows are inserted with their own ids, without the serial lookup that saveRoom does.
        for (RoomBean roomBean : roomList) roomDao.insertOrReplace(roomBean);
    }

    public void saveRoom(RoomBean roomBean) {
        if (roomBean == null) return;
        String groupSerialNo = roomBean.getRoomSerialNo();
        // A stored row with the same serial lends its id, so insertOrReplace updates it; an empty
        // serial skips the lookup.
        if (groupSerialNo != null && !TextUtils.isEmpty(groupSerialNo)) {
            RoomBean oldRoom = roomDao.queryBuilder().where(RoomBeanDao.Properties.RoomSerialNo
                    .eq(groupSerialNo)).unique();
            if (oldRoom != null) {
                roomBean.setId(oldRoom.getId());//已存在时沿用旧记录的id
            }
        }
        roomDao.insertOrReplace(roomBean);
    }

    public void updateRoom(String roomSerialNo, String roomName, String floorId) {
        // Only the name and floor serial change, and other stored fields are kept. Nothing happens
        // when no room has this serial.
        RoomBean oldRoom = roomDao.queryBuilder().where(RoomBeanDao.Properties.RoomSerialNo.eq(roomSerialNo)).unique();
        if (oldRoom != null) {
            oldRoom.setRoomName(roomName);
            oldRoom.setFloorSerialNo(floorId);
            roomDao.insertOrReplace(oldRoom);
        }
    }

    public RoomBean getRoom(String roomSerialNo) {
        return roomDao.queryBuilder().where(RoomBeanDao.Properties.RoomSerialNo
                .eq(roomSerialNo)).unique();
    }


    /**
     * 根据房间ID查询房间
     */
    public RoomBean findRoom(String roomSerialNo) {
        return roomDao.queryBuilder().where(
                RoomBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .unique();
    }

    public String getRoomDisplayName(String roomSerialNo) {
        // Cases in order: an empty serial gives ""; the fixed serial gives the localized common
        // label; an unknown room gives "". A missing floor, a type 1 floor or an empty floor name
        // gives just the room name.
        if (TextUtils.isEmpty(roomSerialNo)) return "";
        if ("00000000-0000-0000-0000-000000000000".equals(roomSerialNo))
            return context.getResources().getString(R.string.common);
        RoomBean roomBean = roomDao.queryBuilder()
                .where(RoomBeanDao.Properties.RoomSerialNo.eq(roomSerialNo)).unique();
        if (roomBean == null) return "";
        FloorBean floorData = FloorDBManager.getInstance(context)
                .getFloor(roomBean.getFloorSerialNo());
        if (floorData == null || floorData.getType() == 1 || TextUtils.isEmpty(floorData.getFloorName())) {
            return roomBean.getRoomName();
        }
        // Floor and room names join with no separator, e.g. floor "F1" and room "Kitchen" give
        // "F1Kitchen".
        return floorData.getFloorName() + roomBean.getRoomName();
    }

    public void deleteRoom(String roomSerialNo) {
        if (TextUtils.isEmpty(roomSerialNo)) return;
        RoomBean tbRoom = roomDao.queryBuilder().where(RoomBeanDao.Properties.RoomSerialNo
                .eq(roomSerialNo)).unique();
        if (tbRoom != null) {
            roomDao.delete(tbRoom);
        }
    }

    public List<RoomBean> getRooms() {
        // All rooms, oldest creation time first; FloorDBManager uses this for a floor with no
        // serial.
        return roomDao.queryBuilder().orderAsc(RoomBeanDao.Properties.CreateTime).list();
    }

    public List<RoomBean> getRoomsByHouse(String houseSerialNo) {
        return roomDao.queryBuilder().where(RoomBeanDao.Properties.HouseSerialNo.eq(houseSerialNo))
                .orderAsc(RoomBeanDao.Properties.CreateTime).list();
    }

    /**
     * 查询该楼层下所有房间
     */
    public List<RoomBean> listRoomsByFloor(String floorSerialNo) {
        // Same query as listRoomsOfFloor.
        return roomDao.queryBuilder().where(RoomBeanDao.Properties.FloorSerialNo.eq(floorSerialNo)
        ).orderAsc(RoomBeanDao.Properties.CreateTime).list();
    }


    public List<RoomBean> listRoomsOfFloor(String floorSerialNo) {
        return roomDao.queryBuilder()
                .where(RoomBeanDao.Properties.FloorSerialNo.eq(floorSerialNo))
                .orderAsc(RoomBeanDao.Properties.CreateTime).list();
    }

    public RoomBean queryRoom(String roomSerialNo) {
        return roomDao.queryBuilder()
                .where(RoomBeanDao.Properties.RoomSerialNo.eq(roomSerialNo)).unique();
    }

    //将所有房间移到指定楼层
    public void moveAllRoomsToFloor(String targetFloorId, SyncCallback listener) {
        // 获取所有房间
        List<RoomBean> allRooms = getRooms();
        // 将所有房间的楼层ID设置为目标楼层ID
        if (allRooms != null && !allRooms.isEmpty()) {
            // With no rooms nothing is saved and the listener is never called. Otherwise
            // upsertRooms calls it inside the save transaction.
            for (RoomBean mRoomData : allRooms) {
                mRoomData.setFloorSerialNo(targetFloorId);
            }
            // 保存更新后的房间列表
            saveRooms(allRooms, listener);
        }
    }

}
