/*
 * Keeps one process-wide store for the locator account: its devices keyed by IMEI, the selected
 * device, alert state, carrier records read from the apn.json asset, and a queue that fills in
 * start and end addresses of paths. A device-list fetch merges the server list into the existing
 * map, picks the selected device (preferring one that is alerting), posts events and answers every
 * waiting caller at once. Addresses are resolved one endpoint at a time on the handler's thread,
 * using the Baidu geocoder for China users and the platform Geocoder otherwise. setup() must run
 * before the address methods, because it creates the queue and the finished-path map.
 */
package com.peldevo.locator.utils;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.litesuits.android.log.Log;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.event.AddressUpdateEvent;
import com.peldevo.locator.event.ChangeSelectEvent;
import com.peldevo.locator.event.NetworkEvent;
import com.peldevo.locator.event.StatusEvent;
import com.peldevo.locator.model.CarrierRecord;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.model.DeviceListResponse;
import com.peldevo.locator.model.LatLng;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the Baidu result listener so that reverse-geocode answers come back to this singleton
 * and continue the address chain.
 */
public class PublicResource implements OnGetGeoCoderResultListener {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class, and all address steps run there.
     */
    private Handler publicResourceHandler = null;
    /**
     * Always the same map instance: fetches clear and refill it, so the reference returned by
     * getDeviceList sees later results.
     */
    private HashMap<String, DeviceInfo> deviceList;
    private String CurrentDeviceIMEI = null;
    /**
     * Set when an alert sound plays and cleared only when a fetch finds no alerting device, so one
     * sound plays per alert episode.
     */
    private boolean CurrentAlertingStatus = false;
    private DeviceInfo CurrentDevice = null;
    private boolean isLogined= false;
    /**
     * True while a step or geocoder request is pending; wantToUpdateAddress posts a new step only
     * when this is false.
     */
    private boolean isUpdatingAddress = false;

    /**
     * The head of this queue is the path currently being geocoded; every step works on index 0.
     */
    private ArrayList<LocatorPath> updateAddressQueue;
    /**
     * Paths with both addresses, keyed by id; a path found here is never queued again.
     */
    private HashMap<Long,LocatorPath> addressMap;
    /**
     * Callers waiting on the running fetch, held weakly so a waiting screen is not kept alive;
     * emptied after each success or failure.
     */
    private ArrayList<WeakReference<FetchDeviceListResult>> fetch_device_callback_list;
    private JSONObject apn_object;

    public interface FetchDeviceListResult{   void onGetResult(List<DeviceInfo> deviceInfos);
        void onFail(Exception e);
    }

    private PublicResource() {
        this.publicResourceHandler = new Handler();
        this.deviceList = new HashMap<String, DeviceInfo>();
        this.fetch_device_callback_list = new ArrayList<>();
    }

    /**
     * Non-null while a fetch is running; later refresh calls just add their callback instead of
     * starting another request.
     */
    private Call fetching_call;

    private static PublicResource ourInstance = new PublicResource();

    public static PublicResource getInstance() {
        return ourInstance;
    }

    public DeviceInfo getCurrentDevice() {
        return CurrentDevice;
    }

    private List<String> countryList;

    ////////////////////////// Address updating logics ////////////////////
    public void wantToUpdateAddress(LocatorPath path) {
        // Skips a path already waiting (matched by equals) or already finished (matched by id).
        if (updateAddressQueue.contains(path) || addressMap.keySet().contains(path.getId())) {
            return;
        }

        Log.e("PublicResource","want to update address");
        updateAddressQueue.add(path);
        if(!isUpdatingAddress){
            isUpdatingAddress = true;
            publicResourceHandler.post(updatingAddressRunnable);
        }
    }

    private Runnable updatingAddressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stays null when the queue is empty or the head is already complete; then no geocoder
            // request is made.
            LatLng location = null;
            if(updateAddressQueue.size()>0){
                LocatorPath path = updateAddressQueue.get(0);
                // Start comes before end, and each pass resolves one endpoint, so a fresh path
                // takes two passes.
                if(!path.hasStartAddress()){
                    location = new LatLng(path.getStartLocation().getLat(),path.getStartLocation().getLng());
                }
                else if(!path.hasEndAddress()){
                    location = new LatLng(path.getEndLocation().getLat(),path.getEndLocation().getLng());
                }
                else{
                    updateAddressQueue.remove(0);
                    if(updateAddressQueue.size()>0){
                        // Steps are spaced 50 ms apart.
                        publicResourceHandler.postDelayed(updatingAddressRunnable,50);
                    }
                    else{
                        isUpdatingAddress = false;
                    }
                }
            }

