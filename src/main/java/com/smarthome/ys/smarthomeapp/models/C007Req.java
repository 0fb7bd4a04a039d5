/*
 * Request message for a gateway, built on LanMessage and carrying a nested DataBean payload. The
 * payload holds the Wi-Fi name and password the gateway should join, the owning user and family
 * ids, and a position string. Every field is plain and set through its setter; no checks are made.
 */
package com.smarthome.ys.smarthomeapp.models;

import com.smarthome.ys.smarthomeapp.models.innernet.LanMessage;

/**
 * 网关配网请求 (ctype "800", then "801" to confirm), sent over TCP to the gateway's hotspot.
 */
public class C007Req extends LanMessage {
    /**
     * Stays null until setData is called.
     */
    private DataBean data;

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
        /**
         * Primitive int, so an unset user or family id is 0 rather than absent.
         */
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
