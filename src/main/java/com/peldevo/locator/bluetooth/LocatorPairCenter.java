/*
 * Drives one pairing of a key with a locator over Bluetooth LE as a stage machine held in a
 * process-wide singleton. pair() stores both peripherals, posts a BeginPair event and opens the
 * GATT link. The GATT callback then walks through connection, service discovery, the locator's
 * identity handshake, writing the key's binding data, reading IMEI and battery, and sending a
 * restart command. Each of these steps is a write whose answer is read back from the same
 * characteristic. Once the restart is acknowledged, the binding goes to the server, and its reply
 * ends the session through finish() or abort(). Stage changes are posted as PairEvent type 0 and
 * outcomes as type 1, while a one-second watchdog aborts a stage that stalls.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.common.utils.HexUtil;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.event.PairEvent.PairStage;
import com.peldevo.locator.network.MainHandler;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.DataHelper;
import com.peldevo.locator.utils.Log;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class LocatorPairCenter implements LocatorPeripheral.LocatorPrepareCallback
{
	/**
	 * True from pair() until resetStage(); it blocks a second pair() and gates abort(), finish()
	 * and the watchdog.
	 */
	private boolean working = false;
	/**
	 * Stage seen by the previous watchdog tick; comparing it with stage counts how long the
	 * machine has not moved.
	 */
	private int lastStage;
	/**
	 * Current PairStage value; its numeric order matters because several checks compare stages
	 * with < and >=.
	 */
	private int stage;

    private Handler bluetoothHandler;

	/**
	 * Created when the class loads; defaultCenter() hands out this one object, so all callers
	 * share a single pairing session.
	 */
	private static LocatorPairCenter ourInstance = new LocatorPairCenter();
    private boolean network_sync = false;

    public static LocatorPairCenter defaultCenter() {
        return ourInstance;
    }

	private LocatorPairCenter() {
		// Does nothing at construction because working starts false.
		resetStage();
	}

    private Handler getBluetoothHandler() {
        if (bluetoothHandler == null) {
            bluetoothHandler = new Handler();
        }
        return bluetoothHandler;
    }
    private KeyPeripheral mKey;
	private LocatorPeripheral mLocator;

	/**
	 * Ends a running session with a failure: drops the GATT link, clears session state and posts a
	 * type 1 event flagged abort with the given event code. Calls made after the session has ended
	 * do nothing, so late callbacks cannot post a second result.
	 */
	private void abort(int failedEvent) {
        if (isWorking()) {
            if (mLocator != null) {
                mLocator.disconnect();
            }

            resetStage();

            PairEvent pairEvent = new PairEvent();
            pairEvent.event = failedEvent;
            pairEvent.type = 1;
            pairEvent.abort = true;
            EventBus.getDefault().post(pairEvent);
        }
	}

    /**
     * Success path, reached only from a bind reply with status 0: records the locator on the
     * server under the default device name, drops and clears the link, then posts
     * OperationSuccess.
     */
    private void finish() {
        if (isWorking()) {
            if (mLocator != null) {
                NetworkHelper.mUpdateLocatorInformation(mLocator.imei, LocatorApp.sharedApp().getString(R.string.device_default_name), 1, null);
                mLocator.disconnect();
                mLocator.reset();
            }
            resetStage();

            PairEvent pairEvent = new PairEvent();
            pairEvent.event = PairEvent.Event.OperationSuccess;
            pairEvent.type = 1;
            EventBus.getDefault().post(pairEvent);
        }
    }

	/**
	 * Clears the session only while one is running. Detaching the delegate stops the locator from
	 * reporting handshake results here, and the GATT callback methods treat a null mLocator as an
	 * ended session. Removing the watchdog stops further ticks.
	 */
	public void resetStage() {
        if (working) {
            Log.e("Pair Center", "reset stage");
            this.mKey = null;
            if (mLocator != null) mLocator.setDelegate(null);
            this.mLocator = null;
            network_sync = false;
            working = false;
            lastStage = PairStage.VKLocatorPairStateIdel;
            stage = PairStage.VKLocatorPairStateIdel;
            timerHandler.removeCallbacks(watchDog);
        }
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * Returns false with no side effects while a session runs. Otherwise it sets this center as
	 * the locator's delegate and asks for a direct connection (autoConnect false) through a
	 * runnable posted to the main handler, with gattCallback receiving every link event.
	 */
	public boolean pair(KeyPeripheral key, LocatorPeripheral locator) {
		if (working == true) return false;

        Log.e("Pair Center", "begin pair");
		this.mKey = key;
		this.mLocator = locator;
        this.mLocator.setDelegate(this);

        PairEvent pairEvent = new PairEvent();
        pairEvent.type = 1;
        pairEvent.abort = false;
        pairEvent.event = PairEvent.Event.BeginPair;
        EventBus.getDefault().post(pairEvent);

        stage = PairStage.VKLocatorPairStateConnecting;

        stage_update();

        MainHandler.getInstance().post(new Runnable() {
            @Override public void run() {
                mLocator.getDevice().connectGatt(LocatorApp.sharedApp(), false, gattCallback);
            }
        });

        working = true;

        // First watchdog tick one second from now; each tick re-posts itself until the session
        // ends or times out.
        timerHandler.postDelayed(watchDog, 1000);

		return true;
    }

    /**
     * Posts the current stage as a type 0 event; called after each assignment to stage so
     * listeners see every step.
     */
    void stage_update() {
        PairEvent pairEvent = new PairEvent();
        pairEvent.type = 0;
        pairEvent.stage = stage;
        EventBus.getDefault().post(pairEvent);
    }

    /**
     * Resumes after a dropped link has come back: it announces ReDoEvent and restarts the identity
     * handshake on the stored characteristics. The handshake's success lands in device_id_pass,
     * which carries on from the stage reached before the drop.
     */
    void continue_pair() {
        PairEvent pairEvent = new PairEvent();
        pairEvent.type = 1;
        pairEvent.event = PairEvent.Event.ReDoEvent;
        pairEvent.abort = false;
        EventBus.getDefault().post(pairEvent);

        mLocator.prepare_for_work();

        Log.e("BLUETOOTH", "continue process(redo)");
    }

	/**
	 * Sends the binding only when both the locator IMEI and the key MAC are known; bind_callback
	 * turns the server reply into finish() or abort(). If either value is missing, the session
	 * ends with BluetoothError.
	 */
	private void SyncToServer() {
        if (mLocator.imei != null && mKey.mMacAddress != null) {
            NetworkHelper.mBindLocator(mLocator.imei, mKey.mMacAddress, mLocator.battery, mKey.mBattery, bind_callback);
        } else {
            abort(PairEvent.Event.BluetoothError);
        }
    }

    private Handler timerHandler = new Handler();
    private int timeout_counter = 0;

    /**
     * Counts consecutive one-second ticks in which stage has not moved; the first tick after a
     * change sets the count back to zero. Example: if stage stays put, the ticks raise the count
     * to 1, 2 and so on, and the tenth unchanged tick aborts with PairAbort, about ten seconds
     * after the change was seen. Returning without re-posting when idle or not working ends the
     * loop.
     */
    private Runnable watchDog = new Runnable()
    {
        @Override public void run() {
            if (stage == PairStage.VKLocatorPairStateIdel || !isWorking()) return;

            if (lastStage == stage) {
                timeout_counter++;
                Log.e("Timer", "waiting " + timeout_counter);
            } else {
                timeout_counter = 0;
                lastStage = stage;
            }

            if (timeout_counter >= 10 ) {
                abort(PairEvent.Event.PairAbort);
            } else {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Server reply to the bind request, read as JSON: status 0 finishes, status 1 aborts with
     * OtherUserBinded, and any other status, a missing status or a failed request aborts with
     * NetworkError.
     */
    private NetworkUtils.NetworkCallbacks bind_callback = new NetworkUtils.NetworkCallbacks() {
        @Override
        public void onSucceed(String data, int resultCode)
        {
            Log.e("bind result", data);
            JSONObject json = JSON.parseObject(data);
            if (json.containsKey("status")) {
                int status = json.getIntValue("status");
                if (status == 0) {
                    finish();
                } else if (status == 1) {
                    Log.e("Bind", "other binded");
                    abort(PairEvent.Event.OtherUserBinded);
                } else {
                    Log.e("Bind", "network error");
                    abort(PairEvent.Event.NetworkError);
                }
            } else {
                Log.e("Bind", "network error 2");
                abort(PairEvent.Event.NetworkError);
            }
        }

        @Override
        public void onFail(Exception e)
        {
            Log.e("bind result", "network cannot proceed");

            abort(PairEvent.Event.NetworkError);
        }
    };

    /**
     * Whether the most recent request write was started. device_id_pass uses false to step back
     * and resend, and a drop during the reset stage with this true is treated as the expected
     * restart.
     */
    boolean last_sending_status = true;

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("Pair Status", "On Connection status change " + status + " " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link that comes up after the session ended (e.g. the watchdog aborted) is
                // closed.
                if (mLocator == null) {
                    gatt.close();
                } else if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Stored on the locator because every write helper there sends through this
                    // handle.
                    mLocator.mLocatorGatt = gatt;
                    Log.e("BLUETOOTH", "CONNECT SUCCESS");

                    // A first connection moves on to service discovery. A reconnection after a
                    // drop, with the stage already past that point, reruns the handshake through
                    // continue_pair without discovering again.
                    if (stage < PairStage.VKLocatorPairStateScanningService) {
                        stage = PairStage.VKLocatorPairStateScanningService;
                        stage_update();
                        gatt.discoverServices();
                    } else {
                        continue_pair();
                    }
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    Log.e("BLUETOOTH", "FAIL CONNECTED");
                    abort(PairEvent.Event.ConnectionError);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A clean disconnect, such as one caused by disconnect() in abort() or finish(),
                // releases the GATT and clears any session still marked working.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e("BLUETOOTH", "DISCONNECT SUCCESS");
                    if (mLocator != null) {
                        mLocator.reset();
                    }
                    gatt.close();
                    LocatorPairCenter.this.resetStage();
                } else {
                    Log.e("BLUETOOTH", "FAIL DISCONNECTED");
                    // Once stage 9 is reached and the last write was accepted, the link drops as
                    // the locator restarts. The GATT is closed; the server's bind answer then
                    // finishes or aborts the pairing.
                    if ((stage == PairStage.VKLocatorPairStateDeviceReset) && last_sending_status) {
                        Log.e("BLUETOOTH", "FAIL DISCONNECTED ALREADY RESET");
                        gatt.close();
                    } else if (stage == PairStage.VKLocatorPairStateIdel) {
                        Log.e("BLUETOOTH", "FAIL DISCONNECTED ALREADY RESET 2");
                        gatt.close();
                    } else {
                        // Marking the handshake status unknown sends reset-characteristic reads to
                        // the handshake again after the reconnect.
                        if (mLocator != null) mLocator.got_disconnect();
                        Log.e("Bluetooth", "Try reconnecting...");
                        // Reconnects on the same GATT object; success comes back through the
                        // STATE_CONNECTED branch above.
                        gatt.connect();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            Log.d("Pair Status", "On Service Discovered");
            // Late results of a session that has ended are dropped.
            if (mLocator == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                stage = PairStage.VKLocatorPairStateScanningCharacteristic;
                stage_update();
                // Looks up the four characteristics in the locator service; readiness is then
                // judged by is_ready_for_working, not by this call's return value.
                mLocator.did_discover_services();
                if (mLocator.is_ready_for_working()) {
                    stage = PairStage.VKLocatorPairStateIdentityCheck;
                    stage_update();
                    // Writes the first identity check to the reset characteristic; its answer
                    // comes back through the write-then-read cycle below.
                    mLocator.prepare_for_work();
                } else {
                    Log.e("Bluetooth", "Couldn't find needed characteristic");
                    abort(PairEvent.Event.DeviceError);
                }
            } else {
                Log.e("Bluetooth", "Couldn't find needed services");
                abort(PairEvent.Event.DeviceError);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (mLocator == null) return;

            // A failed read is retried on the same characteristic with no limit; only the watchdog
            // ends a read that keeps failing.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.readCharacteristic(characteristic);
            } else {
                // Characteristics are matched by object identity with those kept during discovery,
                // so each answer reaches the handler for its own request.
                if (characteristic == mLocator._ResetCharacteristic) {
                    Log.e("RESET", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleResetCharacteristicData(characteristic);
                } else if (characteristic == mLocator._BatteryCharacteristic) {
                    Log.e("BATTERY", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleBatteryCharacteristic(characteristic);
                } else if (characteristic == mLocator._IMEICharacteristic) {
                    Log.e("IMEI", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleIMEICharacteristicData(characteristic);
                } else if (characteristic == mLocator._MacCharacteristic) {
                    Log.e("MAC", "data is " + HexUtil.encodeHexStr(characteristic.getValue()));
                    handleMacCharacteristicData(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (mLocator == null) return;

            // Each request is a write whose reply is fetched by reading the same characteristic; a
            // rejected write is sent again unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String item = (characteristic == LocatorPairCenter.this.mLocator._IMEICharacteristic
                        ? "IMEI" : characteristic == LocatorPairCenter.this.mLocator._MacCharacteristic
                        ? "MAC" : characteristic == LocatorPairCenter.this.mLocator._BatteryCharacteristic
                        ? "Battery" : "Reset");
                Log.e("Bluetooth " + item + " Write", HexUtil.encodeHexStr(characteristic.getValue()));
                gatt.readCharacteristic(characteristic);
            } else {
                Log.e("Bluetooth Write", "Retry");
                gatt.writeCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * The reset characteristic carries both the identity handshake and the restart
     * acknowledgement. Values go to the locator's handshake while the stage is IdentityCheck or
     * the handshake is not complete. Once the handshake is complete and the stage has reached
     * SendRestartCommand, a 7-byte value counts as the acknowledgement and any other length
     * resends restart. Reads at stages below SendRestartCommand with the handshake complete are
     * ignored.
     */
    private void handleResetCharacteristicData(BluetoothGattCharacteristic characteristic) {
        if (stage != PairStage.VKLocatorPairStateIdentityCheck && mLocator.getLocatorStatus() == PairEvent.LocatorStage.VKLocatorStatusComplete) {
            if (stage >= PairStage.VKLocatorPairStateSendRestartCommand) {
                Log.e("Restart Receive", "receive data " + Arrays.toString(characteristic.getValue()));

                if (characteristic.getValue().length == 7) {
                    // Repeated 7-byte reads after the first do not send the binding to the server
                    // again.
                    if (stage != PairStage.VKLocatorPairStateDeviceReset) {
                        stage = PairStage.VKLocatorPairStateDeviceReset;
                        stage_update();
                        SyncToServer();
                    }
                } else {
                    last_sending_status = mLocator.restartDevice();
                }
            }
        } else {
            mLocator.handleResetCharacteristic(characteristic.getValue());
        }
    }

    /**
     * A 7-byte reply confirms the binding data written to the MAC characteristic, and the IMEI
     * query follows; any other length aborts.
     */
    private void handleMacCharacteristicData(BluetoothGattCharacteristic characteristic) {
        Log.d("Pair Stage", "mac write done,received response");
        byte[] receivedData = characteristic.getValue();
        if (receivedData.length == 7) {
            stage = PairStage.VKLocatorMacWritenReadingIMEI;
            stage_update();
            last_sending_status = mLocator.fetchIMEI();
        } else {
            Log.e("abort", "mac abort");
            abort(PairEvent.Event.BluetoothError);
        }
    }

    private void handleIMEICharacteristicData(BluetoothGattCharacteristic characteristic) {
        byte[] receivedData = characteristic.getValue();
        // Only a 15-byte reply is accepted; it is decoded by DataHelper.resolveIMEI and kept on
        // the locator for the bind request.
        if (receivedData.length == 15) {
            mLocator.imei = DataHelper.resolveIMEI(receivedData);
            stage = PairStage.VKLocatorPairStateReadIMEIReadingBattery;
            stage_update();
            last_sending_status = mLocator.askForBattery();
        } else {
            Log.e("abort", "imei abort");
            abort(PairEvent.Event.BluetoothError);
        }
    }

    private void handleBatteryCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] receivedData = characteristic.getValue();
        // Only the first byte of the reply is stored, widened from a signed byte to int.
        mLocator.battery = receivedData[0];
        // The restart command needs the GATT handle, so a lost handle ends the session with
        // ConnectionError.
        if (mLocator.mLocatorGatt != null) {
            stage = PairStage.VKLocatorPairStateSendRestartCommand;
            stage_update();
            last_sending_status = mLocator.restartDevice();
        } else {
            Log.e("abort", "stage error");
            abort(PairEvent.Event.ConnectionError);
        }
    }


    /**
     * Called by the locator when a handshake answer has an unexpected length; ends the session
     * with DeviceError.
     */
    @Override
    public void device_error()
    {
        abort(PairEvent.Event.DeviceError);
    }

    /**
     * Called by the locator each time the identity handshake completes: once after the first
     * discovery, and again after each reconnection. At IdentityCheck it starts the binding write;
     * at later stages it resumes from the stage already reached.
     */
    @Override
    public void device_id_pass()
    {
        if (!isWorking()) {
            mLocator.disconnect();
        }

        if (stage == PairStage.VKLocatorPairStateIdentityCheck) {
            stage = PairStage.VKLocatorPairStateIdPassWriteMacAddress;
            stage_update();

            // bindingData() is the key's payload for the MAC characteristic; the reply is handled
            // by handleMacCharacteristicData.
            last_sending_status = mLocator.writeMacData(mKey.bindingData());

            if (last_sending_status) {
                Log.d("Pair Stage", "Write MAC");
            } else {
                Log.d("Pair Stage", "Characteristic lost");
            }
        } else {
            // a failed write is retried by stepping back one stage
            if (!last_sending_status) {
                stage--;
            }

            // Example: at stage 6 with a rejected IMEI query, stage steps back to 5, the query is
            // resent and stage becomes 6 again. Stage 7 resends restart as stage 8, and stages 8
            // and 9 resend it as they are.
            if (stage == PairStage.VKLocatorPairStateIdentityCheck) {
                stage = PairStage.VKLocatorPairStateIdPassWriteMacAddress;
                stage_update();
                last_sending_status = mLocator.writeMacData(mKey.bindingData());
            } else if (stage == PairStage.VKLocatorPairStateIdPassWriteMacAddress) {
                stage = PairStage.VKLocatorMacWritenReadingIMEI;
                stage_update();
                last_sending_status = mLocator.fetchIMEI();
            } else if (stage == PairStage.VKLocatorMacWritenReadingIMEI) {
                stage = PairStage.VKLocatorPairStateReadIMEIReadingBattery;
                stage_update();
                last_sending_status = mLocator.askForBattery();
            } else if (stage >= PairStage.VKLocatorPairStateReadIMEIReadingBattery && stage < PairStage.VKLocatorPairStateSyncToServer) {
                if (stage == PairStage.VKLocatorPairStateReadIMEIReadingBattery) {
                    stage = PairStage.VKLocatorPairStateSendRestartCommand;
                    stage_update();
                }
                last_sending_status = mLocator.restartDevice();
            }
        }
    }
}
