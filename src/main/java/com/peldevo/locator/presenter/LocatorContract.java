/*
 * Declares the locator screen contract. The presenter fetches a device's battery info and stores
 * it locally. The view receives the info or the failure and reports whether it is still active.
 */
package com.peldevo.locator.presenter;

import com.peldevo.locator.model.BatteryInfo;
import com.peldevo.locator.ui.base.IView;
import com.peldevo.locator.ui.base.NetworkPresenter;

public interface LocatorContract {

    interface View extends IView<Presenter> {

        void updateBatteryInfo(BatteryInfo batteryInfo);

        void fetchBatteryInfoFailed(Exception e);

        boolean isActive();
    }

    interface Presenter extends NetworkPresenter {

        void fetchBatteryInfo(String locatorId);

        void saveBatteryInfo(BatteryInfo batteryInfo);
    }
}
