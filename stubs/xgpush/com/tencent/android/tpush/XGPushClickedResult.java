// Stand-in for the Tencent XG push SDK's XGPushClickedResult: only the type is used by the app.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