            if(location!=null){
                // The Baidu request is asynchronous; the chain continues in
                // onGetReverseGeoCodeResult.
                if(PreferencesUtil.isChinaUser()){
                    ReverseGeoCodeOption baiduGeoCoderOption = new ReverseGeoCodeOption();
                    baiduGeoCoderOption.location(MapModelUtils.baiduLatLng(location));

                    getBaiduGeoCoder().reverseGeoCode(baiduGeoCoderOption);
                }
                else{
                    // The platform Geocoder answers synchronously, on the handler's thread.
                    Geocoder geocoder = new Geocoder(LocatorApp.sharedApp(), Locale.getDefault());

                    try {
                        List<Address> addresses = geocoder.getFromLocation(location.latitude,
                                location.longitude,
                                3); // at most 3 results

                        // Up to three matches are asked for, but only the first is used.
                        if(addresses.size()>0){
                            String address = MapModelUtils.getHumanAddress(addresses.get(0));
                            updateAddressString(address);
                        }
                        else{
                            // With no match the path is dropped unfinished; it is not in
                            // addressMap, so a later wantToUpdateAddress can queue it again.
                            if(updateAddressQueue.size()>0){
                                updateAddressQueue.remove(0);
                                if(updateAddressQueue.size()>0){
                                    publicResourceHandler.postDelayed(updatingAddressRunnable,50);
                                }
                                else{
                                    isUpdatingAddress = false;
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The head stays in the queue, so the same endpoint is tried again after
                        // 50 ms.
                        publicResourceHandler.postDelayed(updatingAddressRunnable,50);
                    }

                }
            }
        }
    };

    /**
     * True only once both addresses are set, since addressMap is filled only then.
     */
    public boolean didUpdated(long path_id){
        if(this.addressMap.keySet().contains(path_id)){
            return true;
        }
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        if(reverseGeoCodeResult!=null && reverseGeoCodeResult.getAddress()!=null){
            String addr = reverseGeoCodeResult.getAddress();
            updateAddressString(addr);
        }
        else{
            // A null Baidu result, or a failed one without an address, drops the head path and
            // moves to the next one. An empty queue leaves the chain idle, so the next
            // wantToUpdateAddress call restarts it.
            if(updateAddressQueue.size()>0){
                updateAddressQueue.remove(0);
            }
            if (updateAddressQueue.size()>0){
                publicResourceHandler.postDelayed(updatingAddressRunnable,50);
            }
            else{
                isUpdatingAddress  = false;
            }
        }
    }

    /**
     * Writes the address to the first empty endpoint of the head path, the same start-then-end
     * order the step used to choose the coordinate. Example: a path with neither address gets addr
     * as its start, then a new step is posted to geocode its end.
     */
    private void updateAddressString(String addr) {
        if(updateAddressQueue.size()>0){
            LocatorPath path = updateAddressQueue.get(0);
            if(!path.hasStartAddress()){
                path.setStartPlace(addr);
            }
            else if(!path.hasEndAddress()){
                path.setEndPlace(addr);
            }

            // A complete path is recorded, taken off the queue, sent to the server and announced
            // before the next path is started.
            if(path.hasStartAddress() && path.hasEndAddress()){
                addressMap.put(path.getId(),path);
                updateAddressQueue.remove(path);

                // The upload result is ignored; the path stays recorded locally either way.
                NetworkHelper.mUpdateLocationInformation(path.getId(),path.getStartPlace(),path.getEndPlace(),new NetworkUtils.NetworkCallbacks() {
                    @Override
                    public void onSucceed(String response, int statusCode) {
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });

                EventBus.getDefault().post(new AddressUpdateEvent());

                if(updateAddressQueue.size()>0){
                    publicResourceHandler.postDelayed(updatingAddressRunnable,50);
                }
                else{
                    isUpdatingAddress = false;
                }
            }
            else {
                // Only the start is filled, so the same path runs again for its end.
                publicResourceHandler.postDelayed(updatingAddressRunnable,50);
            }
        }
    }


    ////////////////////////Baidu geo coder ////////////////////
    private GeoCoder baiduGeoCoder;

    /**
     * Made once on first use, with this object registered as its result listener.
     */
    private GeoCoder getBaiduGeoCoder(){
        if(baiduGeoCoder==null){
            baiduGeoCoder = GeoCoder.newInstance();
            baiduGeoCoder.setOnGetGeoCodeResultListener(this);
        }
        return baiduGeoCoder;
    }


    /**
     * Loads carrier data first; initDataModel may already start a device fetch.
     */
    public void setup() {
        handleCarrierJsonFile();
        initDataModel();
    }

    /**
     * commit() writes the removals synchronously before the in-memory state is reset.
     */
    public void logout() {
        SharedPreferences.Editor editor = LocatorApp.sharedPreferences().edit();
        editor.remove(PreferencesUtil.PREFERENCE_LOGIN);
        editor.remove(PreferencesUtil.PREFERENCE_LOGIN_USERNAME);
        editor.remove(PreferencesUtil.PREFERENCE_UPDATE_TIME);
        editor.remove(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI);
        editor.commit();
        // The next account starts without this one's devices and selection.
        deviceList.clear();
        CurrentDeviceIMEI = null;
        CurrentDevice = null;

        PreferencesUtil.logout_reset();
    }

    /**
     * Stores the login flags, then drops any old devices and starts a fetch for the new account.
     */
    public void login(String username, boolean isChinaUser) {
        PreferencesUtil.getPreferences().edit().putBoolean(PreferencesUtil.PREFERENCE_LOGIN, true).apply();
        PreferencesUtil.getPreferences().edit().putString(PreferencesUtil.PREFERENCE_LOGIN_USERNAME, username).apply();
        PreferencesUtil.getPreferences().edit().putBoolean(PreferencesUtil.PREFERENCE_USER_IS_CHINESE,isChinaUser).apply();

        deviceList.clear();
                refreshList(false);
    }

    /**
     * Maps carrier name to record for one country; a later record with the same name replaces an
     * earlier one. Returns null when the country is absent or its array is empty.
     */
    public Map<String, CarrierRecord> carrierForCountryCode(String countryCode) {
        JSONArray jsonArray = this.apn_object.getJSONArray(countryCode);
        if (jsonArray == null) {
            return null;
        }
        HashMap<String, CarrierRecord> carrierRecordMap = new HashMap<String, CarrierRecord>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json_object = jsonArray.getJSONObject(i);
            CarrierRecord record = new CarrierRecord(json_object);
            carrierRecordMap.put(record.getCarrierName(), record);
        }
        if (jsonArray.size() > 0) {
            return carrierRecordMap;
        }
        return null;
    }

    public Map<String, DeviceInfo> getDeviceList(){
        return deviceList;
    }

    /**
     * A null callback, as from refreshList, is wrapped anyway; its empty reference is skipped when
     * results go out.
     */
    public void refreshListWithResults(boolean readCache, final FetchDeviceListResult callback) {
        Log.e("Network log","refreshing list with result");
        this.fetch_device_callback_list.add(new WeakReference<FetchDeviceListResult>(callback));
        if (this.fetching_call == null) {
            this.fetching_call = NetworkHelper.mFetchLocatorList(this.fetching_list_network_callback);
        }
    }

    public void refreshList(boolean fromCache){
        refreshListWithResults(fromCache,null);
    }

    /**
     * Merges a fetched list into deviceList and chooses the selected device, then notifies
     * everyone waiting.
     */
    private NetworkUtils.NetworkCallbacks fetching_list_network_callback = new NetworkUtils.NetworkCallbacks() {
        @Override
        public void onSucceed(String response, int statusCode) {
            Log.e("ACT log", "fetching succeed");
            DeviceListResponse response_object;
            try {
                JSONObject json_object = JSON.parseObject(response);
                response_object = JSON.parseObject(json_object.toString(), DeviceListResponse.class);
            } catch (RuntimeException e) {
                // A malformed or empty body is answered as a failed fetch.
                onFail(e);
                return;
            }
            // With a non-zero status the stored list and selection stay as they were, yet the
            // event and callbacks below still fire.
            int status = response_object.getStatus();
            if (status == 0) {
                List<DeviceInfo> devices = response_object.getDeviceInfos();
                // Starts as the current selection and becomes the first alerting device in server
                // order, if any.
                String alert_imei = CurrentDeviceIMEI;
                boolean has_alert = false;
                HashMap<String, DeviceInfo> newDeviceList = new HashMap<String, DeviceInfo>();
                if (devices == null || devices.size() <= 0) { // no devices
                    // 没有设备: 清空设备列表和当前设备, 然后解绑
                    deviceList.clear();
                    CurrentDeviceIMEI = null;
                    CurrentDevice = null;
                    unbindDevices();

                } else {
                    // 遍历当前的设备列表
                    for (DeviceInfo newDevice : devices) {
                        String newDeviceImei = newDevice.getImei();
                        // 如果设备列表存在这个设备, 更新信息并且加入到新列表中
                        if (deviceList.keySet().contains(newDeviceImei)) {
                            DeviceInfo d = deviceList.get(newDeviceImei);
                            // Known devices keep their existing object, updated in place, so
                            // CurrentDevice and other holders stay valid and identity checks still
                            // match.
                            d.copyForInfo(newDevice);
                            newDeviceList.put(newDeviceImei, d);
                        }
                        else {
                            // 如果不存在加入到新设备中
                            newDeviceList.put(newDeviceImei, newDevice);
                        }

                        // 是否报警
                        if ((!has_alert) && newDevice.getAlert() == 1) {
                            has_alert = true;
                            alert_imei = newDevice.getImei();
                        }

                    }
                    // Drops a selection that exists only as an IMEI, such as one restored from
                    // preferences, when the new list lacks it.
                    if (CurrentDevice == null && (!newDeviceList.containsKey(CurrentDeviceIMEI))) {
                        CurrentDeviceIMEI = null;
                    }
                    deviceList.clear();
                    deviceList.putAll(newDeviceList);
                    if (CurrentDeviceIMEI != null) {
                        // 如果新列表中含有当前的设备
                        if(newDeviceList.containsKey(CurrentDeviceIMEI)){
                            DeviceInfo d = newDeviceList.get(CurrentDeviceIMEI);
                            CurrentDevice = d;
                            // The selected device is quiet but another alerts: the alerting one
                            // becomes selected, and a sound plays unless one already has.
                            if (d.getAlert() != 1) {
                                if (has_alert) {
                                    // 报警设备并不是当前选择的设备
                                    Log.e("PublicResource", "当前有其它设备报警");
                                    CurrentDeviceIMEI = alert_imei;
                                    setSelectedDevice(deviceList.get(CurrentDeviceIMEI));
                                    if (!CurrentAlertingStatus) {
                                        push_an_alert(CurrentDeviceIMEI);
                                    }
                                }
                            } else {
                                // The selected device itself alerts: a StatusEvent is posted, with
                                // no sound and without setting the alerting flag.
                                if (!CurrentAlertingStatus) {
                                    if (has_alert) {
                                        Log.e("PublicResource", "当前选择的设备开始报警" + CurrentDeviceIMEI);
                                        StatusEvent event = new StatusEvent();
                                        EventBus.getDefault().post(event);
                                    }
                                }
                            }

                        }
                        else{ // 当前设备已经被移除
                            if (has_alert){
                                CurrentDeviceIMEI = alert_imei;
                                CurrentDevice = deviceList.get(CurrentDeviceIMEI);
                                setSelectedDevice(CurrentDevice);
                                Log.e("PublicResource", "之前的水壶架已经解绑");
                            } else {
                                // With the selected device gone and nothing alerting, the first
                                // device in server order is selected.
                                setSelectedDevice(deviceList.get(devices.get(0).getImei()));
                            }
                        }

                    } // 当前设备imei为空, 处理报警问题
                    else {
                        if (has_alert) {
                            CurrentDeviceIMEI = alert_imei;
                            CurrentDevice = deviceList.get(CurrentDeviceIMEI);
                            setSelectedDevice(CurrentDevice);
                            Log.e("PublicResource", "当前没有选择设备,选择一个报警的");
                        } else {
                            CurrentDevice = deviceList.get(devices.get(0).getImei());
                            CurrentDeviceIMEI = CurrentDevice.getImei();
                            setSelectedDevice(CurrentDevice);
                            Log.e("PublicResource", "当前没有选择设备,选择第一个");
                        }
                    }
                    // No device alerts any more, so the next alert will play a sound again.
                    if (!has_alert && CurrentAlertingStatus) {
                        CurrentAlertingStatus = false;
                    }

                    // Covers a selection kept by IMEI whose object was not yet set.
                    if(CurrentDevice==null){
                        CurrentDevice = deviceList.get(CurrentDeviceIMEI);
                    }
                }
            }

            NetworkEvent event = new NetworkEvent();
            EventBus.getDefault().post(event);

            // Callers get the devices in the map's iteration order, not server order.
            ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>(deviceList.values());
            int count = 0;
            for (WeakReference<FetchDeviceListResult> r:fetch_device_callback_list) {
                if (r.get()!=null){
                    count += 1;
                    r.get().onGetResult(devices);
                }
            }
            Log.e("Network log","callback count = " + count);
            // Reset only after all callbacks ran, so a refresh made from a callback joins the
            // finished batch's cleanup instead of starting a request.
            PublicResource.this.fetching_call = null;
            PublicResource.this.fetch_device_callback_list.clear();
        }

        @Override
        public void onFail(Exception e) {
            Log.e("Refresh","Update the list fail");
            for (WeakReference<FetchDeviceListResult> r:fetch_device_callback_list) {
                if (r.get()!=null){
                    r.get().onFail(e);
                }
            }
            PublicResource.this.fetching_call = null;
            PublicResource.this.fetch_device_callback_list.clear();
        }
    };

    /**
     * Plays the default notification sound and sets the flag that suppresses further sounds until
     * no device alerts.
     */
    private void push_an_alert(String imei) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(LocatorApp.sharedApp().getApplicationContext(), notification);
        r.play();
        this.CurrentAlertingStatus = true;
    }

