/*
 * Shows and edits the passcode and card state of twenty numbered banks on one door lock, working
 * either directly over BLE or through a server-relayed bridge. At start the bank states are read,
 * either by a BLE read once the guide dialog closes or by a bridge status request, and stored in
 * bankInfoList; each entry is then drawn through updateBankVisibility into that bank's view group.
 * Button clicks take the bank number from the button's tag and either open a sub-activity, whose
 * result updates bankInfoList in onActivityResult, or run a BLE session or bridge request that
 * reads a passcode, deletes a passcode or card, or sets an NFC id. BLE flows share doorLockBle,
 * connectRetryCount and commandFinished, and each flow resets the counters before it connects.
 * Bridge flows share bridgeCmdUid, bridgePushType and bankNumber, and end either with a matching
 * push delivered through KService or with a timed server lookup of the command result.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorNfcUserListItem;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorBankPassCodeDialog;
import com.quavolio.evsato.dialog.DoorNfcUserChoiceDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.ListSort;
import com.quavolio.evsato.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * bankInfoList is indexed by bank number minus one, so bank 1 is element 0 and bank 20 is element
 * 19. Every handler that changes a bank calls get(bankNumber - 1), so the list must already have
 * been loaded by a successful read before any such handler runs.
 */
public class DoorLockConfigBanksMgtMainActivity extends BaseActivity {
    /**
     * Milliseconds to wait for a bridge push before bridgeTimeoutTask asks the server for the
     * command result. 30 * 1000 gives 30000 ms, but this is only the starting value, because
     * onCreate overwrites it with the per-door value from DoorListData.
     */
    private int bridgeWaitingTime            = 30 * 1000;
    /**
     * Shared by every debounced click handler in this class, so a guarded click is dropped if any
     * other guarded click happened less than 1000 ms earlier. For example, clicks at
     * elapsedRealtime 5000 and 5600 give 600 < 1000, so the second one returns early.
     */
    private long lastClickTime               = 0;
    /**
     * Set once in onCreate from whether NfcAdapter.getDefaultAdapter returned an adapter. The card
     * register and re-register listeners check it before opening the card sub-activity.
     */
    private boolean nfcSupported;                    // nfc 지원 여부

    //region Value
    private UserModel userModel;
    /**
     * Door taken from the "CurrentDoor" extra. It supplies the door id, BLE MAC, hex key and
     * background URL used here, and it is forwarded unchanged to both sub-activities.
     */
    private PermissionRelatedDataModel doorModel;
    /**
     * Decides how passcode reads and deletes and card set and delete run: true sends bridge server
     * requests, false opens BLE sessions. It starts from the "BridgeMode" extra and can be changed
     * by the bridge prompt in onCreate, and onBridgePushData ignores every push while it is false.
     */
    private boolean bridgeMode                  = false;
    /**
     * Null until the first successful bank read, either BLE DOOR_BANKS_INFO_GET or a bridge
     * BRIDGE_DOOR_BANK_STATUS push. Later success handlers change single entries in place and then
     * redraw only that bank.
     */
    protected List<DoorBankInfoData> bankInfoList;
    /**
     * Request code 100 marks a passcode sub-activity result and 200 marks a card sub-activity
     * result. Both are case labels in onActivityResult, so they must stay constant values.
     */
    private final int passCodeRequestCode = 100;
    /**
     * Passed by startCardActivity and matched in onActivityResult; keep it different from
     * passCodeRequestCode or card results would be handled as passcode results.
     */
    private final int cardRequestCode = 200;
    /**
     * Guide dialog shown before the BLE read. dialogDismissClick calls dismiss on it, so it must
     * be assigned before the user can press that dialog's button.
     */
    private Dialog dialog;
    //endregion

    //region View
    // TopMenu
    protected ImageView                   topMenuBackgroundImg;
    /**
     * Back button; its listener in bindViews is debounced and only calls finish().
     */
    protected ImageButton                 topMenuLeftButton;

    // Bank01 - PassCode
    protected TextView                    bank01PasswordRegisterTxt;
    /**
     * Bank 1 passcode row: registered text, empty text, and the register, edit and confirm
     * buttons. updateBank01Visibility shows either the registered set (text, edit, confirm) or the
     * empty set (text, register), never both.
     */
    protected TextView                    bank01PasswordEmptyTxt;
    protected Button                      bank01PasswordRegisterBtn;
    protected Button                      bank01PasswordEditBtn;
    protected Button                      bank01PasswordConfirmBtn;

    // Bank01 - Card
    protected TextView                    bank01CardRegisterTxt;
    /**
     * Bank 1 card row: registered text, empty text, NFC register, card register, re-register and
     * remove. The visibility updater switches everything except the NFC register button, whose
     * visibility comes only from the layout.
     */
    protected TextView                    bank01CardEmptyTxt;
    protected Button                      bank01NfcRegisterBtn;
    protected Button                      bank01CardRegisterBtn;
    protected Button                      bank01CardReRegisterBtn;
    protected Button                      bank01CardRemoveBtn;

    // Bank02 - Password
    protected TextView                    bank02PasswordRegisterTxt;
    /**
     * Bank 2 passcode row. Its buttons carry tag 2, so the shared listeners act on bankInfoList
     * element 1 and send bank number 2 to the lock or bridge.
     */
    protected TextView                    bank02PasswordEmptyTxt;
    protected Button                      bank02PasswordRegisterBtn;
    protected Button                      bank02PasswordEditBtn;
    protected Button                      bank02PasswordConfirmBtn;

    // Bank02 - Card
    protected TextView                    bank02CardRegisterTxt;
    /**
     * Bank 2 card row. bindBank02Views starts it in the empty state, with the empty text and card
     * register button visible and the re-register and remove buttons gone.
     */
    protected TextView                    bank02CardEmptyTxt;
    protected Button                      bank02NfcRegisterBtn;
    protected Button                      bank02CardRegisterBtn;
    protected Button                      bank02CardReRegisterBtn;
    protected Button                      bank02CardRemoveBtn;

    // Bank03 - Password
    protected TextView                    bank03PasswordRegisterTxt;
    /**
     * Bank 3 passcode row; tag 3, list element 2.
     */
    protected TextView                    bank03PasswordEmptyTxt;
    protected Button                      bank03PasswordRegisterBtn;
    protected Button                      bank03PasswordEditBtn;
    protected Button                      bank03PasswordConfirmBtn;

    // Bank03 - Card
    protected TextView                    bank03CardRegisterTxt;
    /**
     * Bank 3 card row. A successful BLE card set for bank 3 marks element 2 as card-in-use and
     * shows the re-register and remove buttons here.
     */
    protected TextView                    bank03CardEmptyTxt;
    protected Button                      bank03NfcRegisterBtn;
    protected Button                      bank03CardRegisterBtn;
    protected Button                      bank03CardReRegisterBtn;
    protected Button                      bank03CardRemoveBtn;

    // Bank04 - Password
    protected TextView                    bank04PasswordRegisterTxt;
    /**
     * Bank 4 passcode row; tag 4, list element 3.
     */
    protected TextView                    bank04PasswordEmptyTxt;
    protected Button                      bank04PasswordRegisterBtn;
    protected Button                      bank04PasswordEditBtn;
    protected Button                      bank04PasswordConfirmBtn;

    // Bank04 - Card
    protected TextView                    bank04CardRegisterTxt;
    /**
     * Bank 4 card row. If the lock reports OVERLAP with bank 4 while another bank is being set,
     * the message names "04" but this row does not change.
     */
    protected TextView                    bank04CardEmptyTxt;
    protected Button                      bank04NfcRegisterBtn;
    protected Button                      bank04CardRegisterBtn;
    protected Button                      bank04CardReRegisterBtn;
    protected Button                      bank04CardRemoveBtn;

    // Bank05 - Password
    protected TextView                    bank05PasswordRegisterTxt;
    /**
     * Bank 5 passcode row; tag 5, list element 4.
     */
    protected TextView                    bank05PasswordEmptyTxt;
    protected Button                      bank05PasswordRegisterBtn;
    protected Button                      bank05PasswordEditBtn;
    protected Button                      bank05PasswordConfirmBtn;

    // Bank05 - Card
    protected TextView                    bank05CardRegisterTxt;
    /**
     * Bank 5 card row; a bridge remove for bank 5 stores 5 in bankNumber, and a successful push
     * clears element 4's card flag.
     */
    protected TextView                    bank05CardEmptyTxt;
    protected Button                      bank05NfcRegisterBtn;
    protected Button                      bank05CardRegisterBtn;
    protected Button                      bank05CardReRegisterBtn;
    protected Button                      bank05CardRemoveBtn;

    // Bank06 - Password
    protected TextView                    bank06PasswordRegisterTxt;
    /**
     * Bank 6 passcode row; tag 6, list element 5.
     */
    protected TextView                    bank06PasswordEmptyTxt;
    protected Button                      bank06PasswordRegisterBtn;
    protected Button                      bank06PasswordEditBtn;
    protected Button                      bank06PasswordConfirmBtn;

    // Bank06 - Card
    protected TextView                    bank06CardRegisterTxt;
    /**
     * Bank 6 card row; its buttons are disabled together with every other bank's buttons by
     * setAllButtonsEnabled(false).
     */
    protected TextView                    bank06CardEmptyTxt;
    protected Button                      bank06NfcRegisterBtn;
    protected Button                      bank06CardRegisterBtn;
    protected Button                      bank06CardReRegisterBtn;
    protected Button                      bank06CardRemoveBtn;

    // Bank07 - Password
    protected TextView                    bank07PasswordRegisterTxt;
    /**
     * Bank 7 passcode row; tag 7, list element 6. Dialog texts show it as "07".
     */
    protected TextView                    bank07PasswordEmptyTxt;
    protected Button                      bank07PasswordRegisterBtn;
    protected Button                      bank07PasswordEditBtn;
    protected Button                      bank07PasswordConfirmBtn;

    // Bank07 - Card
    protected TextView                    bank07CardRegisterTxt;
    /**
     * Bank 7 card row; tag 7, list element 6.
     */
    protected TextView                    bank07CardEmptyTxt;
    protected Button                      bank07NfcRegisterBtn;
    protected Button                      bank07CardRegisterBtn;
    protected Button                      bank07CardReRegisterBtn;
    protected Button                      bank07CardRemoveBtn;

    // Bank08 - Password
    protected TextView                    bank08PasswordRegisterTxt;
    /**
     * Bank 8 passcode row; tag 8, list element 7.
     */
    protected TextView                    bank08PasswordEmptyTxt;
    protected Button                      bank08PasswordRegisterBtn;
    protected Button                      bank08PasswordEditBtn;
    protected Button                      bank08PasswordConfirmBtn;

    // Bank08 - Card
    protected TextView                    bank08CardRegisterTxt;
    /**
     * Bank 8 card row; tag 8, list element 7.
     */
    protected TextView                    bank08CardEmptyTxt;
    protected Button                      bank08NfcRegisterBtn;
    protected Button                      bank08CardRegisterBtn;
    protected Button                      bank08CardReRegisterBtn;
    protected Button                      bank08CardRemoveBtn;

    // Bank09 - Password
    protected TextView                    bank09PasswordRegisterTxt;
    /**
     * Bank 9 passcode row; tag 9, list element 8. Dialog texts show it as "09".
     */
    protected TextView                    bank09PasswordEmptyTxt;
    protected Button                      bank09PasswordRegisterBtn;
    protected Button                      bank09PasswordEditBtn;
    protected Button                      bank09PasswordConfirmBtn;

    // Bank09 - Card
    protected TextView                    bank09CardRegisterTxt;
    /**
     * Bank 9 card row; tag 9, list element 8.
     */
    protected TextView                    bank09CardEmptyTxt;
    protected Button                      bank09NfcRegisterBtn;
    protected Button                      bank09CardRegisterBtn;
    protected Button                      bank09CardReRegisterBtn;
    protected Button                      bank09CardRemoveBtn;

    // Bank10 - Password
    protected TextView                    bank10PasswordRegisterTxt;
    /**
     * Bank 10 passcode row; tag 10, list element 9. Two-digit formatting leaves it as "10".
     */
    protected TextView                    bank10PasswordEmptyTxt;
    protected Button                      bank10PasswordRegisterBtn;
    protected Button                      bank10PasswordEditBtn;
    protected Button                      bank10PasswordConfirmBtn;

    // Bank10 - Card
    protected TextView                    bank10CardRegisterTxt;
    /**
     * Bank 10 card row; tag 10, list element 9.
     */
    protected TextView                    bank10CardEmptyTxt;
    protected Button                      bank10NfcRegisterBtn;
    protected Button                      bank10CardRegisterBtn;
    protected Button                      bank10CardReRegisterBtn;
    protected Button                      bank10CardRemoveBtn;

    // Bank11 - Password
    protected TextView                    bank11PasswordRegisterTxt;
    /**
     * Bank 11 passcode row; tag 11, list element 10.
     */
    protected TextView                    bank11PasswordEmptyTxt;
    protected Button                      bank11PasswordRegisterBtn;
    protected Button                      bank11PasswordEditBtn;
    protected Button                      bank11PasswordConfirmBtn;

    // Bank11 - Card
    protected TextView                    bank11CardRegisterTxt;
    /**
     * Bank 11 card row; tag 11, list element 10.
     */
    protected TextView                    bank11CardEmptyTxt;
    protected Button                      bank11NfcRegisterBtn;
    protected Button                      bank11CardRegisterBtn;
    protected Button                      bank11CardReRegisterBtn;
    protected Button                      bank11CardRemoveBtn;

    // Bank12 - Password
    protected TextView                    bank12PasswordRegisterTxt;
    /**
     * Bank 12 passcode row; tag 12, list element 11.
     */
    protected TextView                    bank12PasswordEmptyTxt;
    protected Button                      bank12PasswordRegisterBtn;
    protected Button                      bank12PasswordEditBtn;
    protected Button                      bank12PasswordConfirmBtn;

    // Bank12 - Card
    protected TextView                    bank12CardRegisterTxt;
    /**
     * Bank 12 card row; tag 12, list element 11.
     */
    protected TextView                    bank12CardEmptyTxt;
    protected Button                      bank12NfcRegisterBtn;
    protected Button                      bank12CardRegisterBtn;
    protected Button                      bank12CardReRegisterBtn;
    protected Button                      bank12CardRemoveBtn;

    // Bank13 - Password
    protected TextView                    bank13PasswordRegisterTxt;
    /**
     * Bank 13 passcode row; tag 13, list element 12.
     */
    protected TextView                    bank13PasswordEmptyTxt;
    protected Button                      bank13PasswordRegisterBtn;
    protected Button                      bank13PasswordEditBtn;
    protected Button                      bank13PasswordConfirmBtn;

    // Bank13 - Card
    protected TextView                    bank13CardRegisterTxt;
    /**
     * Bank 13 card row; tag 13, list element 12.
     */
    protected TextView                    bank13CardEmptyTxt;
    protected Button                      bank13NfcRegisterBtn;
    protected Button                      bank13CardRegisterBtn;
    protected Button                      bank13CardReRegisterBtn;
    protected Button                      bank13CardRemoveBtn;

    // Bank14 - Password
    protected TextView                    bank14PasswordRegisterTxt;
    /**
     * Bank 14 passcode row; tag 14, list element 13.
     */
    protected TextView                    bank14PasswordEmptyTxt;
    protected Button                      bank14PasswordRegisterBtn;
    protected Button                      bank14PasswordEditBtn;
    protected Button                      bank14PasswordConfirmBtn;

    // Bank14 - Card
    protected TextView                    bank14CardRegisterTxt;
    /**
     * Bank 14 card row; tag 14, list element 13.
     */
    protected TextView                    bank14CardEmptyTxt;
    protected Button                      bank14NfcRegisterBtn;
    protected Button                      bank14CardRegisterBtn;
    protected Button                      bank14CardReRegisterBtn;
    protected Button                      bank14CardRemoveBtn;

    // Bank15 - Password
    protected TextView                    bank15PasswordRegisterTxt;
    /**
     * Bank 15 passcode row; tag 15, list element 14.
     */
    protected TextView                    bank15PasswordEmptyTxt;
    protected Button                      bank15PasswordRegisterBtn;
    protected Button                      bank15PasswordEditBtn;
    protected Button                      bank15PasswordConfirmBtn;

    // Bank15 - Card
    protected TextView                    bank15CardRegisterTxt;
    /**
     * Bank 15 card row; tag 15, list element 14.
     */
    protected TextView                    bank15CardEmptyTxt;
    protected Button                      bank15NfcRegisterBtn;
    protected Button                      bank15CardRegisterBtn;
    protected Button                      bank15CardReRegisterBtn;
    protected Button                      bank15CardRemoveBtn;

    // Bank16 - Password
    protected TextView                    bank16PasswordRegisterTxt;
    /**
     * Bank 16 passcode row; tag 16, list element 15.
     */
    protected TextView                    bank16PasswordEmptyTxt;
    protected Button                      bank16PasswordRegisterBtn;
    protected Button                      bank16PasswordEditBtn;
    protected Button                      bank16PasswordConfirmBtn;

    // Bank16 - Card
    protected TextView                    bank16CardRegisterTxt;
    /**
     * Bank 16 card row; tag 16, list element 15.
     */
    protected TextView                    bank16CardEmptyTxt;
    protected Button                      bank16NfcRegisterBtn;
    protected Button                      bank16CardRegisterBtn;
    protected Button                      bank16CardReRegisterBtn;
    protected Button                      bank16CardRemoveBtn;

