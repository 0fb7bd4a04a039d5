package interfaces.heweather.com.interfacesmodule.bean;

/**
 * Unit system of the answer's values, sent as the "unit" parameter.
 */
public enum Unit {

    /**
     * To add a unit system, add a constant with the code to send.
     */
    METRIC("m");

    private String code;

    Unit(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
