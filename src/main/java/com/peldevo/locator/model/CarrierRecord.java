/*
 * APN settings for a mobile carrier. A record is either read from a carrier JSON object or created
 * as a manual entry, and getSettingCommand hands its APN, username and password to
 * DataHelper.apn_setting_command to build a device command. isManually tells the two kinds apart.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.JSONObject;
import com.peldevo.locator.utils.DataHelper;

public class CarrierRecord {
    /**
     * country code
     */
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private String carrierName;
    private String apnAddress;
    private String username;
    private String password;
    private boolean isManually = false;


    /**
     * Carrier record from JSON, e.g.
     * {"Password":"","Carrier":"Smartfren","APN":"internet"}
     * A null object gives an empty manual record.
     */
    public CarrierRecord(JSONObject object) {
        // In this branch carrierName stays null, unlike the JSON path, which sets it to "" when
        // the key is missing.
        if (object == null) {
            apnAddress = "";
            username = "";
            password = "";
            isManually = true;
            return;
        }
        // Each absent key becomes an empty string rather than null.
        if (object.containsKey("Carrier")) carrierName = object.getString("Carrier"); else carrierName = "";
        if (object.containsKey("APN")) apnAddress = object.getString("APN"); else apnAddress = "";
        if (object.containsKey("Username")) username = object.getString("Username"); else username = "";
        if (object.containsKey("Password")) password = object.getString("Password"); else password = "";
        isManually = false;
    }

    /**
     * Backs ManuallyRecord(); carrierName and countryCode stay null.
     */
    private CarrierRecord() {
        apnAddress = "";
        username = "";
        password = "";
        isManually = true;
    }

    /**
     * Stores the given strings exactly as passed, so null arguments stay null.
     */
    private CarrierRecord(String apn, String user, String pass) {
        apnAddress = apn; username = user; password = pass;
        isManually = true;
    }

    /// Return the setting command
    public byte[] getSettingCommand() {
        // Only APN, username and password go into the command; carrier name and country code do
        // not.
        return DataHelper.apn_setting_command(apnAddress, username, password);
    }

    /// To get record
    public static CarrierRecord ManuallyRecord() { return new CarrierRecord(); }
    public static CarrierRecord ManuallyRecord(String apn, String user, String pass) { return new CarrierRecord(apn, user, pass); }

    public String getCarrierName() {
        return carrierName;
    }

    public String getApnAddress() {
        return apnAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isManually() {
        return isManually;
    }
}
