/*
 * Common header of gateway LAN messages: the fixed head, a ctype naming the message type, a
 * message id and the gateway sn. Subclasses add their own data part.
 */
package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * 局域网网关消息的公共头部：head、ctype、id、sn（UDP发现与TCP控制、配网的请求和应答共用）。
 */
public class LanMessage {
    // always "$SH"
    private String head;
    // message type
    private String ctype;
    // random message id
    private int id;
    // gateway sn
    private String sn;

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

    /**
     * Primitive int, so it reads 0 when not set.
     */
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
}
