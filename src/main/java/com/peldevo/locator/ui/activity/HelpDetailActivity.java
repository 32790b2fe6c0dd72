/*
 * Shows one help topic whose index comes from the "Command" extra, taking the toolbar title and
 * the body text from two parallel string arrays.
 */
package com.peldevo.locator.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.VKBaseActivity;

public class HelpDetailActivity extends VKBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar navigationBar;

    @BindView(R.id.help_detail_content)
    TextView content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_detail);
        ButterKnife.bind(this);

        navigationBar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        // A missing extra defaults to 0, the first topic.
        int item_number = getIntent().getIntExtra("Command", 0);
        setHelpItemNumber(item_number);
    }

    private void setHelpItemNumber(int item_number) {
        // Both arrays use the same index, so they must list topics in the same order and the index
        // must lie within both, or the lookup throws.
        navigationBar.setTitle(getResources()
                .getStringArray(R.array.help_item_title_list)[item_number]);
        content.setText(getResources()
                .getStringArray(R.array.help_item_detail_list)[item_number]);
    }
}
