package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.EditLinkageActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The linkage job from the Smart tab: a timed and a sensor linkage made, one switched off from the
 * list, one edited and one deleted; then the rules the editor and its pickers save by.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageJobTest {
    private AppRunner runner;
    private String house;
    private String lamp;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    private void signInWithALampAnd(String phone, String name, String deviceType) {
        runner = AppRunner.start();
        house = runner.backend.addHouse(runner.backend.registerUser(phone, "secret").phone, "Villa");
        String hall = runner.backend.addRoom(house, null, "Hall");
        lamp = runner.backend.addDevice(house, hall, "Lamp", "switch");
        runner.backend.addDevice(house, hall, name, deviceType);
        runner.savedLogin(phone, "secret");
        runner.launch();
        runner.tap("Smart").tap("Linkage");
    }

    /** Names the linkage in the editor, adds "the lamp goes on" as its task and saves it. */
    private void nameAddTheLampAndSave(String name) {
        runner.tap(R.id.set_name).type(R.id.edit_name, name).tap(R.id.btn_save);
        runner.tap(R.id.add_task).tap(R.id.device_task).tap("Lamp").tap("Save").tap("OK");
        assertEquals(EditLinkageActivity.class, runner.current().getClass());
        runner.tap("Save");
    }

    private JsonObject stored(String name) {
        synchronized (runner.backend.store()) {
            for (JsonObject linkage : runner.backend.store().linkages.values()) {
                if (name.equals(linkage.get("name").getAsString())) return linkage.deepCopy();
            }
            return null;
        }
    }

    private JsonObject onlyCondition(JsonObject linkage) {
        assertEquals(1, linkage.getAsJsonArray("linkageConditions").size());
        return linkage.getAsJsonArray("linkageConditions").get(0).getAsJsonObject();
    }

    /** The on/off switch on the list's row of the linkage. */
    private CompoundButton switchOf(String name) {
        RecyclerView list = (RecyclerView) runner.shown(R.id.linkage_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) return row.findViewById(R.id.btn_switch);
        }
        throw new AssertionError("no row " + name + " on " + runner.texts());
    }

    @Test
    public void timedAndSensorLinkagesAreMadeSwitchedOffEditedAndDeleted() {
        signInWithALampAnd("13600000001", "Motion", "human_body_sensor");
        // the tab tapped reads in the selected colour, the scene tab in the normal one
        ViewGroup tabs = (ViewGroup) runner.shown(R.id.tab_bar);
        TextView sceneTab = (TextView) tabs.getChildAt(tabs.getChildCount() - 3), linkageTab = (TextView) tabs.getChildAt(tabs.getChildCount() - 2);
        assertEquals(runner.app.getString(R.string.linkage), linkageTab.getText().toString());
        assertEquals(AppApplication.getInstance().getThemeColor(R.attr.textColor1), linkageTab.getCurrentTextColor());
        assertEquals(AppApplication.getInstance().getThemeColor(R.attr.textColor2), sceneTab.getCurrentTextColor());

        // a timed linkage: 07:00 on Mondays
        runner.tap(R.id.btn_add).tap(R.id.add_timing);
        ((WheelView) runner.shown(R.id.wheel_view1)).setCurrentItem(7); // the user turns the hour wheel to 7
        runner.tap(R.id.btn_switch).tap("Mon").tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().contains("07:00"));
        nameAddTheLampAndSave("Wake up");
        JsonObject timed = stored("Wake up");
        JsonObject time = onlyCondition(timed);
        assertEquals(house, timed.get("houseSerialNo").getAsString());
        assertEquals(1, time.get("conditionType").getAsInt());
        assertEquals(7, time.get("hour").getAsInt());
        assertTrue(time.get("monday").getAsBoolean());
        assertFalse(time.get("tuesday").getAsBoolean());
        JsonObject task = timed.getAsJsonArray("linkageTasks").get(0).getAsJsonObject();
        assertEquals(lamp, task.get("deviceSerialNo").getAsString());
        assertEquals("1", task.getAsJsonObject("deviceStateData").getAsJsonObject("status").get("power").getAsString());

        // a sensor linkage: nobody in the hall
        runner.tap("Smart").tap("Linkage").tap(R.id.btn_add).tap(R.id.add_environment).tap("Indoor").tap("Motion sensor");
        runner.tap(R.id.type_nobody).tap("Save");
        nameAddTheLampAndSave("Hall empty");
        JsonObject sensor = onlyCondition(stored("Hall empty"));
        assertEquals(9, sensor.get("conditionType").getAsInt());
        assertEquals("0", sensor.get("stateValue").getAsString());

        // the timed one is switched off from the list
        runner.tap("Smart").tap("Linkage").tap("Time");
        assertTrue(switchOf("Wake up").isChecked());
        switchOf("Wake up").performClick();
        runner.settle();
        assertTrue(stored("Wake up").get("isDisable").getAsBoolean());

        // the sensor one is renamed, then deleted
        runner.tap("Environment").tap("Hall empty");
        assertTrue(runner.texts().toString(), runner.texts().contains("Edit linkage"));
        runner.tap(R.id.set_name).type(R.id.edit_name, "Hall quiet").tap(R.id.btn_save).tap("Save");
        assertNull(stored("Hall empty"));
        assertEquals(9, onlyCondition(stored("Hall quiet")).get("conditionType").getAsInt());
        runner.tap("Smart").tap("Linkage").tap("Environment").tap("Hall quiet").tap("Delete linkage").tap("Delete");
        assertNull(stored("Hall quiet"));
        runner.tap("Smart").tap("Linkage");
        assertFalse(runner.texts().toString(), runner.texts().contains("Hall quiet"));
        assertFalse(switchOf("Wake up").isChecked());
    }

    @Test
    public void aTaskDeviceIsFoundBySearchAndItsLinkageOpensAfterItIsDeleted() {
        signInWithALampAnd("13600000003", "Panel", "wall_switch1");
        runner.tap(R.id.btn_add).tap(R.id.add_device_state_change).tap("Panel").tap("On/off").tap("Save");
        runner.tap(R.id.set_name).type(R.id.edit_name, "Panel on").tap(R.id.btn_save);
        // the device search runs over the whole list again when a letter is taken back
        runner.tap(R.id.add_task).tap(R.id.device_task).type(R.id.edit_search, "Pa");
        assertFalse(runner.texts().toString(), runner.texts().contains("Lamp"));
        runner.type(R.id.edit_search, "a");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Lamp", "Panel")));
        runner.tap("Panel").tap("Save").tap("OK");
        runner.tap("Save");
        runner.tap("Home").longTap("Panel").tap(R.id.btn_setting);
        runner.tap(runner.app.getString(R.string.delete)).tap(runner.app.getString(R.string.common_confirm));

        // the task row keeps the deleted device's name
        runner.tap("Smart").tap("Linkage").tap("Panel on");
        assertEquals(EditLinkageActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("Panel"));
    }

    @Test
    public void theEditorAndPickersSaveOnlyWhatTheyShow() {
        signInWithALampAnd("13600000002", "Aircon", "dajin_airconditioner");

        // repeating needs a day
        runner.tap(R.id.btn_add).tap(R.id.add_timing).tap(R.id.btn_switch).tap("Save");
        assertEquals(runner.app.getString(R.string.please_select_repeat_day_hint), ShadowToast.getTextOfLatestToast());
        runner.tap("Sun").tap("Save");

        // a mode condition saved as it opens takes the mode shown checked, the first one
        runner.tap(R.id.add_condition).tap(R.id.add_device_state_change).tap("Aircon").tap("Mode").tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.Linkage_Device_Mode) + " Cool"));

        // a linkage needs a name, a condition and a task that is more than a delay
        runner.tap("Save");
        assertEquals(runner.app.getString(R.string.please_set_name), ShadowToast.getTextOfLatestToast());
        runner.tap(R.id.set_name).type(R.id.edit_name, "Night").tap(R.id.btn_save).tap("Save");
        assertEquals(runner.app.getString(R.string.please_add_valid_task), ShadowToast.getTextOfLatestToast());
        runner.tap(R.id.add_task).tap(R.id.delay_task).tap(R.id.btn_save);
        runner.tap("Save");
        assertEquals(runner.app.getString(R.string.please_add_valid_task), ShadowToast.getTextOfLatestToast());
        assertNull(stored("Night"));
    }
}
