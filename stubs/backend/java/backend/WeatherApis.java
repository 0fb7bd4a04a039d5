package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend stand-in's part for the weather service: the queries the app makes (weather/now, air/now), answered from a small table of cities in the
 * service's shape {"HeWeather6":[{basic, status, ...}]}; an unknown location answers status "unknown location".
 */
class WeatherApis {
    /** location (pinyin or Chinese name) → {name, cid, tmp, cond_txt, aqi, pm25, qlty}. */
    private static final Map<String, String[]> CITIES = new HashMap<>();

    static {
        city("chengdu", "成都", "CN101270101", "22", "多云", "68", "35", "良");
        city("beijing", "北京", "CN101010100", "18", "晴", "85", "52", "良");
        city("shanghai", "上海", "CN101020100", "24", "小雨", "42", "21", "优");
        city("guangzhou", "广州", "CN101280101", "29", "阴", "55", "30", "良");
        city("shenzhen", "深圳", "CN101280601", "28", "阵雨", "38", "18", "优");
        city("chongqing", "重庆", "CN101040100", "25", "阴", "72", "41", "良");
    }

    static void register(Backend b) {
        b.raw("/weather/now", c -> {
            String[] city = city(c);
            JsonObject item = item(c, city);
            if (city != null) {
                JsonObject now = new JsonObject();
                now.addProperty("tmp", city[2]);
                now.addProperty("cond_txt", city[3]);
                item.add("now", now);
            }
            return answer(item);
        });
        b.raw("/air/now", c -> {
            String[] city = city(c);
            JsonObject item = item(c, city);
            if (city != null) {
                JsonObject air = new JsonObject();
                air.addProperty("aqi", city[4]);
                air.addProperty("pm25", city[5]);
                air.addProperty("qlty", city[6]);
                item.add("air_now_city", air);
            }
            return answer(item);
        });
    }

    private static void city(String pinyin, String name, String... data) {
        String[] city = new String[data.length + 1];
        city[0] = name;
        System.arraycopy(data, 0, city, 1, data.length);
        CITIES.put(pinyin, city);
        CITIES.put(name, city);
    }

    /** The city of the location parameter, or null. */
    private static String[] city(Call c) {
        String location = c.param("location");
        return location == null ? null : CITIES.get(location.trim().toLowerCase());
    }

    private static JsonObject item(Call c, String[] city) {
        JsonObject item = new JsonObject();
        if (city == null) {
            item.addProperty("status", c.param("location") == null ? "invalid param" : "unknown location");
            return item;
        }
        JsonObject basic = new JsonObject();
        basic.addProperty("cid", city[1]);
        basic.addProperty("location", city[0]);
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
