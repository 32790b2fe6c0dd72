package com.peldevo.locator.ui.adapter;

import com.peldevo.locator.ui.base.CellData;

/**
 * 长按cell的点击事件
 */

public interface OnDeviceCellLongClickListener {
    /**
     * Cell 被长按后的回调，回调范围是被长按的 Cell
     */
    void onLongClick(CellData cellData, int position);
}
