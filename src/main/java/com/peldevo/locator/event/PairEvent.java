/*
 * Pairing progress notification. Event codes (100 to 108) and PairStage codes (0x00 to 0x0A) share
 * one int space, so LocalizedString can turn either kind into a user-facing string from the app
 * resources. Values it does not know fall back to a generic error string with the number appended.
 * The public fields event, stage, type and abort carry the payload to listeners.
 */
package com.peldevo.locator.event;

import com.peldevo.locator.LocatorApp;
import com.peldevo.locator.R;

public class PairEvent extends VKNotification {

    /**
     * These start at 100 so they never equal a PairStage value; the single switch in
     * LocalizedString would not compile if two case labels collided.
     */
    public interface Event {
        int BeginPair = 100;
        int ConnectionError = 101;
        int DeviceError = 102;
        int NetworkError = 103;
        int OtherUserBinded = 104;
        int OperationSuccess = 105;
        int PairAbort = 106;
        int BluetoothError = 107;
        int ReDoEvent = 108;

    }

    public interface PairStage {
        int VKLocatorPairStateIdel = 0x00;
        int VKLocatorPairStateConnecting = 0x01;
        int VKLocatorPairStateScanningService = 0x02;
        int VKLocatorPairStateScanningCharacteristic = 0x03;
        int VKLocatorPairStateIdentityCheck = 0x04;
        int VKLocatorPairStateIdPassWriteMacAddress = 0x05;
        int VKLocatorMacWritenReadingIMEI = 0x06;
        int VKLocatorPairStateReadIMEIReadingBattery = 0x07;
        int VKLocatorPairStateSendRestartCommand = 0x08;
        int VKLocatorPairStateDeviceReset = 0x09;
        int VKLocatorPairStateSyncToServer = 0x0A;
    }

    public enum LocatorStage {
        VKLocatorStatusConnected,
        VKLocatorStatusIdentityCheck1,
        VKLocatorStatusIdentityCheck2,
        VKLocatorStatusComplete,
        VKLocatorStatusUNKNOWN,
    }

    /**
     * Looks each string up through LocatorApp.sharedApp(), so the application instance must exist
     * first. Stages 0x06 and 0x08 both map to pair_stage_query_info. ConnectionError (101) and
     * BluetoothError (107) have no case of their own and reach the default.
     */
    public static String LocalizedString(int step) {
        switch (step) {
            case PairStage.VKLocatorPairStateIdel:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_idle);
            case PairStage.VKLocatorPairStateConnecting:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_connecting);
            case PairStage.VKLocatorPairStateScanningService:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_scanning_service);
            case PairStage.VKLocatorPairStateScanningCharacteristic:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_scanning_characteristic);
            case PairStage.VKLocatorPairStateIdentityCheck:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_id_check);
            case PairStage.VKLocatorPairStateIdPassWriteMacAddress:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_pairing);
            case PairStage.VKLocatorMacWritenReadingIMEI:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_query_info);
            case PairStage.VKLocatorPairStateReadIMEIReadingBattery:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_battery);
            case PairStage.VKLocatorPairStateDeviceReset:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_reboot);
            case PairStage.VKLocatorPairStateSendRestartCommand:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_query_info);
            case PairStage.VKLocatorPairStateSyncToServer:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_sync_to_server);
            /**
             * Other Information!
             */
            case PairEvent.Event.DeviceError:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_error);
            case PairEvent.Event.OperationSuccess:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_complete);
            case PairEvent.Event.OtherUserBinded:
                return LocatorApp.sharedApp().getString(R.string.bind_error);
            case PairEvent.Event.NetworkError:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_semi_complete);
            case Event.PairAbort:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_abort_retry);
            case Event.ReDoEvent:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_redo_error);
            case Event.BeginPair:
                return LocatorApp.sharedApp().getString(R.string.begin_pair);
            // The resource text is followed directly by the number; for example, step 107 gives
            // the error-code text followed by "107".
            default:
                return LocatorApp.sharedApp().getString(R.string.pair_stage_error_code) + step;
        }
    }
    /*
    Fields definition
     */
    public int event;
    public int stage;
    public int type;
    /**
     * Defaults to false, so a listener sees no abort unless the sender sets it.
     */
    public boolean abort = false;
}
