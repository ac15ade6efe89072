/*
 * Keeps at most one scene detail per editable scene type in MemoryDataStore, keyed by type: 1 uses
 * "editSceneDetail", 3 uses "editSceneIntentDetail" and 4 uses "editScenePrivateDetail". Other
 * types are neither saved nor found.
 */
package app.scene.support;

import com.veltaren.api.entity.SceneDetailBean;

public class SceneDetailStore {

    /**
     * 保存场景信息
     */
    public static void saveSceneDetail(SceneDetailBean sceneDetailBean) {
        // Saving replaces any earlier scene of the same type, and a null bean throws here.
        int intValue = sceneDetailBean.getSceneType();
        if (intValue != 1) {
            if (intValue != 3) {
                if (intValue == 4) {
                    MemoryDataStore.getInstance().putData("editScenePrivateDetail", sceneDetailBean);
                }
            } else {
                MemoryDataStore.getInstance().putData("editSceneIntentDetail", sceneDetailBean);
            }
        } else {
            MemoryDataStore.getInstance().putData("editSceneDetail", sceneDetailBean);
        }
    }

    /**
     * 获取场景信息（从内存中获取）
     */
    public static SceneDetailBean getSceneDetail(int sceneType) {
        // Returns null for any type other than 1, 3 or 4, e.g. 2.
        if (sceneType != 1) {
            if (sceneType != 3) {
                if (sceneType != 4) {
                    return null;
                }
                return (SceneDetailBean) MemoryDataStore.getInstance().getData("editScenePrivateDetail");
            }
            return (SceneDetailBean) MemoryDataStore.getInstance().getData("editSceneIntentDetail");
        }
        return (SceneDetailBean) MemoryDataStore.getInstance().getData("editSceneDetail");
    }

    /**
     * 清除内存中的场景
     */
    public static void clearSceneDetail(int sceneType) {
        // Clearing cascades through the fall-through: type 1 removes all three entries, type 3
        // removes the intent and private entries, type 4 removes only the private one, and any
        // other type removes nothing.
        if (sceneType != 1) {
            if (sceneType != 3) {
                if (sceneType != 4) {
                    return;
                }
            } else {
                MemoryDataStore.getInstance().removeData("editSceneIntentDetail");
            }
        } else {
            MemoryDataStore.getInstance().removeData("editSceneDetail");
            MemoryDataStore.getInstance().removeData("editSceneIntentDetail");
        }
        MemoryDataStore.getInstance().removeData("editScenePrivateDetail");
    }
}
