/*
 * Declares the journey-list contract. The presenter fetches every journey of a device and deletes
 * one by path id. The view receives a mixed list of cells, a deletion notice, errors and a call to
 * end its refresh.
 */
package com.peldevo.locator.presenter;

import com.peldevo.locator.ui.base.CellData;
import com.peldevo.locator.ui.base.IView;
import com.peldevo.locator.ui.base.NetworkPresenter;

import java.util.List;

public interface JourneyManagerContract {

    interface View extends IView<Presenter> {

        void showError(Exception e);

        boolean isActive();

        void showAllPath(List<CellData> allPath);

        void showPathDeleted();

        void dismissRefresh();
    }

    interface Presenter extends NetworkPresenter {

        void fetchAllJourney(String deviceId);

        void deleteJourney(long pathId);
    }
}
