/*
 * Tracker device record that is filled from JSON, passed between components as a Parcelable and
 * shown in lists through the CellData layout. The parcel carries only imei, key, name, time,
 * alert, status and unlockNotify. hv, sv and tx_intr come back after unparceling as null, null and
 * 1. copyForInfo merges a fresher record's fields but keeps imei and the version fields. The
 * version helpers use sv to decide whether chase mode is supported.
 */
package com.peldevo.locator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.CellData;

public class DeviceInfo implements Parcelable, CellData {

    private String imei;
    private String key;
    private String name;
    private long time;
    private int alert = 0;
    private int status;
    private String hv;
    private String sv;
    /**
     * Defaults to 1; isInChaseMode treats -1 as chase mode. It is not written to the parcel.
     */
    private int tx_intr = 1;

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getHv() {
        return hv;
    }

    public void setHv(String hv) {
        this.hv = hv;
    }

    public int getTx_intr() {
        return tx_intr;
    }

    public void setTx_intr(int tx_intr) {
        this.tx_intr = tx_intr;
    }

    @JSONField(name = "unlock_notify")
    private int unlockNotify;

    public DeviceInfo() {

    }

    /**
     * Reads must follow writeToParcel's order field by field; a field added to one must be added
     * to the other in the same position.
     */
    protected DeviceInfo(Parcel in) {
        imei = in.readString();
        key = in.readString();
        name = in.readString();
        time = in.readLong();
        alert = in.readInt();
        status = in.readInt();
        unlockNotify = in.readInt();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Copies every parcelled field except imei; hv, sv and tx_intr are left as they were.
     */
    public void copyForInfo(DeviceInfo info) {
        key = info.key;
        name = info.name;
        time = info.time;
        alert = info.alert;
        status = info.status;
        unlockNotify = info.unlockNotify;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setHardwareVersion(String version) {
        hv = version;
    }

    public String getHardwareVersion() {
        return hv;
    }

    public void setSoftwareVersion(String version) {
        sv = version;
    }

    public String getSoftwareVersion() {
        return sv;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getMenuName() {
        // Only alert value 1 wraps the name with the alert_mark format string; any other value
        // returns the plain name.
        if (getAlert() == 1) {
            return String.format(LocatorApp.sharedApp().getString(R.string.alert_mark), getName());
        } else {
            return getName();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnlockNotify() {
        return unlockNotify;
    }

    public void setUnlockNotify(int unlockNotify) {
        this.unlockNotify = unlockNotify;
    }

    /**
     * Drops the first character of sv and splits the rest on dots. For example, "V2.2.0" gives
     * true, "V2.1.5" false, "V3.0" true and "V1.9" false. "V2" throws on array[1] and returns
     * false through the catch, while "V3" returns true. Any non-numeric part also gives false.
     */
    public boolean hasChaseMode() {
        try {
            if (sv != null) {
                String temp = sv.substring(1);
                String[] array = temp.split("\\.");
                return (Integer.valueOf(array[0]) == 2
                        && Integer.valueOf(array[1]) >= 2)
                        || Integer.valueOf(array[0]) > 2;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isInChaseMode() {
        return tx_intr == -1;
    }

    @Override
    public int getDataBindingLayout() {
        return R.layout.item_device;
    }

    /**
     * Both versions must be set; otherwise a fixed default string is returned.
     */
    public String getVersionString() {
        if (sv != null && hv != null) {
            return hv + "(" + sv + ")";
        } else {
            return "V1.0(V1.0.0)";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeInt(alert);
        dest.writeInt(status);
        dest.writeInt(unlockNotify);
    }
}
