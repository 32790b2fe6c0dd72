package com.peldevo.locator.utils;

import com.litesuits.common.utils.HexUtil;
import com.litesuits.common.utils.MD5Util;

import java.io.UnsupportedEncodingException;

public class DataHelper {

    /**
     * change IMEI to a salted double MD5 digest of IMEI
     *
     * @param imei
     */
    public static String digestOfIMEI(String imei) {
        return HexUtil.encodeHexStr(MD5Util.md5(HexUtil.encodeHexStr(MD5Util.md5(imei)) + "YOUR_DIGEST_SALT"));
    }

    /**
     * return byte array to query imei.
     */
    public static byte[] queryIMEI() {
        return new byte[]{51, 80};
    }

    public static byte[] queryBattery() {
        return new byte[]{51, 83};
    }

    /**
     * return byte array to identity check
     */
    public static byte[] identifierCheck1() {
        return new byte[]{51, 119};
    }

    /**
     * return byte array to identity check
     */
    public static byte[] identifierCheck2() {
        return new byte[]{51, 89};
    }

    /**
     * return byte array to control restart
     */
    public static byte[] restartCommand() {
        return new byte[]{51, 85};
    }

    /**
     * return byte array to setting apn
     *
     * @param apn
     * @param username
     * @param password
     */
    public static byte[] apn_setting_command(String apn, String username, String password) {
        String command = "AT+QICSGP=1,\"" + apn + "\",\"" + username + "\",\"" + password + "\"\0";
        try {
            byte[] cmd = command.getBytes("ASCII");
            byte[] ret = new byte[cmd.length + 2];
            ret[0] = 51;
            ret[1] = 96;
            System.arraycopy(cmd, 0, ret, 2, cmd.length);
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] fetch_apn_status() {
        return new byte[]{51, 98};
    }

    /**
     * Null when the data can't be read, so no other device's IMEI stands in for it.
     */
    public static String resolveIMEI(byte[] data) {
        try {
            return new String(data);
        } catch (Exception e) {
            return null;
        }
    }

}
