/*
 * Walks the settings screen reached from the main toolbar for two accounts: a non-China user with
 * two locators, and a China user who also has SMS alerts, recharge and logout. Update-interval and
 * device choices are made through popup menus found by pick, and each choice is checked on the
 * server's locator record, in shared preferences and on screen. Logout is followed through the
 * activity result back to the login screen, where the next user must start from their own first
 * locator. The SMS number screen is checked for when its confirm action is enabled and for what a
 * failed, successful or empty save does.
 */
package com.peldevo.locator;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.activity.SMSManageActivity;
import com.peldevo.locator.ui.activity.SettingActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ScreenTest {

    /** Picks the item with this title in the popup menu on screen. */
    private static void pick(String title) {
        // The popup is the latest one the application has shown, so pick must come right after the
        // tap that opened it; otherwise an older popup would be searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by the toString of the adapter item, and only the first equal
            // title is clicked.
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                // Only the position identifies the item here; the view passed is null and the id
                // 0.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Failing the test names the missing option instead of letting the test go on with nothing
        // picked.
        throw new AssertionError("no item " + title);
    }

    /**
     * Depth-first search for the first ListView in the popup's view tree; null when there is none,
     * in which case pick fails with a NullPointerException rather than its AssertionError.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void settingsOfAnotherUser() throws Exception {
        MainActivity main = start(RIDER, false);
        // The first locator's name is awaited so settings opens with the device list loaded.
        await(() -> "City bike".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));
        SettingActivity settings = settings(main);
        assertEquals("Account: " + RIDER, ((TextView) settings.findViewById(R.id.setting_act_login_account)).getText().toString());
        // A non-China login hides the SMS alert and recharge buttons.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_sms_notify).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_recharge).getVisibility());
        TextView interval = settings.findViewById(R.id.tv_update_time);
        assertEquals("Update: Every minute", interval.getText().toString());

        // Firmware V2.2.0 has trace mode.
        tap(settings.findViewById(R.id.btn_update_time));
        // This locator's V2.2.0 firmware offers trace mode; choosing it must set tx_intr to -1 on
        // the server and store -1 under updateTime, where the default 1 would show that nothing
        // was stored.
        pick("Trace mode");
        assertEquals("Update: Trace mode", interval.getText().toString());
        await(() -> server.locator(BIKE).getIntValue("tx_intr") == -1);
        await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, LocatorApp.sharedPreferences().getInt("updateTime", 1));

        // Two locators: the popup's choice becomes the main screen's device.
        tap(settings.findViewById(R.id.btn_device_select));
        // With two locators the device popup lists both; picking Racer finishes settings with
        // RESULT_OK, and the main screen switches its title to Racer.
        pick("Racer");
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("Racer", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void settingsOfChinaUserAndLogout() throws Exception {
        // The China account gets the single locator ...002, so the device picker has nothing else
        // to offer.
        server.account(CHINA).getJSONArray("locators").add("860000000000002");
        MainActivity main = start(CHINA, true);
        ((LocatorApp) RuntimeEnvironment.getApplication()).notificationUpdate();
        await(() -> CHINA.equals(XGPushManager.getRegisteredAccount()));
        await(() -> "Racer".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));
        SettingActivity settings = settings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_sms_notify).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_recharge).getVisibility());
        tap(settings.findViewById(R.id.btn_device_select));
        // With only one locator the picker shows a toast instead of a popup.
        assertEquals("There is no other device", ShadowToast.getTextOfLatestToast());

        // Firmware V2.1.0 has no trace mode: the second choice is every 10 minutes.
        tap(settings.findViewById(R.id.btn_update_time));
        // For V2.1.0 the list lacks trace mode, so the entries map differently: every 10 minutes
        // sets tx_intr 5 and power save sets 60, which is also the stored updateTime.
        pick("Every 10 minutes");
        await(() -> server.locator("860000000000002").getIntValue("tx_intr") == 5);
        tap(settings.findViewById(R.id.btn_update_time));
        pick("Power save");
        await(() -> server.locator("860000000000002").getIntValue("tx_intr") == 60);
        assertEquals(60, LocatorApp.sharedPreferences().getInt("updateTime", 1));

        // Confirming logout must end the server session, unregister push and remove both stored
        // login keys.
        tap(settings.findViewById(R.id.btn_logout));
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(settings::isFinishing);
        assertFalse(server.account(CHINA).getBooleanValue("logged_in"));
        assertNull(XGPushManager.getRegisteredAccount());
        assertFalse(LocatorApp.sharedPreferences().contains("loginedUsername"));
        assertFalse(LocatorApp.sharedPreferences().contains("login_new"));
        // Robolectric does not deliver the activity result by itself, so the settings result is
        // fed to the main screen, which then opens the login screen.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        Activity next = follow();
        assertTrue(next instanceof LoginActivity);

        // The rider logging in next starts from the rider's own locators (the first), not from Racer left selected.
        server.locator(BIKE).put("alert", 0);
        ((EditText) next.findViewById(R.id.email)).setText(RIDER);
        next.findViewById(R.id.send).performClick();
        // The inchina control is disabled after the send tap, and that change is awaited before
        // the issued code is typed in.
        await(() -> !next.findViewById(R.id.inchina).isEnabled());
        ((EditText) next.findViewById(R.id.verify)).setText(server.lastCode(RIDER));
        next.findViewById(R.id.login).performClick();
        await(next::isFinishing);
        MainActivity rider = (MainActivity) follow();
        await(() -> "City bike".equals(((TextView) rider.findViewById(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void smsAlertNumber() throws Exception {
        // A stored number and country code are seeded so that the SMS screen loads them.
        server.account(CHINA).fluentPut("phone_num", "13912345678").put("country_code", "86");
        SettingActivity settings = settings(start(CHINA, true));
        SMSManageActivity sms = open(settings, R.id.btn_sms_notify);
        EditText field = sms.findViewById(R.id.sms_phone_number);
        Menu menu = ((Toolbar) sms.findViewById(R.id.toolbar)).getMenu();
        MenuItem confirm = menu.findItem(R.id.action_confirm);
        // The stored number shows in the field (as its text too while the field has no focus).
        await(() -> "13912345678".equals(String.valueOf(field.getHint())));
        // Confirm stays disabled for the number already stored and for the seven-digit 1391234,
        // and turns enabled for a different eleven-digit number.
        field.setText("13912345678");
        assertFalse(confirm.isEnabled());
        field.setText("1391234");
        assertFalse(confirm.isEnabled());
        field.setText("13812345678");
        assertTrue(confirm.isEnabled());

        // A failed save (the session has ended) makes the field editable again.
        server.account(CHINA).put("logged_in", false);
        menu.performIdentifierAction(R.id.action_confirm, 0);
        assertFalse(field.isEnabled());
        await(() -> "Could not change the number".equals(((MaterialDialog) dialog()).getTitleView().getText().toString()));
        later(1500);
        assertTrue(field.isEnabled());
        server.account(CHINA).put("logged_in", true);
        // Logged in again, the save stores the new number, keeps country code 86, and the screen
        // finishes 1.5 s after the success dialog.
        menu.performIdentifierAction(R.id.action_confirm, 0);
        await(() -> "Number saved".equals(((MaterialDialog) dialog()).getTitleView().getText().toString()));
        assertEquals("13812345678", server.account(CHINA).getString("phone_num"));
        assertEquals("86", server.account(CHINA).getString("country_code"));
        later(1500);
        assertTrue(sms.isFinishing());

        // An empty field clears the number.
        sms = open(settings, R.id.btn_sms_notify);
        EditText again = sms.findViewById(R.id.sms_phone_number);
        menu = ((Toolbar) sms.findViewById(R.id.toolbar)).getMenu();
        await(() -> "13812345678".equals(String.valueOf(again.getHint())));
        // An emptied field renames the confirm action to Clear, and confirming removes phone_num
        // from the account.
        again.setText("");
        assertEquals("Clear", menu.findItem(R.id.action_confirm).getTitle().toString());
        menu.performIdentifierAction(R.id.action_confirm, 0);
        await(() -> "Number removed".equals(((MaterialDialog) dialog()).getTitleView().getText().toString()));
        assertNull(server.account(CHINA).get("phone_num"));
    }
}
