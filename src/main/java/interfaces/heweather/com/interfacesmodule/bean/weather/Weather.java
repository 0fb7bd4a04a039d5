package interfaces.heweather.com.interfacesmodule.bean.weather;

/**
 * Answer of the combined "weather" query; status is a Code string.
 */
public class Weather {

    /**
     * Only status is mapped. Gson skips the other keys of the answer.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
