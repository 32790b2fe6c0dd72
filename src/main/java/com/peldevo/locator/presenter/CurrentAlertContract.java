/*
 * Declares the view and presenter pair for the current-alert screen. The presenter fetches the
 * live alert path, supplies an update delay and stops an alert. The view receives path segments,
 * the latest state, errors or stop success.
 */
package com.peldevo.locator.presenter;

import com.peldevo.locator.model.DetailPathResponse;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.ui.base.IView;
import com.peldevo.locator.ui.base.NetworkPresenter;

import java.util.List;

public interface CurrentAlertContract {

    interface View extends IView<Presenter> {

        void showCurrentAlertPath(List<DetailPathSegment> segments);

        void showError(Exception e);

        void showStopAlertSuccess();

        boolean isActive();

        void showLatestState(DetailPathResponse.Latest latest);
    }

    interface Presenter extends NetworkPresenter {

        void fetchCurrentAlertPath(String locatorId);

        /**
         * Returns the current device's tx_intr value, or 1 when there is no current device.
         */
        int getUpdateDelay();

        void stopAlert(String locatorId);
    }
}
