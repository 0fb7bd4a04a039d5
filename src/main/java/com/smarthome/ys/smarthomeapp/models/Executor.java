/*
 * Holds the state of one device executor. That state covers its id, the user device it belongs to,
 * a full status string and a separate current status, plus flags that track opening, closing,
 * pausing, initialisation and the result of the last control attempt. The three string setters
 * trim their input, while the numeric, boolean and Date setters store values as given. Primitive
 * fields start at 0 or false, and the Integer, String and Date fields start as null.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备执行器表
 */
public class Executor implements Serializable {

    private Integer executorId;

    private Integer userDeviceId;

    /**
     * Trimmed on set, and this class never derives it from curStatus or the reverse.
     */
    private String allStatus;

    /**
     * Nullable Integer set on its own, so it can disagree with allStatus unless callers keep both
     * in step.
     */
    private Integer curStatus;

    private String executorName;

    private String executorCode;

    //保存时间
    private Date savedTime;
    // 控制方式
    private int controlPos;

    /**
     * Accessed through isOpening and setOpening, so JavaBeans-style tools see a property named
     * opening, not isOpening.
     */
    private boolean isOpening;

    /**
     * Independent of isOpening, and nothing here prevents both flags from being true at once.
     */
    private boolean isClosing;

    private int mainControl;

    private boolean isPause;

    /**
     * Defaults to false, so an executor never controlled reads as a failed or absent result.
     */
    private boolean controlRes;

    /**
     * Primitive int, so it reads 0 until a command is recorded through setLastCommand.
     */
    private int lastCommand;

    public int getLastCommand() {
        return lastCommand;
    }

    public void setLastCommand(int lastCommand) {
        this.lastCommand = lastCommand;
    }

    public boolean isControlRes() {
        return controlRes;
    }

    public void setControlRes(boolean controlRes) {
        this.controlRes = controlRes;
    }

    /**
     * Declared among the methods but an ordinary instance field that defaults to false. Its
     * accessors are isInit and setInit.
     */
    private boolean isInit;

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public int getMainControl() {
        return mainControl;
    }

    public void setMainControl(int mainControl) {
        this.mainControl = mainControl;
    }

    public boolean isOpening() {
        return isOpening;
    }

    public void setOpening(boolean opening) {
        isOpening = opening;
    }

    public boolean isClosing() {
        return isClosing;
    }

    public void setClosing(boolean closing) {
        isClosing = closing;
    }

    public Integer getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Integer executorId) {
        this.executorId = executorId;
    }

    public Integer getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(Integer userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public String getAllStatus() {
        return allStatus;
    }

    public void setAllStatus(String allStatus) {
        // Trims whitespace, and a null status is stored as null without throwing.
        this.allStatus = allStatus == null ? null : allStatus.trim();
    }

    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName == null ? null : executorName.trim();
    }

    public String getExecutorCode() {
        return executorCode;
    }

    public void setExecutorCode(String executorCode) {
        this.executorCode = executorCode == null ? null : executorCode.trim();
    }

    public Date getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(Date savedTime) {
        // Keeps the caller's mutable Date object itself, so changing that Date afterwards also
        // changes the saved time here.
        this.savedTime = savedTime;
    }

    public int getControlPos() {
        return controlPos;
    }

    public void setControlPos(int controlPos) {
        this.controlPos = controlPos;
    }
}
