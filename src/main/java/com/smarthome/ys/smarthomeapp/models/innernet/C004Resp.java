/*
 * Gateway reply to a control command: the shared LanMessage header plus a data part carrying
 * errcode, where 0 means success.
 */
package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * Gateway reply to a C004Req.
 */
public class C004Resp extends LanMessage {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    // result of the command
    public static class DataBean {
        // 0 = ok
        private int errcode;

        /**
         * Primitive int: if never set it stays 0, the success value.
         */
        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }
    }
}
