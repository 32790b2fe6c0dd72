/*
 * Screen shown while no locator is paired: a shaking locator image, a button that opens a
 * Bluetooth device search dialog, and the steps to pair a chosen key and locator. While the search
 * dialog is open, BluetoothHandler calls searchDevice every 2 seconds to push the current scan
 * list into it, and dismissing the dialog stops that loop. Choosing both devices either pairs at
 * once or, for non-China users, first goes through an APN dialog whose completion callback starts
 * the same pairing in bindProcess.
 */
package com.peldevo.locator.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.bluetooth.KeyPeripheral;
import com.peldevo.locator.bluetooth.LocatorPairCenter;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.bluetooth.VKPeripheral;
import com.peldevo.locator.model.SimpleDevice;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.base.CellData;
import com.peldevo.locator.ui.widget.APNConfigureDialog;
import com.peldevo.locator.ui.widget.DeviceSearchDialog;
import com.peldevo.locator.ui.widget.ShakingLocator;
import com.peldevo.locator.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoLocatorFragment extends Fragment {

    private static final String TAG = "LocatorFragment";

    @BindView(R.id.btn_search_device)
    FrameLayout mBtnSearchDevice;
    @BindView(R.id.no_locator_view)
    LinearLayout mNoLocatorView;
    @BindView(R.id.no_locator_view_locator)
    ShakingLocator locatorView;


    //Bluetooth module
    private static class BluetoothHandler extends Handler {

        /**
         * A weak reference, so delayed messages waiting in the queue do not keep a finished
         * fragment in memory. Once it is cleared, the loop stops re-posting.
         */
        private WeakReference<NoLocatorFragment> fragment;
        public BluetoothHandler(NoLocatorFragment fragment){
            this.fragment = new WeakReference<NoLocatorFragment>(fragment);
        }

        /**
         * Message code for a scan refresh; it is the only code handleMessage acts on.
         */
        public static final int WHAT_SEARCH = 233;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NoLocatorFragment target = fragment != null ? fragment.get() : null;
            if (msg.what == WHAT_SEARCH && target != null) {
                //更新搜索设备
                target.searchDevice();
                // Re-posts itself, so the refresh repeats every 2 seconds until removeMessages
                // runs on dismiss or the fragment is gone.
                this.sendEmptyMessageDelayed(WHAT_SEARCH, 2000L);
            }
        }
    }

    private BluetoothHandler handler = null;
    private DeviceSearchDialog mSearchDialog;
    private APNConfigureDialog mConfigureAPNDialog;

    public static NoLocatorFragment newInstance(){
        Bundle args = new Bundle();
        NoLocatorFragment fragment = new NoLocatorFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so toSearchDevice relies on onCreate having already run.
        handler = new BluetoothHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_locator,container,false);
        ButterKnife.bind(this,rootView);
        initView();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // locatorView is bound in onCreateView, which runs before onResume.
        locatorView.beginToShake();
    }
    @OnClick(R.id.no_locator_view_locator)
    public void tap_the_locator(){
        if(locatorView!=null){
            locatorView.beginToShake();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        locatorView.stopShaking();
    }

    @OnClick(R.id.btn_search_device)
    void toSearchDevice(){
        // A new dialog is made on every click and replaces the previous reference.
        mSearchDialog = new DeviceSearchDialog(getActivity());
        mSearchDialog.showOrDismiss();
        //关闭window事件
        mSearchDialog.setOnDismissListener(dialog -> handler.removeMessages(BluetoothHandler.WHAT_SEARCH));

        mSearchDialog.setOnBindBtnClickListener((KeyPeripheral keyBleDevice, LocatorPeripheral locatorBleDevice) -> {
            // Both a key and a locator must be chosen. Otherwise a toast asks for a selection, and
            // the toast is skipped when the fragment has no context.
            if(keyBleDevice==null || locatorBleDevice == null){
                if (getContext() != null) {
                    Toast.makeText(getContext(),R.string.please_select_device,Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if(PreferencesUtil.isChinaUser()){
                //国内用户直接绑定，不进行APN设置
                bindProcess(locatorBleDevice,keyBleDevice);
            } else {
                //进行APN设置
                apnConfigure(locatorBleDevice, keyBleDevice);
            }
        });
        //开始搜索
        handler.sendEmptyMessage(BluetoothHandler.WHAT_SEARCH);
    }

    //APN设置
    void apnConfigure(LocatorPeripheral locatorBleDevice, KeyPeripheral keyBleDevice){
        mConfigureAPNDialog = new APNConfigureDialog(getActivity());
        mConfigureAPNDialog.setupDevices(locatorBleDevice,keyBleDevice);
        // Runs after the APN setup finishes: it closes this dialog, then pairs the same two
        // devices.
        mConfigureAPNDialog.setOnAPNconfigureDone(()->{
            //关闭当前窗口
            mConfigureAPNDialog.dismiss();
            //进行匹配
            bindProcess(locatorBleDevice,keyBleDevice);
        });
        mConfigureAPNDialog.show();
        if(mSearchDialog!= null && mSearchDialog.isShowing()){
            mSearchDialog.showOrDismiss();
        }
    }

    //匹配过程
    void bindProcess(LocatorPeripheral locatorBleDevice, KeyPeripheral keyBleDevice){
        // A false result from pairLocatorAndKey leads to the alert asking the user to move closer
        // to the device.
        boolean readyToPair = BluetoothCenter.getInstance().pairLocatorAndKey(locatorBleDevice,keyBleDevice);
        if(readyToPair){
            // A pairing already in progress blocks a second one with an error dialog.
            if(LocatorPairCenter.defaultCenter().isWorking()){
                new MaterialDialog.Builder(getContext())
                        .title(R.string.error)
                        .positiveText(R.string.alert_button_ok)
                        .show();
                return;
            }
            // begin_pair is called only when the host is MainActivity; pairing starts either way.
            if(getContext() instanceof MainActivity){
                ((MainActivity) getContext()).begin_pair();
            }

            LocatorPairCenter.defaultCenter().pair(keyBleDevice,locatorBleDevice);

            // Both dialogs are closed once pairing starts, whichever path led here.
            if(mSearchDialog!=null && mSearchDialog.isShowing()){
                mSearchDialog.dismiss();
            }
            if(mConfigureAPNDialog!=null && mConfigureAPNDialog.isShowing()){
                mConfigureAPNDialog.dismiss();
            }

        } else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.alert_be_close_to_device)
                    .positiveText(R.string.alert_button_ok)
                    .show();
        }

    }

    //搜索设备
    public void searchDevice(){
        // Does nothing while no search dialog has been made. Each refresh rebuilds the whole list
        // from scannedList() and marks every entry as not connected.
        if(mSearchDialog!=null){
            List<CellData> connectableDevices = new ArrayList<>();
            for(VKPeripheral peripheral : BluetoothCenter.getInstance().scannedList()){
                SimpleDevice simpleDevice = new SimpleDevice();
                simpleDevice.setPeripheral(peripheral);
                simpleDevice.setName(peripheral.getDevice().getName());
                simpleDevice.setConnected(false);
                connectableDevices.add(simpleDevice);
            }
            mSearchDialog.refreshData(connectableDevices);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void initView(){
    }
}
