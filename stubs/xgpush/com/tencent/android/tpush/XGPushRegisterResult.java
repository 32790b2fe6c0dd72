// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: only the type is used by the app.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
