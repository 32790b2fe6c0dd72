/*
 * Drives the device-manager screen, reached from the main screen through settings, against the
 * test server. Rows are found by their name text, renamed through each row's edit dialog,
 * refreshed by calling the pull-to-refresh listener directly, and unbound by a long press. Each
 * step changes server state and then waits for the list, the shared device registry or the
 * preferences to follow. The steps depend on their order: Racer is renamed to Roadster before the
 * unbind checks, and the unbind leaves Roadster as the one locator that the later checks expect to
 * be current.
 */
package com.peldevo.locator;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.ui.activity.DeviceManagerActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.activity.SettingActivity;
import com.peldevo.locator.ui.fragment.LocatorFragment;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DeviceManagerTest extends ScreenTest {

    /** The row showing this name. */
    private static View row(RecyclerView list, String name) {
        // Only children attached to the list are searched, so a row that has not been laid out yet
        // gives null, the same as a missing name. Callers therefore wrap the lookup in await.
        later(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        return null;
    }

    private static void rename(View row, String name) {
        // Tapping the row's content opens the rename dialog. The name is set on its edit field and
        // confirmed with the positive button, so a caller must then wait for the server or the
        // list to show the new name.
        tap(row.findViewById(R.id.content_container));
        ((EditText) dialog().findViewById(R.id.edit_text)).setText(name);
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void deviceManager() throws Exception {
        MainActivity main = start(RIDER, false);
        SettingActivity settings = settings(main);
        DeviceManagerActivity manager = open(settings, R.id.btn_device_manager);
        RecyclerView list = manager.findViewById(R.id.device_list);
        await(() -> row(list, "City bike") != null && row(list, "Racer") != null);
        assertEquals("V1.1(V2.2.0)", ((TextView) row(list, "City bike").findViewById(R.id.tv_time)).getText().toString());

        // Pull to refresh shows a name changed elsewhere, also when memory is reclaimed before the answer.
        server.locator("860000000000002").put("name", "Roadster");
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of simulating a pull gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        // The refresh is fired and a garbage collection requested inside one block that holds the
        // server's monitor. The new name must show no matter when the answer comes.
        synchronized (server) {
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(manager.findViewById(R.id.refresh))).onRefresh();
            System.gc();
        }
        await(() -> row(list, "Roadster") != null);

        // A blank name changes nothing; a new one is saved.
        rename(row(list, "City bike"), "  ");
        // The blank rename is checked in the shared registry, where BIKE keys the City bike entry,
        // because the list shows the same name either way.
        assertEquals("City bike", PublicResource.getInstance().getDeviceList().get(BIKE).getName());
        rename(row(list, "City bike"), "Commuter");
        await(() -> "Commuter".equals(server.locator(BIKE).getString("name")));
        await(() -> row(list, "Commuter") != null);

        // Only an alerting locator can be unbound.
        tap(row(list, "Roadster").findViewById(R.id.btn_delete));
        // The Roadster locator is not alerting, so tapping delete gives a notice instead of a
        // confirmation, with the positive button hidden.
        assertEquals("Set the locator alerting before you unbind it.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // The current device is captured before the unbind, because it is the locator about to be
        // removed. It is reused at the end to poll a locator the account no longer holds.
        DeviceInfo unbound = PublicResource.getInstance().getCurrentDevice();
        // A long press on the content area, not the delete button, opens the confirmation whose
        // positive button unbinds.
        row(list, "Commuter").findViewById(R.id.content_container).performLongClick();
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(server.account(RIDER).getJSONArray("locators").contains(BIKE));

        // The unbound locator was selected: the one left becomes current, on the main screen (title, battery poll)
        // and in settings once back there.
        await(() -> "Roadster".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));
        // The stored battery changes to 40 only after the main screen polls the locator that is
        // left.
        await(() -> PreferencesUtil.getPreferences().getInt("currentLocatorBattery", 0) == 40);
        // Back ends the manager with RESULT_OK. Handing that result to settings by hand and
        // resuming it lets settings reload the current device name, as a real return would.
        manager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        shadowOf(settings).receiveResult(manager.getIntent(), Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        new Instrumentation().callActivityOnResume(settings);
        assertEquals("Current device: Roadster", ((TextView) settings.findViewById(R.id.tv_device_name)).getText().toString());

        // A poll for the unbound locator (the main screen shows it until the new list arrives) gets an error and changes nothing.
        ((LocatorFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setCurrentDisplayDeviceInfo(unbound);
        // The sleep gives the background poll for the unbound locator time to get its error
        // answer. later(0) then runs the posted handling before the battery is checked to be still
        // 40.
        Thread.sleep(300);
        later(0);
        assertEquals(40, PreferencesUtil.getPreferences().getInt("currentLocatorBattery", 0));
    }

    @Test
    public void renameKeepsTheUpdateInterval() throws Exception {
        DeviceManagerActivity manager = open(settings(start(RIDER, false)), R.id.btn_device_manager);
        RecyclerView list = manager.findViewById(R.id.device_list);
        await(() -> row(list, "Racer") != null);
        rename(row(list, "Racer"), "Roadster");
        await(() -> "Roadster".equals(server.locator("860000000000002").getString("name")));
        // The rename must leave the locator's tx_intr at 10 on the server, so a rename may not
        // reset the update interval.
        assertEquals(10, server.locator("860000000000002").getIntValue("tx_intr"));
    }
}
