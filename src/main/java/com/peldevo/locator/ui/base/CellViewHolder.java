/*
 * Base RecyclerView holder that binds its annotated view fields from itemView during construction,
 * so subclasses can use them once super returns.
 */
package com.peldevo.locator.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class CellViewHolder extends RecyclerView.ViewHolder {

    public CellViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void onBind(CellData data);

    protected Context context() {
        return itemView.getContext();
    }

}
