/*
 * Checks the Bluetooth rules apart from the screens: splitting advertisement bytes into AdRecords,
 * making key or locator peripherals from advertisements, ordering and filtering the scan list,
 * recovering a pairing when the link drops, mapping APN status codes to strings, and reading
 * carrier APN settings into device commands. The Locator, Key and BleDevice objects advertise scan
 * records and answer pairing writes; their dropAfter, lag and rssi fields make them drop the link,
 * answer late or change strength. Pairing progress reaches this test through EventBus PairEvent
 * posts, sorted into stage and event lists that the pairing tests compare in order.
 */
package com.peldevo.locator.bluetooth;

import com.alibaba.fastjson.JSON;
import com.peldevo.locator.AppTest;
import com.peldevo.locator.R;
import com.peldevo.locator.event.PairEvent;
import com.peldevo.locator.model.CarrierRecord;
import com.peldevo.locator.utils.PublicResource;
import com.peldevo.stub.device.BleDevice;
import com.peldevo.stub.device.Key;
import com.peldevo.stub.device.Locator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the Bluetooth jobs rest on: advertisement parsing, scan lists, pairing recovery, APN texts and carriers. */
public class BluetoothRulesTest extends AppTest {

    /**
     * The locator's 77 is what a finished pairing must report to the server as battery_locator,
     * and its rssi of -70 places it in the scan order.
     */
    private final Locator locator = new Locator("D0:0D:00:00:00:09", "Locator", -70, "860000000000009", 77);
    /**
     * The key's 55 must come back as the parsed peripheral's battery.
     */
    private final Key key = new Key("C0:FF:EE:00:00:09", "Key", -60, 55);

    @Before
    public void start() throws Exception {
        // Each test starts with the app launched and its login state set up.
        launch();
    }

    private static List<Integer> types(List<AdRecord> records) {
        List<Integer> types = new ArrayList<>();
        for (AdRecord record : records) types.add(record.getType());
        return types;
    }

    @Test
    public void adRecordsParse() {
        // Checked only through the asserted results: just two records come out, of types 0x03 and
        // 0xFF; the first lists two UUIDs, the second being the key service, and the second keeps
        // its raw content and has no UUID list.
        List<AdRecord> records = AdRecord.parseScanRecord(new byte[]{
                5, 0x03, 0x0F, 0x18, 0x11, 0x29, 3, (byte) 0xFF, 1, 2, 0, 6, 0x09, 'a', 'b'});
        assertEquals(Arrays.asList(0x03, 0xFF), types(records));
        assertEquals(Arrays.asList(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                UUID.fromString(LocatorBluetoothAttribute.kService_Key)), records.get(0).getUUIDList());
        assertArrayEquals(new byte[]{1, 2}, records.get(1).getContent());
        assertNull(records.get(1).getUUIDList());

        // The locator's own scan record gives three records, the second advertising the
        // kADServer_Locator UUID.
        records = AdRecord.parseScanRecord(locator.scanRecord());
        assertEquals(Arrays.asList(0x01, 0x07, 0x09), types(records));
        assertEquals(Arrays.asList(UUID.fromString(LocatorBluetoothAttribute.kADServer_Locator)), records.get(1).getUUIDList());
    }

    @Test
    public void peripheralsFromAdvertisements() {
        // createPeripheral picks the class from the advertisement: the locator's gives a
        // LocatorPeripheral, the key's a KeyPeripheral holding battery, MAC text and the six MAC
        // bytes.
        assertTrue(VKPeripheral.createPeripheral(-60, locator.scanRecord(), locator.device) instanceof LocatorPeripheral);
        KeyPeripheral parsed = (KeyPeripheral) VKPeripheral.createPeripheral(-60, key.scanRecord(), key.device);
        assertEquals(55, parsed.mBattery);
        assertEquals("C0:FF:EE:00:00:09", parsed.mMacAddress);
        assertArrayEquals(new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0, 9}, parsed.mMacData);
        byte[] data = key.data();
        // bindingData keeps bytes 1 to 6 of the key's data, sets the first byte to 51 and the last
        // to 0.
        assertArrayEquals(new byte[]{51, data[1], data[2], data[3], data[4], data[5], data[6], 0}, parsed.bindingData());

