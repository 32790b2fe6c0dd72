/*
 * Lets the user choose one key and one locator to bind. showOrDismiss toggles the dialog. On
 * opening it clears both selections, resets the icons and the adapter, shows itself and starts a
 * BluetoothCenter scan; if Bluetooth is off it shows an error alert instead, and closing that
 * alert closes this dialog. reloadData builds rows from the scanned peripherals and preselects the
 * first key and locator found, and the adapter's selection callback can also change them.
 * changeSelectedStatus mirrors both selections in the icons and enables Bind only when both are
 * set. Every dismiss stops the scan.
 */
package com.peldevo.locator.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.bluetooth.KeyPeripheral;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.bluetooth.VKPeripheral;
import com.peldevo.locator.model.SimpleDevice;
import com.peldevo.locator.ui.adapter.SimpleDeviceAdapter;
import com.peldevo.locator.ui.base.CellData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceSearchDialog extends Dialog
{
    @BindView(R.id.btn_bind)
    Button mBtnBind;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.device_list)
    RecyclerView mDeviceList;
    @BindView(R.id.content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.iv_selected_lock)
    ImageView ivSelectedLock;
    @BindView(R.id.iv_selected_key)
    ImageView ivSelectedKey;
    private SimpleDeviceAdapter mSimpleDeviceAdapter;
    private OnBindBtnClickListener onBindBtnClickListener;
    /**
     * Weak reference to the opening context, used only to build the Bluetooth error alert.
     */
    private WeakReference<Context> ctx;
    private KeyPeripheral          selectedKey;
    private LocatorPeripheral      selectedLocator;

    public DeviceSearchDialog(Context context)
    {
        this(context, R.style.PopupDialog);
        ctx = new WeakReference<>(context);
    }

    public DeviceSearchDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        ctx = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_search);
        // Binding must follow setContentView so that the @BindView fields find their views; these
        // fields stay null until the dialog is first shown.
        ButterKnife.bind(this);
        initView();
    }

    private void initView()
    {
        mBtnCancel.setOnClickListener(v -> dismiss());
        mBtnBind.setOnClickListener(v -> {
            if (onBindBtnClickListener != null)
            {
                onBindBtnClickListener.onBindBtnClick(selectedKey, selectedLocator);
            }
        });
        ivSelectedKey.setImageResource(R.drawable.search_list_key_nor);
        ivSelectedLock.setImageResource(R.drawable.search_list_bottle_nor);

        // The content area gets a listener, which makes it clickable, so a tap on it is used up
        // there and does not reach the views behind it.
        mContentContainer.setOnClickListener(v -> {

        });

        mDeviceList.setLayoutManager(new LinearLayoutManager(mDeviceList.getContext()));
        mSimpleDeviceAdapter = new SimpleDeviceAdapter();
        mDeviceList.setAdapter(mSimpleDeviceAdapter);

        // A selection replaces the current key or locator only when the argument has the right
        // type; a null keeps the earlier choice.
        mSimpleDeviceAdapter.setOnDeviceSelectedListener((keyPeripheral, locatorPeripheral) -> {
            if (keyPeripheral != null && keyPeripheral instanceof KeyPeripheral)
                selectedKey = (KeyPeripheral) keyPeripheral;

            if (locatorPeripheral != null && locatorPeripheral instanceof LocatorPeripheral)
                selectedLocator = (LocatorPeripheral) locatorPeripheral;

            changeSelectedStatus();
        });
    }

    public void refreshData(List<CellData> list)
    {
        if (mSimpleDeviceAdapter != null)
            mSimpleDeviceAdapter.refreshData(list);
    }

    public void reloadData()
    {
        if (mSimpleDeviceAdapter != null)
        {
            List<CellData> list = new ArrayList<>();
            List<VKPeripheral> validatedList = BluetoothCenter.getInstance().scannedList();

            // Peripherals that are neither keys nor locators get no row. The first key and the
            // first locator become defaults only when nothing is selected yet, so a user's choice
            // survives later reloads, and every row is marked connected.
            for (VKPeripheral vkPeripheral : validatedList)
            {
                if (vkPeripheral instanceof KeyPeripheral)
                {
                    if (selectedKey == null)
                    {
                        selectedKey = ((KeyPeripheral) vkPeripheral);
                    }

                    SimpleDevice simpleDevice = new SimpleDevice();
                    simpleDevice.setName(vkPeripheral.getDevice().getName());
                    simpleDevice.setConnected(true);
                    list.add(simpleDevice);
                }
                else if (vkPeripheral instanceof LocatorPeripheral)
                {
                    if (selectedLocator == null)
                    {
                        selectedLocator = ((LocatorPeripheral) vkPeripheral);
                    }
                    SimpleDevice simpleDevice = new SimpleDevice();
                    simpleDevice.setName(vkPeripheral.getDevice().getName());
                    simpleDevice.setConnected(true);
                    list.add(simpleDevice);
                }
            }

            mSimpleDeviceAdapter.refreshData(list);
            // The icons and Bind show the selection made above.
            changeSelectedStatus();
        }
    }

    public void showOrDismiss()
    {
        if (!isShowing())
        {
            // Selections are cleared before showing so a reopened dialog starts fresh. The null
            // checks cover the first opening, when onCreate has not yet bound the views.
            selectedLocator = null;
            selectedKey = null;
            if (ivSelectedLock != null)
                ivSelectedLock.setImageResource(R.drawable.search_list_bottle_nor);
            if (ivSelectedKey != null)
                ivSelectedKey.setImageResource(R.drawable.search_list_key_nor);
            if (mBtnBind != null)
                mBtnBind.setEnabled(false);
            if (mSimpleDeviceAdapter != null)
                mSimpleDeviceAdapter.reset();
            // The first show runs onCreate, which binds the views and builds the adapter.
            show();

            if (BluetoothCenter.getInstance().isBluetoothEnable())
            {
                BluetoothCenter.getInstance().scanLocatorAndKey();
            }
            else if (ctx.get() != null)
            {
                // The alert closes this dialog when dismissed, and that dismiss also stops the
                // scan.
                new AlertDialog.Builder(ctx.get())
                        .setTitle(R.string.error)
                        .setMessage(R.string.bluetooth_not_start)
                        .setPositiveButton(R.string.action_confirm, null)
                        .setOnDismissListener(new OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                DeviceSearchDialog.this.dismiss();
                            }
                        })
                        .show();
            }
        }
        else
            dismiss();
    }

    /**
     * Every close path, whether cancel, the toggle or the Bluetooth alert, ends up here, so the
     * scan never outlives the dialog.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        BluetoothCenter.getInstance().stopScan();
    }

    public void setOnBindBtnClickListener(OnBindBtnClickListener onBindBtnClickListener)
    {
        this.onBindBtnClickListener = onBindBtnClickListener;
    }

    /**
     * Touches the bound views, so it can only run after onCreate.
     */
    public void changeSelectedStatus()
    {
        if (selectedKey != null)
            ivSelectedKey.setImageResource(R.drawable.search_list_key_pre);
        else
            ivSelectedKey.setImageResource(R.drawable.search_list_key_nor);

        if (selectedLocator != null)
            ivSelectedLock.setImageResource(R.drawable.search_list_bottle_pre);
        else
            ivSelectedLock.setImageResource(R.drawable.search_list_bottle_nor);

        // Bind is enabled only when both a key and a locator are selected, so the listener always
        // receives two non-null peripherals.
        if (selectedKey != null && selectedLocator != null)
            mBtnBind.setEnabled(true);
        else
            mBtnBind.setEnabled(false);
    }

    public interface OnBindBtnClickListener
    {
        void onBindBtnClick(KeyPeripheral key, LocatorPeripheral lock);
    }
}
