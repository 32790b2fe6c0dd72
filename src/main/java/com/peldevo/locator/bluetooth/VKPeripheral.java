/*
 * Abstract base for a scanned Bluetooth LE peripheral: it keeps the last signal strength (RSSI),
 * the device handle and the wall-clock time of the last update. The static factory parses a raw
 * scan record into advertising records and takes the manufacturer-specific (type 0xFF) payload. It
 * then returns a LocatorPeripheral or a KeyPeripheral, depending on which service UUID is
 * advertised. status() turns the stored RSSI into a coarse signal class.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

/**
 * Base Class to VK Peripheral
 *
 */


public abstract class VKPeripheral {

    /**
     * Milliseconds since the epoch, set at construction and again by each updateInformation call.
     */
    long mUpdateTimeStamp;

    public void updateInformation(int RSSI) {
        mUpdateTimeStamp = System.currentTimeMillis();
        mRSSI = RSSI;
    }

    int mRSSI;

    public int getRSSI() {
        return mRSSI;
    }

    BluetoothDevice mDevice;

    public BluetoothDevice getDevice () {
        return mDevice;
    }

    /**
     * The base constructor does not store manufacturerData; only RSSI, device and the timestamp
     * are kept here.
     */
    public VKPeripheral(int RSSI, byte[] manufacturerData, BluetoothDevice device) {
        mRSSI = RSSI;
        mDevice = device;
        mUpdateTimeStamp = System.currentTimeMillis();
    }

    public static VKPeripheral createPeripheral(int RSSI, byte[] scanRecord, BluetoothDevice device) {
        List<AdRecord> adRecords = AdRecord.parseScanRecord(scanRecord);
        // check service, create from them.
        byte[] manufacturerData = null;
        for (AdRecord adRecord : adRecords) {
            // If several 0xFF records appear, each overwrites the last, so the final one is used.
            if (adRecord.getType() == 0xff) {
                manufacturerData = adRecord.getContent();
            }
        }
        // Okay, now check UUID type so on.
        for (AdRecord adRecord : adRecords) {
            // The first record whose UUID list holds either service UUID decides the result; the
            // method returns null when no record matches.
            List<UUID> uuids = adRecord.getUUIDList();
            if (uuids != null) {
                // The locator match is made even when no 0xFF record was found, so manufacturerData
                // may be null here.
                if (uuids.contains(UUID.fromString(LocatorBluetoothAttribute.kADServer_Locator))) {
                    return new LocatorPeripheral(RSSI, manufacturerData, device);
                } else if (uuids.contains(UUID.fromString(LocatorBluetoothAttribute.kService_Key))) {
                    /// This is a key
                    if (manufacturerData != null) {
                        return new KeyPeripheral(RSSI, manufacturerData, device);
                    }
                    // A key advertisement without manufacturer data yields no peripheral at all.
                    return null;
                }
            }
        }
        return null;
    }

    public int status() {
        // Example: -90 gives tooFar, while -85 or -60 give good; dead is not produced by this
        // method.
        if (mRSSI < -85) return status.tooFar;
        return status.good;
    }

    public interface status {
        int good = 0;
        int dead = 1;
        int tooFar = 2;
    }

}
