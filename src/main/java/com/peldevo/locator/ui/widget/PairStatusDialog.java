/*
 * Shows pairing progress in a non-cancelable dialog: a spinning indicator, a console of messages
 * with the newest first, and then either a success label or failure labels with a dismiss button.
 * While started, it receives PairEvent from the default EventBus; each event prepends a localized
 * line to console_text, and view changes are posted to a Handler because events are delivered on
 * the posting thread. On success it shows the success label, waits one second, shows the notice
 * tip when preferences report a first pair, and closes. beginPair resets the views for a new
 * attempt.
 */
package com.peldevo.locator.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.locator.R;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.utils.PreferencesUtil;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PairStatusDialog extends AlertDialog {
    MaterialProgressBar indicator;
    TextView console;
    TextView successLabel;
    RelativeLayout failLabels;
    Button dismissButton;
    String console_text = "";
    /**
     * Bound to the looper of the thread that constructs the dialog; updates triggered by events
     * are posted here because events may arrive on other threads.
     */
    Handler handler = new Handler();

    Context ctx;
    public PairStatusDialog(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        initView();
    }

    private void initView() {
        // Inflated without a parent and passed to setView, so the content is in place before the
        // dialog is first shown.
        View v = getLayoutInflater().inflate(R.layout.dialog_pair_status, null);

        indicator = v.findViewById(R.id.pair_is_working);
        indicator.setIndeterminate(true);
        console = v.findViewById(R.id.pair_console);
        successLabel = v.findViewById(R.id.pair_succeed);
        failLabels = v.findViewById(R.id.pair_fail);
        dismissButton = v.findViewById(R.id.pair_fail_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setView(v);
        // The dialog closes only through dismiss, called by the fail button or after a success.
        setCancelable(false);
    }

    /**
     * Changes the views directly, so it must run on the thread that owns them.
     */
    public void beginPair() {
        successLabel.setVisibility(View.GONE);
        failLabels.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        indicator.setIndeterminate(true);
        console_text = "";
        console.setText("");
    }

    /**
     * Posts instead of writing the TextView directly, since onEvent runs on whichever thread
     * posted the event.
     */
    private void refreshStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText();
            }
        });
    }

    private void setText() {
        console.setText(this.console_text);
    }

    /**
     * On success the indicator is replaced by the success label and the dialog closes a second
     * later without refreshing the console. On failure the console text and failure labels are
     * shown, and the dialog stays open until its dismiss button is pressed.
     */
    public void finishPair(boolean success) {
        if (success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    indicator.setIndeterminate(false);
                    indicator.setVisibility(View.GONE);
                    successLabel.setVisibility(View.VISIBLE);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The notice is a separate dialog on the stored context, so it stays up after
                    // this dialog is dismissed.
                    if (ctx != null && PreferencesUtil.isFirstPair()) {
                        new NoticeTipDialog(ctx).show();
                        PreferencesUtil.didShowNoticeAfterPair();
                    }
                    dismiss();
                }
            }, 1000);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    indicator.setIndeterminate(false);
                    indicator.setVisibility(View.GONE);
                    setText();
                    failLabels.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, or until dismiss.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void dismiss() {
        // Unregisters as soon as dismiss is called, so no event is handled between dismiss and
        // onStop.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(PairEvent event) {
        // type 0: stage update, type 1: pairing event
        if (event.type == 0) {
            // Lines are prepended, so after stage A and then stage B the text reads B, then A,
            // each followed by a newline.
            console_text =  PairEvent.LocalizedString(event.stage) + "\n" + console_text;
            refreshStatus();
        } else if (event.type == 1) {
            if (event.abort) {
                console_text = PairEvent.LocalizedString(event.event)  + "\n" + console_text;
                finishPair(false);
            } else {
                console_text = PairEvent.LocalizedString(event.event) + "\n" + console_text;
                // Only OperationSuccess finishes pairing successfully. Any other non-abort event
                // just updates the console.
                if (event.event == PairEvent.Event.OperationSuccess) {
                    finishPair(true);
                } else {
                    refreshStatus();
                }
            }
        }
    }
}
