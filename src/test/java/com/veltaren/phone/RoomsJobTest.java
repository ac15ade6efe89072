package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomsJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void explore() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13600000001", "pw1").phone, "Villa");
        String ground = runner.backend.addFloor(house, "Ground");
        runner.backend.addRoom(house, ground, "Hall");
        runner.savedLogin("13600000001", "pw1");
        runner.launch();
        runner.tap("Me").tap(R.id.home_manage).tap(R.id.btn_room_manage);
        System.out.println("SCREEN2 " + runner.current() + runner.texts());
        runner.tap("Add").tap("Save");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        runner.tap(R.id.add_floor);
        System.out.println("SCREEN3 " + runner.current() + runner.texts());
        typeInPopup(R.id.edit_name, "Upstairs");
        runner.tap(R.id.btn_save);
        System.out.println("SCREEN4 " + runner.current() + runner.texts());
        runner.tap("Upstairs").type(R.id.edit_name, "Bedroom").tap("Save");
        System.out.println("STORE " + runner.backend.store().rooms.values() + runner.backend.store().floors.values());
        System.out.println("SCREEN5 " + runner.current() + runner.texts());
        runner.tap("Add").type(R.id.edit_name, "Kitchen").tap("Save");
        System.out.println("SCREEN6 " + runner.current() + runner.texts());
        runner.tap("Hall");
        System.out.println("SCREEN7 " + runner.current() + runner.texts());
        runner.tap(R.id.btn_room);
        System.out.println("SCREEN8 " + runner.current() + runner.texts());
        runner.type(R.id.edit_name, "Lounge").tap(R.id.btn_save);
        System.out.println("SCREEN9 " + runner.current() + runner.texts());
        runner.tap(R.id.btn_floor);
        System.out.println("SCREEN10 " + runner.current() + runner.texts());
        runner.tap("Add").type(R.id.edit_name, "Attic").tap(R.id.btn_save);
        System.out.println("SCREEN11 " + runner.current() + runner.texts());
        tapIn("Upstairs", R.id.checkbox);
        System.out.println("SCREEN12 " + runner.current() + runner.texts() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        runner.back();
        System.out.println("SCREEN13 " + runner.current() + runner.texts());
        runner.back();
        System.out.println("SCREEN14 " + runner.current() + runner.texts());
        System.out.println("STORE " + runner.backend.store().rooms.values() + runner.backend.store().floors.values());
        tapIn("Ground", R.id.btn_more);
        System.out.println("SCREEN15 " + runner.current() + runner.texts());
        runner.tap("删除楼层");
        System.out.println("SCREEN16 " + runner.current() + runner.texts());
        tapIn("Attic", R.id.btn_more);
        runner.tap("删除楼层");
        System.out.println("SCREEN17 " + runner.current() + runner.texts());
        runner.tap("Confirm");
        System.out.println("SCREEN18 " + runner.current() + runner.texts());
        System.out.println("STORE " + runner.backend.store().rooms.values() + runner.backend.store().floors.values());
    }

    /** Types into the field of the popup shown over the screen, whose ids may repeat the screen's. */
    private void typeInPopup(int id, String text) {
        ViewGroup decor = (ViewGroup) runner.current().getWindow().getDecorView();
        View field = decor.getChildAt(decor.getChildCount() - 1).findViewById(id);
        while (!(field instanceof EditText)) field = ((ViewGroup) field).getChildAt(0);
        ((EditText) field).setText(text);
        runner.settle();
    }

    /** Taps the view with the id in the row that reads the text. */
    private void tapIn(String text, int id) {
        View view = find(runner.current().getWindow().getDecorView(), text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        view.findViewById(id).performClick();
        runner.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
