/*
 * Adapter for the journey list, which mixes journey rows and date header rows chosen by layout id.
 * On each bind of a journey row it installs a click handler that opens SeeJourneyActivity with the
 * path id and the start and end locations, and it passes on the stored delete listener. Date rows
 * get no handlers here.
 */
package com.peldevo.locator.ui.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peldevo.locator.R;
import com.peldevo.locator.model.LocatorPath;
import com.peldevo.locator.ui.activity.SeeJourneyActivity;
import com.peldevo.locator.ui.base.CellAdapter;
import com.peldevo.locator.ui.base.CellViewHolder;
import com.peldevo.locator.utils.ActivityUtil;

/**
 * 管理行程的Adapter
 */
public class JourneyAdapter extends CellAdapter {

    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

    public JourneyAdapter() {

    }

    @Override
    protected CellViewHolder createCell(View itemView, int viewType) {
        // The view type is the layout resource id. Unknown types return null.
        if (viewType == R.layout.item_journey) {
            return new JourneyCellHolder(itemView);
        } else if (viewType == R.layout.item_date) {
            return new SimpleDateCellHolder(itemView);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof JourneyCellHolder) {
            JourneyCellHolder cellHolder = (JourneyCellHolder) holder;
            // This replaces any item click listener set earlier on the holder. It takes the
            // Context from the holder's own item view when the click happens.
            cellHolder.setItemClickListener((LocatorPath locatorPath, int adapterPosition) -> {
                Bundle bundle = new Bundle();
                bundle.putLong(SeeJourneyActivity.INTENT_KEY_PATH_ID, locatorPath.getId());
                bundle.putParcelable(SeeJourneyActivity.INTENT_KEY_START_LOCATION, locatorPath.getStartLocation());
                bundle.putParcelable(SeeJourneyActivity.INTENT_KEY_END_LOCATION, locatorPath.getEndLocation());
                ActivityUtil.jumpTo(holder.itemView.getContext(), SeeJourneyActivity.class, bundle);
            });
            // Passed on every bind, null included, so recycled holders never keep a stale delete
            // listener.
            cellHolder.setOnDeleteButtonClickListener(mOnDeleteButtonClickListener);
        }



    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener) {
        mOnDeleteButtonClickListener = onDeleteButtonClickListener;
    }

}
