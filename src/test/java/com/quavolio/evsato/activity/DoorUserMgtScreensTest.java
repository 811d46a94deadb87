/*
 * Drives the door user management screen against the test server. Before each test, a second user
 * is signed up, the main user logs in and one door is registered. The long test seeds two phone
 * invitations and a temporary key through the API. It then changes a member's role, removes them,
 * renames and deletes the key, and resends and cancels an invitation, checking each step on screen
 * and again by asking the API. The other tests invite by phone behind the lock-settings password,
 * refuse a phone made of symbols, and issue or refuse a temporary key for a period.
 */
package com.quavolio.evsato.activity;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserAdditionModel;
import com.evsato.stub.start.AppStart;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/**
 * The door's users (D15), inviting one (D16) and issuing a temporary key (D17), from the user
 * management screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorUserMgtScreensTest extends DoorScreensTestBase {
    /**
     * Id of the door registered in setUp, used for the invitations, the temporary key and the
     * permission lookups.
     */
    private long doorId;

    @Before
    public void setUp() {
        // Signed up before the login so that an invitation to this number reaches an existing
        // account, which the users list then shows as a second row.
        signUpDoorUser("jun@mail.example", "1022223333");
        minaLogsIn();
        // registerDoor returns the new door's id, which the tests scope their API calls to.
        doorId = registerDoor(server, "Front door", "EVL0000001", "0C61CFA00001", "GKW-2000");
    }

    /**
     * Reaches the screen the way a user does, through main's menu button, and returns the activity
     * that this tap started.
     */
    private DoorUserMgtActivity openUserMgt() {
        MainActivity main = startMain();
        tap(main, R.id.main_menu_user_mgt_btn);
        return next(DoorUserMgtActivity.class);
    }

    /**
     * Sends one API request through call and casts the data of its answer to a list of the
     * caller's element type; the cast is unchecked, so a wrong T fails only when an element is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> listed(Consumer<ApiServer20.ICallbackApiServer20> request) {
        return (List<T>) data(call(request));
    }

    @Test
    public void usersKeysAndInvitationsAreManaged() throws Exception {
        // The first invitation goes to the signed-up user's number and the second to an unknown
        // number; only the second is still listed later in the waiting tab.
        invite(doorId, "1022223333", 1);
        invite(doorId, "1099998888", 1);
        // Valid from now for one day: 86400000 ms is 24 × 60 × 60 × 1000.
        issueTempKey(doorId, "Cleaner", System.currentTimeMillis(), System.currentTimeMillis() + 86400000L);
        DoorUserMgtActivity screen = openUserMgt();

        // jun, a member, becomes a guest, then is removed
        ListView users = screen.findViewById(R.id.door_user_mgt_list);
        // Here the answer can come before the tab's list is laid out (Robolectric lays out
        // slowly): the user pulls the list down to refresh it.
        passTime(100);
        // The swipe layout's private listener is read by reflection and called directly, doing
        // what a pull-down would do without dragging the list.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                screen.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh();
        // the refresh's answer builds the list again: jun's row is there once its buttons show
        waitUntil(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2
                && row(users, 1).findViewById(R.id.door_user_mgt_edit_btn).isShown());
        // Index 1 is the second of the two listed users; this row's role is changed and the same
        // row is removed afterwards.
        tap(row(users, 1).findViewById(R.id.door_user_mgt_edit_btn));
        tapDialog(R.id.door_user_mgt_authority_guest);
        tapDialog(R.id.popup_confirm_button);
        waitForText(screen, screen.getString(R.string.door_user_mgt_authority_edit_success));
        // Read from the server after the success message shows, so the role change is checked
        // where it is stored; the guest choice is stored as user type 2.
        List<PermissionRelatedDataModel> permissions = listed(cb -> api().requestDoorPermissionsForDoor(doorId, cb));
        assertEquals(2, permissions.get(1).getUserType());
        // The success popup is closed before the row's delete button is tapped.
        tapDialog(R.id.popup_confirm_button);

        tap(row(users, 1).findViewById(R.id.door_user_mgt_delete_btn));
        tapDialog(R.id.popup_warring_yes_button);
        // The message is formatted with the removed user's name, so it also shows the right row
        // was deleted.
        waitForText(screen, screen.getString(R.string.door_user_mgt_authority_del_confirm_success, "jun"));
        assertEquals(1, listed(cb -> api().requestDoorPermissionsForDoor(doorId, cb)).size());
        tapDialog(R.id.popup_confirm_button);

        // the temporary key is renamed, then deleted
        String authCode = ((TmpDoorKeyModel) listed(cb -> api().requestTmpDoorKeyList(cb)).get(0)).getAuthCode();
        TabLayout tabs = screen.findViewById(R.id.user_mgt_tablayout);
        // Tab index 1 holds the temporary keys list.
        tabs.getTabAt(1).select();
        ListView keys = screen.findViewById(R.id.door_user_mgt_temp_user_list);
        // Waits until the adapter exists and holds the single key issued above.
        waitUntil(() -> keys.getAdapter() != null && keys.getAdapter().getCount() == 1);
        tap(row(keys, 0).findViewById(R.id.door_user_mgt_temp_user_edit_btn));
        typeInDialog(R.id.door_user_temp_edit_name_text, "Cleaner Kim");
        tapDialog(R.id.popup_confirm_button);
        waitForText(screen, screen.getString(R.string.door_user_mgt_authority_edit_success_temp_user, authCode));
        assertEquals("Cleaner Kim", ((TmpDoorKeyModel) listed(cb -> api().requestTmpDoorKeyList(cb)).get(0)).getTmpDoorKeyName());
        tapDialog(R.id.popup_confirm_button);
        // Waits again because the row shows the new name only once the list has been rebuilt after
        // the popup.
        waitUntil(() -> ((TextView) row(keys, 0).findViewById(R.id.door_user_mgt_temp_user_name_view)).getText().toString().equals("Cleaner Kim"));

        tap(row(keys, 0).findViewById(R.id.door_user_mgt_temp_user_delete_btn));
        tapDialog(R.id.popup_warring_yes_button);
        waitForText(screen, screen.getString(R.string.door_user_mgt_authority_del_confirm_success_temp_user, authCode));
        assertTrue(listed(cb -> api().requestTmpDoorKeyList(cb)).isEmpty());
        tapDialog(R.id.popup_confirm_button);
        // The adapter is already set here, so only its count is awaited.
        waitUntil(() -> keys.getAdapter().getCount() == 0);

        // the invitation is sent again by SMS, then cancelled
        tabs.getTabAt(2).select();
        // The invitation to the signed-up user's number is no longer waiting, which leaves one
        // row, the unknown number.
        ListView invitations = screen.findViewById(R.id.door_user_mgt_waiting_list);
        waitUntil(() -> invitations.getAdapter() != null && invitations.getAdapter().getCount() == 1);
        smsApp();
        tap(row(invitations, 0).findViewById(R.id.door_user_mgt_waiting_resend_btn));
        // The started intent wraps the SMS intent in EXTRA_INTENT, as a chooser does, so the
        // number is looked for in the wrapped intent's data.
        Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getData().toString().contains("1099998888"));
        // The number is read as displayed, because the cancel message is formatted with the shown
        // form and not the raw digits.
        String shown = ((TextView) row(invitations, 0).findViewById(R.id.door_user_mgt_waiting_phone_number_view)).getText().toString();
        tap(row(invitations, 0).findViewById(R.id.door_user_mgt_waiting_cancel_btn));
        tapDialog(R.id.popup_warring_yes_button);
        waitForText(screen, screen.getString(R.string.door_user_mgt_waiting_del_confirm_success, shown));
        assertTrue(listed(cb -> api().requestUserAddition(cb)).isEmpty());
    }

    @Test
    public void aUserIsInvitedByPhoneAfterThePassword() {
        // With the lock setting on, the invite screen asks for the account password first, which
        // the test types in.
        AppInfo.getInstance(app).setLockSettingsUse(true);
        DoorUserMgtActivity screen = openUserMgt();

        tap(screen, R.id.top_menu_right_button);
        tapDialog(R.id.door_user_register_general_btn);
        DoorUserRegisterActivity invite = next(DoorUserRegisterActivity.class);
        // The password dialog is kept so the wait below watches that dialog, not whichever dialog
        // is latest later.
        Dialog password = ShadowDialog.getLatestDialog();
        typeInDialog(R.id.popup_input_text, PASSWORD);
        tapDialog(R.id.popup_confirm_button);
        waitUntil(() -> !password.isShowing());
        type(invite, R.id.door_user_register_phone_input_text, "1055556666");
        // a guest on weekdays, 9 to 6, for a week from today
        tap(invite, R.id.door_user_register_authority_guest);
        // Start today and end seven days later; Calendar months are zero-based, as
        // DatePickerDialog expects, so MONTH is passed unchanged.
        Calendar date = Calendar.getInstance();
        tap(invite, R.id.door_user_register_start_day_calendar);
        pickDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        date.add(Calendar.DAY_OF_MONTH, 7);
        tap(invite, R.id.door_user_register_end_day_calendar);
        pickDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        tap(invite, R.id.door_user_register_start_time);
        pickTime(9, 0);
        tap(invite, R.id.door_user_register_end_time);
        pickTime(18, 0);
        // Taps each weekday from Monday to Friday once.
        for (int day : new int[]{R.id.door_user_register_weekday_mon, R.id.door_user_register_weekday_tue,
                R.id.door_user_register_weekday_wed, R.id.door_user_register_weekday_thu, R.id.door_user_register_weekday_fri}) {
            tap(invite, day);
        }
        tap(invite, R.id.door_user_register_send_btn);

        // Sending ends by starting another activity; waiting for it keeps next from checking
        // before the server has answered.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoorUserRegisterEndActivity end = next(DoorUserRegisterEndActivity.class);
        List<UserAdditionModel> invitations = listed(cb -> api().requestUserAddition(cb));
        assertEquals("1055556666", invitations.get(0).getPhoneNum());
        assertEquals(2, invitations.get(0).getUserType());
        // One character per day, starting with Sunday: with Monday to Friday chosen, 0111110 has
        // both weekend days off.
        assertEquals("0111110", invitations.get(0).getAccessWeek());
        assertEquals("09:00 ~ 18:00 / Mon,Tue,Wed,Thu,Fri", text(end, R.id.door_user_register_end_time_day));
        tap(end, R.id.door_user_register_end_home_send);
        // After the end screen's home tap and two backs, the management screen has to be
        // finishing.
        back();
        back();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhoneOfOnlySymbolsGetsTheFieldsWarning() {
        tap(openUserMgt(), R.id.top_menu_right_button);
        tapDialog(R.id.door_user_register_general_btn);
        DoorUserRegisterActivity invite = next(DoorUserRegisterActivity.class);
        // Three dashes contain no digits, so the form shows its phone warning and no invitation
        // reaches the server.
        type(invite, R.id.door_user_register_phone_input_text, "---");
        tap(invite, R.id.door_user_register_send_btn);

        waitForText(invite, invite.getString(R.string.door_user_register_phone_msg));
        assertTrue(listed(cb -> api().requestUserAddition(cb)).isEmpty());
    }

    @Test
    public void aTemporaryKeyIsIssuedForAPeriod() {
        DoorUserTempRegisterActivity issue = openTempKeyForm();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        type(issue, R.id.door_user_temp_register_name_text, "Plumber");
        // The period runs from today at 9:00 to tomorrow at 18:00.
        choosePeriod(issue, Calendar.getInstance(), 9, tomorrow, 18);
        tap(issue, R.id.door_user_temp_register_send_btn);

        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoorUserTempRegisterEndActivity end = next(DoorUserTempRegisterEndActivity.class);
        TmpDoorKeyModel key = (TmpDoorKeyModel) listed(cb -> api().requestTmpDoorKeyList(cb)).get(0);
        assertEquals("Plumber", key.getTmpDoorKeyName());
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(key.getPeriodFr());
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(key.getPeriodTo());
        // Only the day of month and the hour are compared, and tomorrow's day comes from the same
        // shifted Calendar, so the check also holds across a month end.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), to.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, to.get(Calendar.HOUR_OF_DAY));
        // The end screen must show the auth code that the server gave the new key.
        assertTrue(AppStart.visibleTexts(end).contains(key.getAuthCode()));
    }

    @Test
    public void aTemporaryKeyEndingBeforeItStartsIsRefused() {
        DoorUserTempRegisterActivity issue = openTempKeyForm();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        type(issue, R.id.door_user_temp_register_name_text, "Plumber");
        // An end date of yesterday falls before today's start, so the form shows its check message
        // and nothing is issued.
        choosePeriod(issue, Calendar.getInstance(), 9, yesterday, 18);
        tap(issue, R.id.door_user_temp_register_send_btn);

        waitForText(issue, issue.getString(R.string.door_user_mgt_authority_edit_check));
        assertTrue(listed(cb -> api().requestTmpDoorKeyList(cb)).isEmpty());
    }

    /**
     * The guide dialog that opens with the form is ticked and confirmed before the form is
     * returned.
     */
    private DoorUserTempRegisterActivity openTempKeyForm() {
        DoorUserMgtActivity screen = openUserMgt();
        tap(screen, R.id.top_menu_right_button);
        tapDialog(R.id.door_user_register_temp_user_btn);
        DoorUserTempRegisterActivity issue = next(DoorUserTempRegisterActivity.class);
        tapDialog(R.id.dialog_temp_user_guide_confirm_check);
        tapDialog(R.id.popup_confirm_button);
        return issue;
    }

    /** Picks a date in the date picker in front. */
    private static void pickDate(int year, int month, int dayOfMonth) {
        // Assumes the latest dialog is the date picker opened by the preceding tap; any other
        // dialog fails the cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Works like pickDate, for the time picker, with the hour given on a 24-hour clock.
     */
    private static void pickTime(int hourOfDay, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hourOfDay, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Fills the period with four pickers in order, date then time for the start and then for the
     * end, always at minute 0; each pick has to follow the tap that opens its picker.
     */
    private void choosePeriod(DoorUserTempRegisterActivity issue, Calendar from, int fromHour, Calendar to, int toHour) {
        tap(issue, R.id.door_user_temp_register_period_from_date_calendar);
        pickDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        tap(issue, R.id.door_user_register_period_from_time_calendar);
        pickTime(fromHour, 0);
        tap(issue, R.id.door_user_temp_register_period_end_date_calendar);
        pickDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        tap(issue, R.id.door_user_temp_register_period_end_time_calendar);
        pickTime(toHour, 0);
    }
}
