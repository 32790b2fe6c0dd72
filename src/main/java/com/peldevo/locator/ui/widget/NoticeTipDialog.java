/*
 * Shows a non-cancelable notice dialog built from the tip layout that closes only through its
 * confirm button, with a help section that callers can hide.
 */
package com.peldevo.locator.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevo.locator.R;

public class NoticeTipDialog extends AlertDialog {

    public NoticeTipDialog(Context context) {
        super(context);
    }

    @BindView(R.id.help_module)
    LinearLayout help_part;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_tip_view);
        // Binding has to follow setContentView, because the views are looked up in the dialog's
        // content.
        ButterKnife.bind(this);
        setCancelable(false);
    }

    /**
     * The field is bound in onCreate, so calling this before the dialog is created finds it null.
     */
    public void hide_help_module() {
        help_part.setVisibility(View.GONE);
    }

    @OnClick(R.id.confirm_button)
    public void dismissView() {
        this.dismiss();
    }
}
