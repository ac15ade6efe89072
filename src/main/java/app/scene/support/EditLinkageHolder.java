/*
 * Keeps the linkage being edited in the MemoryDataStore singleton under the key editLinkage, so
 * screens can pass it along in memory. The getter returns null when nothing is saved.
 */
package app.scene.support;

import com.veltaren.api.entity.LinkageBean;

public class EditLinkageHolder {

    public static void saveEditLinkage(LinkageBean linkage) {
        MemoryDataStore.getInstance().removeData("editLinkage");
        MemoryDataStore.getInstance().putData("editLinkage", linkage);
    }

    public static LinkageBean getEditLinkage() {
        return (LinkageBean) MemoryDataStore.getInstance().getData("editLinkage");
    }

    public static void clearEditLinkage() {
        MemoryDataStore.getInstance().removeData("editLinkage");
    }
}
