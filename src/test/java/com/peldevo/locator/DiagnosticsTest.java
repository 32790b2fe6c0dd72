package com.peldevo.locator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.peldevo.locator.bluetooth.APNCheckCenter;
import com.peldevo.locator.bluetooth.APNStatus;
import com.peldevo.locator.bluetooth.LocatorBluetoothAttribute;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.model.CarrierRecord;
import com.peldevo.locator.ui.activity.LoginActivity;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: records saved through the cloud service. */
public class DiagnosticsTest extends AppTest {

    private static void assertPhone(AVObject record) {
        assertEquals(Build.MODEL, record.get("model"));
        assertEquals(Build.BRAND, record.get("brand"));
        assertEquals(Build.VERSION.RELEASE, record.get("version"));
    }

    @Test
    public void failedLoginUploadsItsLog() throws Exception {
        String email = "rider@locator.example";
        LoginActivity login = requestCode(email);
        int before = AVObject.savedObjects().size();
        ((EditText) login.findViewById(R.id.verify)).setText(server.lastCode(email) + "9");
        login.findViewById(R.id.login).performClick();
        await(() -> AVObject.savedObjects().size() > before);
        AVObject refused = AVObject.savedObjects().get(before);
        assertEquals("LOG", refused.getClassName());
        assertEquals("network ERROR", refused.getString("tag"));
        assertTrue(refused.getString("msg"), refused.getString("msg").matches("login fail:\\{.*\"status\".*"));
        assertPhone(refused);

        server.stop();
        login.findViewById(R.id.login).performClick();
        await(() -> AVObject.savedObjects().size() > before + 1);
        AVObject unreachable = AVObject.savedObjects().get(before + 1);
        assertEquals("LOG", unreachable.getClassName());
        assertTrue(unreachable.getString("msg"), unreachable.getString("msg").matches("login fail:.*\\S.*"));
        assertPhone(unreachable);
    }

    /**
     * Reaching the APN check from the app needs the Bluetooth device stand-in (pairing scan), so this
     * starts the check itself and hands the APN characteristic's two 3-byte replies to its GATT callback.
     */
    @Test
    public void apnPassUploadsTheManualCarrierRecord() throws Exception {
        launch();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:10:01");
        LocatorPeripheral locator = new LocatorPeripheral(-50, null, device);
        CarrierRecord record = CarrierRecord.ManuallyRecord("internet.example", "user", "secret");
        record.setCountryCode("NL");
        byte[] result = {-1};
        APNCheckCenter.APNDelegate delegate = new APNCheckCenter.APNDelegate() {
            @Override
            public void showLog(byte log) {
            }

            @Override
            public void checkingResult(LocatorPeripheral mobor, byte status) {
                result[0] = status;
            }
        };
        APNCheckCenter center = APNCheckCenter.getInstance();
        center.setCarrierRecord(record);
        center.setDelegate(delegate);
        center.validateAPN(locator);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        locator.mLocatorGatt = gatt;
        locator._APNCharacteristic = new BluetoothGattCharacteristic(
                UUID.fromString(LocatorBluetoothAttribute.getKCharacteristic_Locator_APN), 0, 0);
        int before = AVObject.savedObjects().size();
        for (byte[] reply : new byte[][]{{0, 0, 0}, {0, 0, APNStatus.APNStatus_Pass}}) {
            locator._APNCharacteristic.setValue(reply);
            shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, locator._APNCharacteristic, BluetoothGatt.GATT_SUCCESS);
        }
        assertEquals(APNStatus.APNStatus_Pass, result[0]);
        List<AVObject> saved = AVObject.savedObjects();
        assertEquals(before + 1, saved.size());
        AVObject apn = saved.get(before);
        assertEquals("APN", apn.getClassName());
        assertEquals("internet.example", apn.get("address"));
        assertNull(apn.get("carriar"));
        assertEquals("user", apn.get("username"));
        assertEquals("secret", apn.get("password"));
        assertEquals("NL", apn.get("country"));
        assertPhone(apn);
    }
}
