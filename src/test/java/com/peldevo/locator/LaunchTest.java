package com.peldevo.locator;

import android.content.Intent;
import android.widget.TextView;

import com.peldevo.locator.ui.activity.LaunchActivity;
import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensLoginWithoutStoredLogin() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.email));
        assertEquals(login.getString(R.string.fetch_code), ((TextView) login.findViewById(R.id.send)).getText().toString());
    }
}
