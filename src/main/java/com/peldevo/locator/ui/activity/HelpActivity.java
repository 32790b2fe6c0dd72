/*
 * Shows the help menu. The first of six buttons opens a notice dialog with its help part hidden,
 * and the other five open HelpDetailActivity on the matching topic.
 */
package com.peldevo.locator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.ui.widget.NoticeTipDialog;

public class HelpActivity extends VKBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_menu);
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @OnClick({ R.id.btn_help_item_0, R.id.btn_help_item_1,
            R.id.btn_help_item_2, R.id.btn_help_item_3,
            R.id.btn_help_item_4, R.id.btn_help_item_5 })
    void trigger_help(View v) {
        // Every bound button has a case below; the -1 default matters only for an id outside the
        // list, which would send -2.
        int item_number = -1;
        switch (v.getId()) {
            case R.id.btn_help_item_0:
                item_number = 0;
                break;
            case R.id.btn_help_item_1:
                item_number = 1;
                break;
            case R.id.btn_help_item_2:
                item_number = 2;
                break;
            case R.id.btn_help_item_3:
                item_number = 3;
                break;
            case R.id.btn_help_item_4:
                item_number = 4;
                break;
            case R.id.btn_help_item_5:
                item_number = 5;
                break;
        }
        if (item_number == 0) {
            NoticeTipDialog dialog = new NoticeTipDialog(this);
            dialog.show();
            // Called after show, so the dialog appears without its help part.
            dialog.hide_help_module();
        } else {
            Intent intent = new Intent(this, HelpDetailActivity.class);
            // Buttons 1 to 5 map to detail indices 0 to 4; for example, button 3 sends 2, which
            // picks the third title and text.
            intent.putExtra("Command", item_number - 1);
            startActivity(intent);
        }
    }
}
