/*
 * Notification type for address updates; it sets no name and adds no fields.
 */
package com.peldevo.locator.event;

public class AddressUpdateEvent extends VKNotification {
}
