/*
 * Declares the device-manager contract. The presenter loads all devices, updates one locator's
 * settings and unbinds a locator. The view gets the list, separate success and failure calls,
 * errors, and a call to end its refresh indicator.
 */
package com.peldevo.locator.presenter;

import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.ui.base.IView;
import com.peldevo.locator.ui.base.NetworkPresenter;

import java.util.List;

public interface DeviceManagerContract {

    interface View extends IView<Presenter> {

        boolean isActive();

        void showAllDevices(List<DeviceInfo> devices);

        void showUpdateSuccess();

        /**
         * DeviceManagerPresenter passes the server's non-zero status here as the error code.
         */
        void showUpdateFailed(int errorCode);

        void showUnBindSuccess();

        void showError(Exception e);

        void dismissRefresh();
    }

    interface Presenter extends NetworkPresenter {

        void fetchAllDevices();

        void updateLocatorInfo(String deviceId, String name, int txInterval, boolean isAlert);

        void unBindLocator(String deviceId);
    }
}
