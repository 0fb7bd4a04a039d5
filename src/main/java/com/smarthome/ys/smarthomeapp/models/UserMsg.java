/*
 * One message for the user: id, title, content, arrival time, read status, the sender's name and
 * the family it concerns. Serializable bean with plain accessors.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户消息
 */
public class UserMsg implements Serializable {
    private Integer userMsgId;
    private String msgTitle;
    private String msgContent;
    private Date arriveTime;
    // 0 unread, 1 read
    private Integer readStatus;
    /**
     * Sender and family are carried as plain names, not ids.
     */
    private String sendUserName;
    private String familyName;

    public Integer getUserMsgId() {
        return userMsgId;
    }

    public void setUserMsgId(Integer userMsgId) {
        this.userMsgId = userMsgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public Date getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(Date arriveTime) {
        this.arriveTime = arriveTime;
    }

    public Integer getReadStatus() {
        // Boxed Integer: null is neither 0 nor 1, so compare with equals or check for null first.
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
