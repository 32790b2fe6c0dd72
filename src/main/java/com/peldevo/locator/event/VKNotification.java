package com.peldevo.locator.event;

import java.util.HashMap;

/**
 * Base class for all notifications.
 */

public class VKNotification {
    /**
     * All three fields start null; subclasses usually fix name.
     */
    public Object object;
    public HashMap<String, Object> userInfo;
    public String name;
}
