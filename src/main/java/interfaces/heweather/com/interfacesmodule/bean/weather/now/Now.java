package interfaces.heweather.com.interfacesmodule.bean.weather.now;

/**
 * Answer of the "weather/now" query; status is a Code string ("ok" on success).
 */
public class Now {

    private String status;
    /**
     * Filled from the "now" key, and null when the answer lacks it.
     */
    private NowBase now;

    public String getStatus() {
        return status;
    }

    public NowBase getNow() {
        return now;
    }
}
