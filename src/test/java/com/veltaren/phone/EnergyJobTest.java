package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.ui.activity.EnergyDillActivity;
import com.veltaren.phone.ui.activity.EnergyStatisticsActivity;
import com.veltaren.phone.ui.activity.EnergyStatisticsDetailActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.widget.CalendarView;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The energy job: the price a user sets bills the Me card's use; the detail of a date range lists each day;
 * the area picker takes the common area whole.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void thePriceSetBillsTheMeCardAndTheDetailListsEachDay() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000001", "pass1").phone;
        String house = runner.backend.addHouse(phone, "Loft");
        String heater = runner.backend.addDevice(house, null, "Heater", "switch");
        LocalDate today = LocalDate.now();
        LocalDate first = today.minusDays(Math.min(2, today.getDayOfMonth() - 1));
        for (LocalDate day = first; !day.isAfter(today); day = day.plusDays(1)) {
            runner.backend.addEnergy(heater, day.toString(), day.getDayOfMonth());
        }
        runner.savedLogin(phone, "pass1");
        runner.launch().tap("Me");
        assertEquals("0.00", todayBill());

        runner.tap(R.id.energy_consumption_ly).tap("Price");
        assertEquals(EnergyDillActivity.class, runner.current().getClass());
        // tiered pricing starts with two periods; Add gives a third row
        runner.tap(R.id.checkbox_2).tap(R.id.add_dill_item_btn);
        assertEquals(3, ((RecyclerView) runner.shown(R.id.list)).getAdapter().getItemCount());
        runner.tap(R.id.checkbox_1);
        // the unset price is prefilled empty and confirmed as it is
        runner.tap("Electricity price").tap(R.id.btn_save);
        runner.tap("Electricity price").type(R.id.edit_name, "0.5").tap(R.id.btn_save);
        // a locale with a decimal comma confirms the prefilled price as it is
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            runner.tap("Electricity price").tap(R.id.btn_save);
        } finally {
            Locale.setDefault(locale);
        }
        runner.tap("Save");
        assertEquals(0.5, runner.backend.store().elecPrices.get(house).get("price").getAsDouble(), 1e-6);
        assertEquals(EnergyStatisticsActivity.class, runner.current().getClass());

        // the Me card reads the bills again when its tab is shown again
        runner.back().tap("Home").tap("Me");
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertEquals(String.format("%.2f", today.getDayOfMonth() * 0.5), todayBill());

        runner.tap(R.id.energy_consumption_ly).tap("Select dates");
        tapDay(first);
        tapDay(today);
        runner.tap(R.id.save);
        assertEquals(EnergyStatisticsDetailActivity.class, runner.current().getClass());
        for (LocalDate day = first; !day.isAfter(today); day = day.plusDays(1)) {
            int index = runner.texts().indexOf(day.toString());
            assertTrue(runner.texts().toString(), index >= 0);
            assertEquals(String.format("%.1f", (float) day.getDayOfMonth()), runner.texts().get(index + 1));
            assertEquals(String.format("%.2f", day.getDayOfMonth() * 0.5), runner.texts().get(index + 2));
        }
    }

    @Test
    public void theCommonAreaIsPickedWithItsAllChip() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000002", "pass2").phone;
        String house = runner.backend.addHouse(phone, "Loft");
        runner.backend.addDevice(house, null, "Heater", "switch");
        runner.backend.addDevice(house, runner.backend.addRoom(house, runner.backend.addFloor(house, "Upstairs"), "Den"), "Fan", "switch");
        runner.savedLogin(phone, "pass2");
        runner.launch().tap("Me");
        runner.tap(R.id.energy_consumption_ly).tap(R.id.select_areas);
        // the first floor is the common area, whose room has no local id
        runner.tap("所有").tap("OK");
        assertEquals(EnergyStatisticsActivity.class, runner.current().getClass());
        assertFalse(runner.texts().toString(), runner.texts().contains("OK"));
    }

    private String todayBill() {
        View card = runner.current().findViewById(R.id.energy_consumption_ly);
        return ((TextView) card.findViewById(R.id.energy_item_1).findViewById(R.id.e_bill)).getText().toString();
    }

    /** Taps the day in the shown month of the calendar (days in rows of seven under the week row, Sunday first). */
    private void tapDay(LocalDate day) {
        CalendarView calendar = (CalendarView) runner.shown(R.id.calendar);
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        float row = runner.app.getResources().getDimensionPixelSize(R.dimen.dp_40);
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = row * (cell / 7 + 1.5f);
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        runner.settle();
    }
}
