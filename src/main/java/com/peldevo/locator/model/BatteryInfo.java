/*
 * Battery readings for the locator and the key, mapped by fastjson from battery_locator and
 * battery_key, plus an alert value. The no-argument constructor and the setters let the parser
 * fill an instance.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BatteryInfo {

    @JSONField(name = "battery_locator")
    private int locatorBattery;

    @JSONField(name = "battery_key")
    private int keyBattery;

    /**
     * Has no JSONField annotation, so it maps by its property name, alert.
     */
    private int alert;

    public BatteryInfo() {

    }

    public BatteryInfo(int locatorBattery, int keyBattery, int alert) {
        this.locatorBattery = locatorBattery;
        this.keyBattery = keyBattery;
        this.alert = alert;
    }

    public int getLocatorBattery() {
        return locatorBattery;
    }

    public void setLocatorBattery(int locatorBattery) {
        this.locatorBattery = locatorBattery;
    }

    public int getKeyBattery() {
        return keyBattery;
    }

    public void setKeyBattery(int keyBattery) {
        this.keyBattery = keyBattery;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }
}
