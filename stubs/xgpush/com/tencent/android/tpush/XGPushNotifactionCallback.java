// Stand-in for the Tencent XG push SDK's XGPushNotifactionCallback: lets the app show a notification itself.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
