package interfaces.heweather.com.interfacesmodule.bean;

/**
 * Language of the answer's text fields, sent as the "lang" parameter.
 */
public enum Lang {

    /**
     * To add a language, add a constant with the code to send.
     */
    CHINESE_SIMPLIFIED("zh");

    private String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
