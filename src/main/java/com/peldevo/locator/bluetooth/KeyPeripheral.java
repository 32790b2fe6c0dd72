/*
 * Holds a key's advertisement data. The constructor records the upper-cased device address and,
 * when manufacturer data is given, copies it and derives mMacData and mBattery from its bytes.
 * bindingData() rearranges the same bytes into an 8-byte payload. status() always reports good.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * A key advertisement. manufacturerData holds a copy of its manufacturer-specific (0xFF) record.
 */
@SuppressWarnings("WeakerAccess")
public class KeyPeripheral extends VKPeripheral{
    byte[] manufacturerData;
    String mMacAddress;
    byte[] mMacData;
    int mBattery;

    @Override
    public int status() {
        return status.good;
    }

    KeyPeripheral(int rssi, byte[] manufacturerData, BluetoothDevice device) {
        super(rssi,manufacturerData,device);
        this.mMacAddress = device.getAddress().toUpperCase();
        if (manufacturerData!=null) {
            this.manufacturerData = manufacturerData.clone();
            this.decodeManufacturerData();
        }
    }

    // decodes the obfuscated MAC bytes from the manufacturer data
    private void decodeManufacturerData () {
        // With fewer than 9 bytes, mMacData stays null and mBattery stays 0.
        if (this.manufacturerData.length < 9) {
            return;
        }
        // Takes bytes 1 to 6 and replaces the last with byte 8, so byte 7 is never read.
        byte mData[] = Arrays.copyOfRange(this.manufacturerData,1 ,7);
        mData[5] = this.manufacturerData[8];
        int dataKey = this.manufacturerData[0] & 0xFF;
        // Example: dataKey 10 gives step 1 and xorKey (46+0)*1/2 = 23, so 40 is subtracted from
        // each byte. shiftKey becomes (20*1/2)%6 = 4, so shiftData[5] takes realMacData[2].
        int step = dataKey-9;
        byte xorKey = (byte)((46+(dataKey-10)*2)*step/2 & 0xFF);
        byte[] realMacData = new byte[6];
        for (int i = 0;i<6;i++) {
            realMacData[i] = (byte)(mData[i] - xorKey - 17);
        }
        int shiftKey = (dataKey+10)*step;
        shiftKey = ((shiftKey/2)%6);
        byte[] shiftData = new byte[6];
        for (int i = 0;i<6;i++) {
            shiftData[5-i] = realMacData[(i+6-shiftKey)%6];
        }
        this.mMacData = shiftData.clone();
        // Reads byte 0 as a signed byte, while dataKey reads the same byte unsigned.
        this.mBattery = this.manufacturerData[0];
    }

    /**
     * Needs manufacturerData, which is null when the key was built without it. Copies bytes 1 to 6
     * and byte 9 into positions 1 to 7, skips bytes 7 and 8, leaves 0 for bytes past the end, and
     * sets position 0 to 51.
     */
    public byte[] bindingData() {
        int j=1; byte[] data = new byte[8];
        for (int i=1;i<10;) {
            if (i != 7 && i != 8) {
                if (i < this.manufacturerData.length) {
                    data[j]=this.manufacturerData[i];
                }
                j=j+1;
            }
            i=i+1;
        }
        data[0] = 51;
        return data;
    }
}
