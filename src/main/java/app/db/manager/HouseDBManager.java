/*
 * Stores house beans in the local house table and reads them back, using the same lazily created
 * singleton and DAO pattern as the floor manager. Batch saves upsert each house by serial number
 * in one transaction. refreshAllHouses clears and refills the table in one transaction, then calls
 * the listener.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.db.greendao.HouseBeanDao;
import com.veltaren.api.entity.HouseBean;

import com.veltaren.api.db.DatabaseProvider;

import java.util.List;

public class HouseDBManager {
    private static volatile HouseDBManager instance = null;
    private static final Object LOCK = new Object();
    private Context context;
    private final String TAG = "LLHouseDBManager";

    private final HouseBeanDao houseDao;

    private HouseDBManager(Context context) {
        this.context = context;
        houseDao = DatabaseProvider.getInstance().getDaoSession(context).getHouseBeanDao();
    }

    public static HouseDBManager getInstance(Context context) {
        // The first call's context fixes the instance; later contexts are ignored.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HouseDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clearTable() {
        houseDao.deleteAll();
    }

    public void saveHouses(List<HouseBean> houseList) {
        // Any exception rolls back every house saved in the batch.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> upsertHouses(houseList));
    }

    private void upsertHouses(List<HouseBean> houseList) {
        for (HouseBean groupBean : houseList) {
            saveHouse(groupBean);
        }
    }

    public void refreshAllHouses(List<HouseBean> houseList, SyncCallback listener) {
        // The listener runs after the transaction commits; an exception inside the transaction
        // skips it.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> refreshAllHousesTx(houseList));
        if (null != listener) listener.onDone();
    }

    private void refreshAllHousesTx(List<HouseBean> houseList) {
        // Clearing precedes the null check, so a null list empties the table; inserted rows keep
        // their own ids.
        clearTable();
        if (null == houseList) return;
        Log.i("lzxzx", "refreshAllHousesTx:" + houseList.size());
        for (HouseBean houseBean : houseList) houseDao.insertOrReplace(houseBean);
    }

    public void saveHouse(HouseBean houseBean) {
        if (houseBean == null) return;
        String groupSerialNo = houseBean.getHouseSerialNo();
        // Copying the stored id for a matching serial makes insertOrReplace update that row rather
        // than add a row with a duplicate serial.
        if (groupSerialNo != null && !TextUtils.isEmpty(groupSerialNo)) {
            HouseBean oldHouse = houseDao.queryBuilder().where(HouseBeanDao.Properties.HouseSerialNo
                    .eq(groupSerialNo)).unique();
            if (oldHouse != null) {
                houseBean.setId(oldHouse.getId());//已存在时沿用旧记录的id
            }
        }
        houseDao.insertOrReplace(houseBean);
    }

    public HouseBean getHouse(String houseSerialNo) {
        // No empty check here, unlike deleteHouse; findHouse runs the same query.
        return houseDao.queryBuilder().where(HouseBeanDao.Properties.HouseSerialNo
                .eq(houseSerialNo)).unique();
    }

    public void deleteHouse(String houseSerialNo) {
        if (TextUtils.isEmpty(houseSerialNo)) return;
        HouseBean tbHouse = houseDao.queryBuilder().where(HouseBeanDao.Properties.HouseSerialNo
                .eq(houseSerialNo)).unique();
        if (tbHouse != null) {
            houseDao.delete(tbHouse);
        }
    }


    public List<HouseBean> getHouses() {
        // Every house, oldest creation time first.
        return houseDao.queryBuilder().orderAsc(HouseBeanDao.Properties.CreateTime).list();
    }

    public boolean hasOwnedHouse() {
        // True when at least one row has Type 1 and RoleType 0, both conditions joined by AND in
        // one count query.
        long size = houseDao
                .queryBuilder()
                .where(HouseBeanDao.Properties.Type.eq(1), HouseBeanDao.Properties.RoleType.eq(0))
                .count();
        return size > 0;
    }


    public HouseBean findHouse(String houseSerialNo) {
        return houseDao.queryBuilder()
                .where(HouseBeanDao.Properties.HouseSerialNo.eq(houseSerialNo))
                .unique();
    }


}
