/*
 * Notification whose fixed name signals that the device list was updated; it carries no payload
 * fields.
 */
package com.peldevo.locator.event;

public class NetworkEvent extends VKNotification {
    public NetworkEvent() {
        super();
        name = "com.peldevo.deviceList.updated";
    }
}
