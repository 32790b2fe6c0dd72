/*
 * Lets the user view, change or clear the phone number the server uses for SMS. On creation
 * refreshData fetches the stored number into previousNumber and may prefill the input. Each edit
 * runs inputChange, which turns the one toolbar action into an enabled Clear, an enabled Confirm
 * or a disabled Confirm. Confirming sends the typed number with country code 86, or nulls to clear
 * it, under a non-cancelable progress dialog. On success the screen closes; on failure the input
 * is enabled again.
 */
package com.peldevo.locator.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.peldevo.locator.R;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;

public class SMSManageActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.sms_phone_number) EditText phone_textview;
    /**
     * Progress dialog of the current request; the result handlers retitle it and dismiss it after
     * a delay.
     */
    MaterialDialog dialog;
    /**
     * Number last fetched from the server, empty when none is stored or the fetch failed. A typed
     * number equal to it cannot be confirmed.
     */
    String previousNumber = "";
    /**
     * Toolbar action looked up in initView. The text watcher and the fetch callback change its
     * title and enabled state, so initView must run before either.
     */
    MenuItem confirmButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsmanage);
        ButterKnife.bind(this);
        initView();
        // Runs after initView so gotPhoneInformation finds the confirm item and the watcher in
        // place.
        refreshData();
    }

    private void initView() {
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        toolbar.inflateMenu(R.menu.menu_sms);
        confirmButton = toolbar.getMenu().findItem(R.id.action_confirm);
        confirmButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem menuItem) {
                confirmButtonAction();
                return true;
            }
        });
        phone_textview.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputChange(charSequence);
            }

            @Override public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void inputChange(CharSequence s) {
        // Example: with a number stored, typing that same number gives a disabled Confirm, typing
        // another valid number enables Confirm, and emptying the field offers an enabled Clear
        // that removes the number.
        if (s.length() == 0) {
            //清空权利无限制
            confirmButton.setTitle(R.string.sms_clear);
            confirmButton.setEnabled(true);
        } else {
            if (phone_number_is_valid(s) && !previousNumber.equalsIgnoreCase(String.valueOf(s))) {
                confirmButton.setTitle(R.string.action_confirm);
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setTitle(R.string.action_confirm);
                confirmButton.setEnabled(false);
            }
        }
    }

    private boolean phone_number_is_valid(CharSequence charSequence) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Parsed with CN as the default region, so digits without a leading plus are read as
            // national numbers of that region. Text that cannot be parsed throws and counts as
            // invalid.
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(String.valueOf(charSequence), "CN");
            //校验
            return phoneUtil.isValidNumber(numberProto);
        } catch (NumberParseException e) {
            return false;
        }
    }

    private void confirmButtonAction() {
        if (confirmButton != null) {
            //1.不可编辑
            phone_textview.setEnabled(false);
            //2.开始进度条显示
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(this).title(R.string.requesting)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
            } else {
                // An earlier dialog is dismissed before the new one replaces it, so only one
                // progress dialog is on screen.
                dialog.dismiss();
                dialog = new MaterialDialog.Builder(this).title(R.string.requesting)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
            }
            //判断转态，如果说原来是有的，输入框里面有内容，并且没有清空，那么就是更改所用
            if (phone_textview.getText().length() > 0) {
                NetworkHelper.mSetSMS(phone_textview.getText().toString(), "86",
                    new NetworkUtils.NetworkCallbacks() {
                        @Override public void onSucceed(String response, int id) {
                            JSONObject j = JSON.parseObject(response);
                            // Status 0 in the JSON response means success; a missing or other
                            // status counts as failure.
                            if (j.containsKey("status") && j.getIntValue("status") == 0) {
                                //设置成功，改变dialog信号
                                resetSucceed(0);
                            } else {
                                //告知失败
                                resetFail();
                            }
                        }

                        @Override public void onFail(Exception error) {
                            resetFail();
                        }
                    });
            } else {
                //清空sms的服务
                NetworkHelper.mSetSMS(null, null, new NetworkUtils.NetworkCallbacks() {
                    @Override public void onSucceed(String response, int id) {
                        JSONObject j = JSON.parseObject(response);
                        if (j.containsKey("status") && j.getIntValue("status") == 0) {
                            //设置成功，改变dialog信号
                            resetSucceed(1);
                        } else {
                            //告知失败
                            resetFail();
                        }
                    }

                    @Override public void onFail(Exception error) {
                        resetFail();
                    }
                });
            }
        }
    }

    //0，表更改　1，表删除
    private void resetSucceed(int type) {
        String resultTitle =
            type == 0 ? getString(R.string.sms_change_succeed) : getString(R.string.sms_remove_succeed);
        // The result title stays for 1500 ms, then the dismiss listener finishes the activity.
        // Because the dialog is not cancelable, the user cannot skip the wait.
        if (dialog != null) {
            dialog.setTitle(resultTitle);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 1500);
        } else {
            // Without a dialog, the activity finishes at once.
            finish();
        }
    }

    private void resetFail() {
        // On failure the dialog shows an error for 1500 ms, and its dismissal unlocks the input,
        // leaving the typed text for another try.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.change_sms_fail));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    phone_textview.setEnabled(true);
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 1500);
        } else {
            phone_textview.setEnabled(true);
        }
    }

    private void refreshData() {
        NetworkHelper.mGetSMS(new NetworkUtils.NetworkCallbacks() {
            @Override public void onSucceed(String response, int id) {
                JSONObject j = JSON.parseObject(response);
                // Reads data.phone_num and data.country_code. Either a null or the literal text
                // "null" counts as no number stored.
                String sms_number = j.getJSONObject("data").getString("phone_num");
                String sms_code = j.getJSONObject("data").getString("country_code");
                if (sms_number != null && !sms_number.equalsIgnoreCase("null")) {
                    //包含sms服务
                    gotPhoneInformation(sms_number, sms_code);
                } else {
                    //未包含sms服务
                    gotNoPhoneInformation();
                }
            }

            @Override public void onFail(Exception error) {
                // A failed fetch is treated like having no stored number, so any valid entry can
                // be confirmed.
                gotNoPhoneInformation();
            }
        });
    }

    private void gotNoPhoneInformation() {
        previousNumber = "";
    }

    private void gotPhoneInformation(String previousNumber, String countryCode) {
        this.previousNumber = previousNumber;
        // An empty field offers Clear so the stored number can be removed.
        if (phone_textview.getText().length() == 0) {
            confirmButton.setTitle(R.string.sms_clear);
            confirmButton.setEnabled(true);
        }
        // Trace: with an empty, unfocused field, setText fires the watcher. inputChange sees text
        // equal to previousNumber and turns the action into a disabled Confirm, overriding the
        // Clear set above. A focused or non-empty field keeps what the user typed and only shows
        // the number as a hint.
        if (!phone_textview.isFocused() && phone_textview.getText().length() == 0) {
            phone_textview.setText(previousNumber);
            phone_textview.setHint(previousNumber);
        } else {
            phone_textview.setHint(previousNumber);
        }
    }
}
