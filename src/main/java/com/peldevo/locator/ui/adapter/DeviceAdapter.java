/*
 * Adapter for the device management list. It builds a DeviceCellHolder for item_device rows and,
 * on every bind, copies its three stored listeners onto that holder. Because holders are recycled,
 * a listener set on the adapter reaches each row the next time that row is bound.
 */
package com.peldevo.locator.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.CellAdapter;
import com.peldevo.locator.ui.base.CellViewHolder;

/**
 * 管理设备的Adapter
 */
public class DeviceAdapter extends CellAdapter {

    private DeviceCellHolder.OnRenameButtonClickListener mOnRenameButtonClickListener;
    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;
    private OnDeviceCellLongClickListener mOnLongPressListener;

    public DeviceAdapter() {

    }

    @Override
    protected CellViewHolder createCell(View itemView, int viewType) {
        // The view type is compared with the layout resource id. Any other type yields null.
        if (viewType == R.layout.item_device) {
            return new DeviceCellHolder(itemView);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof DeviceCellHolder) {
            DeviceCellHolder deviceCellHolder = (DeviceCellHolder) holder;
            // The rename and delete listeners are pushed even when null, which clears whatever a
            // recycled holder had before.
            deviceCellHolder.setOnRenameButtonClickListener(mOnRenameButtonClickListener);
            deviceCellHolder.setOnDeleteButtonClickListener(mOnDeleteButtonClickListener);
            // The long-press listener is pushed only when set. With null, the holder keeps the
            // long-press listener it had from an earlier bind.
            if (mOnLongPressListener != null) {
                deviceCellHolder.setOnLongClickListener(mOnLongPressListener);
            }
        }

    }

    public void setOnRenameButtonClickListener(DeviceCellHolder.OnRenameButtonClickListener onRenameButtonClickListener) {
        mOnRenameButtonClickListener = onRenameButtonClickListener;
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener) {
        mOnDeleteButtonClickListener = onDeleteButtonClickListener;
    }

    public void setOnLongPressListener(OnDeviceCellLongClickListener onLongClickListener) {
        this.mOnLongPressListener = onLongClickListener;
    }

}
