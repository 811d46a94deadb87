/*
 * Shows which of the door lock's banks hold a passcode and which hold a card, and lets the user
 * register, edit, read and delete them. Bank state comes one of two ways: a DoorLockBle session
 * opened straight to the lock, or ApiServer20 requests whose answers later arrive as bridge pushes
 * through the bound KService. onCreate chooses the way. Both ways end by filling bankInfoList and
 * running bankListRefresher, which sets each bank's views through updateBankViews. Editor results
 * and deletions change bankInfoList in place. The lock flows share doorLockBle, connectFailCount
 * and commandDone, and reset them before connecting; the bridge flows share bridgeTimeoutHandler
 * and pendingBankNumber with the push handler.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorBankPassCodeDialog;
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
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.DoorFunction;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps twenty fixed sets of bank views as separate fields, so each per-bank method repeats one
 * pattern twenty times. A new bank needs fields, a find method, an update method, a case in
 * updateBankViews and getBankLayoutId, and lines in setBankButtonsEnabled and
 * setBankButtonClickListeners. Bank numbers are 1-based everywhere except in getBankLayoutId and
 * in bankInfoList indexes, which are 0-based: bank 3 is index 2.
 */
public class DoorLockConfigBanksMgtMainPassOnlyActivity extends BaseActivity {

    /**
     * Top bar image. findAllViews assigns it, and onCreate then passes it to
     * AppUtils.setTopMenuBackground together with the door's background URL, so it must be found
     * first.
     */
    protected ImageView topMenuBackgroundImage;
    /**
     * Top bar back button. Its listener finishes the activity and is guarded by the one-second
     * lastClickTime debounce that all debounced controls on this screen share.
     */
    protected ImageButton topMenuBackButton;


    /**
     * Passcode views for bank 1. Exactly one of RegisterText and EmptyText is visible. The
     * Register button shows only while no passcode is set, and Edit and Confirm show only while
     * one is. updateBank01Views keeps that split, and every bank below repeats the same five
     * views.
     */
    protected TextView bank01PasswordRegisterText;
    protected TextView bank01PasswordEmptyText;
    protected Button bank01PasswordRegisterButton;
    protected Button bank01PasswordEditButton;
    protected Button bank01PasswordConfirmButton;

    /**
     * Card views for bank 1. With a card present, RegisterText, ReRegister and Remove show;
     * without one, EmptyText and Register show. Every bank button carries its bank number as a
     * view tag, and that tag is how the shared click listeners know which bank was pressed.
     */
    protected TextView bank01CardRegisterText;
    protected TextView bank01CardEmptyText;
    protected Button bank01CardRegisterButton;
    protected Button bank01CardReRegisterButton;
    protected Button bank01CardRemoveButton;


    protected TextView bank02PasswordRegisterText;
    protected TextView bank02PasswordEmptyText;
    protected Button bank02PasswordRegisterButton;
    protected Button bank02PasswordEditButton;
    protected Button bank02PasswordConfirmButton;

    protected TextView bank02CardRegisterText;
    protected TextView bank02CardEmptyText;
    protected Button bank02CardRegisterButton;
    protected Button bank02CardReRegisterButton;
    protected Button bank02CardRemoveButton;


    protected TextView bank03PasswordRegisterText;
    protected TextView bank03PasswordEmptyText;
    protected Button bank03PasswordRegisterButton;
    protected Button bank03PasswordEditButton;
    protected Button bank03PasswordConfirmButton;

    protected TextView bank03CardRegisterText;
    protected TextView bank03CardEmptyText;
    protected Button bank03CardRegisterButton;
    protected Button bank03CardReRegisterButton;
    protected Button bank03CardRemoveButton;


    protected TextView bank04PasswordRegisterText;
    protected TextView bank04PasswordEmptyText;
    protected Button bank04PasswordRegisterButton;
    protected Button bank04PasswordEditButton;
    protected Button bank04PasswordConfirmButton;

    protected TextView bank04CardRegisterText;
    protected TextView bank04CardEmptyText;
    protected Button bank04CardRegisterButton;
    protected Button bank04CardReRegisterButton;
    protected Button bank04CardRemoveButton;


    protected TextView bank05PasswordRegisterText;
    protected TextView bank05PasswordEmptyText;
    protected Button bank05PasswordRegisterButton;
    protected Button bank05PasswordEditButton;
    protected Button bank05PasswordConfirmButton;

    protected TextView bank05CardRegisterText;
    protected TextView bank05CardEmptyText;
    protected Button bank05CardRegisterButton;
    protected Button bank05CardReRegisterButton;
    protected Button bank05CardRemoveButton;


    protected TextView bank06PasswordRegisterText;
    protected TextView bank06PasswordEmptyText;
    protected Button bank06PasswordRegisterButton;
    protected Button bank06PasswordEditButton;
    protected Button bank06PasswordConfirmButton;

    protected TextView bank06CardRegisterText;
    protected TextView bank06CardEmptyText;
    protected Button bank06CardRegisterButton;
    protected Button bank06CardReRegisterButton;
    protected Button bank06CardRemoveButton;


    protected TextView bank07PasswordRegisterText;
    protected TextView bank07PasswordEmptyText;
    protected Button bank07PasswordRegisterButton;
    protected Button bank07PasswordEditButton;
    protected Button bank07PasswordConfirmButton;

    protected TextView bank07CardRegisterText;
    protected TextView bank07CardEmptyText;
    protected Button bank07CardRegisterButton;
    protected Button bank07CardReRegisterButton;
    protected Button bank07CardRemoveButton;


    protected TextView bank08PasswordRegisterText;
    protected TextView bank08PasswordEmptyText;
    protected Button bank08PasswordRegisterButton;
    protected Button bank08PasswordEditButton;
    protected Button bank08PasswordConfirmButton;

    protected TextView bank08CardRegisterText;
    protected TextView bank08CardEmptyText;
    protected Button bank08CardRegisterButton;
    protected Button bank08CardReRegisterButton;
    protected Button bank08CardRemoveButton;


    protected TextView bank09PasswordRegisterText;
    protected TextView bank09PasswordEmptyText;
    protected Button bank09PasswordRegisterButton;
    protected Button bank09PasswordEditButton;
    protected Button bank09PasswordConfirmButton;

    protected TextView bank09CardRegisterText;
    protected TextView bank09CardEmptyText;
    protected Button bank09CardRegisterButton;
    protected Button bank09CardReRegisterButton;
    protected Button bank09CardRemoveButton;



    protected TextView bank10PasswordRegisterText;
    protected TextView bank10PasswordEmptyText;
    protected Button bank10PasswordRegisterButton;
    protected Button bank10PasswordEditButton;
    protected Button bank10PasswordConfirmButton;

    protected TextView bank10CardRegisterText;
    protected TextView bank10CardEmptyText;
    protected Button bank10CardRegisterButton;
    protected Button bank10CardReRegisterButton;
    protected Button bank10CardRemoveButton;




    protected TextView bank11PasswordRegisterText;
    protected TextView bank11PasswordEmptyText;
    protected Button bank11PasswordRegisterButton;
    protected Button bank11PasswordEditButton;
    protected Button bank11PasswordConfirmButton;

    protected TextView bank11CardRegisterText;
    protected TextView bank11CardEmptyText;
    protected Button bank11CardRegisterButton;
    protected Button bank11CardReRegisterButton;
    protected Button bank11CardRemoveButton;



    protected TextView bank12PasswordRegisterText;
    protected TextView bank12PasswordEmptyText;
    protected Button bank12PasswordRegisterButton;
    protected Button bank12PasswordEditButton;
    protected Button bank12PasswordConfirmButton;

    protected TextView bank12CardRegisterText;
    protected TextView bank12CardEmptyText;
    protected Button bank12CardRegisterButton;
    protected Button bank12CardReRegisterButton;
    protected Button bank12CardRemoveButton;


    protected TextView bank13PasswordRegisterText;
    protected TextView bank13PasswordEmptyText;
    protected Button bank13PasswordRegisterButton;
    protected Button bank13PasswordEditButton;
    protected Button bank13PasswordConfirmButton;

    protected TextView bank13CardRegisterText;
    protected TextView bank13CardEmptyText;
    protected Button bank13CardRegisterButton;
    protected Button bank13CardReRegisterButton;
    protected Button bank13CardRemoveButton;



    protected TextView bank14PasswordRegisterText;
    protected TextView bank14PasswordEmptyText;
    protected Button bank14PasswordRegisterButton;
    protected Button bank14PasswordEditButton;
    protected Button bank14PasswordConfirmButton;

    protected TextView bank14CardRegisterText;
    protected TextView bank14CardEmptyText;
    protected Button bank14CardRegisterButton;
    protected Button bank14CardReRegisterButton;
    protected Button bank14CardRemoveButton;



    protected TextView bank15PasswordRegisterText;
    protected TextView bank15PasswordEmptyText;
    protected Button bank15PasswordRegisterButton;
    protected Button bank15PasswordEditButton;
    protected Button bank15PasswordConfirmButton;

    protected TextView bank15CardRegisterText;
    protected TextView bank15CardEmptyText;
    protected Button bank15CardRegisterButton;
    protected Button bank15CardReRegisterButton;
    protected Button bank15CardRemoveButton;



    protected TextView bank16PasswordRegisterText;
    protected TextView bank16PasswordEmptyText;
    protected Button bank16PasswordRegisterButton;
    protected Button bank16PasswordEditButton;
    protected Button bank16PasswordConfirmButton;

    protected TextView bank16CardRegisterText;
    protected TextView bank16CardEmptyText;
    protected Button bank16CardRegisterButton;
    protected Button bank16CardReRegisterButton;
    protected Button bank16CardRemoveButton;


    protected TextView bank17PasswordRegisterText;
    protected TextView bank17PasswordEmptyText;
    protected Button bank17PasswordRegisterButton;
    protected Button bank17PasswordEditButton;
    protected Button bank17PasswordConfirmButton;

    protected TextView bank17CardRegisterText;
    protected TextView bank17CardEmptyText;
    protected Button bank17CardRegisterButton;
    protected Button bank17CardReRegisterButton;
    protected Button bank17CardRemoveButton;


    protected TextView bank18PasswordRegisterText;
    protected TextView bank18PasswordEmptyText;
    protected Button bank18PasswordRegisterButton;
    protected Button bank18PasswordEditButton;
    protected Button bank18PasswordConfirmButton;

    protected TextView bank18CardRegisterText;
    protected TextView bank18CardEmptyText;
    protected Button bank18CardRegisterButton;
    protected Button bank18CardReRegisterButton;
    protected Button bank18CardRemoveButton;


    protected TextView bank19PasswordRegisterText;
    protected TextView bank19PasswordEmptyText;
    protected Button bank19PasswordRegisterButton;
    protected Button bank19PasswordEditButton;
    protected Button bank19PasswordConfirmButton;

    protected TextView bank19CardRegisterText;
    protected TextView bank19CardEmptyText;
    protected Button bank19CardRegisterButton;
    protected Button bank19CardReRegisterButton;
    protected Button bank19CardRemoveButton;


    protected TextView bank20PasswordRegisterText;
    protected TextView bank20PasswordEmptyText;
    protected Button bank20PasswordRegisterButton;
    protected Button bank20PasswordEditButton;
    protected Button bank20PasswordConfirmButton;

    protected TextView bank20CardRegisterText;
    protected TextView bank20CardEmptyText;
    protected Button bank20CardRegisterButton;
    protected Button bank20CardReRegisterButton;
    protected Button bank20CardRemoveButton;

    /**
     * Door record from the launching intent's CurrentDoor extra. It supplies the door id, lock
     * model, background URL, lock MAC and hex key, and it is passed as it stands to both editor
     * sub-activities.
     */
    private PermissionRelatedDataModel doorData;
    /**
     * Lock session for the operation in progress. Each of the four lock flows replaces it with a
     * new instance, so onDestroy can disconnect only the most recent one.
     */
    private DoorLockBle doorLockBle;
    /**
     * Failed connect attempts in the current lock flow. It is reset to 0 just before each flow's
     * first connect, and a CONNECTION_FAIL retries only while the count is below 3, so a flow gets
     * at most three attempts.
     */
    private int connectFailCount;
    /**
     * Set true once the awaited command result arrives, and also in onDestroy, always before
     * disconnect is called. The DISCONNECTED handlers read it to tell an expected close from a
     * link that dropped early, so the order of those two steps matters.
     */
    private boolean commandDone;
    /**
     * Guide dialog returned by showGuideDoorLockBleDialog. loadBanksClickListener dismisses it, so
     * it must be assigned before that listener can fire.
     */
    private Dialog actionDialog;

    /**
     * Per-bank flags, where index 0 is bank 1. It is filled from the lock's banks result or from
     * parseBankInfoList, then changed in place by onActivityResult and the delete handlers. Those
     * handlers index it with bankNumber - 1, so it must already be loaded when they run.
     */
    protected List<DoorBankInfoData> bankInfoList;

    /**
     * Last passcode read from the lock by requestBankPasscode. passCodeDialog shows it, and its
     * bank number names the bank in the passcode delete prompt and in both result notices.
     */
    DoorBankPassCodeData passCodeData;
    /**
     * SystemClock.elapsedRealtime() of the last accepted guarded click, shared by every debounced
     * listener. A click within 1000 ms of any other accepted one is dropped: taps at 5000 and 5600
     * give 600 < 1000, so the second tap is ignored, even when it lands on a different control.
     */
    private long lastClickTime;
    /**
     * Dialog that shows the passcode read from the lock. It is kept in a field so that its own
     * button listener can dismiss it before opening the delete prompt.
     */
    DoorBankPassCodeDialog passCodeDialog;

