package com.smarthome.ys.smarthomeapp.models;

import com.smarthome.ys.smarthomeapp.models.innernet.LanMessage;

/**
 * Gateway reply to a C007Req; sn identifies the gateway being added.
 */
public class C007Resp extends LanMessage {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    // result of the set-up
    public static class DataBean {
        // 0 = ok
        private int errcode;

        /**
         * A reply without errcode leaves it at 0, which reads the same as success.
         */
        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }
    }
}
