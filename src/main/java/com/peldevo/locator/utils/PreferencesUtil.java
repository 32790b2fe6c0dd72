package com.peldevo.locator.utils;

import android.content.SharedPreferences;

import com.peldevo.locator.LocatorApp;

public class PreferencesUtil {

    public static final String PREFERENCE_LOGIN = "login_new";

    public static final String PREFERENCE_CURRENT_DEVICE_NAME = "currentName";
    public static final String PREFERENCE_CURRENT_DEVICE_IMEI = "currentImei";

    public static final String PREFERENCE_LOGIN_USERNAME = "loginedUsername";
    public static final String PREFERENCE_USER_IS_CHINESE = "chinaUser";

    public static final String PREFERENCE_CURRENT_LOCATOR_BATTERY = "currentLocatorBattery";
    public static final String PREFERENCE_CURRENT_KEY_BATTERY = "currentKeyBattery";

    public static final String PREFERENCE_CURRENT_ALERT_STATE = "currentAlertState";
    public static final String PREFERENCE_NEED_NOTIFY = "needNotify";
    public static final String PREFERENCE_UPDATE_TIME = "updateTime";

    private PreferencesUtil() {

    }

    public static SharedPreferences getPreferences() {
        return LocatorApp.sharedPreferences();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /************* defined value ******************/
    private static final String PREFERENCE_FIRST_LOGIN = "firstLogin";
    private static final String PREFERENCE_FIRST_PAIR = "firstPair";
    private static final String PREFERENCE_FIRST_ALERT = "firstAlert";
    private static final String PREFERENCE_FIRST_MAP = "firstEnterMap";
    private static final String PREFERENCE_FIRST_BATTERY_UPDATE = "firstUpdateBattery";

    /**
     * 用户是否是中国用户
     */
    public static boolean isChinaUser() {
        return getBoolean(PREFERENCE_USER_IS_CHINESE, true);
    }

    /**
     * 获取登陆用户名
     */
    public static String loginedName() {
        return getString(PREFERENCE_LOGIN_USERNAME, "NULL");
    }

    /**
     * determine if the user was first login.
     */
    public static boolean isFirstLogin() {
        return getBoolean(PREFERENCE_FIRST_LOGIN, true);
    }

    /**
     * change the state of the first login to false, called when have seen the
     * notice.
     */
    public static void didShowNotice() {
        getPreferences().edit().putBoolean(PREFERENCE_FIRST_LOGIN, false)
                .commit();
    }

    /**
     * determine if the user was first paired.
     */
    public static boolean isFirstPair() {
        return getBoolean(PREFERENCE_FIRST_PAIR, true);
    }

    /**
     * change the state of the first pair to false, called when have seen the
     * notice.
     */
    public static void didShowNoticeAfterPair() {
        getPreferences().edit().putBoolean(PREFERENCE_FIRST_PAIR, false)
                .commit();
    }

    /**
     * determine if the user was first alert.
     */
    public static boolean isFirstAlert() {
        return getBoolean(PREFERENCE_FIRST_ALERT, true);
    }

    /**
     * change the state of the first alert to false, called when have seen the
     * notice.
     */
    public static void didShowNoticeAfterAlert() {
        getPreferences().edit().putBoolean(PREFERENCE_FIRST_ALERT, false)
                .commit();
    }

    /**
     * determine if the user was first map.
     */
    public static boolean isFirstEnterMap() {
        return getBoolean(PREFERENCE_FIRST_MAP, true);
    }

    /**
     * change the state of the first map to false, called when have seen the
     * notice.
     */
    public static void didShowMapNotice() {
        getPreferences().edit().putBoolean(PREFERENCE_FIRST_MAP, false)
                .commit();
    }

    /**
     * determine if the tip was showing firstly.
     */
    public static boolean isFirstTimeShowBatteryUpdateTip() {
        return getBoolean(PREFERENCE_FIRST_BATTERY_UPDATE, true);
    }

    /**
     * change the state of the first time tip to false, called when have seen
     * the notice.
     */
    public static void didShowBatteryUpdateTip() {
        getPreferences().edit()
                .putBoolean(PREFERENCE_FIRST_BATTERY_UPDATE, false).commit();
    }

    /*** about state ***/
    public static void logout_reset() {
        getPreferences().edit()
                .putBoolean(PREFERENCE_FIRST_ALERT, true)
                .putBoolean(PREFERENCE_FIRST_LOGIN, true)
                .putBoolean(PREFERENCE_FIRST_PAIR, true)
                .putBoolean(PREFERENCE_FIRST_MAP, true)
                .putBoolean(PREFERENCE_FIRST_BATTERY_UPDATE, true)
                .apply();
    }
}
