// Stand-in for the smart-home cloud API: energy use of a house or of some of its rooms, summed from
// the daily use the store keeps per device (none kept: zero), and billed at the house's price.
package standin.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class EnergyArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {isQueryHouse, houseSerialNo, roomSerialNos} -> ElecPeriodBean {today, lastSevenDays, lastThirtyDays}
        // each {elec (kWh), bill}; isQueryHouse false counts only the devices in the rooms given
        backend.on("statistics/elec/statistics", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            boolean wholeHouse = !call.data.has("isQueryHouse") || call.data.get("isQueryHouse").getAsBoolean();
            List<String> roomSerialNos = call.strings("roomSerialNos");
            List<JsonObject> counted = new ArrayList<>();
            for (JsonObject device : store.inHouse(store.devices, house)) {
                if (wholeHouse || roomSerialNos.contains(Store.text(device, "roomSerialNo"))) {
                    counted.add(device);
                }
            }
            double price = store.elecPrice(house).get("price").getAsDouble();
            JsonObject o = new JsonObject();
            o.add("today", period(store, counted, 1, price));
            o.add("lastSevenDays", period(store, counted, 7, price));
            o.add("lastThirtyDays", period(store, counted, 30, price));
            return o;
        });
    }

    /** ElecBean of the last n days up to today. */
    private static JsonObject period(Store store, List<JsonObject> devices, int days, double price) {
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        double elec = store.energyUsed(devices, day.format(new Date(now - (days - 1) * 24L * 3600 * 1000)), day.format(new Date(now)));
        JsonObject o = new JsonObject();
        o.addProperty("elec", Math.round(elec * 100) / 100.0);
        o.addProperty("bill", Math.round(elec * price * 100) / 100.0);
        return o;
    }
}
