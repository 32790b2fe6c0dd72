package com.peldevo.locator;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start command (README "Start"), not one of the tests (no "Test" in its name): the stub server
 * with its seed, then the app from its launcher; prints the screen it opens and its texts. With
 * -Dlogin=EMAIL (a seed account; -Dchina=true for a China user) stored, the main screen once the
 * device list has arrived.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login");
        if (login != null) storeLogin(login, Boolean.getBoolean("china"));
        Activity screen = launch();
        String name = screen.getClass().getSimpleName();
        if (login != null) {
            AppCompatActivity main = (AppCompatActivity) screen;
            await(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
            long end = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > end);
            idleMainLooper(3, TimeUnit.SECONDS);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            name += " (" + shown.getClass().getSimpleName() + ")";
        }
        StringBuilder out = new StringBuilder("\n=== screen: " + name + "\n");
        texts(screen.findViewById(android.R.id.content), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("=== dialog over it:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
