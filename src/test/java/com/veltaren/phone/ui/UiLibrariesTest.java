/*
 * Exercises one dialog and one list of the app as its real screens use them. LoginActivity, opened
 * through its log-off entry, must show a deleted-account message that goes away on confirm. On the
 * add-room screen, tapping a row of the room-name list must copy that name into the name field.
 */
package com.veltaren.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltaren.phone.AppRunner;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.AddRoomActivity;
import com.veltaren.phone.ui.activity.LoginActivity;
import com.veltaren.phone.widget.EditTextLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-ins of the UI libraries as the app's own dialogs and lists use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UiLibrariesTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void anAppDialogShowsItsMessageAndGoesAwayOnConfirm() {
        runner = AppRunner.start();
        // LoginActivity is opened through the app's log-off entry rather than a launch, and settle
        // runs before the texts are read.
        LoginActivity.startFromLogOff(AppApplication.getInstance(), true);
        runner.settle();
        assertTrue(runner.texts().toString(), runner.texts().contains("The account was deleted"));

        // The button text comes from the app's resources, so this tap still works if the
        // common_confirm string changes.
        runner.tap(runner.app.getString(R.string.common_confirm));
        assertFalse(runner.texts().toString(), runner.texts().contains("The account was deleted"));
    }

    @Test
    public void anAppListBindsItsRowsAndReportsTheTappedOne() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13700000001", "secret1").phone, "Home");
        runner.savedLogin("13700000001", "secret1");
        // The activity is opened directly, with a saved login but no launch.
        runner.startActivity(AddRoomActivity.class);
        // The test seeds no room with this name, so the row comes from the screen's own list.
        assertTrue(runner.texts().toString(), runner.texts().contains("书房"));

        runner.tap("书房");
        EditTextLayout name = runner.current().findViewById(R.id.edit_name);
        // The tapped row's text must land in the name field, which shows that the list reports the
        // row that was tapped.
        assertEquals("书房", name.getText().toString());
    }
}
