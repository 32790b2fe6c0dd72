/*
 * Receives push events and acts only on those that carry custom content. Silent text messages and
 * shown notifications both pass their custom JSON to the same handler. For message types 3 to 5,
 * the handler logs the device name, IMEI and time and asks PublicResource to refresh its list.
 * Registration, tag, unregister and click results are accepted and ignored.
 */
package com.peldevo.locator;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PublicResource;
import com.peldevo.locator.utils.TimeUtil;

import java.util.Date;

public class LocatorPushReceiver extends XGPushBaseReceiver {
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String customContent = message.getCustomContent();
        // Messages with no custom payload are dropped.
        if (customContent == null) return;
        handleCustomMessage(context, customContent);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        String customContent = xgPushShowedResult.getCustomContent();
        if (customContent == null) return;
        handleCustomMessage(context, customContent);
    }

    private void handleCustomMessage(Context context, String customContent) {
        JSONObject jsonObject = JSON.parseObject(customContent);
        // getIntValue yields 0 when "type" is absent, which falls outside 3 to 5, so such payloads
        // are ignored.
        int type = jsonObject.getIntValue("type");

        if (type >=3 && type <=5) {
            String name = jsonObject.getString("name");
            String imei = jsonObject.getString("imei");
            // Used as milliseconds for Date; the double is truncated to long, so 1.5E12 becomes
            // 1500000000000.
            double timeDouble = jsonObject.getDouble("time");

            String log = "Name is " + name + " IMEI is " + imei + " Time is" + TimeUtil.format(new Date(((long) timeDouble)));
            Log.e("Push Information", log);

            // Only type 3 passes true; types 4 and 5 refresh with false.
            PublicResource.getInstance().refreshList(type == 3);
        }
    }

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }
}
