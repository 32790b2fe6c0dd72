/*
 * Acts as PublicResource's device-list callback: fetch() clears the last answer, asks for a
 * refresh and runs the main looper until onGetResult sets it, then returns the shared
 * PublicResource. Between fetches the test changes the server's account and locator records and
 * checks the current device, the selected IMEI stored in preferences, and PhoneSound.plays.
 */
package com.peldevo.locator;

import com.alibaba.fastjson.JSONArray;
import com.peldevo.locator.model.DeviceInfo;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.PublicResource;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** PublicResource's merge of each new device list into the list and selection it keeps. */
public class DeviceListMergeTest extends AppTest implements PublicResource.FetchDeviceListResult {

    private static final String RIDER = "rider@locator.example", CITY = "860000000000001", RACER = "860000000000002";

    /**
     * Null until a fetch answers; fetch() waits on this.
     */
    private List<DeviceInfo> answer;

    @Override
    public void onGetResult(List<DeviceInfo> deviceInfos) {
        answer = deviceInfos;
    }

    @Override
    public void onFail(Exception e) {
    }

    private PublicResource fetch() throws Exception {
        answer = null;
        PublicResource.getInstance().refreshListWithResults(false, this);
        await(() -> answer != null);
        return PublicResource.getInstance();
    }

    private static String selected() {
        return PreferencesUtil.getString(PreferencesUtil.PREFERENCE_CURRENT_DEVICE_IMEI, null);
    }

    @Test
    public void mergeKeepsOrMovesTheSelection() throws Exception {
        storeLogin(RIDER, false);
        server.locator(CITY).put("alert", 0);
        // Putting RACER first in the account's list makes it the one taken when nothing is
        // selected and nothing alerts.
        JSONArray mine = server.account(RIDER).getJSONArray("locators");
        mine.set(0, RACER);
        mine.set(1, CITY);
        LocatorApp.sharedApp().running_foreground();
        // No selection, none alerting: the first device the server lists.
        assertEquals(RACER, fetch().getCurrentDevice().getImei());
        assertEquals(RACER, selected());

        PublicResource resource = PublicResource.getInstance();
        DeviceInfo city = resource.getDeviceList().get(CITY);
        resource.setSelectedDevice(city);
        server.locator(CITY).put("name", "Commuter");
        // The selected object is kept and updated in place with the server's new name, not
        // replaced.
        assertSame(city, fetch().getCurrentDevice());
        assertEquals("Commuter", city.getName());

        // Another device alerts: the selection moves to it, with one sound per alert.
        server.locator(RACER).put("alert", 1);
        assertEquals(RACER, fetch().getCurrentDevice().getImei());
        // A second fetch while the alert is still set plays no further sound, so plays stays at 1.
        fetch();
        assertEquals(RACER, selected());
        assertEquals(1, PhoneSound.plays);

        // A refused answer (session gone) leaves the list as it was.
        server.account(RIDER).put("logged_in", false);
        assertEquals(2, fetch().getDeviceList().size());

        server.account(RIDER).put("logged_in", true);
        // An empty list clears the current device and the stored IMEI.
        mine.clear();
        assertTrue(fetch().getDeviceList().isEmpty());
        assertNull(resource.getCurrentDevice());
        assertNull(selected());
    }
}
