package com.peldevo.locator.ui.adapter;

import com.peldevo.locator.ui.base.CellData;

/**
 * 删除点击事件
 */

public interface OnDeleteButtonClickListener {
    /**
     * 删除按钮被点击后的回调，回调范围是对应的 Cell
     */
    void onDeleteButtonClick(CellData cellData, int position);
}
