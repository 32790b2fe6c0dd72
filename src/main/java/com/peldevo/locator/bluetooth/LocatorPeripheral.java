/*
 * Wraps one locator device. After the GATT link is up, it finds the locator service's
 * characteristics by UUID, sends each request by writing a characteristic, and runs a two-step
 * identity handshake whose outcome goes to its LocatorPrepareCallback delegate. prepare_for_work()
 * starts the handshake, and each reset-characteristic answer fed to handleResetCharacteristic()
 * either sends the second check or ends in device_id_pass() or device_error(). The request helpers
 * return whether the write was started. The GATT, characteristic, battery and IMEI fields are
 * shared with the pairing code that sets and reads them.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.utils.DataHelper;
import com.peldevo.locator.utils.Log;

import java.util.Arrays;
import java.util.List;

public class LocatorPeripheral extends VKPeripheral
{
	/**
	 * Set by the connection callback, not here; every write needs it, and reset() or disconnect()
	 * clears it.
	 */
	public BluetoothGatt mLocatorGatt;

	public BluetoothGattCharacteristic _BatteryCharacteristic;
	public BluetoothGattCharacteristic _MacCharacteristic;
	public BluetoothGattCharacteristic _IMEICharacteristic;
	public BluetoothGattCharacteristic _ResetCharacteristic;
    public BluetoothGattCharacteristic _APNCharacteristic;

    /**
     * battery and imei are filled in by the pairing code from the replies to its queries.
     */
    public int battery;
    public String imei;
    private LocatorPrepareCallback delegate;

	/**
	 * Progress of the identity handshake; the pairing code checks for Complete before treating
	 * reset-characteristic reads as restart answers.
	 */
	private PairEvent.LocatorStage locatorStatus = PairEvent.LocatorStage.VKLocatorStatusUNKNOWN;

	public PairEvent.LocatorStage getLocatorStatus() {
		return locatorStatus;
	}

    public void setDelegate(LocatorPrepareCallback delegate) {
        this.delegate = delegate;
    }

	public LocatorPeripheral(int rssi, byte[] manufacturerData, BluetoothDevice device) {
		super(rssi, manufacturerData, device);
	}

	/**
	 * Starts or restarts the handshake; the status passes through Connected and ends at
	 * IdentityCheck1 once the first check is written.
	 */
	public void prepare_for_work() {
		locatorStatus = PairEvent.LocatorStage.VKLocatorStatusConnected;
		verifyCheck();
	}

    /**
     * Resets handshake progress after a dropped link, so the next prepare_for_work begins again
     * from the first check.
     */
    public void got_disconnect() {
        locatorStatus = PairEvent.LocatorStage.VKLocatorStatusUNKNOWN;
    }

	/**
	 * The answer's length decides the outcome. A 2-byte value equal to 0x30 0x57 leads to the
	 * second check, and other 2-byte values are ignored. Seven bytes mark the handshake complete,
	 * while five bytes or any other length report a device error. With no delegate set, both
	 * success and errors go unreported.
	 */
	public void handleResetCharacteristic(byte[] chardata) {
		if (chardata.length == 2) {
			if (chardata[0] == 0x30 && chardata[1] == 0x57) {
				locatorStatus = PairEvent.LocatorStage.VKLocatorStatusIdentityCheck2;
				verifyCheck2();
			}
        } else if (chardata.length == 7) {
            locatorStatus = PairEvent.LocatorStage.VKLocatorStatusComplete;
            if (delegate != null) {
                delegate.device_id_pass();
            }
        } else if (chardata.length == 5) {
            if (delegate != null) {
                delegate.device_error();
            }
        } else {
            if (delegate != null) delegate.device_error();
		}
	}

	/**
	 * Clears the GATT handle, every characteristic and the delegate, but keeps imei, battery and
	 * the handshake status.
	 */
	public void reset() {
		mLocatorGatt = null;
		_BatteryCharacteristic = null;
		_MacCharacteristic = null;
		_IMEICharacteristic = null;
		_ResetCharacteristic = null;
        _APNCharacteristic = null;

        delegate = null;
	}

	/**
	 * Only disconnects; closing the GATT happens in the pairing code's disconnect callback.
	 */
	public void disconnect() {
		if (mLocatorGatt != null) {
			mLocatorGatt.disconnect();
            mLocatorGatt = null;
		}
    }

	/**
	 * Marks the first check as sent before writing it, so the status changes even when the write
	 * cannot start.
	 */
	public boolean verifyCheck() {
		locatorStatus = PairEvent.LocatorStage.VKLocatorStatusIdentityCheck1;
		return writeToCharacteristic(DataHelper.identifierCheck1(), _ResetCharacteristic);
	}

	public boolean verifyCheck2() {
		return writeToCharacteristic(DataHelper.identifierCheck2(), _ResetCharacteristic);
	}

	public boolean writeMacData(byte []mac) {
		return writeToCharacteristic(mac, _MacCharacteristic);
	}

    public boolean restartDevice() {
        return writeToCharacteristic(DataHelper.restartCommand(), _ResetCharacteristic);
    }

    public boolean fetchIMEI() {
        return writeToCharacteristic(DataHelper.queryIMEI(), _IMEICharacteristic);
    }

    public boolean askForBattery() {
        return writeToCharacteristic(DataHelper.queryBattery(), _BatteryCharacteristic);
    }

    public boolean writeAPNData(byte [] data) {
        Log.e("APN", "Write " + Arrays.toString(data));
        return writeToCharacteristic(data, _APNCharacteristic);
    }

    public boolean askForAPNStatus() {
        return writeToCharacteristic(DataHelper.fetch_apn_status(), _APNCharacteristic);
    }

	/**
	 * Stores value on the characteristic and asks the GATT to write it. Returns false when the
	 * characteristic, value or GATT is missing; otherwise it returns the platform's answer to
	 * whether the write was started.
	 */
	private boolean writeToCharacteristic(byte []value, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            Log.e("BLE", "no characteristic");
			return false;
        } else if (value == null) {
            Log.e("BLE", "no data");
            return false;
        } else if (this.mLocatorGatt == null) {
            Log.e("BLE", "no gatt");
            return false;
        } else {
			characteristic.setValue(value);
			return this.mLocatorGatt.writeCharacteristic(characteristic);
		}
    }

	/**
	 * Walks the locator service and keeps the four pairing characteristics, each set to write with
	 * response. It returns true only when an unmatched characteristic turns up after all four are
	 * found, so callers check is_ready_for_working instead.
	 */
	boolean did_discover_services() {
		if (mLocatorGatt == null) return false;

		List<BluetoothGattService> services = mLocatorGatt.getServices();
		for (BluetoothGattService service : services) {

            Log.d("Find Service", service.getUuid().toString());
			if (service.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kServer_Locator)) {
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Log.d("Find Characteristic", characteristic.getUuid().toString());

                    if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_Address)) {
						_MacCharacteristic = characteristic;
                        Log.d("Match UUID", "Mac Characteristic");
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					} else if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_Battery)) {
						_BatteryCharacteristic = characteristic;
                        Log.d("Match UUID", "Battery Characteristic");
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					} else if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_IMEI)) {
						_IMEICharacteristic = characteristic;
                        Log.d("Match UUID", "IMEI Characteristic");
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					} else if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_Restart)) {
						_ResetCharacteristic = characteristic;
						Log.d("Match UUID", "Reset Characteristic");
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					} else if (is_ready_for_working()) {
                        return true;
                    }
				}
			}
		}

		return false;
	}

    /**
     * Runs the same search for the reset and APN characteristics and returns true as soon as a
     * locator service has supplied both.
     */
    boolean did_discover_apn_services() {
        if (mLocatorGatt == null) return false;

        List<BluetoothGattService> services = mLocatorGatt.getServices();
        for (BluetoothGattService service : services) {

            Log.d("Find Service", service.getUuid().toString());
            if (service.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kServer_Locator)) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Log.d("Find Characteristic", characteristic.getUuid().toString());
                    if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_Restart)) {
                        _ResetCharacteristic = characteristic;
                        Log.d("Match UUID", "Reset Characteristic");
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase(LocatorBluetoothAttribute.kCharacteristic_Locator_APN)) {
                        _APNCharacteristic = characteristic;
                        Log.d("Match UUID", "APN Characteristic");
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                }

                if (_APNCharacteristic != null && _ResetCharacteristic != null) return true;
            } else {
                Log.d("Service", "Ignore");
            }
        }

        return false;
    }

	boolean is_ready_for_working() {
		return (_MacCharacteristic != null && _BatteryCharacteristic != null && _IMEICharacteristic != null && _ResetCharacteristic != null);
	}

    boolean is_ready_for_apn_setting() {
        return (_ResetCharacteristic != null && _APNCharacteristic != null);
    }

    /**
     * Implemented by the pairing center; calls come from handleResetCharacteristic.
     */
    interface LocatorPrepareCallback {
        public void device_error();
        public void device_id_pass();
    }
}
