/*
 * Drives the Smart tab's scene work end to end against the AppRunner backend. Each test signs up a
 * fresh user with one house and a lamp through openSmartTab, builds scenes in EditSceneActivityNew
 * with the addLampTask and name helpers, and checks both the screen texts and the backend store.
 * The store is the only shared state: scenesOf(house) gives the saved order, and scenes keyed by
 * serial give one scene's tasks. drag and row stand in for a finger reordering a list by calling
 * the list's ItemTouchHelper callback directly, in the order a real drag produces.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.EditSceneActivityNew;
import com.veltaren.phone.ui.activity.ScenePrivateActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The scenes job, from the Smart tab: scenes made in the editor (device tasks, the checks before
 * saving), run, renamed, put in order; a saved scene's push message, intents and private copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneJobTest {
    private AppRunner runner;
    /**
     * Serial of the house made in openSmartTab; storedNames and the store lookups read it, so
     * openSmartTab must run first in every test.
     */
    private String house;
    /**
     * Serial of the seeded lamp, used to read its stored power state after a scene runs.
     */
    private String lamp;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    /** A house with a lamp, signed in, on the Smart tab. */
    private void openSmartTab(String phone) {
        runner = AppRunner.start();
        house = runner.backend.addHouse(runner.backend.registerUser(phone, "scenes1").phone, "Villa");
        lamp = runner.backend.addDevice(house, runner.backend.addRoom(house, null, "Lounge"), "Lamp", "switch");
        runner.savedLogin(phone, "scenes1");
        runner.launch().tap(runner.app.getString(R.string.intelligent));
    }

    /** From the editor: a task that switches the lamp on, back in the same editor. */
    private void addLampTask() {
        // The chain ends on OK, which returns to the editor that opened the task picker, so after
        // this helper the test is back in that same editor.
        runner.tap(R.id.add_task).tap(R.id.device_task).tap("Lamp").tap("On").tap(R.id.save).tap("OK");
    }

    private void name(String name) {
        runner.tap(R.id.set_name).type(R.id.edit_name, name).tap(R.id.btn_save);
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // Names come in the store's order for the house, so an equals on this list checks the
        // saved order, not only which scenes exist.
        for (JsonElement scene : runner.backend.store().scenesOf(house)) names.add(scene.getAsJsonObject().get("name").getAsString());
        return names;
    }

    @Test
    public void createRunRenameAndOrderScenes() {
        openSmartTab("13600000001");
        runner.tap(R.id.btn_add).tap(R.id.add_scene);
        addLampTask();
        runner.tap("Save");
        assertEquals(runner.app.getString(R.string.please_set_name), ShadowToast.getTextOfLatestToast());
        assertEquals(EditSceneActivityNew.class, runner.current().getClass());
        // A save refused for a missing name leaves the editor open and writes nothing to the
        // backend.
        assertEquals(0, runner.backend.store().scenesOf(house).size());

        name("Evening");
        runner.tap("Save");
        runner.tap(R.id.btn_add).tap(R.id.add_scene);
        addLampTask();
        name("Morning");
        runner.tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(List.of("Evening", "Morning")));
        assertEquals(List.of("Evening", "Morning"), storedNames());

        // Tapping a scene row opens its option list; executing Evening makes the backend apply the
        // lamp task, so the lamp's stored power becomes "1".
        runner.tap("Evening").tap(runner.app.getString(R.string.execute));
        JsonObject status = runner.backend.store().devices.get(lamp).getAsJsonObject("stateData").getAsJsonObject("status");
        assertEquals("1", status.get("power").getAsString());

        runner.tap("Evening").tap(runner.app.getString(R.string.edit_scene));
        name("Night");
        runner.tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().contains("Night"));
        assertEquals(List.of("Night", "Morning"), storedNames());

        runner.tap(R.id.btn_edit).tap(runner.app.getString(R.string.scene_order));
        drag(R.id.scene_list, "Morning", "Night");
        runner.back();
        // The new order is stored once the order screen is left, which is why the back press comes
        // before this check.
        assertEquals(List.of("Morning", "Night"), storedNames());
        List<String> shown = runner.texts();
        assertTrue(shown.toString(), shown.indexOf("Morning") < shown.indexOf("Night"));
    }

    @Test
    public void theEditorRefusesASceneWithoutARealTaskAndAsksOnceOnLeaving() {
        openSmartTab("13600000002");
        runner.tap(R.id.btn_add).tap(R.id.add_scene);
        name("Wait");
        runner.tap("Save");
        assertEquals(runner.app.getString(R.string.please_add_valid_task), ShadowToast.getTextOfLatestToast());

        // a delay alone is no real task
        runner.tap(R.id.add_task).tap(R.id.delay_task).tap(R.id.btn_save);
        assertEquals(EditSceneActivityNew.class, runner.current().getClass());
        // Clears the toast from the first refused save, so the next check proves that this second
        // Save raised its own toast.
        ShadowToast.reset();
        runner.tap("Save");
        assertEquals(runner.app.getString(R.string.please_add_valid_task), ShadowToast.getTextOfLatestToast());

        // each task brought the one editor back, so leaving asks once and lands where the scene began
        addLampTask();
        runner.back().tap(runner.app.getString(R.string.back));
        // One confirmation was enough to reach AddConditionActivity; if a task had opened a second
        // editor, one dialog would leave another editor showing and this class check would fail.
        assertEquals(AddConditionActivity.class, runner.current().getClass());
        assertEquals(0, runner.backend.store().scenesOf(house).size());
    }

    @Test
    public void aSavedScenesPushMessageIntentsAndPrivateCopy() {
        openSmartTab("13600000003");
        runner.tap(R.id.btn_add).tap(R.id.add_scene);
        addLampTask();
        name("Evening");
        runner.tap("Save");
        JsonObject evening = runner.backend.store().scenesOf(house).get(0).getAsJsonObject();
        // The main scene's serial keys every later lookup in store().scenes and is the value its
        // intent and private copy must carry as bingSceneSerialNo.
        String main = evening.get("sceneSerialNo").getAsString();

        // a push message to the one who saves it, by default
        runner.tap("Evening").tap(runner.app.getString(R.string.edit_scene));
        runner.tap(R.id.add_task).tap(R.id.push_task).type(R.id.edit_push_content, "Lamp on").tap("Save").tap("Save");
        // The lamp task stays at index 0, so the push task added after it is read from index 1.
        JsonObject push = runner.backend.store().scenes.get(main).getAsJsonArray("sceneTasks").get(1).getAsJsonObject().getAsJsonObject("scenePushMessage");
        assertEquals("Lamp on", push.get("message").getAsString());
        // With no recipient picked, the single recipient is the user who created the scene,
        // compared by user serial.
        assertEquals(evening.get("createUserSerialNo"), push.getAsJsonArray("subMessagePeople").get(0).getAsJsonObject().get("userSerialNo"));

        runner.tap("Evening").tap(runner.app.getString(R.string.edit_scene));
        runner.tap(R.id.btn_scene_condition_setting_more).tap(runner.app.getString(R.string.scene_intent));
        runner.tap(R.id.btn_add).tap(R.id.icon_container).tap("OK");
        // the intent starts with the scene's tasks: switching its lamp off leaves the scene's lamp on
        runner.tap("Lamp");
        View lampSwitch = runner.shown(R.id.switch_view);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at the switch's centre is sent through the view's own touch dispatch,
        // the path a finger's release takes, rather than a performClick call.
        lampSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, lampSwitch.getWidth() / 2f, lampSwitch.getHeight() / 2f, 0));
        runner.tap(R.id.save);
        name("Relax");
        runner.tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().contains("Relax"));
        runner.back().tap("Save");
        JsonObject lampTask = runner.backend.store().scenes.get(main).getAsJsonArray("sceneTasks").get(0).getAsJsonObject();
        // After the main editor is saved again, its own lamp task still sends power "1", so
        // switching the lamp off in the intent changed only the intent's copy.
        assertEquals("1", lampTask.getAsJsonObject("sceneDeviceInstruct").getAsJsonObject("deviceItemStateData").getAsJsonObject("status").get("power").getAsString());
        runner.tap("Evening").tap(runner.app.getString(R.string.edit_scene));

        runner.tap(R.id.btn_scene_condition_setting_more).tap(runner.app.getString(R.string.private_scene));
        runner.tap(R.id.btn_householder_switch);
        assertEquals(ScenePrivateActivity.class, runner.current().getClass());
        assertTrue(((Checkable) runner.shown(R.id.btn_householder_switch)).isChecked());

        JsonArray scenes = runner.backend.store().scenesOf(house);
        // Three scenes for the house: the main one, the intent and the private copy.
        assertEquals(3, scenes.size());
        for (JsonElement e : scenes) {
            JsonObject scene = e.getAsJsonObject();
            int type = scene.get("sceneType").getAsInt();
            // sceneType 1 is the main scene, which has no binding to check; each other scene must
            // point back to it, where type 3 is named Relax and any other type keeps the name
            // Evening.
            if (type == 1) continue;
            assertEquals(main, scene.get("bingSceneSerialNo").getAsString());
            assertEquals(type == 3 ? "Relax" : "Evening", scene.get("name").getAsString());
            // the private copy is on, as its switch shows
            assertFalse(scene.get("isDisable").getAsBoolean());
        }
    }

    /**
     * The user long-presses the row reading {@code text} and drags it onto the row reading
     * {@code onto}: what the list's ItemTouchHelper tells its callback for that gesture.
     */
    private void drag(int listId, String text, String onto) {
        RecyclerView list = runner.current().findViewById(listId);
        ItemTouchHelper.Callback callback = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder from = row(list, text), to = row(list, onto);
        // Replays a drag in the order ItemTouchHelper uses: the row enters the drag state, onMove
        // is asked first and onMoved runs only if onMove accepts the move.
        callback.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
        if (callback.onMove(list, from, to)) {
            callback.onMoved(list, from, from.getAdapterPosition(), to, to.getAdapterPosition(), 0, 0);
        }
        // Ends the gesture as a finger release does: the state turns idle, then clearView runs for
        // the dragged row; settle lets any work posted by these calls finish before the store is
        // read.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.clearView(list, from);
        runner.settle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> views = new ArrayList<>();
            // findViewsWithText matches text that contains the search, ignoring case, and only
            // laid-out children are searched, so a row scrolled off the list is not found.
            list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (!views.isEmpty()) return list.getChildViewHolder(list.getChildAt(i));
        }
        throw new AssertionError("no row reads " + text);
    }
}
