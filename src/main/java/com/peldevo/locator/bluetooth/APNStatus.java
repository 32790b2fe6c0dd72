/*
 * Byte codes for the APN check, with a mapping to string resource ids for display. Codes 0 to 6
 * are the named results that can arrive in the device's third reply byte, and 50 to 55 are stages
 * set on the phone. 254 is used when the device cannot take APN settings or discovery fails, and
 * 255 is used for an unknown error.
 */
package com.peldevo.locator.bluetooth;

import com.peldevo.locator.R;

public class APNStatus {

    public static byte APNStatus_UNKNOWN_ERROR = (byte)255;
    public static byte APNStatus_Pass = (byte)0;
    public static byte	APNStatus_InvalidateSim= (byte)1;
    public static byte	APNStatus_GSM_Fail = (byte)2;
    public static byte	APNStatus_GPRS_Fail = (byte)3;
    public static byte	APNStatus_PDP_Fail = (byte)4;
    public static byte	APNStatus_APN_SetError = (byte)5;
    public static byte	APNStatus_APN_Empty = (byte)6;
    public static byte	APNStatus_Idel = (byte)50;
    public static byte	APNStatus_IdentityChecking = (byte)51;
    public static byte	APNStatus_Checking = (byte)52;
    public static byte	APNStatus_Waiting_ForConnection = (byte)53;
    public static byte	APNStatus_Device_ERROR = (byte)54;
    public static byte	APNStatus_Reading_APNResult = (byte)55;
    public static byte APNStatus_Version_Low = (byte)254;
    /**
     * Java byte is signed, so (byte)255 arrives as -1 and matches case -1, while Version_Low,
     * (byte)254, is -2 and takes the default. The default also covers 50, 51, 52, 55 and every
     * unnamed code, so all of these show the waiting string.
     */
    public static int LocalizedStringForStatus(byte apnStatus) {
        switch (apnStatus) {
            case -1:
                return R.string.APNStatus_UNKNOWN_ERROR;
            case 0:
                return R.string.APNStatus_Pass;
            case 1:
                return R.string.APNStatus_InvalidateSim;
            case 2:
                return R.string.APNStatus_GSM_Fail;
            case 3:
                return R.string.APNStatus_GPRS_Fail;
            case 4:
                return R.string.APNStatus_PDP_Fail;
            case 5:
                return R.string.APNStatus_APN_SetError;
            case 6:
                return R.string.APNStatus_APN_Empty;
            // 54 (Device_ERROR) shows the pairing abort-and-retry text instead of an APN-specific
            // string.
            case 54:
                return R.string.pair_stage_abort_retry;
            case 53:
                return R.string.APNStatus_Waiting_ForConnection;
            default:
                return R.string.APNStatus_Waiting;
        }
    }

}