    private void stop_alert() {
    }

    /**
     * Reads the whole asset in one read, sized by available(), then parses it into apn_object.
     */
    private void handleCarrierJsonFile() {
        String json_string = null;
        try {
            InputStream carrierInput = LocatorApp.sharedApp().getAssets().open("apn.json");
            int size = carrierInput.available();
            byte[] buffer = new byte[size];
            carrierInput.read(buffer);
            carrierInput.close();

            json_string = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        this.apn_object = JSON.parseObject(json_string);
    }

    /**
     * Clears only the stored selection and tells listeners; callers reset the in-memory fields
     * themselves.
     */
    public void unbindDevices(){
        PreferencesUtil.getPreferences().edit().remove(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI).remove(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_NAME).apply();
        ChangeSelectEvent changeSelectEvent = new ChangeSelectEvent();
        EventBus.getDefault().post(changeSelectEvent);
    }

    /**
     * The device must be non-null; memory and preferences are updated together, then a
     * ChangeSelectEvent is posted.
     */
    public void setSelectedDevice(DeviceInfo deviceInfo) {
        this.CurrentDeviceIMEI = deviceInfo.getImei();
        this.CurrentDevice = deviceInfo;
        PreferencesUtil.getPreferences().edit().putString(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI,CurrentDeviceIMEI).putString(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_NAME,deviceInfo.getName()).apply();

        ChangeSelectEvent changeSelectEvent = new ChangeSelectEvent();
        EventBus.getDefault().post(changeSelectEvent);
    }

    /**
     * Only the IMEI is restored here; the DeviceInfo object is resolved by the first successful
     * fetch.
     */
    private void initDataModel(){

        this.CurrentDeviceIMEI = PreferencesUtil.getString(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI,null);
        this.CurrentAlertingStatus = false;
        updateAddressQueue = new ArrayList<>();
        addressMap = new HashMap<>();

        isLogined = PreferencesUtil.getBoolean(PreferencesUtil.PREFERENCE_LOGIN,false);
        if (isLogined){
                refreshList(false);

        }
    }

    /**
     * Compares by identity with CurrentDevice, which holds because fetches reuse the stored device
     * objects.
     */
    public boolean does_other_device_alert() {
        if (this.deviceList != null) {
            for (DeviceInfo d:this.deviceList.values()) {
                if (d == this.CurrentDevice) continue;
                if (d.getAlert() == 1) return true;
            }
        }
        return false;
    }
}
