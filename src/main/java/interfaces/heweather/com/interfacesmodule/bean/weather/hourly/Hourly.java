package interfaces.heweather.com.interfacesmodule.bean.weather.hourly;

/**
 * Answer of the "weather/hourly" query; status is a Code string.
 */
public class Hourly {

    /**
     * Only status is mapped. Gson skips the other keys of the answer.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
