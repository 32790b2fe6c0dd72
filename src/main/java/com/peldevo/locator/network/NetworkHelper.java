/*
 * Wraps each server endpoint as a static method that turns its arguments into form fields and
 * passes them to request, which adds the account and posts through NetworkUtils. Each method
 * returns the OkHttp Call, so a caller can cancel it. The account is read from the stored login on
 * every call and falls back to the cached sessionAccount once the preferences no longer hold it.
 * Numbers and booleans go out as strings, and a null value leaves its field out of the form.
 */
package com.peldevo.locator.network;

import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The server's requests. Each posts a form to the base URL in R.string.server_url plus its path;
 * the session's account goes along as "user".
 */
public class NetworkHelper {

    /**
     * The stored login's account, kept as a session is until mLogout: the login is cleared from
     * the preferences before the logout request goes out.
     */
    private static String sessionAccount;

    /**
     * keyValues alternate name and value, so their count must be even; an odd count throws
     * ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static Call request(String path, NetworkUtils.NetworkCallbacks callbacks, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Read fresh on each call; a null result keeps the last cached account instead of clearing
        // it.
        String stored = PreferencesUtil.getString(PreferencesUtil.PREFERENCE_LOGIN_USERNAME, null);
        if (stored != null) {
            sessionAccount = stored;
        }
        // Still null before any login has been stored, for example for mGet_email;
        // NetworkUtils.post then leaves "user" out of the form.
        params.put("user", sessionAccount);
        // Pairs are taken in order: ("email", e, "code", c) gives email=e and code=c. A repeated
        // key, including "user", is overwritten by the later value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The path is joined straight onto the server_url text with no separator added, so
        // "logout" follows that text directly.
        return NetworkUtils.post(LocatorApp.sharedApp().getString(R.string.server_url) + path, params, callbacks);
    }

    public static Call mGet_email(String email, NetworkUtils.NetworkCallbacks callbacks) {
        return request("code", callbacks, "email", email);
    }

    public static Call mLogin(String email, String code, boolean inChina, NetworkUtils.NetworkCallbacks callbacks) {
        // The region flag is sent as "1" when inChina is true and "0" otherwise.
        return request("login", callbacks, "email", email, "code", code, "in_china", inChina ? "1" : "0");
    }

    public static Call mLogout(NetworkUtils.NetworkCallbacks callbacks) {
        // The request is built first, so it still carries the cached account, and only then is the
        // cache cleared; swapping these two steps would send the logout without "user".
        Call call = request("logout", callbacks);
        sessionAccount = null;
        return call;
    }

    public static Call mFetchLocatorList(NetworkUtils.NetworkCallbacks callbacks) {
        return request("locator/list", callbacks);
    }

    public static Call mFetchBatteryInfo(String imei, NetworkUtils.NetworkCallbacks callbacks) {
        return request("locator/battery", callbacks, "imei", imei);
    }

    /**
     * A null name leaves the stored name as it is.
     */
    public static Call mUpdateLocatorInformation(String imei, String name, int txInterval, NetworkUtils.NetworkCallbacks callbacks) {
        // A null name is dropped by NetworkUtils.post, so the form then carries only user, imei
        // and tx_intr.
        return request("locator/update", callbacks, "imei", imei, "name", name, "tx_intr", String.valueOf(txInterval));
    }

    public static Call mBindLocator(String imei, String keyMac, int locatorBattery, int keyBattery, NetworkUtils.NetworkCallbacks callbacks) {
        // Sends the locator's IMEI together with the key's MAC and both battery levels as decimal
        // strings.
        return request("locator/bind", callbacks, "imei", imei, "key", keyMac,
                "battery_locator", String.valueOf(locatorBattery), "battery_key", String.valueOf(keyBattery));
    }

    public static Call mUnBindLocator(String imei, NetworkUtils.NetworkCallbacks callbacks) {
        return request("locator/unbind", callbacks, "imei", imei);
    }

    public static Call mUpdateKeyBattery(String keyMac, int battery, NetworkUtils.NetworkCallbacks callbacks) {
        return request("key/battery", callbacks, "key", keyMac, "battery_key", String.valueOf(battery));
    }

    public static Call mCurrentAlert(String imei, NetworkUtils.NetworkCallbacks callbacks) {
        return request("alert/current", callbacks, "imei", imei);
    }

    public static Call mStopAlert(String imei, NetworkUtils.NetworkCallbacks callbacks) {
        return request("alert/stop", callbacks, "imei", imei);
    }

    public static Call mFetchAlertList(String imei, NetworkUtils.NetworkCallbacks callbacks) {
        return request("journey/list", callbacks, "imei", imei);
    }

    public static Call mFetchAlertDetail(long pathId, NetworkUtils.NetworkCallbacks callbacks) {
        return request("journey/detail", callbacks, "id", String.valueOf(pathId));
    }

    public static Call mDeleteTrail(long pathId, NetworkUtils.NetworkCallbacks callbacks) {
        return request("journey/delete", callbacks, "id", String.valueOf(pathId));
    }

    public static Call mUpdateLocationInformation(long pathId, String startPlace, String endPlace, NetworkUtils.NetworkCallbacks callbacks) {
        return request("journey/place", callbacks, "id", String.valueOf(pathId), "start_place", startPlace, "end_place", endPlace);
    }

    public static Call mGetSMS(NetworkUtils.NetworkCallbacks callbacks) {
        return request("sms/get", callbacks);
    }

    /**
     * Null number and country code clear the SMS number.
     */
    public static Call mSetSMS(String phoneNumber, String countryCode, NetworkUtils.NetworkCallbacks callbacks) {
        // Null values are skipped by NetworkUtils.post, so clearing sends a form with only the
        // user field.
        return request("sms/set", callbacks, "phone_num", phoneNumber, "country_code", countryCode);
    }
}
