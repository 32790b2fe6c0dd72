/*
 * Shows a device's journeys as a refreshable list grouped under date header rows, with a floating
 * date bar over the top that tracks the first visible row. onCreate reads the device id from the
 * intent extras, creates the presenter and builds the list, which immediately starts a fetch. The
 * presenter answers through showAllPath, showError, showPathDeleted and dismissRefresh. A delete
 * click stores the row position and asks the presenter to delete by path id, and showPathDeleted
 * later removes rows using that stored position. Address update events from the bus redraw the
 * list, and destruction unregisters from the bus and cancels pending requests.
 */
package com.peldevo.locator.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.R;
import com.peldevo.locator.event.AddressUpdateEvent;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.model.SimpleDate;
import com.peldevo.locator.presenter.JourneyManagerContract;
import com.peldevo.locator.presenter.JourneyManagerPresenter;
import com.peldevo.locator.ui.adapter.JourneyAdapter;
import com.peldevo.locator.ui.base.CellData;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.TimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JourneyManageActivity extends VKBaseActivity implements JourneyManagerContract.View {
    public static final String INTENT_KEY_DEVICE_IMEI = "imei";

    private String imei = "";
    private JourneyManagerContract.Presenter presenter;
    private JourneyAdapter journeyAdapter;
    /**
     * Adapter index of the first visible row; the floating bar shows its date, and the row after
     * it is checked for a date header.
     */
    private int currentPosition = 0;
    /**
     * Position of the last row whose delete was requested, kept until the presenter confirms the
     * deletion; it is -1 until a path row's delete is clicked.
     */
    private int deletedPosition = -1;
    /**
     * Height of the floating bar, read again each time the scroll state changes so it reflects the
     * laid-out size.
     */
    private int suspensionHeight;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.journey_list)
    RecyclerView journeyList;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tv_date)
    TextView suspensionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_manage);
        ButterKnife.bind(this);
        // Registering before the first fetch means address events during the initial load are
        // already received.
        EventBus.getDefault().register(this);
        if (getIntent().getExtras() != null) {
            // Without the extra the id stays empty and is still passed to the presenter.
            imei = getIntent().getExtras().getString(INTENT_KEY_DEVICE_IMEI, "");
        }
        // The presenter must exist before initView, which calls fetchAllJourney on it.
        bindPresenter(new JourneyManagerPresenter(this));
        initView();
    }

    private void initView() {
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        journeyAdapter = new JourneyAdapter();
        journeyAdapter.setOnDeleteButtonClickListener((data, position) -> {
            deleteCell(data, position);
        });
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        journeyList.setLayoutManager(linearLayoutManager);
        journeyList.setAdapter(journeyAdapter);
        refresh.setOnRefreshListener(() -> presenter.fetchAllJourney(imei));
        // Shows the spinner before the first fetch, just as a pull to refresh would.
        showRefresh();
        presenter.fetchAllJourney(imei);
        journeyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                suspensionHeight = suspensionBar.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 如果 suspensionBar 下方的下一项是日期标题，滑动时让 suspensionBar 随之上移，
                // 直观上看是被推出去的（即文字在向上移动，而不是向下移动）
                if (journeyAdapter.getItemViewType(currentPosition + 1) == R.layout.item_date) {
                    View view = linearLayoutManager.findViewByPosition(currentPosition + 1);
                    if (view != null) {
                        // Example: with a bar height of 48 and the next header's top at 30, this
                        // gives setY(-18), so the bar slides up as the header pushes into it; at a
                        // top of 60 the bar stays at 0.
                        if (view.getTop() <= suspensionHeight) {
                            suspensionBar.setY(-(suspensionHeight - view.getTop()));
                        } else {
                            suspensionBar.setY(0);
                        }
                    }
                }
                if (currentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                    // A new first row means the bar must be reset and show that row's date.
                    currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // 此时悬浮条已被推出当前界面，需要再拉回来，否则之后滑动 RecyclerView 时悬浮条会一直停留在该位置
                    suspensionBar.setY(0);
                    updateSuspensionBar();
                }
            }
        });
    }

    private void updateSuspensionBar() {
        // Only date header cells change the text; when the first visible row is a path, the bar
        // keeps the last date it showed.
        if (journeyAdapter.getCellData().size() > currentPosition) {
            CellData cellData = journeyAdapter.getCellData().get(currentPosition);
            if (cellData instanceof SimpleDate) {
                // The stored time is multiplied by 1000 before formatting.
                suspensionBar.setText(TimeUtil.format(((SimpleDate) cellData).getTime() * 1000L));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddressUpdateEvent event) {
        journeyAdapter.notifyDataSetChanged();
    }

    private void deleteCell(CellData cellData, int position) {
        // Only path rows trigger a delete; other cell types are ignored.
        if (cellData instanceof LocatorPath) {
            presenter.deleteJourney(((LocatorPath) cellData).getId());
            deletedPosition = position;
        }
    }

    @Override
    public void bindPresenter(JourneyManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAllPath(List<CellData> cellDataList) {
        journeyAdapter.refreshData(cellDataList);
        updateSuspensionBar();
    }

    @Override
    public void showError(Exception e) {
        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(R.string.response_failed)
                .show();
        dismissRefresh();
    }

    public void showRefresh() {
        if (refresh == null || refresh.isRefreshing()) return;
        // Posting defers the change until the layout can draw it, and the early return skips a
        // redundant change.
        refresh.post(() -> refresh.setRefreshing(true));
    }

    @Override
    public void dismissRefresh() {
        if (refresh == null || !refresh.isRefreshing()) return;
        refresh.post(() -> refresh.setRefreshing(false));
    }

    @Override
    public void showPathDeleted() {
        Log.d("Test", "showPathDeleted: -->");
        // Removes the deleted row and then the row directly above it. Removing the higher index
        // first keeps deletedPosition - 1 pointing at the same cell. Example: a deletedPosition of
        // 5 removes index 5, then index 4.
        journeyAdapter.getCellData().remove(deletedPosition);
        journeyAdapter.getCellData().remove(deletedPosition - 1);
        journeyAdapter.notifyItemRemoved(deletedPosition);
        journeyAdapter.notifyItemRemoved(deletedPosition - 1);
    }

    @Override
    public boolean isActive() {
        // Tells the presenter whether the screen can still take callbacks.
        return !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancels in-flight requests, then drops the presenter reference.
        if (presenter != null){
            presenter.cancelRequests(this, true);
            presenter = null;
        }
    }
}
