// Stand-in for the Tencent XG push SDK's XGPushNotificationBuilder: keeps the small icon.
package com.tencent.android.tpush;

public class XGPushNotificationBuilder {

    private int smallIcon;

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }
}
