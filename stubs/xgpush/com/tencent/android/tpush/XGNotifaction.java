// Stand-in for the Tencent XG push SDK's XGNotifaction: a notification handed to the app's callback.
package com.tencent.android.tpush;

public class XGNotifaction {

    private final String title, content;
    private final int notifyId;

    public XGNotifaction(String title, String content, int notifyId) {
        this.title = title;
        this.content = content;
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
