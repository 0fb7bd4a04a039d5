package interfaces.heweather.com.interfacesmodule.bean.weather.forecast;

/**
 * Answer of the "weather/forecast" query; status is a Code string.
 */
public class Forecast {

    /**
     * Only status is mapped. Gson skips the other keys of the answer.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