    /**
     * Created on first use by showCardActionDialog to carry the number of the bank whose card is
     * being removed. cardDeleteSuccessShower and cardDeleteFailShower read that number for their
     * messages on both the lock and the bridge path.
     */
    DoorBankCardData cardData;

    /**
     * Number of the bank whose bridge removal is in flight. It is set before the server request
     * because the push handler takes the bank from this field, not from the push, when it updates
     * bankInfoList.
     */
    private int pendingBankNumber;

    /**
     * True when NfcAdapter.getDefaultAdapter returned an adapter. When it is false, the card
     * Register and ReRegister buttons show a message instead of opening the card editor.
     */
    private boolean nfcSupported;

    /**
     * Wait limit for bridge answers. The 30 000 ms initial value is overwritten in onCreate with
     * the door's own value from DoorListData, before any bridge request can be made.
     */
    private int bridgeWaitTimeMillis = 30 * 1000;
    /**
     * Selects the bridge path instead of the lock session for loading status and for deletions. It
     * starts from the BridgeMode extra and can be changed by the bridge prompt in onCreate.
     * onBridgePushData ignores pushes while it is false, and both editors receive its value.
     */
    private boolean bridgeMode = false;

    /**
     * Loads the door and builds and wires the views, then chooses how bank state is fetched. A
     * software bridge, a door without a bridge, or a declined bridge prompt leads to the lock
     * guide dialog; an accepted prompt leads to the bridge status request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold all twenty bank blocks with these ids, because findAllViews looks
        // up each view and calls methods on it at once.
        setContentView(R.layout.activity_door_lock_config_banks_mgt_only_passcode_layout);

        hideProgress();

        // The CurrentDoor extra is required: without it doorData is null and the very next line
        // throws.
        doorData = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = doorData.getDoorId();
        // Read before findAllViews runs, because findAllViews uses bridgeMode to decide whether
        // the bridge button is shown.
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the 30 s default with the door's own wait time. Every bridge request posts its
        // timeout with this value.
        bridgeWaitTimeMillis = DoorListData.getBridgeWaitingTime(doorData.getDoorId());

        // Order matters: the views must exist before listeners are attached and before
        // setVisibleBankCount or any update touches them.
        findAllViews();
        setBankButtonClickListeners();
        // The lock model sets how many bank blocks are shown. A count of 12, for example, leaves
        // blocks 1 to 12 visible and hides 13 to 20.
        setVisibleBankCount(DoorFunction.getBanksLayoutPassOnlyCount(doorData.getDoorLockModel()));

        AppUtils.setTopMenuBackground(getApplicationContext(), doorData.getDoorBgUrl(), topMenuBackgroundImage);

        // getDefaultAdapter returns null on a device without NFC hardware, and that is the only
        // test made here. An adapter that is present but switched off still counts as supported.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        nfcSupported = nfcAdapter != null;

        // A software bridge skips the bridge prompt and goes straight to the lock guide. Only a
        // door with a bridge in use is offered the choice.
        if (DoorListData.isSoftwareBridge(doorData.getDoorId())) {
            // The guide dialog's button runs loadBanksClickListener, which starts the lock read of
            // all banks.
            actionDialog = showGuideDoorLockBleDialog(loadBanksClickListener);
        } else {
            if (DoorListData.isBridgeUsing(doorData.getDoorId())) {
                String message = getString(R.string.main_alarm_bridge_mode_setting_msg);
                // Confirm switches to bridge mode and asks the server for bank status; cancel
                // stays on the lock path and opens the guide dialog.
                showConfirmDialog(message, DialogType.INFORMATION,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bridgeMode = true;
                                // Shows progress and posts the status timeout before the prompt is
                                // closed. The bank data itself arrives later as a push.
                                requestBankStatusViaBridge();
                                closeConfirmDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel keeps bridge mode off explicitly, even when the intent
                                // asked for it, so the later deletions also use the lock session.
                                bridgeMode = false;
                                closeConfirmDialog();
                                // Stored so that loadBanksClickListener can dismiss this dialog.
                                actionDialog = showGuideDoorLockBleDialog(loadBanksClickListener);
                            }
                        });
            } else {
                actionDialog = showGuideDoorLockBleDialog(loadBanksClickListener);
            }
        }
    }

    /**
     * Request code for the passcode editor. onActivityResult uses it to tell passcode results
     * apart from card results.
     */
    private static final int PASSCODE_REQUEST_CODE = 100;

    /**
     * Applies an editor's outcome to bankInfoList and the views without asking the lock again. The
     * result intent's action names what happened and its BankNumber extra names the 1-based bank.
     * Results that are not RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PASSCODE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Register and Edit both mean that a passcode is now set. Any other action
                    // leaves the bank unchanged.
                    String actionPassCode = data.getAction();
                    // The BankNumber extra must be present: with the -1 default the index below
                    // would be -2, and get would throw.
                    int bankNumberPassCode = data.getIntExtra("BankNumber", -1);
                    DLog.d(String.format(Locale.getDefault(), "actionPassCode = %s bankNumberPassCode = %d", actionPassCode, bankNumberPassCode));

                    // Needs bankInfoList to be loaded already; bank 3, for example, reads index 2.
                    DoorBankInfoData doorBankInfoData = bankInfoList.get(bankNumberPassCode - 1);
                    if (actionPassCode.equals("Register")) {
                        doorBankInfoData.setPassCodeUse(true);
                        // Redraws from the stored flags, so the card side of this bank keeps its
                        // loaded state.
                        updateBankViews(bankNumberPassCode, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());
                    } else if (actionPassCode.equals("Edit")) {
                        doorBankInfoData.setPassCodeUse(true);
                        updateBankViews(bankNumberPassCode, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());
                    }
                }
                break;
            // CARD_REQUEST_CODE is a compile-time constant declared further down, which is why it
            // can be used as a case label here.
            case CARD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String actionCard = data.getAction();
                    int bankNumberCard = data.getIntExtra("BankNumber", -1);


                    DoorBankInfoData doorBankInfoData = bankInfoList.get(bankNumberCard - 1);
                    // Register and ReRegister both mark a card as present, Remove clears it, and
                    // any other action changes nothing.
                    if (actionCard.equals("Register") || actionCard.equals("ReRegister")) {
                        doorBankInfoData.setCardUse(true);
                        updateBankViews(bankNumberCard, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());
                    } else if (actionCard.equals("Remove")) {
                        doorBankInfoData.setCardUse(false);
                        updateBankViews(bankNumberCard, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());
                    }
                }
                break;
        }
    }

    /**
     * Looks up the top bar views and all twenty bank blocks. Each findBankNNViews call also puts
     * its block into the empty state and tags its buttons.
     */
    private void findAllViews() {

        topMenuBackgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        // The bridge status button is only shown or hidden here; nothing in this file gives it a
        // click listener.
        ImageButton bridgeStatusButton = (ImageButton) findViewById(R.id.top_menu_right_bridge_button);
        bridgeStatusButton.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);

        topMenuBackButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that comes within one second of the last accepted guarded click, so
                // a double tap finishes the activity only once.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                // The time is recorded only for a tap that passed the test, so a burst of rapid
                // taps keeps measuring from the first accepted one.
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        // Must cover all twenty banks, because setBankButtonsEnabled and
        // setBankButtonClickListeners use every bank's buttons without null checks.
        findBank01Views();
        findBank02Views();
        findBank03Views();
        findBank04Views();
        findBank05Views();
        findBank06Views();
        findBank07Views();
        findBank08Views();
        findBank09Views();
        findBank10Views();
        findBank11Views();
        findBank12Views();
        findBank13Views();
        findBank14Views();
        findBank15Views();
        findBank16Views();
        findBank17Views();
        findBank18Views();
        findBank19Views();
        findBank20Views();
    }

    /**
     * Finds bank 1's ten views, shows the empty state of no passcode and no card, and tags its six
     * buttons with 1. The shown state stays until updateBank01Views applies loaded data.
     */
    private void findBank01Views() {
        bank01PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank01_password_register_txt);
        bank01PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank01_password_empty_txt);
        bank01PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank01_password_register_btn);
        bank01PasswordEditButton = (Button) findViewById(R.id.door_config_bank01_password_edit_btn);
        bank01PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank01_password_confirm_btn);

        bank01CardRegisterText = (TextView) findViewById(R.id.door_config_bank01_card_register_txt);
        bank01CardEmptyText = (TextView) findViewById(R.id.door_config_bank01_card_empty_txt);
        bank01CardRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_register_btn);
        bank01CardReRegisterButton = (Button) findViewById(R.id.door_config_bank01_card_re_register_btn);
        bank01CardRemoveButton = (Button) findViewById(R.id.door_config_bank01_card_remove_btn);

        // Initial state: only the empty texts and the Register buttons are visible until bank data
        // arrives.
        bank01PasswordRegisterText.setVisibility(View.GONE);
        bank01PasswordEmptyText.setVisibility(View.VISIBLE);
        bank01PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank01PasswordEditButton.setVisibility(View.GONE);
        bank01PasswordConfirmButton.setVisibility(View.GONE);

        bank01CardRegisterText.setVisibility(View.GONE);
        bank01CardEmptyText.setVisibility(View.VISIBLE);
        bank01CardRegisterButton.setVisibility(View.VISIBLE);
        bank01CardReRegisterButton.setVisibility(View.GONE);
        bank01CardRemoveButton.setVisibility(View.GONE);


        // Every shared click listener casts this Integer tag back to the bank number. Without a
        // tag that unboxing cast would throw.
        bank01PasswordRegisterButton.setTag(1);
        bank01PasswordEditButton.setTag(1);
        bank01PasswordConfirmButton.setTag(1);

        bank01CardRegisterButton.setTag(1);
        bank01CardReRegisterButton.setTag(1);
        bank01CardRemoveButton.setTag(1);
    }

    /**
     * Bank 2 version of findBank01Views: same ids with bank02, same empty state, tag 2.
     */
    private void findBank02Views() {
        bank02PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank02_password_register_txt);
        bank02PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank02_password_empty_txt);
        bank02PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank02_password_register_btn);
        bank02PasswordEditButton = (Button) findViewById(R.id.door_config_bank02_password_edit_btn);
        bank02PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank02_password_confirm_btn);

        bank02CardRegisterText = (TextView) findViewById(R.id.door_config_bank02_card_register_txt);
        bank02CardEmptyText = (TextView) findViewById(R.id.door_config_bank02_card_empty_txt);
        bank02CardRegisterButton = (Button) findViewById(R.id.door_config_bank02_card_register_btn);
        bank02CardReRegisterButton = (Button) findViewById(R.id.door_config_bank02_card_re_register_btn);
        bank02CardRemoveButton = (Button) findViewById(R.id.door_config_bank02_card_remove_btn);

        bank02PasswordRegisterText.setVisibility(View.GONE);
        bank02PasswordEmptyText.setVisibility(View.VISIBLE);
        bank02PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank02PasswordEditButton.setVisibility(View.GONE);
        bank02PasswordConfirmButton.setVisibility(View.GONE);

        bank02CardRegisterText.setVisibility(View.GONE);
        bank02CardEmptyText.setVisibility(View.VISIBLE);
        bank02CardRegisterButton.setVisibility(View.VISIBLE);
        bank02CardReRegisterButton.setVisibility(View.GONE);
        bank02CardRemoveButton.setVisibility(View.GONE);

        bank02PasswordRegisterButton.setTag(2);
        bank02PasswordEditButton.setTag(2);
        bank02PasswordConfirmButton.setTag(2);

        bank02CardRegisterButton.setTag(2);
        bank02CardReRegisterButton.setTag(2);
        bank02CardRemoveButton.setTag(2);
    }

    /**
     * Bank 3 views, empty state, tag 3.
     */
    private void findBank03Views() {
        bank03PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank03_password_register_txt);
        bank03PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank03_password_empty_txt);
        bank03PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank03_password_register_btn);
        bank03PasswordEditButton = (Button) findViewById(R.id.door_config_bank03_password_edit_btn);
        bank03PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank03_password_confirm_btn);

        bank03CardRegisterText = (TextView) findViewById(R.id.door_config_bank03_card_register_txt);
        bank03CardEmptyText = (TextView) findViewById(R.id.door_config_bank03_card_empty_txt);
        bank03CardRegisterButton = (Button) findViewById(R.id.door_config_bank03_card_register_btn);
        bank03CardReRegisterButton = (Button) findViewById(R.id.door_config_bank03_card_re_register_btn);
        bank03CardRemoveButton = (Button) findViewById(R.id.door_config_bank03_card_remove_btn);

        bank03PasswordRegisterText.setVisibility(View.GONE);
        bank03PasswordEmptyText.setVisibility(View.VISIBLE);
        bank03PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank03PasswordEditButton.setVisibility(View.GONE);
        bank03PasswordConfirmButton.setVisibility(View.GONE);

        bank03CardRegisterText.setVisibility(View.GONE);
        bank03CardEmptyText.setVisibility(View.VISIBLE);
        bank03CardRegisterButton.setVisibility(View.VISIBLE);
        bank03CardReRegisterButton.setVisibility(View.GONE);
        bank03CardRemoveButton.setVisibility(View.GONE);

        bank03PasswordRegisterButton.setTag(3);
        bank03PasswordEditButton.setTag(3);
        bank03PasswordConfirmButton.setTag(3);

        bank03CardRegisterButton.setTag(3);
        bank03CardReRegisterButton.setTag(3);
        bank03CardRemoveButton.setTag(3);
    }

    /**
     * Bank 4 views, empty state, tag 4.
     */
    private void findBank04Views() {
        bank04PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank04_password_register_txt);
        bank04PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank04_password_empty_txt);
        bank04PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank04_password_register_btn);
        bank04PasswordEditButton = (Button) findViewById(R.id.door_config_bank04_password_edit_btn);
        bank04PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank04_password_confirm_btn);

        bank04CardRegisterText = (TextView) findViewById(R.id.door_config_bank04_card_register_txt);
        bank04CardEmptyText = (TextView) findViewById(R.id.door_config_bank04_card_empty_txt);
        bank04CardRegisterButton = (Button) findViewById(R.id.door_config_bank04_card_register_btn);
        bank04CardReRegisterButton = (Button) findViewById(R.id.door_config_bank04_card_re_register_btn);
        bank04CardRemoveButton = (Button) findViewById(R.id.door_config_bank04_card_remove_btn);

        bank04PasswordRegisterText.setVisibility(View.GONE);
        bank04PasswordEmptyText.setVisibility(View.VISIBLE);
        bank04PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank04PasswordEditButton.setVisibility(View.GONE);
        bank04PasswordConfirmButton.setVisibility(View.GONE);

        bank04CardRegisterText.setVisibility(View.GONE);
        bank04CardEmptyText.setVisibility(View.VISIBLE);
        bank04CardRegisterButton.setVisibility(View.VISIBLE);
        bank04CardReRegisterButton.setVisibility(View.GONE);
        bank04CardRemoveButton.setVisibility(View.GONE);

        bank04PasswordRegisterButton.setTag(4);
        bank04PasswordEditButton.setTag(4);
        bank04PasswordConfirmButton.setTag(4);

        bank04CardRegisterButton.setTag(4);
        bank04CardReRegisterButton.setTag(4);
        bank04CardRemoveButton.setTag(4);
    }

    /**
     * Bank 5 views, empty state, tag 5.
     */
    private void findBank05Views() {
        bank05PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank05_password_register_txt);
        bank05PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank05_password_empty_txt);
        bank05PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank05_password_register_btn);
        bank05PasswordEditButton = (Button) findViewById(R.id.door_config_bank05_password_edit_btn);
        bank05PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank05_password_confirm_btn);

        bank05CardRegisterText = (TextView) findViewById(R.id.door_config_bank05_card_register_txt);
        bank05CardEmptyText = (TextView) findViewById(R.id.door_config_bank05_card_empty_txt);
        bank05CardRegisterButton = (Button) findViewById(R.id.door_config_bank05_card_register_btn);
        bank05CardReRegisterButton = (Button) findViewById(R.id.door_config_bank05_card_re_register_btn);
        bank05CardRemoveButton = (Button) findViewById(R.id.door_config_bank05_card_remove_btn);

        bank05PasswordRegisterText.setVisibility(View.GONE);
        bank05PasswordEmptyText.setVisibility(View.VISIBLE);
        bank05PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank05PasswordEditButton.setVisibility(View.GONE);
        bank05PasswordConfirmButton.setVisibility(View.GONE);

        bank05CardRegisterText.setVisibility(View.GONE);
        bank05CardEmptyText.setVisibility(View.VISIBLE);
        bank05CardRegisterButton.setVisibility(View.VISIBLE);
        bank05CardReRegisterButton.setVisibility(View.GONE);
        bank05CardRemoveButton.setVisibility(View.GONE);

        bank05PasswordRegisterButton.setTag(5);
        bank05PasswordEditButton.setTag(5);
        bank05PasswordConfirmButton.setTag(5);

        bank05CardRegisterButton.setTag(5);
        bank05CardReRegisterButton.setTag(5);
        bank05CardRemoveButton.setTag(5);
    }

    /**
     * Bank 6 views, empty state, tag 6.
     */
    private void findBank06Views() {
        bank06PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank06_password_register_txt);
        bank06PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank06_password_empty_txt);
        bank06PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank06_password_register_btn);
        bank06PasswordEditButton = (Button) findViewById(R.id.door_config_bank06_password_edit_btn);
        bank06PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank06_password_confirm_btn);

        bank06CardRegisterText = (TextView) findViewById(R.id.door_config_bank06_card_register_txt);
        bank06CardEmptyText = (TextView) findViewById(R.id.door_config_bank06_card_empty_txt);
        bank06CardRegisterButton = (Button) findViewById(R.id.door_config_bank06_card_register_btn);
        bank06CardReRegisterButton = (Button) findViewById(R.id.door_config_bank06_card_re_register_btn);
        bank06CardRemoveButton = (Button) findViewById(R.id.door_config_bank06_card_remove_btn);

        bank06PasswordRegisterText.setVisibility(View.GONE);
        bank06PasswordEmptyText.setVisibility(View.VISIBLE);
        bank06PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank06PasswordEditButton.setVisibility(View.GONE);
        bank06PasswordConfirmButton.setVisibility(View.GONE);

        bank06CardRegisterText.setVisibility(View.GONE);
        bank06CardEmptyText.setVisibility(View.VISIBLE);
        bank06CardRegisterButton.setVisibility(View.VISIBLE);
        bank06CardReRegisterButton.setVisibility(View.GONE);
        bank06CardRemoveButton.setVisibility(View.GONE);

        bank06PasswordRegisterButton.setTag(6);
        bank06PasswordEditButton.setTag(6);
        bank06PasswordConfirmButton.setTag(6);

        bank06CardRegisterButton.setTag(6);
        bank06CardReRegisterButton.setTag(6);
        bank06CardRemoveButton.setTag(6);
    }

    /**
     * Bank 7 views, empty state, tag 7.
     */
    private void findBank07Views() {
        bank07PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank07_password_register_txt);
        bank07PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank07_password_empty_txt);
        bank07PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank07_password_register_btn);
        bank07PasswordEditButton = (Button) findViewById(R.id.door_config_bank07_password_edit_btn);
        bank07PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank07_password_confirm_btn);

        bank07CardRegisterText = (TextView) findViewById(R.id.door_config_bank07_card_register_txt);
        bank07CardEmptyText = (TextView) findViewById(R.id.door_config_bank07_card_empty_txt);
        bank07CardRegisterButton = (Button) findViewById(R.id.door_config_bank07_card_register_btn);
        bank07CardReRegisterButton = (Button) findViewById(R.id.door_config_bank07_card_re_register_btn);
        bank07CardRemoveButton = (Button) findViewById(R.id.door_config_bank07_card_remove_btn);

        bank07PasswordRegisterText.setVisibility(View.GONE);
        bank07PasswordEmptyText.setVisibility(View.VISIBLE);
        bank07PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank07PasswordEditButton.setVisibility(View.GONE);
        bank07PasswordConfirmButton.setVisibility(View.GONE);

        bank07CardRegisterText.setVisibility(View.GONE);
        bank07CardEmptyText.setVisibility(View.VISIBLE);
        bank07CardRegisterButton.setVisibility(View.VISIBLE);
        bank07CardReRegisterButton.setVisibility(View.GONE);
        bank07CardRemoveButton.setVisibility(View.GONE);

        bank07PasswordRegisterButton.setTag(7);
        bank07PasswordEditButton.setTag(7);
        bank07PasswordConfirmButton.setTag(7);

        bank07CardRegisterButton.setTag(7);
        bank07CardReRegisterButton.setTag(7);
        bank07CardRemoveButton.setTag(7);
    }

    /**
     * Bank 8 views, empty state, tag 8.
     */
    private void findBank08Views() {
        bank08PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank08_password_register_txt);
        bank08PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank08_password_empty_txt);
        bank08PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank08_password_register_btn);
        bank08PasswordEditButton = (Button) findViewById(R.id.door_config_bank08_password_edit_btn);
        bank08PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank08_password_confirm_btn);

        bank08CardRegisterText = (TextView) findViewById(R.id.door_config_bank08_card_register_txt);
        bank08CardEmptyText = (TextView) findViewById(R.id.door_config_bank08_card_empty_txt);
        bank08CardRegisterButton = (Button) findViewById(R.id.door_config_bank08_card_register_btn);
        bank08CardReRegisterButton = (Button) findViewById(R.id.door_config_bank08_card_re_register_btn);
        bank08CardRemoveButton = (Button) findViewById(R.id.door_config_bank08_card_remove_btn);

        bank08PasswordRegisterText.setVisibility(View.GONE);
        bank08PasswordEmptyText.setVisibility(View.VISIBLE);
        bank08PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank08PasswordEditButton.setVisibility(View.GONE);
        bank08PasswordConfirmButton.setVisibility(View.GONE);

        bank08CardRegisterText.setVisibility(View.GONE);
        bank08CardEmptyText.setVisibility(View.VISIBLE);
        bank08CardRegisterButton.setVisibility(View.VISIBLE);
        bank08CardReRegisterButton.setVisibility(View.GONE);
        bank08CardRemoveButton.setVisibility(View.GONE);

        bank08PasswordRegisterButton.setTag(8);
        bank08PasswordEditButton.setTag(8);
        bank08PasswordConfirmButton.setTag(8);

        bank08CardRegisterButton.setTag(8);
        bank08CardReRegisterButton.setTag(8);
        bank08CardRemoveButton.setTag(8);
    }

    /**
     * Bank 9 views, empty state, tag 9.
     */
    private void findBank09Views() {
        bank09PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank09_password_register_txt);
        bank09PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank09_password_empty_txt);
        bank09PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank09_password_register_btn);
        bank09PasswordEditButton = (Button) findViewById(R.id.door_config_bank09_password_edit_btn);
        bank09PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank09_password_confirm_btn);

        bank09CardRegisterText = (TextView) findViewById(R.id.door_config_bank09_card_register_txt);
        bank09CardEmptyText = (TextView) findViewById(R.id.door_config_bank09_card_empty_txt);
        bank09CardRegisterButton = (Button) findViewById(R.id.door_config_bank09_card_register_btn);
        bank09CardReRegisterButton = (Button) findViewById(R.id.door_config_bank09_card_re_register_btn);
        bank09CardRemoveButton = (Button) findViewById(R.id.door_config_bank09_card_remove_btn);

        bank09PasswordRegisterText.setVisibility(View.GONE);
        bank09PasswordEmptyText.setVisibility(View.VISIBLE);
        bank09PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank09PasswordEditButton.setVisibility(View.GONE);
        bank09PasswordConfirmButton.setVisibility(View.GONE);

        bank09CardRegisterText.setVisibility(View.GONE);
        bank09CardEmptyText.setVisibility(View.VISIBLE);
        bank09CardRegisterButton.setVisibility(View.VISIBLE);
        bank09CardReRegisterButton.setVisibility(View.GONE);
        bank09CardRemoveButton.setVisibility(View.GONE);

        bank09PasswordRegisterButton.setTag(9);
        bank09PasswordEditButton.setTag(9);
        bank09PasswordConfirmButton.setTag(9);

        bank09CardRegisterButton.setTag(9);
        bank09CardReRegisterButton.setTag(9);
        bank09CardRemoveButton.setTag(9);
    }

    /**
     * Bank 10 views, empty state, tag 10. From here on the ids use two digits without a leading
     * zero.
     */
    private void findBank10Views() {
        bank10PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank10_password_register_txt);
        bank10PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank10_password_empty_txt);
        bank10PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank10_password_register_btn);
        bank10PasswordEditButton = (Button) findViewById(R.id.door_config_bank10_password_edit_btn);
        bank10PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank10_password_confirm_btn);

        bank10CardRegisterText = (TextView) findViewById(R.id.door_config_bank10_card_register_txt);
        bank10CardEmptyText = (TextView) findViewById(R.id.door_config_bank10_card_empty_txt);
        bank10CardRegisterButton = (Button) findViewById(R.id.door_config_bank10_card_register_btn);
        bank10CardReRegisterButton = (Button) findViewById(R.id.door_config_bank10_card_re_register_btn);
        bank10CardRemoveButton = (Button) findViewById(R.id.door_config_bank10_card_remove_btn);

        bank10PasswordRegisterText.setVisibility(View.GONE);
        bank10PasswordEmptyText.setVisibility(View.VISIBLE);
        bank10PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank10PasswordEditButton.setVisibility(View.GONE);
        bank10PasswordConfirmButton.setVisibility(View.GONE);

        bank10CardRegisterText.setVisibility(View.GONE);
        bank10CardEmptyText.setVisibility(View.VISIBLE);
        bank10CardRegisterButton.setVisibility(View.VISIBLE);
        bank10CardReRegisterButton.setVisibility(View.GONE);
        bank10CardRemoveButton.setVisibility(View.GONE);

        bank10PasswordRegisterButton.setTag(10);
        bank10PasswordEditButton.setTag(10);
        bank10PasswordConfirmButton.setTag(10);

        bank10CardRegisterButton.setTag(10);
        bank10CardReRegisterButton.setTag(10);
        bank10CardRemoveButton.setTag(10);
    }

    /**
     * Bank 11 views, empty state, tag 11.
     */
    private void findBank11Views() {
        bank11PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank11_password_register_txt);
        bank11PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank11_password_empty_txt);
        bank11PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank11_password_register_btn);
        bank11PasswordEditButton = (Button) findViewById(R.id.door_config_bank11_password_edit_btn);
        bank11PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank11_password_confirm_btn);

        bank11CardRegisterText = (TextView) findViewById(R.id.door_config_bank11_card_register_txt);
        bank11CardEmptyText = (TextView) findViewById(R.id.door_config_bank11_card_empty_txt);
        bank11CardRegisterButton = (Button) findViewById(R.id.door_config_bank11_card_register_btn);
        bank11CardReRegisterButton = (Button) findViewById(R.id.door_config_bank11_card_re_register_btn);
        bank11CardRemoveButton = (Button) findViewById(R.id.door_config_bank11_card_remove_btn);

        bank11PasswordRegisterText.setVisibility(View.GONE);
        bank11PasswordEmptyText.setVisibility(View.VISIBLE);
        bank11PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank11PasswordEditButton.setVisibility(View.GONE);
        bank11PasswordConfirmButton.setVisibility(View.GONE);

        bank11CardRegisterText.setVisibility(View.GONE);
        bank11CardEmptyText.setVisibility(View.VISIBLE);
        bank11CardRegisterButton.setVisibility(View.VISIBLE);
        bank11CardReRegisterButton.setVisibility(View.GONE);
        bank11CardRemoveButton.setVisibility(View.GONE);

        bank11PasswordRegisterButton.setTag(11);
        bank11PasswordEditButton.setTag(11);
        bank11PasswordConfirmButton.setTag(11);

        bank11CardRegisterButton.setTag(11);
        bank11CardReRegisterButton.setTag(11);
        bank11CardRemoveButton.setTag(11);
    }

    /**
     * Bank 12 views, empty state, tag 12.
     */
    private void findBank12Views() {
        bank12PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank12_password_register_txt);
        bank12PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank12_password_empty_txt);
        bank12PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank12_password_register_btn);
        bank12PasswordEditButton = (Button) findViewById(R.id.door_config_bank12_password_edit_btn);
        bank12PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank12_password_confirm_btn);

        bank12CardRegisterText = (TextView) findViewById(R.id.door_config_bank12_card_register_txt);
        bank12CardEmptyText = (TextView) findViewById(R.id.door_config_bank12_card_empty_txt);
        bank12CardRegisterButton = (Button) findViewById(R.id.door_config_bank12_card_register_btn);
        bank12CardReRegisterButton = (Button) findViewById(R.id.door_config_bank12_card_re_register_btn);
        bank12CardRemoveButton = (Button) findViewById(R.id.door_config_bank12_card_remove_btn);

        bank12PasswordRegisterText.setVisibility(View.GONE);
        bank12PasswordEmptyText.setVisibility(View.VISIBLE);
        bank12PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank12PasswordEditButton.setVisibility(View.GONE);
        bank12PasswordConfirmButton.setVisibility(View.GONE);

        bank12CardRegisterText.setVisibility(View.GONE);
        bank12CardEmptyText.setVisibility(View.VISIBLE);
        bank12CardRegisterButton.setVisibility(View.VISIBLE);
        bank12CardReRegisterButton.setVisibility(View.GONE);
        bank12CardRemoveButton.setVisibility(View.GONE);

        bank12PasswordRegisterButton.setTag(12);
        bank12PasswordEditButton.setTag(12);
        bank12PasswordConfirmButton.setTag(12);

        bank12CardRegisterButton.setTag(12);
        bank12CardReRegisterButton.setTag(12);
        bank12CardRemoveButton.setTag(12);
    }

    /**
     * Bank 13 views, empty state, tag 13.
     */
    private void findBank13Views() {
        bank13PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank13_password_register_txt);
        bank13PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank13_password_empty_txt);
        bank13PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank13_password_register_btn);
        bank13PasswordEditButton = (Button) findViewById(R.id.door_config_bank13_password_edit_btn);
        bank13PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank13_password_confirm_btn);

        bank13CardRegisterText = (TextView) findViewById(R.id.door_config_bank13_card_register_txt);
        bank13CardEmptyText = (TextView) findViewById(R.id.door_config_bank13_card_empty_txt);
        bank13CardRegisterButton = (Button) findViewById(R.id.door_config_bank13_card_register_btn);
        bank13CardReRegisterButton = (Button) findViewById(R.id.door_config_bank13_card_re_register_btn);
        bank13CardRemoveButton = (Button) findViewById(R.id.door_config_bank13_card_remove_btn);

        bank13PasswordRegisterText.setVisibility(View.GONE);
        bank13PasswordEmptyText.setVisibility(View.VISIBLE);
        bank13PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank13PasswordEditButton.setVisibility(View.GONE);
        bank13PasswordConfirmButton.setVisibility(View.GONE);

        bank13CardRegisterText.setVisibility(View.GONE);
        bank13CardEmptyText.setVisibility(View.VISIBLE);
        bank13CardRegisterButton.setVisibility(View.VISIBLE);
        bank13CardReRegisterButton.setVisibility(View.GONE);
        bank13CardRemoveButton.setVisibility(View.GONE);

        bank13PasswordRegisterButton.setTag(13);
        bank13PasswordEditButton.setTag(13);
        bank13PasswordConfirmButton.setTag(13);

        bank13CardRegisterButton.setTag(13);
        bank13CardReRegisterButton.setTag(13);
        bank13CardRemoveButton.setTag(13);
    }

    /**
     * Bank 14 views, empty state, tag 14.
     */
    private void findBank14Views() {
        bank14PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank14_password_register_txt);
        bank14PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank14_password_empty_txt);
        bank14PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank14_password_register_btn);
        bank14PasswordEditButton = (Button) findViewById(R.id.door_config_bank14_password_edit_btn);
        bank14PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank14_password_confirm_btn);

        bank14CardRegisterText = (TextView) findViewById(R.id.door_config_bank14_card_register_txt);
        bank14CardEmptyText = (TextView) findViewById(R.id.door_config_bank14_card_empty_txt);
        bank14CardRegisterButton = (Button) findViewById(R.id.door_config_bank14_card_register_btn);
        bank14CardReRegisterButton = (Button) findViewById(R.id.door_config_bank14_card_re_register_btn);
        bank14CardRemoveButton = (Button) findViewById(R.id.door_config_bank14_card_remove_btn);

        bank14PasswordRegisterText.setVisibility(View.GONE);
        bank14PasswordEmptyText.setVisibility(View.VISIBLE);
        bank14PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank14PasswordEditButton.setVisibility(View.GONE);
        bank14PasswordConfirmButton.setVisibility(View.GONE);

        bank14CardRegisterText.setVisibility(View.GONE);
        bank14CardEmptyText.setVisibility(View.VISIBLE);
        bank14CardRegisterButton.setVisibility(View.VISIBLE);
        bank14CardReRegisterButton.setVisibility(View.GONE);
        bank14CardRemoveButton.setVisibility(View.GONE);

        bank14PasswordRegisterButton.setTag(14);
        bank14PasswordEditButton.setTag(14);
        bank14PasswordConfirmButton.setTag(14);

        bank14CardRegisterButton.setTag(14);
        bank14CardReRegisterButton.setTag(14);
        bank14CardRemoveButton.setTag(14);
    }

    /**
     * Bank 15 views, empty state, tag 15.
     */
    private void findBank15Views() {
        bank15PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank15_password_register_txt);
        bank15PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank15_password_empty_txt);
        bank15PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank15_password_register_btn);
        bank15PasswordEditButton = (Button) findViewById(R.id.door_config_bank15_password_edit_btn);
        bank15PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank15_password_confirm_btn);

        bank15CardRegisterText = (TextView) findViewById(R.id.door_config_bank15_card_register_txt);
        bank15CardEmptyText = (TextView) findViewById(R.id.door_config_bank15_card_empty_txt);
        bank15CardRegisterButton = (Button) findViewById(R.id.door_config_bank15_card_register_btn);
        bank15CardReRegisterButton = (Button) findViewById(R.id.door_config_bank15_card_re_register_btn);
        bank15CardRemoveButton = (Button) findViewById(R.id.door_config_bank15_card_remove_btn);

        bank15PasswordRegisterText.setVisibility(View.GONE);
        bank15PasswordEmptyText.setVisibility(View.VISIBLE);
        bank15PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank15PasswordEditButton.setVisibility(View.GONE);
        bank15PasswordConfirmButton.setVisibility(View.GONE);

        bank15CardRegisterText.setVisibility(View.GONE);
        bank15CardEmptyText.setVisibility(View.VISIBLE);
        bank15CardRegisterButton.setVisibility(View.VISIBLE);
        bank15CardReRegisterButton.setVisibility(View.GONE);
        bank15CardRemoveButton.setVisibility(View.GONE);

        bank15PasswordRegisterButton.setTag(15);
        bank15PasswordEditButton.setTag(15);
        bank15PasswordConfirmButton.setTag(15);

        bank15CardRegisterButton.setTag(15);
        bank15CardReRegisterButton.setTag(15);
        bank15CardRemoveButton.setTag(15);
    }

    /**
     * Bank 16 views, empty state, tag 16.
     */
    private void findBank16Views() {
        bank16PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank16_password_register_txt);
        bank16PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank16_password_empty_txt);
        bank16PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank16_password_register_btn);
        bank16PasswordEditButton = (Button) findViewById(R.id.door_config_bank16_password_edit_btn);
        bank16PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank16_password_confirm_btn);

        bank16CardRegisterText = (TextView) findViewById(R.id.door_config_bank16_card_register_txt);
        bank16CardEmptyText = (TextView) findViewById(R.id.door_config_bank16_card_empty_txt);
        bank16CardRegisterButton = (Button) findViewById(R.id.door_config_bank16_card_register_btn);
        bank16CardReRegisterButton = (Button) findViewById(R.id.door_config_bank16_card_re_register_btn);
        bank16CardRemoveButton = (Button) findViewById(R.id.door_config_bank16_card_remove_btn);

        bank16PasswordRegisterText.setVisibility(View.GONE);
        bank16PasswordEmptyText.setVisibility(View.VISIBLE);
        bank16PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank16PasswordEditButton.setVisibility(View.GONE);
        bank16PasswordConfirmButton.setVisibility(View.GONE);

        bank16CardRegisterText.setVisibility(View.GONE);
        bank16CardEmptyText.setVisibility(View.VISIBLE);
        bank16CardRegisterButton.setVisibility(View.VISIBLE);
        bank16CardReRegisterButton.setVisibility(View.GONE);
        bank16CardRemoveButton.setVisibility(View.GONE);

        bank16PasswordRegisterButton.setTag(16);
        bank16PasswordEditButton.setTag(16);
        bank16PasswordConfirmButton.setTag(16);

        bank16CardRegisterButton.setTag(16);
        bank16CardReRegisterButton.setTag(16);
        bank16CardRemoveButton.setTag(16);
    }

    /**
     * Bank 17 views, empty state, tag 17.
     */
    private void findBank17Views() {
        bank17PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank17_password_register_txt);
        bank17PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank17_password_empty_txt);
        bank17PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank17_password_register_btn);
        bank17PasswordEditButton = (Button) findViewById(R.id.door_config_bank17_password_edit_btn);
        bank17PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank17_password_confirm_btn);

        bank17CardRegisterText = (TextView) findViewById(R.id.door_config_bank17_card_register_txt);
        bank17CardEmptyText = (TextView) findViewById(R.id.door_config_bank17_card_empty_txt);
        bank17CardRegisterButton = (Button) findViewById(R.id.door_config_bank17_card_register_btn);
        bank17CardReRegisterButton = (Button) findViewById(R.id.door_config_bank17_card_re_register_btn);
        bank17CardRemoveButton = (Button) findViewById(R.id.door_config_bank17_card_remove_btn);

        bank17PasswordRegisterText.setVisibility(View.GONE);
        bank17PasswordEmptyText.setVisibility(View.VISIBLE);
        bank17PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank17PasswordEditButton.setVisibility(View.GONE);
        bank17PasswordConfirmButton.setVisibility(View.GONE);

        bank17CardRegisterText.setVisibility(View.GONE);
        bank17CardEmptyText.setVisibility(View.VISIBLE);
        bank17CardRegisterButton.setVisibility(View.VISIBLE);
        bank17CardReRegisterButton.setVisibility(View.GONE);
        bank17CardRemoveButton.setVisibility(View.GONE);

        bank17PasswordRegisterButton.setTag(17);
        bank17PasswordEditButton.setTag(17);
        bank17PasswordConfirmButton.setTag(17);

        bank17CardRegisterButton.setTag(17);
        bank17CardReRegisterButton.setTag(17);
        bank17CardRemoveButton.setTag(17);
    }


    /**
     * Bank 18 views, empty state, tag 18.
     */
    private void findBank18Views() {
        bank18PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank18_password_register_txt);
        bank18PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank18_password_empty_txt);
        bank18PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank18_password_register_btn);
        bank18PasswordEditButton = (Button) findViewById(R.id.door_config_bank18_password_edit_btn);
        bank18PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank18_password_confirm_btn);

        bank18CardRegisterText = (TextView) findViewById(R.id.door_config_bank18_card_register_txt);
        bank18CardEmptyText = (TextView) findViewById(R.id.door_config_bank18_card_empty_txt);
        bank18CardRegisterButton = (Button) findViewById(R.id.door_config_bank18_card_register_btn);
        bank18CardReRegisterButton = (Button) findViewById(R.id.door_config_bank18_card_re_register_btn);
        bank18CardRemoveButton = (Button) findViewById(R.id.door_config_bank18_card_remove_btn);

        bank18PasswordRegisterText.setVisibility(View.GONE);
        bank18PasswordEmptyText.setVisibility(View.VISIBLE);
        bank18PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank18PasswordEditButton.setVisibility(View.GONE);
        bank18PasswordConfirmButton.setVisibility(View.GONE);

        bank18CardRegisterText.setVisibility(View.GONE);
        bank18CardEmptyText.setVisibility(View.VISIBLE);
        bank18CardRegisterButton.setVisibility(View.VISIBLE);
        bank18CardReRegisterButton.setVisibility(View.GONE);
        bank18CardRemoveButton.setVisibility(View.GONE);

        bank18PasswordRegisterButton.setTag(18);
        bank18PasswordEditButton.setTag(18);
        bank18PasswordConfirmButton.setTag(18);

        bank18CardRegisterButton.setTag(18);
        bank18CardReRegisterButton.setTag(18);
        bank18CardRemoveButton.setTag(18);
    }



    /**
     * Bank 19 views, empty state, tag 19.
     */
    private void findBank19Views() {
        bank19PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank19_password_register_txt);
        bank19PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank19_password_empty_txt);
        bank19PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank19_password_register_btn);
        bank19PasswordEditButton = (Button) findViewById(R.id.door_config_bank19_password_edit_btn);
        bank19PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank19_password_confirm_btn);

        bank19CardRegisterText = (TextView) findViewById(R.id.door_config_bank19_card_register_txt);
        bank19CardEmptyText = (TextView) findViewById(R.id.door_config_bank19_card_empty_txt);
        bank19CardRegisterButton = (Button) findViewById(R.id.door_config_bank19_card_register_btn);
        bank19CardReRegisterButton = (Button) findViewById(R.id.door_config_bank19_card_re_register_btn);
        bank19CardRemoveButton = (Button) findViewById(R.id.door_config_bank19_card_remove_btn);

        bank19PasswordRegisterText.setVisibility(View.GONE);
        bank19PasswordEmptyText.setVisibility(View.VISIBLE);
        bank19PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank19PasswordEditButton.setVisibility(View.GONE);
        bank19PasswordConfirmButton.setVisibility(View.GONE);

        bank19CardRegisterText.setVisibility(View.GONE);
        bank19CardEmptyText.setVisibility(View.VISIBLE);
        bank19CardRegisterButton.setVisibility(View.VISIBLE);
        bank19CardReRegisterButton.setVisibility(View.GONE);
        bank19CardRemoveButton.setVisibility(View.GONE);

        bank19PasswordRegisterButton.setTag(19);
        bank19PasswordEditButton.setTag(19);
        bank19PasswordConfirmButton.setTag(19);

        bank19CardRegisterButton.setTag(19);
        bank19CardReRegisterButton.setTag(19);
        bank19CardRemoveButton.setTag(19);
    }


    /**
     * Bank 20 views, empty state, tag 20. Tag 20 is the highest bank number that updateBankViews
     * handles.
     */
    private void findBank20Views() {
        bank20PasswordRegisterText = (TextView) findViewById(R.id.door_config_bank20_password_register_txt);
        bank20PasswordEmptyText = (TextView) findViewById(R.id.door_config_bank20_password_empty_txt);
        bank20PasswordRegisterButton = (Button) findViewById(R.id.door_config_bank20_password_register_btn);
        bank20PasswordEditButton = (Button) findViewById(R.id.door_config_bank20_password_edit_btn);
        bank20PasswordConfirmButton = (Button) findViewById(R.id.door_config_bank20_password_confirm_btn);

        bank20CardRegisterText = (TextView) findViewById(R.id.door_config_bank20_card_register_txt);
        bank20CardEmptyText = (TextView) findViewById(R.id.door_config_bank20_card_empty_txt);
        bank20CardRegisterButton = (Button) findViewById(R.id.door_config_bank20_card_register_btn);
        bank20CardReRegisterButton = (Button) findViewById(R.id.door_config_bank20_card_re_register_btn);
        bank20CardRemoveButton = (Button) findViewById(R.id.door_config_bank20_card_remove_btn);

        bank20PasswordRegisterText.setVisibility(View.GONE);
        bank20PasswordEmptyText.setVisibility(View.VISIBLE);
        bank20PasswordRegisterButton.setVisibility(View.VISIBLE);
        bank20PasswordEditButton.setVisibility(View.GONE);
        bank20PasswordConfirmButton.setVisibility(View.GONE);

        bank20CardRegisterText.setVisibility(View.GONE);
        bank20CardEmptyText.setVisibility(View.VISIBLE);
        bank20CardRegisterButton.setVisibility(View.VISIBLE);
        bank20CardReRegisterButton.setVisibility(View.GONE);
        bank20CardRemoveButton.setVisibility(View.GONE);

        bank20PasswordRegisterButton.setTag(20);
        bank20PasswordEditButton.setTag(20);
        bank20PasswordConfirmButton.setTag(20);

        bank20CardRegisterButton.setTag(20);
        bank20CardReRegisterButton.setTag(20);
        bank20CardRemoveButton.setTag(20);
    }

    /**
     * Hides all twenty bank blocks, then shows the first slotCount of them. getBankLayoutId takes
     * 0-based indexes, so i = 0 is bank 1.
     */
    private void setVisibleBankCount(int slotCount) {

        // Hiding everything first makes the result depend only on slotCount, whatever the layout's
        // defaults are.
        for(int i = 0; i < 20; i++)
            ((LinearLayout) findViewById(getBankLayoutId(i))).setVisibility(View.GONE);

        // A slotCount of 0 or less shows nothing. Above 20, indexes 20 and up fall to
        // getBankLayoutId's default, so they only show bank 1 again.
        for(int i = 0; i < slotCount; i++)
            ((LinearLayout) findViewById(getBankLayoutId(i))).setVisibility(View.VISIBLE);
    }

    /**
     * Sets enabled on all 120 bank buttons, six for each of the twenty banks, hidden ones
     * included. The lock failure paths call it with false so that nothing new can be started while
     * the exit dialog is open.
     */
    protected void setBankButtonsEnabled(boolean enabled) {
        bank01PasswordRegisterButton.setEnabled(enabled);
        bank01PasswordEditButton.setEnabled(enabled);
        bank01PasswordConfirmButton.setEnabled(enabled);

        bank01CardRegisterButton.setEnabled(enabled);
        bank01CardReRegisterButton.setEnabled(enabled);
        bank01CardRemoveButton.setEnabled(enabled);


        bank02PasswordRegisterButton.setEnabled(enabled);
        bank02PasswordEditButton.setEnabled(enabled);
        bank02PasswordConfirmButton.setEnabled(enabled);

        bank02CardRegisterButton.setEnabled(enabled);
        bank02CardReRegisterButton.setEnabled(enabled);
        bank02CardRemoveButton.setEnabled(enabled);


        bank03PasswordRegisterButton.setEnabled(enabled);
        bank03PasswordEditButton.setEnabled(enabled);
        bank03PasswordConfirmButton.setEnabled(enabled);

        bank03CardRegisterButton.setEnabled(enabled);
        bank03CardReRegisterButton.setEnabled(enabled);
        bank03CardRemoveButton.setEnabled(enabled);


        bank04PasswordRegisterButton.setEnabled(enabled);
        bank04PasswordEditButton.setEnabled(enabled);
        bank04PasswordConfirmButton.setEnabled(enabled);

        bank04CardRegisterButton.setEnabled(enabled);
        bank04CardReRegisterButton.setEnabled(enabled);
        bank04CardRemoveButton.setEnabled(enabled);


        bank05PasswordRegisterButton.setEnabled(enabled);
        bank05PasswordEditButton.setEnabled(enabled);
        bank05PasswordConfirmButton.setEnabled(enabled);

        bank05CardRegisterButton.setEnabled(enabled);
        bank05CardReRegisterButton.setEnabled(enabled);
        bank05CardRemoveButton.setEnabled(enabled);


        bank06PasswordRegisterButton.setEnabled(enabled);
        bank06PasswordEditButton.setEnabled(enabled);
        bank06PasswordConfirmButton.setEnabled(enabled);

        bank06CardRegisterButton.setEnabled(enabled);
        bank06CardReRegisterButton.setEnabled(enabled);
        bank06CardRemoveButton.setEnabled(enabled);


        bank07PasswordRegisterButton.setEnabled(enabled);
        bank07PasswordEditButton.setEnabled(enabled);
        bank07PasswordConfirmButton.setEnabled(enabled);

        bank07CardRegisterButton.setEnabled(enabled);
        bank07CardReRegisterButton.setEnabled(enabled);
        bank07CardRemoveButton.setEnabled(enabled);


        bank08PasswordRegisterButton.setEnabled(enabled);
        bank08PasswordEditButton.setEnabled(enabled);
        bank08PasswordConfirmButton.setEnabled(enabled);

        bank08CardRegisterButton.setEnabled(enabled);
        bank08CardReRegisterButton.setEnabled(enabled);
        bank08CardRemoveButton.setEnabled(enabled);


        bank09PasswordRegisterButton.setEnabled(enabled);
        bank09PasswordEditButton.setEnabled(enabled);
        bank09PasswordConfirmButton.setEnabled(enabled);

        bank09CardRegisterButton.setEnabled(enabled);
        bank09CardReRegisterButton.setEnabled(enabled);
        bank09CardRemoveButton.setEnabled(enabled);


        bank10PasswordRegisterButton.setEnabled(enabled);
        bank10PasswordEditButton.setEnabled(enabled);
        bank10PasswordConfirmButton.setEnabled(enabled);

        bank10CardRegisterButton.setEnabled(enabled);
        bank10CardReRegisterButton.setEnabled(enabled);
        bank10CardRemoveButton.setEnabled(enabled);


        bank11PasswordRegisterButton.setEnabled(enabled);
        bank11PasswordEditButton.setEnabled(enabled);
        bank11PasswordConfirmButton.setEnabled(enabled);

        bank11CardRegisterButton.setEnabled(enabled);
        bank11CardReRegisterButton.setEnabled(enabled);
        bank11CardRemoveButton.setEnabled(enabled);



        bank12PasswordRegisterButton.setEnabled(enabled);
        bank12PasswordEditButton.setEnabled(enabled);
        bank12PasswordConfirmButton.setEnabled(enabled);

        bank12CardRegisterButton.setEnabled(enabled);
        bank12CardReRegisterButton.setEnabled(enabled);
        bank12CardRemoveButton.setEnabled(enabled);



        bank13PasswordRegisterButton.setEnabled(enabled);
        bank13PasswordEditButton.setEnabled(enabled);
        bank13PasswordConfirmButton.setEnabled(enabled);

        bank13CardRegisterButton.setEnabled(enabled);
        bank13CardReRegisterButton.setEnabled(enabled);
        bank13CardRemoveButton.setEnabled(enabled);



        bank14PasswordRegisterButton.setEnabled(enabled);
        bank14PasswordEditButton.setEnabled(enabled);
        bank14PasswordConfirmButton.setEnabled(enabled);

        bank14CardRegisterButton.setEnabled(enabled);
        bank14CardReRegisterButton.setEnabled(enabled);
        bank14CardRemoveButton.setEnabled(enabled);



        bank15PasswordRegisterButton.setEnabled(enabled);
        bank15PasswordEditButton.setEnabled(enabled);
        bank15PasswordConfirmButton.setEnabled(enabled);

        bank15CardRegisterButton.setEnabled(enabled);
        bank15CardReRegisterButton.setEnabled(enabled);
        bank15CardRemoveButton.setEnabled(enabled);




        bank16PasswordRegisterButton.setEnabled(enabled);
        bank16PasswordEditButton.setEnabled(enabled);
        bank16PasswordConfirmButton.setEnabled(enabled);

        bank16CardRegisterButton.setEnabled(enabled);
        bank16CardReRegisterButton.setEnabled(enabled);
        bank16CardRemoveButton.setEnabled(enabled);



        bank17PasswordRegisterButton.setEnabled(enabled);
        bank17PasswordEditButton.setEnabled(enabled);
        bank17PasswordConfirmButton.setEnabled(enabled);

        bank17CardRegisterButton.setEnabled(enabled);
        bank17CardReRegisterButton.setEnabled(enabled);
        bank17CardRemoveButton.setEnabled(enabled);




        bank18PasswordRegisterButton.setEnabled(enabled);
        bank18PasswordEditButton.setEnabled(enabled);
        bank18PasswordConfirmButton.setEnabled(enabled);

        bank18CardRegisterButton.setEnabled(enabled);
        bank18CardReRegisterButton.setEnabled(enabled);
        bank18CardRemoveButton.setEnabled(enabled);




        bank19PasswordRegisterButton.setEnabled(enabled);
        bank19PasswordEditButton.setEnabled(enabled);
        bank19PasswordConfirmButton.setEnabled(enabled);

        bank19CardRegisterButton.setEnabled(enabled);
        bank19CardReRegisterButton.setEnabled(enabled);
        bank19CardRemoveButton.setEnabled(enabled);




        bank20PasswordRegisterButton.setEnabled(enabled);
        bank20PasswordEditButton.setEnabled(enabled);
        bank20PasswordConfirmButton.setEnabled(enabled);

        bank20CardRegisterButton.setEnabled(enabled);
        bank20CardReRegisterButton.setEnabled(enabled);
        bank20CardRemoveButton.setEnabled(enabled);

    }


    /**
     * Sends a 1-based bank number to that bank's updater. Numbers outside 1 to 20 match no case
     * and are silently ignored, so list entries past the twentieth never change any view.
     */
    protected void updateBankViews(final int bankNumber, final boolean isPassCode, final boolean isCard) {

        switch (bankNumber) {
            case 1:
                updateBank01Views(isPassCode, isCard);
                break;
            case 2:
                updateBank02Views(isPassCode, isCard);
                break;
            case 3:
                updateBank03Views(isPassCode, isCard);
                break;
            case 4:
                updateBank04Views(isPassCode, isCard);
                break;
            case 5:
                updateBank05Views(isPassCode, isCard);
                break;

            case 6:
                updateBank06Views(isPassCode, isCard);
                break;
            case 7:
                updateBank07Views(isPassCode, isCard);
                break;
            case 8:
                updateBank08Views(isPassCode, isCard);
                break;
            case 9:
                updateBank09Views(isPassCode, isCard);
                break;
            case 10:
                updateBank10Views(isPassCode, isCard);
                break;
            case 11:
                updateBank11Views(isPassCode, isCard);
                break;
            case 12:
                updateBank12Views(isPassCode, isCard);
                break;
            case 13:
                updateBank13Views(isPassCode, isCard);
                break;
            case 14:
                updateBank14Views(isPassCode, isCard);
                break;
            case 15:
                updateBank15Views(isPassCode, isCard);
                break;
            case 16:
                updateBank16Views(isPassCode, isCard);
                break;
            case 17:
                updateBank17Views(isPassCode, isCard);
                break;
            case 18:
                updateBank18Views(isPassCode, isCard);
                break;
            case 19:
                updateBank19Views(isPassCode, isCard);
                break;
            case 20:
                updateBank20Views(isPassCode, isCard);
                break;
        }
    }

    /**
     * Applies bank 1's passcode and card flags to its views. The work goes through runOnUiThread
     * because callers include the lock and push callbacks; when called on the UI thread it runs at
     * once.
     */
    private void updateBank01Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passcode set: show the registered text with Edit and Confirm. Not set: show the
                // empty text with Register.
                bank01PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank01PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank01PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank01PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank01PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                // Card present: show the registered text with ReRegister and Remove. Absent: show
                // the empty text with Register.
                bank01CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank01CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank01CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank01CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank01CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 2 version of updateBank01Views, reached through case 2 of updateBankViews.
     */
    private void updateBank02Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank02PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank02PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank02PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank02PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank02PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank02CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank02CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank02CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank02CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank02CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 3 visibility update, posted to the UI thread.
     */
    private void updateBank03Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank03PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank03PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank03PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank03PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank03PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank03CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank03CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank03CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank03CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank03CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 4 visibility update, posted to the UI thread.
     */
    private void updateBank04Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank04PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank04PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank04PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank04PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank04PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank04CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank04CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank04CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank04CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank04CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 5 visibility update, posted to the UI thread.
     */
    private void updateBank05Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank05PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank05PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank05PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank05PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank05PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank05CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank05CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank05CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank05CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank05CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 6 visibility update, posted to the UI thread.
     */
    private void updateBank06Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank06PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank06PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank06PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank06PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank06PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank06CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank06CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank06CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank06CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank06CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 7 visibility update, posted to the UI thread.
     */
    private void updateBank07Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank07PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank07PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank07PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank07PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank07PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank07CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank07CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank07CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank07CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank07CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 8 visibility update, posted to the UI thread.
     */
    private void updateBank08Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank08PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank08PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank08PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank08PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank08PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank08CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank08CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank08CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank08CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank08CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 9 visibility update, posted to the UI thread.
     */
    private void updateBank09Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank09PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank09PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank09PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank09PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank09PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank09CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank09CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank09CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank09CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank09CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 10 visibility update, posted to the UI thread.
     */
    private void updateBank10Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank10PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank10PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank10PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank10PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank10PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank10CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank10CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank10CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank10CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank10CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 11 visibility update, posted to the UI thread.
     */
    private void updateBank11Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank11PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank11PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank11PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank11PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank11PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank11CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank11CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank11CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank11CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank11CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 12 visibility update, posted to the UI thread.
     */
    private void updateBank12Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank12PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank12PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank12PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank12PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank12PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank12CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank12CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank12CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank12CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank12CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 13 visibility update, posted to the UI thread.
     */
    private void updateBank13Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank13PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank13PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank13PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank13PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank13PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank13CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank13CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank13CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank13CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank13CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 14 visibility update, posted to the UI thread.
     */
    private void updateBank14Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank14PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank14PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank14PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank14PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank14PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank14CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank14CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank14CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank14CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank14CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 15 visibility update, posted to the UI thread.
     */
    private void updateBank15Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank15PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank15PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank15PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank15PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank15PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank15CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank15CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank15CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank15CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank15CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 16 visibility update, posted to the UI thread.
     */
    private void updateBank16Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank16PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank16PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank16PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank16PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank16PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank16CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank16CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank16CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank16CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank16CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 17 visibility update, posted to the UI thread.
     */
    private void updateBank17Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank17PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank17PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank17PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank17PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank17PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank17CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank17CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank17CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank17CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank17CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Bank 18 visibility update, posted to the UI thread.
     */
    private void updateBank18Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank18PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank18PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank18PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank18PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank18PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank18CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank18CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank18CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank18CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank18CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 19 visibility update, posted to the UI thread.
     */
    private void updateBank19Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank19PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank19PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank19PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank19PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank19PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank19CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank19CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank19CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank19CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank19CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Bank 20 visibility update; the last case of updateBankViews.
     */
    private void updateBank20Views(final boolean isPassCode, final boolean isCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bank20PasswordRegisterText.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank20PasswordEmptyText.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank20PasswordRegisterButton.setVisibility(isPassCode ? View.GONE : View.VISIBLE);
                bank20PasswordEditButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);
                bank20PasswordConfirmButton.setVisibility(isPassCode ? View.VISIBLE : View.GONE);

                bank20CardRegisterText.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank20CardEmptyText.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank20CardRegisterButton.setVisibility(isCard ? View.GONE : View.VISIBLE);
                bank20CardReRegisterButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
                bank20CardRemoveButton.setVisibility(isCard ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Posts the general failure message to the main looper with zero delay, so it runs on the main
     * thread after the current message, even when a lock callback calls it. The lock flows pass a
     * listener that closes the dialogs and finishes.
     */
    protected void showPasscodeChangeFailDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Shown when the lock answers NOT_SUPPORT to the banks request. It uses the same main-looper
     * posting as the failure dialog.
     */
    protected void showNotSupportedDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_supported);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Used for links that drop early, bad results and bridge failures. Callers pass a listener
     * that closes the dialogs and finishes.
     */
    protected void showNotConfirmDialog(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_banks_mgt_not_confirm);
                showMessageDialog(message, DialogType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Closes both the alternate and the main message dialog. Every exit path in this file calls it
     * just before finish().
     */
    protected void handleRootDetection() {

        closeMessageDialogAlt();
        closeMessageDialog();
    }

    /**
     * Shows the NFC-unsupported message in the alternate dialog with no button listener. It is
     * reached through nfcUnsupportedShower.
     */
    protected void stopSmartEvsaToService() {
        String message = getString(R.string.door_config_banks_mgt_nfc_not_supported);
        showMessageDialogAlt(message, DialogType.WARRING, null);
    }

    /**
     * Builds the prompt from a format that takes two arguments in order, the item word and the
     * zero-padded bank number; bank 7, for example, becomes 07. The confirm listener runs the
     * deletion and the cancel listener only closes the prompt.
     */
    protected void showPasscodeDeleteConfirmDialog(int bankNumber, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_passcode_delete_confirm);
        String message = String.format(Locale.getDefault(), format, item, number);

        showConfirmDialog(message, DialogType.WARRING, confirmListener, cancelListener);
    }

    /**
     * Built like the delete prompt but with the success format, and shown in the alternate dialog
     * with no listener.
     */
    protected void showPasscodeDeleteSuccessDialog(int bankNumber) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_passcode_delete_success);
        String message = String.format(Locale.getDefault(), format, item, number);

        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }

    /**
     * Failure notice for a passcode deletion, built the same way and shown as a warning in the
     * alternate dialog.
     */
    protected void showPasscodeDeleteFailDialog(int bankNumber) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_passcode_delete_fail);
        String message = String.format(Locale.getDefault(), format, item, number);

        showMessageDialogAlt(message, DialogType.WARRING, null);
    }

    /**
     * Card removal prompt, built the same way; showCardActionDialog supplies the listeners.
     */
    protected void showCardDeleteConfirmDialog(int bankNumber, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_card_delete);
        String message = String.format(Locale.getDefault(), format, item, number);

        showConfirmDialog(message, DialogType.WARRING, confirmListener, cancelListener);
    }

    /**
     * Success notice for a card removal, shown in the alternate dialog with no listener.
     */
    protected void showCardDeleteSuccessDialog(int bankNumber) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_card_delete_success);
        String message = String.format(Locale.getDefault(), format, item, number);

        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }

    /**
     * Failure notice for a card removal, shown as a warning in the alternate dialog.
     */
    protected void showCardDeleteFailDialog(int bankNumber) {
        String item = getString(R.string.door_config_banks_mgt_item);
        String number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String format = getString(R.string.door_config_banks_mgt_item_card_delete_fail);
        String message = String.format(Locale.getDefault(), format, item, number);

        showMessageDialogAlt(message, DialogType.WARRING, null);
    }


    /**
     * Attaches the six shared listeners to each bank's six buttons. Each listener reads the bank
     * from the button's tag, so one instance serves all twenty banks. It must run after
     * findAllViews.
     */
    private void setBankButtonClickListeners() {
        bank01PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank01PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank01PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank01CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank01CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank01CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank02PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank02PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank02PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank02CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank02CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank02CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank03PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank03PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank03PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank03CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank03CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank03CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank04PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank04PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank04PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank04CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank04CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank04CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank05PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank05PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank05PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank05CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank05CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank05CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank06PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank06PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank06PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank06CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank06CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank06CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank07PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank07PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank07PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank07CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank07CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank07CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank08PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank08PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank08PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank08CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank08CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank08CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank09PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank09PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank09PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank09CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank09CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank09CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank10PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank10PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank10PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank10CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank10CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank10CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank11PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank11PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank11PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank11CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank11CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank11CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank12PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank12PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank12PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank12CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank12CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank12CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank13PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank13PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank13PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank13CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank13CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank13CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank14PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank14PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank14PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank14CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank14CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank14CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank15PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank15PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank15PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank15CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank15CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank15CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank16PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank16PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank16PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank16CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank16CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank16CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank17PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank17PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank17PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank17CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank17CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank17CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank18PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank18PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank18PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank18CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank18CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank18CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank19PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank19PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank19PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank19CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank19CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank19CardRemoveButton.setOnClickListener(cardRemoveClickListener);

        bank20PasswordRegisterButton.setOnClickListener(passCodeRegisterClickListener);
        bank20PasswordEditButton.setOnClickListener(passCodeEditClickListener);
        bank20PasswordConfirmButton.setOnClickListener(passCodeConfirmClickListener);
        bank20CardRegisterButton.setOnClickListener(cardRegisterClickListener);
        bank20CardReRegisterButton.setOnClickListener(cardReRegisterClickListener);
        bank20CardRemoveButton.setOnClickListener(cardRemoveClickListener);
    }


    /**
     * Opens the passcode editor in Register mode for the tagged bank.
     */
    View.OnClickListener passCodeRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            openPasscodeEditor("Register", bankNumber);
        }
    };

    /**
     * Opens the same editor in Edit mode. onActivityResult gives the two outcomes the same
     * handling.
     */
    View.OnClickListener passCodeEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            openPasscodeEditor("Edit", bankNumber);
        }
    };


    /**
     * Starts the passcode editor with the action, the bank number, the door record and the bridge
     * flag. Its result comes back to onActivityResult under PASSCODE_REQUEST_CODE.
     */
    private void openPasscodeEditor(String action, int bankNumber) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainPassOnlyActivity.this, DoorLockConfigBanksMgtSubPassCodeActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", doorData);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, PASSCODE_REQUEST_CODE);
    }

    /**
     * Starts a lock read of the tagged bank's passcode. This goes through the lock session
     * whatever bridgeMode holds.
     */
    View.OnClickListener passCodeConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            requestBankPasscode(bankNumber);
        }
    };

    /**
     * Request code for the card editor. onActivityResult reads its action and bank number the same
     * way as for passcodes.
     */
    private static final int CARD_REQUEST_CODE = 200;

    /**
     * Card registration needs NFC: without an adapter it shows the unsupported message and opens
     * nothing.
     */
    View.OnClickListener cardRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(nfcUnsupportedShower);
                return;
            }

            int bankNumber = (int) v.getTag();
            openCardEditor("Register", bankNumber);
        }
    };

    /**
     * Same NFC check as for registration. The editor is opened with the Register action here as
     * well.
     */
    View.OnClickListener cardReRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!nfcSupported) {
                runOnUiThread(nfcUnsupportedShower);
                return;
            }

            int bankNumber = (int) v.getTag();
            openCardEditor("Register", bankNumber);
        }
    };

    /**
     * Card removal needs no NFC and goes to a confirm prompt for the tagged bank.
     */
    View.OnClickListener cardRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bankNumber = (int) v.getTag();
            showCardActionDialog(bankNumber);
        }
    };

    /**
     * Button of the guide dialog: it dismisses the dialog held in actionDialog, then starts the
     * lock read of all banks.
     */
    View.OnClickListener loadBanksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionDialog.dismiss();
            loadBankInfoFromDoor();
        }
    };


    /**
     * Starts the card editor with the same extras as the passcode editor. Its result returns under
     * CARD_REQUEST_CODE.
     */
    private void openCardEditor(String action, int bankNumber) {
        Intent intent = new Intent(DoorLockConfigBanksMgtMainPassOnlyActivity.this, DoorLockConfigBanksMgtSubCardActivity.class);
        intent.setAction(action);
        intent.putExtra("BankNumber", bankNumber);
        intent.putExtra("CurrentDoor", doorData);
        intent.putExtra("BridgeMode", bridgeMode);
        startActivityForResult(intent, CARD_REQUEST_CODE);
    }

    /**
     * Stores the bank in cardData for the later result notices, then asks for confirmation.
     * Confirm removes the card through the bridge or the lock according to bridgeMode.
     */
    private void showCardActionDialog(int bankNumber) {

        // cardData is created once and then reused, so only its bank number changes between
        // removals.
        if (cardData == null) {
            cardData = new DoorBankCardData();
        }

        cardData.setBankNumber(bankNumber);

        showCardDeleteConfirmDialog(bankNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                // The prompt is closed before the removal starts, so the progress indicator and
                // result notices are not shown behind it.
                closeConfirmDialog();

                // bridgeMode is read at click time, so it follows any change made since the prompt
                // opened.
                if(bridgeMode)
                    removeCardViaBridge(bankNumber);
                else
                    deleteBankCard(bankNumber);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();
            }
        });
    }


    /**
     * Connects to the lock in setting mode with the door's key and, once in CONTROL_MODE, asks for
     * every bank's state. A SUCCESS result fills bankInfoList and refreshes the views. Every
     * failure ends in a dialog whose button closes the activity.
     */
    private void loadBankInfoFromDoor() {
        showProgress();

        // The MAC and key are captured as finals for the callback. The key is stored in hex and
        // converted to bytes here.
        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String bleMacCallBack, EConnectionState state) {
                // Events for any other lock MAC are ignored.
                if (!bleMac.equals(bleMacCallBack))
                    return;

                switch (state) {
                    // These states need no action; the flow waits for CONTROL_MODE or a failure.
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        // Progress is hidden on every disconnect, including the expected one that
                        // follows the result.
                        hideProgress();

                        // A disconnect after the result is expected, because onCommandResult sets
                        // commandDone before disconnecting. Only a close before the result counts
                        // as a failure, and it also disables every bank button.
                        if (!commandDone) {
                            // 장애 발생, 메세지 창 후에 종료
                            setBankButtonsEnabled(false);
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }

                        break;


                    case CONTROL_MODE:
                        // CONTROL_MODE means the setting-mode session is ready, so the read
                        // command can now be sent.
                        doorLockBle.banksInformationGet(bleMac);
                        break;

                    case CONNECTION_FAIL:
                        // Trace: the first failure makes the count 1 and retries, the second makes
                        // it 2 and retries, the third makes it 3 and stops. The lock therefore
                        // gets three connect attempts in all.
                        connectFailCount += 1;

                        if (connectFailCount < 3) {
                            // The retry reuses the same instance and key, so the callback and its
                            // MAC filter stay the same.
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            // After the third failed attempt the general failure dialog appears,
                            // and its button finishes the activity.
                            showPasscodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });

                        }

                        break;

                    // Any state not listed above is treated as a failure and ends the screen.
                    default:
                        hideProgress();
                        showPasscodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                    return;

                                lastClickTime = SystemClock.elapsedRealtime();

                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMacCallBack, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String bleMacCallBack, CommandResult commandResult) {
                if (!bleMac.equals(bleMacCallBack))
                    return;

                // Only the banks result is handled here; other command results are ignored.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANKS_INFO_GET) {
                    hideProgress();
                    // commandDone is set before disconnect so that the DISCONNECTED event that
                    // follows is not taken as a failure.
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // The SUCCESS payload is cast to the list of per-bank flags. Its order
                            // gives the bank numbers, starting at 1.
                            bankInfoList = (List<DoorBankInfoData>) commandResult.getData();
                            // bankListRefresher then applies every entry; each update also posts
                            // its own work to the UI thread.
                            runOnUiThread(bankListRefresher);
                            break;


                        // NOT_SUPPORT gets its own message. As with the other results, its button
                        // finishes the activity.
                        case NOT_SUPPORT:
                            showNotSupportedDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });
                            break;



                        // Any other result disables every bank button before the dialog appears.
                        default:
                            setBankButtonsEnabled(false);
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }
        });

        // Reset after the instance is built but before connecting, because these fields are shared
        // with the other lock flows and may still hold a previous flow's values.
        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Walks bankInfoList in order and updates bank 1, 2 and so on from each entry. It does nothing
     * while the list is null.
     */
    Runnable bankListRefresher = new Runnable() {
        @Override
        public void run() {

            if (bankInfoList == null)
                return;

            // count is 1-based because updateBankViews takes bank numbers, not indexes.
            int count = 1;
            for (DoorBankInfoData doorBankInfoData : bankInfoList) {
                boolean isPassCode = doorBankInfoData.isPassCodeUse();
                boolean isCard = doorBankInfoData.isCardUse();
                DLog.d(String.format(Locale.getDefault(), "bankNumber = %d passCodeUse = %b cardUse = %b", count, isPassCode, isCard));
                updateBankViews(count, isPassCode, isCard);
                count++;
            }
        }
    };

    /**
     * Uses the same connect and retry scheme as loadBankInfoFromDoor, but in CONTROL_MODE it asks
     * for one bank's passcode. A SUCCESS result is stored in passCodeData and shown in a dialog.
     */
    private void requestBankPasscode(final int bankNumber) {
        showProgress();

        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String bleMacCallBack, EConnectionState state) {
                if (!bleMac.equals(bleMacCallBack))
                    return;

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();

                        // As in loadBankInfoFromDoor, a close before the result disables the
                        // buttons and leads out of the screen.
                        if (!commandDone) {
                            // 장애 발생, 메세지 창 후에 종료
                            setBankButtonsEnabled(false);
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }

                        break;


                    case CONTROL_MODE:
                        // bankNumber is the 1-based number taken from the Confirm button's tag.
                        doorLockBle.bankPasscodeGet(bleMac, bankNumber);
                        break;

                    case CONNECTION_FAIL:
                        connectFailCount += 1;

                        if (connectFailCount < 3) {
                            // Retries in the same session until the third failure, as in the other
                            // flows.
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasscodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });

                        }

                        break;

                    default:
                        hideProgress();
                        showPasscodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                    return;

                                lastClickTime = SystemClock.elapsedRealtime();

                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMacCallBack, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String bleMacCallBack, CommandResult commandResult) {

                // Reacts only to the passcode read result; commandDone and the disconnect follow
                // the same order as in the other flows.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_GET) {
                    hideProgress();
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // The payload carries both the passcode and its bank number. That
                            // number later names the bank in the delete prompt and both result
                            // notices.
                            passCodeData = (DoorBankPassCodeData) commandResult.getData();
                            // The dialog is built on the UI thread through passCodeDialogShower.
                            runOnUiThread(passCodeDialogShower);
                            break;


                        default:
                            break;
                    }
                }

            }
        });

        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Shows the passcode dialog on the UI thread once the lock has answered.
     */
    Runnable passCodeDialogShower = new Runnable() {
        @Override
        public void run() {
            showPassCodeDialog();
        }
    };

    /**
     * Shows the passcode that was read. The dialog's button closes it and opens the delete prompt,
     * so a passcode can be deleted only after it has been read.
     */
    private void showPassCodeDialog() {
        String passCode = passCodeData.getPassCode();

        passCodeDialog = new DoorBankPassCodeDialog(this, passCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                // The passcode dialog is dismissed before the prompt opens, so only one of them is
                // on screen.
                passCodeDialog.dismiss();

                showPassCodeActionDialog();
            }
        });

        passCodeDialog.show();
    }

    private void showPassCodeActionDialog() {

        // The bank number comes from passCodeData, the bank the lock reported, rather than from a
        // button tag.
        showPasscodeDeleteConfirmDialog(passCodeData.getBankNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();

                // Bridge or lock removal is chosen on confirm. Both report through
                // passCodeDeleteSuccessShower and passCodeDeleteFailShower.
                if(bridgeMode)
                    removePasscodeViaBridge(passCodeData.getBankNumber());
                else
                    deleteBankPasscode(passCodeData.getBankNumber());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                closeConfirmDialog();
            }
        });
    }

    /**
     * Connects like the other lock flows and in CONTROL_MODE deletes the bank's passcode. On
     * SUCCESS it clears that bank's passcode flag and shows the success notice. A link that drops
     * early or a bad result shows a failure notice and keeps the screen open; a failed connect
     * still finishes it.
     */
    private void deleteBankPasscode(final int bankNumber) {
        showProgress();

        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String bleMacCallBack, EConnectionState state) {
                if (!bleMac.equals(bleMacCallBack))
                    return;

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();

                        // A close before the delete result is reported as a failed deletion,
                        // without ending the screen.
                        if (!commandDone) {
                            runOnUiThread(passCodeDeleteFailShower);
                        }

                        break;


                    case CONTROL_MODE:
                        // Sends the delete for the 1-based bank chosen in the prompt.
                        doorLockBle.bankPasscodeDel(bleMac, bankNumber);
                        break;

                    case CONNECTION_FAIL:
                        connectFailCount += 1;

                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasscodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });

                        }

                        break;

                    default:
                        hideProgress();
                        showPasscodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                    return;

                                lastClickTime = SystemClock.elapsedRealtime();

                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMacCallBack, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String bleMacCallBack, CommandResult commandResult) {

                // Only the passcode delete result is handled here.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_DEL) {
                    hideProgress();
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Uses the bankNumber argument as the index, so bank 4 updates index
                            // 3. The notice below names the bank from passCodeData, which holds
                            // the same number on this path.
                            DoorBankInfoData doorBankInfoData = bankInfoList.get(bankNumber - 1);
                            doorBankInfoData.setPassCodeUse(false);

                            updateBankViews(bankNumber, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());

                            // The success notice is posted to the UI thread after the views are
                            // updated.
                            runOnUiThread(passCodeDeleteSuccessShower);
                            break;


                        default:
                            runOnUiThread(passCodeDeleteFailShower);
                            break;
                    }
                }

            }
        });

        // Reset for this flow before the first connect attempt.
        connectFailCount = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Success notice that names the bank held in passCodeData. Both the lock and the bridge
     * passcode removal use it.
     */
    Runnable passCodeDeleteSuccessShower = new Runnable() {
        @Override
        public void run() {
            showPasscodeDeleteSuccessDialog(passCodeData.getBankNumber());
        }
    };

    /**
     * Failure notice for passcode removal, also used by the disconnect, timeout and server-error
     * paths.
     */
    Runnable passCodeDeleteFailShower = new Runnable() {
        @Override
        public void run() {
            showPasscodeDeleteFailDialog(passCodeData.getBankNumber());
        }
    };

    /**
     * Card version of deleteBankPasscode; in CONTROL_MODE it deletes the bank's card, and failures
     * are handled the same way.
     */
    private void deleteBankCard(final int bankNumber) {
        showProgress();

        final String bleMac = doorData.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorData.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String bleMacCallBack, EConnectionState state) {
                if (!bleMac.equals(bleMacCallBack))
                    return;

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();

                        // A close before the result is reported as a failed card removal, and the
                        // screen stays open.
                        if (!commandDone) {
                            runOnUiThread(cardDeleteFailShower);
                        }

                        break;


                    case CONTROL_MODE:
                        // bankNumber is the Remove button's tag, passed on by
                        // showCardActionDialog.
                        doorLockBle.bankCardDel(bleMac, bankNumber);
                        break;

                    case CONNECTION_FAIL:
                        connectFailCount += 1;

                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasscodeChangeFailDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                        return;

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    handleRootDetection();
                                    finish();
                                }
                            });

                        }

                        break;

                    default:
                        hideProgress();
                        showPasscodeChangeFailDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                    return;

                                lastClickTime = SystemClock.elapsedRealtime();

                                handleRootDetection();
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String bleMacCallBack, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String bleMacCallBack, CommandResult commandResult) {

                // Only the card delete result is handled here.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_CARD_DEL) {
                    hideProgress();
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Here the bank to update comes from the result payload rather than
                            // from the argument, while the notices use cardData's number.
                            DoorBankCardData data = (DoorBankCardData) commandResult.getData();
                            DoorBankInfoData doorBankInfoData = bankInfoList.get(data.getBankNumber() - 1);
                            doorBankInfoData.setCardUse(false);

                            updateBankViews(data.getBankNumber(), doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());

                            // The success notice is posted after the flags and views change.
                            runOnUiThread(cardDeleteSuccessShower);
                            break;


                        default:
                            runOnUiThread(cardDeleteFailShower);
                            break;
                    }
                }

            }
        });

        // Reset for this flow before the first connect attempt.
        connectFailCount = 0;
        commandDone = false;

        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * Names the bank stored in cardData by showCardActionDialog.
     */
    Runnable cardDeleteSuccessShower = new Runnable() {
        @Override
        public void run() {
            showCardDeleteSuccessDialog(cardData.getBankNumber());
        }
    };

    /**
     * Failure notice for card removal, shared by the lock, bridge, timeout and server-error paths.
     */
    Runnable cardDeleteFailShower = new Runnable() {
        @Override
        public void run() {
            showCardDeleteFailDialog(cardData.getBankNumber());
        }
    };


    /**
     * Posted by the card register listeners when the device has no NFC adapter.
     */
    Runnable nfcUnsupportedShower = new Runnable() {
        @Override
        public void run() {
            stopSmartEvsaToService();
        }
    };

    /**
     * Bound service; it is non-null only between onServiceConnected and onServiceDisconnected.
     */
    KService kService = null;

    /**
     * On connect the activity registers kServiceCallback, which is how bridge pushes reach this
     * screen, and asks the service to send all door action logs.
     */
    ServiceConnection kServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            kService = ((KService.KServiceBinder) service).getService();
            kService.setServiceCallback(kServiceCallback);
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            kService.setServiceCallback(null);
            kService = null;
        }
    };

    /**
     * Receives pushes from KService while the activity is bound; the bridge answers are handled in
     * onBridgePushData.
     */
    IKService kServiceCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long pushIndex) {
            switch (pushType) {
                default:
                    return;
            }
        }

        // Handles the bridge's answers to the three bridge requests. Each case first cancels its
        // own timeout so that it cannot also fire, and counts as done only with a SUCCESS control
        // result and isSucceed() both true.
        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {
            // Pushes are ignored on the lock path, so a bridge answer cannot change the views
            // there.
            if(!bridgeMode)
                return;

            DLog.d(pushDataModel.toString());

            switch (pushDataModel.getPushType()) {
                case BRIDGE_DOOR_BANK_STATUS:
                    bridgeTimeoutHandler.removeCallbacks(bridgeStatusTimeout);

                    // Progress is hidden for every outcome, because this push ends the wait.
                    hideProgress();
                    if (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        if(pushDataModel.isSucceed())
                        {
                            // The bank bits arrive Base64-encoded; they are decoded to bytes and
                            // turned into the flag list by parseBankInfoList.
                            byte[] banArr = Base64.decode(pushDataModel.getBankBase64(), Base64.DEFAULT);
                            DLog.d("BRIDGE_DOOR_BANK_STATUS Base64Arr : " + Utils.byteArrayToBinaryString(banArr));
                            // Replaces the whole list, so any earlier in-memory changes are
                            // overwritten by the bridge's view of the lock.
                            bankInfoList = parseBankInfoList(banArr);
                            runOnUiThread(bankListRefresher);
                        }
                        else
                        {
                            // A failure reported by the bridge ends the screen like a timeout
                            // does; these dialog buttons are not debounced.
                            showNotConfirmDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleRootDetection();
                                    finish();
                                }
                            });
                        }
                    } else {
                        showNotConfirmDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleRootDetection();
                                finish();
                            }
                        });
                    }
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                    // Cancels only the passcode removal timeout; a status or card timeout that is
                    // pending stays posted.
                    bridgeTimeoutHandler.removeCallbacks(passCodeRemoveTimeout);

                    hideProgress();
                    if (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        if(pushDataModel.isSucceed())
                        {
                            // pendingBankNumber was set by removePasscodeViaBridge, so bank 5, for
                            // example, updates index 4.
                            DoorBankInfoData doorBankInfoData = bankInfoList.get(pendingBankNumber - 1);
                            doorBankInfoData.setPassCodeUse(false);

                            updateBankViews(pendingBankNumber, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());

                            runOnUiThread(passCodeDeleteSuccessShower);
                        }
                        else
                        {
                            // Bridge reached but the removal did not succeed: failure notice, and
                            // the screen stays open.
                            runOnUiThread(passCodeDeleteFailShower);
                        }
                    } else {
                        runOnUiThread(passCodeDeleteFailShower);
                    }
                    break;

                case BRIDGE_DOOR_BANK_REMOVE_RFID:
                    bridgeTimeoutHandler.removeCallbacks(cardRemoveTimeout);

                    hideProgress();
                    if (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        if(pushDataModel.isSucceed())
                        {
                            // Uses pendingBankNumber in the same way for the card removed through
                            // the bridge.
                            DoorBankInfoData doorBankInfoData = bankInfoList.get(pendingBankNumber - 1);
                            doorBankInfoData.setCardUse(false);

                            updateBankViews(pendingBankNumber, doorBankInfoData.isPassCodeUse(), doorBankInfoData.isCardUse());

                            runOnUiThread(cardDeleteSuccessShower);
                        }
                        else
                        {
                            runOnUiThread(cardDeleteFailShower);
                        }
                    } else {
                        // Both failure layers give the same card failure notice.
                        runOnUiThread(cardDeleteFailShower);
                    }
                    break;
            }
        }
    };

    protected void bindKService() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. The three timeout runnables below are posted here and removed when an
     * answer arrives.
     */
    private Handler bridgeTimeoutHandler = new Handler();
    /**
     * Fires when no bank status push arrives within bridgeWaitTimeMillis, and shows the
     * not-confirm dialog whose button closes the screen.
     */
    private Runnable bridgeStatusTimeout = new Runnable() {
        @Override
        public void run() {
            showNotConfirmDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRootDetection();
                    finish();
                }
            });
            hideProgress();
        }
    };

    /**
     * Fires when no passcode-removal push arrives in time, and reports the removal as failed while
     * the screen stays open.
     */
    private Runnable passCodeRemoveTimeout = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(passCodeDeleteFailShower);
            hideProgress();
        }
    };

    /**
     * Fires when no card-removal push arrives in time, and reports the removal as failed.
     */
    private Runnable cardRemoveTimeout = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(cardDeleteFailShower);
            hideProgress();
        }
    };


    /**
     * Binds each time the screen resumes, so pushes are handled only while it is in the
     * foreground; onPause undoes this.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // START KService
        bindKService3();
    }

    /**
     * Detaches the callback first so that no push is handled after the pause, then unbinds.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // STOP KService
        if (kService != null) {
            kService.setServiceCallback(null);
        }
        unbindService(kServiceConnection);
    }

    /**
     * Removes every pending bridge timeout so none fires after destruction. It closes the latest
     * lock session with commandDone set, so that session's DISCONNECTED event shows no failure
     * dialog.
     */
    @Override
    protected void onDestroy() {
        bridgeTimeoutHandler.removeCallbacksAndMessages(null);
        if (doorLockBle != null) {
            commandDone = true;
            doorLockBle.disconnect(doorData.getBleMac());
        }
        super.onDestroy();
    }


    /**
     * Binds KService with BIND_AUTO_CREATE, so the service is created if it is not already
     * running; kServiceConnection receives the binder.
     */
    private void bindKService3() {
        Intent serviceIntent = new Intent(DoorLockConfigBanksMgtMainPassOnlyActivity.this, KService.class);
        bindService(serviceIntent, kServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Asks the server to have the bridge report bank status. The server's reply only acknowledges
     * the request: on SUCCESS nothing more happens here, and the data arrives later as a
     * BRIDGE_DOOR_BANK_STATUS push, which cancels the timeout posted first.
     */
    private void requestBankStatusViaBridge() {
        showProgress();

        // The timeout is posted before the request, so a reply that never comes still ends in the
        // not-confirm dialog.
        bridgeTimeoutHandler.postDelayed(bridgeStatusTimeout, bridgeWaitTimeMillis);

        long doorId = doorData.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        apiServer20.requestBankStatusByBridge(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object res) {
                RequestBankStatusByBridge.Response response = (RequestBankStatusByBridge.Response) res;
                // A non-SUCCESS reply cancels the timeout and leads out of the screen.
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeTimeoutHandler.removeCallbacks(bridgeStatusTimeout);
                    hideProgress();
                    showNotConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleRootDetection();
                            finish();
                        }
                    });
                }
                DLog.d("requestBankStatusByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String errMsg) {
                // Request failure is handled the same way as a rejected request.
                bridgeTimeoutHandler.removeCallbacks(bridgeStatusTimeout);
                hideProgress();
                showNotConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRootDetection();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Asks the server to have the bridge remove one bank's passcode. The outcome arrives as a
     * BRIDGE_DOOR_BANK_REMOVE_PASSCODE push, or as the timeout if no push comes.
     */
    private void removePasscodeViaBridge(int bankNumber) {
        showProgress();

        // Posted first, so that even an unanswered request reports a failure.
        bridgeTimeoutHandler.postDelayed(passCodeRemoveTimeout, bridgeWaitTimeMillis);
        // Stored for the push handler, which updates bankInfoList at pendingBankNumber - 1.
        pendingBankNumber = bankNumber;

        long doorId = doorData.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        apiServer20.requestRemovePasscodeByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object res) {
                RequestRemovePasscodeByBridge.Response response = (RequestRemovePasscodeByBridge.Response) res;
                // A rejected request cancels the timeout and reports a failed removal; the screen
                // stays open.
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeTimeoutHandler.removeCallbacks(passCodeRemoveTimeout);
                    hideProgress();
                    runOnUiThread(passCodeDeleteFailShower);
                }
                DLog.d("requestRemovePasscodeByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String errMsg) {
                bridgeTimeoutHandler.removeCallbacks(passCodeRemoveTimeout);
                hideProgress();
                runOnUiThread(passCodeDeleteFailShower);
            }
        });
    }

    /**
     * Card version of removePasscodeViaBridge; the outcome arrives as a
     * BRIDGE_DOOR_BANK_REMOVE_RFID push.
     */
    private void removeCardViaBridge(int bankNumber) {
        showProgress();

        bridgeTimeoutHandler.postDelayed(cardRemoveTimeout, bridgeWaitTimeMillis);
        // Stored for the push handler, in the same way as for a passcode removal.
        pendingBankNumber = bankNumber;

        long doorId = doorData.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        apiServer20.requestRemoveCardNoByBridge(doorId, bankNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object res) {
                RequestRemoveCardNoByBridge.Response response = (RequestRemoveCardNoByBridge.Response) res;
                // A rejected request cancels the timeout and shows the card failure notice.
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeTimeoutHandler.removeCallbacks(cardRemoveTimeout);
                    hideProgress();
                    runOnUiThread(cardDeleteFailShower);
                }
                DLog.d("requestRemoveCardNoByBridge : " + response.getResultType());
            }

            @Override
            public void onFail(String errMsg) {
                bridgeTimeoutHandler.removeCallbacks(cardRemoveTimeout);
                hideProgress();
                runOnUiThread(cardDeleteFailShower);
            }
        });
    }

    // Each bank takes two bits: passcode in use, then card in use.
    private List<DoorBankInfoData> parseBankInfoList(byte[] banArr) {
        // Works on the bits as text, where the character 1 means in use and anything else means
        // not in use. For the string 1011 the result has two entries: bank 1 with a passcode and
        // no card, and bank 2 with both.
        String binary = Utils.byteArrayToBinaryString(banArr);
        List<DoorBankInfoData> list = new ArrayList<>();
        int index = 0;

        // Each pass uses two characters, so the list has half as many entries as the string has
        // characters. Entries past the twentieth still go into the list, and updateBankViews
        // ignores them.
        while (index < binary.length()) {
            String passCodeUse = binary.substring(index, index + 1);
            index += 1;
            String cardUse = binary.substring(index, index + 1);
            index += 1;

            DoorBankInfoData data = new DoorBankInfoData();
            data.setPassCodeUse(passCodeUse.equals("1"));
            data.setCardUse(cardUse.equals("1"));
            list.add(data);
        }

        return list;
    }

    /**
     * Maps a 0-based index to a bank block's layout id, for example 0 to bank 1 and 19 to bank 20.
     * Any other index falls back to bank 1's layout.
     */
    private int getBankLayoutId(int b) {
        switch (b) {
            case 0:
                return R.id.door_config_bank01_layout;
            case 1:
                return R.id.door_config_bank02_layout;
            case 2:
                return R.id.door_config_bank03_layout;
            case 3:
                return R.id.door_config_bank04_layout;
            case 4:
                return R.id.door_config_bank05_layout;
            case 5:
                return R.id.door_config_bank06_layout;
            case 6:
                return R.id.door_config_bank07_layout;
            case 7:
                return R.id.door_config_bank08_layout;
            case 8:
                return R.id.door_config_bank09_layout;
            case 9:
                return R.id.door_config_bank10_layout;
            case 10:
                return R.id.door_config_bank11_layout;
            case 11:
                return R.id.door_config_bank12_layout;
            case 12:
                return R.id.door_config_bank13_layout;
            case 13:
                return R.id.door_config_bank14_layout;
            case 14:
                return R.id.door_config_bank15_layout;
            case 15:
                return R.id.door_config_bank16_layout;
            case 16:
                return R.id.door_config_bank17_layout;
            case 17:
                return R.id.door_config_bank18_layout;
            case 18:
                return R.id.door_config_bank19_layout;
            case 19:
                return R.id.door_config_bank20_layout;
            default:
                return R.id.door_config_bank01_layout;
        }
    }
}