    // Bank17 - Password
    protected TextView                    bank17PasswordRegisterTxt;
    /**
     * Bank 17 passcode row; tag 17, list element 16.
     */
    protected TextView                    bank17PasswordEmptyTxt;
    protected Button                      bank17PasswordRegisterBtn;
    protected Button                      bank17PasswordEditBtn;
    protected Button                      bank17PasswordConfirmBtn;

    // Bank17 - Card
    protected TextView                    bank17CardRegisterTxt;
    /**
     * Bank 17 card row; tag 17, list element 16.
     */
    protected TextView                    bank17CardEmptyTxt;
    protected Button                      bank17NfcRegisterBtn;
    protected Button                      bank17CardRegisterBtn;
    protected Button                      bank17CardReRegisterBtn;
    protected Button                      bank17CardRemoveBtn;

    // Bank18 - Password
    protected TextView                    bank18PasswordRegisterTxt;
    /**
     * Bank 18 passcode row; tag 18, list element 17.
     */
    protected TextView                    bank18PasswordEmptyTxt;
    protected Button                      bank18PasswordRegisterBtn;
    protected Button                      bank18PasswordEditBtn;
    protected Button                      bank18PasswordConfirmBtn;

    // Bank18 - Card
    protected TextView                    bank18CardRegisterTxt;
    /**
     * Bank 18 card row; tag 18, list element 17. Its NFC register button is looked up in the card
     * section of bindBank18Views.
     */
    protected TextView                    bank18CardEmptyTxt;
    protected Button                      bank18NfcRegisterBtn;
    protected Button                      bank18CardRegisterBtn;
    protected Button                      bank18CardReRegisterBtn;
    protected Button                      bank18CardRemoveBtn;

    // Bank19 - Password
    protected TextView                    bank19PasswordRegisterTxt;
    /**
     * Bank 19 passcode row; tag 19, list element 18.
     */
    protected TextView                    bank19PasswordEmptyTxt;
    protected Button                      bank19PasswordRegisterBtn;
    protected Button                      bank19PasswordEditBtn;
    protected Button                      bank19PasswordConfirmBtn;

    // Bank19 - Card
    protected TextView                    bank19CardRegisterTxt;
    /**
     * Bank 19 card row; tag 19, list element 18.
     */
    protected TextView                    bank19CardEmptyTxt;
    protected Button                      bank19NfcRegisterBtn;
    protected Button                      bank19CardRegisterBtn;
    protected Button                      bank19CardReRegisterBtn;
    protected Button                      bank19CardRemoveBtn;

    // Bank20 - Password
    protected TextView                    bank20PasswordRegisterTxt;
    /**
     * Bank 20 passcode row, the last bank updateBankVisibility handles; tag 20, list element 19.
     */
    protected TextView                    bank20PasswordEmptyTxt;
    protected Button                      bank20PasswordRegisterBtn;
    protected Button                      bank20PasswordEditBtn;
    protected Button                      bank20PasswordConfirmBtn;

    // Bank20 - Card
    protected TextView                    bank20CardRegisterTxt;
    /**
     * Bank 20 card row; any status entry after the twentieth has no row and is not drawn.
     */
    protected TextView                    bank20CardEmptyTxt;
    protected Button                      bank20NfcRegisterBtn;
    protected Button                      bank20CardRegisterBtn;
    protected Button                      bank20CardReRegisterBtn;
    protected Button                      bank20CardRemoveBtn;
    //endregion

    //region class
    DoorBankPassCodeData passCodeData;
    /**
     * Dialog that shows the passcode just read. Its button dismisses it and opens the delete
     * confirmation, so deleting a passcode always goes through a read first.
     */
    DoorBankPassCodeDialog passCodeDialog;
    //endregion

    //region Value
    DoorBankCardData cardData;
    /**
     * Bank targeted by the bridge command now in progress. The bridge request methods set it and
     * the push and failure handlers read it, so a second bridge command started before the first
     * one ends would redirect the first result to the new bank.
     */
    private int bankNumber;
    /**
     * Counts CONNECTION_FAIL events in the current BLE session. With the < 3 test the lock gets
     * three connection attempts: the first try plus two retries.
     */
    private int connectRetryCount;
    /**
     * Set to true just before the session's command result leads to disconnect, so the
     * DISCONNECTED that follows is not reported as a failure. A disconnect while it is still false
     * means the command never completed.
     */
    private boolean commandFinished;
    //endregion

    //region BLE
    private DoorLockBle doorLockBle;
    //endregion

    //region KService
    private long bridgeCmdUid;
    /**
     * Push type expected for the outstanding bridge command. The timeout lookup uses it to pick
     * the handler, because the server lookup response does not pass through onBridgePushData.
     */
    private PushType bridgePushType;
    //endregion

    //region Handler
    private Handler uiHandler                   = new Handler();
    /**
     * Runs bridgeWaitingTime ms after a bridge command is accepted unless a matching push cancels
     * it first. It then asks the server directly for that command's result.
     */
    private Runnable bridgeTimeoutTask          = new Runnable() {
        @Override
        public void run()
        {
            // Reads bridgeCmdUid when it runs, not when it was posted, so it looks up the most
            // recently stored command uid.
            findDoorPermissionData(bridgeCmdUid);
        }
    };
    //endregion

