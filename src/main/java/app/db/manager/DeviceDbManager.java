/*
 * Keeps the locally stored device table in step with server and controller data and answers the
 * app's device queries, as one process-wide instance over a single greenDAO DeviceBean DAO. Bulk
 * sync methods group their writes in one session transaction. Single-field setters follow a
 * pattern: look the row up by serial number, change the field, then insertOrReplace it. Sort and
 * lastSort hold the global and favourite order, roomSort the order inside a room, and pos the
 * order under a controller; list queries break ties by serial so the order is stable. The refresh
 * paths and resetRoomDevices file roomless devices under a fixed default room serial with linkType
 * 2, and the linkType 2 queries read that group back.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.db.greendao.DeviceBeanDao;
import com.veltaren.api.entity.DeviceBaseConfigInfo;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.ProtocolSwitchResultBean;

import device.storage.DeviceConfigLoader;
import com.veltaren.api.db.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 设备数据库管理器
 * <p>
 * 提供设备数据的增删改查操作
 */
public class DeviceDbManager {

    /**
     * Holds the one shared instance; volatile ensures another thread sees a fully built object
     * once the double-checked lock in getInstance publishes it.
     */
    private static volatile DeviceDbManager instance;
    /**
     * Monitor used only while the instance is being created; reads after creation take no lock.
     */
    private static final Object lock = new Object();

    private final String tag = "LLDeviceDBManager";
    /**
     * DAO for the device table, fetched once in the constructor; every query and single-row write
     * goes through it, while the transactional methods fetch the session again only to call
     * runInTx.
     */
    private final DeviceBeanDao deviceDao;
    /**
     * Context used for session lookups and for DeviceConfigLoader; getInstance passes the
     * application context, so the singleton does not hold on to an Activity.
     */
    private Context context;

    private DeviceDbManager(Context context) {
        this.context = context;
        this.deviceDao = DatabaseProvider.getInstance().getDaoSession(context).getDeviceBeanDao();
    }

    /**
     * The outer unsynchronised check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from each building an instance. Only the first
     * caller's context is used; context arguments on later calls are ignored.
     */
    public static DeviceDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DeviceDbManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // ==================== 基础操作 ====================

    /**
     * 清空所有设备数据
     */
    public void clearAll() {
        // Removes every row; refreshAllDevices calls this inside its transaction so the wipe and
        // the refill commit together.
        deviceDao.deleteAll();
    }

