/*
 * Backs the device-manager screen. Listing devices goes through the shared PublicResource cache
 * with a result callback. Updating and unbinding go straight to NetworkHelper, with one-shot
 * callbacks whose JSON replies fastjson parses into a CommonResponse. Status 0 means success. An
 * update reports any other status as a failure code, and a successful unbind triggers a refresh of
 * the shared device list.
 */
package com.peldevo.locator.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.CommonResponse;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PublicResource;

import java.util.List;

public class DeviceManagerPresenter implements DeviceManagerContract.Presenter {

    @NonNull
    private DeviceManagerContract.View view;

    /** PublicResource holds list callbacks weakly, so the presenter keeps the one in flight. */
    private PublicResource.FetchDeviceListResult fetchResult;

    public DeviceManagerPresenter(@NonNull DeviceManagerContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchAllDevices() {
        // The callback is stored in fetchResult in the same expression that passes it. A second
        // fetch therefore replaces the reference held for the earlier callback.
        PublicResource.getInstance().refreshListWithResults(false, fetchResult = new PublicResource.FetchDeviceListResult() {
            @Override
            public void onGetResult(List<DeviceInfo> devices) {
                if (devices != null && devices.size() >= 0) {
                    view.showAllDevices(devices);
                }
                // dismissRefresh runs whether or not a list arrived and without an isActive check,
                // so every result ends the refresh indicator. onFail does not call it.
                view.dismissRefresh();
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        });
    }

    @Override
    public void updateLocatorInfo(String id, String name, int txInterval, boolean isAlert) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                CommonResponse resp = JSON.parseObject(response, CommonResponse.class);
                if (resp != null && view.isActive()) {
                    Log.d("Test", "updateLocatorInfo: -->" + resp.getMsg());
                    // Status 0 reports success. Any other status, for example 3, is passed
                    // unchanged to showUpdateFailed as the error code, and the server message is
                    // only logged.
                    if (resp.getStatus() == 0) {
                        view.showUpdateSuccess();
                    } else {
                        view.showUpdateFailed(resp.getStatus());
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
        NetworkHelper.mUpdateLocatorInformation(id, name, txInterval, callbacks);
    }

    @Override
    public void unBindLocator(String locatorId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                CommonResponse resp = JSON.parseObject(response, CommonResponse.class);
                if (resp != null && view.isActive()) {
                    // Unlike updateLocatorInfo, a non-zero status here is ignored and the view
                    // hears nothing.
                    if (resp.getStatus() == 0) {
                        view.showUnBindSuccess();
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
        NetworkHelper.mUnBindLocator(locatorId, callbacks);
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