        // A record holding only a UUID list, or an unrelated device's advertisement, gives null
        // instead of a peripheral.
        byte[] noData = {3, 0x03, 0x11, 0x29};
        assertNull(VKPeripheral.createPeripheral(-60, noData, key.device));
        assertNull(VKPeripheral.createPeripheral(-60, new BleDevice("0A:00:00:00:00:01", "Speaker", -40).scanRecord(), key.device));
        // Data too short for the MAC still gives a KeyPeripheral, but with no MAC bytes and
        // battery 0.
        KeyPeripheral shortData = (KeyPeripheral) VKPeripheral.createPeripheral(-60,
                new byte[]{3, 0x03, 0x11, 0x29, 4, (byte) 0xFF, 55, 1, 2}, key.device);
        assertNull(shortData.mMacData);
        assertEquals(0, shortData.mBattery);
    }

    @Test
    public void scanListsStrongestFirstWithoutWeakOrUnknownDevices() {
        BleDevice.bluetooth(true);
        BluetoothCenter center = BluetoothCenter.getInstance();
        center.scanLocatorAndKey();
        locator.advertise();
        key.advertise();
        // Strongest first gives Key (-60), Locator (-70), Edge key (-85); Far at -86 is dropped,
        // so the cutoff lies between -85 and -86, and the Speaker is dropped despite -40 because
        // it is neither key nor locator.
        new Key("C0:FF:EE:00:00:0A", "Edge key", -85, 50).advertise();
        new Locator("D0:0D:00:00:00:0A", "Far", -86, "860000000000010", 50).advertise();
        new BleDevice("0A:00:00:00:00:01", "Speaker", -40).advertise();
        List<String> names = new ArrayList<>();
        for (VKPeripheral p : center.scannedList()) names.add(p.getDevice().getName());
        assertEquals(Arrays.asList("Key", "Locator", "Edge key"), names);

        // Advertising again at -50 moves the locator to the front, so a device already listed is
        // re-sorted when its strength changes.
        locator.rssi = -50;
        locator.advertise();
        assertEquals("Locator", center.scannedList().get(0).getDevice().getName());
    }

    private final List<Integer> stages = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onPairEvent(PairEvent event) {
        // Type 0 events report a pairing stage; every other type reports an outcome such as
        // BeginPair, ReDoEvent, PairAbort or OperationSuccess.
        if (event.type == 0) stages.add(event.stage);
        else events.add(event.event);
    }

    /** Pairs the key and the locator as the bind button does; the link drops after the locator's answer on dropAfter. */
    private void pair(UUID dropAfter) {
        // The China account is used because a finished pairing adds the locator to that account's
        // list, as a later test checks.
        storeLogin("china@locator.example", true);
        EventBus.getDefault().register(this);
        KeyPeripheral k = (KeyPeripheral) VKPeripheral.createPeripheral(-60, key.scanRecord(), key.device);
        LocatorPeripheral l = (LocatorPeripheral) VKPeripheral.createPeripheral(-60, locator.scanRecord(), locator.device);
        // dropAfter is set before pairing starts so the drop happens during this pairing.
        locator.dropAfter = dropAfter;
        LocatorPairCenter.defaultCenter().pair(k, l);
    }

    @Test
    public void pairingResumesAfterReconnectAndRedoesARefusedWrite() throws Exception {
        // The link drops right after the key's MAC is acknowledged, so the IMEI query is refused.
        pair(Locator.ADDRESS);
        await(() -> events.contains(PairEvent.Event.OperationSuccess));
        // Stage 6 appears twice, once before and once after the reconnect, with one ReDoEvent
        // between BeginPair and OperationSuccess.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 6, 7, 8, 9), stages);
        assertEquals(Arrays.asList(PairEvent.Event.BeginPair, PairEvent.Event.ReDoEvent, PairEvent.Event.OperationSuccess), events);
        assertEquals(77, server.locator(locator.imei).getIntValue("battery_locator"));
    }

    @Test
    public void pairingResumesWhenTheRestartIsRefused() throws Exception {
        // The link drops right after the battery answer, so the restart command is refused.
        pair(UUID.fromString(LocatorBluetoothAttribute.kCharacteristic_Locator_Battery));
        await(() -> events.contains(PairEvent.Event.OperationSuccess));
        // Here stage 8 repeats after the reconnect, and the locator still ends up in the account's
        // list.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 8, 9), stages);
        assertTrue(server.account("china@locator.example").getJSONArray("locators").contains(locator.imei));
    }

    @Test
    public void aLateAnswerAfterTheWatchdogAbortIsDropped() throws Exception {
        // Answers arrive 12 s late; after 13 s of simulated time only BeginPair and PairAbort were
        // posted, so the late answer neither continues the pairing nor adds an event.
        locator.lag = 12000;
        pair(null);
        later(13000);
        assertEquals(Arrays.asList(PairEvent.Event.BeginPair, PairEvent.Event.PairAbort), events);
    }

    @Test
    public void apnStatusTexts() {
        byte[] codes = {-1, 0, 1, 2, 3, 4, 5, 6, 53, 54, 50, APNStatus.APNStatus_Version_Low};
        int[] texts = {R.string.APNStatus_UNKNOWN_ERROR, R.string.APNStatus_Pass, R.string.APNStatus_InvalidateSim,
                R.string.APNStatus_GSM_Fail, R.string.APNStatus_GPRS_Fail, R.string.APNStatus_PDP_Fail,
                R.string.APNStatus_APN_SetError, R.string.APNStatus_APN_Empty, R.string.APNStatus_Waiting_ForConnection,
                R.string.pair_stage_abort_retry, R.string.APNStatus_Waiting, R.string.APNStatus_Waiting};
        // Codes and expected strings are parallel arrays, and the message names the code that
        // failed.
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + codes[i], texts[i], APNStatus.LocalizedStringForStatus(codes[i]));
        }
    }

    @Test
    public void carriersAndTheirCommands() {
        // Canada has two carriers keyed by name, while CN gives null rather than an empty map.
        Map<String, CarrierRecord> canada = PublicResource.getInstance().carrierForCountryCode("CA");
        assertEquals(2, canada.size());
        CarrierRecord rogers = canada.get("Rogers");
        assertEquals("internet.com wapuser1 wap false",
                rogers.getApnAddress() + " " + rogers.getUsername() + " " + rogers.getPassword() + " " + rogers.isManually());
        assertNull(PublicResource.getInstance().carrierForCountryCode("CN"));
        // The expected command is the ASCII AT+QICSGP text with APN, user and password quoted and
        // a trailing zero byte, its first two bytes then set to 51 and 96.
        byte[] command = "..AT+QICSGP=1,\"internet.com\",\"wapuser1\",\"wap\"\0".getBytes(StandardCharsets.US_ASCII);
        command[0] = 51;
        command[1] = 96;
        assertArrayEquals(command, rogers.getSettingCommand());

        // Missing username and password come back as empty strings, and a record read from JSON is
        // not manual.
        CarrierRecord partial = new CarrierRecord(JSON.parseObject("{\"Carrier\":\"Smartfren\",\"APN\":\"internet\"}"));
        assertEquals("Smartfren internet  false", partial.getCarrierName() + " " + partial.getApnAddress() + " "
                + partial.getUsername() + partial.getPassword() + " " + partial.isManually());
        // The manual record is flagged manual, and its APN, username and password are all empty.
        CarrierRecord manual = CarrierRecord.ManuallyRecord();
        assertTrue(manual.isManually());
        assertEquals("", manual.getApnAddress() + manual.getUsername() + manual.getPassword());
    }
}
