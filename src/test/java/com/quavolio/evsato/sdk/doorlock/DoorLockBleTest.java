/*
 * Runs DoorLockBle against a StubDoorLock on the same MAC, recording each connection state, door
 * state and command result its callback reports into one list. A test calls a DoorLockBle method,
 * then awaits the event it expects. The await idles the main looper and scans forward from the
 * last match. Tests cover the connect handshake and its failures, eKey registration, lock and
 * unlock, bank passcodes, device settings, RSSI polling and the bank map. Events must be awaited
 * in the order they arrive, since each match moves past everything before it.
 */
package com.quavolio.evsato.sdk.doorlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evsato.stub.lock.StubDoorLock;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * DoorLockBle as the app drives it, against the lock's stand-in: the handshake, the commands and
 * the replies' layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorLockBleTest {

    private static final String MAC = "0C:61:CF:A0:1B:2C";
    /**
     * The eKey the lock holds by default and that each connect sends.
     */
    private static final byte[] EKEY = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    /**
     * Every callback event in arrival order; seen is the index where the next await starts
     * looking.
     */
    private final List<Object> events = new ArrayList<>();
    private int seen;
    private StubDoorLock lock;
    private DoorLockBle ble;

    @Before
    public void setUp() {
        lock = new StubDoorLock(MAC);
        // A copy, so the lock's array and the EKEY constant are separate arrays.
        lock.eKey = EKEY.clone();
        ble = new DoorLockBle(RuntimeEnvironment.getApplication(), new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String deviceAddress, EConnectionState connectionState) {
                add(connectionState);
            }

            @Override
            public void onReceiveDoorState(String deviceAddress, DoorStateData dataDoorStateInfo) {
                add(dataDoorStateInfo);
            }

            @Override
            public void onCommandResult(String deviceAddress, CommandResult result) {
                add(result);
            }
        });
    }

    @After
    public void tearDown() {
        lock.outOfRange();
    }

    @Test
    public void connectReachesControlModeAfterTheHandshake() {
        ble.connect(MAC, EKEY);

        awaitState(EConnectionState.CONNECTED);
        awaitState(EConnectionState.CONTROL_MODE);
        assertTrue(lock.isConnected());
    }

    @Test
    public void unlockThenLockReportTheLocksState() {
        connect();

        ble.unlock(MAC, 5);
        CommandResult unlock = awaitResult(EDoorCommand.DOOR_UNLOCK);
        assertEquals(ECommandResult.SUCCESS, unlock.getResult());
        // The reply's door state and the lock's own flag must agree: unlocked after DOOR_UNLOCK,
        // locked after DOOR_LOCK.
        assertFalse(((DoorActionData) unlock.getData()).getDoorStateData().isLocked());
        assertFalse(lock.locked);

        ble.lock(MAC);
        CommandResult locked = awaitResult(EDoorCommand.DOOR_LOCK);
        assertEquals(ECommandResult.SUCCESS, locked.getResult());
        assertTrue(((DoorActionData) locked.getData()).getDoorStateData().isLocked());
        assertTrue(lock.locked);

        ble.disconnect(MAC);
        awaitState(EConnectionState.DISCONNECTED);
        assertFalse(lock.isConnected());
    }

    @Test
    public void aLockInRegistrationModeTakesTheEKey() {
        // A lock with no eKey; connectSettingMode brings it to REGISTRATION_MODE, where register
        // stores the key.
        lock.eKey = null;

        ble.connectSettingMode(MAC, EKEY);
        awaitState(EConnectionState.REGISTRATION_MODE);
        ble.register(MAC, EKEY);

        assertEquals(ECommandResult.SUCCESS, awaitResult(EDoorCommand.EKEY_REGISTER).getResult());
        assertArrayEquals(EKEY, lock.eKey);
    }

    @Test
    public void aWrongEKeyEndsInEKeyErrorAndADisconnect() {
        // The lock holds a key that differs from EKEY, so the connect's key check fails.
        lock.eKey = new byte[] {0x66, 0x55, 0x44, 0x33, 0x22, 0x11};

        ble.connect(MAC, EKEY);

        awaitState(EConnectionState.EKEY_ERROR);
        awaitState(EConnectionState.DISCONNECTED);
        assertFalse(lock.isConnected());
    }

    @Test
    public void aFailedHandshakeIsReportedAsConnectionFail() {
        // Only the lock's keyMac differs from MAC, and that is enough for the handshake to fail
        // before control mode.
        lock.keyMac = "0C:61:CF:A0:1B:2D";

        ble.connect(MAC, EKEY);

        awaitState(EConnectionState.CONNECTION_FAIL);
        // events holds everything reported so far, so this checks CONTROL_MODE never came at all,
        // not just after the failure.
        assertFalse(events.contains(EConnectionState.CONTROL_MODE));
    }

    @Test
    public void bankPasscodesAreSetReadAndDeletedAndAnOverlapIsNamed() {
        connect();

        ble.bankPasscodeSet(MAC, 3, "1234");
        assertEquals(ECommandResult.SUCCESS, awaitResult(EDoorCommand.DOOR_BANK_PASSCODE_SET).getResult());
        ble.bankPasscodeGet(MAC, 3);
        DoorBankPassCodeData read = (DoorBankPassCodeData) awaitResult(EDoorCommand.DOOR_BANK_PASSCODE_GET).getData();
        assertEquals("1234", read.getPassCode());
        assertEquals(3, read.getBankNumber());

        // bank, result and overlapping bank sit side by side: distinct values tell them apart
        ble.bankPasscodeSet(MAC, 5, "1234");
        CommandResult overlap = awaitResult(EDoorCommand.DOOR_BANK_PASSCODE_SET);
        assertEquals(ECommandResult.OVERLAP, overlap.getResult());
        assertEquals(5, ((DoorBankPassCodeData) overlap.getData()).getBankNumber());
        assertEquals(3, ((DoorBankPassCodeData) overlap.getData()).getBankNumberOverlap());
        assertFalse(lock.passcodes.containsKey(5));

        ble.bankPasscodeDel(MAC, 3);
        CommandResult deleted = awaitResult(EDoorCommand.DOOR_BANK_PASSCODE_DEL);
        assertEquals(ECommandResult.SUCCESS, deleted.getResult());
        // assertEquals(Object, Object) applies here, so the reply's data must be the Integer 3.
        assertEquals(3, deleted.getData());
        assertTrue(lock.passcodes.isEmpty());
    }

    @Test
    public void deviceInfoIsSetThenReadOnTheSevenStepScale() {
        connect();
        DoorDeviceInfoData settings = new DoorDeviceInfoData();
        settings.setDoubleAuthentication(EDeviceAuthentication.NOT_USE);
        settings.setVolume(EDeviceVolume.SIX);
        settings.setRestoreLockLock(EDeviceRestoreLock.MANUAL);
        settings.setReLockTime(12);

        ble.doorDeviceInfoSet(MAC, settings);
        assertEquals(ECommandResult.SUCCESS, awaitResult(EDoorCommand.DOOR_DEVICE_INFO_SET).getResult());
        // The read-back must return every field as set, so a value packed into the wrong place
        // would show up here.
        ble.doorDeviceInfoGet(MAC, true);
        DoorDeviceInfoData read = (DoorDeviceInfoData) awaitResult(EDoorCommand.DOOR_DEVICE_INFO_GET).getData();

        assertEquals(EDeviceAuthentication.NOT_USE, read.getDoubleAuthentication());
        assertEquals(EDeviceVolume.SIX, read.getVolume());
        assertEquals(EDeviceRestoreLock.MANUAL, read.getRestoreLockLock());
        assertEquals(12, read.getReLockTime());
    }

    @Test
    public void aLoggedInSessionPollsTheDoorStateWithItsRssi() {
        connect();
        // RSSI polling is switched on before the lock changes, so a later polled state carries
        // both the open door and the -47 RSSI.
        ble.setRemoteRssiActivation(MAC, true);
        lock.rssi = -47;
        lock.opened = true;

        // Door states from before the change are passed over; only one that is opened with RSSI
        // -47 matches.
        DoorStateData state = (DoorStateData) await(e -> e instanceof DoorStateData
                && ((DoorStateData) e).isOpened() && ((DoorStateData) e).getRssi() == -47);
        // The door was never unlocked, so the lock still reports locked while open.
        assertTrue(state.isLocked());
    }

    @Test
    public void anUnlockReplyKeepsRemainingTimeResultAndStateApart() {
        connect();
        lock.jammed = true;
        lock.lowBattery = true;

        // A 7-second unlock on a jammed lock with a low battery: the reply keeps the JAMMED
        // result, the 7 duration and the still-locked state each in its own field.
        ble.unlock(MAC, 7);
        CommandResult unlock = awaitResult(EDoorCommand.DOOR_UNLOCK);

        assertEquals(ECommandResult.JAMMED, unlock.getResult());
        DoorActionData action = (DoorActionData) unlock.getData();
        assertEquals(7, action.getDuration());
        assertTrue(action.getDoorStateData().isLocked());
        assertFalse(action.getDoorStateData().isOpened());
        assertTrue(action.getDoorStateData().isLowBattery());
    }

    @Test
    public void theBankMapGivesEachBankItsPasscodeAndCardBits() {
        connect();
        // Bank 1 gets a passcode and banks 2 and 19 get cards; every other bank stays empty.
        lock.passcodes.put(1, new byte[] {0x12, 0x34, -1, -1, -1});
        lock.cards.put(2, new byte[] {1, 2, 3, 4, 5});
        lock.cards.put(19, new byte[] {5, 4, 3, 2, 1});

        ble.banksInformationGet(MAC);
        @SuppressWarnings("unchecked")
        List<DoorBankInfoData> banks = (List<DoorBankInfoData>) awaitResult(EDoorCommand.DOOR_BANKS_INFO_GET).getData();

        // The map covers 20 banks with index 0 as bank 1, so bank n is read at n - 1.
        assertEquals(20, banks.size());
        // the list starts at bank 1, as the banks screen reads it
        for (int bank = 1; bank <= banks.size(); bank++) {
            assertEquals("passcode " + bank, bank == 1, banks.get(bank - 1).isPassCodeUse());
            assertEquals("card " + bank, bank == 2 || bank == 19, banks.get(bank - 1).isCardUse());
        }
    }

    private void connect() {
        ble.connect(MAC, EKEY);
        awaitState(EConnectionState.CONTROL_MODE);
    }

    private void awaitState(EConnectionState state) {
        await(state::equals);
    }

    /**
     * Returns the next result for this command; results for other commands before it are passed
     * over.
     */
    private CommandResult awaitResult(EDoorCommand command) {
        return (CommandResult) await(e -> e instanceof CommandResult && ((CommandResult) e).getDoorCommand() == command);
    }

    /**
     * Synchronized with await's scan, since callbacks may arrive on other threads.
     */
    private synchronized void add(Object event) {
        events.add(event);
    }

    /**
     * Idles the main looper, where the lock answers, until an event after the last one awaited
     * matches.
     */
    private Object await(Predicate<Object> match) {
        // A ten-second real-time limit; each round idles 50 ms of main-looper time, running the
        // callbacks due, then sleeps 10 ms of real time so work on other threads can catch up.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                // seen only moves forward, so events that do not match are passed over for good
                // and a later await never sees them.
                for (; seen < events.size(); seen++) {
                    if (match.test(events.get(seen))) {
                        return events.get(seen++);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no matching event in " + events);
        // fail always throws; the return is there only because the method must return a value.
        return null;
    }
}
