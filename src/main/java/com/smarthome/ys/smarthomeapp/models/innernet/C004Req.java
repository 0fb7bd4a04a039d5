/*
 * LAN control command: the shared LanMessage header plus a data part naming the sub-device sn, an
 * attribute and a value string such as "100,255".
 */
package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * 局域网控制命令 (ctype "004"), sent as JSON over TCP to the gateway.
 */
public class C004Req extends LanMessage {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    // the device and command
    public static class DataBean {
        // sub-device productCode
        private String sn;
        /**
         * Attribute targeted on the sub-device; sent as text with no check here.
         */
        private String attribute;
        // command, e.g. "100,255"
        private String value;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getAttribute() {
            return attribute;
        }

        public void setAttribute(String attribute) {
            this.attribute = attribute;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
