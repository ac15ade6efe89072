// Stand-in for the smart-home cloud API: the weather at a house's coordinates. It is a stand-in, so
// the weather is a plain fixed function of the coordinates: the same place always has the same weather.
package standin.backend;

import com.google.gson.JsonObject;

final class WeatherArea implements Backend.Area {

    /** The weather codes it answers (WeatherIcon.json maps each to its icon): clear, cloudy, overcast, rain. */
    static final int[] WEATHER_CODES = {0, 1, 2, 3};

    @Override
    public void register(Backend backend) {
        // {longitude, latitude} -> WeatherInfoBean {weatherCode, temperatureC}
        backend.on("user/house/getweather", call -> weather(call.num("longitude", 0), call.num("latitude", 0)));
    }

    static JsonObject weather(double longitude, double latitude) {
        // Warmer towards the equator, a few degrees up or down with the longitude.
        long temperature = Math.round(30 - 0.5 * Math.abs(latitude) + 3 * Math.sin(Math.toRadians(longitude)));
        int code = WEATHER_CODES[(int) (Math.floor(Math.abs(longitude) + Math.abs(latitude)) % WEATHER_CODES.length)];
        JsonObject o = new JsonObject();
        o.addProperty("weatherCode", code);
        o.addProperty("temperatureC", String.valueOf(temperature));
        return o;
    }
}
