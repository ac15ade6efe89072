/*
 * Keeps the local greenDAO table of controllers in step with the server and answers lookups on it,
 * keyed by controller serial number. One shared instance wraps the ControllerBeanDao taken from
 * DatabaseProvider's session. Bulk writes (replaceAll, replaceSlaves) run inside a session
 * transaction, so their delete and inserts commit together. The single-field updates each load the
 * row by serial, change one field and write it back with insertOrReplace. Slave controllers are
 * tied to a master through MasterSerialNo, and are queried and replaced per master.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.db.greendao.ControllerBeanDao;
import com.veltaren.api.entity.ControllerBean;

import com.veltaren.api.db.DatabaseProvider;

import java.util.List;

/**
 * Front-end offline data of the controller
 */
public class ControllerDbManager {
    private final String TAG = "LLControllerDBManager";
    private final ControllerBeanDao controllerDao;
    /**
     * volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built manager.
     */
    private static volatile ControllerDbManager instance = null;
    private Context context;
    private static final Object LOCK = new Object();

    private ControllerDbManager(Context context) {
        this.context = context;
        controllerDao = DatabaseProvider.getInstance().getDaoSession(context).getControllerBeanDao();
    }

    public static ControllerDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton never holds an
                    // Activity; the context passed on later calls is ignored once the instance
                    // exists.
                    instance = new ControllerDbManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clearAll() {
        controllerDao.deleteAll();
    }

    public void replaceAll(final List<ControllerBean> controllerList) {
        // Delete and inserts share one transaction, so a failure midway leaves the previous rows
        // in place.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> replaceAllTx(controllerList));
    }

    private void replaceAllTx(final List<ControllerBean> controllerList) {
        // Clearing comes before the null check, so a null list leaves the table empty rather than
        // unchanged.
        clearAll();
        if (controllerList == null) {
            return;
        }
        Log.i("lzxzx", "refreshAllControllersTx:" + controllerList.size());
        for (ControllerBean controller : controllerList) {
            controllerDao.insertOrReplace(controller);
        }
    }

    public void replaceSlaves(String masterSerialNo, List<ControllerBean> controllerList) {
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> replaceSlavesTx(masterSerialNo, controllerList));
    }

    private void replaceSlavesTx(String masterSerialNo, final List<ControllerBean> controllerList) {
        // Only this master's slave rows are removed; master rows and other masters' slaves stay.
        List<ControllerBean> old =
                controllerDao.queryBuilder()
                        .where(ControllerBeanDao.Properties.IsSlave.eq(true),
                                ControllerBeanDao.Properties.MasterSerialNo.eq(masterSerialNo))
                        .list();
        controllerDao.deleteInTx(old);
        for (ControllerBean controller : controllerList) {
            controllerDao.insertOrReplace(controller);
            // Each new slave's device list is handed to DeviceDbManager, so the devices are
            // refreshed along with their controller.
            DeviceDbManager.getInstance(context).replaceControllerDevices(controller.getControllerSerialNo(),
                    controller.getDeviceItems());
        }
    }

    public void saveController(ControllerBean controller) {
        if (controller == null) {
            return;
        }
        final String serialNo = controller.getControllerSerialNo();
        // A bean without a serial skips the lookup and is written as given.
        if (serialNo != null && !TextUtils.isEmpty(serialNo)) {
            final ControllerBean oldController = controllerDao.queryBuilder()
                    .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo)).unique();
            if (oldController != null) {
                // Carries over the stored row's local id, so the bean written back keeps the local
                // id of the row already saved under this serial.
                controller.setLocalId(oldController.getLocalId());
            }
        }
        controllerDao.insertOrReplace(controller);
    }

    public void renameController(String serialNo, String name) {
        if (TextUtils.isEmpty(serialNo)) {
            return;
        }
        // greenDAO's unique() gives null when no row matches, and then nothing is written; it
        // throws if several rows share the serial.
        final ControllerBean oldController = controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo)).unique();
        if (oldController != null) {
            oldController.setName(name);
            controllerDao.insertOrReplace(oldController);
        }
    }

    public void updateStateType(String serialNo, int stateType) {
        if (TextUtils.isEmpty(serialNo)) {
            return;
        }
        final ControllerBean oldController = controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo)).unique();
        if (oldController != null) {
            oldController.setStateType(stateType);
            controllerDao.insertOrReplace(oldController);
        }
    }

    public void updateDisabled(String serialNo, boolean isDisable) {
        if (TextUtils.isEmpty(serialNo)) {
            return;
        }
        final ControllerBean oldController = controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo)).unique();
        if (oldController != null) {
            oldController.setIsDisable(isDisable);
            controllerDao.insertOrReplace(oldController);
        }
    }

    /**
     * Same query as findController; a null serial is passed straight into the query.
     */
    public ControllerBean getController(String controllerSerialNo) {
        return controllerDao.queryBuilder().where(ControllerBeanDao.Properties.ControllerSerialNo.eq(controllerSerialNo)).unique();
    }

    public void deleteController(ControllerBean controller) {
        if (controller == null) {
            return;
        }
        final ControllerBean oldController = controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(controller.getControllerSerialNo())).unique();
        if (oldController != null) {
            controllerDao.delete(oldController);
        }
    }

    /**
     * Unlike deleteController, this takes the serial directly and has no empty check.
     */
    public void deleteBySerialNo(String serialNo) {
        final ControllerBean oldController = controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo)).unique();
        if (oldController != null) {
            controllerDao.delete(oldController);
        }
    }

    public List<ControllerBean> getAll() {
        // All rows, masters and slaves alike, in ascending serial order.
        return controllerDao.queryBuilder()
                .orderAsc(ControllerBeanDao.Properties.ControllerSerialNo)
                .list();
    }

    public List<ControllerBean> getNonSlaves() {
        return controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.IsSlave.eq(false))
                .orderAsc(ControllerBeanDao.Properties.ControllerSerialNo)
                .list();
    }

    public boolean hasMasterControllers() {
        // Counts instead of loading the rows.
        return controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.IsSlave.eq(false))
                .count() > 0L;
    }

    public List<ControllerBean> getSlaves(String masterSerialNo) {
        // Sorted by product model first, then by name within each model.
        return controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.IsSlave.eq(true),
                        ControllerBeanDao.Properties.MasterSerialNo.eq(masterSerialNo))
                .orderAsc(ControllerBeanDao.Properties.ProductModel,
                        ControllerBeanDao.Properties.Name)
                .list();
    }

    public ControllerBean findController(String serialNo) {
        return controllerDao.queryBuilder()
                .where(ControllerBeanDao.Properties.ControllerSerialNo.eq(serialNo))
                .unique();
    }
}
