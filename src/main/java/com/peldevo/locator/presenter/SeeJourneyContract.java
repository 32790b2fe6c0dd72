/*
 * Declares the journey-detail contract. The presenter fetches one path's segments by id, and the
 * view shows them or an error and reports whether it is still active.
 */
package com.peldevo.locator.presenter;

import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.ui.base.IView;
import com.peldevo.locator.ui.base.NetworkPresenter;

import java.util.List;

public interface SeeJourneyContract {
    interface View extends IView<Presenter> {

        void showDetailPath(List<DetailPathSegment> trails);

        void showError(Exception e);

        boolean isActive();
    }

    interface Presenter extends NetworkPresenter {

        void fetchDetailPath(long pathId);
    }
}
