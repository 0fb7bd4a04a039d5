package interfaces.heweather.com.interfacesmodule.bean.air.now;

/**
 * Current air quality of the city; field names are the JSON keys.
 */
public class AirNowCity {

    /**
     * Kept as the String sent by the service. Parse it before comparing numbers.
     */
    private String pm25;

    public String getPm25() {
        return pm25;
    }
}
