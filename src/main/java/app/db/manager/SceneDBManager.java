/*
 * Keeps the local scene table and answers scene queries for lists, favourites, rooms and bound
 * scenes. Writes either upsert by scene serial number or clear and refill the table, inside
 * transactions. Most list queries keep only scenes whose BingSceneSerialNo is empty or null,
 * ordered by Sort ascending, then CreateTime descending. The three count methods apply no binding
 * filter. FloorDBManager uses the LinkType 2 count and the per-room counts for its room summaries.
 */
package app.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.db.greendao.SceneBeanDao;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.entity.SceneDetailBean;

import com.veltaren.api.db.DatabaseProvider;

import java.util.List;

public class SceneDBManager {
    private static volatile SceneDBManager instance = null;
    private static final Object LOCK = new Object();
    private Context context;
    private final String TAG = "LLSceneDBManager";

    private final SceneBeanDao sceneDao;

    private SceneDBManager(Context context) {
        this.context = context;
        sceneDao = DatabaseProvider.getInstance().getDaoSession(context).getSceneBeanDao();
    }

    public static SceneDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SceneDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clearTable() {
        sceneDao.deleteAll();
    }

    public void saveScenes(List<SceneBean> sceneList, SyncCallback listener) {
        // Every scene is saved by saveScene within one transaction; an exception rolls back the
        // whole batch.
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> upsertScenes(sceneList, listener));
    }

    private void upsertScenes(List<SceneBean> sceneList, SyncCallback listener) {
        for (SceneBean groupBean : sceneList) {
            saveScene(groupBean);
        }
        // This runs inside the transaction after the last save, so it fires before the commit.
        // refreshAllScenes instead calls its listener after runInTx returns.
        listener.onDone();
    }

    public void refreshAllScenes(List<SceneBean> sceneList, SyncCallback listener) {
        DatabaseProvider.getInstance().getDaoSession(context).runInTx(() -> refreshAllScenesTx(sceneList));
        if (null != listener) listener.onDone();
    }

    /**
     * The table is cleared before the null check, so a null list empties it.
     */
    private void refreshAllScenesTx(List<SceneBean> sceneList) {
        clearTable();
        if (null == sceneList) return;
        Log.i("lzxzx", "refreshAllScenesTx:" + sceneList.size());
        // Rows keep their own ids; no serial lookup is done, since the table was just cleared.
        for (SceneBean sceneBean : sceneList) sceneDao.insertOrReplace(sceneBean);
    }

    //增加或更新
    public void saveScene(SceneBean sceneBean) {
        if (sceneBean == null) return;
        String groupSerialNo = sceneBean.getSceneSerialNo();
        // A stored scene with the same serial gives its id to the new bean, so insertOrReplace
        // overwrites it. E.g. stored id 12 with serial S, plus a new bean with serial S, ends as
        // row 12 updated.
        if (groupSerialNo != null && !TextUtils.isEmpty(groupSerialNo)) {
            SceneBean oldScene = sceneDao.queryBuilder().where(SceneBeanDao.Properties.SceneSerialNo
                    .eq(groupSerialNo)).unique();
            if (oldScene != null) {
                sceneBean.setId(oldScene.getId());//已存在时沿用旧记录的id
            }
        }
        sceneDao.insertOrReplace(sceneBean);
    }

    public SceneBean getScene(String sceneSerialNo) {
        return sceneDao.queryBuilder().where(SceneBeanDao.Properties.SceneSerialNo
                .eq(sceneSerialNo)).unique();
    }

    public void updateScene(SceneDetailBean sceneData) {
        // Returns early for an empty serial, and does nothing when no stored scene matches.
        if (TextUtils.isEmpty(sceneData.getSceneSerialNo())) return;
        // The stored row keeps its id and every field not copied below. Only name, image,
        // favourite, hide, link type, room name and room serial come from the detail bean.
        SceneBean firstGradeSceneData = getScene(sceneData.getSceneSerialNo());
        if (null != firstGradeSceneData) {
            firstGradeSceneData.setName(sceneData.getName());
            firstGradeSceneData.setImage(sceneData.getImage());
            firstGradeSceneData.setIsFavourite(sceneData.getFavourite());
            firstGradeSceneData.setIsHide(sceneData.getHide());
            firstGradeSceneData.setLinkType(sceneData.getLinkType());
            firstGradeSceneData.setLinkType(sceneData.getLinkType());
            firstGradeSceneData.setRoomName(sceneData.getRoomName());
            firstGradeSceneData.setRoomSerialNo(sceneData.getRoomSerialNo());
            sceneDao.insertOrReplace(firstGradeSceneData);
        }
    }

    public void deleteScene(SceneBean sceneData) {
        if (sceneData == null) return;
        // The row is found by the passed scene's serial, so its id need not match the stored one.
        SceneBean oldDevice = sceneDao.queryBuilder().where(SceneBeanDao.Properties.SceneSerialNo
                .eq(sceneData.getSceneSerialNo())).unique();
        if (oldDevice != null) {
            sceneDao.delete(oldDevice);
        }
    }


    public void deleteSceneBySerialNo(String sceneSerialNo) {
        SceneBean oldDevice = sceneDao.queryBuilder().where(SceneBeanDao.Properties.SceneSerialNo
                .eq(sceneSerialNo)).unique();
        if (oldDevice != null) {
            sceneDao.delete(oldDevice);
        }
    }

    /**
     * 获取未绑定其他场景的场景
     */
    public List<SceneBean> getBoundScenes() {
        // whereOr groups the two conditions, so both an empty string and SQL NULL count as
        // unbound.
        return sceneDao.queryBuilder().whereOr(
                SceneBeanDao.Properties.BingSceneSerialNo.eq(""),
                SceneBeanDao.Properties.BingSceneSerialNo.isNull()
        ).orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }

    public List<SceneBean> getLinkedScenes() {
        // greenDAO joins the where condition and the whereOr group with AND: LinkType 2 and
        // unbound.
        return sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.LinkType.eq(2))
                .whereOr(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(""),
                        SceneBeanDao.Properties.BingSceneSerialNo.isNull()
                ).orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }

    public int countLinkedScenes() {
        // Counts every LinkType 2 scene, bound or not, so it can exceed the size of
        // getLinkedScenes; the long count is cast to int.
        int totalCount = (int) sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.LinkType.eq(2))
                .count();
        return totalCount;
    }

    public List<SceneBean> getScenesByRooms(List<String> roomSerialNoList) {
        // Matches scenes in any of the given rooms that are also unbound.
        return sceneDao.queryBuilder().where(SceneBeanDao.Properties.RoomSerialNo.in(roomSerialNoList))
                .whereOr(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(""),
                        SceneBeanDao.Properties.BingSceneSerialNo.isNull()
                ).orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }

    /**
     * 获取场景绑定场景
     */
    public List<SceneBean> getBoundSceneChildren(String bindSceneSerialNo) {
        // An empty bind serial returns null instead of a list; otherwise the result is the
        // SceneType 3 scenes bound to it.
        if (TextUtils.isEmpty(bindSceneSerialNo)) return null;
        return sceneDao.queryBuilder()
                .where(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(bindSceneSerialNo),
                        SceneBeanDao.Properties.SceneType.eq(3))
                .orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }

    public SceneBean getUserScene(String bindSceneSerialNo, String createUserId) {
        if (TextUtils.isEmpty(bindSceneSerialNo)) return null;
        // unique() returns the single SceneType 4 scene bound to this serial and made by this
        // user, or null when none matches.
        return sceneDao.queryBuilder()
                .where(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(bindSceneSerialNo),
                        SceneBeanDao.Properties.SceneType.eq(4),
                        SceneBeanDao.Properties.CreateUserSerialNo.eq(createUserId))
                .orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .unique();
    }

    public List<SceneBean> getFavouriteScenes() {
        return sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.IsFavourite.eq(true))
                .whereOr(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(""),
                        SceneBeanDao.Properties.BingSceneSerialNo.isNull()
                ).orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }


    /**
     * 统计收藏的场景个数
     */
    public long countFavouriteScenes() {
        // Counts favourites whether bound or not, unlike getFavouriteScenes.
        long totalCount = sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.IsFavourite.eq(true))
                .count();
        return totalCount;
    }

    /**
     * 查询房间下未绑定其他场景的场景
     */
    public List<SceneBean> getScenesByRoom(String roomSerialNo) {
        return sceneDao.queryBuilder().where(SceneBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .whereOr(
                        SceneBeanDao.Properties.BingSceneSerialNo.eq(""),
                        SceneBeanDao.Properties.BingSceneSerialNo.isNull()
                ).orderAsc(SceneBeanDao.Properties.Sort)
                .orderDesc(SceneBeanDao.Properties.CreateTime)
                .list();
    }

    /**
     * 统计房间下的场景个数
     */
    public int countScenesByRoom(String roomSerialNo) {
        // Counts all scenes in the room, bound ones included; FloorDBManager stores this as the
        // room's sceneSize.
        int totalCount = (int) sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.RoomSerialNo.eq(roomSerialNo))
                .count();
        return totalCount;
    }


    public SceneBean findScene(String sceneSerialNo) {
        // Same query as getScene, with no empty check.
        return sceneDao.queryBuilder()
                .where(SceneBeanDao.Properties.SceneSerialNo.eq(sceneSerialNo))
                .unique();
    }

}
