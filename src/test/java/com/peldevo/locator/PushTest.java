/*
 * Drives the app's push handling under Robolectric: logging in and out registers and unregisters
 * the account with XGPushManager, a stored login registers on restart, and a start without network
 * retries after 30 seconds. Pushed broadcasts carry a JSON custom content whose type decides
 * whether the device list is refreshed, the alerting locator selected and a sound played, counted
 * by PhoneSound. A shown-notification feedback broadcast makes the app post its own notification
 * that opens the main screen. Most steps idle the main looper so that posted work has run before
 * the assertions.
 */
package com.peldevo.locator;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J15: push registration, pushed messages and notifications. */
public class PushTest extends AppTest {

    private static final String RIDER = "rider@locator.example";
    /**
     * The application under test, used as Context for the push calls, for broadcasts and for the
     * shadow lookups of started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push stand-in keeps its state in statics, which outlive a test. */
    @Before
    public void freshPush() {
        // Unregistering clears the account, so getRegisteredAccount starts null in each test; the
        // logout and no-network checks rely on this.
        XGPushManager.unregisterPush(app);
        // assertRegistered waits for a non-null callback as its sign that registration finished,
        // so a callback left from an earlier test would let it pass at once.
        XGPushManager.setNotifactionCallback(null);
        XGPushManager.setDefaultNotificationBuilder(app, null);
    }

    /** The process starting again, now with the stored login. */
    private void restart() {
        // Rerunning onCreate repeats the app's startup with the login that storeLogin saved, and
        // idling the looper runs the registration that startup posts.
        app.onCreate();
        shadowOf(getMainLooper()).idle();
    }

    private void assertRegistered() throws Exception {
        // Registration finishes asynchronously, so the callback is awaited before the account, the
        // started service and the icon are checked.
        await(() -> XGPushManager.getNotifactionCallback() != null);
        assertEquals(RIDER, XGPushManager.getRegisteredAccount());
        // getNextStartedService removes the oldest started service, so this expects the push
        // service to be the first service started since the last check.
        assertEquals(XGPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.notification_icon, XGPushManager.getDefaultNotificationBuilder(app).getSmallIcon());
    }

    /**
     * The type is spliced into the JSON unquoted, so "3" gives a numeric type of 3, and null sends
     * no custom content at all, covering a message without payload.
     */
    private void push(String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        if (type != null) {
            intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT,
                    "{\"type\":" + type + ",\"name\":\"Racer\",\"imei\":\"860000000000002\",\"time\":1.7E12}");
        }
        // Delivery and the app's handling are queued on the main looper; the idle runs them before
        // the caller asserts.
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loginRegistersAndLogoutUnregisters() throws Exception {
        // requestCode asks the server for a login code for RIDER, and the code the server last
        // issued is then typed in.
        LoginActivity login = requestCode(RIDER);
        ((EditText) login.findViewById(R.id.verify)).setText(server.lastCode(RIDER));
        login.findViewById(R.id.login).performClick();
        assertRegistered();

        // follow returns the activity started by the last screen, here the main screen after login
        // and then the settings screen.
        MainActivity main = (MainActivity) follow();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        follow().findViewById(R.id.btn_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(XGPushManager.getRegisteredAccount());
    }

    @Test
    public void registrationFailedWithoutNetworkIsRetriedAfter30s() throws Exception {
        // With no active network, the registration at startup fails: no account is registered and
        // no push service is started.
        storeLogin(RIDER, false);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        restart();
        assertNull(XGPushManager.getRegisteredAccount());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Network is back, but 29 s of looper time does not reach the retry; the next second does,
        // so the delay counts from the failed attempt and lies between 29 and 30 s.
        shadowOf(getMainLooper()).idleFor(29, TimeUnit.SECONDS);
        assertNull(XGPushManager.getRegisteredAccount());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertRegistered();
        launch(); // sets up what the app's onTerminate, run by the test host, takes down
    }

    @Test
    public void pushOfType3To5RefreshesListAndSelectsAlertingLocator() throws Exception {
        // Locator ...001 starts without alert, so the main screen first shows its name, City bike.
        server.locator("860000000000001").put("alert", 0);
        storeLogin(RIDER, false);
        MainActivity main = launch();
        TextView title = main.findViewById(R.id.tv_title);
        await(() -> "City bike".equals(title.getText().toString()));

        // Locator ...002 is made to alert before the pushes, so any refresh would select it.
        server.locator("860000000000002").put("alert", 1);
        // Types 2 and 6 and a message without content must neither refresh the list nor play a
        // sound.
        push("2");
        push("6");
        push(null);
        // An absence cannot be awaited, so the looper is idled repeatedly for a second of real
        // time to let any work wrongly started on another thread land before the title and sound
        // count are checked.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("City bike", title.getText().toString());
        assertEquals(0, PhoneSound.plays);

        // Type 3 refreshes the list, selects the alerting Racer, plays the sound once and shows
        // the pulse.
        push("3");
        await(() -> "Racer".equals(title.getText().toString()));
        assertEquals(1, PhoneSound.plays);
        assertEquals(View.VISIBLE, main.findViewById(R.id.big_pulse).getVisibility());

        // The alerts are swapped, so the type 5 push, the top of the 3 to 5 range, must move the
        // selection back to City bike.
        server.locator("860000000000002").put("alert", 0);
        server.locator("860000000000001").put("alert", 1);
        push("5");
        await(() -> "City bike".equals(title.getText().toString()));
    }

    @Test
    public void shownNotificationHasIconTitleTextAndOpensMain() throws Exception {
        storeLogin(RIDER, false);
        restart();
        launch();
        assertRegistered();

        // The notify id 7 in the feedback is the id the app's notification is posted under, and it
        // is looked up by that id.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_SHOWED)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "City bike")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "Your bike is moving")
                .putExtra(XGPushBaseReceiver.EXTRA_NOTIFY_ID, 7));
        shadowOf(getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
        assertEquals("City bike", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your bike is moving", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's content intent must start MainActivity.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
