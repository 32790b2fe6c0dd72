package com.peldevo.locator.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of CellData. Each cell's layout id is its view type; subclasses build the
 * holder for it in createCell.
 */
public abstract class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<CellData> data = new ArrayList<>();

    protected abstract CellViewHolder createCell(View itemView, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return createCell(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CellViewHolder) holder).onBind(data.get(position));
    }

    /**
     * JourneyManageActivity asks for the row after the first visible one, which may be past the
     * end; such positions give 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? data.get(position).getDataBindingLayout() : 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The live list: callers remove rows from it and then notify.
     */
    public List<CellData> getCellData() {
        return data;
    }

    /**
     * Replaces the rows with a copy of the given list and redraws.
     */
    public void refreshData(List<? extends CellData> list) {
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
