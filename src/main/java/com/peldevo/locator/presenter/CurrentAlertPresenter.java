/*
 * Drives the current-alert screen. Each request builds a one-shot callback, hands it to
 * NetworkHelper, and on reply parses the JSON body with fastjson before reporting to the view.
 * Every callback checks view.isActive() before touching the view, so replies that arrive after the
 * screen is inactive are dropped. The update delay is read from the current device in
 * PublicResource rather than from the network. A successful stop asks PublicResource to refresh
 * the shared device list.
 */
package com.peldevo.locator.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.CommonResponse;
import com.peldevo.locator.model.DetailPathResponse;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PublicResource;

public class CurrentAlertPresenter implements CurrentAlertContract.Presenter {

    /**
     * Final and set once, so every callback created by this presenter reports to the view given at
     * construction.
     */
    private final CurrentAlertContract.View view;

    public CurrentAlertPresenter(CurrentAlertContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchCurrentAlertPath(String locatorId) {
        Log.e("Location", "updating");
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                // A null parse result or a missing segment list falls to the generic error below.
                // An inactive screen is told nothing.
                DetailPathResponse resp = JSON.parseObject(response, DetailPathResponse.class);
                if (resp != null && resp.getAllPathSegments() != null && view.isActive()) {
                    // The latest state reaches the view before the path segments, and both come
                    // from the same parsed reply.
                    view.showLatestState(resp.getLatest());
                    view.showCurrentAlertPath(resp.getAllGpsPathSegments());
                } else if (view.isActive()) {
                    view.showError(new Exception("Network error"));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        };
        NetworkHelper.mCurrentAlert(locatorId, callbacks);
    }

    @Override
    public int getUpdateDelay() {
        DeviceInfo deviceInfo = PublicResource.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            // With no current device, the delay falls back to 1. Otherwise the device's tx_intr
            // value is returned as is, with no range check.
            return 1;
        }
        return deviceInfo.getTx_intr();
    }

    @Override
    public void stopAlert(String locatorId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                CommonResponse resp = JSON.parseObject(response, CommonResponse.class);
                // A parsed reply with a non-zero status is ignored, so neither success nor an
                // error reaches the view. Only a null parse produces showError on an active view.
                if (resp != null && view.isActive()) {
                    if (resp.getStatus() == 0) {
                        view.showStopAlertSuccess();
                        // The shared device list is refreshed only on status 0, after the view has
                        // been told of success, with the same false argument that unBindLocator
                        // passes.
                        PublicResource.getInstance().refreshList(false);
                    }
                } else if (view.isActive()) {
                    view.showError(new Exception("Network error"));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        };
        NetworkHelper.mStopAlert(locatorId, callbacks);
    }

    /**
     * Cancels pending requests through NetworkUtils for the given context, passing cancelSelf
     * through unchanged.
     */
    @Override
    public void cancelRequests(Context context, boolean cancelSelf) {
        NetworkUtils.cancelRequest(context, cancelSelf);
    }

    @Override
    public void start() {

    }
}
