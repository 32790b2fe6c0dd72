// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a shown notification (the app reads its custom content).
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String customContent;

    public XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
