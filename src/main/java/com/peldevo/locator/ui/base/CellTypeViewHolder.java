/*
 * Adds a typed model to CellViewHolder: onBind stores the incoming cell data cast to T and passes
 * it to the subclass's bindCellData, and a typed click listener can be attached for subclasses to
 * use.
 */
package com.peldevo.locator.ui.base;

import android.view.View;

import com.peldevo.locator.ui.adapter.OnItemClickListener;

public abstract class CellTypeViewHolder<T extends CellData> extends CellViewHolder {

    protected OnItemClickListener<T> itemClickListener;

    protected T data;

    public CellTypeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(CellData data) {
        this.data = (T) data;
        bindCellData((T) data);
    }

    public abstract void bindCellData(T data);

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public T getData() {
        return data;
    }

}
