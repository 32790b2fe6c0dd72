/*
 * Drives the launched app through its Bluetooth jobs: tapping the key icon to scan for the key's
 * battery, searching for a locator and key and binding them, and setting a locator's APN before it
 * is paired. Each test opens MainActivity through mainOf, then has Locator, Key or BleDevice
 * objects advertise while later() moves the main looper's clock on, so scan windows and timeouts
 * pass without real waiting. Results are read from the dialogs, from the server's account and
 * locator records, and from what the devices themselves recorded, such as apnCommand and linked().
 * The locator field is swapped per round by the failure test, and searchAndBind always reads the
 * current one.
 */
package com.peldevo.locator;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.mukesh.countrypicker.CountryPicker;
import com.peldevo.locator.bluetooth.APNCheckCenter;
import com.peldevo.locator.ui.activity.DeviceManagerActivity;
import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.widget.PairStatusDialog;
import com.peldevo.locator.ui.widget.PowerCircleBar;
import com.peldevo.locator.utils.PublicResource;
import com.peldevo.stub.device.BleDevice;
import com.peldevo.stub.device.Key;
import com.peldevo.stub.device.Locator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 key battery, J13 search and pair, J14 APN: the app against the stand-in locator and key. */
public class BluetoothJobsTest extends AppTest {

    /**
     * Not final: pairingFailuresShowInTheDialog replaces it each round, and searchAndBind
     * advertises whichever locator is set at that moment.
     */
    private Locator locator = new Locator("D0:0D:00:00:00:09", "Locator", -60, "860000000000009", 77);
    private final Key key = new Key("C0:FF:EE:00:00:09", "Key", -70, 55);

    /**
     * Reads a TextView's text by id from inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the search with the given button, lets locator and key advertise, picks both and binds. */
    private Dialog searchAndBind(View searchButton) {
        // Runs whatever is already queued on the main looper before the click, so the click is
        // handled by a screen that has finished starting.
        later(0);
        searchButton.performClick();
        // dialog() gives the latest dialog shown, so right after the click it is the search
        // dialog; at the end it is whatever the bind opened: the pairing dialog for a China user,
        // the APN dialog otherwise, as the tests below use them.
        Dialog search = dialog();
        locator.advertise();
        key.advertise();
        // Two seconds of scanning let both adverts reach the list.
        later(2000);
        RecyclerView list = search.findViewById(R.id.device_list);
        // Rows are picked by position: with these signal strengths the locator (-60) is row 0 and
        // the key (-70) row 1, matching the row-0 name check in
        // chinaUserPairsFromTheNoLocatorScreen.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        search.findViewById(R.id.btn_bind).performClick();
        return dialog();
    }

    /**
     * Turns Bluetooth on, stores a login for the region, launches, and waits for the view of that
     * region's screen: the search button for a China user, the key icon otherwise.
     */
    private MainActivity mainOf(String email, boolean inChina) throws Exception {
        BleDevice.bluetooth(true);
        storeLogin(email, inChina);
        MainActivity main = launch();
        await(() -> main.findViewById(inChina ? R.id.btn_search_device : R.id.iv_key) != null);
        return main;
    }

    @Test
    public void tappingTheKeyUploadsItsBattery() throws Exception {
        MainActivity main = mainOf("rider@locator.example", false);
        main.findViewById(R.id.iv_key).performClick();
        Dialog progress = dialog();
        // Two keys answer, the one not matching the current locator first; only 860000000000001
        // gets 42 and 860000000000002 keeps 90, so the scan matches the key to the current locator
        // by address instead of taking the first key heard.
        new Key("C0:FF:EE:00:00:02", "Key", -60, 30).advertise();
        new Key("C0:FF:EE:00:00:01", "Key", -60, 42).advertise();
        await(() -> !progress.isShowing());
        assertEquals(42, server.locator("860000000000001").getIntValue("battery_key"));
        assertEquals(90, server.locator("860000000000002").getIntValue("battery_key"));
        assertEquals(42f, ((PowerCircleBar) main.findViewById(R.id.small_power_bar)).getCurrentPower(), 0);
    }

