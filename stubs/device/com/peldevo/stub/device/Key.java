// Stand-in for the locator's key tag: a Bluetooth LE beacon listing the 16-bit service UUID 0x2911 and
// manufacturer data that starts with its battery and carries its MAC coded with the battery as the key.
package com.peldevo.stub.device;

import java.nio.ByteBuffer;

public class Key extends BleDevice {

    final int battery;

    public Key(String address, String name, int rssi, int battery) {
        super(address, name, rssi);
        this.battery = battery;
    }

    /** Manufacturer data: battery, MAC bytes coded into bytes 1-5 and 8. */
    public byte[] data() {
        int k = battery & 0xFF, step = k - 9;
        byte xor = (byte) ((46 + (k - 10) * 2) * step / 2 & 0xFF);
        int shift = (k + 10) * step / 2 % 6;
        String[] mac = device.getAddress().split(":");
        byte[] coded = new byte[6];
        for (int i = 0; i < 6; i++) {
            coded[(i + 6 - shift) % 6] = (byte) (Integer.parseInt(mac[5 - i], 16) + xor + 17);
        }
        byte[] data = new byte[9];
        data[0] = (byte) battery;
        System.arraycopy(coded, 0, data, 1, 5);
        data[8] = coded[5];
        return data;
    }

    @Override
    void structures(ByteBuffer record) {
        put(record, 0x03, new byte[]{0x11, 0x29});
        put(record, 0xFF, data());
    }
}
