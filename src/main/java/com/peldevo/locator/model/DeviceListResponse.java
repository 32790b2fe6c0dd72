/*
 * Server reply carrying a device list, which fastjson reads from the JSON "data" key beside the
 * inherited status and msg.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DeviceListResponse extends CommonResponse {
    /**
     * The annotation maps the JSON key "data" to this field, whatever the field is called.
     */
    @JSONField(name = "data")
    private List<DeviceInfo> deviceInfos;

    public List<DeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public void setDeviceInfos(List<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }
}
