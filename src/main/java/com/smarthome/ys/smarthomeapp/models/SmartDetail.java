/*
 * Bundles one linkage for passing as a single object: the Smartexecution record, its trigger
 * rules, executions and weather conditions, and the icon strings of the triggering and executing
 * devices. Each setter keeps the caller's list reference rather than a copy, so later changes to
 * that list show through the getters. Java serialization of the whole object succeeds only when
 * every referenced element is serializable; Smartexecution, Triggerrule and Weather implement
 * Serializable.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/*
前端封装智能联动详情的输入输出类，包括规则信息，触发设备，执行设备,天气
*/

public class SmartDetail implements Serializable{
    /**
     * Equality of this record goes by its smartId alone.
     */
    private Smartexecution  smartexecution;
    /**
     * Null until set, so callers must handle null as well as an empty list.
     */
    private List<Triggerrule>  triggerrules;
    private List<Execution>  executions;
    private List<Weather> weathers;
    /*触发设备图标*/
    private  String  fromDeviceIcon;
    /*执行设备图标*/
    private String  toDeviceIcon;

    public Smartexecution getSmartexecution() {
        return smartexecution;
    }

    public void setSmartexecution(Smartexecution smartexecution) {
        this.smartexecution = smartexecution;
    }

    public List<Triggerrule> getTriggerrules() {
        return triggerrules;
    }

    public void setTriggerrules(List<Triggerrule> triggerrules) {
        this.triggerrules = triggerrules;
    }

    public List<Execution> getExecutions() {
        return executions;
    }

    public void setExecutions(List<Execution> executions) {
        this.executions = executions;
    }

    public List<Weather> getWeathers() {
        return weathers;
    }

    public void setWeathers(List<Weather> weathers) {
        this.weathers = weathers;
    }

    public String getFromDeviceIcon() {
        return fromDeviceIcon;
    }

    public void setFromDeviceIcon(String fromDeviceIcon) {
        this.fromDeviceIcon = fromDeviceIcon;
    }

    public String getToDeviceIcon() {
        return toDeviceIcon;
    }

    public void setToDeviceIcon(String toDeviceIcon) {
        this.toDeviceIcon = toDeviceIcon;
    }
}
