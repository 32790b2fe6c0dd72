/*
 * Hosts the main screen, which swaps one of three fragments into a single container: a locator
 * view when the account has devices, a no-locator view when the device list is empty, and a
 * no-connection view when offline or when a fetch fails. Each resume runs refresh_activity. It
 * either uses the device the settings screen left as current or refetches the device list through
 * PublicResource. While the activity is started, EventBus events for pairing, device selection,
 * status and network changes update the same fragment fields, title and toolbar icon.
 */
package com.peldevo.locator.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.litesuits.android.log.Log;
import com.peldevo.locator.R;
import com.peldevo.locator.event.ChangeSelectEvent;
import com.peldevo.locator.event.NetworkStatusEvent;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.event.StatusEvent;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.ui.fragment.LocatorFragment;
import com.peldevo.locator.ui.fragment.NoConnectionFragment;
import com.peldevo.locator.ui.fragment.NoLocatorFragment;
import com.peldevo.locator.ui.widget.NoticeTipDialog;
import com.peldevo.locator.ui.widget.PairStatusDialog;
import com.peldevo.locator.utils.ActivityUtil;
import com.peldevo.locator.utils.ConnectUtil;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends VKBaseActivity {
    private static final String TAG = "MainActivity";
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_title) TextView tvTitle;
    /**
     * Device shown in the title and handed to the settings screen. It is taken from
     * PublicResource's current device, so it can be null when none is selected.
     */
    private DeviceInfo currentDeviceInfo;
    /**
     * Update time handed back by the settings screen, read with a default of 1 when the extra is
     * absent.
     */
    private int currentUpdateTime;
    /**
     * Set by onActivityResult and consumed by the next refresh_activity, which then skips the list
     * fetch and uses currentDeviceInfo directly.
     */
    private boolean returningWithResult = false;
    /**
     * The three fragment fields record which screen the container shows. Each branch that shows
     * one sets the other two to null, and a non-null, attached field lets the same instance be
     * reused instead of recreated.
     */
    private LocatorFragment locatorFragment;
    private NoConnectionFragment noConnectionFragment;
    private NoLocatorFragment noLocatorFragment;
    /**
     * Request code for the settings screen; onActivityResult takes the returned device and update
     * time only for this code.
     */
    public static final int REQUEST_SETTING = 2333;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // initView inflates the toolbar menu, which refresh_tool_bar_item later reads by index, so
        // it must run before any refresh.
        initView();
        // The flag is cleared only inside the delayed task, so the notice shows again on a later
        // launch if that task never runs or finds this screen already closed.
        if (PreferencesUtil.isFirstLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    // Skips the dialog if the activity closed during the 1500 ms wait, since a
                    // dialog needs a live window.
                    if (isFinishing() || isDestroyed()) return;
                    new NoticeTipDialog(MainActivity.this).show();
                    PreferencesUtil.didShowNotice();
                }
            }, 1500);
        }
    }

    private void refresh_tool_bar_item() {
        // Reads the first item of the menu inflated in initView and swaps its icon for an alert
        // version while PublicResource reports an alert on another device.
        MenuItem settingsItem = toolbar.getMenu().getItem(0);
        if (PublicResource.getInstance().does_other_device_alert()) {
            settingsItem.setIcon(R.drawable.icon_setting_alert);
        } else {
            settingsItem.setIcon(R.drawable.ic_settings_white_24dp);
        }
    }

    // 初始化view
    private void initView() {
        toolbar.inflateMenu(R.menu.menu_main);
        // Any menu item opens settings and passes the current device, possibly null, as a
        // parcelable. The answer comes back to onActivityResult under REQUEST_SETTING.
        toolbar.setOnMenuItemClickListener(item -> {
            Bundle b = new Bundle();
            b.putParcelable(SettingActivity.INTENT_KEY_CURRENT_DEVICE, currentDeviceInfo);
            Intent i = new Intent(this, SettingActivity.class);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_SETTING);
            return true;
        });
        // Asks only when fine location or Bluetooth is missing; the answer arrives in
        // onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is checked, which is fine location in the array requested in
            // initView. An empty result, as when the request is interrupted, counts as refused and
            // shows the same warning.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.push_notification_may_influenced, Toast.LENGTH_LONG)
                     .show();
            }
        } else {
            // Any other request code also shows the warning.
            Toast.makeText(this, R.string.push_notification_may_influenced, Toast.LENGTH_LONG)
                 .show();
        }
    }

    /**
     * Holds the callback of the list fetch in progress. While it is non-null,
     * judgeIsExistedLocator starts no second fetch; both outcomes set it back to null so a later
     * call can fetch again.
     */
    PublicResource.FetchDeviceListResult working_callback;

    private void judgeIsExistedLocator() {
        if (working_callback == null) {
            working_callback = new PublicResource.FetchDeviceListResult() {
                @Override public void onGetResult(List<DeviceInfo> infos) {
                    Log.e("ACT log", "did judge locator");
                    // A non-empty list shows the locator view titled with PublicResource's current
                    // device; an empty list shows the no-locator view.
                    if (infos.size()>0) {//存在定位器
                        //设备已经存在
                        currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();
                        //设置标题为定位器昵称
                        tvTitle.setText(currentDeviceInfo.getName());
                        // An attached locator fragment is kept and only given the new device, so
                        // repeated fetches don't rebuild the screen.
                        if (locatorFragment==null || locatorFragment.isDetached()) {
                            //创建定位器界面
                            locatorFragment = LocatorFragment.newInstance();
                            //设置显示
                            ActivityUtil.replaceFragment(getSupportFragmentManager(), locatorFragment, R.id.fragment_container);
                        }
                        noLocatorFragment = null;
                        noConnectionFragment = null;
                        if (currentDeviceInfo!=null){
                            locatorFragment.setCurrentDisplayDeviceInfo(currentDeviceInfo);
                        }
                        refresh_tool_bar_item();
                    } else {//不存在定位器
                        tvTitle.setText(R.string.title_locator);
                         //创建无定位器界面
                        if (noLocatorFragment == null || noLocatorFragment.isDetached()) {
                            noLocatorFragment = NoLocatorFragment.newInstance();
                            ActivityUtil.replaceFragment(getSupportFragmentManager(), noLocatorFragment,
                                R.id.fragment_container);
                        }
                        locatorFragment = null;
                        noConnectionFragment = null;
                    }
                    refresh_tool_bar_item();
                    // Cleared last, so a new fetch can start only once this result has been
                    // applied.
                    working_callback = null;
                }

                // A failed fetch shows the no-connection view, the same as having no network.
                @Override public void onFail(Exception e) {
                    Toast.makeText(MainActivity.this, R.string.response_failed, Toast.LENGTH_SHORT).show();
                    handleNoConnect();
                    working_callback = null;
                }
            };
            PublicResource.getInstance().refreshListWithResults(false, working_callback);
        }
    }

    //当跳转至其他activity完成后返回相应的回调
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this before onPostResume, so the values stored here are what the
        // following refresh_activity uses.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();
            // Falls back to 1 when the settings screen put no update time in the intent.
            currentUpdateTime = data.getIntExtra(SettingActivity.INTENT_KEY_CURRENT_UPDATE_TIME, 1);
            returningWithResult = true;
        }
        // Checked for any request code. A logout result opens the login screen and finishes this
        // one.
        if (resultCode == SettingActivity.RESULT_LOGOUT) {//注销登陆
            ActivityUtil.jumpTo(this, LoginActivity.class);
            finish();
        }
    }

    //刷新activity
    public void refresh_activity() {
        // With no network, the no-connection view is shown at once and a list fetch is still
        // started. If that fetch succeeds, the matching device view replaces it; if it fails, the
        // no-connection view stays.
        if (!ConnectUtil.getInstance().checkHasNetworkConnection()) {
            handleNoConnect();
            runOnUiThread(() -> judgeIsExistedLocator());
            return;
        }
        Log.e("ACT log", "refresh activity");
        // After settings returned OK, the device it left as current decides the view without a
        // fetch. Null means none is selected, so the no-locator view is shown.
        if (returningWithResult) {//如果携带结果返回
            Log.e("ACT LOG", "RETURN WITH RESULT == true");
            //重新改变当前定位器相关信息[如果当前定位器不存在(即被删除了...)]
            if (currentDeviceInfo == null) {
                //无定位器状态
                if (noLocatorFragment == null || noLocatorFragment.isDetached()) {
                    //新建无定位器界面
                    noLocatorFragment = NoLocatorFragment.newInstance();
                    //设置显示
                    ActivityUtil.replaceFragment(getSupportFragmentManager(), noLocatorFragment, R.id.fragment_container);
                }
                locatorFragment = null;
                noConnectionFragment = null;
                //设置标题
                tvTitle.setText(R.string.title_locator);
            } else {
                //如果定位器存在
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null || locatorFragment == null || locatorFragment.isDetached()) {
                    //新建定位器界面
                    locatorFragment = LocatorFragment.newInstance();
                    //设置显示
                    ActivityUtil.replaceFragment(getSupportFragmentManager(), locatorFragment, R.id.fragment_container);
                }
                //移除无定位器界面，无网络等数据
                noLocatorFragment = null;
                noConnectionFragment = null;
                //刷新定位器相关数据
                locatorFragment.setCurrentDisplayDeviceInfo(currentDeviceInfo);
                //刷新定位器标题名字
                tvTitle.setText(currentDeviceInfo.getName());
                refresh_tool_bar_item();
            }
        } else {
            //如果非携带数据返回
            Log.e("ACT LOG", "RETURN WITH RESULT == false");
            // Without a settings result, the list is fetched again to pick the view.
            runOnUiThread(() -> judgeIsExistedLocator());
        }
        // Reset so that only the first refresh after a settings result skips the fetch.
        returningWithResult = false;
    }

    @Override protected void onPostResume() {
        super.onPostResume();
        // Every return to the foreground, including the return from settings, rebuilds the view
        // through refresh_activity.
        refresh_activity();
    }

    //无连接状态，设置相对于界面
    private void handleNoConnect() {
        // Reuses an attached no-connection fragment. The other two fields are cleared so
        // NetworkStatusChange can tell that this view is showing.
        if (noConnectionFragment == null || noConnectionFragment.isDetached()) {
            //新建无连接界面
            noConnectionFragment = new NoConnectionFragment();
            ActivityUtil.replaceFragment(getSupportFragmentManager(), noConnectionFragment, R.id.fragment_container);
        }
        locatorFragment = null;
        noLocatorFragment = null;
        tvTitle.setText(R.string.no_connection);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PairDone(PairEvent event){
        // Only type 1 with OperationSuccess refetches the list so the device view can appear;
        // other pair events are ignored.
        if(event.type==1&&event.event==PairEvent.Event.OperationSuccess){
            judgeIsExistedLocator();
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the subscriber methods run only while the
        // screen is visible, on the main thread as their ThreadMode asks.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override protected void onPause() {
        super.onPause();
        NetworkUtils.cancelRequest(this, true);
    }

    /**
     * After a selection change, the locator fragment is put back in the container only if it
     * already exists. The no-locator fragment is likewise put back only if it exists when no
     * device is current; otherwise only the title and toolbar icon change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void didRefreshList(ChangeSelectEvent event){//接收到用户选中了设备
        //设置当前设备信息
        if (PublicResource.getInstance().getCurrentDevice() !=null) {//如果当前设备存在
            currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();
            tvTitle.setText(currentDeviceInfo.getName());
            //如果当前Fragment已经是定位器显示界面
            if (locatorFragment!=null){
                //改变界面显示信息
                locatorFragment.setCurrentDisplayDeviceInfo(currentDeviceInfo);
                //设置显示
                ActivityUtil.replaceFragment(getSupportFragmentManager(), locatorFragment, R.id.fragment_container);
                noLocatorFragment = null;
                noConnectionFragment = null;
            }
        }else {
            //当前无选择定位器
            if (noLocatorFragment!=null){
                //设置显示
                ActivityUtil.replaceFragment(getSupportFragmentManager(), noLocatorFragment, R.id.fragment_container);
                locatorFragment = null;
                noConnectionFragment = null;
            }
            tvTitle.setText(R.string.title_locator);
        }
        refresh_tool_bar_item();
    }

    /**
     * Status events refresh only the title, the shown device and the toolbar alert icon; they
     * never switch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void didReceiveStatusChange(StatusEvent event){
        if (PublicResource.getInstance().getCurrentDevice()!=null){
            currentDeviceInfo = PublicResource.getInstance().getCurrentDevice();
            tvTitle.setText(currentDeviceInfo.getName());
            //如果当前Fragment已经是定位器显示界面
            if (locatorFragment!=null){
                //改变界面显示信息
                locatorFragment.setCurrentDisplayDeviceInfo(currentDeviceInfo);
            }
        }
        refresh_tool_bar_item();
    }

    private void newHandleNoConnection() {
    }

    /**
     * Acts only when a different view is needed. Going online while the no-connection view shows
     * triggers a full refresh, and going offline while a device view shows switches to
     * no-connection; repeated events in the same state do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetworkStatusChange(NetworkStatusEvent event) {
        boolean current_status = event.current_status;
        //初始化页面到无网络，接受到有网络状态，重新加载数据，将场景归位
        if (current_status && noConnectionFragment != null) {
            refresh_activity();
        } else if (!current_status && (locatorFragment != null || noLocatorFragment != null)) {//在展示界面，接受到无网络状态，显示无网络页面
            handleNoConnect();
        }
    }

    PairStatusDialog pairStatusDialog;

    public void begin_pair() {
        // Each call creates and shows a new pairing dialog and keeps the latest one in
        // pairStatusDialog.
        pairStatusDialog = new PairStatusDialog(MainActivity.this);
        pairStatusDialog.show();
    }
}
