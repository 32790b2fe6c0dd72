/*
 * Date header row that shows a SimpleDate formatted by TimeUtil.
 */
package com.peldevo.locator.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.model.SimpleDate;
import com.peldevo.locator.ui.base.CellTypeViewHolder;
import com.peldevo.locator.utils.TimeUtil;

/**
 * Date cell
 */
public class SimpleDateCellHolder extends CellTypeViewHolder<SimpleDate> {
    @BindView(R.id.tv_date)
    TextView tvDate;

    public SimpleDateCellHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindCellData(SimpleDate data) {
        // getTime is taken as seconds and scaled to milliseconds. The long literal keeps the
        // product in long arithmetic, for example 86400 becomes 86400000.
        tvDate.setText(TimeUtil.format(data.getTime() * 1000L));
    }


}
