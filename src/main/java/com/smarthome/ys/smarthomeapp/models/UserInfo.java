/*
 * Gathers a user's summary: the User record, a device count, unread and read message lists and an
 * unread count. unReadMsgNum is stored on its own and never computed from unReadMsgList, so the
 * two can disagree unless the caller sets both. The int fields default to 0, the rest to null.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class UserInfo {
    private User users;
    private int deviceCount;
    private List<UserMsg>  unReadMsgList;
    private List<UserMsg>  readMsgList;
    private  int  unReadMsgNum;

    public int getUnReadMsgNum() {
        return unReadMsgNum;
    }

    public void setUnReadMsgNum(int unReadMsgNum) {
        this.unReadMsgNum = unReadMsgNum;
    }

    public User getUsers() {
        return users;
    }

    public void setUsers(User users) {
        this.users = users;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public List<UserMsg> getUnReadMsgList() {
        return unReadMsgList;
    }

    public void setUnReadMsgList(List<UserMsg> unReadMsgList) {
        this.unReadMsgList = unReadMsgList;
    }

    public List<UserMsg> getReadMsgList() {
        return readMsgList;
    }

    public void setReadMsgList(List<UserMsg> readMsgList) {
        this.readMsgList = readMsgList;
    }
}
