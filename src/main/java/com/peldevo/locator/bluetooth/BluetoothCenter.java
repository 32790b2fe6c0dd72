/*
 * Runs Bluetooth LE scans in two modes and keeps the results by device address. Pairing mode
 * (scan_mode 0) sorts each new device into the locator map, the key map or an ignore list. Battery
 * mode (scan_mode 1) looks for one key address, uploads that key's battery through NetworkHelper
 * and posts a BatteryInfoUpdateEvent. setup() must run first because it creates the maps and
 * obtains the adapter, and one shared callback routes each result by the current scan_mode.
 * scannedList() gives the peripherals that are not dead, strongest signal first.
 */
package com.peldevo.locator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.event.BatteryInfoUpdateEvent;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BluetoothCenter {

    /**
     * Returns false rather than failing when setup() has not obtained an adapter.
     */
    public boolean isBluetoothEnable(){
        if (this.btAdapter!=null) {
            return this.btAdapter.isEnabled();
        }
        return false;
    }
    // 0: scanning for pairing, 1: scanning for a key's battery update
    int scan_mode = 0;

    /**
     * Set only when startLeScan succeeds and cleared only by stopScan. While it is true, both scan
     * methods return false instead of starting a second scan.
     */
    boolean isScanning = false;
    /**
     * One callback instance serves both modes, and stopLeScan must be given this same instance to
     * end the scan it started.
     */
    BluetoothAdapter.LeScanCallback bluetoothScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            //ignore devices with a weak signal
            if (rssi<-85) return;

            // Read for each result, so changing scan_mode during a scan reroutes later results.
            // Any value other than 0 or 1 drops results.
            if (scan_mode==0) {
                did_scan_for_pair(device,rssi,scanRecord);
            } else if (scan_mode==1) {
                did_scan_for_update_battery(device,rssi,scanRecord);
            }
        }
    };

    //================================================
    //region INSTANCE

    private static BluetoothCenter ourInstance = new BluetoothCenter();

    /**
     * The instance is created when the class loads, but the maps stay null until setup() runs.
     */
    public static BluetoothCenter getInstance() {
        return ourInstance;
    }

    //endregion
    //================================================
    //region INITIALIZE

    BluetoothManager btManager;
    BluetoothAdapter btAdapter;

    /**
     * Reuses an existing manager but fetches the adapter again and replaces all three collections
     * on every call, dropping earlier results. If no manager or adapter is found it returns false
     * before the collections are created.
     */
    public boolean setup() {
        if (this.btManager==null){
            this.btManager =(BluetoothManager) LocatorApp.sharedApp().getSystemService(Context.BLUETOOTH_SERVICE);
            if (this.btManager == null) {
                Log.e("Bluetooth Service", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        this.btAdapter = this.btManager.getAdapter();

        if (this.btAdapter==null){
            Log.e("Bluetooth Service","Unable to obtain a BluetoothAdapter.");
            return false;
        }

        this.locatorList = new HashMap<>();
        this.keyList = new HashMap<>();
        this.ignoreList = new ArrayList<>();
        LocatorPairCenter.defaultCenter().resetStage();

        return true;
    }

    //endregion
    //================================================
    //region SCAN LIST

    Map<String,LocatorPeripheral> locatorList;
    Map<String,KeyPeripheral> keyList;

    //region SCAN

    @SuppressWarnings("all")
    public boolean scanLocatorAndKey(){
        // The maps are cleared and the mode switched to pairing even when a scan is already
        // running. In that case it returns false, and the running scan carries on in pairing mode.
        this.locatorList.clear();
        this.keyList.clear();
        LocatorPairCenter.defaultCenter().resetStage();

        this.scan_mode = 0;

        if (!this.isScanning) {
            if (this.btAdapter != null) {
                if (this.btAdapter.startLeScan(this.bluetoothScanCallback)) {
                    this.isScanning = true;
                    return true;
                } else {
                    Log.d("Bluetooth Service", "Scan fail");
                    return false;
                }
            } else {
                Log.d("Bluetooth Service", "Setup first");
                return false;
            }
        }
        // Reached when a scan is already running.
        return false;

    }

    String updating_key_address;
    @SuppressWarnings("all")
    public boolean scanKeyForUpdatingBattery(String address) {

        // Cleared before the null check, so a null address still empties both maps before
        // returning false.
        this.locatorList.clear();
        this.keyList.clear();

        if (address==null) return false;

        // Compared case-insensitively with each key's upper-cased device address.
        this.updating_key_address = address;

        LocatorPairCenter.defaultCenter().resetStage();

        this.scan_mode = 1;
        if (!this.isScanning) {
            if (this.btAdapter != null) {
                if (this.btAdapter.startLeScan(this.bluetoothScanCallback)) {
                    // new Handler() binds to the calling thread's Looper, so this method needs a
                    // thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 5000 ms after the start whether or not the key was found. A
                            // null mac_address with battery 0 marks the timeout, so it follows any
                            // success event. A pairing scan started since is left running.
                            if (scan_mode != 1) return;
                            BluetoothCenter.this.stopScan();
                            BatteryInfoUpdateEvent event = new BatteryInfoUpdateEvent();
                            event.mac_address = null;
                            event.battery = 0;
                            EventBus.getDefault().post(event);
                        }
                    }, 5000);

                    this.isScanning = true;

                    return true;
                } else {
                    Log.d("Bluetooth Service", "Scan fail");
                    return false;
                }
            } else {
                Log.d("Bluetooth Service", "Setup first");
                return false;
            }
        }
        return false;
    }

    /**
     * Can be called when no scan runs, and it still clears isScanning.
     */
    public void stopScan() {
        Log.e("BLUETOOTH","STOP SCAN");
        if (this.btAdapter!=null) {
            this.btAdapter.stopLeScan(this.bluetoothScanCallback);
        }
        this.isScanning = false;
    }
    //endregion

    //region BONDING

    ArrayList<BluetoothDevice> ignoreList;

    /**
     * Returns true only when both report status good, and only then stops the scan.
     */
    public boolean pairLocatorAndKey(LocatorPeripheral locator,KeyPeripheral key) {
        // Both peripherals must report good. Any other combination leaves the scan running and
        // returns false.
        if (locator.status()== VKPeripheral.status.good&&key.status()==VKPeripheral.status.good) {
            stopScan();
            return true;
        }
        if (locator.status()== VKPeripheral.status.dead||key.status()==VKPeripheral.status.dead) {return false;}
        return false;
    }

    //endregion

    //endregion
    //================================================
    //region LIST

    public List<VKPeripheral> scannedList() {
        // Builds a new list on each call, adding keys before locators. Collections.sort is stable,
        // so at equal RSSI keys stay ahead of locators. For example, -60 sorts before -70.
        ArrayList<VKPeripheral> list = new ArrayList<>();
        Collection<KeyPeripheral> keys = keyList.values();
        Collection<LocatorPeripheral> locators = locatorList.values();
        for (KeyPeripheral m:keys) {
            // Peripherals with status dead are left out of the list.
            if (m.status()!= VKPeripheral.status.dead) {
                list.add(m);
            }
        }
        for (LocatorPeripheral m:locators) {
            if (m.status()!=VKPeripheral.status.dead) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<VKPeripheral>() {
            @Override
            public int compare(VKPeripheral v1, VKPeripheral v2) {
                // Null entries sort to the front.
                if (v1==null&&v2==null)return 0;
                if (v1==null) return -1;
                if (v2==null) return 1;
                if (v1.getRSSI()>v2.getRSSI()) return -1;
                if (v1.getRSSI()<v2.getRSSI()) return 1;
                return 0;
            }
        });

        return list;
    }
    //endregion
    //================================================
    //region DID SCAN FOR PAIRING
    void did_scan_for_pair(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Known addresses only refresh their RSSI, so createPeripheral classifies each device once
        // per scan.
        if (this.locatorList.containsKey(device.getAddress())) {
            LocatorPeripheral peripheral = this.locatorList.get(device.getAddress());
            peripheral.updateInformation(rssi);
        } else if (this.keyList.containsKey(device.getAddress())) {
            KeyPeripheral peripheral = this.keyList.get(device.getAddress());
            peripheral.updateInformation(rssi);
        } else {
            // The ignore list is cleared only by setup(), so an unrecognised device stays ignored
            // across later scans.
            if (this.ignoreList.contains(device)) {return;}
            VKPeripheral peripheral = VKPeripheral.createPeripheral(rssi,scanRecord,device);

            if (peripheral instanceof LocatorPeripheral) {
                Log.d("Bluetooth","New Locator");
                this.locatorList.put(device.getAddress(),(LocatorPeripheral)peripheral);
            } else if (peripheral instanceof KeyPeripheral) {
                Log.d("Bluetooth","New Key");
                this.keyList.put(device.getAddress(),(KeyPeripheral)peripheral);
            } else {
                // Covers any result of createPeripheral that is neither a locator nor a key.
                this.ignoreList.add(device);
            }
        }


    }
    //endregion
    //================================================
    //region DID SCAN FOR UPDATING BATTERY
    void did_scan_for_update_battery(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The entries added below mark keys as done, so the battery is uploaded at most once per
        // scan.
        if (this.keyList.containsKey(device.getAddress())) {
            //key already received
            return;
        }
        // Shares the ignore list built by pairing scans.
        if (this.ignoreList.contains(device)) {return;}
        VKPeripheral peripheral = VKPeripheral.createPeripheral(rssi,scanRecord,device);

        // Keys with another address are skipped for the rest of this scan.
        if (peripheral!=null&&peripheral instanceof KeyPeripheral) {
            KeyPeripheral key = (KeyPeripheral)peripheral;
            // mMacAddress is the advertiser's own address, upper-cased.
            if (key.mMacAddress.equalsIgnoreCase(this.updating_key_address)) {
                this.keyList.put(device.getAddress(),key);
                final String mac_address = key.mMacAddress;
                // Copied into finals so the asynchronous callback can read them.
                final int battery = key.mBattery;

                // A match does not stop the scan, which runs until the 5000 ms timeout. On success
                // the event carries the real address, so listeners receive it before the timeout
                // event with a null address.
                NetworkHelper.mUpdateKeyBattery(key.mMacAddress, key.mBattery, new NetworkUtils.NetworkCallbacks() {
                    @Override
                    public void onSucceed(String value, int statusCode) {
                        Log.e("Battery Update","Succeed");
                        BatteryInfoUpdateEvent event = new BatteryInfoUpdateEvent();
                        event.battery = battery;
                        event.mac_address = mac_address;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // A failure only logs, so listeners receive just the timeout event.
                        Log.e("Battery Update","Fail");
                    }
                });
            } else {
                this.keyList.put(device.getAddress(), key);
            }
        }
    }
    //endregion


}
