package com.peldevo.locator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.peldevo.locator.bluetooth.APNCheckCenter;
import com.peldevo.locator.bluetooth.BluetoothCenter;
import com.peldevo.locator.bluetooth.LocatorPairCenter;
import com.peldevo.locator.ui.activity.LaunchActivity;
import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.utils.ConnectUtil;
import com.peldevo.locator.utils.PublicResource;
import com.peldevo.stub.server.LocatorServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: fresh singletons and event bus, the stub server on the app's port with
 * the shipped seed (or a test's own), and helpers to start the app and wait for its answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneSound.Manager.class, PhoneSound.Tone.class})
public abstract class AppTest {

    protected LocatorServer server;

    @Before
    public void freshApp() throws Exception {
        renew(PublicResource.class, "ourInstance");
        renew(ConnectUtil.class, "shareObject");
        renew(BluetoothCenter.class, "ourInstance");
        renew(LocatorPairCenter.class, "ourInstance");
        renew(APNCheckCenter.class, "ourInstance");
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        PhoneSound.plays = 0;
        // On the address the hosts file gives the app's server name (-Dhosts.file may give another).
        server = LocatorServer.start(InetAddress.getByName("api.locator.example").getHostAddress(), 18080, seed());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's starting data; tests may give their own. */
    protected String seed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
    }

    private static void renew(Class<?> type, String field) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /** A login as LoginActivity stores it, with the server's session open. */
    protected void storeLogin(String email, boolean inChina) {
        LocatorApp.sharedPreferences().edit().putBoolean("login_new", true)
                .putString("loginedUsername", email).putBoolean("chinaUser", inChina).commit();
        server.account(email).put("logged_in", true);
    }

    /** Starts the app from its launcher and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return (T) follow();
    }

    /** Builds and shows the activity the app started last. */
    protected Activity follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the login screen from the launcher and has the server mail the code (region boxes then set). */
    protected LoginActivity requestCode(String email) throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.send).performClick();
        await(() -> !login.findViewById(R.id.inchina).isEnabled());
        return login;
    }

    /** Lets the phone's clock run on. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
