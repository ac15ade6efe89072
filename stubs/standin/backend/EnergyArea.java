// Stand-in for the smart-home cloud API: energy use of a house or of some of its rooms, summed from
// the daily use the store keeps per device (none kept: zero), and billed at the house's price: one
// flat price per kWh, or a price for each time of day (a day's use counted as spread evenly over the
// day, so each period bills its share of the day at its price).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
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
            String house = house(store, call);
            List<JsonObject> counted = counted(store, call, house);
            double price = dailyPrice(store.elecPrice(house));
            JsonObject o = new JsonObject();
            o.add("today", period(store, counted, 1, price));
            o.add("lastSevenDays", period(store, counted, 7, price));
            o.add("lastThirtyDays", period(store, counted, 30, price));
            return o;
        });
        // {isQueryHouse, houseSerialNo, roomSerialNos, startDate, endDate ("yyyy-MM-dd")} -> List<ElecBayBean>
        // {date, elec (kWh), bill}, one per day from startDate to endDate
        backend.on("statistics/elec/statisticsdetail", call -> {
            String house = house(store, call);
            List<JsonObject> counted = counted(store, call, house);
            double price = dailyPrice(store.elecPrice(house));
            LocalDate last = date(call, "endDate");
            JsonArray days = new JsonArray();
            for (LocalDate day = date(call, "startDate"); !day.isAfter(last); day = day.plusDays(1)) {
                double elec = store.energyUsed(counted, day.toString(), day.toString());
                JsonObject o = new JsonObject();
                o.addProperty("date", day.toString());
                o.addProperty("elec", Math.round(elec * 100) / 100.0);
                o.addProperty("bill", Math.round(elec * price * 100) / 100.0);
                days.add(o);
            }
            return days;
        });
        // {houseSerialNo} -> ElecPriceBean
        backend.on("statistics/elec/getelecprice", call -> store.elecPrice(house(store, call)).deepCopy());
        // ElecPriceBean {houseSerialNo, calculateType (1 flat, 2 by time of day), price, stageConfigurations
        // [{section, startHour, startMinute, endtHour, endMinute, price}]} -> nothing; the house's bills follow it
        backend.on("statistics/elec/setelecprice", call -> {
            String house = house(store, call);
            JsonObject price = call.data.deepCopy();
            price.addProperty("houseSerialNo", house);
            store.elecPrices.put(house, price);
            return null;
        });
    }

    /** The serial number of the call's house, checked to be one the user is in. */
    private static String house(Store store, ApiCall call) {
        return Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
    }

    /** The house's devices, or with isQueryHouse false those in the rooms given. */
    private static List<JsonObject> counted(Store store, ApiCall call, String house) {
        boolean wholeHouse = !call.data.has("isQueryHouse") || call.data.get("isQueryHouse").getAsBoolean();
        List<String> roomSerialNos = call.strings("roomSerialNos");
        List<JsonObject> counted = new ArrayList<>();
        for (JsonObject device : store.inHouse(store.devices, house)) {
            if (wholeHouse || roomSerialNos.contains(Store.text(device, "roomSerialNo"))) {
                counted.add(device);
            }
        }
        return counted;
    }

    private static LocalDate date(ApiCall call, String field) {
        try {
            return LocalDate.parse(call.need(field));
        } catch (DateTimeParseException e) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Bad " + field);
        }
    }

    /**
     * What a kWh used in a day costs: the flat price, or with calculateType 2 each period's price for
     * the share of the day it covers (a period ending before it starts runs over midnight).
     */
    private static double dailyPrice(JsonObject price) {
        if (price.get("calculateType").getAsInt() != 2) {
            return price.get("price").getAsDouble();
        }
        double sum = 0;
        JsonElement stages = price.get("stageConfigurations");
        for (JsonElement e : stages != null && stages.isJsonArray() ? stages.getAsJsonArray() : new JsonArray()) {
            JsonObject stage = e.getAsJsonObject();
            int start = stage.get("startHour").getAsInt() * 60 + stage.get("startMinute").getAsInt();
            int end = stage.get("endtHour").getAsInt() * 60 + stage.get("endMinute").getAsInt();
            sum += stage.get("price").getAsDouble() * ((end - start + 1440) % 1440) / 1440.0;
        }
        return sum;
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
