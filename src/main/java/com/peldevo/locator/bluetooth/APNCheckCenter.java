/*
 * Runs one APN check at a time on a LocatorPeripheral over its own GATT connection and reports a
 * status byte to a weakly held delegate. validateAPN connects, and the callback discovers
 * services. It then either asks the locator to prepare, which leads to device_id_pass or
 * device_error through LocatorPrepareCallback, or ends the check with Version_Low. Each successful
 * write is read back, and APN replies are handled by length: 7 bytes report progress, 5 bytes and
 * the first 3-byte reply cause the carrier's setting command to be written, and a later 3-byte
 * reply carries the result. setCarrierRecord must be called before a check reaches those writes;
 * status, firstTime, isWorking and mLocator are shared by all the callbacks.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.WindowManager;

import com.litesuits.common.utils.HexUtil;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.model.CarrierRecord;
import com.peldevo.locator.utils.Log;

import java.lang.ref.WeakReference;

public class APNCheckCenter implements LocatorPeripheral.LocatorPrepareCallback {
    /**
     * Created eagerly; its fields hold the state of the current check between callbacks.
     */
    private static APNCheckCenter ourInstance = new APNCheckCenter();

    /**
     * Starts empty, so delegate.get() returns null rather than failing before setDelegate; the
     * weak reference never keeps the delegate alive.
     */
    private WeakReference<APNDelegate> delegate = new WeakReference<APNDelegate>(null);

    private LocatorPeripheral mLocator;
    /**
     * Holds a local stage from APNStatus during the check and, at the end, the result byte sent by
     * the device.
     */
    private byte status;
    private CarrierRecord carrierRecord;
    private boolean isWorking = false;
    /**
     * Tells the first 3-byte APN reply, which triggers a write, apart from the later one that
     * holds the result.
     */
    private boolean firstTime = true;

    public static APNCheckCenter getInstance() {
        return ourInstance;
    }

    private APNCheckCenter() {
    }

    public boolean isWorking() {
        return isWorking;
    }

    /**
     * Resets state and disconnects without calling the delegate, so no result is reported for a
     * stopped check.
     */
    public void stopWorking() {
        if (isWorking) {
            status = APNStatus.APNStatus_Idel;
            isWorking = false;
            if (mLocator != null) {
                mLocator.disconnect();
            }
        }
    }

    /**
     * Passing null clears the current reference instead of replacing it.
     */
    public void setDelegate(APNDelegate delegate) {
        if (delegate != null) {
            this.delegate = new WeakReference<APNDelegate>(delegate);
        } else {
            this.delegate.clear();
        }
    }

    /**
     * Ignored while a check is marked working. Marks one working, keeps the current activity's
     * screen on, resets status and firstTime, then connects with autoConnect false.
     */
    public void validateAPN(LocatorPeripheral locator) {

        if (!isWorking) {
            isWorking = true;
            mLocator = locator;
            if (LocatorApp.sharedApp().currentActivity != null) {
                LocatorApp.sharedApp().currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mLocator.setDelegate(this);
            status = APNStatus.APNStatus_Idel;
            firstTime = true;
            // Connects with this class's own callback, so every GATT event of the check arrives in
            // the callback below.
            locator.getDevice().connectGatt(LocatorApp.sharedApp(), false, bluetoothGattCallback);
        }

    }

    public void setCarrierRecord(CarrierRecord carrierRecord) {
        this.carrierRecord = carrierRecord;
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // A connection that reports a non-success status is retried at once on the same
                // gatt, with no limit.
                if (status == BluetoothGatt.GATT_SUCCESS)	{
                    mLocator.mLocatorGatt = gatt;
                    Log.e("APN BLE", "connected discovering");
                    gatt.discoverServices();
                } else	{
                    Log.e("APN BLE", "connect fail reconnect");
                    gatt.connect();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED)	{
                // A clean disconnect releases the gatt; an abnormal one tells the locator first
                // and then reconnects the same gatt.
                if (status == BluetoothGatt.GATT_SUCCESS)	{
                    Log.e("APN BLE", "disconnect succeed");
                    gatt.close();
                } else	{
                    if (mLocator != null) {
                        mLocator.got_disconnect();
                    }
                    Log.e("APN BLE", "disconnect exception " + status);
                    gatt.connect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d("Pair Status", "On Service Discovered");
            if (status == BluetoothGatt.GATT_SUCCESS)	{
                mLocator.did_discover_apn_services();
                // Firmware that cannot take APN settings ends the check at once; a discovery
                // failure in the else branch is reported the same way.
                if (mLocator.is_ready_for_apn_setting()) {
                    // The check continues through LocatorPrepareCallback, which later calls
                    // device_id_pass or device_error.
                    mLocator.prepare_for_work();
                } else {
                    APNCheckCenter.this.status = APNStatus.APNStatus_Version_Low;
                    passResult();
                }

            } else {
                APNCheckCenter.this.status = APNStatus.APNStatus_Version_Low;
                passResult();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            // A failed read is retried on the same characteristic until one succeeds.
            if (status != BluetoothGatt.GATT_SUCCESS)	{
                gatt.readCharacteristic(characteristic);
            } else	{
                // Matched by identity against the locator's cached characteristic objects; any
                // other characteristic is ignored.
                if (characteristic == mLocator._ResetCharacteristic) {
                    Log.e("RESET", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleResetCharacteristicData(characteristic);
                } else if (characteristic == mLocator._APNCharacteristic) {
                    Log.e("APN", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleAPNCharacteristicData(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("Bluetooth " + (characteristic == mLocator._APNCharacteristic ? "APN" : "Reset") + " Write", HexUtil.encodeHexStr(characteristic.getValue()));
                // Reading back after each successful write is how the device's reply reaches
                // onCharacteristicRead and the handlers below.
                gatt.readCharacteristic(characteristic);
            } else {
                Log.e("Bluetooth Write", "Retry");
                // A failed write is sent again, with no retry limit.
                gatt.writeCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * Ends the check only while it is marked working, so late replies after stopWorking do
     * nothing. Detaches and closes the gatt, logs the carrier record only on Pass, then calls back
     * a delegate that is still held.
     */
    private void passResult() {
        if (isWorking) {
            Log.e("APN Status", "APN configure done");
            mLocator.setDelegate(null);
            mLocator.mLocatorGatt.close();
            // Cleared before the delegate is called, so checkingResult can start another check
            // through validateAPN.
            isWorking = false;
            if (status == APNStatus.APNStatus_Pass) {
                Log.apn(carrierRecord);
            }
            if (delegate.get() != null) delegate.get().checkingResult(mLocator, status);
        }
    }

    private void handleResetCharacteristicData(BluetoothGattCharacteristic characteristic) {
        if (mLocator.getLocatorStatus() != PairEvent.LocatorStage.VKLocatorStatusComplete) {//ignore when pairing done
            mLocator.handleResetCharacteristic(characteristic.getValue());
        }
    }

    private void handleAPNCharacteristicData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data != null)	{
            // Replies are told apart only by length; any length other than 7, 5 or 3 is ignored.
            if (data.length == 7)	{
                if (delegate.get() != null) {
                    // Progress only: the delegate gets the current local stage, not bytes from the
                    // reply.
                    delegate.get().showLog(this.status);
                }
            } else if (data.length == 5) {
                if (mLocator != null) {
                    // carrierRecord must already be set here, since its setting command is sent
                    // as-is.
                    mLocator.writeAPNData(carrierRecord.getSettingCommand());
                    Log.e("APN BLE", "Sending apn data");
                }
            } else if (data.length == 3) {
                if (firstTime) {
                    this.status = APNStatus.APNStatus_Waiting_ForConnection;
                    firstTime = false;
                    // Sets the local stage to Waiting_ForConnection before sending, so a 7-byte
                    // progress reply after this shows that stage.
                    mLocator.writeAPNData(carrierRecord.getSettingCommand());
                    Log.e("APN BLE", "Sending apn data 2");
                } else {
                    // The third byte is the device's result: a reply ending in 3 finishes as
                    // GPRS_Fail, and one ending in 0 finishes as Pass.
                    status = data[2];
                    passResult();
                }
            }
        } else {//receive a null data
            if (mLocator != null && mLocator.mLocatorGatt != null && mLocator._APNCharacteristic != null) {
                // A read that returned no value is retried, but only when the gatt and the APN
                // characteristic are both known.
                mLocator.mLocatorGatt.readCharacteristic(mLocator._APNCharacteristic);
            }
        }
    }

    @Override
    public void device_error() {
        // Device_ERROR (54) maps to the pairing abort-and-retry text in APNStatus.
        this.status = APNStatus.APNStatus_Device_ERROR;
        passResult();
    }

    @Override
    public void device_id_pass() {
        // Identity passed, so the check moves on to querying the locator's APN status.
        mLocator.askForAPNStatus();
    }

    /**
     * Both methods are called from inside the GATT callbacks; showLog can fire many times per
     * check, and checkingResult only once, when a check that is still working ends.
     */
    public interface APNDelegate {
        abstract public void showLog(byte status);
        abstract public void checkingResult(LocatorPeripheral locator, byte result);
    }
}
