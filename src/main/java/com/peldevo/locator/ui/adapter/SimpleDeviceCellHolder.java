/*
 * Row holder for a scanned device. It shows the name, a cover image, and a signal icon picked from
 * the peripheral's RSSI. The selected state is kept on the SimpleDevice itself, through
 * setConnected, and the cover image is reloaded from that data.
 */
package com.peldevo.locator.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.model.SimpleDevice;
import com.peldevo.locator.ui.base.CellTypeViewHolder;
import com.peldevo.locator.ui.widget.SquareImageView;

/**
 * 设备的cell
 */
public class SimpleDeviceCellHolder extends CellTypeViewHolder<SimpleDevice> {
    @BindView(R.id.iv_cover)
    SquareImageView mIvCover;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_rssi)
    ImageView tvRssi;

    @BindView(R.id.container)
    View container;

    public SimpleDeviceCellHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindCellData(final SimpleDevice data) {
        mTvName.setText(data.getName());
        mIvCover.setImageResource(data.getDrawableResId());
        if (data.getPeripheral() != null) {
            // Lower bounds are exclusive. For example, -75 is not below -80 but is below -70,
            // giving ic_30_signal, while -60 itself gives ic_100_signal. Without a peripheral the
            // icon is not touched, so a recycled row keeps its previous signal image.
            int rssi = data.getPeripheral().getRSSI();
            if (rssi < -100) {
                tvRssi.setImageResource(R.drawable.no_signal);
            } else if (rssi < -80) {
                tvRssi.setImageResource(R.drawable.ic_10_signal);
            } else if (rssi < -70) {
                tvRssi.setImageResource(R.drawable.ic_30_signal);
            } else if (rssi < -60) {
                tvRssi.setImageResource(R.drawable.ic_60_signal);
            } else {
                tvRssi.setImageResource(R.drawable.ic_100_signal);
            }
        }

        // The whole item view is the tap target here, unlike the other holders, which use an inner
        // container.
        itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, getAdapterPosition());
            }
        });
    }

    /***
     * 设置状态
     */
    public void setSelected(boolean selected) {
        // Uses the data field from the last bind, so this must only be called after bindCellData.
        // The cover is reloaded from getDrawableResId after the flag changes.
        data.setConnected(selected);
        mIvCover.setImageResource(data.getDrawableResId());
    }
}
