/*
 * Exercises start-up and the login screen against the test server. It covers a stored login with a
 * saved selection, the send-code button with its countdown and region boxes, a wrong code and then
 * the right one, and the failures when the account is unknown or the server is stopped. For a
 * known account the region boxes lock to the server's answer; for an unknown one they stay free.
 * Results are read from widgets, toasts and the login preferences.
 */
package com.peldevo.locator;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1 start, J2 verification code, J3 log in, and the login screen's failure branches. */
public class LoginJobsTest extends AppTest {

    private static final String RIDER = "rider@locator.example";

    @Test
    public void startRestoresSelectionAndLoadsCarriers() throws Exception {
        storeLogin(RIDER, false);
        server.locator("860000000000001").put("alert", 0);
        // The saved currentImei points at the second locator. It is written with commit, so it is
        // stored before launch reads it.
        LocatorApp.sharedPreferences().edit().putString("currentImei", "860000000000002").commit();
        MainActivity main = launch();
        TextView title = main.findViewById(R.id.tv_title);
        // Without the restored selection the first device, "City bike", would be shown.
        await(() -> "Racer".equals(title.getText().toString()));
        // Start-up must also load the carrier table keyed by country code, where US includes AT&T.
        assertTrue(PublicResource.getInstance().carrierForCountryCode("US").containsKey("AT&T"));
    }

    @Test
    public void sendCodeStartsCountdownAndLocksRegion() throws Exception {
        LoginActivity login = launch();
        TextView send = login.findViewById(R.id.send);
        CheckBox inChina = login.findViewById(R.id.inchina), outChina = login.findViewById(R.id.international);
        // The first tap comes with an empty email, so it must show no toast and leave the button
        // enabled.
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(send.isEnabled());

        ((EditText) login.findViewById(R.id.email)).setText(RIDER);
        send.performClick();
        // Once the code exists on the server, the button reads the resend string with 60 seconds.
        await(() -> server.lastCode(RIDER) != null && send.getText().toString().equals(login.getString(R.string.resend_code, 60)));
        // A known account outside China gets International checked, and both boxes become
        // disabled.
        assertTrue(outChina.isChecked() && !inChina.isChecked());
        assertFalse(inChina.isEnabled() || outChina.isEnabled());
        // Advancing the main looper by one second steps the countdown from 60 to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.resend_code, 59), send.getText().toString());
    }

    @Test
    public void loginNeedsTheLastCode() throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText(RIDER);
        login.findViewById(R.id.send).performClick();
        // Waiting for the region box as well makes sure the send reply was handled before logging
        // in.
        await(() -> server.lastCode(RIDER) != null && login.<CheckBox>findViewById(R.id.international).isChecked());
        EditText verify = login.findViewById(R.id.verify);
        // A wrong code gives the login_failed toast and leaves the login flag unset.
        verify.setText("wrong");
        login.findViewById(R.id.login).performClick();
        await(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferencesUtil.getBoolean(PreferencesUtil.PREFERENCE_LOGIN, false));

        verify.setText(server.lastCode(RIDER));
        login.findViewById(R.id.login).performClick();
        // The right code finishes the login screen and starts MainActivity. The login flag, the
        // user name and a region outside China are then stored.
        await(login::isFinishing);
        assertTrue(follow() instanceof MainActivity);
        assertTrue(PreferencesUtil.getBoolean(PreferencesUtil.PREFERENCE_LOGIN, false));
        assertEquals(RIDER, PreferencesUtil.loginedName());
        assertFalse(PreferencesUtil.isChinaUser());
    }

    @Test
    public void regionBoxesAndServerFailures() throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText("china@locator.example");
        login.findViewById(R.id.send).performClick();
        CheckBox inChina = login.findViewById(R.id.inchina);
        await(() -> inChina.isChecked() && !inChina.isEnabled());

        // An account the server doesn't know (in_china -1) leaves the boxes free.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("new@locator.example");
        login.findViewById(R.id.send).performClick();
        TextView send = login.findViewById(R.id.send);
        CheckBox box = login.findViewById(R.id.inchina);
        // Waiting for both the code and a changed button text makes sure the reply reached the
        // screen before the boxes are checked.
        await(() -> server.lastCode("new@locator.example") != null && !send.getText().toString().equals(send.getContext().getString(R.string.fetch_code)));
        assertTrue(box.isEnabled() && !box.isChecked());

        // With the server stopped, sending fails with send_code_failed, and the button stays
        // enabled for another try.
        server.stop();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String failed = login.getString(R.string.send_code_failed);
        ((EditText) login.findViewById(R.id.email)).setText(RIDER);
        TextView sendAgain = login.findViewById(R.id.send);
        sendAgain.performClick();
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sendAgain.isEnabled());
        ((EditText) login.findViewById(R.id.verify)).setText("123456");
        // International is ticked by hand because no reply set a region. The login then fails with
        // login_failed, and no user name is stored.
        login.findViewById(R.id.international).performClick();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.login).performClick();
        String loginFailed = login.getString(R.string.login_failed);
        await(() -> loginFailed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferencesUtil.getString(PreferencesUtil.PREFERENCE_LOGIN_USERNAME, null));
    }
}
