/*
 * Row holder showing a DeviceInfo's name and version string. It turns delete taps, row taps and
 * long presses into callbacks that carry the bound data and the row's current adapter position.
 * Listeners are read when the event fires, not at bind time, so a setter called after bindCellData
 * still takes effect.
 */
package com.peldevo.locator.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.ui.base.CellData;
import com.peldevo.locator.ui.base.CellTypeViewHolder;
import com.peldevo.locator.ui.widget.SquareImageView;

/**
 * 管理设备界面的Cell
 */
public class DeviceCellHolder extends CellTypeViewHolder<DeviceInfo> {
    private OnDeviceCellLongClickListener mOnLongClickListener;
    @BindView(R.id.iv_cover)
    SquareImageView mIvCover;
    @BindView(R.id.tv_name)
    TextView mTvName;
    /**
     * Despite the tv_time id, this view shows the version string.
     */
    @BindView(R.id.tv_time)
    TextView mTvVersion;
    @BindView(R.id.btn_rename)
    TextView mBtnRename;
    @BindView(R.id.btn_delete)
    View mBtnDelete;
    @BindView(R.id.content_container)
    View mContentContainer;

    private OnRenameButtonClickListener mOnRenameButtonClickListener;
    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

    public DeviceCellHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields; bindCellData relies on them being set.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindCellData(final DeviceInfo data) {
        mTvName.setText(data.getName());
        mTvVersion.setText(data.getVersionString());
        // Listeners are replaced on every bind so they capture the current data. The position is
        // read at click time, so it stays correct after items move.
        mBtnDelete.setOnClickListener(view -> {
            if (mOnDeleteButtonClickListener != null) {
                mOnDeleteButtonClickListener.onDeleteButtonClick(data, getAdapterPosition());
            }
        });
        mContentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(data, getAdapterPosition());
                }
                // Returning true consumes the long press, even when no listener is set, so no
                // click follows it.
                return true;
            }
        });
        // A tap on the row body calls the item listener first and then the rename listener. There
        // is no separate rename tap.
        mContentContainer.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, getAdapterPosition());
            }
            if (mOnRenameButtonClickListener != null) {
                mOnRenameButtonClickListener.onRenameButtonClick(data, getAdapterPosition());
            }
        });

    }

    public void setOnRenameButtonClickListener(OnRenameButtonClickListener onRenameButtonClickListener) {
        mOnRenameButtonClickListener = onRenameButtonClickListener;
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener) {
        mOnDeleteButtonClickListener = onDeleteButtonClickListener;
    }

    public void setOnLongClickListener(OnDeviceCellLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }

    /**
     * Receives the tapped cell's data and its adapter position.
     */
    public interface OnRenameButtonClickListener {
        void onRenameButtonClick(CellData cellData, int adapterPosition);
    }
}
