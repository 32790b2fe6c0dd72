/*
 * Device picker list that allows at most one selected locator and one selected key. Choices are
 * matched by peripheral reference. Each choice remembers the holder last showing it, so that
 * holder's highlight can be switched off later. A tap runs changeSelected and then reports both
 * current choices, either of which may be null, to the listener. Rebinding restores the highlight
 * on the rows whose peripheral matches a choice, and reset clears both choices.
 */
package com.peldevo.locator.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.VKPeripheral;
import com.peldevo.locator.model.SimpleDevice;
import com.peldevo.locator.ui.base.CellAdapter;
import com.peldevo.locator.ui.base.CellViewHolder;

/**
 * 简单的设备列表
 */
public class SimpleDeviceAdapter extends CellAdapter {
    private static final String TAG = "SimpleDeviceAdapter";

    /**
     * Compared with == everywhere, so an equal but different peripheral object is not treated as
     * selected.
     */
    private VKPeripheral selectedKey = null;
    private VKPeripheral selectedLocator = null;
    private OnDeviceSelectedListener onDeviceSelectedListener;
    /**
     * Holder showing the selected locator. Despite the name, it belongs to the locator choice.
     */
    private SimpleDeviceCellHolder selectedLockHolder;
    private SimpleDeviceCellHolder selectedKeyHolder;

    public SimpleDeviceAdapter() {

    }

    @Override
    protected CellViewHolder createCell(View itemView, int viewType) {
        if (viewType == R.layout.item_simple_device) {
            return new SimpleDeviceCellHolder(itemView);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof SimpleDeviceCellHolder) {
            final SimpleDeviceCellHolder cellHolder = (SimpleDeviceCellHolder) holder;
            VKPeripheral peripheral = cellHolder.getData().getPeripheral();
            // Restores the selected look for a row whose peripheral is the chosen key or locator,
            // matched by reference, and remembers the holder now showing it.
            if (peripheral != null && (peripheral == this.selectedKey || peripheral == this.selectedLocator)) {
                cellHolder.setSelected(true);
                if (peripheral == this.selectedKey) selectedKeyHolder = cellHolder; else selectedLockHolder = cellHolder;
            }
            // The holder is captured as final so the handler changes this row's highlight. The
            // handler is replaced on each bind.
            cellHolder.setItemClickListener((cellData, adapterPosition) -> {
                changeSelected(cellHolder, cellData);
                if (onDeviceSelectedListener != null) {
                    // Called after every tap, even one on a type that changed nothing, and always
                    // with both current choices.
                    onDeviceSelectedListener.onDeviceSelected(getSelectedKey(), getSelectedLock());
                }
            });
        }


    }

    /**
     * Tapping the chosen device of a type clears it, and tapping another one replaces the choice
     * for that type, clearing the row chosen before. Types other than 0 and 1 change nothing.
     */
    private void changeSelected(SimpleDeviceCellHolder holder, SimpleDevice simpleDevice) {
        // 0: 定位器, 1: 钥匙
        switch (simpleDevice.getType()) {
            case SimpleDevice.DEVICE_TYPE_LOCATOR:
                // If a row with locator A is selected and a row with locator B is tapped, A's row
                // is turned off, B's row is turned on, and selectedLocator becomes B. Tapping B
                // again turns its row off and leaves no locator chosen.
                if (this.selectedLocator == simpleDevice.getPeripheral()) {
                    holder.setSelected(false);
                    selectedLocator = null;
                } else {
                    // The peripheral check skips a remembered holder that has since been recycled
                    // to show a different device, so that row's look is left alone.
                    if (selectedLockHolder != null && selectedLockHolder.getData().getPeripheral() == selectedLocator) {
                        selectedLockHolder.setSelected(false);
                    }
                    holder.setSelected(true);
                    this.selectedLocator = simpleDevice.getPeripheral();
                    selectedLockHolder = holder;
                }
                break;
            case SimpleDevice.DEVICE_TYPE_KEY:
                if (this.selectedKey == simpleDevice.getPeripheral()) {
                    holder.setSelected(false);
                    selectedKey = null;
                } else {
                    // Same recycling guard as for the locator holder.
                    if (selectedKeyHolder != null && selectedKeyHolder.getData().getPeripheral() == selectedKey) {
                        selectedKeyHolder.setSelected(false);
                    }
                    holder.setSelected(true);
                    selectedKey = simpleDevice.getPeripheral();
                    selectedKeyHolder = holder;

                }
                break;
        }
    }

    /**
     * Null when no key is chosen.
     */
    public VKPeripheral getSelectedKey() {
        return selectedKey;
    }

    /**
     * Returns the selected locator, or null when none is chosen.
     */
    public VKPeripheral getSelectedLock() {
        return selectedLocator;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener onDeviceSelectedListener) {
        this.onDeviceSelectedListener = onDeviceSelectedListener;
    }

    /**
     * Turns off both remembered highlights and clears both choices. The listener is not notified,
     * and the remembered holder fields stay set.
     */
    public void reset() {
        if (selectedLockHolder != null) {
            selectedLockHolder.setSelected(false);
        }
        if (selectedKeyHolder != null) {
            selectedKeyHolder.setSelected(false);
        }
        selectedLocator = null;
        selectedKey = null;
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(@Nullable VKPeripheral selectedKey, @Nullable VKPeripheral selectedLock);
    }
}
