// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: turns push broadcasts into callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** A text message: extra EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** A notification event: EXTRA_FEEDBACK_TYPE FEEDBACK_SHOWED plus EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT, EXTRA_NOTIFY_ID. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_NOTIFY_ID = "notify_id";
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final int FEEDBACK_SHOWED = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        // Only pushed text messages and shown-notification feedback reach a callback here;
        // onReceive never invokes the click, register, unregister or tag callbacks, whereas the XG
        // SDK's receiver also reports those events.
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(customContent));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())
                && intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0) == FEEDBACK_SHOWED) {
            XGPushNotifactionCallback callback = XGPushManager.getNotifactionCallback();
            if (callback != null) {
                callback.handleNotify(new XGNotifaction(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT), intent.getIntExtra(EXTRA_NOTIFY_ID, 0)));
            }
            onNotifactionShowedResult(context, new XGPushShowedResult(customContent));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);
}