    @Test
    public void keysSeenByABatteryScanShowInAPairingScanStartedRightAfter() throws Exception {
        // The key is heard by the battery scan before the pairing search starts; the assert at the
        // end shows it is still listed when it advertises again during the search.
        MainActivity main = mainOf("rider@locator.example", false);
        main.findViewById(R.id.iv_key).performClick();
        key.advertise();
        new Key("C0:FF:EE:00:00:01", "Key", -60, 42).advertise();
        DeviceManagerActivity manager = deviceManager(main);
        later(0);
        manager.findViewById(R.id.fab).performClick();
        Dialog search = dialog();
        // Five seconds pass the battery scan's window before the devices advertise to the search.
        later(5000);
        locator.advertise();
        key.advertise();
        later(2000);
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.device_list)).getAdapter().getItemCount());
    }

    @Test
    public void noKeyIn5sIsReported() throws Exception {
        // With no key advertising, the message changes at 5 s and the dialog closes 3 s after
        // that, 8 s in all.
        MainActivity main = mainOf("rider@locator.example", false);
        main.findViewById(R.id.iv_key).performClick();
        ProgressDialog progress = (ProgressDialog) dialog();
        later(5000);
        assertEquals(main.getString(R.string.no_paired_key_found), shadowOf(progress).getMessage().toString());
        later(3000);
        assertFalse(progress.isShowing());
    }

    @Test
    public void chinaUserPairsFromTheNoLocatorScreen() throws Exception {
        // The speaker, whose name is neither Locator nor Key, and the key at -86 are not listed,
        // so only the near key counts.
        MainActivity main = mainOf("china@locator.example", true);
        main.findViewById(R.id.btn_search_device).performClick();
        Dialog search = dialog();
        key.advertise();
        new BleDevice("0A:00:00:00:00:01", "Speaker", -40).advertise();
        new Key("C0:FF:EE:00:00:0A", "Far key", -86, 50).advertise();
        later(2000);
        RecyclerView list = search.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The locator, advertised later, is listed above the key, which lies further down at -70.
        locator.advertise();
        later(2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Locator", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText());
        View bind = search.findViewById(R.id.btn_bind);
        // Picking only the key leaves bind disabled; picking the locator as well enables it.
        list.getChildAt(1).performClick();
        assertFalse(bind.isEnabled());
        list.getChildAt(0).performClick();
        assertTrue(bind.isEnabled());
        bind.performClick();
        Dialog pair = dialog();
        // The pairing is finished once the server record exists and carries the default device
        // name.
        await(() -> server.locator(locator.imei) != null
                && main.getString(R.string.device_default_name).equals(server.locator(locator.imei).getString("name")));
        assertTrue(server.account("china@locator.example").getJSONArray("locators").contains(locator.imei));
        assertEquals(key.device.getAddress(), server.locator(locator.imei).getString("key"));
        assertEquals(77, server.locator(locator.imei).getIntValue("battery_locator"));
        assertEquals(55, server.locator(locator.imei).getIntValue("battery_key"));
        // Bytes 1 to 6 of the key's advertised data must equal bytes 1 to 6 of what the locator
        // received as keyData (copyOfRange's end index 7 is exclusive).
        assertArrayEquals(Arrays.copyOfRange(key.data(), 1, 7), Arrays.copyOfRange(locator.keyData, 1, 7));
        StringBuilder stages = new StringBuilder();
        // Stages are inserted at the front, so the expected console text lists the newest stage
        // first; query_info appears twice, before and after the battery stage.
        for (int id : new int[]{R.string.begin_pair, R.string.pair_stage_connecting, R.string.pair_stage_scanning_service,
                R.string.pair_stage_scanning_characteristic, R.string.pair_stage_id_check, R.string.pair_stage_pairing,
                R.string.pair_stage_query_info, R.string.pair_stage_battery, R.string.pair_stage_query_info,
                R.string.pair_stage_reboot}) {
            stages.insert(0, main.getString(id) + "\n");
        }
        assertEquals(stages.toString(), text(pair, R.id.pair_console));
        // One second after the last stage the pairing dialog closes on its own, and the new
        // locator then becomes the current device.
        later(1000);
        assertFalse(pair.isShowing());
        await(() -> PublicResource.getInstance().getCurrentDevice() != null
                && locator.imei.equals(PublicResource.getInstance().getCurrentDevice().getImei()));
    }

    @Test
    public void pairingFailuresShowInTheDialog() throws Exception {
        MainActivity main = mainOf("china@locator.example", true);
        View searchButton = main.findViewById(R.id.btn_search_device);
        // With Bluetooth off, the click opens the search and an alert over it; dismissing the
        // alert leaves the search closed too.
        BleDevice.bluetooth(false);
        later(0);
        searchButton.performClick();
        Dialog search = dialog();
        Dialog alert = dialog();
        assertEquals(main.getString(R.string.bluetooth_not_start), text(alert, android.R.id.message));
        alert.dismiss();
        assertFalse(search.isShowing());
        BleDevice.bluetooth(true);

        // One expected first console line per round: server refusal, failed identity check, and no
        // answers before the watchdog.
        int[] reasons = {R.string.bind_error, R.string.pair_stage_error, R.string.pair_stage_abort_retry};
        for (int i = 0; i < 3; i++) {
            // Round 0 reuses 860000000000001, which other tests read from the rider's account, and
            // its bind is expected to fail with bind_error; rounds 1 and 2 use a fresh IMEI.
            locator = new Locator("D0:0D:00:00:00:0" + i, "Locator", -60, i == 0 ? "860000000000001" : "860000000000009", 70);
            // Round 1's locator answers with this one-byte identity, which the test expects to end
            // in pair_stage_error.
            if (i == 1) locator.identity = new byte[]{0x30};
            // Round 2's locator never answers, so only the 11 s clock step below reaches the
            // abort.
            if (i == 2) locator.silent = true;
            Dialog pair = searchAndBind(searchButton);
            // Only the silent locator waits out the watchdog; the server answers the first bind in real time.
            later(i == 2 ? 11000 : 0);
            await(() -> pair.findViewById(R.id.pair_fail).getVisibility() == View.VISIBLE);
            assertTrue(text(pair, R.id.pair_console).startsWith(main.getString(reasons[i]) + "\n"));
            pair.findViewById(R.id.pair_fail_dismiss).performClick();
            assertFalse(pair.isShowing());
        }
        // None of the three failed rounds adds a locator to the account.
        assertEquals(0, server.account("china@locator.example").getJSONArray("locators").size());
    }

    /**
     * Clears earlier started activities so that follow() builds the settings screen opened from
     * the toolbar, and then the device manager opened from it.
     */
    private DeviceManagerActivity deviceManager(MainActivity main) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        follow().findViewById(R.id.btn_device_manager).performClick();
        return (DeviceManagerActivity) follow();
    }

    /**
     * Opens the carrier picker and chooses a country in the picker fragment the screen adds under
     * the tag Select_Country.
     */
    private static void pickCountry(AppCompatActivity screen, Dialog apn, String iso) {
        apn.findViewById(R.id.apn_setting_carrier_button).performClick();
        later(0);
        ((CountryPicker) screen.getSupportFragmentManager().findFragmentByTag("Select_Country")).selectCountry(iso);
    }

    @Test
    public void apnSetOutsideChinaThenPaired() throws Exception {
        DeviceManagerActivity manager = deviceManager(mainOf("rider@locator.example", false));
        RecyclerView devices = manager.findViewById(R.id.device_list);
        // The rider's two seeded locators must be listed before the third is bound.
        await(() -> devices.getAdapter().getItemCount() == 2);
        Dialog apn = searchAndBind(manager.findViewById(R.id.fab));
        EditText address = apn.findViewById(R.id.apn_setting_address);
        EditText user = apn.findViewById(R.id.apn_setting_username);
        EditText password = apn.findViewById(R.id.apn_setting_password);

        // Choosing a listed carrier fills all three fields from its record and locks them.
        pickCountry(manager, apn, "DE");
        ListView carriers = dialog().findViewById(R.id.apn_Carrier_List);
        int telekom = 0;
        while (!"Telekom".equals(carriers.getAdapter().getItem(telekom))) telekom++;
        carriers.performItemClick(null, telekom, telekom);
        assertEquals("internet.telekom", address.getText().toString());
        assertEquals("telekom", user.getText().toString());
        assertEquals("tm", password.getText().toString());
        assertFalse(address.isEnabled() || user.isEnabled() || password.isEnabled());

        // Choosing manual entry for another country empties the fields and unlocks them.
        pickCountry(manager, apn, "FR");
        dialog().findViewById(R.id.apn_carrier_manually_input).performClick();
        assertEquals("", address.getText().toString() + user.getText() + password.getText());
        assertTrue(address.isEnabled() && user.isEnabled() && password.isEnabled());
        address.setText("web.example");
        user.setText("me");
        password.setText("secret");
        // The count before confirming makes the log object the first one saved after it.
        int saved = AVObject.savedObjects().size();
        apn.findViewById(R.id.apn_setting_confirm).performClick();

        await(() -> server.account("rider@locator.example").getJSONArray("locators").contains(locator.imei));
        // The command sent to the locator carries the typed address, user and password in this
        // order.
        assertEquals("AT+QICSGP=1,\"web.example\",\"me\",\"secret\"", locator.apnCommand);
        // J18: the pass is logged through the cloud service with the record used.
        AVObject log = AVObject.savedObjects().get(saved);
        assertEquals("APN", log.getClassName());
        assertEquals("web.example me secret FR", log.get("address") + " " + log.get("username") + " "
                + log.get("password") + " " + log.get("country"));
        assertFalse(apn.isShowing());
        // The paired locator joins the two already listed.
        await(() -> devices.getAdapter().getItemCount() == 3);
    }

    @Test
    public void apnFailureReEnablesButtonsAndCancelStops() throws Exception {
        DeviceManagerActivity manager = deviceManager(mainOf("rider@locator.example", false));
        // This result code is expected to surface as APNStatus_GPRS_Fail.
        locator.apnResult = 3;
        Dialog apn = searchAndBind(manager.findViewById(R.id.fab));
        View confirm = apn.findViewById(R.id.apn_setting_confirm);
        View cancel = apn.findViewById(R.id.apn_setting_cancel);
        // Both buttons are disabled while the check runs and come back once the failure is shown.
        confirm.performClick();
        assertFalse(confirm.isEnabled() || cancel.isEnabled());
        await(() -> manager.getString(R.string.APNStatus_GPRS_Fail).equals(text(apn, R.id.dialog_apn_console)));
        assertTrue(confirm.isEnabled() && cancel.isEnabled());
        // After cancelling, 11 s is enough for the link to be released and the dialog closed; the
        // account keeps only its two locators.
        cancel.performClick();
        later(11000);
        assertFalse(apn.isShowing());
        assertFalse(locator.linked());
        assertEquals(2, server.account("rider@locator.example").getJSONArray("locators").size());
    }

    /**
     * The resource id the row's cover image was created from, showing whether the row is picked
     * (pre) or not (nor).
     */
    private static int cover(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_cover)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deviceManagerPairsTheLastPickedLocatorOnce() throws Exception {
        DeviceManagerActivity manager = deviceManager(mainOf("china@locator.example", true));
        later(0);
        manager.findViewById(R.id.fab).performClick();
        Dialog search = dialog();
        Locator other = new Locator("D0:0D:00:00:00:0A", "Locator", -65, "860000000000010", 60);
        locator.advertise();
        other.advertise();
        key.advertise();
        later(2000);
        RecyclerView list = search.findViewById(R.id.device_list);
        list.getChildAt(0).performClick();
        // The other locator comes nearer and moves to the top; picking it takes the choice from the first.
        other.rssi = -55;
        other.advertise();
        later(2000);
        list.getChildAt(0).performClick();
        assertEquals(R.drawable.search_list_bottle_pre, cover(list, 0));
        assertEquals(R.drawable.search_list_bottle_nor, cover(list, 1));
        // Row 2 is the key, at -70.
        list.getChildAt(2).performClick();

        // Bind tapped twice: the second tap meets the running pairing and starts nothing.
        View bind = search.findViewById(R.id.btn_bind);
        bind.performClick();
        bind.performClick();
        // Only one pairing dialog was shown, and the other locator is the one bound.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PairStatusDialog).count());
        await(() -> server.account("china@locator.example").getJSONArray("locators").contains(other.imei));
    }

    @Test
    public void searchLoopEndsWithTheDeviceManager() throws Exception {
        // After the screen is destroyed, an advert 2 s later never reaches the still-open search
        // list.
        DeviceManagerActivity manager = deviceManager(mainOf("rider@locator.example", false));
        later(0);
        manager.findViewById(R.id.fab).performClick();
        RecyclerView list = dialog().findViewById(R.id.device_list);
        // The screen is destroyed (e.g. the phone is turned) with the search open: its search loop ends with it.
        new Instrumentation().callActivityOnDestroy(manager);
        locator.advertise();
        later(2000);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void keyAnswerAfterSwitchingToALocatorWithoutKeyLeavesItsBar() throws Exception {
        // The second locator has no key; the push below makes it alert, so it becomes the
        // selection while the key scan for the first is running.
        server.locator("860000000000002").put("key", null);
        MainActivity main = mainOf("rider@locator.example", false);
        PowerCircleBar keyBar = main.findViewById(R.id.small_power_bar);
        main.findViewById(R.id.iv_key).performClick();
        // While the scan runs, an alert on the other locator selects it.
        server.locator("860000000000001").put("alert", 0);
        server.locator("860000000000002").put("alert", 1);
        main.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("custom_content", "{\"type\":4,\"imei\":\"860000000000002\",\"time\":0}"));
        // The bar first shows the second locator's battery_key of 90.
        await(() -> keyBar.getCurrentPower() == 90);
        // The first locator's key then answers: its battery reaches the server for
        // 860000000000001, but the bar stays at 90 and EventBus logs no error.
        new Key("C0:FF:EE:00:00:01", "Key", -60, 42).advertise();
        await(() -> server.locator("860000000000001").getIntValue("battery_key") == 42);
        later(0);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(item.msg, item.type == Log.ERROR);
        }
        assertEquals(90f, keyBar.getCurrentPower(), 0);
    }

    @Test
    public void twoKeyScansEndingTogetherCloseTheDialogOnce() throws Exception {
        MainActivity main = mainOf("rider@locator.example", false);
        main.findViewById(R.id.iv_key).performClick();
        ProgressDialog progress = (ProgressDialog) dialog();
        // Cancelling only closes the dialog; the next tap shows the same ProgressDialog again, and
        // it closes once, 8 s after that tap.
        progress.cancel();
        // A search opened and cancelled in the device manager stops the scan, so the key can be scanned again.
        DeviceManagerActivity manager = deviceManager(main);
        later(0);
        manager.findViewById(R.id.fab).performClick();
        dialog().findViewById(R.id.btn_cancel).performClick();
        later(0);
        main.findViewById(R.id.iv_key).performClick();
        assertTrue(progress.isShowing());
        later(5000);
        assertEquals(main.getString(R.string.no_paired_key_found), shadowOf(progress).getMessage().toString());
        later(3000);
        assertFalse(progress.isShowing());
    }

    /** Confirms the APN setting for a locator whose answers take 1 s, so the check is under way. */
    private void apnCheckUnderWay() throws Exception {
        // With 1 s answers from the locator, the check started by confirming is still running when
        // the test acts.
        DeviceManagerActivity manager = deviceManager(mainOf("rider@locator.example", false));
        locator.lag = 1000;
        searchAndBind(manager.findViewById(R.id.fab)).findViewById(R.id.apn_setting_confirm).performClick();
        later(0);
    }

    @Test
    public void stoppingAnApnCheckDisconnects() throws Exception {
        apnCheckUnderWay();
        // Stopping the check before the command is sent leaves apnCommand null and releases the
        // link within 10 s.
        APNCheckCenter.getInstance().stopWorking();
        later(10000);
        assertNull(locator.apnCommand);
        assertFalse(locator.linked());
    }

    @Test
    public void anApnCheckWithoutItsScreenStillReleasesTheLink() throws Exception {
        apnCheckUnderWay();
        // Without a delegate the check still sends its command and releases the link.
        APNCheckCenter.getInstance().setDelegate(null);
        later(10000);
        assertNotNull(locator.apnCommand);
        assertFalse(locator.linked());
    }
}
