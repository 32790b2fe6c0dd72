/*
 * Shows one device's locator and key battery levels and its alert state. While resumed it polls
 * the presenter for battery data once a minute, and a tap on the key image starts a Bluetooth scan
 * to refresh the key battery. A caller supplies the device through setCurrentDisplayDeviceInfo,
 * which may run before the view exists; in that case refreshView is deferred until initView runs.
 * The contract callbacks updateBatteryInfo and fetchBatteryInfoFailed apply a fetch's outcome, and
 * key scan results arrive as EventBus events in received_Notification.
 */
package com.peldevo.locator.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.event.BatteryInfoUpdateEvent;
import com.peldevo.locator.event.VKNotification;
import com.peldevo.locator.model.BatteryInfo;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.presenter.LocatorContract;
import com.peldevo.locator.presenter.LocatorPresenter;
import com.peldevo.locator.ui.activity.CurrentAlertActivity;
import com.peldevo.locator.ui.widget.CirclePulseView;
import com.peldevo.locator.ui.widget.PowerCircleBar;
import com.peldevo.locator.utils.ActivityUtil;
import com.peldevo.locator.utils.ConnectUtil;
import com.peldevo.locator.utils.PreferencesUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocatorFragment extends Fragment implements LocatorContract.View {

    private static final String TAG = "LocatorFragment";

    public static final String ARGUMENT_DEVICE_INFO = "deviceInfo";
    @BindView(R.id.iv_locator)
    ImageView mIvLocator;
    @BindView(R.id.iv_key)
    ImageView mIvKey;
    @BindView(R.id.big_power_bar)
    PowerCircleBar mBigPowerBar;
    @BindView(R.id.small_power_bar)
    PowerCircleBar mSmallPowerBar;
    @BindView(R.id.tv_locator_power)
    TextView mTvLocatorPower;
    @BindView(R.id.tv_key_power)
    TextView mTvKeyPower;
    @BindView(R.id.big_pulse)
    CirclePulseView mBigPulse;

    private LocatorContract.Presenter presenter;

    /**
     * Device being displayed; null until the first setCurrentDisplayDeviceInfo call, and most
     * actions return early while it is null.
     */
    private DeviceInfo currentDeviceInfo;
    private UpdateHandler handler;

    /**
     * viewIsReady turns true once initView has bound the views; needUpdateView records a refresh
     * requested before that point so initView can replay it.
     */
    boolean viewIsReady = false, needUpdateView = false;


    public static LocatorFragment newInstance() {
        return new LocatorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // lifetime and not only while its view exists.
        EventBus.getDefault().register(this);

        bindPresenter(new LocatorPresenter(this));
        // Created before any onResume, which posts poll messages to it.
        handler = new UpdateHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_locator, container, false);
        ButterKnife.bind(this, layout);
        initView();
        return layout;
    }

    /**
     * One progress dialog reused across key scans; it is set to null once a scan result or the
     * not-found timeout closes it.
     */
    ProgressDialog updatingBatteryDialog;

    private void initView() {
        mIvLocator.setImageResource(R.drawable.main_gre);
        mIvKey.setImageResource(R.drawable.main_key);

        // Each bar reports its power changes, and the matching label shows the value as a
        // percentage, e.g. 57 becomes "57%".
        mBigPowerBar.setOnPowerChangeListener(power -> mTvLocatorPower.setText(getPower(power)));
        mSmallPowerBar.setOnPowerChangeListener(power -> mTvKeyPower.setText(getPower(power)));

        // Replays a refresh that setCurrentDisplayDeviceInfo requested before the views existed.
        viewIsReady = true;
        if (needUpdateView) {
            needUpdateView = false;
            refreshView();
        }
    }

    /**
     * Status 1 means alerting: a visible red pulse and the red locator image. Statuses 0 and 2
     * restore the green image and hide the pulse; any other value leaves the views unchanged.
     */
    private void changeAlertStatus(int status) {
        // Returns while detached, because the colours are resolved through a Context.
        if (getContext() == null) {
            return;
        }
        switch (status) {
            case 0:
            case 2:
                if (mBigPulse != null) {
                    mBigPulse.setVisibility(View.INVISIBLE);
                }
                mBigPulse.setInnerColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                mBigPulse.setOuterColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                mIvLocator.setImageResource(R.drawable.main_gre);
                break;
            case 1:
                if (mBigPulse != null) {
                    mBigPulse.setVisibility(View.VISIBLE);
                }
                mBigPulse.setInnerColor(ContextCompat.getColor(getContext(), R.color.redPrimaryDark));
                mBigPulse.setOuterColor(ContextCompat.getColor(getContext(), R.color.redPrimary));
                mIvLocator.setImageResource(R.drawable.main_red);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onDestroy drops the presenter, so one is rebuilt here if it is missing.
        if (presenter == null) {
            bindPresenter(new LocatorPresenter(LocatorFragment.this));
        }
        // Clearing pending polls first keeps only one polling chain, even when onResume runs
        // repeatedly.
        handler.removeMessages(UpdateHandler.WHAT_UPDATE_BATTERY);
        // Polling starts only with a network connection; the first fetch runs at once and
        // UpdateHandler repeats it every minute.
        if (ConnectUtil.getInstance().checkHasNetworkConnection()) {
            handler.sendEmptyMessage(UpdateHandler.WHAT_UPDATE_BATTERY);
        }
    }

    @SuppressLint("DefaultLocale")
    private String getPower(int power) {
        return String.format("%d", power) + "%";
    }

    @Override
    public void bindPresenter(LocatorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateBatteryInfo(BatteryInfo batteryInfo) {
        if (batteryInfo != null) {
            int locatorPowerInt = batteryInfo.getLocatorBattery();
            int keyPowerInt = batteryInfo.getKeyBattery();

            // The bars hold float levels, so each int reading is compared as a float and a bar is
            // set only when its value differs.
            float currentLocatorPower = mBigPowerBar.getCurrentPower();
            if (locatorPowerInt != currentLocatorPower) {
                mBigPowerBar.setCurrentPower(locatorPowerInt);
            }

            float currentKeyPower = mSmallPowerBar.getCurrentPower();
            if (keyPowerInt != currentKeyPower) {
                mSmallPowerBar.setCurrentPower(keyPowerInt);
            }


            // The alert status from the battery response is copied into the device, so
            // jumpToAlertNow and later refreshes see the latest value.
            currentDeviceInfo.setAlert(batteryInfo.getAlert());
            changeAlertStatus(batteryInfo.getAlert());
        }
    }

    @Override
    public void fetchBatteryInfoFailed(Exception ex) {
        // No dialog is shown while detached, since building it needs a live Context.
        if (getContext() != null && isActive()) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.error)
                    .content(R.string.response_failed)
                    .show();
        }
    }

    @Override
    public boolean isActive() {
        // Active here means attached to an activity.
        return isAdded();
    }

    @OnClick(R.id.iv_locator)
    void jumpToAlertNow() {
        if (currentDeviceInfo == null) {
            return;
        }
        if (currentDeviceInfo.getAlert() == 1) {
            Bundle bundle = new Bundle();
            //只有在处于报警状态下
            bundle.putString(CurrentAlertActivity.INTENT_KEY_IMEI, currentDeviceInfo.getImei());
            bundle.putString(CurrentAlertActivity.INTENT_KEY_NAME, currentDeviceInfo.getName());
            ActivityUtil.jumpTo(getContext(), CurrentAlertActivity.class, bundle);
        }
    }

    @OnClick(R.id.iv_key)
    void update_key_battery() {
        if (currentDeviceInfo == null) {
            return;
        }
        // Without a paired key MAC there is nothing to scan for.
        String mac_address = currentDeviceInfo.getKey();
        if (mac_address == null) {
            return;
        }
        // The scan reports back as a BatteryInfoUpdateEvent handled in received_Notification; the
        // dialog appears only when the scan actually started.
        boolean scanStarted = BluetoothCenter.getInstance().scanKeyForUpdatingBattery(mac_address);
        if (scanStarted) {
            if (updatingBatteryDialog == null) {
                updatingBatteryDialog = new ProgressDialog(getContext());
                updatingBatteryDialog.setTitle(R.string.notice);
            }
            // A repeat tap while the dialog is up has already made the scan call again, but the
            // visible dialog is left as it is.
            if (updatingBatteryDialog.isShowing()) {
                return;
            }
            updatingBatteryDialog.setMessage(getContext().getString(R.string.updating_key_battery));
            updatingBatteryDialog.setIndeterminate(true);
            updatingBatteryDialog.show();
        }
    }


    /**
     * Called by UpdateHandler on each poll; it does nothing until both a presenter and a device
     * exist.
     */
    public void fetchBatteryInfo() {
        if (presenter != null && currentDeviceInfo != null) {
            presenter.fetchBatteryInfo(currentDeviceInfo.getImei());
        }
    }

    public void setCurrentDisplayDeviceInfo(DeviceInfo deviceInfo) {
        // Only the first device set plays the default notification sound, and only when it is
        // alerting; later calls just replace the device and refresh.
        if (currentDeviceInfo == null) {
            currentDeviceInfo = deviceInfo;
            refreshView();

            if (currentDeviceInfo.getAlert() == 1) {
                Uri currentSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Uses the application context, so playback does not depend on this fragment
                // staying attached.
                Ringtone r = RingtoneManager.getRingtone(LocatorApp
                        .sharedApp()
                        .getApplicationContext(), currentSound);
                r.play();

            }

        } else {
            currentDeviceInfo = deviceInfo;

            refreshView();
        }
    }

    private void refreshView() {
        // Before initView the refresh is only flagged, and initView performs it later.
        if (!viewIsReady) {
            needUpdateView = true;
            return;
        }

        changeAlertStatus(currentDeviceInfo.getAlert());

        // Every refresh fetches battery data as well, in addition to the one-minute poll.
        presenter.fetchBatteryInfo(currentDeviceInfo.getImei());
        // At most one first-time tip is shown per refresh: the first-alert notice takes precedence
        // when the device is alerting, otherwise the battery tip is offered. Each preference is
        // marked right after the dialog is shown so later refreshes can skip it.
        if (currentDeviceInfo.getAlert() == 1 && PreferencesUtil.isFirstAlert()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.notice_tip)
                    .setMessage(R.string.first_alert_message)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .create().show();
            PreferencesUtil.didShowNoticeAfterAlert();
        } else if (PreferencesUtil.isFirstTimeShowBatteryUpdateTip()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.notice_tip)
                    .setMessage(R.string.first_battery_tip)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .create().show();
            PreferencesUtil.didShowBatteryUpdateTip();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling chain; onResume restarts it.
        handler.removeMessages(UpdateHandler.WHAT_UPDATE_BATTERY);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancels outstanding requests and clears the field, which makes fetchBatteryInfo return
        // without fetching afterwards.
        if (presenter != null) {
            presenter.cancelRequests(getContext(), true);
            presenter = null;
        }
    }

    /**
     * Static, with only a weak reference, so queued poll messages do not keep the fragment
     * reachable. The no-argument Handler constructor ties it to the looper of the thread that runs
     * onCreate.
     */
    private static class UpdateHandler extends Handler {

        /**
         * Message code that marks a battery poll; removeMessages uses it to cancel pending polls.
         */
        public static final int WHAT_UPDATE_BATTERY = 233333;

        private final WeakReference<LocatorFragment> reference;

        private UpdateHandler(LocatorFragment locatorFragment) {
            reference = new WeakReference<>(locatorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each poll fetches and then schedules the next one 60000 ms (one minute) later, so
            // polling continues until the message is removed.
            if (msg.what == WHAT_UPDATE_BATTERY) {
                reference.get().fetchBatteryInfo();
                sendEmptyMessageDelayed(WHAT_UPDATE_BATTERY, 60000);
            }
        }
    }


    /**
     * Delivered on the main thread, which the dialog and bar updates require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void received_Notification(VKNotification notification) {
        if (notification instanceof BatteryInfoUpdateEvent) {
            BatteryInfoUpdateEvent event = (BatteryInfoUpdateEvent) notification;

            // A null MAC means no paired key was found: the dialog switches to that message and
            // closes after 3000 ms.
            if (event.mac_address == null) {
                if (updatingBatteryDialog != null) {
                    updatingBatteryDialog.setMessage(getContext().getString(R.string.no_paired_key_found));
                    // The delayed close runs on UpdateHandler, but a posted Runnable does not
                    // carry the poll code, so removeMessages in onPause leaves it queued.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A second timeout within the 3 s finds the dialog already closed.
                            if (updatingBatteryDialog == null) {
                                return;
                            }
                            updatingBatteryDialog.setIndeterminate(false);
                            updatingBatteryDialog.dismiss();
                            updatingBatteryDialog = null;
                        }
                    }, 3000);
                }
            } else {
                String mac_address = event.mac_address;
                int battery = event.battery;
                // The key bar is updated and the dialog closed only when the MAC matches this
                // device's key, ignoring case; a device without a paired key matches none.
                if (currentDeviceInfo != null && mac_address.equalsIgnoreCase(currentDeviceInfo.getKey())) {
                    // The key's reading replaces the small bar's value directly, without going
                    // through the presenter.
                    mSmallPowerBar.setCurrentPower(battery);
                    if (updatingBatteryDialog != null) {
                        updatingBatteryDialog.setIndeterminate(false);
                        updatingBatteryDialog.dismiss();
                        updatingBatteryDialog = null;
                    }
                }
            }
        }
    }

}
