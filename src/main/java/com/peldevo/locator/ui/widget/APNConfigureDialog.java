/*
 * Collects APN settings for a locator device. The user picks a country in a CountryPicker, then a
 * carrier in CarrierDialog. A preset carrier fills in and locks the address, username and password
 * fields, and the manual choice clears and unlocks them. Confirm builds a CarrierRecord, hands it
 * to the APNCheckCenter singleton with this dialog as delegate, and starts validation on the
 * locator given to setupDevices. Status codes come back through showLog and checkingResult and are
 * posted to the handler to update the console, while cancel stops any running check and detaches
 * the delegate.
 */
package com.peldevo.locator.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.APNCheckCenter;
import com.peldevo.locator.bluetooth.APNStatus;
import com.peldevo.locator.bluetooth.KeyPeripheral;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.model.CarrierRecord;

import java.lang.ref.WeakReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class APNConfigureDialog extends AlertDialog implements APNCheckCenter.APNDelegate
{

    /**
     * Called only when the check reports APNStatus_Pass; the dialog does not dismiss itself on
     * that path, so the listener decides what happens next.
     */
    public interface OnAPNconfigureDone
    {
        void apnConfigureSucceed();
    }

    private String countryName = "";
    /**
     * Set when a country is picked and stamped onto the record at each confirm; it stays empty if
     * no country was chosen.
     */
    private String countryCode = "";
    /**
     * Weak references, so get() can return null once the peripheral is no longer held elsewhere.
     */
    private WeakReference<LocatorPeripheral> locator;
    private WeakReference<KeyPeripheral>     key;
    private Context                          superContext;
    private EditText                         addressField, usernameField, passwordField;
    private Button chooseCountryButton;
    private Button confirmButton, cancelButton;
    private CountryPicker countryPicker;
    private CarrierDialog carrierDialog;
    /**
     * The carrier chosen in CarrierDialog, or null until one is; a null or manual record is
     * replaced at confirm by one built from the field text.
     */
    private CarrierRecord apn_record;
    private TextView      consoleView;
    private MaterialProgressBar indicator;
    public  OnAPNconfigureDone  onAPNconfigureDone;
    /**
     * Last status code received; the posted runnable reads this field when it runs, so if codes
     * arrive quickly the console shows the latest one.
     */
    byte configure_stat = 0;
    /**
     * Bound to the looper of the thread that builds the dialog; delegate callbacks post through it
     * so view updates run on that thread.
     */
    Handler mhandler = new Handler();

    public APNConfigureDialog(Context context)
    {
        super(context);

        this.superContext = context;

        LayoutInflater inflater = getLayoutInflater();
        View           view     = inflater.inflate(R.layout.dialog_apn_setting, null);

        addressField = view.findViewById(R.id.apn_setting_address);
        usernameField = view.findViewById(R.id.apn_setting_username);
        passwordField = view.findViewById(R.id.apn_setting_password);
        chooseCountryButton = view.findViewById(R.id.apn_setting_carrier_button);
        consoleView = view.findViewById(R.id.dialog_apn_console);

        // ColorStateList takes the first row whose states all match, so an enabled button is
        // always green and a disabled one falls through to the later rows.
        ColorStateList btn_color = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_long_pressable},
                new int[]{android.R.attr.state_window_focused},
        }, new int[]{
                0xFF48AC5E,
                0xFF48AC5E,
                0xFF48AC5E,
                0xFF86898B
        });

        indicator = view.findViewById(R.id.apn_configuring_is_working);
        indicator.setIndeterminate(true);

        confirmButton = view.findViewById(R.id.apn_setting_confirm);
        confirmButton.setTextColor(btn_color);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirm_action();
            }
        });
        cancelButton = view.findViewById(R.id.apn_setting_cancel);
        cancelButton.setTextColor(btn_color);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel_action();
            }
        });

        // The fields stay locked until the manual carrier option is chosen.
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        addressField.setEnabled(false);

        carrierDialog = new CarrierDialog(superContext);
        carrierDialog.setOnCarrierSelection(new CarrierDialog.OnCarrierSelection()
        {
            @Override
            public void didSelectedCarrier(String countryName, CarrierRecord record)
            {
                // Stored so that configureAPN sends exactly this record unless it is the manual
                // one.
                apn_record = record;
                // Manual entry empties and unlocks the fields so the user types the values that
                // confirm will read.
                if (record.isManually())
                {
                    chooseCountryButton.setText(R.string.apn_carrier_manually);
                    addressField.setEnabled(true);
                    usernameField.setEnabled(true);
                    passwordField.setEnabled(true);
                    addressField.setText("");
                    usernameField.setText("");
                    passwordField.setText("");
                }
                else
                {
                    // Preset carrier: the button shows text like "Country: Carrier", the record's
                    // values fill the fields, and the fields are locked so confirm sends the
                    // record unchanged.
                    String selection = countryName + ": " + record.getCarrierName();
                    chooseCountryButton.setText(selection);
                    addressField.setText(record.getApnAddress());
                    usernameField.setText(record.getUsername());
                    passwordField.setText(record.getPassword());
                    addressField.setEnabled(false);
                    usernameField.setEnabled(false);
                    passwordField.setEnabled(false);
                }
            }
        });


        if (chooseCountryButton != null)
        {
            chooseCountryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A fresh picker is built on every tap, and its listener closes it after
                    // handing the country on.
                    countryPicker = CountryPicker.newInstance(LocatorApp.sharedApp().getString(R.string.select_country));
                    countryPicker.setListener(new CountryPickerListener()
                    {
                        @Override
                        public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID)
                        {
                            countryCode = code;
                            // CarrierDialog loads that country's carriers before it is shown.
                            carrierDialog.setCountry(name, code);
                            carrierDialog.show();
                            countryPicker.dismiss();
                        }
                    });
                    // The picker is a support fragment, so it can only be shown from an
                    // AppCompatActivity; with any other context the tap does nothing.
                    if (superContext instanceof AppCompatActivity)
                    {
                        FragmentManager fm = ((AppCompatActivity) superContext).getSupportFragmentManager();
                        countryPicker.show(fm, "Select_Country");
                    }
                }
            });
        }

        setView(view);
        // Back and outside taps cannot close the dialog, so the cancel button is the exit, and it
        // also stops the check and detaches the delegate.
        setCancelable(false);
    }

    protected APNConfigureDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    protected APNConfigureDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public void setOnAPNconfigureDone(OnAPNconfigureDone onAPNconfigureDone)
    {
        this.onAPNconfigureDone = onAPNconfigureDone;
    }

    /**
     * Must be called before confirm, because configureAPN reads the locator reference.
     */
    public void setupDevices(LocatorPeripheral locator, KeyPeripheral keyPeripheral)
    {
        this.locator = new WeakReference<LocatorPeripheral>(locator);
        this.key = new WeakReference<KeyPeripheral>(keyPeripheral);
    }

    /**
     * May arrive off the handler's thread, so every view change is posted. On pass the listener is
     * told and the buttons stay disabled; on any other status both buttons are re-enabled so the
     * user can retry or cancel.
     */
    @Override
    public void checkingResult(LocatorPeripheral peripheral, final byte status)
    {
        changeStatusText(status);
        mhandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                indicator.setVisibility(View.INVISIBLE);

                if (status == APNStatus.APNStatus_Pass)
                {
                    if (onAPNconfigureDone != null)
                    {
                        onAPNconfigureDone.apnConfigureSucceed();
                    }
                }
                else
                {
                    confirmButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Intermediate progress codes only update the console text.
     */
    @Override
    public void showLog(byte statusCode)
    {
        changeStatusText(statusCode);
    }

    private void changeStatusText(byte stat)
    {
        configure_stat = stat;
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                consoleView.setText(APNStatus.LocalizedStringForStatus(configure_stat));
            }
        };
        mhandler.post(task);
    }

    /**
     * Clearing the delegate keeps late check callbacks away from a dismissed dialog.
     */
    private void cancel_action()
    {
        if (APNCheckCenter.getInstance().isWorking())
        {
            APNCheckCenter.getInstance().stopWorking();
        }
        APNCheckCenter.getInstance().setDelegate(null);
        dismiss();
    }

    /**
     * Both buttons stay disabled and the spinner runs until checkingResult reports an outcome.
     */
    private void confirm_action()
    {
        confirmButton.setEnabled(false);
        cancelButton.setEnabled(false);
        indicator.setVisibility(View.VISIBLE);
        configureAPN();
    }


    private void configureAPN()
    {
        // Either no carrier was picked or the manual option was chosen, so the record is built
        // from the current field text.
        if (this.apn_record == null || this.apn_record.isManually())
        {
            this.apn_record = CarrierRecord.ManuallyRecord(addressField.getText().toString(), usernameField.getText().toString(), passwordField.getText().toString());
        }
        this.apn_record.setCountryCode(this.countryCode);
        APNCheckCenter.getInstance().setCarrierRecord(this.apn_record);

        // The delegate is set before validation starts so that callbacks raised during validateAPN
        // reach this dialog.
        APNCheckCenter.getInstance().setDelegate(this);
        APNCheckCenter.getInstance().validateAPN(locator.get());
        // Set directly after the check starts; any status posted through the handler runs later
        // and replaces this text.
        consoleView.setText(R.string.begin_APN_COnfiguration);
    }

}
