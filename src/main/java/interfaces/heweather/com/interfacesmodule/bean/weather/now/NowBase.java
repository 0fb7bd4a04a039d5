package interfaces.heweather.com.interfacesmodule.bean.weather.now;

/**
 * Current conditions; field names are the JSON keys.
 */
public class NowBase {

    /**
     * Gson leaves a field null when its key is missing from the answer.
     */
    private String tmp;
    private String cond_txt;

    public String getTmp() {
        return tmp;
    }

    public String getCond_txt() {
        return cond_txt;
    }
}
