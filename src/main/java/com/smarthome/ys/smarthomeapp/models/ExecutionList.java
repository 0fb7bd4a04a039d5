/*
 * Wraps a list of Execution items into one request body; a null or empty list passes through
 * unchecked.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 执行动作排序的请求体
 */
public class ExecutionList {
    private List<Execution> executionList;

    public List<Execution> getExecutionList() {
        return executionList;
    }

    public void setExecutionList(List<Execution> executionList) {
        this.executionList = executionList;
    }
}
