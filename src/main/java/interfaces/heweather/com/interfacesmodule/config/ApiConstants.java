package interfaces.heweather.com.interfacesmodule.config;

/**
 * BASE_URL is read once at class load. Changing the property later has no effect.
 */
public class ApiConstants {

    /**
     * Root of the weather web API; query paths such as "weather/now" are appended, so it ends in "/".
     * Set it with the system property "weather.base.url".
     */
    public static String BASE_URL = System.getProperty("weather.base.url", "http://127.0.0.1:8000/");
}
