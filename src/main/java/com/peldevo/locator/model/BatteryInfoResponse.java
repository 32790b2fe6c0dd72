/*
 * Server response whose JSON "data" object is mapped by fastjson to a BatteryInfo, next to the
 * fields inherited from CommonResponse.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BatteryInfoResponse extends CommonResponse {
    @JSONField(name = "data")
    private BatteryInfo batteryInfo;

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }
}
