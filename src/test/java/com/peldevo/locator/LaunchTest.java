package com.peldevo.locator;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.peldevo.locator.ui.activity.LoginActivity;
import com.peldevo.locator.ui.activity.MainActivity;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensLoginWithoutStoredLogin() throws Exception {
        LoginActivity login = launch();
        assertNotNull(login.findViewById(R.id.email));
        assertEquals(login.getString(R.string.fetch_code), ((TextView) login.findViewById(R.id.send)).getText().toString());
    }

    @Test
    public void launcherOpensMainWithStoredLogin() throws Exception {
        storeLogin("rider@locator.example", false);
        MainActivity main = launch();
        assertNotNull((Toolbar) main.findViewById(R.id.toolbar));
        TextView title = main.findViewById(R.id.tv_title);
        await(() -> "City bike".equals(title.getText().toString()));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        launch();
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        for (String file : new File("src/main/res/layout").list()) {
            int id = R.layout.class.getField(file.replace(".xml", "")).getInt(null);
            assertNotNull(file, inflater.inflate(id, new FrameLayout(themed), false));
        }
    }
}
