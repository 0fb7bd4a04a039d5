package com.smarthome.ys.smarthomeapp.models;

/**
 * 网关配网请求 (ctype "800", then "801" to confirm), sent over TCP to the gateway's hotspot.
 */
public class C007Req {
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

    // Wi-Fi credentials and owner of the gateway
    public static class DataBean {
        private String ssid;
        private String password;
        private int userid;
        private int familyid;
        // wire key spelled so
        private String postion;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getFamilyid() {
            return familyid;
        }

        public void setFamilyid(int familyid) {
            this.familyid = familyid;
        }

        public String getPostion() {
            return postion;
        }

        public void setPostion(String postion) {
            this.postion = postion;
        }
    }
}
