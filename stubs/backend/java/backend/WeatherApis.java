package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The backend stand-in's part for the weather service: the queries the app makes (weather/now, air/now), answered from the state's
 * weatherCities table in the service's shape {"HeWeather6":[{basic, status, ...}]}; an unknown location answers status "unknown location".
 */
class WeatherApis {

    static void register(Backend b) {
        final State s = b.state;
        b.raw("/weather/now", c -> {
            JsonObject city = city(c, s);
            JsonObject item = item(c, city);
            if (city != null) {
                JsonObject now = new JsonObject();
                now.add("tmp", city.get("tmp"));
                now.add("cond_txt", city.get("cond_txt"));
                item.add("now", now);
            }
            return answer(item);
        });
        b.raw("/air/now", c -> {
            JsonObject city = city(c, s);
            JsonObject item = item(c, city);
            if (city != null) {
                JsonObject air = new JsonObject();
                air.add("aqi", city.get("aqi"));
                air.add("pm25", city.get("pm25"));
                air.add("qlty", city.get("qlty"));
                item.add("air_now_city", air);
            }
            return answer(item);
        });
    }

    /** The city of the location parameter (pinyin or Chinese name), or null. */
    private static JsonObject city(Call c, State s) {
        String location = c.param("location");
        if (location == null) {
            return null;
        }
        location = location.trim().toLowerCase();
        JsonObject city = s.find("weatherCities", "location", location);
        return city != null ? city : s.find("weatherCities", "name", location);
    }

    private static JsonObject item(Call c, JsonObject city) {
        JsonObject item = new JsonObject();
        if (city == null) {
            item.addProperty("status", c.param("location") == null ? "invalid param" : "unknown location");
            return item;
        }
        JsonObject basic = new JsonObject();
        basic.add("cid", city.get("cid"));
        basic.add("location", city.get("name"));
        item.add("basic", basic);
        item.addProperty("status", "ok");
        return item;
    }

    private static JsonObject answer(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject out = new JsonObject();
        out.add("HeWeather6", list);
        return out;
    }
}
