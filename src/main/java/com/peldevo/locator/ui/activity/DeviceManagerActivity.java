/*
 * Lists the user's bound locator devices and lets the user rename, unbind and add them. The
 * presenter loads the list, which is kept both in allDeviceInfo and in the adapter. Rename and
 * unbind store the row position, send a request, and the matching success callback then edits that
 * row. Adding a device runs a repeating Bluetooth scan through BluetoothHandler that refreshes the
 * search dialog every two seconds until the dialog closes or the activity is destroyed. A finished
 * pair arrives as an EventBus event, delivered only between onStart and onStop, and reloads the
 * list; leaving returns the list to the caller.
 */
package com.peldevo.locator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.bluetooth.KeyPeripheral;
import com.peldevo.locator.bluetooth.LocatorPairCenter;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.bluetooth.VKPeripheral;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.model.SimpleDevice;
import com.peldevo.locator.presenter.DeviceManagerContract;
import com.peldevo.locator.presenter.DeviceManagerPresenter;
import com.peldevo.locator.ui.adapter.DeviceAdapter;
import com.peldevo.locator.ui.base.CellData;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.ui.widget.APNConfigureDialog;
import com.peldevo.locator.ui.widget.DeviceSearchDialog;
import com.peldevo.locator.ui.widget.PairStatusDialog;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerActivity extends VKBaseActivity implements
        DeviceManagerContract.View {

    /**
     * Result extra key; finishWithResult puts the full device list under it as a parcelable array
     * list.
     */
    public static final String DATA_ALL_DEVICE_INFO = "allDeviceInfo";

    @BindView(R.id.container)
    CoordinatorLayout mContainer;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.device_list)
    RecyclerView mDeviceList;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    private DeviceSearchDialog searchDialog;
    private BluetoothHandler handler;

    private DeviceAdapter mDeviceAdapter;

    /**
     * Replaced with a new dialog for each pairing run in bindProcess.
     */
    PairStatusDialog pairStatusDialog;

    private APNConfigureDialog mConfigureAPNDialog;

    private DeviceManagerContract.Presenter presenter;

    /**
     * Row of the pending rename; -1 until the first rename is sent, read back by
     * showUpdateSuccess.
     */
    private int modifiedPosition = -1;

    /** Name of the last rename sent; showUpdateSuccess writes it into the row's item. */
    private String modifiedName;

    /**
     * Mirror of the last list from the presenter, indexed like the adapter rows; showDeleteDialog
     * reads alert values from it and finishWithResult returns it.
     */
    private ArrayList<DeviceInfo> allDeviceInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        ButterKnife.bind(this);
        // The presenter must be set before initView, because the method reference
        // presenter::fetchAllDevices there is evaluated at once, and before the first fetch.
        bindPresenter(new DeviceManagerPresenter(this));

        /* ----- 蓝牙操作 ----- */
        handler = new BluetoothHandler(this);
        /* ----- 蓝牙操作结束 ----- */

        initView();
        // The spinner is shown before the first fetch; dismissRefresh clears it.
        showRefresh();
        presenter.fetchAllDevices();
    }

    private void initView() {
        // Toolbar navigation goes through finishWithResult, so the caller gets the list just as
        // with the back key.
        mToolbar.setNavigationOnClickListener(v -> finishWithResult());
        mDeviceAdapter = new DeviceAdapter();
        mDeviceAdapter.setOnRenameButtonClickListener(this::showRenameDialog);
        mDeviceAdapter.setOnDeleteButtonClickListener(this::showDeleteDialog);
        mDeviceAdapter.setOnLongPressListener(this::showDeleteDialog);
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        mDeviceList.setAdapter(mDeviceAdapter);
        // Pull-to-refresh reloads through the same presenter call as onCreate.
        refresh.setOnRefreshListener(presenter::fetchAllDevices);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(DATA_ALL_DEVICE_INFO,
                allDeviceInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Row of the pending unbind; set in deleteCell and used by showUnBindSuccess to drop that row
     * from both lists.
     */
    private int deletePosition = -1;

    private void showDeleteDialog(CellData cellData, int position) {
        // A position outside allDeviceInfo shows no dialog at all.
        if (allDeviceInfo.size() > position) {
            // Unbinding is offered only when the device's alert value equals 1; any other value
            // shows an error dialog with only a cancel button.
            if (allDeviceInfo.get(position).getAlert() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title_delete_device);
                builder.setMessage(R.string.hint_delete_device);
                builder.setNegativeButton(R.string.hint_cancel, (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton(R.string.hint_finish, (dialog, which) ->
                        deleteCell(cellData, position));
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.unpair_requeirement);
                builder.setNegativeButton(R.string.hint_cancel, (dialog, which) -> dialog.dismiss());
                builder.show();
            }
        }

    }

    /**
     * Only DeviceInfo cells are unbound; the position is stored first because the success callback
     * gets no row argument.
     */
    private void deleteCell(CellData cellData, int deletePosition) {
        if (cellData instanceof DeviceInfo) {
            this.deletePosition = deletePosition;
            presenter.unBindLocator(((DeviceInfo) cellData).getImei());
        }
    }

    /**
     * The current name is shown as the hint. Blank or whitespace-only input closes the dialog with
     * no change. The new name is written into the item once the server has saved it. The
     * device's own update interval is sent along, so a rename keeps it.
     */
    private void showRenameDialog(CellData cellData, int position) {
        // The cast assumes the adapter passes DeviceInfo cells here.
        DeviceInfo device = (DeviceInfo) cellData;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_text, null);
        EditText editText = view.findViewById(R.id.edit_text);
        editText.setHint(device.getName());
        builder.setTitle(R.string.title_rename);
        builder.setView(view);
        builder.setNegativeButton(R.string.hint_cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.hint_finish, (dialog, which) -> {
            String editString = editText.getText().toString().trim();
            if (TextUtils.equals(editString, "")) {
                return;
            }
            // Both fields are set before the request so that the success callback can find the
            // row; a second rename before the reply overwrites them.
            modifiedPosition = position;
            modifiedName = editString;
            presenter.updateLocatorInfo(device.getImei(), editString, device.getTx_intr(), true);
        });
        builder.show();
    }

    /**
     * One search dialog is reused, but its listeners are set again on every tap. The WHAT_SEARCH
     * loop started below runs until the dialog's dismiss listener or onDestroy removes it.
     */
    @OnClick(R.id.fab)
    void toAddDevice() {
        if (searchDialog == null) {
            searchDialog = new DeviceSearchDialog(this);
        }
        searchDialog.setOnDismissListener(dialog ->
                handler.removeMessages(BluetoothHandler.WHAT_SEARCH));
        searchDialog.setOnBindBtnClickListener((key, locator) -> {
            if (key == null || locator == null) {
                Toast.makeText(this, R.string.please_select_device,
                        Toast.LENGTH_SHORT).show();
            } else {
                // China users pair at once; others first go through apnConfigure, whose done
                // callback then calls bindProcess.
                if (PreferencesUtil.isChinaUser()) {
                    bindProcess(locator, key);
                } else {
                    apnConfigure(locator, key);
                }
            }
        });
        searchDialog.showOrDismiss();
        // Kicks off the first scan tick immediately; handleMessage keeps it going.
        handler.sendEmptyMessage(BluetoothHandler.WHAT_SEARCH);
    }

    void bindProcess(LocatorPeripheral locator, KeyPeripheral key) {
        // If pairLocatorAndKey returns false, the move-closer hint is shown instead of pairing.
        if (BluetoothCenter.getInstance().pairLocatorAndKey(locator, key)) {
            // While a pairing run is already in progress, only an error dialog is shown and
            // nothing new starts.
            if (LocatorPairCenter.defaultCenter().isWorking()) {
                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .positiveText(R.string.alert_button_ok)
                        .theme(Theme.LIGHT)
                        .show();
                return;
            }

            // The status dialog appears before pairing starts; afterwards the search and APN
            // dialogs are closed if open.
            pairStatusDialog = new PairStatusDialog(this);
            pairStatusDialog.show();

            LocatorPairCenter.defaultCenter().pair(key, locator);

            if (searchDialog != null) {
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
            }
            if (mConfigureAPNDialog != null) {
                if (mConfigureAPNDialog.isShowing()) {
                    mConfigureAPNDialog.dismiss();
                }
            }

        } else {
            new MaterialDialog.Builder(this).title(R.string.alert_be_close_to_device)
                    .positiveText(R.string.alert_button_ok)
                    .theme(Theme.LIGHT)
                    .show();
        }
    }

    void apnConfigure(LocatorPeripheral locator, KeyPeripheral key) {
        // A new APN dialog each time; the field keeps the latest so that bindProcess can close it.
        mConfigureAPNDialog = new APNConfigureDialog(this);
        mConfigureAPNDialog.setupDevices(locator, key);
        mConfigureAPNDialog.setOnAPNconfigureDone(() -> {
            mConfigureAPNDialog.dismiss();
            bindProcess(locator, key);
        });
        mConfigureAPNDialog.show();
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                // showOrDismiss toggles the dialog; here, as in onBackPressed, it is called only
                // while the dialog is showing.
                searchDialog.showOrDismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search dialog; only otherwise does it leave with the result.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.showOrDismiss();
        } else {
            finishWithResult();
        }
    }

    public void showRefresh() {
        // The change is posted to the view's queue; the checks skip the call while unbound or
        // already refreshing.
        if (refresh != null && !refresh.isRefreshing()) {
            refresh.post(() -> refresh.setRefreshing(true));
        }
    }

    @Override
    public void showError(Exception e) {
        // The exception is not read, so showUpdateFailed can pass null.
        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(R.string.response_failed)
                .show();
        dismissRefresh();
    }

    @Override
    public void dismissRefresh() {
        if (refresh != null && refresh.isRefreshing()) {
            refresh.post(() -> refresh.setRefreshing(false));
        }
    }

    @Override
    public void showAllDevices(List<DeviceInfo> data) {
        // The mirror is cleared and refilled rather than replaced, so the same list object stays
        // in use.
        allDeviceInfo.clear();
        allDeviceInfo.addAll(data);
        mDeviceAdapter.refreshData(data);
    }

    @Override
    public void showUpdateSuccess() {
        Log.d("Test", "showUpdateSuccess: ");
        // Only the renamed row gets the new name and is redrawn.
        allDeviceInfo.get(modifiedPosition).setName(modifiedName);
        mDeviceAdapter.notifyItemChanged(modifiedPosition);
    }

    @Override
    public void showUpdateFailed(int status) {
        Log.d("Test", "showUpdateFailed: status --> " + status);
        // Only status -1 shows the error dialog; other failure statuses are just logged.
        if (status == -1) {
            showError(null);
        }
    }

    @Override
    public void showUnBindSuccess() {
        // Removes the row at the same index from the adapter's cells and from the mirror, keeping
        // the two aligned.
        mDeviceAdapter.getCellData().remove(deletePosition);
        mDeviceAdapter.notifyItemRemoved(deletePosition);
        allDeviceInfo.remove(deletePosition);
    }

    @Override
    public boolean isActive() {
        // Reports the view as usable until the activity is destroyed, even while it is stopped.
        return !isDestroyed();
    }

    /**
     * Static with a weak reference, so queued scan messages do not hold the activity itself.
     */
    private static class BluetoothHandler extends Handler {
        public static final int WHAT_SEARCH = 233;

        private WeakReference<DeviceManagerActivity> activity;

        public BluetoothHandler(DeviceManagerActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SEARCH) {
                activity.get().searchDevice();
                // Each tick schedules the next one 2000 ms later, so the scan repeats until
                // WHAT_SEARCH is removed from the queue.
                sendEmptyMessageDelayed(WHAT_SEARCH, 2000);
            }
        }
    }

    private void searchDevice() {
        if (searchDialog != null) {
            // Rebuilds the dialog's rows from the scanner's current list on each tick and marks
            // every peripheral as not connected.
            List<VKPeripheral> scannedList
                    = BluetoothCenter.getInstance().scannedList();
            List<CellData> combList = new ArrayList<>();
            for (VKPeripheral vk : scannedList) {
                SimpleDevice device = new SimpleDevice();
                device.setPeripheral(vk);
                device.setName(vk.getDevice().getName());
                device.setConnected(false);
                combList.add(device);
            }
            searchDialog.refreshData(combList);
        }
    }

    @Override
    public void bindPresenter(DeviceManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PairDone(PairEvent event) {
        // Only this one type and event pair reloads the list; other pair events are ignored.
        if (event.type == 1 && event.event == 105) {
            presenter.fetchAllDevices();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so pair events that arrive while stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Cancels the presenter's pending requests tied to this activity.
            presenter.cancelRequests(this, true);
        }
        // The search loop ends with the screen, also when the search dialog is still open.
        handler.removeMessages(BluetoothHandler.WHAT_SEARCH);
    }
}