    //region Activity Override
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt);
        // Starts with the progress indicator hidden; every BLE or bridge flow shows it and hides
        // it again when it completes or fails.
        hideProgress();

        userModel =                                             UserData.getUserModel(this);
        // Precondition: the launching intent must carry a PermissionRelatedDataModel under
        // "CurrentDoor". The next line dereferences it, so a missing extra makes onCreate throw a
        // NullPointerException.
        doorModel =                                             (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId =                                         doorModel.getDoorId();
        // Falls back to false when the extra is absent; the bridge prompt further down can still
        // change it.
        bridgeMode =                                            getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the 30000 ms default with the wait stored for this door, so bridge timeouts can
        // differ from door to door.
        bridgeWaitingTime =                                     DoorListData.getBridgeWaitingTime(doorModel.getDoorId());

        //region Listener
        bindViews();
        bindClickListeners();
        //endregion

        AppUtils.setTopMenuBackground(this, doorModel.getDoorBgUrl(), topMenuBackgroundImg);

        // On Android, getDefaultAdapter returns null on devices without NFC hardware, so
        // nfcSupported ends up false there.
        nfcSupported =                                          NfcAdapter.getDefaultAdapter(this) != null;

        // Three start paths. A software-bridge door always gets the BLE guide dialog; a door with
        // a bridge in use asks the user which path to take; any other door gets the BLE guide
        // dialog. On every BLE path the bank read begins only when the guide dialog's button runs
        // dialogDismissClick.
        if(DoorListData.isSoftwareBridge(doorModel.getDoorId())){
            dialog =                                            showGuideDoorLockBleDialog(dialogDismissClick);
        } else {
            if(DoorListData.isBridgeUsing(doorModel.getDoorId())) {
                // The first listener switches to bridge mode and requests the bank status from the
                // server; the second stays on BLE and shows the guide dialog. The BLE read
                // therefore starts only from the second choice.
                showConfirmDialog(  getString(R.string.main_alarm_bridge_mode_setting_msg),
                                    DialogType.INFORMATION,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Set before the status request so that the push
                                            // answering it passes the bridgeMode check in
                                            // onBridgePushData.
                                            bridgeMode =            true;
                                            requestBankStatusByBridge2();
                                            closeConfirmDialog();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Stays on BLE even though the door has a bridge; card
                                            // and passcode actions on this screen will then open
                                            // BLE sessions.
                                            bridgeMode =            false;
                                            closeConfirmDialog();
                                            dialog =                showGuideDoorLockBleDialog(dialogDismissClick);
                                        }
                                    }
                );
            } else {
                dialog =                                        showGuideDoorLockBleDialog(dialogDismissClick);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String action;
        int bankNumberPassCode;
        int bankNumberCard;
        DoorBankInfoData bankInfo;

        // Precondition for both cases: the sub-activity returns an action and a "BankNumber" extra
        // between 1 and 20, and bankInfoList is already loaded. With the -1 default the lookup
        // would be get(-2), which throws.
        switch (requestCode)
        {
            case passCodeRequestCode:
                // Cancelled or failed sub-activities leave bankInfoList and the views unchanged.
                if (resultCode != RESULT_OK) return;
                action =                                        data.getAction();
                bankNumberPassCode =                            data.getIntExtra("BankNumber", -1);
                DLog.d(String.format(Locale.getDefault(), "actionPassCode = %s bankNumberPassCode = %d", action, bankNumberPassCode));
                // Bank number 3 reads element 2, which is the same entry bankInfoUiUpdater drew as
                // bank 3.
                bankInfo =                                      bankInfoList.get(bankNumberPassCode - 1);

                // Register and Edit both leave a passcode stored in the bank, so both set
                // passCodeUse to true; any other action changes nothing.
                if(action.equals("Register")) {
                    bankInfo.setPassCodeUse(true);
                    updateBankVisibility(bankNumberPassCode, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                } else if(action.equals("Edit")) {
                    bankInfo.setPassCodeUse(true);
                    updateBankVisibility(bankNumberPassCode, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                }
                break;
            case cardRequestCode:
                // Same rule as the passcode case: only RESULT_OK updates state.
                if (resultCode != RESULT_OK) return;
                action =                                        data.getAction();
                bankNumberCard =              data.getIntExtra("BankNumber", -1);
                bankInfo =                                      bankInfoList.get(bankNumberCard - 1);

                // "Register" and "ReRegister" mark the card as in use and "Remove" clears it; any
                // other action leaves the entry as it was. The card flag is updated without
                // re-reading the lock.
                if(action.equals("Register") || action.equals("ReRegister")) {
                    bankInfo.setCardUse(true);
                    updateBankVisibility(bankNumberCard, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                } else if(action.equals("Remove")) {
                    bankInfo.setCardUse(false);
                    updateBankVisibility(bankNumberCard, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                }
                break;
            default:
                break;
        }
    }
    //endregion

    //region View and Listener
    private void bindViews()
    {
        // The bridge button visibility just after this uses bridgeMode as it stands when bindViews
        // runs, which is the intent extra; a later choice in the bridge prompt does not update it.
        topMenuBackgroundImg =                                  findViewById(R.id.top_menu_background_img);
        ((ImageButton) findViewById(R.id.top_menu_right_bridge_button)).setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
        topMenuLeftButton =                                     findViewById(R.id.top_menu_left_button);
        // Back navigation shares lastClickTime with the bank buttons, so a back press right after
        // a bank click is ignored.
        topMenuLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dropped if less than 1000 ms have passed since the last guarded click anywhere
                // on this screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        // Each bindBankNNViews looks up its bank's eleven views (five passcode, six card), draws
        // them in the empty state and tags the seven buttons with the bank number. The order of
        // these calls does not matter because the banks share no views.
        bindBank01Views();
        bindBank02Views();
        bindBank03Views();
        bindBank04Views();
        bindBank05Views();
        bindBank06Views();
        bindBank07Views();
        bindBank08Views();
        bindBank09Views();
        bindBank10Views();
        bindBank11Views();
        bindBank12Views();
        bindBank13Views();
        bindBank14Views();
        bindBank15Views();
        bindBank16Views();
        bindBank17Views();
        bindBank18Views();
        bindBank19Views();
        bindBank20Views();
    }
    /**
     * Bank 1 binding. Views start as "nothing registered" until bankInfoUiUpdater or a result
     * redraws them, so before the first read finishes bank 1 shows its register buttons.
     */
    private void bindBank01Views()
    {
        // PassCode
        bank01PasswordRegisterTxt =                             findViewById(R.id.door_config_bank01_password_register_txt);
        bank01PasswordEmptyTxt =                                findViewById(R.id.door_config_bank01_password_empty_txt);
        bank01PasswordRegisterBtn =                             findViewById(R.id.door_config_bank01_password_register_btn);
        bank01PasswordEditBtn =                                 findViewById(R.id.door_config_bank01_password_edit_btn);
        bank01PasswordConfirmBtn =                              findViewById(R.id.door_config_bank01_password_confirm_btn);

        // Card
        bank01CardRegisterTxt =                                 findViewById(R.id.door_config_bank01_card_register_txt);
        bank01CardEmptyTxt =           findViewById(R.id.door_config_bank01_card_empty_txt);
        // For bank 1 the NFC register button is looked up with the card views; its visibility is
        // never changed from code, only enabled state and tag.
        bank01NfcRegisterBtn =                                  findViewById(R.id.door_config_bank01_nfc_register_btn);
        bank01CardRegisterBtn =                                 findViewById(R.id.door_config_bank01_card_register_btn);
        bank01CardReRegisterBtn =                               findViewById(R.id.door_config_bank01_card_re_register_btn);
        bank01CardRemoveBtn =                                   findViewById(R.id.door_config_bank01_card_remove_btn);

        // UI
        bank01PasswordRegisterTxt.setVisibility(                View.GONE);
        // Initial state: passcode empty text and register button visible, while registered text,
        // edit and confirm are gone; the card row below follows the same pattern.
        bank01PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank01PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank01PasswordEditBtn.setVisibility(                    View.GONE);
        bank01PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank01CardRegisterTxt.setVisibility(                    View.GONE);
        bank01CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank01CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank01CardReRegisterBtn.setVisibility(                  View.GONE);
        bank01CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 1 is the bank number the shared listeners read back with (int) v.getTag(). The tag
        // must be an Integer or that cast fails.
        bank01PasswordRegisterBtn.setTag(1);
        bank01PasswordEditBtn.setTag(1);
        bank01PasswordConfirmBtn.setTag(1);
        bank01NfcRegisterBtn.setTag(1);
        bank01CardRegisterBtn.setTag(1);
        bank01CardReRegisterBtn.setTag(1);
        bank01CardRemoveBtn.setTag(1);
    }
    /**
     * Bank 2 binding. All seven buttons get tag 2, so passCodeRegisterClick, for example, opens
     * the passcode sub-activity with "BankNumber" 2.
     */
    private void bindBank02Views()
    {
        // PassCode
        bank02PasswordRegisterTxt =                             findViewById(R.id.door_config_bank02_password_register_txt);
        bank02PasswordEmptyTxt =                                findViewById(R.id.door_config_bank02_password_empty_txt);
        bank02PasswordRegisterBtn =                             findViewById(R.id.door_config_bank02_password_register_btn);
        bank02PasswordEditBtn =                                 findViewById(R.id.door_config_bank02_password_edit_btn);
        bank02PasswordConfirmBtn =                              findViewById(R.id.door_config_bank02_password_confirm_btn);
        // For banks 2 to 17 and 19 to 20 the NFC button lookup sits with the passcode views; the
        // placement has no effect on behaviour.
        bank02NfcRegisterBtn =                                  findViewById(R.id.door_config_bank02_nfc_register_btn);

        // Card
        bank02CardRegisterTxt =                                 findViewById(R.id.door_config_bank02_card_register_txt);
        bank02CardEmptyTxt =           findViewById(R.id.door_config_bank02_card_empty_txt);
        bank02CardRegisterBtn =                                 findViewById(R.id.door_config_bank02_card_register_btn);
        bank02CardReRegisterBtn =                               findViewById(R.id.door_config_bank02_card_re_register_btn);
        bank02CardRemoveBtn =                                   findViewById(R.id.door_config_bank02_card_remove_btn);

        // UI
        bank02PasswordRegisterTxt.setVisibility(                View.GONE);
        bank02PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank02PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank02PasswordEditBtn.setVisibility(                    View.GONE);
        bank02PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank02CardRegisterTxt.setVisibility(                    View.GONE);
        bank02CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank02CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank02CardReRegisterBtn.setVisibility(                  View.GONE);
        bank02CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 2; onActivityResult later reads element 1 for this bank.
        bank02PasswordRegisterBtn.setTag(2);
        bank02PasswordEditBtn.setTag(2);
        bank02PasswordConfirmBtn.setTag(2);
        bank02NfcRegisterBtn.setTag(2);
        bank02CardRegisterBtn.setTag(2);
        bank02CardReRegisterBtn.setTag(2);
        bank02CardRemoveBtn.setTag(2);
    }
    /**
     * Bank 3 binding; the views are drawn empty and the buttons tagged 3.
     */
    private void bindBank03Views()
    {
        // PassCode
        bank03PasswordRegisterTxt =                             findViewById(R.id.door_config_bank03_password_register_txt);
        bank03PasswordEmptyTxt =                                findViewById(R.id.door_config_bank03_password_empty_txt);
        bank03PasswordRegisterBtn =                             findViewById(R.id.door_config_bank03_password_register_btn);
        bank03PasswordEditBtn =                                 findViewById(R.id.door_config_bank03_password_edit_btn);
        bank03PasswordConfirmBtn =                              findViewById(R.id.door_config_bank03_password_confirm_btn);
        bank03NfcRegisterBtn =                                  findViewById(R.id.door_config_bank03_nfc_register_btn);

        // Card
        bank03CardRegisterTxt =                                 findViewById(R.id.door_config_bank03_card_register_txt);
        bank03CardEmptyTxt =           findViewById(R.id.door_config_bank03_card_empty_txt);
        bank03CardRegisterBtn =                                 findViewById(R.id.door_config_bank03_card_register_btn);
        bank03CardReRegisterBtn =                               findViewById(R.id.door_config_bank03_card_re_register_btn);
        bank03CardRemoveBtn =                                   findViewById(R.id.door_config_bank03_card_remove_btn);

        // UI
        bank03PasswordRegisterTxt.setVisibility(                View.GONE);
        bank03PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank03PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank03PasswordEditBtn.setVisibility(                    View.GONE);
        bank03PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank03CardRegisterTxt.setVisibility(                    View.GONE);
        bank03CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank03CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank03CardReRegisterBtn.setVisibility(                  View.GONE);
        bank03CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 3 is what BLE commands such as bankPasscodeGet receive as the bank number when the
        // confirm button is pressed.
        bank03PasswordRegisterBtn.setTag(3);
        bank03PasswordEditBtn.setTag(3);
        bank03PasswordConfirmBtn.setTag(3);
        bank03NfcRegisterBtn.setTag(3);
        bank03CardRegisterBtn.setTag(3);
        bank03CardReRegisterBtn.setTag(3);
        bank03CardRemoveBtn.setTag(3);
    }
    /**
     * Bank 4 binding; the views are drawn empty and the buttons tagged 4.
     */
    private void bindBank04Views()
    {
        // PassCode
        bank04PasswordRegisterTxt =                             findViewById(R.id.door_config_bank04_password_register_txt);
        bank04PasswordEmptyTxt =                                findViewById(R.id.door_config_bank04_password_empty_txt);
        bank04PasswordRegisterBtn =                             findViewById(R.id.door_config_bank04_password_register_btn);
        bank04PasswordEditBtn =                                 findViewById(R.id.door_config_bank04_password_edit_btn);
        bank04PasswordConfirmBtn =                              findViewById(R.id.door_config_bank04_password_confirm_btn);
        bank04NfcRegisterBtn =                                  findViewById(R.id.door_config_bank04_nfc_register_btn);

        // Card
        bank04CardRegisterTxt =                                 findViewById(R.id.door_config_bank04_card_register_txt);
        bank04CardEmptyTxt =           findViewById(R.id.door_config_bank04_card_empty_txt);
        bank04CardRegisterBtn =                                 findViewById(R.id.door_config_bank04_card_register_btn);
        bank04CardReRegisterBtn =                               findViewById(R.id.door_config_bank04_card_re_register_btn);
        bank04CardRemoveBtn =                                   findViewById(R.id.door_config_bank04_card_remove_btn);

        // UI
        bank04PasswordRegisterTxt.setVisibility(                View.GONE);
        bank04PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank04PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank04PasswordEditBtn.setVisibility(                    View.GONE);
        bank04PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank04CardRegisterTxt.setVisibility(                    View.GONE);
        bank04CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank04CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank04CardReRegisterBtn.setVisibility(                  View.GONE);
        bank04CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 4 flows into requestRemoveCardByBridge or deleteCardViaBle when the card remove
        // dialog is confirmed.
        bank04PasswordRegisterBtn.setTag(4);
        bank04PasswordEditBtn.setTag(4);
        bank04PasswordConfirmBtn.setTag(4);
        bank04NfcRegisterBtn.setTag(4);
        bank04CardRegisterBtn.setTag(4);
        bank04CardReRegisterBtn.setTag(4);
        bank04CardRemoveBtn.setTag(4);
    }
    /**
     * Bank 5 binding; the views are drawn empty and the buttons tagged 5.
     */
    private void bindBank05Views()
    {
        // PassCode
        bank05PasswordRegisterTxt =                             findViewById(R.id.door_config_bank05_password_register_txt);
        bank05PasswordEmptyTxt =                                findViewById(R.id.door_config_bank05_password_empty_txt);
        bank05PasswordRegisterBtn =                             findViewById(R.id.door_config_bank05_password_register_btn);
        bank05PasswordEditBtn =                                 findViewById(R.id.door_config_bank05_password_edit_btn);
        bank05PasswordConfirmBtn =                              findViewById(R.id.door_config_bank05_password_confirm_btn);
        bank05NfcRegisterBtn =                                  findViewById(R.id.door_config_bank05_nfc_register_btn);

        // Card
        bank05CardRegisterTxt =                                 findViewById(R.id.door_config_bank05_card_register_txt);
        bank05CardEmptyTxt =           findViewById(R.id.door_config_bank05_card_empty_txt);
        bank05CardRegisterBtn =                                 findViewById(R.id.door_config_bank05_card_register_btn);
        bank05CardReRegisterBtn =                               findViewById(R.id.door_config_bank05_card_re_register_btn);
        bank05CardRemoveBtn =                                   findViewById(R.id.door_config_bank05_card_remove_btn);

        // UI
        bank05PasswordRegisterTxt.setVisibility(                View.GONE);
        bank05PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank05PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank05PasswordEditBtn.setVisibility(                    View.GONE);
        bank05PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank05CardRegisterTxt.setVisibility(                    View.GONE);
        bank05CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank05CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank05CardReRegisterBtn.setVisibility(                  View.GONE);
        bank05CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 5; confirmation texts format it as "05".
        bank05PasswordRegisterBtn.setTag(5);
        bank05PasswordEditBtn.setTag(5);
        bank05PasswordConfirmBtn.setTag(5);
        bank05NfcRegisterBtn.setTag(5);
        bank05CardRegisterBtn.setTag(5);
        bank05CardReRegisterBtn.setTag(5);
        bank05CardRemoveBtn.setTag(5);
    }
    /**
     * Bank 6 binding; the views are drawn empty and the buttons tagged 6.
     */
    private void bindBank06Views()
    {
        // PassCode
        bank06PasswordRegisterTxt =                             findViewById(R.id.door_config_bank06_password_register_txt);
        bank06PasswordEmptyTxt =                                findViewById(R.id.door_config_bank06_password_empty_txt);
        bank06PasswordRegisterBtn =                             findViewById(R.id.door_config_bank06_password_register_btn);
        bank06PasswordEditBtn =                                 findViewById(R.id.door_config_bank06_password_edit_btn);
        bank06PasswordConfirmBtn =                              findViewById(R.id.door_config_bank06_password_confirm_btn);
        bank06NfcRegisterBtn =                                  findViewById(R.id.door_config_bank06_nfc_register_btn);

        // Card
        bank06CardRegisterTxt =                                 findViewById(R.id.door_config_bank06_card_register_txt);
        bank06CardEmptyTxt =           findViewById(R.id.door_config_bank06_card_empty_txt);
        bank06CardRegisterBtn =                                 findViewById(R.id.door_config_bank06_card_register_btn);
        bank06CardReRegisterBtn =                               findViewById(R.id.door_config_bank06_card_re_register_btn);
        bank06CardRemoveBtn =                                   findViewById(R.id.door_config_bank06_card_remove_btn);

        // UI
        bank06PasswordRegisterTxt.setVisibility(                View.GONE);
        bank06PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank06PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank06PasswordEditBtn.setVisibility(                    View.GONE);
        bank06PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank06CardRegisterTxt.setVisibility(                    View.GONE);
        bank06CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank06CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank06CardReRegisterBtn.setVisibility(                  View.GONE);
        bank06CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 6 reaches requestNfcUserList from this bank's NFC register button.
        bank06PasswordRegisterBtn.setTag(6);
        bank06PasswordEditBtn.setTag(6);
        bank06PasswordConfirmBtn.setTag(6);
        bank06NfcRegisterBtn.setTag(6);
        bank06CardRegisterBtn.setTag(6);
        bank06CardReRegisterBtn.setTag(6);
        bank06CardRemoveBtn.setTag(6);
    }
    /**
     * Bank 7 binding; the views are drawn empty and the buttons tagged 7.
     */
    private void bindBank07Views()
    {
        // PassCode
        bank07PasswordRegisterTxt =                             findViewById(R.id.door_config_bank07_password_register_txt);
        bank07PasswordEmptyTxt =                                findViewById(R.id.door_config_bank07_password_empty_txt);
        bank07PasswordRegisterBtn =                             findViewById(R.id.door_config_bank07_password_register_btn);
        bank07PasswordEditBtn =                                 findViewById(R.id.door_config_bank07_password_edit_btn);
        bank07PasswordConfirmBtn =                              findViewById(R.id.door_config_bank07_password_confirm_btn);
        bank07NfcRegisterBtn =                                  findViewById(R.id.door_config_bank07_nfc_register_btn);

        // Card
        bank07CardRegisterTxt =                                 findViewById(R.id.door_config_bank07_card_register_txt);
        bank07CardEmptyTxt =           findViewById(R.id.door_config_bank07_card_empty_txt);
        bank07CardRegisterBtn =                                 findViewById(R.id.door_config_bank07_card_register_btn);
        bank07CardReRegisterBtn =                               findViewById(R.id.door_config_bank07_card_re_register_btn);
        bank07CardRemoveBtn =                                   findViewById(R.id.door_config_bank07_card_remove_btn);

        // UI
        bank07PasswordRegisterTxt.setVisibility(                View.GONE);
        bank07PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank07PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank07PasswordEditBtn.setVisibility(                    View.GONE);
        bank07PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank07CardRegisterTxt.setVisibility(                    View.GONE);
        bank07CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank07CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank07CardReRegisterBtn.setVisibility(                  View.GONE);
        bank07CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 7; startCardActivity puts 7 into "BankNumber".
        bank07PasswordRegisterBtn.setTag(7);
        bank07PasswordEditBtn.setTag(7);
        bank07PasswordConfirmBtn.setTag(7);
        bank07NfcRegisterBtn.setTag(7);
        bank07CardRegisterBtn.setTag(7);
        bank07CardReRegisterBtn.setTag(7);
        bank07CardRemoveBtn.setTag(7);
    }
    /**
     * Bank 8 binding; the views are drawn empty and the buttons tagged 8.
     */
    private void bindBank08Views()
    {
        // PassCode
        bank08PasswordRegisterTxt =                             findViewById(R.id.door_config_bank08_password_register_txt);
        bank08PasswordEmptyTxt =                                findViewById(R.id.door_config_bank08_password_empty_txt);
        bank08PasswordRegisterBtn =                             findViewById(R.id.door_config_bank08_password_register_btn);
        bank08PasswordEditBtn =                                 findViewById(R.id.door_config_bank08_password_edit_btn);
        bank08PasswordConfirmBtn =                              findViewById(R.id.door_config_bank08_password_confirm_btn);
        bank08NfcRegisterBtn =                                  findViewById(R.id.door_config_bank08_nfc_register_btn);

        // Card
        bank08CardRegisterTxt =                                 findViewById(R.id.door_config_bank08_card_register_txt);
        bank08CardEmptyTxt =           findViewById(R.id.door_config_bank08_card_empty_txt);
        bank08CardRegisterBtn =                                 findViewById(R.id.door_config_bank08_card_register_btn);
        bank08CardReRegisterBtn =                               findViewById(R.id.door_config_bank08_card_re_register_btn);
        bank08CardRemoveBtn =                                   findViewById(R.id.door_config_bank08_card_remove_btn);

        // UI
        bank08PasswordRegisterTxt.setVisibility(                View.GONE);
        bank08PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank08PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank08PasswordEditBtn.setVisibility(                    View.GONE);
        bank08PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank08CardRegisterTxt.setVisibility(                    View.GONE);
        bank08CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank08CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank08CardReRegisterBtn.setVisibility(                  View.GONE);
        bank08CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 8; list element 7.
        bank08PasswordRegisterBtn.setTag(8);
        bank08PasswordEditBtn.setTag(8);
        bank08PasswordConfirmBtn.setTag(8);
        bank08NfcRegisterBtn.setTag(8);
        bank08CardRegisterBtn.setTag(8);
        bank08CardReRegisterBtn.setTag(8);
        bank08CardRemoveBtn.setTag(8);
    }
    /**
     * Bank 9 binding; the views are drawn empty and the buttons tagged 9.
     */
    private void bindBank09Views()
    {
        // PassCode
        bank09PasswordRegisterTxt =                             findViewById(R.id.door_config_bank09_password_register_txt);
        bank09PasswordEmptyTxt =                                findViewById(R.id.door_config_bank09_password_empty_txt);
        bank09PasswordRegisterBtn =                             findViewById(R.id.door_config_bank09_password_register_btn);
        bank09PasswordEditBtn =                                 findViewById(R.id.door_config_bank09_password_edit_btn);
        bank09PasswordConfirmBtn =                              findViewById(R.id.door_config_bank09_password_confirm_btn);
        bank09NfcRegisterBtn =                                  findViewById(R.id.door_config_bank09_nfc_register_btn);

        // Card
        bank09CardRegisterTxt =                                 findViewById(R.id.door_config_bank09_card_register_txt);
        bank09CardEmptyTxt =           findViewById(R.id.door_config_bank09_card_empty_txt);
        bank09CardRegisterBtn =                                 findViewById(R.id.door_config_bank09_card_register_btn);
        bank09CardReRegisterBtn =                               findViewById(R.id.door_config_bank09_card_re_register_btn);
        bank09CardRemoveBtn =                                   findViewById(R.id.door_config_bank09_card_remove_btn);

        // UI
        bank09PasswordRegisterTxt.setVisibility(                View.GONE);
        bank09PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank09PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank09PasswordEditBtn.setVisibility(                    View.GONE);
        bank09PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank09CardRegisterTxt.setVisibility(                    View.GONE);
        bank09CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank09CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank09CardReRegisterBtn.setVisibility(                  View.GONE);
        bank09CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 9; list element 8.
        bank09PasswordRegisterBtn.setTag(9);
        bank09PasswordEditBtn.setTag(9);
        bank09PasswordConfirmBtn.setTag(9);
        bank09NfcRegisterBtn.setTag(9);
        bank09CardRegisterBtn.setTag(9);
        bank09CardReRegisterBtn.setTag(9);
        bank09CardRemoveBtn.setTag(9);
    }
    /**
     * Bank 10 binding; the first two-digit bank, so its "%02d" label is "10" without padding.
     */
    private void bindBank10Views()
    {
        // PassCode
        bank10PasswordRegisterTxt =                             findViewById(R.id.door_config_bank10_password_register_txt);
        bank10PasswordEmptyTxt =                                findViewById(R.id.door_config_bank10_password_empty_txt);
        bank10PasswordRegisterBtn =                             findViewById(R.id.door_config_bank10_password_register_btn);
        bank10PasswordEditBtn =                                 findViewById(R.id.door_config_bank10_password_edit_btn);
        bank10PasswordConfirmBtn =                              findViewById(R.id.door_config_bank10_password_confirm_btn);
        bank10NfcRegisterBtn =                                  findViewById(R.id.door_config_bank10_nfc_register_btn);

        // Card
        bank10CardRegisterTxt =                                 findViewById(R.id.door_config_bank10_card_register_txt);
        bank10CardEmptyTxt =           findViewById(R.id.door_config_bank10_card_empty_txt);
        bank10CardRegisterBtn =                                 findViewById(R.id.door_config_bank10_card_register_btn);
        bank10CardReRegisterBtn =                               findViewById(R.id.door_config_bank10_card_re_register_btn);
        bank10CardRemoveBtn =                                   findViewById(R.id.door_config_bank10_card_remove_btn);

        // UI
        bank10PasswordRegisterTxt.setVisibility(                View.GONE);
        bank10PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank10PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank10PasswordEditBtn.setVisibility(                    View.GONE);
        bank10PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank10CardRegisterTxt.setVisibility(                    View.GONE);
        bank10CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank10CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank10CardReRegisterBtn.setVisibility(                  View.GONE);
        bank10CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 10; list element 9.
        bank10PasswordRegisterBtn.setTag(10);
        bank10PasswordEditBtn.setTag(10);
        bank10PasswordConfirmBtn.setTag(10);
        bank10NfcRegisterBtn.setTag(10);
        bank10CardRegisterBtn.setTag(10);
        bank10CardReRegisterBtn.setTag(10);
        bank10CardRemoveBtn.setTag(10);
    }
    /**
     * Bank 11 binding; the views are drawn empty and the buttons tagged 11.
     */
    private void bindBank11Views()
    {
        // PassCode
        bank11PasswordRegisterTxt =                             findViewById(R.id.door_config_bank11_password_register_txt);
        bank11PasswordEmptyTxt =                                findViewById(R.id.door_config_bank11_password_empty_txt);
        bank11PasswordRegisterBtn =                             findViewById(R.id.door_config_bank11_password_register_btn);
        bank11PasswordEditBtn =                                 findViewById(R.id.door_config_bank11_password_edit_btn);
        bank11PasswordConfirmBtn =                              findViewById(R.id.door_config_bank11_password_confirm_btn);
        bank11NfcRegisterBtn =                                  findViewById(R.id.door_config_bank11_nfc_register_btn);

        // Card
        bank11CardRegisterTxt =                                 findViewById(R.id.door_config_bank11_card_register_txt);
        bank11CardEmptyTxt =           findViewById(R.id.door_config_bank11_card_empty_txt);
        bank11CardRegisterBtn =                                 findViewById(R.id.door_config_bank11_card_register_btn);
        bank11CardReRegisterBtn =                               findViewById(R.id.door_config_bank11_card_re_register_btn);
        bank11CardRemoveBtn =                                   findViewById(R.id.door_config_bank11_card_remove_btn);

        // UI
        bank11PasswordRegisterTxt.setVisibility(                View.GONE);
        bank11PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank11PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank11PasswordEditBtn.setVisibility(                    View.GONE);
        bank11PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank11CardRegisterTxt.setVisibility(                    View.GONE);
        bank11CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank11CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank11CardReRegisterBtn.setVisibility(                  View.GONE);
        bank11CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 11; list element 10.
        bank11PasswordRegisterBtn.setTag(11);
        bank11PasswordEditBtn.setTag(11);
        bank11PasswordConfirmBtn.setTag(11);
        bank11NfcRegisterBtn.setTag(11);
        bank11CardRegisterBtn.setTag(11);
        bank11CardReRegisterBtn.setTag(11);
        bank11CardRemoveBtn.setTag(11);
    }
    /**
     * Bank 12 binding; the views are drawn empty and the buttons tagged 12.
     */
    private void bindBank12Views()
    {
        // PassCode
        bank12PasswordRegisterTxt =                             findViewById(R.id.door_config_bank12_password_register_txt);
        bank12PasswordEmptyTxt =                                findViewById(R.id.door_config_bank12_password_empty_txt);
        bank12PasswordRegisterBtn =                             findViewById(R.id.door_config_bank12_password_register_btn);
        bank12PasswordEditBtn =                                 findViewById(R.id.door_config_bank12_password_edit_btn);
        bank12PasswordConfirmBtn =                              findViewById(R.id.door_config_bank12_password_confirm_btn);
        bank12NfcRegisterBtn =                                  findViewById(R.id.door_config_bank12_nfc_register_btn);

        // Card
        bank12CardRegisterTxt =                                 findViewById(R.id.door_config_bank12_card_register_txt);
        bank12CardEmptyTxt =           findViewById(R.id.door_config_bank12_card_empty_txt);
        bank12CardRegisterBtn =                                 findViewById(R.id.door_config_bank12_card_register_btn);
        bank12CardReRegisterBtn =                               findViewById(R.id.door_config_bank12_card_re_register_btn);
        bank12CardRemoveBtn =                                   findViewById(R.id.door_config_bank12_card_remove_btn);

        // UI
        bank12PasswordRegisterTxt.setVisibility(                View.GONE);
        bank12PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank12PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank12PasswordEditBtn.setVisibility(                    View.GONE);
        bank12PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank12CardRegisterTxt.setVisibility(                    View.GONE);
        bank12CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank12CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank12CardReRegisterBtn.setVisibility(                  View.GONE);
        bank12CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 12; list element 11.
        bank12PasswordRegisterBtn.setTag(12);
        bank12PasswordEditBtn.setTag(12);
        bank12PasswordConfirmBtn.setTag(12);
        bank12NfcRegisterBtn.setTag(12);
        bank12CardRegisterBtn.setTag(12);
        bank12CardReRegisterBtn.setTag(12);
        bank12CardRemoveBtn.setTag(12);
    }
    /**
     * Bank 13 binding; the views are drawn empty and the buttons tagged 13.
     */
    private void bindBank13Views()
    {
        // PassCode
        bank13PasswordRegisterTxt =                             findViewById(R.id.door_config_bank13_password_register_txt);
        bank13PasswordEmptyTxt =                                findViewById(R.id.door_config_bank13_password_empty_txt);
        bank13PasswordRegisterBtn =                             findViewById(R.id.door_config_bank13_password_register_btn);
        bank13PasswordEditBtn =                                 findViewById(R.id.door_config_bank13_password_edit_btn);
        bank13PasswordConfirmBtn =                              findViewById(R.id.door_config_bank13_password_confirm_btn);
        bank13NfcRegisterBtn =                                  findViewById(R.id.door_config_bank13_nfc_register_btn);

        // Card
        bank13CardRegisterTxt =                                 findViewById(R.id.door_config_bank13_card_register_txt);
        bank13CardEmptyTxt =           findViewById(R.id.door_config_bank13_card_empty_txt);
        bank13CardRegisterBtn =                                 findViewById(R.id.door_config_bank13_card_register_btn);
        bank13CardReRegisterBtn =                               findViewById(R.id.door_config_bank13_card_re_register_btn);
        bank13CardRemoveBtn =                                   findViewById(R.id.door_config_bank13_card_remove_btn);

        // UI
        bank13PasswordRegisterTxt.setVisibility(                View.GONE);
        bank13PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank13PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank13PasswordEditBtn.setVisibility(                    View.GONE);
        bank13PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank13CardRegisterTxt.setVisibility(                    View.GONE);
        bank13CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank13CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank13CardReRegisterBtn.setVisibility(                  View.GONE);
        bank13CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 13; list element 12.
        bank13PasswordRegisterBtn.setTag(13);
        bank13PasswordEditBtn.setTag(13);
        bank13PasswordConfirmBtn.setTag(13);
        bank13NfcRegisterBtn.setTag(13);
        bank13CardRegisterBtn.setTag(13);
        bank13CardReRegisterBtn.setTag(13);
        bank13CardRemoveBtn.setTag(13);
    }
    /**
     * Bank 14 binding; the views are drawn empty and the buttons tagged 14.
     */
    private void bindBank14Views()
    {
        // PassCode
        bank14PasswordRegisterTxt =                             findViewById(R.id.door_config_bank14_password_register_txt);
        bank14PasswordEmptyTxt =                                findViewById(R.id.door_config_bank14_password_empty_txt);
        bank14PasswordRegisterBtn =                             findViewById(R.id.door_config_bank14_password_register_btn);
        bank14PasswordEditBtn =                                 findViewById(R.id.door_config_bank14_password_edit_btn);
        bank14PasswordConfirmBtn =                              findViewById(R.id.door_config_bank14_password_confirm_btn);
        bank14NfcRegisterBtn =                                  findViewById(R.id.door_config_bank14_nfc_register_btn);

        // Card
        bank14CardRegisterTxt =                                 findViewById(R.id.door_config_bank14_card_register_txt);
        bank14CardEmptyTxt =           findViewById(R.id.door_config_bank14_card_empty_txt);
        bank14CardRegisterBtn =                                 findViewById(R.id.door_config_bank14_card_register_btn);
        bank14CardReRegisterBtn =                               findViewById(R.id.door_config_bank14_card_re_register_btn);
        bank14CardRemoveBtn =                                   findViewById(R.id.door_config_bank14_card_remove_btn);

        // UI
        bank14PasswordRegisterTxt.setVisibility(                View.GONE);
        bank14PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank14PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank14PasswordEditBtn.setVisibility(                    View.GONE);
        bank14PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank14CardRegisterTxt.setVisibility(                    View.GONE);
        bank14CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank14CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank14CardReRegisterBtn.setVisibility(                  View.GONE);
        bank14CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 14; list element 13.
        bank14PasswordRegisterBtn.setTag(14);
        bank14PasswordEditBtn.setTag(14);
        bank14PasswordConfirmBtn.setTag(14);
        bank14NfcRegisterBtn.setTag(14);
        bank14CardRegisterBtn.setTag(14);
        bank14CardReRegisterBtn.setTag(14);
        bank14CardRemoveBtn.setTag(14);
    }
    /**
     * Bank 15 binding; the views are drawn empty and the buttons tagged 15.
     */
    private void bindBank15Views()
    {
        // PassCode
        bank15PasswordRegisterTxt =                             findViewById(R.id.door_config_bank15_password_register_txt);
        bank15PasswordEmptyTxt =                                findViewById(R.id.door_config_bank15_password_empty_txt);
        bank15PasswordRegisterBtn =                             findViewById(R.id.door_config_bank15_password_register_btn);
        bank15PasswordEditBtn =                                 findViewById(R.id.door_config_bank15_password_edit_btn);
        bank15PasswordConfirmBtn =                              findViewById(R.id.door_config_bank15_password_confirm_btn);
        bank15NfcRegisterBtn =                                  findViewById(R.id.door_config_bank15_nfc_register_btn);

        // Card
        bank15CardRegisterTxt =                                 findViewById(R.id.door_config_bank15_card_register_txt);
        bank15CardEmptyTxt =           findViewById(R.id.door_config_bank15_card_empty_txt);
        bank15CardRegisterBtn =                                 findViewById(R.id.door_config_bank15_card_register_btn);
        bank15CardReRegisterBtn =                               findViewById(R.id.door_config_bank15_card_re_register_btn);
        bank15CardRemoveBtn =                                   findViewById(R.id.door_config_bank15_card_remove_btn);

        // UI
        bank15PasswordRegisterTxt.setVisibility(                View.GONE);
        bank15PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank15PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank15PasswordEditBtn.setVisibility(                    View.GONE);
        bank15PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank15CardRegisterTxt.setVisibility(                    View.GONE);
        bank15CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank15CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank15CardReRegisterBtn.setVisibility(                  View.GONE);
        bank15CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 15; list element 14.
        bank15PasswordRegisterBtn.setTag(15);
        bank15PasswordEditBtn.setTag(15);
        bank15PasswordConfirmBtn.setTag(15);
        bank15NfcRegisterBtn.setTag(15);
        bank15CardRegisterBtn.setTag(15);
        bank15CardReRegisterBtn.setTag(15);
        bank15CardRemoveBtn.setTag(15);
    }
    /**
     * Bank 16 binding; the views are drawn empty and the buttons tagged 16.
     */
    private void bindBank16Views()
    {
        // PassCode
        bank16PasswordRegisterTxt =                             findViewById(R.id.door_config_bank16_password_register_txt);
        bank16PasswordEmptyTxt =                                findViewById(R.id.door_config_bank16_password_empty_txt);
        bank16PasswordRegisterBtn =                             findViewById(R.id.door_config_bank16_password_register_btn);
        bank16PasswordEditBtn =                                 findViewById(R.id.door_config_bank16_password_edit_btn);
        bank16PasswordConfirmBtn =                              findViewById(R.id.door_config_bank16_password_confirm_btn);
        bank16NfcRegisterBtn =                                  findViewById(R.id.door_config_bank16_nfc_register_btn);

        // Card
        bank16CardRegisterTxt =                                 findViewById(R.id.door_config_bank16_card_register_txt);
        bank16CardEmptyTxt =           findViewById(R.id.door_config_bank16_card_empty_txt);
        bank16CardRegisterBtn =                                 findViewById(R.id.door_config_bank16_card_register_btn);
        bank16CardReRegisterBtn =                               findViewById(R.id.door_config_bank16_card_re_register_btn);
        bank16CardRemoveBtn =                                   findViewById(R.id.door_config_bank16_card_remove_btn);

        // UI
        bank16PasswordRegisterTxt.setVisibility(                View.GONE);
        bank16PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank16PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank16PasswordEditBtn.setVisibility(                    View.GONE);
        bank16PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank16CardRegisterTxt.setVisibility(                    View.GONE);
        bank16CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank16CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank16CardReRegisterBtn.setVisibility(                  View.GONE);
        bank16CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 16; list element 15.
        bank16PasswordRegisterBtn.setTag(16);
        bank16PasswordEditBtn.setTag(16);
        bank16PasswordConfirmBtn.setTag(16);
        bank16NfcRegisterBtn.setTag(16);
        bank16CardRegisterBtn.setTag(16);
        bank16CardReRegisterBtn.setTag(16);
        bank16CardRemoveBtn.setTag(16);
    }
    /**
     * Bank 17 binding; the views are drawn empty and the buttons tagged 17.
     */
    private void bindBank17Views()
    {
        // PassCode
        bank17PasswordRegisterTxt =                             findViewById(R.id.door_config_bank17_password_register_txt);
        bank17PasswordEmptyTxt =                                findViewById(R.id.door_config_bank17_password_empty_txt);
        bank17PasswordRegisterBtn =                             findViewById(R.id.door_config_bank17_password_register_btn);
        bank17PasswordEditBtn =                                 findViewById(R.id.door_config_bank17_password_edit_btn);
        bank17PasswordConfirmBtn =                              findViewById(R.id.door_config_bank17_password_confirm_btn);
        bank17NfcRegisterBtn =                                  findViewById(R.id.door_config_bank17_nfc_register_btn);

        // Card
        bank17CardRegisterTxt =                                 findViewById(R.id.door_config_bank17_card_register_txt);
        bank17CardEmptyTxt =           findViewById(R.id.door_config_bank17_card_empty_txt);
        bank17CardRegisterBtn =                                 findViewById(R.id.door_config_bank17_card_register_btn);
        bank17CardReRegisterBtn =                               findViewById(R.id.door_config_bank17_card_re_register_btn);
        bank17CardRemoveBtn =                                   findViewById(R.id.door_config_bank17_card_remove_btn);

        // UI
        bank17PasswordRegisterTxt.setVisibility(                View.GONE);
        bank17PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank17PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank17PasswordEditBtn.setVisibility(                    View.GONE);
        bank17PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank17CardRegisterTxt.setVisibility(                    View.GONE);
        bank17CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank17CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank17CardReRegisterBtn.setVisibility(                  View.GONE);
        bank17CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 17; list element 16.
        bank17PasswordRegisterBtn.setTag(17);
        bank17PasswordEditBtn.setTag(17);
        bank17PasswordConfirmBtn.setTag(17);
        bank17NfcRegisterBtn.setTag(17);
        bank17CardRegisterBtn.setTag(17);
        bank17CardReRegisterBtn.setTag(17);
        bank17CardRemoveBtn.setTag(17);
    }
    /**
     * Bank 18 binding; like bank 1 it finds the NFC button among the card views, and the buttons
     * are tagged 18.
     */
    private void bindBank18Views()
    {
        // PassCode
        bank18PasswordRegisterTxt =                             findViewById(R.id.door_config_bank18_password_register_txt);
        bank18PasswordEmptyTxt =                                findViewById(R.id.door_config_bank18_password_empty_txt);
        bank18PasswordRegisterBtn =                             findViewById(R.id.door_config_bank18_password_register_btn);
        bank18PasswordEditBtn =                                 findViewById(R.id.door_config_bank18_password_edit_btn);
        bank18PasswordConfirmBtn =                              findViewById(R.id.door_config_bank18_password_confirm_btn);

        // Card
        bank18CardRegisterTxt =                                 findViewById(R.id.door_config_bank18_card_register_txt);
        bank18CardEmptyTxt =           findViewById(R.id.door_config_bank18_card_empty_txt);
        // Looked up here for bank 18 instead of with the passcode views; behaviour matches the
        // other banks.
        bank18NfcRegisterBtn =                                  findViewById(R.id.door_config_bank18_nfc_register_btn);
        bank18CardRegisterBtn =                                 findViewById(R.id.door_config_bank18_card_register_btn);
        bank18CardReRegisterBtn =                               findViewById(R.id.door_config_bank18_card_re_register_btn);
        bank18CardRemoveBtn =                                   findViewById(R.id.door_config_bank18_card_remove_btn);

        // UI
        bank18PasswordRegisterTxt.setVisibility(                View.GONE);
        bank18PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank18PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank18PasswordEditBtn.setVisibility(                    View.GONE);
        bank18PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank18CardRegisterTxt.setVisibility(                    View.GONE);
        bank18CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank18CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank18CardReRegisterBtn.setVisibility(                  View.GONE);
        bank18CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 18; list element 17.
        bank18PasswordRegisterBtn.setTag(18);
        bank18PasswordEditBtn.setTag(18);
        bank18PasswordConfirmBtn.setTag(18);
        bank18NfcRegisterBtn.setTag(18);
        bank18CardRegisterBtn.setTag(18);
        bank18CardReRegisterBtn.setTag(18);
        bank18CardRemoveBtn.setTag(18);

    }
    /**
     * Bank 19 binding; the views are drawn empty and the buttons tagged 19.
     */
    private void bindBank19Views()
    {
        // PassCode
        bank19PasswordRegisterTxt =                             findViewById(R.id.door_config_bank19_password_register_txt);
        bank19PasswordEmptyTxt =                                findViewById(R.id.door_config_bank19_password_empty_txt);
        bank19PasswordRegisterBtn =                             findViewById(R.id.door_config_bank19_password_register_btn);
        bank19PasswordEditBtn =                                 findViewById(R.id.door_config_bank19_password_edit_btn);
        bank19PasswordConfirmBtn =                              findViewById(R.id.door_config_bank19_password_confirm_btn);
        bank19NfcRegisterBtn =                                  findViewById(R.id.door_config_bank19_nfc_register_btn);

        // Card
        bank19CardRegisterTxt =                                 findViewById(R.id.door_config_bank19_card_register_txt);
        bank19CardEmptyTxt =           findViewById(R.id.door_config_bank19_card_empty_txt);
        bank19CardRegisterBtn =                                 findViewById(R.id.door_config_bank19_card_register_btn);
        bank19CardReRegisterBtn =                               findViewById(R.id.door_config_bank19_card_re_register_btn);
        bank19CardRemoveBtn =                                   findViewById(R.id.door_config_bank19_card_remove_btn);

        // UI
        bank19PasswordRegisterTxt.setVisibility(                View.GONE);
        bank19PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank19PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank19PasswordEditBtn.setVisibility(                    View.GONE);
        bank19PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank19CardRegisterTxt.setVisibility(                    View.GONE);
        bank19CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank19CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank19CardReRegisterBtn.setVisibility(                  View.GONE);
        bank19CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 19; list element 18.
        bank19PasswordRegisterBtn.setTag(19);
        bank19PasswordEditBtn.setTag(19);
        bank19PasswordConfirmBtn.setTag(19);
        bank19NfcRegisterBtn.setTag(19);
        bank19CardRegisterBtn.setTag(19);
        bank19CardReRegisterBtn.setTag(19);
        bank19CardRemoveBtn.setTag(19);
    }
    /**
     * Bank 20 binding, the last bank with views; a twenty-first status entry has nothing to bind
     * to.
     */
    private void bindBank20Views()
    {
        // PassCode
        bank20PasswordRegisterTxt =                             findViewById(R.id.door_config_bank20_password_register_txt);
        bank20PasswordEmptyTxt =                                findViewById(R.id.door_config_bank20_password_empty_txt);
        bank20PasswordRegisterBtn =                             findViewById(R.id.door_config_bank20_password_register_btn);
        bank20PasswordEditBtn =                                 findViewById(R.id.door_config_bank20_password_edit_btn);
        bank20PasswordConfirmBtn =                              findViewById(R.id.door_config_bank20_password_confirm_btn);
        bank20NfcRegisterBtn =                                  findViewById(R.id.door_config_bank20_nfc_register_btn);

        // Card
        bank20CardRegisterTxt =                                 findViewById(R.id.door_config_bank20_card_register_txt);
        bank20CardEmptyTxt =           findViewById(R.id.door_config_bank20_card_empty_txt);
        bank20CardRegisterBtn =                                 findViewById(R.id.door_config_bank20_card_register_btn);
        bank20CardReRegisterBtn =                               findViewById(R.id.door_config_bank20_card_re_register_btn);
        bank20CardRemoveBtn =                                   findViewById(R.id.door_config_bank20_card_remove_btn);

        // UI
        bank20PasswordRegisterTxt.setVisibility(                View.GONE);
        bank20PasswordEmptyTxt.setVisibility(                   View.VISIBLE);
        bank20PasswordRegisterBtn.setVisibility(                View.VISIBLE);
        bank20PasswordEditBtn.setVisibility(                    View.GONE);
        bank20PasswordConfirmBtn.setVisibility(                 View.GONE);
        bank20CardRegisterTxt.setVisibility(                    View.GONE);
        bank20CardEmptyTxt.setVisibility(                       View.VISIBLE);
        bank20CardRegisterBtn.setVisibility(                    View.VISIBLE);
        bank20CardReRegisterBtn.setVisibility(                  View.GONE);
        bank20CardRemoveBtn.setVisibility(                      View.GONE);

        // Tag 20; list element 19.
        bank20PasswordRegisterBtn.setTag(20);
        bank20PasswordEditBtn.setTag(20);
        bank20PasswordConfirmBtn.setTag(20);
        bank20NfcRegisterBtn.setTag(20);
        bank20CardRegisterBtn.setTag(20);
        bank20CardReRegisterBtn.setTag(20);
        bank20CardRemoveBtn.setTag(20);
    }
    /**
     * Enables or disables all 140 buttons, seven per bank across twenty banks. In this class it is
     * called only with false, when the BLE bank read returns a result other than SUCCESS or
     * NOT_SUPPORT, which leaves the screen inert behind the warning; it changes enabled state
     * only, not visibility.
     */
    protected void setAllButtonsEnabled(boolean enabled) {
        // Bank 1 buttons, including the NFC button that the visibility updaters never touch.
        bank01PasswordRegisterBtn.setEnabled(              enabled);
        bank01PasswordEditBtn.setEnabled(                  enabled);
        bank01PasswordConfirmBtn.setEnabled(               enabled);
        bank01NfcRegisterBtn.setEnabled(                   enabled);
        bank01CardRegisterBtn.setEnabled(                  enabled);
        bank01CardReRegisterBtn.setEnabled(                enabled);
        bank01CardRemoveBtn.setEnabled(                    enabled);

        // Bank 2 buttons.
        bank02PasswordRegisterBtn.setEnabled(              enabled);
        bank02PasswordEditBtn.setEnabled(                  enabled);
        bank02PasswordConfirmBtn.setEnabled(               enabled);
        bank02NfcRegisterBtn.setEnabled(                   enabled);
        bank02CardRegisterBtn.setEnabled(                  enabled);
        bank02CardReRegisterBtn.setEnabled(                enabled);
        bank02CardRemoveBtn.setEnabled(                    enabled);

        // Bank 3 buttons.
        bank03PasswordRegisterBtn.setEnabled(              enabled);
        bank03PasswordEditBtn.setEnabled(                  enabled);
        bank03PasswordConfirmBtn.setEnabled(               enabled);
        bank03NfcRegisterBtn.setEnabled(                   enabled);
        bank03CardRegisterBtn.setEnabled(                  enabled);
        bank03CardReRegisterBtn.setEnabled(                enabled);
        bank03CardRemoveBtn.setEnabled(                    enabled);

        // Bank 4 buttons.
        bank04PasswordRegisterBtn.setEnabled(              enabled);
        bank04PasswordEditBtn.setEnabled(                  enabled);
        bank04PasswordConfirmBtn.setEnabled(               enabled);
        bank04NfcRegisterBtn.setEnabled(                   enabled);
        bank04CardRegisterBtn.setEnabled(                  enabled);
        bank04CardReRegisterBtn.setEnabled(                enabled);
        bank04CardRemoveBtn.setEnabled(                    enabled);

        // Bank 5 buttons.
        bank05PasswordRegisterBtn.setEnabled(              enabled);
        bank05PasswordEditBtn.setEnabled(                  enabled);
        bank05PasswordConfirmBtn.setEnabled(               enabled);
        bank05NfcRegisterBtn.setEnabled(                   enabled);
        bank05CardRegisterBtn.setEnabled(                  enabled);
        bank05CardReRegisterBtn.setEnabled(                enabled);
        bank05CardRemoveBtn.setEnabled(                    enabled);

        // Bank 6 buttons.
        bank06PasswordRegisterBtn.setEnabled(              enabled);
        bank06PasswordEditBtn.setEnabled(                  enabled);
        bank06PasswordConfirmBtn.setEnabled(               enabled);
        bank06NfcRegisterBtn.setEnabled(                   enabled);
        bank06CardRegisterBtn.setEnabled(                  enabled);
        bank06CardReRegisterBtn.setEnabled(                enabled);
        bank06CardRemoveBtn.setEnabled(                    enabled);

        // Bank 7 buttons.
        bank07PasswordRegisterBtn.setEnabled(              enabled);
        bank07PasswordEditBtn.setEnabled(                  enabled);
        bank07PasswordConfirmBtn.setEnabled(               enabled);
        bank07NfcRegisterBtn.setEnabled(                   enabled);
        bank07CardRegisterBtn.setEnabled(                  enabled);
        bank07CardReRegisterBtn.setEnabled(                enabled);
        bank07CardRemoveBtn.setEnabled(                    enabled);

        // Bank 8 buttons.
        bank08PasswordRegisterBtn.setEnabled(              enabled);
        bank08PasswordEditBtn.setEnabled(                  enabled);
        bank08PasswordConfirmBtn.setEnabled(               enabled);
        bank08NfcRegisterBtn.setEnabled(                   enabled);
        bank08CardRegisterBtn.setEnabled(                  enabled);
        bank08CardReRegisterBtn.setEnabled(                enabled);
        bank08CardRemoveBtn.setEnabled(                    enabled);

        // Bank 9 buttons.
        bank09PasswordRegisterBtn.setEnabled(              enabled);
        bank09PasswordEditBtn.setEnabled(                  enabled);
        bank09PasswordConfirmBtn.setEnabled(               enabled);
        bank09NfcRegisterBtn.setEnabled(                   enabled);
        bank09CardRegisterBtn.setEnabled(                  enabled);
        bank09CardReRegisterBtn.setEnabled(                enabled);
        bank09CardRemoveBtn.setEnabled(                    enabled);

        // Bank 10 buttons.
        bank10PasswordRegisterBtn.setEnabled(              enabled);
        bank10PasswordEditBtn.setEnabled(                  enabled);
        bank10PasswordConfirmBtn.setEnabled(               enabled);
        bank10NfcRegisterBtn.setEnabled(                   enabled);
        bank10CardRegisterBtn.setEnabled(                  enabled);
        bank10CardReRegisterBtn.setEnabled(                enabled);
        bank10CardRemoveBtn.setEnabled(                    enabled);

        // Bank 11 buttons.
        bank11PasswordRegisterBtn.setEnabled(              enabled);
        bank11PasswordEditBtn.setEnabled(                  enabled);
        bank11PasswordConfirmBtn.setEnabled(               enabled);
        bank11NfcRegisterBtn.setEnabled(                   enabled);
        bank11CardRegisterBtn.setEnabled(                  enabled);
        bank11CardReRegisterBtn.setEnabled(                enabled);
        bank11CardRemoveBtn.setEnabled(                    enabled);

        // Bank 12 buttons.
        bank12PasswordRegisterBtn.setEnabled(              enabled);
        bank12PasswordEditBtn.setEnabled(                  enabled);
        bank12PasswordConfirmBtn.setEnabled(               enabled);
        bank12NfcRegisterBtn.setEnabled(                   enabled);
        bank12CardRegisterBtn.setEnabled(                  enabled);
        bank12CardReRegisterBtn.setEnabled(                enabled);
        bank12CardRemoveBtn.setEnabled(                    enabled);

        // Bank 13 buttons.
        bank13PasswordRegisterBtn.setEnabled(              enabled);
        bank13PasswordEditBtn.setEnabled(                  enabled);
        bank13PasswordConfirmBtn.setEnabled(               enabled);
        bank13NfcRegisterBtn.setEnabled(                   enabled);
        bank13CardRegisterBtn.setEnabled(                  enabled);
        bank13CardReRegisterBtn.setEnabled(                enabled);
        bank13CardRemoveBtn.setEnabled(                    enabled);

        // Bank 14 buttons.
        bank14PasswordRegisterBtn.setEnabled(              enabled);
        bank14PasswordEditBtn.setEnabled(                  enabled);
        bank14PasswordConfirmBtn.setEnabled(               enabled);
        bank14NfcRegisterBtn.setEnabled(                   enabled);
        bank14CardRegisterBtn.setEnabled(                  enabled);
        bank14CardReRegisterBtn.setEnabled(                enabled);
        bank14CardRemoveBtn.setEnabled(                    enabled);

        // Bank 15 buttons.
        bank15PasswordRegisterBtn.setEnabled(              enabled);
        bank15PasswordEditBtn.setEnabled(                  enabled);
        bank15PasswordConfirmBtn.setEnabled(               enabled);
        bank15NfcRegisterBtn.setEnabled(                   enabled);
        bank15CardRegisterBtn.setEnabled(                  enabled);
        bank15CardReRegisterBtn.setEnabled(                enabled);
        bank15CardRemoveBtn.setEnabled(                    enabled);

        // Bank 16 buttons.
        bank16PasswordRegisterBtn.setEnabled(              enabled);
        bank16PasswordEditBtn.setEnabled(                  enabled);
        bank16PasswordConfirmBtn.setEnabled(               enabled);
        bank16NfcRegisterBtn.setEnabled(                   enabled);
        bank16CardRegisterBtn.setEnabled(                  enabled);
        bank16CardReRegisterBtn.setEnabled(                enabled);
        bank16CardRemoveBtn.setEnabled(                    enabled);

        // Bank 17 buttons.
        bank17PasswordRegisterBtn.setEnabled(              enabled);
        bank17PasswordEditBtn.setEnabled(                  enabled);
        bank17PasswordConfirmBtn.setEnabled(               enabled);
        bank17NfcRegisterBtn.setEnabled(                   enabled);
        bank17CardRegisterBtn.setEnabled(                  enabled);
        bank17CardReRegisterBtn.setEnabled(                enabled);
        bank17CardRemoveBtn.setEnabled(                    enabled);

        // Bank 18 buttons.
        bank18PasswordRegisterBtn.setEnabled(              enabled);
        bank18PasswordEditBtn.setEnabled(                  enabled);
        bank18PasswordConfirmBtn.setEnabled(               enabled);
        bank18NfcRegisterBtn.setEnabled(                   enabled);
        bank18CardRegisterBtn.setEnabled(                  enabled);
        bank18CardReRegisterBtn.setEnabled(                enabled);
        bank18CardRemoveBtn.setEnabled(                    enabled);

        // Bank 19 buttons.
        bank19PasswordRegisterBtn.setEnabled(              enabled);
        bank19PasswordEditBtn.setEnabled(                  enabled);
        bank19PasswordConfirmBtn.setEnabled(               enabled);
        bank19NfcRegisterBtn.setEnabled(                   enabled);
        bank19CardRegisterBtn.setEnabled(                  enabled);
        bank19CardReRegisterBtn.setEnabled(                enabled);
        bank19CardRemoveBtn.setEnabled(                    enabled);

        // Bank 20 buttons; after this every tagged button on the screen has the same enabled
        // state.
        bank20PasswordRegisterBtn.setEnabled(              enabled);
        bank20PasswordEditBtn.setEnabled(                  enabled);
        bank20PasswordConfirmBtn.setEnabled(               enabled);
        bank20NfcRegisterBtn.setEnabled(                   enabled);
        bank20CardRegisterBtn.setEnabled(                  enabled);
        bank20CardReRegisterBtn.setEnabled(                enabled);
        bank20CardRemoveBtn.setEnabled(                    enabled);
    }
    /**
     * Sends the two flags to the updater of the given bank. Only 1 to 20 match a case; 0, 21 or a
     * negative number match none, and nothing is redrawn and no error is raised.
     */
    protected void updateBankVisibility(int bankNumber, boolean passCodeUse, boolean cardUse)
    {
        switch (bankNumber)
        {
            // Bank 1 is the one onActivityResult and the success handlers reach with element 0.
            case 1:
                updateBank01Visibility(passCodeUse, cardUse);
                break;
            // Bank 2.
            case 2:
                updateBank02Visibility(passCodeUse, cardUse);
                break;
            // Bank 3.
            case 3:
                updateBank03Visibility(passCodeUse, cardUse);
                break;
            // Bank 4.
            case 4:
                updateBank04Visibility(passCodeUse, cardUse);
                break;
            // Bank 5.
            case 5:
                updateBank05Visibility(passCodeUse, cardUse);
                break;
            // Bank 6.
            case 6:
                updateBank06Visibility(passCodeUse, cardUse);
                break;
            // Bank 7.
            case 7:
                updateBank07Visibility(passCodeUse, cardUse);
                break;
            // Bank 8.
            case 8:
                updateBank08Visibility(passCodeUse, cardUse);
                break;
            // Bank 9.
            case 9:
                updateBank09Visibility(passCodeUse, cardUse);
                break;
            // Bank 10.
            case 10:
                updateBank10Visibility(passCodeUse, cardUse);
                break;
            // Bank 11.
            case 11:
                updateBank11Visibility(passCodeUse, cardUse);
                break;
            // Bank 12.
            case 12:
                updateBank12Visibility(passCodeUse, cardUse);
                break;
            // Bank 13.
            case 13:
                updateBank13Visibility(passCodeUse, cardUse);
                break;
            // Bank 14.
            case 14:
                updateBank14Visibility(passCodeUse, cardUse);
                break;
            // Bank 15.
            case 15:
                updateBank15Visibility(passCodeUse, cardUse);
                break;
            // Bank 16.
            case 16:
                updateBank16Visibility(passCodeUse, cardUse);
                break;
            // Bank 17.
            case 17:
                updateBank17Visibility(passCodeUse, cardUse);
                break;
            // Bank 18.
            case 18:
                updateBank18Visibility(passCodeUse, cardUse);
                break;
            // Bank 19.
            case 19:
                updateBank19Visibility(passCodeUse, cardUse);
                break;
            // Bank 20; a list longer than twenty entries stops being drawn after this case.
            case 20:
                updateBank20Visibility(passCodeUse, cardUse);
                break;
        }
    }
    /**
     * Posts the change to the UI thread, so BLE and API callbacks can call it directly. Rule:
     * passCodeUse true shows the registered text, edit and confirm and hides the empty text and
     * register; false does the reverse. cardUse does the same with registered text, re-register
     * and remove against empty text and register.
     */
    private void updateBank01Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For passCodeUse=true, cardUse=false this sets registered text, edit and confirm
                // visible and empty text and register gone; the card rows below show empty text
                // and register.
                bank01PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank01PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank01PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank01CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank01CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank01CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank01CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank01CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });

    }
    /**
     * Bank 2 updater with the same rule as bank 1. Example: passCodeUse=false, cardUse=true shows
     * the passcode empty text and register button, plus the card registered text, re-register and
     * remove buttons.
     */
    private void updateBank02Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank02PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank02PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank02PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank02CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank02CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank02CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank02CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank02CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 3 updater. Example: both flags false gives the same look as bindBank03Views left it.
     */
    private void updateBank03Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank03PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank03PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank03PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank03CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank03CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank03CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank03CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank03CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 4 updater. Example: both flags true hides both register buttons and both empty texts
     * and shows edit, confirm, re-register and remove.
     */
    private void updateBank04Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank04PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank04PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank04PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank04CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank04CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank04CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank04CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank04CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 5 updater; the passcode and card halves are independent, so changing only the card flag
     * leaves the passcode row as it was drawn.
     */
    private void updateBank05Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank05PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank05PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank05PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank05CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank05CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank05CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank05CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank05CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 6 updater; called after a successful passcode delete with passCodeUse false, which
     * brings back the register button.
     */
    private void updateBank06Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank06PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank06PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank06PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank06CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank06CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank06CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank06CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank06CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 7 updater; called after a successful card set with cardUse true, which swaps the
     * register button for re-register and remove.
     */
    private void updateBank07Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank07PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank07PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank07PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank07CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank07CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank07CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank07CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank07CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 8 updater; the NFC register button keeps whatever visibility the layout gave it.
     */
    private void updateBank08Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank08PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank08PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank08PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank08CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank08CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank08CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank08CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank08CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 9 updater; it always posts through runOnUiThread, even when the caller is already on
     * the UI thread.
     */
    private void updateBank09Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank09PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank09PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank09PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank09CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank09CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank09CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank09CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank09CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 10 updater with the same rule as bank 1.
     */
    private void updateBank10Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank10PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank10PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank10PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank10CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank10CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank10CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank10CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank10CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 11 updater with the same rule as bank 1.
     */
    private void updateBank11Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank11PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank11PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank11PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank11CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank11CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank11CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank11CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank11CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 12 updater with the same rule as bank 1.
     */
    private void updateBank12Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank12PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank12PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank12PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank12CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank12CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank12CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank12CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank12CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 13 updater with the same rule as bank 1.
     */
    private void updateBank13Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank13PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank13PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank13PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank13CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank13CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank13CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank13CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank13CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 14 updater with the same rule as bank 1.
     */
    private void updateBank14Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank14PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank14PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank14PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank14CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank14CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank14CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank14CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank14CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 15 updater with the same rule as bank 1.
     */
    private void updateBank15Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank15PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank15PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank15PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank15CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank15CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank15CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank15CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank15CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 16 updater with the same rule as bank 1.
     */
    private void updateBank16Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank16PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank16PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank16PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank16CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank16CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank16CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank16CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank16CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 17 updater with the same rule as bank 1.
     */
    private void updateBank17Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank17PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank17PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank17PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank17CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank17CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank17CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank17CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank17CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 18 updater with the same rule as bank 1.
     */
    private void updateBank18Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank18PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank18PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank18PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank18CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank18CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank18CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank18CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank18CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 19 updater with the same rule as bank 1.
     */
    private void updateBank19Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank19PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank19PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank19PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank19CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank19CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank19CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank19CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank19CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Bank 20 updater, the last one reachable from updateBankVisibility.
     */
    private void updateBank20Visibility(boolean passCodeUse, boolean cardUse)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank20PasswordRegisterTxt.setVisibility(        passCodeUse ? View.VISIBLE : View.GONE);
                bank20PasswordEmptyTxt.setVisibility(           passCodeUse ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterBtn.setVisibility(        passCodeUse ? View.GONE : View.VISIBLE);
                bank20PasswordEditBtn.setVisibility(            passCodeUse ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmBtn.setVisibility(         passCodeUse ? View.VISIBLE : View.GONE);
                bank20CardRegisterTxt.setVisibility(            cardUse ? View.VISIBLE : View.GONE);
                bank20CardEmptyTxt.setVisibility(               cardUse ? View.GONE : View.VISIBLE);
                bank20CardRegisterBtn.setVisibility(            cardUse ? View.GONE : View.VISIBLE);
                bank20CardReRegisterBtn.setVisibility(          cardUse ? View.VISIBLE : View.GONE);
                bank20CardRemoveBtn.setVisibility(              cardUse ? View.VISIBLE : View.GONE);
            }
        });
    }
    //endregion

    //region Popup
    //region Dialog
    //region Guide
    View.OnClickListener dialogDismissClick             = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // dialog must be the guide dialog assigned in onCreate. Closing it is the only thing
            // that starts the BLE bank read, so the read never begins until the user presses this
            // button.
            dialog.dismiss();
            requestBanksInfoViaBle();
        }
    };
    //endregion

    //region Message
    protected void showPassCodeChangeFailDialog(View.OnClickListener onClickListener){
        // Posting with a 0 ms delay to the main looper puts the dialog on the main thread
        // whichever thread calls it. The listener passed in decides what happens when it closes;
        // the BLE flows pass one that closes dialogs and finishes the activity.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                String message =    getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(message, DialogType.WARRING, onClickListener);
            }
        }, 0);
    }
    /**
     * Used when the lock answers NOT_SUPPORT or disconnects before sending bank information; the
     * listeners passed in finish the activity.
     */
    protected void showBankNotSupportedDialog(View.OnClickListener onClickListener){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                String message =    getString(R.string.door_config_banks_mgt_not_supported);
                showMessageDialog(message, DialogType.WARRING, onClickListener);
            }
        }, 0);
    }
    /**
     * Used when the bank state cannot be confirmed, over BLE or the bridge; every caller passes a
     * listener that finishes the activity.
     */
    protected void showBankNotConfirmDialog(View.OnClickListener onClickListener){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                String message =    getString(R.string.door_config_banks_mgt_not_confirm);
                showMessageDialog(message, DialogType.WARRING, onClickListener);
            }
        }, 0);
    }
    /**
     * Closes both the alternate and the regular message dialog. Every close handler calls it right
     * before finish(), so no message dialog is left open as the activity goes away.
     */
    protected void handleRootDetection()
    {
        closeMessageDialogAlt();
        closeMessageDialog();
    }
    /**
     * Shows the NFC-not-supported warning in the alternate message dialog with no close listener;
     * it is reached only through nfcNotSupportedShower.
     */
    protected void stopSmartEvsaToService()
    {
        showMessageDialogAlt(
                getString(R.string.door_config_banks_mgt_nfc_not_supported),
                DialogType.WARRING,
                null
        );
    }
    //endregion

    //region Notification
    protected void showPassCodeDeleteConfirmDialog(int banknumber, View.OnClickListener onClickListener, View.OnClickListener onClickListener2){
        // The bank is padded to two digits with the default locale, for example 7 becomes "07",
        // and is placed with the item label into the delete-confirm template. The first listener
        // confirms and the second cancels.
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm), item, bank);
        showConfirmDialog(message, DialogType.WARRING, onClickListener, onClickListener2);
    }
    /**
     * Informational result after a passcode delete, using the same "%02d" bank label, for example
     * 12 gives "12".
     */
    protected void showPassCodeDeleteSuccessDialog(int banknumber){
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_success), item, bank);
        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }
    /**
     * Warning shown after a failed passcode delete, such as a disconnect before the result, a
     * non-success result or a bridge failure.
     */
    protected void showPassCodeDeleteFailDialog(int banknumber){
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_delete_fail), item, bank);
        showMessageDialogAlt(message, DialogType.WARRING, null);
    }
    /**
     * Confirmation before a card delete; showCardOptionsDialog supplies both listeners.
     */
    protected void showCardDeleteConfirmDialog(int banknumber, View.OnClickListener onClickListener, View.OnClickListener onClickListener2){
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete), item, bank);
        showConfirmDialog(message, DialogType.WARRING, onClickListener, onClickListener2);
    }
    /**
     * Informational result after a successful card delete.
     */
    protected void showCardDeleteSuccessDialog(int banknumber){
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_success), item, bank);
        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }
    /**
     * Warning after a failed card delete.
     */
    protected void showCardDeleteFailDialog(int banknumber){
        String item = getString(R.string.door_config_banks_mgt_item);
        String bank = String.format(Locale.getDefault(), "%02d", banknumber);
        String message =     String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_delete_fail), item, bank);
        showMessageDialogAlt(message, DialogType.WARRING, null);
    }

    /**
     * Takes the bank number already formatted as a string such as "05" and shows the message on
     * the UI thread.
     */
    protected void showCardSetSuccessDialog(String bankNumber, View.OnClickListener onClickListener){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String item =       getString(R.string.door_config_banks_mgt_item);
                String message =    String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_card_change_success_msg_01), item, bankNumber);
                showMessageDialogAlt(message, DialogType.INFORMATION, onClickListener);
            }
        });
    }
    /**
     * Shown for a failed NFC id lookup, a failed or disconnected BLE card set, or a failed bridge
     * card set; callers pass the two-digit bank string.
     */
    protected void showCardSetFailDialog(String bankNumber){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message =    String.format(getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_02), getString(R.string.door_config_banks_mgt_item), bankNumber);
                showMessageDialogAlt(message, DialogType.WARRING, null);
            }
        });
    }
    /**
     * bankNumber here is the bank that already holds the card, taken from the lock's overlap
     * value, not the bank being set.
     */
    protected void showCardOverlapDialog(String bankNumber){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg =        getString(R.string.door_config_banks_mgt_item_card_change_fail_msg_01);
                String item =       getString(R.string.door_config_banks_mgt_item);
                String message =    String.format(Locale.getDefault(), msg, item, bankNumber);
                showMessageDialogAlt(message, DialogType.WARRING, null);
            }
        });
    }
    //endregion
    //endregion

    //region Activity Setter
    //region Click
    View.OnClickListener passCodeRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            // The bank number comes from the tag set in bindBankNNViews, so one listener serves
            // all twenty banks.
            int bankNumber = (int) v.getTag();
            // The result comes back through onActivityResult under passCodeRequestCode with action
            // "Register".
            startPassCodeActivity("Register", bankNumber);
        }
    };
    View.OnClickListener passCodeEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            int bankNumber = (int) v.getTag();
            // Same sub-activity with action "Edit"; onActivityResult treats it like Register and
            // sets passCodeUse to true.
            startPassCodeActivity("Edit", bankNumber);
        }
    };
    /**
     * Attached to each confirm button. It does not delete anything; it first reads the stored
     * passcode, and the dialog shown afterwards leads to the delete confirmation.
     */
    View.OnClickListener passCodeDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            int bankNumber = (int) v.getTag();
            // Bridge mode sends a get-passcode request; otherwise a BLE session reads the
            // passcode.
            if (bridgeMode)
                requestGetPassCodeByBridge(bankNumber);
            else
                requestPassCodeViaBle(bankNumber);
        }
    };
    View.OnClickListener nfcRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            int bankNumber = (int) v.getTag();
            // Starts the chain that fetches the door's user list, lets the user pick one, fetches
            // that user's NFC id and writes it to the bank.
            requestNfcUserList(bankNumber);
        }
    };
    View.OnClickListener cardRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            // Without NFC the card sub-activity is never opened; the warning is shown instead.
            if (!nfcSupported) {
                runOnUiThread(nfcNotSupportedShower);
                return;
            }

            int bankNumber = (int) v.getTag();
            startCardActivity("Register", bankNumber);
        }
    };
    View.OnClickListener cardReRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener has no 1000 ms guard. It opens the card sub-activity with action
            // "Register", so onActivityResult receives "Register" for re-registration as well.
            if (!nfcSupported) {
                runOnUiThread(nfcNotSupportedShower);
                return;
            }

            int bankNumber = (int) v.getTag();
            startCardActivity("Register", bankNumber);
        }
    };
    View.OnClickListener cardRemoveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the delete confirmation with no debounce; the dialog's own buttons are
            // debounced.
            int bankNumber = (int) v.getTag();
            showCardOptionsDialog(bankNumber);
        }
    };
    //endregion

    //region Runnable
    Runnable bankInfoUiUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Covers the time between start and the first successful read, when bankInfoList is
            // still null.
            if (bankInfoList == null) return;

            for (int i = 0; i < bankInfoList.size(); i++)
            {
                // List index 0 is bank 1. A list of twenty entries redraws banks 1 to 20, and any
                // further entries pass through updateBankVisibility without effect.
                int bankNumber =                                i + 1;
                boolean passCodeUse =                           bankInfoList.get(i).isPassCodeUse();
                boolean cardUse =                               bankInfoList.get(i).isCardUse();
                DLog.d(String.format(Locale.getDefault(), "bankNumber = %d passCodeUse = %b cardUse = %b", bankNumber, passCodeUse, cardUse));

                updateBankVisibility(bankNumber, passCodeUse, cardUse);
            }


        }
    };
    Runnable passCodeUiShower = new Runnable()
    {
        @Override
        public void run()
        {
            // passCodeData must already be set by the BLE or bridge read that posted this
            // runnable.
            showPassCodeDialog();
        }
    };
    Runnable nfcNotSupportedShower = new Runnable()
    {
        @Override
        public void run()
        {
            // Reached from the card register listeners when nfcSupported is false.
            stopSmartEvsaToService();
        }
    };
    Runnable removePassCodeUiUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Reads the bank number from passCodeData, not the bankNumber field, so it names the
            // bank whose passcode was last read.
            showPassCodeDeleteSuccessDialog(passCodeData.getBankNumber());
        }
    };
    Runnable removePassCodeFailUiUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Shares passCodeData with the success runnable; it is used on BLE and bridge delete
            // failures.
            showPassCodeDeleteFailDialog(passCodeData.getBankNumber());
        }
    };
    Runnable removeCardUiUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // cardData is the field set by showCardOptionsDialog before the delete began.
            showCardDeleteSuccessDialog(cardData.getBankNumber());
        }
    };
    Runnable removeCardFailUiUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Also reads the field set in showCardOptionsDialog.
            showCardDeleteFailDialog(cardData.getBankNumber());
        }
    };
    //endregion

    private void bindClickListeners()
    {
        // Bank 1: register and edit open the passcode screen, confirm reads the passcode first,
        // NFC goes through the user list, register and re-register open the card screen, and
        // remove asks for confirmation.
        bank01PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank01PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank01PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank01NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank01CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank01CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank01CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 2 uses the same seven shared listeners; only the button tags differ.
        bank02PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank02PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank02PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank02NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank02CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank02CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank02CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 3 listeners.
        bank03PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank03PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank03PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank03NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank03CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank03CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank03CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 4 listeners.
        bank04PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank04PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank04PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank04NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank04CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank04CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank04CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 5 listeners.
        bank05PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank05PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank05PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank05NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank05CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank05CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank05CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 6 listeners.
        bank06PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank06PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank06PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank06NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank06CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank06CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank06CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 7 listeners.
        bank07PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank07PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank07PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank07NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank07CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank07CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank07CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 8 listeners.
        bank08PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank08PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank08PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank08NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank08CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank08CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank08CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 9 listeners.
        bank09PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank09PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank09PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank09NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank09CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank09CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank09CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 10 listeners.
        bank10PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank10PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank10PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank10NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank10CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank10CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank10CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 11 listeners.
        bank11PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank11PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank11PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank11NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank11CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank11CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank11CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 12 listeners.
        bank12PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank12PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank12PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank12NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank12CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank12CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank12CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 13 listeners.
        bank13PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank13PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank13PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank13NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank13CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank13CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank13CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 14 listeners.
        bank14PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank14PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank14PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank14NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank14CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank14CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank14CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 15 listeners.
        bank15PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank15PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank15PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank15NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank15CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank15CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank15CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 16 listeners.
        bank16PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank16PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank16PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank16NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank16CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank16CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank16CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 17 listeners.
        bank17PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank17PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank17PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank17NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank17CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank17CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank17CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 18 listeners.
        bank18PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank18PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank18PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank18NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank18CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank18CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank18CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 19 listeners.
        bank19PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank19PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank19PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank19NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank19CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank19CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank19CardRemoveBtn.setOnClickListener(cardRemoveClick);

        // Bank 20 listeners.
        bank20PasswordRegisterBtn.setOnClickListener(passCodeRegisterClick);
        bank20PasswordEditBtn.setOnClickListener(passCodeEditClick);
        bank20PasswordConfirmBtn.setOnClickListener(passCodeDeleteClick);
        bank20NfcRegisterBtn.setOnClickListener(nfcRegisterClick);
        bank20CardRegisterBtn.setOnClickListener(cardRegisterClick);
        bank20CardReRegisterBtn.setOnClickListener(cardReRegisterClick);
        bank20CardRemoveBtn.setOnClickListener(cardRemoveClick);
    }

    private void startPassCodeActivity(String action, int bankNumber)
    {
        // Forwards the action, the bank, the door and the current bridgeMode, so the sub-activity
        // works on the same door over the same path. Its result returns under passCodeRequestCode.
        Intent intent =                                             new Intent(this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", doorModel);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, passCodeRequestCode);
    }
    private void startCardActivity(String action, int bankNumber)
    {
        // Same extras as the passcode sub-activity; the result returns under cardRequestCode.
        Intent intent =                                             new Intent(this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", doorModel);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, cardRequestCode);
    }
    private void requestNfcUserList(int bankNumber)
    {
        // On a non-success result or onFail this ends silently: no dialog and no progress change.
        ApiServer20
                .getInstance(this, KAppInfo.getAppType())
                .requestDoorPermissionsForDoor(doorModel.getDoorId(), new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object)
                    {
                        RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) object;

                        // Only a SUCCESS result opens the user choice dialog, with the door's
                        // permission list as data.
                        if (response.getResultType() == ResultType.SUCCESS)
                            showNfcUserChoiceDialog(bankNumber, response.getData());
                    }

                    @Override
                    public void onFail(String message) {}
                });
    }
    private void showNfcUserChoiceDialog(int bankNumber, List<PermissionRelatedDataModel> doorPermissionList)
    {
        // Orders the permission list with ListSort.getDoorAdminTopSort, keyed on the current
        // user's id from the userModel field.
        List<PermissionRelatedDataModel> doorPermissionListSort =   ListSort.getDoorAdminTopSort(userModel.getUserId(), doorPermissionList);
        List<DoorNfcUserListItem> nfcUserList =                     new ArrayList<>();
        // Inside this loop the name userModel refers to each permission entry and hides the field
        // of the same name.
        for (PermissionRelatedDataModel userModel : doorPermissionListSort)
        {
            // Only entries with a user type below 2 are offered. For example, types 0, 1 and 2
            // list the first two and skip the third.
            if(userModel.getUserType() < 2) {
                long userId =                                       userModel.getUserId();
                String name =                                       userModel.getUserName();
                String email =                                      userModel.getAccount();
                Bitmap profileOrgBmp =                              ProfileImageCacheSave.getProfileImageCache(this, userId);
                int userType =                                      userModel.getUserType();
                nfcUserList.add(new DoorNfcUserListItem(userId, name, email, profileOrgBmp, userType));
            }
        }

        DoorNfcUserChoiceDialog dialog =                            new DoorNfcUserChoiceDialog(this,nfcUserList);
        dialog.setCallback(new DoorNfcUserChoiceDialog.IDoorNfcUserChoiceCallback() {
            @Override
            public void onSelectedValue(long value)
            {
                // value is the id of the chosen user, passed on as the user whose NFC id is
                // fetched.
                requestNfcIdForUser(bankNumber, value);
            }
        });
        dialog.show();
    }
    private void requestNfcIdForUser(int bankNumber, long userId)
    {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestNfcId(userId, new ApiServer20.ICallbackApiServer20()
        {
            @Override
            public void onSuccess(Object object)
            {
                RequestNfcId.Response response = (RequestNfcId.Response) object;
                // On success the Base64 NFC id goes to the bridge unchanged or to the BLE path,
                // which decodes it. Any other result shows the card-set failure message.
                if (response.getResultType() == ResultType.SUCCESS)
                {
                    String nfcId =                                  response.getData();
                    if (bridgeMode)
                        requestSetCardByBridge(bankNumber, nfcId);
                    else
                        setBankCardViaBle(bankNumber, nfcId);

                    DLog.d("[requestNfcId] onSuccess  nfcId = " + AppUtils.base64StrToString(nfcId));
                }
                else
                {
                    // Bank 6 becomes "06" for the failure text.
                    String banknumber =                             String.format(Locale.getDefault(), "%02d", bankNumber);
                    showCardSetFailDialog(banknumber);
                }
                // Logged and saved to the log file for every result, whether success or not.
                String msg = "[requestNfcId] onSuccess result = " + response.getResultType();
                DLog.d(msg);
                LogFile.saveLog(getApplicationContext(), msg);
            }
            @Override
            public void onFail(String msg)
            {
                // A transport failure is logged and shown as a card-set failure for this bank.
                String message =                                    "[requestNfcId] onFail msg = " + msg;
                DLog.d(message);
                LogFile.saveLog(getApplicationContext(), message);
                String banknumber =                                 String.format(Locale.getDefault(), "%02d", bankNumber);
                showCardSetFailDialog(banknumber);
            }
        });
    }
    /**
     * One BLE session: connect in setting mode with the door key, send bankNfcIdSet once
     * CONTROL_MODE is reached, then report and disconnect when the DOOR_BANK_CARD_SET result
     * arrives.
     */
    private void setBankCardViaBle(final int bankNumber, String nfcIdBase64)
    {
        showProgress();
        final String bleMac =                                       doorModel.getBleMac();
        // Key bytes converted from the door's hex key string; the same array is reused for every
        // reconnect attempt.
        byte[] mirroredBytes =                                      Utils.hexToByteArray(doorModel.getEKey());

        // Base64.DEFAULT decoding turns the server's string into the raw id bytes sent to the
        // lock.
        byte[] nfcId =                                              Base64.decode(nfcIdBase64, Base64.DEFAULT);

        // Replaces any earlier doorLockBle; the callbacks below refer to the field, so they act on
        // this new instance.
        doorLockBle =                                               new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState connectionState)
            {
                // Events for other devices are ignored.
                if (!bleMac.equals(deviceMac)) return;

                switch (connectionState)
                {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // The command is sent only in control mode; CONNECTED and CONNECTING do
                        // nothing.
                        doorLockBle.bankNfcIdSet(bleMac, bankNumber, nfcId);
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // A disconnect before the result counts as failure; after the result
                        // commandFinished is true and the disconnect passes without a message.
                        if(!commandFinished) {
                            String banknumber =                         String.format(Locale.getDefault(), "%02d", bankNumber);
                            showCardSetFailDialog(banknumber);
                        }
                        break;
                    case CONNECTION_FAIL:
                        // Trace: the first fail makes 1 and retries, the second makes 2 and
                        // retries, the third makes 3 and gives up, so there are three attempts in
                        // total.
                        connectRetryCount++;
                        if (connectRetryCount < 3)
                            doorLockBle.connectSettingMode(bleMac, mirroredBytes);
                        else
                        {
                            hideProgress();
                            // bindKService only posts the generic failure message to the main
                            // thread.
                            bindKService();
                        }
                        break;
                    default:
                        // Any other connection state is treated as a failure.
                        hideProgress();
                        bindKService();
                        break;
                }

            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult)
            {
                if (!bleMac.equals(deviceMac)) return;

                ECommandResult resultPacket =                       (ECommandResult) commandResult.getResult();
                DoorBankCardData bankCardData =                     (DoorBankCardData) commandResult.getData();
                // Only the card-set result is handled here; other command results are ignored.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_SET)
                {
                    hideProgress();
                    // Set before disconnect so the DISCONNECTED that follows does not show the
                    // failure message.
                    commandFinished = true;
                    doorLockBle.disconnect(bleMac);
                    String banknumber =                             String.format(Locale.getDefault(), "%02d", bankCardData.getBankNumber());
                    // Formatted in advance for the OVERLAP case; for example, an overlap bank of 4
                    // becomes "04".
                    String banknumberOverlap =                      String.format(Locale.getDefault(), "%02d", bankCardData.getBankNumberOverlap());

                    switch (resultPacket) {
                        case SUCCESS:
                            // This local bankNumber comes from the lock's reply and hides the
                            // method parameter; it selects the list element to mark.
                            int bankNumber =                        bankCardData.getBankNumber();
                            // A reply for bank 9 updates element 8.
                            DoorBankInfoData bankInfo =             bankInfoList.get(bankNumber - 1);
                            bankInfo.setCardUse(true);
                            updateBankVisibility(bankNumber, bankInfo.isPassCodeUse(), bankInfo.isCardUse());

                            DLog.d("banknumber = " + banknumber + " set nfc card = " + bankCardData.getCardUsn());
                            showCardSetSuccessDialog(banknumber, null);
                            break;
                        case OVERLAP:
                            // The lock found this card already stored in another bank; that bank's
                            // number is shown and no entry changes.
                            showCardOverlapDialog(banknumberOverlap);
                            break;
                        default:
                            showCardSetFailDialog(banknumber);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorStateData) {}
        });
        // Both shared fields are reset after the instance is created and before connecting, so the
        // retry count and finished flag cover only this session.
        connectRetryCount =                                         0;
        commandFinished =                                           false;
        doorLockBle.connectSettingMode(bleMac, mirroredBytes);
    }
    private void showPassCodeDialog()
    {
        // Precondition: passCodeData has been set by the read that posted passCodeUiShower.
        String passCode =                                           passCodeData.getPassCode();
        passCodeDialog =                                            new DoorBankPassCodeDialog(this, passCode, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Debounced like the bank buttons; it dismisses the code dialog before opening the
                // delete confirmation, so only one is on screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime =                                     SystemClock.elapsedRealtime();
                passCodeDialog.dismiss();
                showPassCodeDeleteDialog();
            }
        });
        passCodeDialog.show();
    }
    private void showPassCodeDeleteDialog()
    {
        // The bank named in the confirmation and used for the delete comes from passCodeData, the
        // bank whose passcode was just read.
        showPassCodeDeleteConfirmDialog(passCodeData.getBankNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();
                // The bridge path stores this bank in the bankNumber field for the push handler;
                // the BLE path passes it straight to the lock command.
                if(bridgeMode)
                    requestRemovePassCodeByBridge(passCodeData.getBankNumber());
                else
                    deletePassCodeViaBle(passCodeData.getBankNumber());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();
            }
        });
    }

    /**
     * Initial bank read over BLE. Success fills bankInfoList and redraws every bank; NOT_SUPPORT,
     * a disconnect before the result or a connection failure leads to a message whose close
     * finishes the activity.
     */
    private void requestBanksInfoViaBle()
    {
        showProgress();
        final String bleMac =                                       doorModel.getBleMac();
        byte[] mirroredBytes =                                      Utils.hexToByteArray(doorModel.getEKey());

        doorLockBle =                                               new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState connectionState)
            {
                DLog.v("eConnectionState : " + connectionState);
                if (!bleMac.equals(deviceMac)) return;

                switch (connectionState)
                {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // Asks the lock for all bank states once control mode is reached.
                        doorLockBle.banksInformationGet(bleMac);
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // A disconnect before the bank information arrives is reported with the
                        // not-supported message, and closing it finishes the activity.
                        if(!commandFinished) {
                            showBankNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONNECTION_FAIL:
                        // Three attempts in total, as in setBankCardViaBle; after the third
                        // failure the screen closes once the message is dismissed.
                        connectRetryCount++;
                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount);
                        if (connectRetryCount < 3)
                            doorLockBle.connectSettingMode(bleMac, mirroredBytes);
                        else
                        {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    default :
                        // Any unlisted connection state shows the failure message and finishes on
                        // close.
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }

            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult)
            {
                if (!bleMac.equals(deviceMac)) return;

                // Only the bank-info result is handled; other commands on this connection are
                // ignored.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET)
                {
                    hideProgress();
                    // Set before disconnect so the DISCONNECTED that follows does not show the
                    // not-supported message.
                    commandFinished = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult resultPacket =                   (ECommandResult) commandResult.getResult();
                    switch (resultPacket) {
                        case SUCCESS:
                            // The result data is cast to List<DoorBankInfoData> without a check;
                            // it must be that type for this bank read.
                            bankInfoList =                          (List<DoorBankInfoData>) commandResult.getData();
                            // Redraws all banks from the new list on the UI thread.
                            runOnUiThread(bankInfoUiUpdater);
                            break;
                        case NOT_SUPPORT:
                            showBankNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                            break;
                        default:
                            // Any other result disables every bank button before warning, and the
                            // close handler (not debounced) finishes the activity.
                            setAllButtonsEnabled(false);
                            showBankNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleRootDetection();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorStateData) {}
        });
        connectRetryCount =                                         0;
        commandFinished =                                           false;
        doorLockBle.connectSettingMode(bleMac, mirroredBytes);
    }
    /**
     * BLE passcode read for one bank. Success stores passCodeData and shows it; a disconnect
     * before the result or a connection failure shows the failure message and finishes on close.
     */
    private void requestPassCodeViaBle(final int bankNumber)
    {
        showProgress();
        final String bleMac =                                       doorModel.getBleMac();
        byte[] mirroredBytes =                                      Utils.hexToByteArray(doorModel.getEKey());

        doorLockBle =                                               new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState connectionState)
            {
                if (!bleMac.equals(deviceMac)) return;

                switch (connectionState)
                {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // Reads the passcode of the tapped bank once control mode is reached.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        // Without a result this disconnect ends the screen once the message is
                        // closed.
                        if(!commandFinished) {
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        // Three attempts in total, as in the other BLE sessions.
                        if (connectRetryCount < 3)
                            doorLockBle.connectSettingMode(bleMac, mirroredBytes);
                        else
                        {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    default :
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }

            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult)
            {
                // This handler reacts to the passcode-get result without comparing deviceMac.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET)
                {
                    hideProgress();
                    // Set before disconnect so the disconnect is not reported as a failure.
                    commandFinished = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult resultPacket =                   (ECommandResult) commandResult.getResult();
                    switch (resultPacket) {
                        case SUCCESS:
                            // Stored in the field because passCodeUiShower, the delete
                            // confirmation and the remove runnables all read it.
                            passCodeData =                          (DoorBankPassCodeData) commandResult.getData();
                            runOnUiThread(passCodeUiShower);
                            break;
                        // Any other result hides progress and disconnects but shows no message.
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorStateData) {}
        });
        connectRetryCount =                                         0;
        commandFinished =                                           false;
        doorLockBle.connectSettingMode(bleMac, mirroredBytes);
    }
    /**
     * BLE passcode delete for one bank. Success clears passCodeUse and shows the success message;
     * a disconnect before the result or a non-success result shows the delete failure.
     */
    private void deletePassCodeViaBle(final int bankNumber)
    {
        showProgress();
        final String bleMac =                                       doorModel.getBleMac();
        byte[] mirroredBytes =                                      Utils.hexToByteArray(doorModel.getEKey());

        doorLockBle =                                               new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState connectionState)
            {
                if (!bleMac.equals(deviceMac)) return;

                switch (connectionState)
                {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // Deletes the passcode of the bank passed in, which came from
                        // passCodeData.
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber);
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        if(!commandFinished) {
                            // Unlike the read session, a failed delete leaves the screen open and
                            // only reports the failure.
                            runOnUiThread(removePassCodeFailUiUpdater);
                        }
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3)
                            doorLockBle.connectSettingMode(bleMac, mirroredBytes);
                        else
                        {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    default :
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }

            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult)
            {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL)
                {
                    hideProgress();
                    // Set before disconnect so the failure runnable is not also posted from
                    // DISCONNECTED.
                    commandFinished = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult resultPacket =                   (ECommandResult) commandResult.getResult();
                    switch (resultPacket) {
                        case SUCCESS:
                            // Uses the requested bank; for example, bank 2 clears element 1.
                            DoorBankInfoData bankInfo =             bankInfoList.get(bankNumber - 1);
                            bankInfo.setPassCodeUse(false);
                            updateBankVisibility(bankNumber, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                            // The view is redrawn before the success message appears.
                            runOnUiThread(removePassCodeUiUpdater);
                            break;
                        default:
                            runOnUiThread(removePassCodeFailUiUpdater);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorStateData) {}
        });
        connectRetryCount =                                         0;
        commandFinished =                                           false;
        doorLockBle.connectSettingMode(bleMac, mirroredBytes);
    }

    /**
     * Prepares the card-delete confirmation. Confirming runs the bridge or BLE delete; cancelling
     * only closes the dialog.
     */
    private void showCardOptionsDialog(int bankNumber)
    {
        // Created on first use and reused afterwards; only its bank number is set here.
        if(cardData == null) {
            cardData =                                              new DoorBankCardData();
        }
        // The card runnables read this field, so it must name the bank before either delete path
        // starts.
        cardData.setBankNumber(                                     bankNumber);
        showCardDeleteConfirmDialog(bankNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();
                // The bridge path stores the bank in the bankNumber field; the BLE path sends it
                // in bankCardDel.
                if(bridgeMode)
                    requestRemoveCardByBridge(bankNumber);
                else
                    deleteCardViaBle(bankNumber);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                closeConfirmDialog();
            }
        });
    }
    /**
     * BLE card delete for one bank. Success clears cardUse for the bank the lock reports and shows
     * the success message; a disconnect before the result or a non-success result shows the
     * failure.
     */
    private void deleteCardViaBle(final int bankNumber)
    {
        showProgress();
        final String bleMac =                                       doorModel.getBleMac();
        byte[] mirroredBytes =                                      Utils.hexToByteArray(doorModel.getEKey());

        doorLockBle =                                               new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onConnectionStateChange(String deviceMac, EConnectionState connectionState)
            {
                if (!bleMac.equals(deviceMac)) return;

                switch (connectionState)
                {
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // Removes the card of the bank passed in once control mode is reached.
                        doorLockBle.bankCardDel(bleMac, bankNumber);
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        if(!commandFinished) {
                            // The message names the bank stored in the cardData field by
                            // showCardOptionsDialog.
                            runOnUiThread(removeCardFailUiUpdater);
                        }
                        break;
                    case CONNECTION_FAIL:
                        connectRetryCount++;
                        if (connectRetryCount < 3)
                            doorLockBle.connectSettingMode(bleMac, mirroredBytes);
                        else
                        {
                            hideProgress();
                            showPassCodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                        break;
                    default :
                        hideProgress();
                        showPassCodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }

            }

            @Override
            public void onCommandResult(String deviceMac, CommandResult commandResult)
            {
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL)
                {
                    hideProgress();
                    // Set before disconnect so the failure runnable is not also posted.
                    commandFinished = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult resultPacket =                   (ECommandResult) commandResult.getResult();
                    switch (resultPacket) {
                        case SUCCESS:
                            // This local cardData holds the lock's reply and hides the field; the
                            // success message still reads the field set when the dialog opened.
                            DoorBankCardData cardData =             (DoorBankCardData) commandResult.getData();
                            // The entry is chosen by the bank number the lock reports, not by the
                            // parameter.
                            DoorBankInfoData bankInfo =             bankInfoList.get(cardData.getBankNumber() - 1);
                            bankInfo.setCardUse(false);
                            updateBankVisibility(cardData.getBankNumber(), bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                            runOnUiThread(removeCardUiUpdater);
                            break;
                        default:
                            runOnUiThread(removeCardFailUiUpdater);
                            break;
                    }
                }
            }

            @Override
            public void onReceiveDoorState(String deviceMac, DoorStateData doorStateData) {}
        });
        connectRetryCount =                                         0;
        commandFinished =                                           false;
        doorLockBle.connectSettingMode(bleMac, mirroredBytes);
    }

    protected void bindKService()
    {
        // Posts the generic failure message to the main thread with no close listener. It does not
        // use kServiceConnection; binding is done by bindKService2.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                String message =    getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 0);
    }
    //endregion

    //region Bridge
    KService kService = null;
    /**
     * When bound, casts the binder to KService's binder, registers kServiceCallback so bridge
     * pushes reach this screen, and calls doorActionLogSendAll.
     */
    ServiceConnection kServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KService.KServiceBinder binder = (KService.KServiceBinder) service;
            kService = binder.getService();
            kService.setServiceCallback(kServiceCallback);
            // Called on every connection, which happens after each onResume bind.
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect the callback is cleared and kService is set to null;
            // onPause checks for null before using it.
            kService.setServiceCallback(null);
            kService = null;
        }
    };
    IKService kServiceCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long target) {
            // Plain push types are not handled on this screen.
            switch (pushType) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {
            // Pushes are ignored on the BLE path.
            if(!bridgeMode) return;
            // Only the push for the outstanding command uid is handled. After the timeout lookup
            // has set the uid to -1, a late push for the old command no longer matches and is
            // dropped.
            if(bridgeCmdUid != pushDataModel.getBridgeCmdUid()) {
                return;
            }
            // Cancelling the timeout keeps the same result from being handled a second time by the
            // lookup.
            uiHandler.removeCallbacks(bridgeTimeoutTask);
            DLog.d(pushDataModel.toString());
            // Uses the push's own type, not bridgePushType, to pick the handler.
            handleBridgePushResult(pushDataModel.getPushType(), pushDataModel);
            hideProgress();
        }
    };
    /**
     * Turns the lookup's JSON string into a PushDataModel. A null or empty string, or a JSON or
     * constructor exception, returns null, which the caller treats as failure.
     */
    private PushDataModel parsePushData(String pushData) {
        try {
            if(pushData == null || pushData.equals("")) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(pushData);
            return new PushDataModel(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private void findDoorPermissionData(long uid) {
        // Asks the server for the stored result of the given bridge command uid, with a fixed app
        // type constant.
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestBridgeResult(uid, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                // Cleared first, so a push for this command that arrives later fails the uid check
                // in onBridgePushData.
                bridgeCmdUid =                                      -1;
                RequestBridgeResult.Response response =             (RequestBridgeResult.Response) object;
                DLog.d("requestBridgeResult result = " + response.getResultType());
                switch (response.getResultType()) {
                    case SUCCESS:
                        DLog.d("requestBridgeResult data = " + response.getData());
                        PushDataModel pushDataModel =               parsePushData(response.getData());
                        // A missing or unparsable payload goes to the failure handler for the
                        // stored push type.
                        if (pushDataModel == null)
                            handleBridgeFailure(bridgePushType);
                        else
                            handleBridgePushResult(bridgePushType, pushDataModel);
                        break;
                    default:
                        // Any result type other than SUCCESS also goes to the failure handler.
                        handleBridgeFailure(bridgePushType);
                        break;
                }
                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                // A transport failure only clears the uid and hides progress; no message is shown.
                bridgeCmdUid =                                      -1;
                DLog.d("requestBridgeResult fail = " + msg);
                hideProgress();
            }
        });
    }
    /**
     * The timeout is posted once the server returns the command uid, so the lookup uses this
     * request's uid and push type. Every failure path removes it.
     */
    private void requestBankStatusByBridge2()
    {
        // Progress stays on until the push, the timeout lookup or a failure path hides it.
        showProgress();

        final long doordId =                                        doorModel.getDoorId();
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestBankStatusByBridge(doordId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestBankStatusByBridge.Response response =       (RequestBankStatusByBridge.Response) object;
                // The response data is the command uid that the matching push will carry.
                bridgeCmdUid =                                      response.getData();
                // Tells the timeout lookup which handler to use if no push arrives.
                bridgePushType =                                    PushType.BRIDGE_DOOR_BANK_STATUS;
                uiHandler.postDelayed(bridgeTimeoutTask, bridgeWaitingTime);
                if (response.getResultType() != ResultType.SUCCESS)
                {
                    uiHandler.removeCallbacks(bridgeTimeoutTask);
                    hideProgress();
                    // Closing this message finishes the activity, because without bank states the
                    // screen has nothing to show.
                    showBankNotConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleRootDetection();
                            finish();
                        }
                    });
                }
                // Logs the constant ResultType.SUCCESS, not the response's result type.
                DLog.d("requestBankStatusByBridge : " + ResultType.SUCCESS);
            }

            @Override
            public void onFail(String msg) {
                uiHandler.removeCallbacks(bridgeTimeoutTask);
                hideProgress();
                showBankNotConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRootDetection();
                        finish();
                    }
                });
            }
        });
    }
    private void requestRemovePassCodeByBridge(int bankNumber)
    {
        showProgress();

        // handleBridgePushResult and handleBridgeFailure read this field to know which bank to
        // update or name.
        this.bankNumber =                                   bankNumber;
        final long doorId =                                 doorModel.getDoorId();

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestRemovePasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20()
        {
            @Override
            public void onSuccess(Object object)
            {
                RequestRemovePasscodeByBridge.Response response =   (RequestRemovePasscodeByBridge.Response) object;
                // As in the status request, the uid is stored and the timeout posted before the
                // result type is checked; a non-success result removes the timeout again.
                bridgeCmdUid =                                      response.getData();
                bridgePushType =                                    PushType.BRIDGE_DOOR_BANK_REMOVE_PASSCODE;
                uiHandler.postDelayed(bridgeTimeoutTask, bridgeWaitingTime);

                if (response.getResultType() != ResultType.SUCCESS)
                {
                    uiHandler.removeCallbacks(bridgeTimeoutTask);
                    hideProgress();
                    // A rejected request reports a delete failure for the bank held in
                    // passCodeData.
                    runOnUiThread(removePassCodeFailUiUpdater);
                }
                DLog.d("requestRemovePasscodeByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String message)
            {
                uiHandler.removeCallbacks(bridgeTimeoutTask);
                hideProgress();
                // A transport failure is reported the same way as a rejection.
                runOnUiThread(removePassCodeFailUiUpdater);
            }
        });
    }
    private void requestGetPassCodeByBridge(int bankNumber)
    {
        showProgress();

        // For the get-passcode push the bank shown comes from the push itself, but the field is
        // still set for consistency with the other requests.
        this.bankNumber =                                   bankNumber;
        final long doorId =                                 doorModel.getDoorId();

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestGetPasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object)
            {
                RequestGetPasscodeByBridge.Response response =      (RequestGetPasscodeByBridge.Response) object;
                bridgeCmdUid =                                      response.getData();
                // If no push arrives, the timeout lookup finds this type; handleBridgeFailure has
                // no case for it, so a failed lookup shows nothing.
                bridgePushType =                                    PushType.BRIDGE_DOOR_BANK_GET_PASSCODE;
                uiHandler.postDelayed(bridgeTimeoutTask, bridgeWaitingTime);

                if (response.getResultType() != ResultType.SUCCESS)
                {
                    uiHandler.removeCallbacks(bridgeTimeoutTask);
                    // A rejected get-passcode request hides progress without a message.
                    hideProgress();
                }
                DLog.d("requestGetPasscodeByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String message)
            {
                uiHandler.removeCallbacks(bridgeTimeoutTask);
                // A transport failure here also shows no message.
                hideProgress();
            }
        });
    }
    private void requestRemoveCardByBridge(int bankNumber)
    {
        showProgress();

        // The push handler clears the card flag of this bank on success.
        this.bankNumber =                                   bankNumber;
        final long doorId =                                 doorModel.getDoorId();

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestRemoveCardNoByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object)
            {
                RequestRemoveCardNoByBridge.Response response =     (RequestRemoveCardNoByBridge.Response) object;
                bridgeCmdUid =                                      response.getData();
                // Sets the push type for the timeout lookup, which on failure shows the card
                // delete failure.
                bridgePushType =                                    PushType.BRIDGE_DOOR_BANK_REMOVE_RFID;
                uiHandler.postDelayed(bridgeTimeoutTask, bridgeWaitingTime);

                if (response.getResultType() != ResultType.SUCCESS)
                {
                    uiHandler.removeCallbacks(bridgeTimeoutTask);
                    hideProgress();
                    // The failure message names the bank in the cardData field, set when the
                    // remove dialog opened.
                    runOnUiThread(removeCardFailUiUpdater);
                }
                DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String message)
            {
                uiHandler.removeCallbacks(bridgeTimeoutTask);
                hideProgress();
                runOnUiThread(removeCardFailUiUpdater);
            }
        });
    }
    private void requestSetCardByBridge(int bankNumber, String nfcId)
    {
        showProgress();

        // The push and failure handlers format this bank for their messages; for example, 11 gives
        // "11".
        this.bankNumber =                                   bankNumber;
        final long doorId =                                 doorModel.getDoorId();

        // The Base64 NFC id is sent as received from the server, without the decoding the BLE path
        // applies.
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestSetCardNoByBridge(doorId, bankNumber, nfcId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object)
            {
                RequestSetCardNoByBridge.Response response =        (RequestSetCardNoByBridge.Response) object;
                bridgeCmdUid =                                      response.getData();
                bridgePushType =                                    PushType.BRIDGE_DOOR_BANK_SET_RFID;
                uiHandler.postDelayed(bridgeTimeoutTask, bridgeWaitingTime);

                if (response.getResultType() != ResultType.SUCCESS)
                {
                    uiHandler.removeCallbacks(bridgeTimeoutTask);
                    hideProgress();
                    // A rejected set request shows the card-set failure for this bank straight
                    // away.
                    showCardSetFailDialog(String.format(Locale.getDefault(), "%02d", bankNumber));
                }
                DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String message)
            {
                uiHandler.removeCallbacks(bridgeTimeoutTask);
                hideProgress();
                showCardSetFailDialog(String.format(Locale.getDefault(), "%02d", bankNumber));
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Binds on every resume and unbinds in onPause, so bridge pushes reach this screen only
        // while it is in the foreground.
        bindKService2();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The callback is cleared before unbinding so the service stops calling into this paused
        // screen; the null check covers a bind that has not connected yet.
        if (kService != null) kService.setServiceCallback(null);
        unbindService(kServiceConnection);
    }

    @Override
    protected void onDestroy()
    {
        // Removes any pending timeout so no lookup runs after the activity is destroyed.
        uiHandler.removeCallbacks(bridgeTimeoutTask);
        super.onDestroy();
    }
    private void bindKService2() {
        Intent serviceIntent = new Intent(this, KService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, kServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Used by both a matching push and the timeout lookup. In every case report1 is true only when
     * the control result is SUCCESS and isSucceed() is true: (SUCCESS, true) gives true, (SUCCESS,
     * false) gives false, and any other control result gives false.
     */
    private void handleBridgePushResult(PushType pushType, PushDataModel pushDataModel)
    {
        boolean report1;
        switch (pushType)
        {
            case BRIDGE_DOOR_BANK_STATUS:
                report1 =                   (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                report1 = report1 ?         pushDataModel.isSucceed() : report1;
                if(report1) {
                    // The bank bitmap arrives in Base64; decoding gives the bytes that
                    // parseBankStatus reads two bits per bank.
                    byte[] base64Arr =      Base64.decode(pushDataModel.getBankBase64(), Base64.DEFAULT);
                    DLog.d("BRIDGE_DOOR_BANK_STATUS Base64Arr : " + Utils.byteArrayToBinaryString(base64Arr));
                    // Replaces the whole list, so entries changed by earlier actions are dropped
                    // in favour of the lock's report.
                    bankInfoList =          parseBankStatus(base64Arr);
                    runOnUiThread(bankInfoUiUpdater);
                } else {
                    // A failed status report finishes the activity once the message is closed.
                    showBankNotConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleRootDetection();
                            finish();
                        }
                    });
                }
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                report1 =                   (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                report1 = report1 ?         pushDataModel.isSucceed() : report1;
                if(report1) {
                    // Uses the field set by the request; for example, a request for bank 5 clears
                    // element 4.
                    DoorBankInfoData bankInfo = bankInfoList.get(bankNumber - 1);
                    bankInfo.setPassCodeUse(false);
                    updateBankVisibility(bankNumber, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                    runOnUiThread(removePassCodeUiUpdater);
                }
                else
                    runOnUiThread(removePassCodeFailUiUpdater);
                break;
            // On success the bank number comes from the push's bank user number, not the field. A
            // failed get-passcode push shows no message.
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                report1 =                   (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                report1 = report1 ?         pushDataModel.isSucceed() : report1;
                if(report1) {
                    DoorBankPassCodeData passCodeData = new DoorBankPassCodeData();
                    passCodeData.setBankNumber(pushDataModel.getBankUserNo());
                    passCodeData.setPassCode(pushDataModel.getBankPasscode());
                    // Stored in the field because the delete dialog and the remove runnables read
                    // it.
                    this.passCodeData =     passCodeData;
                    runOnUiThread(passCodeUiShower);
                }
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                report1 =                   (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                report1 = report1 ?         pushDataModel.isSucceed() : report1;
                if(report1) {
                    // Card removal uses the stored bank, the same way as passcode removal.
                    DoorBankInfoData bankInfo = bankInfoList.get(bankNumber - 1);
                    bankInfo.setCardUse(false);
                    updateBankVisibility(bankNumber, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                    runOnUiThread(removeCardUiUpdater);
                }
                else
                    runOnUiThread(removeCardFailUiUpdater);
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                report1 =                   (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS);
                report1 = report1 ?         pushDataModel.isSucceed() : report1;
                // Formatted before the branch so both messages use the same two-digit label.
                String banknumber =         String.format(Locale.getDefault(), "%02d", bankNumber);
                if(report1) {
                    DoorBankInfoData bankInfo = bankInfoList.get(bankNumber - 1);
                    bankInfo.setCardUse(true);
                    updateBankVisibility(bankNumber, bankInfo.isPassCodeUse(), bankInfo.isCardUse());
                    showCardSetSuccessDialog(banknumber, null);
                }
                else
                    showCardSetFailDialog(banknumber);
                break;
            default:
                break;
        }
    }
    /**
     * Failure paths for the timeout lookup. BRIDGE_DOOR_BANK_GET_PASSCODE and any other type reach
     * the default branch and show nothing.
     */
    private void handleBridgeFailure(PushType pushType)
    {
        switch (pushType)
        {
            case BRIDGE_DOOR_BANK_STATUS:
                // As in the push handler, a status failure finishes the activity once the message
                // is closed.
                showBankNotConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRootDetection();
                        finish();
                    }
                });
                break;

            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                runOnUiThread(removePassCodeFailUiUpdater);
                break;

            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                runOnUiThread(removeCardFailUiUpdater);
                break;

            case BRIDGE_DOOR_BANK_SET_RFID:
                // Uses the stored bank, for example 3 gives "03".
                String banknumber =         String.format(Locale.getDefault(), "%02d", bankNumber);
                showCardSetFailDialog(banknumber);
                break;

            default:
                break;
        }
    }
    // Each bank takes two bits: passcode in use, then card in use
    private List<DoorBankInfoData> parseBankStatus(byte[] value)
    {
        // Bits come as a string of characters, and each pair of characters is one bank.
        String binaryString =                                       Utils.byteArrayToBinaryString(value);

        List<DoorBankInfoData> statuses =                           new ArrayList<>();
        // Trace for the string "1001": i=0 reads "1" and "0", so bank 1 has a passcode and no
        // card; i=2 reads "0" and "1", so bank 2 has a card and no passcode. A string of length L
        // gives L/2 entries.
        for (int i =0 ; i < binaryString.length(); i+=2)
        {
            String passCodeStatus =                                 binaryString.substring(i, i+1);
            String cardStatus =                                     binaryString.substring(i+1, i+2);

            DoorBankInfoData status =                               new DoorBankInfoData();
            // Only the character "1" means in use; any other character gives false.
            status.setPassCodeUse(                                  passCodeStatus.equals("1"));
            status.setCardUse(                                      cardStatus.equals("1"));

            statuses.add(status);
        }

        // The list order is the bank order, so element 0 is bank 1, as the rest of the class
        // expects.
        return statuses;
    }
    //endregion
}
