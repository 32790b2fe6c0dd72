/*
 * UUID strings for the locator's advertisement, its server and characteristics, plus a key
 * service. scanFilter parses two of them once, when the class loads.
 */
package com.peldevo.locator.bluetooth;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class LocatorBluetoothAttribute {


    public static String kADServer_Locator          = "4F71E71E-104F-D484-8F44-B9991AC015FF";
    public static String kServer_Locator            = "EDFEC62E-9910-0BAC-5241-D8BDA6932A2F";
    /**
     * Written in the Bluetooth base UUID form, where only the first group differs between 16-bit
     * IDs.
     */
    public static String kService_Key               = "00002911-0000-1000-8000-00805f9b34fb";


    public static String kCharacteristic_Locator_Battery    = "F97D33A6-A956-B5F1-3445-884D87573432";
    public static String kCharacteristic_Locator_IMEI       = "47AE45FE-F98E-5ADE-41C9-44B74EA54843";
    public static String kCharacteristic_Locator_Address    = "454956C1-5F39-B839-C14E-D149E4457958";
    public static String kCharacteristic_Locator_APN        = "6236867B-582F-B2B4-854A-8D5EBB13E536";
    public static String kCharacteristic_Locator_Restart    = "091DC3A5-8956-3531-D478-483D8BF74762";

    /**
     * The fields are not final, but scanFilter keeps the values present at load. A malformed
     * string would throw IllegalArgumentException during class initialization.
     */
    public static UUID[] scanFilter = new UUID[]{UUID.fromString(kService_Key),
                                                        UUID.fromString(kADServer_Locator)};
}
