package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * A gateway's answer to the UDPSendNet broadcast.
 */
public class UdpModel {
    // always "$SH"
    private String head;
    // message type
    private String ctype;
    // random message id
    private int id;
    // gateway sn
    private String sn;
    private DataBean data;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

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

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }
}
