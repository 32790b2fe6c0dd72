/*
 * Notification carrying the new network status flag, under a fixed name.
 */
package com.peldevo.locator.event;

public class NetworkStatusEvent extends VKNotification {
    public boolean current_status;

    public NetworkStatusEvent() {
        super();
        name = "com.peldevo.network.status.change";
    }
}
