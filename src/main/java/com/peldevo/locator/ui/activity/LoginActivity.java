/*
 * Logs a user in with an email address and a code sent to that address, plus a choice between an
 * in-China region and an international one. Tapping send asks the server to mail a code. On
 * success a 60 second countdown starts, driven by a Handler that relabels the button every second,
 * and the response's in_china value may preset and lock the region checkboxes. Tapping login sends
 * the email, code and region. On success the login is stored, notifications are refreshed and the
 * main screen replaces this one. Storage and phone state permissions are requested at start with
 * request code 1.
 */
package com.peldevo.locator.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.network.NetworkHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.ui.base.VKBaseActivity;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.PublicResource;

import java.lang.ref.WeakReference;

public class LoginActivity extends VKBaseActivity {

    /**
     * Drives the resend countdown; its pending messages are removed in onDestroy.
     */
    private SendCodeHandler sendCodehandler;
    private static final String TAG = "LoginActivity";

    private int time = 0;//发送验证码后的 等待时间

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.verify)
    EditText verify;

    @BindView(R.id.send)
    TextView send;

    @BindView(R.id.inchina)
    CheckBox inChina;

    @BindView(R.id.international)
    CheckBox outChina;

    @BindView(R.id.login)
    TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sendCodehandler = new SendCodeHandler(this);
        ButterKnife.bind(this);

        // Asks for both permissions together if either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
         || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Underlines the send label so it reads as a link.
        send.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1)
            Toast.makeText(LoginActivity.this, R.string.push_notification_may_influenced, Toast.LENGTH_LONG).show();

    }

    @OnClick(R.id.send)
    void sendCode(){
        // A new code can be requested only with a non-blank email and once the countdown has
        // reached zero. The button stays disabled until the response returns.
        if (!TextUtils.isEmpty(email.getText().toString().trim()) && time <= 0) {
            Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT).show();
            send.setEnabled(false);
            NetworkHelper.mGet_email(email.getText().toString(), send_code_callback);
        }
    }

    private NetworkUtils.NetworkCallbacks send_code_callback = new NetworkUtils.NetworkCallbacks() {
        @Override
        public void onSucceed(String response, int requestCode) {
            send.setEnabled(true);

            // A status of 0 means the code was sent; any other status, or no status key at all,
            // re-enables the button and reports failure.
            JSONObject json = JSON.parseObject(response);
            if (json.containsKey("status")) {
                if (json.getIntValue("status") == 0) {
                    // Setting the countdown here keeps sendCode blocked until the countdown runs
                    // out.
                    time = 60;
                    sendCodehandler.sendEmptyMessage(SendCodeHandler.WHAT_REFRESH_TIME);
                    Toast.makeText(LoginActivity.this, R.string.send_code_success, Toast.LENGTH_SHORT).show();
                    switchInChina(json.getIntValue("in_china"));
                } else{
                    send.setEnabled(true);
                    Toast.makeText(LoginActivity.this, R.string.send_code_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                send.setEnabled(true);
                Toast.makeText(LoginActivity.this, R.string.send_code_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(Exception exception) {
            send.setEnabled(true);
            Toast.makeText(LoginActivity.this, R.string.send_code_failed, Toast.LENGTH_SHORT).show();
        }
    };

    private void switchInChina(int in_china){
        // -1 frees both boxes for the user, 1 locks in-China checked, 0 locks international
        // checked, and any other value leaves both boxes as they are.
        switch (in_china){
            default:
                break;
            case -1:
                inChina.setEnabled(true);
                outChina.setEnabled(true);
                break;
            case 1:
                inChina.setChecked(true);
                outChina.setChecked(false);

                inChina.setEnabled(false);
                outChina.setEnabled(false);
                break;
            case 0:
                inChina.setChecked(false);
                outChina.setChecked(true);

                inChina.setEnabled(false);
                outChina.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.inchina)
    void clickChina(){
        // Keeps at most one region checked. Unchecking the checked box leaves both empty, which
        // login refuses.
        if (inChina.isChecked())
            outChina.setChecked(false);
    }

    @OnClick(R.id.international)
    void clickInternational(){
        if (outChina.isChecked())
            inChina.setChecked(false);
    }

    private NetworkUtils.NetworkCallbacks login_callback = new NetworkUtils.NetworkCallbacks() {
        @Override
        public void onSucceed(String response, int requestCode) {
            JSONObject json = JSON.parseObject(response);
            // On success the email and region are stored and notifications refreshed. The main
            // screen then opens and this one finishes, so back does not return here.
            if (json.containsKey("status") && json.getIntValue("status") == 0) {
                PublicResource.getInstance().login(email.getText().toString(), inChina.isChecked());
                LocatorApp.sharedApp().notificationUpdate();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else{
                // Any reply without status 0 is logged with the full response and reported as a
                // failed login.
                Log.e("network ERROR", "login fail:"+response, true);
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(Exception exception) {
            Log.e("network ERROR", "login fail:"+ exception.getMessage(), true);
            Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    };

    @OnClick(R.id.login)
    void login(){
        // Requires a non-empty email, a non-empty code and one checked region; otherwise the tap
        // does nothing.
        if (email.getText().toString().length() >0 && verify.getText().toString().length() >0 && (inChina.isChecked() || outChina.isChecked())){
            NetworkHelper.mLogin(email.getText().toString(), verify.getText().toString(), inChina.isChecked(), login_callback);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued ticks stops the countdown from running against a destroyed screen.
        sendCodehandler.removeMessages(SendCodeHandler.WHAT_REFRESH_TIME);
    }

    /*加载倒计时*/
    private class SendCodeHandler extends Handler {
        /**
         * Holds the activity through a weak reference, so queued messages do not keep it from
         * being collected.
         */
        private SendCodeHandler(LoginActivity activity) {
            reference = new WeakReference<>(activity);
        }

        public static final int WHAT_REFRESH_TIME = 110;
        private final WeakReference<LoginActivity> reference;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                default:
                    break;
                case WHAT_REFRESH_TIME:
                    // Each tick defers to refreshTime, which decides whether to queue the next
                    // one.
                    reference.get().refreshTime();
                    break;
            }
        }
    }

    private void refreshTime(){
        // Shows the current count before decrementing. Example: at time 2 the label shows 2 and
        // time becomes 1. A second later the label shows 1 and time reaches 0, which restores the
        // fetch label and re-enables the button.
        send.setText(String.format(getString(R.string.resend_code), time));
        time --;
        if (time == 0) {
            sendCodehandler.removeMessages(SendCodeHandler.WHAT_REFRESH_TIME);
            send.setText(R.string.fetch_code);
            send.setEnabled(true);
        } else
            sendCodehandler.sendEmptyMessageDelayed(SendCodeHandler.WHAT_REFRESH_TIME, 1000L);
    }
}