    /**
     * 批量保存设备列表
     */
    public void saveDevices(List<DeviceBean> devices) {
        // All saves share one transaction, so if one save throws, none of them is kept. Each
        // saveDevice still queries by serial first, so when the same serial appears twice the
        // later entry is the one left stored. Null elements are skipped by saveDevice's own guard.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
            for (DeviceBean device : devices) {
                saveDevice(device);
            }
        });
    }

    /**
     * 刷新所有设备（先清空再插入）
     */
    public void refreshAllDevices(List<DeviceBean> devices, SyncCallback callback) {
        // Full replace: the table is emptied and refilled from the list in a single transaction,
        // so an exception during insertion rolls the wipe back as well.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
            clearAll();
            // The null check comes after clearAll, so a null list still commits an empty table; an
            // empty list has the same effect.
            if (devices == null) return;
            Log.i("lzxzx", "refreshAllDevicesTx:" + devices.size());
            for (DeviceBean device : devices) {
                // 没有设置房间的设备归入默认房间，linkType 设为 2
                if (TextUtils.isEmpty(device.getRoomSerialNo())) {
                    // Devices whose room serial is null or empty are moved to the fixed default
                    // room and given linkType 2; the linkType 2 queries further down select
                    // exactly this group.
                    device.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
                    device.setLinkType(2);
                }
                // lastSort 初始化为 sort 值
                device.setLastSort(device.getSort());
                // Each device's base config is loaded by its device type and attached before
                // insert. Just above, lastSort was reset to sort, so unfavouriting a device after
                // a refresh returns it to the sort sent in this list rather than an older
                // position.
                DeviceBaseConfigInfo baseConfigInfo = DeviceConfigLoader.loadDeviceConfig(context, device.getDeviceType(), DeviceBaseConfigInfo.class);
                device.setDeviceBaseConfigInfo(baseConfigInfo);
                // insertOrReplace rather than insert, so a conflicting key overwrites the stored
                // row instead of failing the transaction.
                deviceDao.insertOrReplace(device);
            }
        });
        // Runs on the caller's thread after runInTx returns; if the transaction throws, the
        // exception propagates and the callback is never reached.
        if (null != callback) callback.onDone();
    }

    /**
     * 刷新设备列表（插入或更新）
     */
    public void refreshDevices(List<DeviceBean> devices) {
        // Same per-device normalisation as refreshAllDevices but without clearing, so stored
        // devices missing from the list are kept and listed ones are overwritten, all in one
        // transaction. Each incoming bean replaces its row as a whole; nothing is merged from the
        // stored copy.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
            for (DeviceBean device : devices) {
                // 没有设置房间的设备归入默认房间，linkType 设为 2
                if (TextUtils.isEmpty(device.getRoomSerialNo())) {
                    device.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
                    device.setLinkType(2);
                }
                // lastSort 初始化为 sort 值
                device.setLastSort(device.getSort());
                DeviceBaseConfigInfo baseConfigInfo = DeviceConfigLoader.loadDeviceConfig(context, device.getDeviceType(), DeviceBaseConfigInfo.class);
                device.setDeviceBaseConfigInfo(baseConfigInfo);
                deviceDao.insertOrReplace(device);
            }
        });
    }

    /**
     * 从控制器更新设备信息
     */
    public void updateDevicesFromController(String controllerSn, List<ProtocolSwitchResultBean.Controller.DeviceItem> devices, SyncCallback callback) {
        // The work runs on a new plain thread, so this method returns at once and callback.onDone
        // runs on that background thread; a caller that updates UI from the callback must switch
        // threads itself.
        Thread thread = new Thread() {
            @Override
            public void run() {
                DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
                    // Only devices already stored under this controller are touched: items whose
                    // serial matches no stored device are ignored, and stored devices without a
                    // matching item keep their values.
                    List<DeviceBean> existingDevices = queryControllerDevices(controllerSn);
                    for (DeviceBean device : existingDevices) {
                        // The nested scan costs stored devices times items. If two items share a
                        // serial, each match writes in turn and the last one's values remain. Sort
                        // and lastSort both take the item's sort, so an item with sort 7 leaves
                        // sort 7 and lastSort 7, and a later unfavourite returns the device there.
                        for (ProtocolSwitchResultBean.Controller.DeviceItem item : devices) {
                            if (item.getDeviceSerialNo().equals(device.getDeviceSerialNo())) {
                                device.setSort(item.getSort());
                                device.setLastSort(item.getSort());
                                device.setDeviceType(item.getDeviceType());
                                device.setName(item.getName());
                                device.setIsFavourite(item.isIsFavourite());
                                device.setImageUrl(item.getImageUrl());
                                device.setIsDisable(item.isIsDisable());
                                deviceDao.insertOrReplace(device);
                            }
                        }
                    }
                });
                // Reached only when runInTx finishes without throwing; an exception inside the
                // transaction ends the thread before the callback.
                if (callback != null) {
                    callback.onDone();
                }
            }
        };
        thread.start();
    }

    /**
     * 为设备附加自定义键
     */
    public void attachCustomKeys(List<String> deviceSns, List<DeviceCustomKeyBean.KeyData> keyList) {
        // Reads every listed device and rewrites its keys in one transaction; serials that are not
        // stored are skipped because the IN query never returns them.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
            List<DeviceBean> devices = queryDevicesBySerialNos(deviceSns);
            for (DeviceBean device : devices) {
                // Keys are split out per device by serial. A device with no matching key gets an
                // empty list, which replaces any keys it had. Example: keys for A, A, B and
                // devices A, B, C give A two keys, B one and C none.
                List<DeviceCustomKeyBean.KeyData> deviceKeys = new ArrayList<>();
                for (DeviceCustomKeyBean.KeyData key : keyList) {
                    if (device.getDeviceSerialNo().equals(key.getDeviceSerialNo())) {
                        deviceKeys.add(key);
                    }
                }
                // setDeviceCustomKeys looks the device up again by serial rather than writing the
                // bean already in hand; that extra query runs inside the same transaction.
                setDeviceCustomKeys(device.getDeviceSerialNo(), deviceKeys);
            }
        });
    }

    /**
     * 根据序列号列表查询设备
     */
    public List<DeviceBean> queryDevicesBySerialNos(List<String> serialNos) {
        // No ORDER BY is added, so the result order is not tied to the order of the input list.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.in(serialNos))
                .list();
    }

    /**
     * 设置设备自定义键
     */
    public void setDeviceCustomKeys(String deviceSn, List<DeviceCustomKeyBean.KeyData> keyList) {
        // A null or empty serial returns without touching the table. unique() yields null when no
        // row matches, so nothing is written, and it throws if several rows share this serial.
        if (TextUtils.isEmpty(deviceSn)) return;

        DeviceBean device = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSn))
                .unique();

        if (device != null) {
            device.setDeviceCustomKeys(keyList);
            deviceDao.insertOrReplace(device);
        }
    }

    /**
     * 保存单个设备
     */
    public void saveDevice(DeviceBean device) {
        // A null bean is ignored, which also makes null entries in saveDevices harmless.
        if (device == null) return;

        // 保留已有的 localId（如果设备已存在）
        String serialNo = device.getDeviceSerialNo();
        // An empty serial skips the lookup, so such a bean is written with whatever localId it
        // already carries.
        if (serialNo != null && !TextUtils.isEmpty(serialNo)) {
            DeviceBean existing = deviceDao.queryBuilder()
                    .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(serialNo))
                    .unique();
            if (existing != null) {
                // Copying the stored localId onto the incoming bean makes the row written below
                // carry the same localId as the stored device with this serial.
                device.setLocalId(existing.getLocalId());
            }
        }
        // The config is loaded only while localId is still null, meaning no stored row supplied
        // one and the caller set none. A serial that is already stored skips the load and keeps
        // whatever config the incoming bean holds.
        if (device.getLocalId() == null) {
            DeviceBaseConfigInfo baseConfigInfo = DeviceConfigLoader.loadDeviceConfig(context, device.getDeviceType(), DeviceBaseConfigInfo.class);
            device.setDeviceBaseConfigInfo(baseConfigInfo);
        }

        deviceDao.insertOrReplace(device);
    }

    // ==================== 设备状态更新 ====================

    /**
     * 设置设备灵敏度
     */
    public void setSensitivity(String serialNo, int sensitivity) {
        // Read-modify-write on the stored copy: an empty serial returns early, an unknown serial
        // writes nothing, and only the sensitivity field changes. The value is stored as given,
        // with no range check here.
        if (TextUtils.isEmpty(serialNo)) return;

        DeviceBean device = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(serialNo))
                .unique();

        if (device != null) {
            device.setSensitivity(sensitivity);
            deviceDao.insertOrReplace(device);
        }
    }

    /**
     * 设置设备开关状态
     */
    public void setSwitch(String serialNo, boolean isSwitch) {
        // Same pattern as setSensitivity, changing only the switch flag.
        if (TextUtils.isEmpty(serialNo)) return;

        DeviceBean device = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(serialNo))
                .unique();

        if (device != null) {
            device.setIsSwitch(isSwitch);
            deviceDao.insertOrReplace(device);
        }
    }

    /**
     * 更新设备排序
     */
    public void updateSort(boolean dragFavourite, String movedDeviceSn, String roomSerialNo) {
        // An empty serial returns early. Nothing is written when the moved serial is unknown or
        // the chosen group is empty. The moved device is found by serial alone, whatever group it
        // belongs to.
        if (TextUtils.isEmpty(movedDeviceSn)) return;

        DeviceBean movedDevice = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(movedDeviceSn))
                .unique();

        // Favourite drag: the moved device's sort becomes one below the smallest favourite sort,
        // which puts it first in the Sort-ascending favourite order. Example: favourite sorts 2,
        // 4, 7, moving the device at 7 gives it 1. Only the moved row is written, and a device
        // already first still drops by one (2 becomes 1).
        if (dragFavourite) {
            List<DeviceBean> devices = deviceDao.queryBuilder()
                    .where(DeviceBeanDao.Properties.IsFavourite.eq(true))
                    .orderAsc(DeviceBeanDao.Properties.Sort)
                    .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                    .list();

            if (movedDevice != null && devices.size() > 0) {
                // 移到最前面：设为最小sort-1
                DeviceBean firstDevice = devices.get(0);
                movedDevice.setSort(firstDevice.getSort() - 1);
                deviceDao.insertOrReplace(movedDevice);
            }
        } else {
            // Room drag does the same on roomSort within roomSerialNo. Example: roomSorts 0, 3, 5,
            // moving the device at 5 gives it -1, so values go below zero and keep falling with
            // repeated moves.
            List<DeviceBean> devices = deviceDao.queryBuilder()
                    .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                    .orderAsc(DeviceBeanDao.Properties.RoomSort)
                    .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                    .list();

            if (movedDevice != null && devices.size() > 0) {
                // 移到最前面：设为最小roomSort-1
                DeviceBean firstDevice = devices.get(0);
                movedDevice.setRoomSort(firstDevice.getRoomSort() - 1);
                deviceDao.insertOrReplace(movedDevice);
            }
        }
    }

    /**
     * 批量设置设备收藏状态
     */
    public void setFavouriteBatch(boolean isFavourite, List<String> deviceSnList) {
        // A null or empty list returns without any query.
        if (deviceSnList == null || deviceSnList.size() <= 0) return;
        // Devices are processed in descending Sort, and each newly favourited one takes one less
        // than the current global minimum, so the selection keeps its relative order at the front.
        // Example: selected A at 5 and B at 3, global minimum 1: A becomes 0, then B becomes -1,
        // giving B, A, then the rest.
        List<DeviceBean> deviceList = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.in(deviceSnList))
                .orderDesc(DeviceBeanDao.Properties.Sort)
                .orderDesc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceBean device = deviceList.get(i);
            if (device != null) {
                device.setIsFavourite(isFavourite);
                // 设置sort
                if (isFavourite) {
                    // 收藏设备重置 sort为 最小值-1 使得新收藏设备能放到最前面
                    List<DeviceBean> allDevices = queryAllDevicesSorted();
                    if (allDevices.size() > 0) {
                        device.setSort(allDevices.get(0).getSort() - 1);
                    }
                } else {
                    // 取消收藏设备恢复到收藏之前sort位置
                    device.setSort(device.getLastSort());
                }
                // Unfavouriting restores lastSort, which the refresh paths and controller updates
                // set equal to sort. Favouriting here leaves lastSort alone, so the position
                // before favouriting survives the round trip.
                deviceDao.insertOrReplace(device);
            }
        }
    }

    /**
     * 设置设备禁用状态
     */
    public void setDisabled(String deviceSn, boolean isDisabled) {
        if (TextUtils.isEmpty(deviceSn)) return;

        DeviceBean device = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSn))
                .unique();

        if (device != null) {
            device.setIsDisable(isDisabled);
            deviceDao.insertOrReplace(device);
        }
    }

    /**
     * 设置控制器下所有设备禁用状态
     */
    public boolean setControllerDisabled(String controllerSn, boolean isDisabled) {
        // An empty controller serial returns false without querying.
        if (TextUtils.isEmpty(controllerSn)) return false;

        List<DeviceBean> devices = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.ControllerSerialNo.eq(controllerSn))
                .list();

        // True means at least one device under the controller was rewritten; false means none
        // matched. Each row is a separate write outside any transaction, so a failure partway
        // leaves the earlier rows changed.
        if (devices != null && devices.size() > 0) {
            for (DeviceBean device : devices) {
                device.setIsDisable(isDisabled);
                deviceDao.insertOrReplace(device);
            }
            return true;
        }
        return false;
    }

    // ==================== 查询操作 ====================

    /**
     * 根据序列号查询设备
     */
    public DeviceBean getDeviceBySerialNo(String serialNo) {
        // No empty check, unlike getDeviceOrNull; unique() returns null for no match and throws if
        // several rows share the serial.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(serialNo))
                .unique();
    }

    /**
     * 查询房间内的设备
     */
    public DeviceBean findDeviceInRoom(String roomSerialNo, String deviceSerialNo) {
        // Returns null both when the serial is unknown and when it is stored under another room.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo),
                        DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .unique();
    }

    /**
     * 查询房间内的启用设备
     */
    public DeviceBean findEnabledDeviceInRoom(String roomSerialNo, String deviceSerialNo) {
        // Also returns null when the device exists in the room but is disabled.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo),
                        DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .unique();
    }

    /**
     * 删除设备
     */
    public void deleteDevice(DeviceBean device) {
        if (device == null) return;

        // Deletes the stored row found by serial, not the bean passed in, so the argument only
        // needs its serial set; an unknown serial deletes nothing.
        DeviceBean existing = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(device.getDeviceSerialNo()))
                .unique();

        if (existing != null) {
            deviceDao.delete(existing);
        }
    }

    /**
     * 删除控制器下所有设备
     */
    public boolean deleteDevicesByController(String controllerSn) {
        if (TextUtils.isEmpty(controllerSn)) return false;

        List<DeviceBean> devices = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.ControllerSerialNo.eq(controllerSn))
                .list();

        // Rows are deleted one at a time outside a transaction; true means at least one row
        // matched the controller.
        if (devices != null && devices.size() > 0) {
            for (DeviceBean device : devices) {
                deviceDao.delete(device);
            }
            return true;
        }
        return false;
    }

    /**
     * 查询所有设备（按排序）
     */
    public List<DeviceBean> queryAllDevicesSorted() {
        // Global display order: ascending Sort with ties broken by serial. setFavouriteBatch reads
        // element 0 of this list as the smallest Sort.
        return deviceDao.queryBuilder()
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询所有设备，包含disable状态的设备
     * @param isDisabled  null-不过滤 true-查询禁用设备 false-查询启用设备
     * @param isFavourite null-不过滤 true-查询收藏  false-查询未收藏
     * @param isHomePage  null-不过滤 true-查询主页   false-查询未加入主页
     */
    public List<DeviceBean> queryDevices(Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // Each non-null flag adds an equality condition, and greenDAO ANDs repeated where calls;
        // with all three null every device is returned, disabled ones included.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder();
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();

    }

    /**
     * 按设备类型查询
     */
    public List<DeviceBean> queryDevicesByType(String type) {
        // Disabled devices are always excluded here; queryDevicesByTypeFiltered with isDisabled
        // null includes them.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.Type.eq(type),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 按设备类型查询，受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryDevicesByTypeFiltered(String type, Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // Type is matched exactly with eq, unlike the like match in queryDevicesByTypeAndRooms.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.Type.eq(type));
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询触发型设备（按设备类型 Trigger=1）
     */
    public List<DeviceBean> queryTriggerDevices() {
        // Only enabled devices whose Trigger column equals 1.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.Trigger.eq(1))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询触发型设备（按设备类型 Trigger=1），受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryTriggerDevicesFiltered(Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder();
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        // The Trigger condition is added after the optional flags; since every condition is ANDed,
        // that order does not change the result.
        return query.where(DeviceBeanDao.Properties.Trigger.eq(1))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询任务型设备（按设备类型 isMission=1），受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryMissionDevices(Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder();
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        // Same shape as queryTriggerDevicesFiltered with IsMission equal to 1 as the fixed
        // condition.
        return query.where(DeviceBeanDao.Properties.IsMission.eq(1))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询房间内指定环境类型的设备（按环境类型过滤）
     */
    public List<DeviceBean> queryRoomDevicesByEnvironment(String roomSerialNo, int environmentType) {
        // Room-scoped lists order by RoomSort, the per-room position that updateSort's room branch
        // edits; the cross-room lists order by Sort.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo),
                        DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.EnvironmentType.eq(environmentType))
                .orderAsc(DeviceBeanDao.Properties.RoomSort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定环境类型的设备（所有房间，按环境类型过滤）
     */
    public List<DeviceBean> queryDevicesByEnvironment(int environmentType) {
        // Same filter as queryRoomDevicesByEnvironment across every room, so the order switches to
        // the global Sort.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.EnvironmentType.eq(environmentType))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询所有启用的设备
     */
    public List<DeviceBean> queryEnabledDevices() {
        // Enabled devices only, in global Sort order.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询所有启用的任务设备
     */
    public List<DeviceBean> queryEnabledMissionDevices() {
        // Enabled devices whose IsMission column equals 1.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.IsMission.eq(1))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询启用的设备数量
     */
    public long countEnabledDevices() {
        // Counted in SQL without loading rows.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false))
                .count();
    }

    /**
     * 查询房间下所有设备
     */
    public List<DeviceBean> queryRoomDevices(String roomSerialNo) {
        // Includes disabled devices, ordered by the per-room RoomSort.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .orderAsc(DeviceBeanDao.Properties.RoomSort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 统计房间设备数量
     */
    public int countRoomDevices(String roomSerialNo) {
        // count() returns a long; the cast to int changes the value only beyond the int range.
        return (int) deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .count();
    }

    /**
     * 查询房间下已加入主页的设备
     */
    public List<DeviceBean> queryHomePageRoomDevices(String roomSerialNo) {
        // A device must be in the room, flagged for the home page and enabled to appear.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo),
                        DeviceBeanDao.Properties.IsHomePage.eq(true),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.RoomSort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 重置房间设备为未关联状态
     */
    public void resetRoomDevices(String roomSerialNo) {
        // Every device in the room moves to the default room with linkType 2, the same state the
        // refresh paths give roomless devices; roomSort is left as it was. The query's ordering
        // has no effect on the result, and each row is written separately.
        List<DeviceBean> devices = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .orderAsc(DeviceBeanDao.Properties.RoomSort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();

        if (devices != null) {
            for (DeviceBean device : devices) {
                device.setLinkType(2);
                device.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
                deviceDao.insertOrReplace(device);
            }
        }
    }

    /**
     * 查询控制器下所有设备
     */
    public List<DeviceBean> queryControllerDevices(String controllerSn) {
        // Ordered by Pos rather than Sort; updateDevicesFromController walks the stored devices in
        // this order.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.ControllerSerialNo.eq(controllerSn))
                .orderAsc(DeviceBeanDao.Properties.Pos)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 替换控制器下的设备（先删除旧设备，再插入新设备）
     */
    public void replaceControllerDevices(String controllerSn, List<DeviceBean> newDevices) {
        // Delete and insert share one transaction, so a throw during insertion brings the old
        // devices back. New beans are written as given: no default room, lastSort or config is
        // filled in, and their controller serial is not checked against controllerSn.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> {
            // 删除旧设备
            List<DeviceBean> oldDevices = deviceDao.queryBuilder()
                    .where(DeviceBeanDao.Properties.ControllerSerialNo.eq(controllerSn))
                    .list();
            deviceDao.deleteInTx(oldDevices);

            // 插入新设备
            for (DeviceBean device : newDevices) {
                deviceDao.insertOrReplace(device);
            }
        });
    }

    /**
     * 查询收藏的设备
     */
    public List<DeviceBean> queryFavouriteDevices() {
        // Disabled favourites are included, in global Sort order, which is the order
        // setFavouriteBatch and updateSort maintain.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsFavourite.eq(true))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 统计收藏设备数量
     */
    public long countFavouriteDevices() {
        // Counts disabled favourites too.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsFavourite.eq(true))
                .count();
    }

    /**
     * 查询主页收藏的设备
     */
    public List<DeviceBean> queryFavouriteHomeDevices() {
        // Favourites that are on the home page and enabled, in global Sort order.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsFavourite.eq(true),
                        DeviceBeanDao.Properties.IsHomePage.eq(true),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定收藏设备
     */
    public DeviceBean getFavouriteDevice(String deviceSerialNo) {
        // Null when the device is unknown or not a favourite; disabled state is not checked.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsFavourite.eq(true),
                        DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo))
                .unique();
    }

    /**
     * 查询已启用的收藏设备
     */
    public DeviceBean getEnabledFavouriteDevice(String deviceSerialNo) {
        // Null also when the favourite is disabled.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsFavourite.eq(true),
                        DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .unique();
    }

    /**
     * 查询 linkType = 2 的设备
     */
    public List<DeviceBean> queryLinkedDevices() {
        // linkType 2 is the value the refresh paths and resetRoomDevices give devices in the
        // default room, so this lists that group, disabled devices included.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询 linkType = 2 且未禁用的设备
     */
    public List<DeviceBean> queryEnabledLinkedDevices() {
        // The same group with disabled devices removed.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 统计 linkType = 2 的设备数量
     */
    public int countLinkedDevices() {
        // Counted in SQL; the cast to int follows the same range limit as countRoomDevices.
        return (int) deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2))
                .count();
    }

    // ==================== 房间分组基础查询 ====================

    /**
     * 查询指定房间列表内的设备
     */
    public List<DeviceBean> queryDevicesByRooms(List<String> rooms) {
        // The room list goes straight into an IN condition with no empty check, unlike the
        // filtered variants.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.RoomSerialNo.in(rooms))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内的设备，受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryDevicesByRoomsFiltered(List<String> rooms, Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // A null or empty room list drops the room condition, so the search covers all rooms.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder();
        if (rooms != null && rooms.size() > 0) {
            query.where(DeviceBeanDao.Properties.RoomSerialNo.in(rooms));
        }
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内指定类型的设备，受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryDevicesByTypeAndRooms(String type, List<String> rooms, Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // like treats type as an SQL LIKE pattern, so % and _ inside it act as wildcards and
        // SQLite compares ASCII letters case-insensitively; a type such as "light%" matches every
        // type starting with light.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.Type.like(type));
        if (rooms != null && rooms.size() > 0) {
            query.where(DeviceBeanDao.Properties.RoomSerialNo.in(rooms));
        }
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内未禁用的设备
     */
    public List<DeviceBean> queryEnabledDevicesInRooms(List<String> rooms) {
        // Rooms go into the IN condition unchecked, alongside the enabled filter.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.RoomSerialNo.in(rooms))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询 linkType = 2、在主页展示且未禁用的设备
     */
    public List<DeviceBean> queryLinkedHomeDevices() {
        // Ordered by RoomSort rather than Sort, since this group is the default room's devices.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2),
                        DeviceBeanDao.Properties.IsHomePage.eq(true),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .orderAsc(DeviceBeanDao.Properties.RoomSort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内的触发型设备，受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryTriggerDevicesInRooms(List<String> rooms, Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // Trigger equal to 1 is fixed; rooms and flags narrow the result only when provided.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.Trigger.eq(1));
        if (rooms != null && rooms.size() > 0) {
            query.where(DeviceBeanDao.Properties.RoomSerialNo.in(rooms));
        }
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内的任务型设备，受 disable/favourite/home 状态过滤
     */
    public List<DeviceBean> queryMissionDevicesInRooms(List<String> rooms, Boolean isDisabled, Boolean isFavourite, Boolean isHomePage) {
        // Same as queryTriggerDevicesInRooms with IsMission equal to 1 as the fixed condition.
        QueryBuilder<DeviceBean> query = deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsMission.eq(1));
        if (rooms != null && rooms.size() > 0) {
            query.where(DeviceBeanDao.Properties.RoomSerialNo.in(rooms));
        }
        if (isDisabled != null) {
            query.where(DeviceBeanDao.Properties.IsDisable.eq(isDisabled));
        }
        if (isFavourite != null) {
            query.where(DeviceBeanDao.Properties.IsFavourite.eq(isFavourite));
        }
        if (isHomePage != null) {
            query.where(DeviceBeanDao.Properties.IsHomePage.eq(isHomePage));
        }
        return query.orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询指定房间列表内已启用的触发型设备
     */
    public List<DeviceBean> queryEnabledTriggerDevicesInRooms(List<String> rooms) {
        // All three conditions are required, and rooms is used without an empty check.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.IsDisable.eq(false),
                        DeviceBeanDao.Properties.Trigger.eq(1),
                        DeviceBeanDao.Properties.RoomSerialNo.in(rooms))
                .orderAsc(DeviceBeanDao.Properties.Sort)
                .orderAsc(DeviceBeanDao.Properties.DeviceSerialNo)
                .list();
    }

    /**
     * 查询单个 linkType = 2 的设备（不限制禁用状态）
     */
    public DeviceBean getLinkedDevice(String deviceSerialNo) {
        // Null when the serial is unknown or its linkType is not 2; disabled devices still match.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2),
                        DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo))
                .unique();
    }

    /**
     * 查询单个 linkType = 2 且未禁用的设备
     */
    public DeviceBean getEnabledLinkedDevice(String deviceSerialNo) {
        // Adds the enabled condition to getLinkedDevice.
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.LinkType.eq(2),
                        DeviceBeanDao.Properties.DeviceSerialNo.eq(deviceSerialNo),
                        DeviceBeanDao.Properties.IsDisable.eq(false))
                .unique();
    }

    /**
     * 根据序列号获取设备，序列号为空时返回 null
     */
    public DeviceBean getDeviceOrNull(String serialNo) {
        // A null or empty serial short-circuits to null without running a query.
        if (TextUtils.isEmpty(serialNo)) return null;
        return deviceDao.queryBuilder()
                .where(DeviceBeanDao.Properties.DeviceSerialNo.eq(serialNo))
                .unique();
    }
}
