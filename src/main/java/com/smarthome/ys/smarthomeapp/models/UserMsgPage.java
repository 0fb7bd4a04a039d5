/*
 * One page of user messages: the page's list plus the total page count, so a caller can stop
 * fetching once it has reached that page.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 一页消息 (PageHelper page)
 */
public class UserMsgPage {
    private List<UserMsg> list;
    // total number of pages
    private int pages;

    public List<UserMsg> getList() {
        return list;
    }

    public void setList(List<UserMsg> list) {
        this.list = list;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
