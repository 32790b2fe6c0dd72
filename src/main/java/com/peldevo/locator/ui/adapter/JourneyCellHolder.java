/*
 * Row holder for one LocatorPath. It shows the start and end as place names or as coordinates, and
 * forwards row taps and delete taps with the current adapter position. When either address is
 * missing, the path is handed to the PublicResource singleton for an address update.
 */
package com.peldevo.locator.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.ui.base.CellTypeViewHolder;
import com.peldevo.locator.utils.PublicResource;

/**
 * 行程的Cell
 */
public class JourneyCellHolder extends CellTypeViewHolder<LocatorPath> {
    @BindView(R.id.tv_start_location)
    TextView mTvStartLocation;
    @BindView(R.id.tv_end_location)
    TextView mTvEndLocation;
    @BindView(R.id.content_container)
    View mContentContainer;
    @BindView(R.id.btn_delete)
    View mBtnDelete;

    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

    public JourneyCellHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindCellData(final LocatorPath data) {
        // Both listeners are rebuilt on each bind, capturing this path. The position is looked up
        // at click time.
        mContentContainer.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, getAdapterPosition());
            }
        });
        mBtnDelete.setOnClickListener(view -> {
            if (mOnDeleteButtonClickListener != null) {
                mOnDeleteButtonClickListener.onDeleteButtonClick(data, getAdapterPosition());
            }
        });

        // Prefers the place name. An empty name counts as missing and falls back to the
        // coordinates joined by a comma with no space, e.g. lat 31.2 and lng 121.5 give
        // "31.2,121.5". With neither, the text is cleared.
        if (data.getStartPlace()!=null && data.getStartPlace().length()!=0)
            mTvStartLocation.setText(data.getStartPlace());
        else if (data.getStartLocation()!=null)
            mTvStartLocation.setText(data.getStartLocation().getLat()+","+data.getStartLocation().getLng());
        else
            mTvStartLocation.setText("");
        // The end location follows the same fallback order as the start location.
        if (data.getEndPlace()!=null && data.getEndPlace().length()!=0)
            mTvEndLocation.setText(data.getEndPlace());
        else if (data.getEndLocation()!=null)
            mTvEndLocation.setText(data.getEndLocation().getLat()+","+data.getEndLocation().getLng());
        else
            mTvEndLocation.setText("");
        // This runs on every bind, so a path is passed again each time it is rebound until both
        // hasStartAddress and hasEndAddress return true.
        if (!data.hasStartAddress() || !data.hasEndAddress()) PublicResource.getInstance().wantToUpdateAddress(data);

    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener) {
        mOnDeleteButtonClickListener = onDeleteButtonClickListener;
    }
}
