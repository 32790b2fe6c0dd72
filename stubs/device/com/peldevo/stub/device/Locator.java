// Stand-in for the bicycle locator's Bluetooth LE side: it advertises the locator's 128-bit UUID and serves the
// locator GATT service (address, battery, IMEI, restart and APN characteristics) through Robolectric's
// BluetoothDevice and BluetoothGatt shadows. It answers each command written to it when the app reads that
// characteristic back, keeps what the app wrote (the key's MAC data, the APN command), and restarts (its link
// drops) once the app has read its answer to the restart command.
package com.peldevo.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Locator extends BleDevice {

    static final UUID AD = UUID.fromString("4F71E71E-104F-D484-8F44-B9991AC015FF");
    static final UUID SERVICE = UUID.fromString("EDFEC62E-9910-0BAC-5241-D8BDA6932A2F");
    static final UUID BATTERY = UUID.fromString("F97D33A6-A956-B5F1-3445-884D87573432");
    static final UUID IMEI = UUID.fromString("47AE45FE-F98E-5ADE-41C9-44B74EA54843");
    public static final UUID ADDRESS = UUID.fromString("454956C1-5F39-B839-C14E-D149E4457958");
    static final UUID APN = UUID.fromString("6236867B-582F-B2B4-854A-8D5EBB13E536");
    static final UUID RESTART = UUID.fromString("091DC3A5-8956-3531-D478-483D8BF74762");

    public final String imei;
    final int battery;
    /** Reply to the first identity check; a genuine locator sends '0', 'W'. */
    public byte[] identity = {0x30, 0x57};
    /** What the modem reports after an APN is set: 0 when it gets online, else its failure code. */
    public byte apnResult;
    /** Set: the locator takes writes but answers nothing more. */
    public boolean silent;
    /** The link drops right after the next reply read from this characteristic. */
    public UUID dropAfter;
    /** Milliseconds the answers read from the locator take to reach the app, as over a weak link. */
    public long lag;
    /** Uptime until which a restarting locator can't be reached: a link to it comes up only then. */
    private long downUntil;
    /** Written by the app: the key's MAC data, the APN command (without its code and end byte). */
    public byte[] keyData;
    public String apnCommand;

    private final Map<UUID, byte[]> replies = new HashMap<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    public Locator(String address, String name, int rssi, String imei, int battery) {
        super(address, name, rssi);
        this.imei = imei;
        this.battery = battery;
        shadowOf(device).setGattConnectionInterceptor(this::link);
    }

    @Override
    void structures(ByteBuffer record) {
        put(record, 0x07, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(AD.getLeastSignificantBits()).putLong(AD.getMostSignificantBits()).array());
    }

    /** Whether a GATT link from the phone is up. */
    public boolean linked() {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) return true;
        }
        return false;
    }

    /** A phone's connectGatt: the service becomes discoverable and the link comes up. */
    private void link(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{ADDRESS, BATTERY, IMEI, RESTART, APN}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new Link(shadow.getGattCallback(), shadow));
        air.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The locator's reply to bytes written to a characteristic. */
    private byte[] answer(UUID uuid, byte[] written) {
        byte[] ack = Arrays.copyOf(new byte[]{0x30, written[1]}, 7);
        if (uuid.equals(ADDRESS)) {
            keyData = written;
            return ack;
        } else if (uuid.equals(IMEI)) {
            return imei.getBytes(StandardCharsets.US_ASCII);
        } else if (uuid.equals(BATTERY)) {
            return new byte[]{(byte) battery};
        } else if (uuid.equals(RESTART)) {
            if (written[1] == 'U') dropAfter = RESTART;
            return written[1] == 'w' ? identity : ack;
        } else if (written[1] == '`') {
            apnCommand = new String(written, 2, written.length - 3, StandardCharsets.US_ASCII);
        }
        // APN status or result: the third byte is 6 (APN empty) until an APN was set.
        return new byte[]{0x30, written[1], apnCommand == null ? 6 : apnResult};
    }

    /** The radio between the shadow and the app's callback: events reach the app later on the main thread. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final ShadowBluetoothGatt shadow;

        Link(BluetoothGattCallback app, ShadowBluetoothGatt shadow) {
            this.app = app;
            this.shadow = shadow;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
            // While the link is down the stack refuses writes.
            shadow.setWriteCharacteristicResult(state == BluetoothProfile.STATE_CONNECTED ? 0 : 1);
            air.postDelayed(() -> app.onConnectionStateChange(gatt, status, state),
                    state == BluetoothProfile.STATE_CONNECTED ? downUntil - SystemClock.uptimeMillis() : 0);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            air.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (silent) return;
            replies.put(c.getUuid(), answer(c.getUuid(), c.getValue()));
            air.post(() -> app.onCharacteristicWrite(gatt, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (silent) return;
            byte[] reply = replies.get(c.getUuid());
            air.postDelayed(() -> {
                c.setValue(reply);
                app.onCharacteristicRead(gatt, c, reply, status);
            }, lag);
            if (c.getUuid().equals(dropAfter)) {
                // A restart takes 3 s.
                if (dropAfter.equals(RESTART)) downUntil = SystemClock.uptimeMillis() + 3000;
                dropAfter = null;
                // 8: the connection timed out.
                onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }
}
