package com.peldevo.locator.model;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.CellData;

/**
 * Date header row of the journey list; time is in seconds.
 */
public class SimpleDate implements CellData {
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getDataBindingLayout() {
        return R.layout.item_date;
    }
}
