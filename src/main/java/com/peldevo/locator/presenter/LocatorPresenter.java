/*
 * Fetches battery info for a device through NetworkHelper and parses the reply with fastjson. When
 * the reply carries battery info and the view is active, the info is shown and then saved to
 * shared preferences. The saved values use three fixed keys, so each save overwrites whatever any
 * earlier device stored.
 */
package com.peldevo.locator.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.BatteryInfo;
import com.peldevo.locator.model.BatteryInfoResponse;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.PreferencesUtil;

public class LocatorPresenter implements LocatorContract.Presenter {

    private LocatorContract.View view;

    public LocatorPresenter(LocatorContract.View view) {
        this.view = view;
    }

    @Override
    public void cancelRequests(Context context, boolean cancelSelf) {
        NetworkUtils.cancelRequest(context, cancelSelf);
    }

    @Override
    public void fetchBatteryInfo(String deviceId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                BatteryInfoResponse resp = JSON.parseObject(response, BatteryInfoResponse.class);
                if (resp != null && resp.getBatteryInfo() != null && view.isActive()) {
                    view.updateBatteryInfo(resp.getBatteryInfo());
                    // Saving follows display and happens only on this path. A reply that arrives
                    // while the view is inactive is neither shown nor stored.
                    saveBatteryInfo(resp.getBatteryInfo());
                }
            }

            @Override
            public void onFail(Exception e) {
                view.fetchBatteryInfoFailed(e);
            }
        };
        NetworkHelper.mFetchBatteryInfo(deviceId, callbacks);
    }

    @Override
    public void saveBatteryInfo(BatteryInfo batteryInfo) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // returning no result. batteryInfo is dereferenced for each key, so it must not be null.
        PreferencesUtil.getPreferences()
                .edit()
                .putInt("currentLocatorBattery", batteryInfo.getLocatorBattery())
                .putInt("currentKeyBattery", batteryInfo.getKeyBattery())
                .putInt("currentAlertState", batteryInfo.getAlert())
                .apply();
    }

    @Override
    public void start() {

    }
}
