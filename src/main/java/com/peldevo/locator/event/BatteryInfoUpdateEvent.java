/*
 * Notification carrying a device MAC address and its battery level, under a fixed name.
 */
package com.peldevo.locator.event;

public class BatteryInfoUpdateEvent extends VKNotification {

    public String mac_address;
    public int battery;
    public BatteryInfoUpdateEvent() {
        super();
        name = "com.peldevo.battery.update.info";
    }
}
