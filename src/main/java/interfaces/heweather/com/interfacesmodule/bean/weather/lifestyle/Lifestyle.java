package interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle;

/**
 * Answer of the "weather/lifestyle" query; status is a Code string.
 */
public class Lifestyle {

    /**
     * Only status is mapped. Gson skips the other keys of the answer.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
