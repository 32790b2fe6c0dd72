/*
 * Callback receiving a tapped cell's data, typed as T, and its position.
 */
package com.peldevo.locator.ui.adapter;

import com.peldevo.locator.ui.base.CellData;

public interface OnItemClickListener<T extends CellData> {

    /**
     * Cell 被点击后的回调，回调范围是被点击的 Cell
     */
    void onItemClick(T cellData, int position);
}
