/*
 * Loads and deletes journeys for the journey-list screen through NetworkHelper, parsing each JSON
 * reply with fastjson. The fetch turns the server's path list into a flat CellData list for the
 * view, placing a date cell before each path. Every report to the view checks view.isActive()
 * first, except the call that ends the refresh indicator.
 */
package com.peldevo.locator.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.model.AllPathResponse;
import com.peldevo.locator.model.CommonResponse;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.model.SimpleDate;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.ui.base.CellData;

import java.util.ArrayList;
import java.util.List;

public class JourneyManagerPresenter implements JourneyManagerContract.Presenter {

    private JourneyManagerContract.View view;

    public JourneyManagerPresenter(JourneyManagerContract.View view) {
        this.view = view;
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
    public void fetchAllJourney(String locatorId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                AllPathResponse resp = JSON.parseObject(response, AllPathResponse.class);
                if (resp != null && resp.getAllPath() != null && view.isActive()) {

                    // Each path adds two cells: a SimpleDate set from the path's start time, then
                    // the path itself. Three paths therefore give six cells in the order date,
                    // path, date, path, date, path.
                    List<CellData> cellDataList = new ArrayList<>();
                    for (LocatorPath p : resp.getAllPath()) {
                        SimpleDate date = new SimpleDate();
                        date.setTime(p.getStartTime());
                        cellDataList.add(date);
                        cellDataList.add(p);
                    }
                    view.showAllPath(cellDataList);
                }
                // Runs after both a good reply and a failed parse, without an isActive check. A
                // failed request goes to onFail instead, which does not end the refresh.
                view.dismissRefresh();
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        };
        // The locator id goes out through mFetchAlertList, and the reply is parsed as an
        // AllPathResponse.
        NetworkHelper.mFetchAlertList(locatorId, callbacks);
    }

    @Override
    public void deleteJourney(long pathId) {
        NetworkUtils.NetworkCallbacks callbacks = new NetworkUtils.NetworkCallbacks() {
            @Override
            public void onSucceed(String response, int code) {
                CommonResponse resp = JSON.parseObject(response, CommonResponse.class);
                // Only status 0 with an active view reports the deletion; any other answer is an
                // error on an active view.
                if (resp != null && resp.getStatus() == 0 && view.isActive()) {
                    view.showPathDeleted();
                } else if (view.isActive()) {
                    view.showError(new Exception("Network error"));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (view.isActive()) view.showError(e);
            }
        };
        NetworkHelper.mDeleteTrail(pathId, callbacks);
    }

    @Override
    public void start() {

    }
}
