package com.peldevo.locator.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.DetailPathResponse;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;

/**
 * Presenter that loads the segments of a single path by its id.
 */
public class SeeJourneyPresenter implements SeeJourneyContract.Presenter {

    private final SeeJourneyContract.View view;

    public SeeJourneyPresenter(SeeJourneyContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchDetailPath(long pathId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                DetailPathResponse resp = JSON.parseObject(response, DetailPathResponse.class);
                // A null parse result or a missing segment list falls to the generic error below.
                // An inactive screen is told nothing.
                if (resp != null && resp.getAllPathSegments() != null && view.isActive()) {
                    view.showDetailPath(resp.getAllPathSegments());
                } else if (view.isActive()) {
                    view.showError(new Exception("Network error"));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        };
        NetworkHelper.mFetchAlertDetail(pathId, callbacks);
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
