/*
 * Checks which fragment the main screen shows and what its toolbar says as the server, the network
 * and push messages change. An account with locators gets the locator screen and an empty account
 * the no-locator screen. The no-connection screen shows when the server is down, answers with an
 * empty body, or the network is lost. shown() reads the fragment in fragment_container, and
 * settingsIcon() reads the resource the first toolbar item's icon came from. A restarted server
 * must use the same host and port 18080, and the account is marked logged in again.
 */
package com.peldevo.locator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.fragment.LocatorFragment;
import com.peldevo.locator.ui.fragment.NoConnectionFragment;
import com.peldevo.locator.ui.fragment.NoLocatorFragment;
import com.peldevo.locator.ui.widget.PowerCircleBar;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.stub.server.LocatorServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 main screen, J5 locator screen, J16 network status. */
public class MainScreenJobsTest extends AppTest {

    private static final String RIDER = "rider@locator.example";

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(MainActivity main) {
        return main.<TextView>findViewById(R.id.tv_title).getText().toString();
    }

    private static int settingsIcon(MainActivity main) {
        // The shadow records which resource the drawable was created from, and that tells the
        // plain settings icon from the alert one.
        return shadowOf(main.<Toolbar>findViewById(R.id.toolbar).getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void mainShowsSelectedLocatorAndAlertIconForAnother() throws Exception {
        storeLogin(RIDER, false);
        MainActivity main = launch();
        await(() -> shown(main) instanceof LocatorFragment && "City bike".equals(title(main)));
        assertEquals(R.drawable.ic_settings_white_24dp, settingsIcon(main));

        // The push broadcast names locator 2, whose alert is now 1. The settings icon switches to
        // the alert icon, while the title keeps the selected City bike.
        server.locator("860000000000002").put("alert", 1);
        main.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("custom_content", "{\"type\":4,\"imei\":\"860000000000002\",\"time\":0}"));
        await(() -> settingsIcon(main) == R.drawable.icon_setting_alert);
        assertEquals("City bike", title(main));
    }

    @Test
    public void accountWithoutLocatorsShowsNoLocator() throws Exception {
        storeLogin("china@locator.example", true);
        MainActivity main = launch();
        await(() -> shown(main) instanceof NoLocatorFragment);
        assertEquals(main.getString(R.string.title_locator), title(main));
    }

    @Test
    public void serverDownShowsNoConnectionUntilReconnect() throws Exception {
        storeLogin(RIDER, false);
        server.stop();
        MainActivity main = launch();
        await(() -> shown(main) instanceof NoConnectionFragment);
        assertEquals(main.getString(R.string.no_connection), title(main));

        // A fresh seeded server starts on the address that api.locator.example resolves to, port
        // 18080, so the app reaches it with no change.
        server = LocatorServer.start(InetAddress.getByName("api.locator.example").getHostAddress(), 18080, seed());
        server.account(RIDER).put("logged_in", true); // the session outlives a server restart
        main.findViewById(R.id.btn_reconnect_server).performClick();
        await(() -> shown(main) instanceof LocatorFragment && "City bike".equals(title(main)));
    }

    @Test
    public void emptyListAnswerShowsNoConnectionUntilReload() throws Exception {
        storeLogin(RIDER, false);
        server.stop();
        // A bare HttpServer on the same address and port answers every path with 200 and no body
        // (length -1), giving the app an empty list answer.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.locator.example"), 18080), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        MainActivity main = launch();
        await(() -> shown(main) instanceof NoConnectionFragment);
        // It is stopped with no delay so the seeded server can bind the same port again.
        empty.stop(0);
        server = LocatorServer.start(InetAddress.getByName("api.locator.example").getHostAddress(), 18080, seed());
        server.account(RIDER).put("logged_in", true);
        main.findViewById(R.id.btn_reconnect_server).performClick();
        await(() -> shown(main) instanceof LocatorFragment && "City bike".equals(title(main)));
    }

    @Test
    public void locatorScreenShowsServerBatteriesAndAlert() throws Exception {
        storeLogin(RIDER, false);
        MainActivity main = launch();
        await(() -> shown(main) instanceof LocatorFragment);
        PowerCircleBar locator = main.findViewById(R.id.big_power_bar), key = main.findViewById(R.id.small_power_bar);
        // The server holds 80 for the locator battery and 65 for the key. Both are stored in
        // preferences along with alert state 1.
        await(() -> locator.getCurrentPower() == 80 && key.getCurrentPower() == 65);
        assertEquals(80, PreferencesUtil.getInt(PreferencesUtil.PREFERENCE_CURRENT_LOCATOR_BATTERY, 0));
        assertEquals(65, PreferencesUtil.getInt(PreferencesUtil.PREFERENCE_CURRENT_KEY_BATTERY, 0));
        assertEquals(1, PreferencesUtil.getInt(PreferencesUtil.PREFERENCE_CURRENT_ALERT_STATE, 0));
        // Alert state 1 shows the pulse and the red image and plays the sound once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.big_pulse).getVisibility());
        ImageView image = main.findViewById(R.id.iv_locator);
        assertEquals(R.drawable.main_red, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(1, PhoneSound.plays);

        // Polled every 60 s; a failed poll shows the error.
        server.locator("860000000000001").put("battery_locator", 55);
        // Advancing 60 seconds of main-looper time triggers the next poll, which picks up the new
        // 55.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> locator.getCurrentPower() == 55);
        server.stop();
        // The first poll after the server stops shows a MaterialDialog with the response_failed
        // text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(main.getString(R.string.response_failed),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void lostNetworkShowsNoConnectionUntilItReturns() throws Exception {
        storeLogin(RIDER, false);
        MainActivity main = launch();
        await(() -> shown(main) instanceof LocatorFragment);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the broadcast that reports
        // no network.
        NetworkInfo online = manager.getActiveNetworkInfo();
        networkChange(manager, null);
        await(() -> shown(main) instanceof NoConnectionFragment);
        networkChange(manager, online);
        await(() -> shown(main) instanceof LocatorFragment);
    }

    @Test
    public void startsWithThePhonesStickyConnectivityBroadcast() throws Exception {
        // The sticky connectivity broadcast is sent before launch, so the app's receiver gets it
        // as soon as it registers. Start-up must still reach the locator screen.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        storeLogin(RIDER, false);
        MainActivity main = launch();
        await(() -> shown(main) instanceof LocatorFragment);
    }

    /** ConnectUtil probes 1 s after the broadcast. */
    private static void networkChange(ConnectivityManager manager, NetworkInfo active) {
        // The shadow's active network is set before the broadcast, so the receiver sees the new
        // state.
        shadowOf(manager).setActiveNetworkInfo(active);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first idle delivers the broadcast. The second advances one second so the delayed
        // probe runs.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
