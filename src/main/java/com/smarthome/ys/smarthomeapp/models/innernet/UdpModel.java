package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * A gateway's answer to the UDPSendNet broadcast.
 */
public class UdpModel extends LanMessage {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    // where the gateway is
    public static class DataBean {
        // gateway LAN address
        private String ip;
        // gateway sn
        private String sn;

        /**
         * Address for the TCP control connection.
         */
        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        /**
         * Kept apart from the header sn that LanMessage carries.
         */
        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }
}
