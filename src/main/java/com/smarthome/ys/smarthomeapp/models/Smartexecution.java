/*
 * Holds one linkage record: its id, family, name, type, schedule (execute time, repeat type and
 * days, active window, interval), trigger mode, message handling, rule type and enabled value. The
 * setters for smartName, executeTime and repeatDay trim surrounding whitespace and keep null as
 * null; every other setter stores its argument unchanged. equals and hashCode read smartId alone,
 * so two records with different settings but the same id are equal, and two records with null ids
 * are equal too. clone makes a field-by-field copy through Object.clone, which Cloneable permits.
 */
package com.smarthome.ys.smarthomeapp.models;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.Serializable;
import java.util.Objects;

/*联动表*/
public class Smartexecution  implements Serializable,Cloneable{
    /**
     * The only field equals and hashCode read; changing it while the object is in a HashSet or is
     * a HashMap key leaves it filed under the old hash.
     */
    private Integer smartId;
    private Integer usable;

    private Integer familyId;
    /*用户关闭消息 类型 1消息提示、2直接执行*/
    private Integer useMsg;

    private String smartName;
    /*联动类型 1、天气联动、2、星级联动、3、直接执行*/
    private Integer smartType;

    /*执行时间*/
    private String executeTime;
    /*重复类型 1、一次性规则 2、每天 3、每周 4每月*/
    private   Integer  repeatType;
    /*触发方式 0、联动触发  1、单设备触发  */
    private  Integer  trigMode;
    /*重复日 (例，例 1 2 3 4 5 6 0) 0代表星期天*/
    private  String repeatDay;
    /*生效时间 开始时间*/
    private  String  activeStart;
    /*生效时间 结束时间*/
    private String activeEnd;
    private  Float executeInterval;
    private  Integer  ruleType;

    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }


    public Float getExecuteInterval() {
        return executeInterval;
    }

    public void setExecuteInterval(Float executeInterval) {
        this.executeInterval = executeInterval;
    }

    public Integer getUseMsg() {
        return useMsg;
    }

    public void setUseMsg(Integer useMsg) {
        this.useMsg = useMsg;
    }

    public Integer getSmartId() {
        return smartId;
    }

    public void setSmartId(Integer smartId) {
        this.smartId = smartId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getSmartName() {
        return smartName;
    }

    public void setSmartName(String smartName) {
        // Example: " Night " is stored as "Night"; activeStart and activeEnd, by contrast, are
        // stored untrimmed.
        this.smartName = smartName == null ? null : smartName.trim();
    }

    public Integer getSmartType() {
        return smartType;
    }

    public void setSmartType(Integer smartType) {
        this.smartType = smartType;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime == null ? null : executeTime.trim();
    }

    public Integer getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(Integer repeatType) {
        this.repeatType = repeatType;
    }

    public Integer getTrigMode() {
        return trigMode;
    }

    public void setTrigMode(Integer trigMode) {
        this.trigMode = trigMode;
    }

    public String getRepeatDay() {
        return repeatDay;
    }

    public void setRepeatDay(String repeatDay) {
        // Only the ends are trimmed, so " 1 2 3 " becomes "1 2 3" and the inner spaces that
        // separate days stay.
        this.repeatDay = repeatDay == null ? null : repeatDay.trim();
    }

    public String getActiveStart() {
        return activeStart;
    }

    public void setActiveStart(String activeStart) {
        this.activeStart = activeStart;
    }

    public String getActiveEnd() {
        return activeEnd;
    }

    public void setActiveEnd(String activeEnd) {
        this.activeEnd = activeEnd;
    }

    public Integer getUsable() {
        return usable;
    }

    public void setUsable(Integer usable) {
        this.usable = usable;
    }

    /**
     * java.util.Objects is available from API level 19, hence the annotation on both equals and
     * hashCode.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so an instance of a subclass never equals a
        // Smartexecution, even with the same smartId.
        if (o == null || getClass() != o.getClass()) return false;
        Smartexecution that = (Smartexecution) o;
        return Objects.equals(smartId, that.smartId);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {

        // Objects.hash wraps the id in a one-element array, so a null smartId hashes to 31 * 1 + 0
        // = 31, the same for every record without an id.
        return Objects.hash(smartId);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets the same field references; all fields are Integer, Float or String, which
        // are immutable, so setters on the copy do not affect the original.
        return super.clone();
    }
}
