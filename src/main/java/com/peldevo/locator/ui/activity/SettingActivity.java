/*
 * Settings screen for the selected device and the account. It loads the device list, the current
 * device and the stored interval from PublicResource and preferences, and shows them with two
 * popup menus: one picks the update interval and one switches devices. Picking an interval sets it
 * on the current device and in preferences, and sends it to the server when a device IMEI is
 * stored. Switching devices or pressing back finishes with RESULT_OK and the device and interval
 * as extras; logging out finishes with RESULT_LOGOUT once the logout request ends. initView runs
 * in onCreate before onResume's refreshData, which needs selectTimePopupMenu to exist.
 */
package com.peldevo.locator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.android.tpush.XGPushManager;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.utils.ActivityUtil;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import java.util.ArrayList;
import java.util.Map;

public class SettingActivity extends VKBaseActivity {
    /**
     * Request code for DeviceManagerActivity; onActivityResult handles only this code together
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_DEVICE_MANAGER = 110;
    /**
     * Extra keys for the result sent back by device selection and by onBackPressed.
     */
    public static final String INTENT_KEY_CURRENT_UPDATE_TIME = "updateTime";
    public static final String INTENT_KEY_ALL_DEVICES = "allDevices";
    public static final String INTENT_KEY_CURRENT_DEVICE = "currentDevice";
    /**
     * Created in initView; refreshData and triggerUpdateTime expect it to exist already.
     */
    private PopupMenu selectTimePopupMenu;
    /**
     * Created in initView; refreshData reuses it and rebuilds its items, and creates a new one
     * only if this is null.
     */
    private PopupMenu selectDevicePopupMenu;
    private DeviceInfo currentDeviceInfo;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.setting_act_login_account)
    TextView mLoginedAccountName;
    @BindView(R.id.setting_device_select_text_view)
    TextView mSelectDeviceView;
    @BindView(R.id.btn_sms_notify)
    LinearLayout SMSNotification;
    @BindView(R.id.btn_recharge)
    LinearLayout ChargeButton;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_update_time)
    TextView tvUpdateTime;
    private ArrayList<DeviceInfo> allDeviceInfos = new ArrayList<>();
    private boolean notifyState;

    /**
     * Result code set by logout, separate from the RESULT_OK that back and device selection
     * return.
     */
    public static final int RESULT_LOGOUT = 119;
    /**
     * Interval code: the menus set -1, 1, 5 or 60 and the switches show those values. It starts at
     * 1, is read from preferences in onCreate and is replaced by the current device's value in
     * refreshData.
     */
    private int currentUpdateTime = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        // Defaults are interval 1 and notifications on when nothing is stored.
        currentUpdateTime = PreferencesUtil.getInt(PreferencesUtil.PREFERENCE_UPDATE_TIME, 1);
        notifyState = PreferencesUtil.getBoolean(PreferencesUtil.PREFERENCE_NEED_NOTIFY, true);

        // The map's values are copied into a list so menu item ids can be list indexes; the order
        // follows the map's iteration order.
        Map<String, DeviceInfo> deviceList = PublicResource.getInstance().getDeviceList();
        allDeviceInfos.clear();
        allDeviceInfos.addAll(deviceList.values());
        currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made in other screens show up; refreshData then
        // rebuilds the device menu from this list.
        Map<String, DeviceInfo> deviceList = PublicResource.getInstance().getDeviceList();
        allDeviceInfos.clear();
        allDeviceInfos.addAll(deviceList.values());
        currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();
        refreshData();
    }

    void refreshData() {
        // initView normally creates this menu first, so this branch runs only if it is missing;
        // its listener finishes without setting a result, unlike the one set in initView.
        if (selectDevicePopupMenu == null) {
            selectDevicePopupMenu = new PopupMenu(this, tvDeviceName);

            selectDevicePopupMenu.setOnMenuItemClickListener(item -> {
                int i = item.getItemId();
                currentDeviceInfo = allDeviceInfos.get(i);
                PublicResource.getInstance().setSelectedDevice(currentDeviceInfo);

                updateDeviceDisplay(currentDeviceInfo);

                finish();

                return true;
            });
        }
        // Items are cleared and added again so their ids match current list indexes. Example: with
        // three devices the ids are 0, 1 and 2, and clicking id 1 picks allDeviceInfos.get(1).
        selectDevicePopupMenu.getMenu().clear();
        for (int i = 0; i < allDeviceInfos.size(); i++) {
            selectDevicePopupMenu.getMenu().add(Menu.FIRST, i, i, allDeviceInfos.get(i).getMenuName());
        }

        updateDeviceDisplay(currentDeviceInfo);
        // With no current device the interval falls back to 1; otherwise the device's own value
        // replaces the one read from preferences in onCreate.
        this.currentUpdateTime = currentDeviceInfo == null ? 1 : currentDeviceInfo.getTx_intr();
        // Values other than -1, 1, 5 and 60 leave the label unchanged; 60 sets its text directly,
        // without the update-hint format.
        switch (currentUpdateTime) {
            case -1:
                updateTimeDisplay(R.string.chase_mode);
                break;
            case 1:
                updateTimeDisplay(R.string.action_one_minute);
                break;
            case 5:
                updateTimeDisplay(R.string.action_ten_minutes);
                break;
            case 60:
                tvUpdateTime.setText(R.string.action_power_save_mode);
                break;
        }

        //查看当前设备是否有追踪模式，没有则显示10分钟自动更新
        if (currentDeviceInfo != null) {
            // The second item's title depends on chase mode support; getItem(1) needs the inflated
            // menu to have at least two items.
            if (currentDeviceInfo.hasChaseMode()) {
                selectTimePopupMenu.getMenu().getItem(1).setTitle(R.string.action_trace_mode);
            } else {
                selectTimePopupMenu.getMenu().getItem(1).setTitle(R.string.action_ten_minutes);
            }
        }
    }

    //初始化界面
    private void initView() {
        // Toolbar back goes through onBackPressed, so it returns the same result as the system
        // back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        updateDeviceDisplay(currentDeviceInfo);

        // Anchored to the update-time label; its items come from the menu resource, and the code
        // below retitles the item at index 1.
        selectTimePopupMenu = new PopupMenu(this, tvUpdateTime);
        selectTimePopupMenu.inflate(R.menu.menu_setting_update_time);

        //查看当前设备是否有追踪模式，没有则显示10分钟自动更新
        if (currentDeviceInfo != null) {
            if (currentDeviceInfo.hasChaseMode()) {
                selectTimePopupMenu.getMenu().getItem(1).setTitle(R.string.action_trace_mode);
            } else {
                selectTimePopupMenu.getMenu().getItem(1).setTitle(R.string.action_ten_minutes);
            }
        }

        switch (currentUpdateTime) {
            case -1:
                updateTimeDisplay(R.string.chase_mode);
                break;
            case 1:
                updateTimeDisplay(R.string.action_one_minute);
                break;
            case 5:
                updateTimeDisplay(R.string.action_ten_minutes);
                break;
            case 60:
                tvUpdateTime.setText(R.string.action_power_save_mode);
                break;
        }

        // Every choice ends in saveUpdateTime, so the value is stored and sent even when it has
        // not changed.
        selectTimePopupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_one_minute:
                    currentUpdateTime = 1;
                    updateTimeDisplay(R.string.action_one_minute);
                    break;
                // This item sets -1 for a device with chase mode and 5 otherwise, checked at click
                // time rather than when the title was set.
                case R.id.action_second_mode:
                    //检查是否有追踪模式
                    if (currentDeviceInfo != null && currentDeviceInfo.hasChaseMode()) {
                        currentUpdateTime = -1;
                        updateTimeDisplay(R.string.action_trace_mode);
                    } else {
                        currentUpdateTime = 5;
                        updateTimeDisplay(R.string.action_ten_minutes);
                    }
                    break;
                case R.id.action_power_save_mode:
                    currentUpdateTime = 60;
                    tvUpdateTime.setText(R.string.action_power_save_mode);
                    break;
            }
            saveUpdateTime();
            return true;
        });

        // Item ids are list indexes, which the click listener below relies on.
        selectDevicePopupMenu = new PopupMenu(this, tvDeviceName);
        for (int i = 0; i < allDeviceInfos.size(); i++) {
            selectDevicePopupMenu.getMenu().add(Menu.FIRST, i, i, allDeviceInfos.get(i).getName());
        }
        selectDevicePopupMenu.setOnMenuItemClickListener(item -> {
            // The item id is used directly as an index into allDeviceInfos, so the list must not
            // change between building the menu and the click.
            int i = item.getItemId();
            currentDeviceInfo = allDeviceInfos.get(i);
            PublicResource.getInstance().setSelectedDevice(currentDeviceInfo);

            updateDeviceDisplay(currentDeviceInfo);

            //将设备返回去
            Intent data = new Intent();
            // A null device is passed through as a null extra.
            data.putExtra(INTENT_KEY_CURRENT_DEVICE, currentDeviceInfo);
            data.putExtra(INTENT_KEY_CURRENT_UPDATE_TIME, currentUpdateTime);
            // Returns the chosen device and the current interval to the caller, the same extras
            // onBackPressed sends.
            setResult(RESULT_OK, data);
            finish();

            return true;
        });

        // The SMS notification and recharge entries are shown only when isChinaUser is true.
        if (PreferencesUtil.isChinaUser()) {
            SMSNotification.setVisibility(View.VISIBLE);
            ChargeButton.setVisibility(View.VISIBLE);
        } else {
            SMSNotification.setVisibility(View.GONE);
            ChargeButton.setVisibility(View.GONE);
        }

        //设置账号
        mLoginedAccountName.setText(getString(R.string.current_login_account, PreferencesUtil.loginedName()));
    }

    private void saveUpdateTime() {
        // The device's interval is always updated locally. The server is told only when a
        // "currentImei" is stored, and a failed request is shown.
        String imei = PreferencesUtil.getString(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI, null);
        if (currentDeviceInfo != null) {
            currentDeviceInfo.setTx_intr(currentUpdateTime);
        }
        if (imei != null) {
            // Either outcome only shows a toast; the preference below is written whatever the
            // server answers.
            NetworkHelper.mUpdateLocatorInformation(imei, null, currentUpdateTime, new NetworkUtils.NetworkCallbacks() {
                @Override
                public void onSucceed(String response, int id) {
                    Toast.makeText(SettingActivity.this, R.string.succeed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(Exception e) {
                    Toast.makeText(SettingActivity.this, R.string.response_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // apply saves the value in the background, and a later onCreate reads it under
        // PREFERENCE_UPDATE_TIME.
        LocatorApp.sharedPreferences().edit().putInt(PreferencesUtil.PREFERENCE_UPDATE_TIME, currentUpdateTime).apply();
    }

    private void updateDeviceDisplay(DeviceInfo currentDeviceInfo) {
        if (currentDeviceInfo != null) {
            // The device name goes into the hint format string; with no device a fixed text is
            // shown instead.
            tvDeviceName.setText(String.format(getString(R.string.setting_device_select_hint), currentDeviceInfo.getName()));
        } else {
            tvDeviceName.setText(R.string.no_device);
        }
    }

    private void updateTimeDisplay(int resId) {
        // The chosen mode's text goes into the update-hint format string.
        tvUpdateTime.setText(String.format(getString(R.string.setting_update_hint), getString(resId)))
        ;
    }

    @OnClick(R.id.btn_update_time)
    void triggerUpdateTime() {
        // Relies on initView having created the menu.
        selectTimePopupMenu.show();
    }

    @OnClick(R.id.btn_sms_notify)
    void triggerSMSSetting(){
        startActivity(new Intent(this, SMSManageActivity.class));
    }

    @OnClick(R.id.btn_track_manager)
    void triggerManagerTrack() {
        Bundle bundle = new Bundle();
        // With no current device the bundle stays empty and the journey screen gets no IMEI.
        if (currentDeviceInfo != null) {
            bundle.putString(JourneyManageActivity.INTENT_KEY_DEVICE_IMEI, currentDeviceInfo.getImei());
        }
        ActivityUtil.jumpTo(this, JourneyManageActivity.class, bundle);
    }

    @OnClick(R.id.btn_device_select)
    void triggerSelectDevice() {
        // The menu opens only when there are two or more devices; with zero or one a toast is
        // shown instead.
        if (allDeviceInfos.size() > 1) {
            selectDevicePopupMenu.show();
        } else {
            Toast.makeText(this, R.string.no_devices, Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(R.id.btn_device_manager)
    void triggerManagerDevice() {
        Intent intent = new Intent(this, DeviceManagerActivity.class);
        // The result comes back in onActivityResult under REQUEST_CODE_DEVICE_MANAGER.
        startActivityForResult(intent, REQUEST_CODE_DEVICE_MANAGER);
    }

    @OnClick(R.id.btn_recharge)
    void triggerRecharge(){
        Toast.makeText(this, R.string.setting_money, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.btn_help_entrance)
    void triggerHelper() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @OnClick(R.id.btn_logout)
    void triggerLogout() {
        new MaterialDialog
                .Builder(this)
                .title(R.string.logout)
                .content(R.string.hint_logout)
                .positiveText(R.string.hint_ok)
                .negativeText(R.string.hint_cancel)
                .onPositive((dialog, which) -> {
                    // The dialog is dismissed after logout starts; the screen itself finishes from
                    // the logout callbacks.
                    logout();
                    dialog.dismiss();
                })
                .show();
    }

    private void logout() {
        Toast.makeText(this, "Logout", Toast.LENGTH_SHORT).show();
        // The result is set before the network call, so it is in place whatever the request
        // returns.
        setResult(RESULT_LOGOUT);

        // Local logout and push unregistration happen before the server request, so they take
        // effect even if that request fails.
        PublicResource.getInstance().logout();

        //反注册信鸽推送
        XGPushManager.unregisterPush(LocatorApp.sharedApp());

        // Created once and reused; success and failure both finish the activity, so the screen
        // closes either way.
        if (logout_callback == null) {
            logout_callback = new NetworkUtils.NetworkCallbacks() {
                @Override
                public void onSucceed(String response, int id) {
                    finish();
                }

                @Override
                public void onFail(Exception e) {
                    finish();
                }
            };
        }

        NetworkHelper.mLogout(logout_callback);
    }

    private NetworkUtils.NetworkCallbacks logout_callback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE_MANAGER && resultCode == RESULT_OK) {
            // The returned list replaces the local one. The current device is kept if its IMEI is
            // still there, otherwise the first device is taken, otherwise none. Example: if the
            // current IMEI was removed and two devices remain, the first returned device becomes
            // current.
            ArrayList<DeviceInfo> allDevices = data.getParcelableArrayListExtra(DeviceManagerActivity.DATA_ALL_DEVICE_INFO);
            allDeviceInfos.clear();
            allDeviceInfos.addAll(allDevices);
            if (!contains()) {
                if (allDeviceInfos.size() > 0) {
                    currentDeviceInfo = allDeviceInfos.get(0);
                } else {
                    currentDeviceInfo = null;
                }
            }
            if (currentDeviceInfo != null) {
                // Shows the plain name here, not the hint format that updateDeviceDisplay uses.
                tvDeviceName.setText(currentDeviceInfo.getName());
            }
        }
    }

    /**
     * Matches by IMEI, not by object identity. On a match it replaces currentDeviceInfo with the
     * list's object so later changes go to that object. A null current device counts as not found.
     */
    private boolean contains() {
        if (currentDeviceInfo == null) return false;
        for (DeviceInfo deviceInfo : allDeviceInfos) {
            if (deviceInfo.getImei().equals(currentDeviceInfo.getImei())) {
                currentDeviceInfo = deviceInfo;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK, never a cancelled result, with the current device
        // (possibly null) and the interval.
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_CURRENT_DEVICE, currentDeviceInfo);
        intent.putExtra(INTENT_KEY_CURRENT_UPDATE_TIME, currentUpdateTime);
        setResult(RESULT_OK, intent);
        finish();
    }
}
