/*
 * Lets a user add another phone number to a door's user list as admin, member or guest, and sends
 * the request to the server. The door and the current user's own data arrive as intent extras.
 * Button tags hold the chosen authority as Booleans, and text-view tags hold the picked Calendar
 * values; validation and request building both read that view state. A send runs validateInput,
 * then buildAddUserData, then requestAddUser, and a success opens DoorUserRegisterEndActivity with
 * request code 100. Under EVSATO authentication with the lock setting on, a fingerprint or PIN
 * check runs when the screen opens.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DoorUserRegisterActivity extends BaseActivity {
    /**
     * Request code for the contact picker; onActivityResult matches it to read back the picked
     * phone row.
     */
    private static final int REQUEST_CONTACT_PICK = 2001;
    /**
     * Door being managed, from the "CurrentDoor" extra; its door id goes into every AddUserData
     * and its user name into the SMS text.
     */
    private PermissionRelatedDataModel doorPermission;
    /**
     * User model from the "UserModel" extra; validateInput compares its country number and phone
     * number with the entered ones and refuses a match.
     */
    private UserModel userModel;
    protected ImageButton topLeftButton;
    protected TextView localNumberText;
    protected EditText phoneInput;
    protected Button adminButton;
    protected Button memberButton;
    protected Button guestButton;
    protected TextView startDayText;
    protected TextView endDayText;
    protected TextView startTimeText;
    protected TextView endTimeText;
    protected Button sendButton;
    /**
     * Last text written by formatPhoneInput; comparing new text with it stops the setText inside
     * formatPhoneInput from reformatting its own output again and again.
     */
    private String lastFormattedPhone;
    /**
     * Country code handed to PhoneNumberUtils; set by the country list dialog, or filled from the
     * device by formatPhoneInput while null or empty.
     */
    String countryCode;
    PasswordConfirmDialog passwordConfirmDialog;

    /**
     * Shared by every debounced listener, so a tap within 1000 ms of any earlier debounced tap is
     * ignored, even when it lands on another button.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_user_register);

        // Both extras must be present: a missing "CurrentDoor" makes getDoorId throw
        // NullPointerException on the next line, and a missing "UserModel" fails later in
        // validateInput.
        doorPermission = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = doorPermission.getDoorId();

        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

        // Wires every listener and makes member the default authority before any authentication
        // dialog is shown.
        initViews();

        // A PIN or fingerprint check is asked for only under EVSATO authentication with the lock
        // setting on. Cancelling it closes the screen with RESULT_CANCELED.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {
            if (AppInfo.getInstance(getApplicationContext()).isLockSettingsUse())
                authenticateUser();
        }
    }

    View.OnClickListener topLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore the tap if less than one second has passed since the last debounced tap; the
            // same guard opens most listeners below.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            if(v.getId() == R.id.top_menu_left_button){
                finish();
            }
        }
    };

    View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showCountryCodeList();
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Formatting starts only once the text holds at least eight digits: seven digits stay
            // as typed, and the eighth triggers formatPhoneInput.
            if (AppUtils.getPhoneNumOnly(s.toString()).length() >= 8) {
                formatPhoneInput(s.toString());
            }
        }
    };

    View.OnClickListener showSuccessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Shows the success dialog with an empty nickname and phone and no close listener.
            showRegisterSuccess("", "", null);
        }
    };

    View.OnClickListener contactPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            pickContact();
        }
    };

    View.OnClickListener authorityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Order matters: resetAuthorityButtons paints all three buttons off, selectAuthority
            // then paints the tapped one on and sets the tags, and toggleDetailLayout shows or
            // hides the guest-only fields.
            resetAuthorityButtons();
            selectAuthority(v);
            toggleDetailLayout(v);
        }
    };

    View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showDatePicker(v);
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            showTimePicker(v);
        }
    };

    /**
     * Not debounced, so quick weekday taps each recolour their toggle; a ToggleButton has already
     * flipped its checked state when onClick runs.
     */
    View.OnClickListener weekdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateWeekdayColor(v);
        }
    };

    DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            // The start day is kept as the chosen day at 00:00:00 in the TextView tag, where
            // isPeriodValid and buildAddUserData read it back.
            cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            startDayText.setTag(cal);
            setDateText(startDayText, cal);
        }
    };

    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The end day is kept as the chosen day at 23:59:59, so periodTo covers the whole last
            // day.
            cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            endDayText.setTag(cal);
            setDateText(endDayText, cal);
        }
    };

    TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            Calendar cal = Calendar.getInstance();
            // Only hour and minute are used later, by isPeriodValid's HHmm text and by the allowed
            // time in buildAddUserData; the date part is simply today.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, min);
            startTimeText.setTag(cal);
            setTimeText(startTimeText, cal);
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, min);
            endTimeText.setTag(cal);
            setTimeText(endTimeText, cal);
        }
    };

    private CountryCodeListDialog.ICountryCodeListCallback countryCodeCallback = new CountryCodeListDialog.ICountryCodeListCallback() {
        @Override
        public void onSelectedValue(String code, String title) {
            // countryCode feeds formatPhoneInput, while the title shown here is what validateInput
            // and buildAddUserData parse with getPhoneLocNumOnly.
            countryCode = code;
            localNumberText.setText(title);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from DoorUserRegisterEndActivity, opened by openRegisterEnd; an OK result
            // whose action is "home" is passed up and this screen closes too, and any other result
            // leaves it open.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getAction().equals("home")) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
                break;

            case REQUEST_CONTACT_PICK:
                if (resultCode == RESULT_OK) {
                    // Queries the picked Phone row for its display name and number; only the
                    // number is put into the field.
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null);
                    cursor.moveToFirst();
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    // setText fires phoneTextWatcher, so a picked number of eight or more digits
                    // is reformatted at once.
                    phoneInput.setText(number);
                    cursor.close();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        topLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topLeftButton.setOnClickListener(topLeftClickListener);

        localNumberText = (TextView) findViewById(R.id.door_user_register_phone_local_number);
        // Starts with the country number from AppUtils; the country list dialog can replace it.
        localNumberText.setText(AppUtils.getCountryNumber(this));

        phoneInput = (EditText) findViewById(R.id.door_user_register_phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneTextWatcher);

        Button localBtn = (Button) findViewById(R.id.door_user_register_phone_local_btn);
        localBtn.setOnClickListener(countryCodeClickListener);

        ImageButton phoneBookBtn = (ImageButton) findViewById(R.id.door_user_register_phone_book);
        phoneBookBtn.setOnClickListener(contactPickClickListener);

        adminButton = (Button) findViewById(R.id.door_user_register_authority_admin);
        adminButton.setOnClickListener(authorityClickListener);

        memberButton = (Button) findViewById(R.id.door_user_register_authority_member);
        memberButton.setOnClickListener(authorityClickListener);

        guestButton = (Button) findViewById(R.id.door_user_register_authority_guest);
        guestButton.setOnClickListener(authorityClickListener);

        // Authority state lives in these Boolean tags; member starts selected, so a send without
        // any authority tap registers a member, user type 1.
        adminButton.setTag(false);
        memberButton.setTag(true);
        guestButton.setTag(false);

        startDayText = (TextView) findViewById(R.id.door_user_register_start_day_text);
        endDayText = (TextView) findViewById(R.id.door_user_register_end_day_text);
        ImageButton startCalBtn = (ImageButton) findViewById(R.id.door_user_register_start_day_calendar);
        startCalBtn.setOnClickListener(calendarClickListener);
        ImageButton endCalBtn = (ImageButton) findViewById(R.id.door_user_register_end_day_calendar);
        endCalBtn.setOnClickListener(calendarClickListener);

        startTimeText = (TextView) findViewById(R.id.door_user_register_start_time_text);
        endTimeText = (TextView) findViewById(R.id.door_user_register_end_time_text);
        ImageButton startTimeBtn = (ImageButton) findViewById(R.id.door_user_register_start_time);
        startTimeBtn.setOnClickListener(timeClickListener);
        ImageButton endTimeBtn = (ImageButton) findViewById(R.id.door_user_register_end_time);
        endTimeBtn.setOnClickListener(timeClickListener);

        ToggleButton monBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        monBtn.setOnClickListener(weekdayClickListener);
        ToggleButton tueBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        tueBtn.setOnClickListener(weekdayClickListener);
        ToggleButton wedBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        wedBtn.setOnClickListener(weekdayClickListener);
        ToggleButton thuBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        thuBtn.setOnClickListener(weekdayClickListener);
        ToggleButton friBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        friBtn.setOnClickListener(weekdayClickListener);
        ToggleButton satBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        satBtn.setOnClickListener(weekdayClickListener);
        ToggleButton sunBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);
        sunBtn.setOnClickListener(weekdayClickListener);

        sendButton = (Button) findViewById(R.id.door_user_register_send_btn);

        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.door_user_register_detail_layout);
        // Period, time and weekday fields start hidden and appear only after the guest button is
        // tapped.
        detailLayout.setVisibility(View.GONE);

        // Replaces topLeftClickListener set above on the same button, so leaving through the back
        // button reports RESULT_OK before finishing.
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // Disabled before validation so a second tap can't start a second request; it is
                // re-enabled on validation failure here or by requestAddUser's callbacks.
                sendButton.setEnabled(false);

                if(validateInput()) {
                    AddUserData data = buildAddUserData();
                    requestAddUser(data);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    private void formatPhoneInput(String numberString) {
        // Falls back to the device's country code when none was chosen from the list.
        if (countryCode == null || countryCode.equals(""))
            countryCode = AppUtils.getMobileCountryCode(this);

        try {
            // Returns when the text is exactly what this method last wrote; the setText below
            // re-enters through phoneTextWatcher with that same text, and this check ends the
            // loop.
            if ( numberString.equals(lastFormattedPhone) ) return;

            lastFormattedPhone = numberString;
            String number = AppUtils.getPhoneNumOnly(numberString);

            // The formatNumber overload taking a country code needs API 21, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lastFormattedPhone = PhoneNumberUtils.formatNumber(number, countryCode);
            } else {
                lastFormattedPhone = PhoneNumberUtils.formatNumber(number);
            }

            phoneInput.setText(lastFormattedPhone);
            // Puts the cursor after the last character so typing continues at the end of the
            // formatted number.
            phoneInput.setSelection(phoneInput.getText().length());

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a seven-character mask from the weekday toggles, Sunday first: Monday and Friday
     * checked give "0100010", and none checked gives "0000000".
     */
    protected String getWeekdayString() {
        ToggleButton monBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tueBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wedBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thuBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton friBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton satBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sunBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);

        String sunStr = sunBtn.isChecked() ? "1" : "0";
        String monStr = monBtn.isChecked() ? "1" : "0";
        String tueStr = tueBtn.isChecked() ? "1" : "0";
        String wedStr = wedBtn.isChecked() ? "1" : "0";
        String thuStr = thuBtn.isChecked() ? "1" : "0";
        String friStr = friBtn.isChecked() ? "1" : "0";
        String satStr = satBtn.isChecked() ? "1" : "0";

        String result = "";
        result += sunStr;
        result += monStr;
        result += tueStr;
        result += wedStr;
        result += thuStr;
        result += friStr;
        result += satStr;

        return result;
    }

    /**
     * Both the country numbers and the parsed phone numbers must match; Long.valueOf drops leading
     * zeros, so "0101" and "101" count as the same, and a string that isn't a plain number throws
     * NumberFormatException.
     */
    protected boolean isSamePhone(int localNum1, String phone1, int localNum2, String phone2) {
        long num1 = Long.valueOf(phone1);
        long num2 = Long.valueOf(phone2);

        if (localNum1 == localNum2 && num1 == num2) return true;

        return false;
    }

    protected boolean isPeriodValid() {
        Calendar startDay = (Calendar) startDayText.getTag();
        Calendar endDay = (Calendar) endDayText.getTag();
        Calendar startTime = (Calendar) startTimeText.getTag();
        Calendar endTime = (Calendar) endTimeText.getTag();

        // Any of the four values still without a Calendar tag fails validation.
        if (startDay == null || endDay == null || startTime == null || endTime == null) {
            return false;
        }

        Calendar curCal = Calendar.getInstance();

        DLog.d(String.format(Locale.getDefault(),
                "isPeriodCheck %s %d %s %d %s %d %s %d %s %d",
                SimpleDateFormat.getDateTimeInstance().format(startDay.getTime()), startDay.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endDay.getTime()), endDay.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(startTime.getTime()), startTime.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(endTime.getTime()), endTime.getTimeInMillis(),
                SimpleDateFormat.getDateTimeInstance().format(curCal.getTime()), curCal.getTimeInMillis()));

        // date
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // yyyyMMdd turns each day into an eight-digit number whose numeric order matches calendar
        // order, so plain long comparison checks whole days and ignores the time of day.
        long startDateValue = Long.valueOf(dateSdf.format(startDay.getTimeInMillis()));
        long endDateValue = Long.valueOf(dateSdf.format(endDay.getTimeInMillis()));
        long curDateValue = Long.valueOf(dateSdf.format(curCal.getTimeInMillis()));

        DLog.d("startDateValue = " + startDateValue + " endDateValue = " + endDateValue);

        // A start day after the end day fails; a start day in the past still passes as long as the
        // end day is today or later.
        if (startDateValue > endDateValue) return false;

        if (endDateValue < curDateValue) return false;

        // time
        SimpleDateFormat timeSdf = new SimpleDateFormat("HHmm", Locale.getDefault());

        // HHmm turns a time into a number such as 930 for 09:30 or 1800 for 18:00, ordered the
        // same way as the clock within one day.
        long startTimeValue = Long.valueOf(timeSdf.format(startTime.getTimeInMillis()));
        long endTimeValue = Long.valueOf(timeSdf.format(endTime.getTimeInMillis()));

        DLog.d("startTimeValue = " + startTimeValue + " endTimeValue = " + endTimeValue);

        if (startTimeValue > endTimeValue) return false;

        // Both values are whole numbers and start is not greater than end, so a difference below 1
        // means equal times, which fail; 09:30 to 09:30 gives 0.
        long minute1 = endTimeValue - startTimeValue;

        DLog.d("startTimeValue = " + startTimeValue + " endTimeValue = " + endTimeValue +" minute = " + minute1);

        if (minute1 < 1) return false;

        return true;
    }

    protected boolean isNoWeekdaySelected() {
        String weekday = getWeekdayString();

        // "0000000" is what getWeekdayString returns when no toggle is checked.
        if (weekday.equals("0000000")) {
            return true;
        } else {
            return false;
        }
    }

    private String getAuthorityText() {
        String value = "";

        // Tags are checked in admin, member, guest order and the first true one wins; with no true
        // tag the text stays empty.
        if ( (boolean) adminButton.getTag() ) {
            value = getString(R.string.door_user_register_authority_admin);
        } else if ( (boolean) memberButton.getTag() ) {
            value = getString(R.string.door_user_register_authority_member);
        } else if ( (boolean) guestButton.getTag() ) {
            value = getString(R.string.door_user_register_authority_guest);
        }

        return value;
    }

    protected void showRegisterSuccess(String nickname, String phone, View.OnClickListener closeListener) {
        // The message is the nickname, the phone, the first success text, and the second success
        // text with the authority name put into its format placeholder, all separated by spaces.
        String message = String.format("%s %s %s %s ",
                nickname,
                phone,
                getString(R.string.door_user_register_success_msg1),
                String.format(getString(R.string.door_user_register_success_msg2), getAuthorityText())
        );

        showMessageDialogAlt(message, DialogType.INFORMATION, closeListener);
    }

    protected void dismissDialog() {
        closeMessageDialogAlt();
    }

    protected void showSmsConfirm(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        String message = getString(R.string.door_user_register_sms_send_msg);

        showConfirmDialog(message, DialogType.INFORMATION, okListener, cancelListener);
    }

    /**
     * Closes the confirm dialog opened by showSmsConfirm.
     */
    protected void hideKeyboard() {
        closeConfirmDialog();
    }

    protected void confirmSmsSend(String nickName, String phoneNumber) {
        // The SMS body is the door's user name inside brackets and quotes, followed by the invite
        // text from resources.
        String message = String.format(Locale.getDefault(), "['%s'] %s",
                nickName,
                getString(R.string.door_user_register_sms_send_msg1));

        sendSms(phoneNumber, message);
    }

    protected void resetAuthorityButtons() {
        Button adminBtn = (Button) findViewById(R.id.door_user_register_authority_admin);
        // Paints each authority button with its off colours and off icon; selectAuthority then
        // paints only the chosen one.
        adminBtn.setTextColor(Color.parseColor("#999999"));
        adminBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adminBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_admin_off, 0, 0);

        Button memberBtn = (Button) findViewById(R.id.door_user_register_authority_member);
        memberBtn.setTextColor(Color.parseColor("#999999"));
        memberBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
        memberBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_member_off, 0, 0);

        Button guestBtn = (Button) findViewById(R.id.door_user_register_authority_guest);
        guestBtn.setTextColor(Color.parseColor("#999999"));
        guestBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
        guestBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.door_user_mgt_ico_guest_off, 0, 0);
    }

    protected void selectAuthority(View view) {
        int resId;

        // Sets the three Boolean tags that getUserType and getAuthorityText read; any id other
        // than admin or member is handled as guest.
        if (view.getId() == R.id.door_user_register_authority_admin) {
            resId = R.drawable.door_user_mgt_ico_admin_on;
            adminButton.setTag(true);
            memberButton.setTag(false);
            guestButton.setTag(false);
        } else if (view.getId() == R.id.door_user_register_authority_member) {
            resId = R.drawable.door_user_mgt_ico_member_on;
            adminButton.setTag(false);
            memberButton.setTag(true);
            guestButton.setTag(true);
        } else {
            resId = R.drawable.door_user_mgt_ico_guest_on;
            adminButton.setTag(false);
            memberButton.setTag(false);
            guestButton.setTag(true);
        }

        // Looks the tapped button up again by id and gives it the on colours and the icon chosen
        // above.
        Button btn = (Button) findViewById(view.getId());
        btn.setTextColor(Color.parseColor("#FFFFFF"));
        btn.setBackgroundColor(Color.parseColor("#999999"));
        btn.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    protected void toggleDetailLayout(View v) {
        // Only the guest button shows the detail layout; admin and member hide it.
        boolean isGuest = v.getId() == R.id.door_user_register_authority_guest;
        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.door_user_register_detail_layout);
        detailLayout.setVisibility(isGuest ? View.VISIBLE : View.GONE);
    }

    private void setDefaultPeriod() {
        // Fills the four tags with today: days from 00:00:00 to 23:59:59 and times from 00:00 to
        // 23:59, then clears every weekday toggle and recolours it.
        Calendar startDayCal = Calendar.getInstance();
        startDayCal.set(startDayCal.get(Calendar.YEAR), startDayCal.get(Calendar.MONTH), startDayCal.get(Calendar.DATE), 0, 0, 0);
        startDayText.setTag(startDayCal);
        setDateText(startDayText, startDayCal);

        Calendar endDayCal = Calendar.getInstance();
        endDayCal.set(endDayCal.get(Calendar.YEAR), endDayCal.get(Calendar.MONTH), endDayCal.get(Calendar.DATE), 23, 59, 59);
        endDayText.setTag(endDayCal);
        setDateText(endDayText, endDayCal);

        Calendar startTimeCal = Calendar.getInstance();
        startTimeCal.set(startTimeCal.get(Calendar.YEAR), startTimeCal.get(Calendar.MONTH), startTimeCal.get(Calendar.DATE), 0, 0, 0);
        startTimeText.setTag(startTimeCal);
        setTimeText(startTimeText, startTimeCal);

        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.set(endTimeCal.get(Calendar.YEAR), endTimeCal.get(Calendar.MONTH), endTimeCal.get(Calendar.DATE), 23, 59, 59);
        endTimeText.setTag(endTimeCal);
        setTimeText(endTimeText, endTimeCal);

        ToggleButton monBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_mon);
        ToggleButton tueBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_tue);
        ToggleButton wedBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_wed);
        ToggleButton thuBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_thu);
        ToggleButton friBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_fri);
        ToggleButton satBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sat);
        ToggleButton sunBtn = (ToggleButton) findViewById(R.id.door_user_register_weekday_sun);

        monBtn.setChecked(false);
        tueBtn.setChecked(false);
        wedBtn.setChecked(false);
        thuBtn.setChecked(false);
        friBtn.setChecked(false);
        satBtn.setChecked(false);
        sunBtn.setChecked(false);

        updateWeekdayColor(monBtn);
        updateWeekdayColor(tueBtn);
        updateWeekdayColor(wedBtn);
        updateWeekdayColor(thuBtn);
        updateWeekdayColor(friBtn);
        updateWeekdayColor(satBtn);
        updateWeekdayColor(sunBtn);
    }

    private void updateWeekdayColor(View v) {
        ToggleButton toggleBtn = (ToggleButton) v;

        // Checked toggles get the light text colour and unchecked ones the grey; setDefaultPeriod
        // calls this after clearing the toggles, since setChecked doesn't go through
        // weekdayClickListener.
        if (toggleBtn.isChecked()) {
            toggleBtn.setTextColor(Color.parseColor("#ffffff"));
        } else {
            toggleBtn.setTextColor(Color.parseColor("#828282"));
        }
    }

    private void pickContact() {
        // The Phone CONTENT_URI limits the picker to phone entries, so the returned URI points to
        // a row holding NUMBER.
        Intent contactsPick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactsPick, REQUEST_CONTACT_PICK);
    }

    private void showDatePicker(View v) {
        // Uses the tapped view's Calendar tag when it has one, otherwise today; Calendar months
        // are 0-based, as DatePickerDialog expects.
        Calendar cal = (Calendar) v.getTag();
        if (cal == null) cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog.OnDateSetListener listener;

        // The start calendar button gets startDateSetListener; any other view, meaning the end
        // button, gets endDateSetListener.
        if (v.getId() == R.id.door_user_register_start_day_calendar) {
            listener = startDateSetListener;
        } else {
            listener = endDateSetListener;
        }

        DatePickerDialog datePicker = new DatePickerDialog(DoorUserRegisterActivity.this,
                listener, year, month, day);

        datePicker.show();
    }

    private void showTimePicker(View v) {
        // The picker always opens at the current time, in 12-hour mode since is24HourView is
        // false.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        final TimePickerDialog.OnTimeSetListener listener;

        if (v.getId() == R.id.door_user_register_start_time) {
            listener = startTimeSetListener;
        } else {
            listener = endTimeSetListener;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(DoorUserRegisterActivity.this,
                listener,
                hour, minute,
                false);

        timePickerDialog.show();
    }

    private void setDateText(TextView textView, Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added: month index 2 shows as 03.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String value = String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day);
        textView.setText(value);
    }

    private void setTimeText(TextView textView, Calendar cal) {
        // HOUR_OF_DAY runs 0 to 23, so the text is 24-hour, such as 18:05, although the picker
        // itself is 12-hour.
        String value = String.format(Locale.getDefault(), "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        textView.setText(value);
    }

    private void showCountryCodeList() {
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, countryCodeCallback);
        dialog.show();
    }

    View.OnClickListener warningDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Closes the warning dialog opened by any of the show...Warning methods below.
            closeMessageDialog();
        }
    };

    protected void showPasswordFailWarning() {
        String message = getString(R.string.my_page_password_change_confirm_fail_msg1);

        showMessageDialog(message, DialogType.WARRING, warningDismissListener);
    }

    protected void showAlreadyExistWarning() {
        String message = getString(R.string.door_user_register_exist_msg);

        showMessageDialog(message, DialogType.WARRING, warningDismissListener);
    }

    protected void showLocalNumberWarning() {
        String message = getString(R.string.door_user_register_phone_msg);

        showMessageDialog(message, DialogType.WARRING, warningDismissListener);
    }

    /**
     * Uses the same message as the country-number warning; validateInput shows it for empty text,
     * text with no digits left, or the user's own number.
     */
    protected void showPhoneNumberWarning() {
        String message = getString(R.string.door_user_register_phone_msg);

        showMessageDialog(message, DialogType.WARRING, warningDismissListener);
    }

    protected void showAuthorityEditWarning() {
        String message = getString(R.string.door_user_mgt_authority_edit_check);

        showMessageDialog(message, DialogType.WARRING, warningDismissListener);
    }

    View.OnClickListener smsSendConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Closes the success dialog before asking whether to send an SMS invite.
            dismissDialog();
            showSmsConfirm(smsSendYesListener, smsSendNoListener);

        }
    };

    View.OnClickListener smsSendYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            hideKeyboard();

            // Compares country numbers to choose the format: the app's own country keeps the
            // number as typed, while another one gets a plus sign and its number in front, so 44
            // and "123456" give "+44123456".
            int appLocalNum = AppUtils.getCountryNumberInt(v.getContext());
            int localNum = AppUtils.getPhoneLocNumOnly(localNumberText.getText().toString());
            String phoneNum = phoneInput.getText().toString();

            if (appLocalNum != localNum) {
                phoneNum = String.format(Locale.getDefault(), "+%d%s", localNum, phoneNum);
            }

            confirmSmsSend(doorPermission.getUserName(), phoneNum);

            // Clears and refocuses the phone field for the next number; the No branch does the
            // same.
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    };

    View.OnClickListener smsSendNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            hideKeyboard();

            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    };

    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each showing its warning: empty
        // country number, empty phone text, no digits left, the user's own number, then for guests
        // the period and the weekdays.
        if (localNumberText.getText().toString().equals("")) {
            showLocalNumberWarning();
            return false;
        }

        if (phoneInput.getText().toString().equals("")) {
            showPhoneNumberWarning();
            return false;
        }

        int localNumInt = AppUtils.getPhoneLocNumOnly(localNumberText.getText().toString());
        String phoneNum = AppUtils.getPhoneNumOnly(phoneInput.getText().toString());

        if (phoneNum.equals("")) {
            showPhoneNumberWarning();
            return false;
        }

        // Refuses a number whose country number and parsed phone equal those of userModel.
        if (isSamePhone(userModel.getPhoneLocalNum(), userModel.getPhoneNum(), localNumInt, phoneNum)) {
            showPhoneNumberWarning();
            return false;
        }

        // Only guests, user type 2, are checked for period and weekdays, because only they use the
        // detail fields.
        if (getUserType() == 2) {
            if (!isPeriodValid()) {
                showAuthorityEditWarning();
                return false;
            }

            if (isNoWeekdaySelected()) {
                showAuthorityEditWarning();
                return false;
            }
        }

        return true;
    }

    private AddUserData buildAddUserData() {
        AddUserData data = new AddUserData();
        data.setPhoneLocNum(AppUtils.getPhoneLocNumOnly(localNumberText.getText().toString()));
        data.setPhoneNum(AppUtils.getPhoneNumOnly(phoneInput.getText().toString()));
        data.setDoorId(doorPermission.getDoorId());
        data.setUserType(getUserType());

        // Guests send their chosen days and times; start 09:30 and end 18:00 give "09301800",
        // which Integer.valueOf turns into 9301800, dropping the leading zero.
        if (data.getUserType() == 2) {
            Calendar startDay = (Calendar) startDayText.getTag();
            Calendar endDay = (Calendar) endDayText.getTag();
            Calendar startTime = (Calendar) startTimeText.getTag();
            Calendar endTime = (Calendar) endTimeText.getTag();

            // periodFr is the start day at 00:00:00 and periodTo the end day at 23:59:59, both in
            // epoch milliseconds.
            data.setPeriodFr(startDay.getTimeInMillis());
            data.setPeriodTo(endDay.getTimeInMillis());
            data.setAllowedTime(Integer.valueOf(String.format(Locale.getDefault(),
                    "%02d%02d%02d%02d",
                    startTime.get(Calendar.HOUR_OF_DAY),
                    startTime.get(Calendar.MINUTE),
                    endTime.get(Calendar.HOUR_OF_DAY),
                    endTime.get(Calendar.MINUTE))));
            data.setAccessWeek(getWeekdayString());
        } else {
            // Admins and members get access from now until the fixed end date built here, with
            // allowed time 2359 and the weekday mask as it stands; Calendar.set with three fields
            // keeps the current time of day.
            Calendar endDay = Calendar.getInstance();
            endDay.set(2050, Calendar.DECEMBER, 31);

            data.setPeriodFr(System.currentTimeMillis());
            data.setPeriodTo(endDay.getTimeInMillis());
            data.setAllowedTime(2359);
            data.setAccessWeek(getWeekdayString());
        }

        return data;
    }

    private int getUserType() {
        // Admin gives 0, member 1 and guest 2, checked in that order; with no true tag the result
        // is -1, which buildAddUserData sends through its non-guest branch.
        int userType = -1;

        if ((boolean) adminButton.getTag()) {
            userType = 0;
        } else if ((boolean) memberButton.getTag()) {
            userType = 1;
        } else if ((boolean) guestButton.getTag()) {
            userType = 2;
        }

        return userType;
    }

    private void requestAddUser(final AddUserData data) {
        // Progress stays on until one of the two callbacks hides it.
        showProgress();

        ApiServer20.ICallbackApiServer20 callback = new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess( Object result ) {
                AddUser.Response res = (AddUser.Response) result;

                // SUCCESS clears the field and opens the end screen, ERROR_ALREADY_EXIST warns
                // that the number is already registered, and any other result type only hides
                // progress and re-enables send.
                switch(res.getResultType()) {
                    case SUCCESS:
                        phoneInput.setText("");
                        phoneInput.requestFocus();
                        openRegisterEnd(data);
                    break;

                    case ERROR_ALREADY_EXIST:
                        showAlreadyExistWarning();
                    break;
                }

                hideProgress();
                sendButton.setEnabled(true);
            }

            @Override
            public void onFail( String message ){
                hideProgress();
                sendButton.setEnabled(true);

                // Shows the failure message from the server, with no dismiss listener.
                showMessageDialog(message, DialogType.WARRING, null);
            }
        };

        ApiServer20.getInstance(this, KAppInfo.getAppType()).addUser(data, callback);
    }

    private void openRegisterEnd(AddUserData data) {
        // Passes the door and the data just sent; the result returns as request code 100 in
        // onActivityResult.
        Intent intent = new Intent(this, DoorUserRegisterEndActivity.class);
        intent.putExtra("CurrentDoor", doorPermission);
        intent.putExtra("AddUserData", data);
        startActivityForResult(intent, 100);
    }

    private boolean isFingerprintAvailable() {
        // Fingerprint needs API 23, the USE_FINGERPRINT permission and detected hardware; if any
        // is missing, authenticateUser falls back to the PIN dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fmnManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (!fmnManager.isHardwareDetected()) {
                // Device doesn't support fingerprint authentication
                return false;
            }
        }

        return true;
    }

    private void authenticateUser() {
        // Fingerprint is tried only when the app setting allows it and isFingerprintAvailable
        // passes.
        if (AppInfo.getInstance(getApplicationContext()).getFingerprintUse() && isFingerprintAvailable()) {
            showFingerprintConfirm();
        } else {
            showPasswordConfirm();
        }
    }

    private void showFingerprintConfirm() {
        final FingerPrintConfirmDialog fingerPrintDialog = new FingerPrintConfirmDialog(this);
        fingerPrintDialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean result) {
                // On success the dialog closes after 1300 ms and the screen stays usable; a false
                // result does nothing here, so the dialog stays open.
                if (result) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerPrintDialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling closes the whole screen with RESULT_CANCELED, while choosing the
                // password swaps to the PIN dialog.
                fingerPrintDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                fingerPrintDialog.dismiss();
                showPasswordConfirm();
            }
        });
        fingerPrintDialog.show();
    }

    private void showPasswordConfirm()
    {
        // Kept in a field so verifyPassword4's callback can close it once the server accepts the
        // PIN.
        passwordConfirmDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String pinCode) {
                verifyPassword4(pinCode);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordConfirmDialog.show();
    }

    private void verifyPassword4(String pinCode) {
        showProgress();

        ApiServer20.ICallbackApiServer20 callback = new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess( Object data ){
                VerifyPassword.Response res = (VerifyPassword.Response) data;

                // Only SUCCESS closes the PIN dialog; any other result, or a failed call, shows
                // the password warning and leaves the dialog open for another try.
                if ( res.getResultType() == ResultType.SUCCESS ) {
                    passwordConfirmDialog.close();
                }
                else {
                    showPasswordFailWarning();
                }

                hideProgress();
            }

            @Override
            public void onFail( String message ){
                hideProgress();
                showPasswordFailWarning();
            }
        };

        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(pinCode, callback);
    }
}
