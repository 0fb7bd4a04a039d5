package interfaces.heweather.com.interfacesmodule.bean.air.now;

/**
 * Answer of the "air/now" query; status is a Code string ("ok" on success).
 */
public class AirNow {

    private String status;
    /**
     * Gson fills fields by name, so these names must match the JSON keys.
     */
    private AirNowCity air_now_city;

    public String getStatus() {
        return status;
    }

    public AirNowCity getAir_now_city() {
        return air_now_city;
    }
}
