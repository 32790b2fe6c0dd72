/*
 * Shows one recorded path on a map. The launching intent supplies the path id and an optional
 * start location. A presenter fetches the segments for that id and hands them back through
 * showDetailPath, which stores and draws them. Only one of two map fragments is created, chosen by
 * PreferencesUtil.isChinaUser(), and later draw or centering calls go to whichever field is
 * non-null. The point-type label switches the map between all stored segments and only those whose
 * getGps() is 1. onDestroy cancels the presenter's requests and drops the presenter.
 */
package com.peldevo.locator.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.R;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.presenter.SeeJourneyContract;
import com.peldevo.locator.presenter.SeeJourneyPresenter;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.ui.fragment.LocatorGoogleMapFragment;
import com.peldevo.locator.ui.fragment.LocatorMapFragment;
import com.peldevo.locator.utils.ActivityUtil;
import com.peldevo.locator.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SeeJourneyActivity extends VKBaseActivity implements SeeJourneyContract.View {

    /**
     * Extra keys read in onCreate; a missing path id leaves pathId at -1, and that value is still
     * passed to fetchDetailPath.
     */
    public final static String INTENT_KEY_PATH_ID = "path_Id";
    public final static String INTENT_KEY_START_LOCATION = "startLocation";
    public final static String INTENT_KEY_END_LOCATION = "endLocation";

    private LocatorPath.Location startLocation;
    private LocatorPath.Location endLocation;

    /**
     * Values of pointType; filterPoint cycles between them with modulo 2, so adding a third mode
     * means changing that modulus too.
     */
    private static final int POINT_ALL = 0;
    private static final int POINT_GPS = 1;

    private int pointType = POINT_ALL;

    /**
     * Stays -1 when the intent has no extras or no path id extra.
     */
    private long pathId = -1;
    private LocatorMapFragment baiduMapFragment;
    private LocatorGoogleMapFragment googleMapFragment;

    private SeeJourneyContract.Presenter presenter;

    @BindView(R.id.tv_point_type)
    TextView tvPointType;

    /**
     * Active means not yet destroyed, so this turns false once the activity is destroyed.
     */
    @Override
    public boolean isActive() {
        return !isDestroyed();
    }

    @Override
    public void bindPresenter(SeeJourneyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Starts empty, so a tap on the label before data arrives draws an empty list instead of
     * failing; showDetailPath replaces the whole list.
     */
    List<DetailPathSegment> allPathSegments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_see_journey);

        ButterKnife.bind(this);

        // Extras are optional; without them pathId stays -1 and both locations stay null, so
        // onResume skips centering.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            pathId = extras.getLong(INTENT_KEY_PATH_ID, -1);
            startLocation = extras.getParcelable(INTENT_KEY_START_LOCATION);
            endLocation = extras.getParcelable(INTENT_KEY_END_LOCATION);
        }

        //初始化Presenter
        bindPresenter(new SeeJourneyPresenter(this));
        // The presenter must be bound before this call because initView ends with
        // presenter.fetchDetailPath.
        initView();
    }

    //初始化View
    private void initView() {
        mToolbar.setNavigationOnClickListener(view ->
                onBackPressed()
        );

        // This choice decides which fragment field is non-null for the rest of the activity; the
        // first fragment uses the platform fragment manager, the second the support fragment
        // manager.
        if (PreferencesUtil.isChinaUser()) {
            baiduMapFragment = new LocatorMapFragment();
            ActivityUtil.addFragmentToActivity(this.getFragmentManager(), baiduMapFragment, R.id.fragment_container);
        } else {

            googleMapFragment = new LocatorGoogleMapFragment();
            ActivityUtil.addFragmentToActivity(this.getSupportFragmentManager(), googleMapFragment, R.id.fragment_container);
        }

        //获取行程轨迹数据
        presenter.fetchDetailPath(pathId);
    }

    @OnClick(R.id.tv_point_type)
    void filterPoint() {
        List<DetailPathSegment> list = new ArrayList<>();
        // Flips between 0 and 1. Example: from POINT_ALL the first tap sets 1 and shows only GPS
        // points, and the second tap sets 0 and redraws everything.
        pointType = (pointType + 1) % 2;
        if (pointType == POINT_ALL) {
            list.addAll(allPathSegments);
            tvPointType.setText(R.string.all_points);
        } else {
            // Keeps only segments whose getGps() equals 1; the others are left out of the drawn
            // list but stay in allPathSegments.
            for (DetailPathSegment segment : allPathSegments) {
                if (segment.getGps() == 1) {
                    list.add(segment);
                }
            }
            tvPointType.setText(R.string.gps_points);
        }

        // Redraws the chosen list in the same color showDetailPath uses, on whichever map fragment
        // was created.
        if (baiduMapFragment != null) {
            baiduMapFragment.drawPath(list, Color.parseColor("#CB1313"));
        } else if (googleMapFragment != null) {
            googleMapFragment.drawPath(list, Color.parseColor("#CB1313"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //设置中心点
        if (startLocation != null) {
            // Runs on every resume, not just the first; the first fragment zooms to level 20 and
            // the other fits its view instead.
            if (baiduMapFragment != null) {
                baiduMapFragment.setCenterCoordinate(startLocation.getLat(), startLocation.getLng());
                baiduMapFragment.setZoom(20);
            } else {
                googleMapFragment.setCenterCoordinate(startLocation.getLat(), startLocation.getLng());
                googleMapFragment.viewToFit();
            }
        }
    }

    @Override
    public void showDetailPath(List<DetailPathSegment> allPathSegments) {
        // Stored so filterPoint can rebuild either list later; this draw shows all points whatever
        // the label currently says.
        this.allPathSegments = allPathSegments;

        //画上轨迹
        if (baiduMapFragment != null) {
            baiduMapFragment.drawPath(allPathSegments, Color.parseColor("#CB1313"));
        } else {
            googleMapFragment.drawPath(allPathSegments, Color.parseColor("#CB1313"));
        }
    }

    @Override
    public void showError(Exception exception) {
        // Every fetch failure shows the same generic dialog; the exception's details are not
        // shown.
        new MaterialDialog.Builder(SeeJourneyActivity.this)
                .title(R.string.error)
                .content(R.string.response_failed)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips cancelling when the presenter was never bound or has already been
        // cleared.
        if (presenter != null) {
            presenter.cancelRequests(this, true);
            presenter = null;
        }
    }
}
