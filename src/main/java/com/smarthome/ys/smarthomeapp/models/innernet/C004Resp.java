package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * Gateway reply to a C004Req.
 */
public class C004Resp {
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

    // result of the command
    public static class DataBean {
        // 0 = ok
        private int errcode;

        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }
    }
}
