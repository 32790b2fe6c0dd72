// Stand-in for a Bluetooth LE device near the phone, and for the phone's Bluetooth switch: it sends its
// advertisements into every LE scan the app runs on Robolectric's BluetoothAdapter shadow. A plain one (neither
// locator nor key) advertises only its name.
package com.peldevo.stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class BleDevice {

    public final BluetoothDevice device;
    /** Signal strength the phone receives, in dBm. */
    public int rssi;

    public BleDevice(String address, String name, int rssi) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        this.rssi = rssi;
    }

    static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns the phone's Bluetooth on or off. */
    public static void bluetooth(boolean on) {
        shadowOf(adapter()).setEnabled(on);
    }

    /** One advertisement into every LE scan running on the phone, as the device sends one each interval. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, scanRecord());
        }
    }

    /** Flags, the device's own structures, its complete name; zero padding to the 62 bytes of a scan record. */
    public byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(62);
        put(record, 0x01, new byte[]{0x06});
        structures(record);
        put(record, 0x09, device.getName().getBytes(StandardCharsets.UTF_8));
        return record.array();
    }

    void structures(ByteBuffer record) {
    }

    static void put(ByteBuffer record, int type, byte[] content) {
        record.put((byte) (content.length + 1)).put((byte) type).put(content);
    }
}
