/*
 * Shows a form that registers a temporary door key for the door passed in the launching intent,
 * with a name plus a start and end date and time. On entry the user may first have to pass a
 * fingerprint or password check, and then a one-time guide dialog, before working with the form.
 * Each picker stores its chosen Calendar in the tag of its TextView. Validation and request
 * building later read those four tags back and merge the date of one with the hour and minute of
 * another. A valid send posts the data to the server and opens the end screen with request code
 * 100, and a "home" result from that screen is passed back to this activity's caller. Every click
 * handler shares one debounce timestamp.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.TempUserRegisterGuideCheckDialog;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DoorUserTempRegisterActivity extends BaseActivity {

    /**
     * Elapsed-time stamp of the last accepted click, shared by every listener in this activity. A
     * click on any control within 1000 ms of an accepted click on another control is dropped too.
     */
    private long lastClickTime = 0;

    /**
     * Door taken from the "CurrentDoor" intent extra. Its id goes into the register request, and
     * the whole model is forwarded to the end screen.
     */
    private PermissionRelatedDataModel currentDoorModel;
    // 화면 상단 구성요소
    protected ImageView leftMenuButton;

    // 콤포넌트 정의 부분
    protected EditText nameEdit;                    // 이름
    protected ImageButton nameDeleteButton;         // 이름삭제버튼
    protected TextView periodFromDateText;          // 시작날짜
    protected TextView periodFromTimeText;          // 시작시간
    protected TextView periodEndDateText;           // 끝날짜
    protected TextView periodEndTimeText;           // 끝시간
    protected Button sendButton;                    // 전송 버튼

    /**
     * Attached to the top-left button in bindViews. Later in that same method another listener is
     * set on the same button and replaces this one, so the one that finishes with RESULT_OK is
     * what runs.
     */
    View.OnClickListener topMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 연속 클릭 방지 로직 begin
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 연속 클릭 방지 로직 end
            if(v.getId() == R.id.top_menu_left_button) // 왼쪽 상단 버튼
            {
                finish();
            }
        }
    };

    /**
     * Routes the click to showDatePickerFor, which uses the clicked view's id to choose between
     * the start and end date listeners.
     */
    View.OnClickListener datePickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 연속 클릭 방지 로직 begin
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 연속 클릭 방지 로직 end
            showDatePickerFor(v);
        }
    };

    /**
     * Routes the click to showTimePickerFor, which uses the clicked view's id to choose between
     * the start and end time listeners.
     */
    View.OnClickListener timePickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 연속 클릭 방지 로직 begin
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 연속 클릭 방지 로직 end
            showTimePickerFor(v);
        }
    };

    // 연속클릭방지 & No operation
    View.OnClickListener noOpClickListener = new View.OnClickListener() {

        // Only updates the shared timestamp, so a view with this listener swallows its click and
        // also blocks every other control for the next second.
        @Override
        public void onClick(View v) {
            // 연속 클릭 방지 로직 begin
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 연속 클릭 방지 로직 end
        }
    };

    // From - DatePicker Set
    DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // The month arrives zero-based from the picker and is stored unchanged. The time is
            // forced to 00:00:00, but later code reads only the year, month and day from this tag.
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            periodFromDateText.setTag(calendar);
            setDateText(periodFromDateText, calendar);
        }
    };

    // End - DatePicker Set
    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // The time of day here is 23:59:59, yet only the year, month and day of this tag are
            // ever read. The end hour and minute come from the end time tag.
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            periodEndDateText.setTag(calendar);
            setDateText(periodEndDateText, calendar);
        }
    };

    // From - TimePicker Set
    TimePickerDialog.OnTimeSetListener fromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar todayCalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // Today's date is paired with the picked hour and minute. The five-argument set leaves
            // the seconds from the current time, but readers of this tag use only HOUR_OF_DAY and
            // MINUTE.
            calendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH),
                    todayCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            periodFromTimeText.setTag(calendar);
            setTimeText(periodFromTimeText, calendar);
        }
    };

    // To - TimePicker Set
    TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar todayCalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // Same as the start time: only the hour and minute of this tag matter downstream, and
            // the date part is always today.
            calendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH),
                    todayCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            periodEndTimeText.setTag(calendar);
            setTimeText(periodEndTimeText, calendar);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_user_temp_register);

        Intent sendIntent = getIntent();
        // The cast needs a PermissionRelatedDataModel under "CurrentDoor". The door id is read
        // from it right away, so the extra has to be present when this activity starts.
        currentDoorModel = (PermissionRelatedDataModel)sendIntent.getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoorModel.getDoorId();

        // 콤포넌트 바인딩 & 로직설정
        bindViews();

        // 키위서버에 로그인하고 설정의 잠금설정을 쓰는 경우
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO
                && AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()) {
            // Fingerprint or password success leads to showTempUserGuide, and cancelling either
            // dialog finishes with RESULT_CANCELED. So the form is reached only after
            // authentication in this branch.
            authenticateUser();
        } else {
            showTempUserGuide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by openEndScreen, so only results from the end screen are
        // handled here.
        if (requestCode == 100) {
            // Only an OK result whose action is "home" is passed on. The same intent becomes this
            // activity's result, so the caller can also return home.
            if (resultCode == RESULT_OK && data.getAction().equals("home")) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    // 콤포넌트 바인딩
    private void bindViews() {
        // 상단바 부분
        leftMenuButton = findViewById(R.id.top_menu_left_button);

        // This listener is overwritten further down in this method by the one that sets RESULT_OK
        // before finishing.
        leftMenuButton.setOnClickListener(topMenuClickListener);

        // 이름
        nameEdit = findViewById(R.id.door_user_temp_register_name_text);
        nameDeleteButton = findViewById(R.id.door_user_temp_register_name_del_btn);

        // 시작-끝 날짜시간
        periodFromDateText = findViewById(R.id.door_user_temp_register_period_from_date_text);
        periodFromTimeText = findViewById(R.id.door_user_temp_register_period_from_time_text);
        periodEndDateText = findViewById(R.id.door_user_temp_register_period_end_date_text);
        periodEndTimeText = findViewById(R.id.door_user_temp_register_period_end_time_text);

        // Each calendar icon opens the picker for one fixed field directly, without the id
        // dispatch used by showDatePickerFor and showTimePickerFor.
        findViewById(R.id.door_user_temp_register_period_from_date_calendar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 연속 클릭 방지 로직 begin
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // 연속 클릭 방지 로직 end
                        showFromDatePicker();
                    }
                });
        findViewById(R.id.door_user_register_period_from_time_calendar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 연속 클릭 방지 로직 begin
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // 연속 클릭 방지 로직 end
                        showFromTimePicker();
                    }
                });
        findViewById(R.id.door_user_temp_register_period_end_date_calendar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 연속 클릭 방지 로직 begin
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // 연속 클릭 방지 로직 end
                        showEndDatePicker();
                    }
                });
        findViewById(R.id.door_user_temp_register_period_end_time_calendar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 연속 클릭 방지 로직 begin
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // 연속 클릭 방지 로직 end
                        showEndTimePicker();
                    }
                });

        // 전송버튼
        sendButton = findViewById(R.id.door_user_temp_register_send_btn);

        // setOnClickListener replaces the earlier topMenuClickListener, so the back button
        // finishes with RESULT_OK rather than with no result.
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 연속 클릭 방지 로직 begin
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 연속 클릭 방지 로직 end

                setResult(RESULT_OK);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 연속 클릭 방지 로직 begin
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 연속 클릭 방지 로직 end

                if (validateInput()) {
                    registerTmpDoorKey2(buildTmpDoorKeyData());
                }
            }
        });
    }

    // 기간 디폴트값 설정
    private void setDefaultPeriod() {
        // 시작 날짜
        Calendar fromDateCal = Calendar.getInstance();
        // Fills all four tags so the period check finds no null. The default window runs from
        // today 00:00 to today 23:59, which spans 1439 minutes and passes the five-minute rule for
        // the rest of the day.
        fromDateCal.setTimeInMillis(System.currentTimeMillis());

        fromDateCal.set(fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH),
                fromDateCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        periodFromDateText.setTag(fromDateCal);
        setDateText(periodFromDateText, fromDateCal);

        // 끝 날짜
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTimeInMillis(System.currentTimeMillis());

        endDateCal.set(endDateCal.get(Calendar.YEAR), endDateCal.get(Calendar.MONTH),
                endDateCal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        periodEndDateText.setTag(endDateCal);
        setDateText(periodEndDateText, endDateCal);

        // 시작 시간
        Calendar fromTimeCal = Calendar.getInstance();
        fromTimeCal.setTimeInMillis(System.currentTimeMillis());

        fromTimeCal.set(fromTimeCal.get(Calendar.YEAR), fromTimeCal.get(Calendar.MONTH),
                fromTimeCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // The date part of the time tags is ignored later. This one contributes only 00:00 as the
        // start hour and minute.
        periodFromTimeText.setTag(fromTimeCal);
        setTimeText(periodFromTimeText, fromTimeCal);

        // 끝 시간
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTimeInMillis(System.currentTimeMillis());

        endTimeCal.set(endTimeCal.get(Calendar.YEAR), endTimeCal.get(Calendar.MONTH),
                endTimeCal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        periodEndTimeText.setTag(endTimeCal);
        setTimeText(periodEndTimeText, endTimeCal);
    }

    // 이름이 입력되었는지 체크
    protected boolean handleRootDetection() {
        // Passes for any non-empty text. A name made only of spaces counts as entered, because it
        // is compared only against "".
        return !nameEdit.getText().toString().equals("");
    }

    // 시작-끝 기간이 유효한지 체크
    protected boolean stopSmartEvsaToService() {
        // Tags stay null until a picker listener or setDefaultPeriod sets them. If any of the four
        // is null, the method falls through and returns false at the end.
        Calendar startDateCal = (Calendar)periodFromDateText.getTag();
        Calendar endDateCal = (Calendar)periodEndDateText.getTag();
        Calendar startTimeCal = (Calendar) periodFromTimeText.getTag();
        Calendar endTimeCal = (Calendar) periodEndTimeText.getTag();

        if( startDateCal != null && endDateCal != null && startTimeCal != null && endTimeCal != null) {
            // Both gap lines are debug logs and do not affect the result.
            DLog.d( " startDate gap second = " + (int)(System.currentTimeMillis() - startDateCal.getTimeInMillis())/1000);
            DLog.d( " endDate gap second = " + (int)(System.currentTimeMillis() - endDateCal.getTimeInMillis())/1000);

            Calendar canFrontSideOpenCal = Calendar.getInstance();
            // The start instant combines the date from the date tag with the hour and minute from
            // the time tag, at second 0. The end instant below does the same at second 59.
            canFrontSideOpenCal.set(startDateCal.get(Calendar.YEAR), startDateCal.get(Calendar.MONTH),
                    startDateCal.get(Calendar.DAY_OF_MONTH), startTimeCal.get(Calendar.HOUR_OF_DAY), startTimeCal.get(Calendar.MINUTE), 0);

            Calendar canFrontSideClosedCal = Calendar.getInstance();
            canFrontSideClosedCal.set(endDateCal.get(Calendar.YEAR), endDateCal.get(Calendar.MONTH),
                    endDateCal.get(Calendar.DAY_OF_MONTH), endTimeCal.get(Calendar.HOUR_OF_DAY), endTimeCal.get(Calendar.MINUTE), 59);

            Calendar currentCal = Calendar.getInstance();

            DLog.d( String.format( Locale.getDefault(), "isPeriodCheck %s %d %s %d %s %d",
                    SimpleDateFormat.getDateTimeInstance().format(canFrontSideOpenCal.getTime()), canFrontSideOpenCal.getTimeInMillis(),
                    SimpleDateFormat.getDateTimeInstance().format(canFrontSideClosedCal.getTime()), canFrontSideClosedCal.getTimeInMillis(),
                    SimpleDateFormat.getDateTimeInstance().format(currentCal.getTime()), currentCal.getTimeInMillis()));

            // Whole minutes between start and end, with the division truncating. Example: 10:00:00
            // to 10:04:59 is 299 seconds, giving 4 minutes, which is rejected. 10:00:00 to
            // 10:05:59 gives 5 and passes. An end before the start gives a negative count and is
            // also rejected.
            long minute = ((canFrontSideClosedCal.getTimeInMillis() - canFrontSideOpenCal.getTimeInMillis())/(1000*60));

            DLog.d( String.format( Locale.getDefault(), "isPeriodCheck %s %d %s %d %s %d minute = %d",
                    SimpleDateFormat.getDateTimeInstance().format(canFrontSideOpenCal.getTime()), canFrontSideOpenCal.getTimeInMillis(),
                    SimpleDateFormat.getDateTimeInstance().format(canFrontSideClosedCal.getTime()), canFrontSideClosedCal.getTimeInMillis(),
                    SimpleDateFormat.getDateTimeInstance().format(currentCal.getTime()), currentCal.getTimeInMillis(), minute));

            // 분비교로 시작시간과 마침시간의 간격이 5분 이상인지 체크
            if( minute < 5 )
            {
                return false;
            }

            DLog.d("isPeriodCheck 2");

            // Formatting as yyyyMMddHHmm gives a number whose order matches time order, so the
            // comparison works to the minute. An end of 18:30 today still passes while the clock
            // reads 18:30 and fails from 18:31.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

            long canFrontSideClosedTime = Long.valueOf(s.format(canFrontSideClosedCal.getTimeInMillis()));
            long currentTime = Long.valueOf(s.format(currentCal.getTimeInMillis()));

            DLog.d("periodToTime = " + canFrontSideClosedTime + " currentTime = " + currentTime);

            // Only the end is checked against now. A start already in the past is accepted as long
            // as the end has not passed.
            if( canFrontSideClosedTime < currentTime)
                return false;

            DLog.d("isPeriodCheck 3");

            return true;
        }
        return false;
    }

    protected void bindKService() {

        // Closes the alternate message dialog shown through the base activity.
        closeMessageDialogAlt();
    }

    protected void showSmsSendDialog(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Asks, with an information-style confirm dialog, whether to send the SMS. The caller
        // supplies what the positive and negative buttons do.
        showConfirmDialog(getString(R.string.door_user_register_sms_send_msg), DialogType.INFORMATION, positiveListener, negativeListener);
    }

    protected void onRetryRequested() {
        closeConfirmDialog();
    }

    protected void sendSmsNotice(String name, String phoneNumber) {
        // The message is the name in brackets and quotes followed by the notice text. For a name
        // Kim it begins "['Kim'] ".
        String message = String.format(Locale.getDefault(), "['%s'] %s", name,
                getString(R.string.door_user_register_sms_send_msg1));
        sendSms(phoneNumber, message);
    }

    // 시작 날짜와 끝 날짜의 DateTime을 설정하기 위해서 DatePicker Dialog를 보여주는 메소드
    private void showDatePickerFor(View view) {
        // The clicked view's own tag is read. If no Calendar was stored there, the picker opens on
        // today's date.
        Calendar today = (Calendar) view.getTag();
        if (today == null) {
            today = Calendar.getInstance();
        }

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = null;

        // Only the view with this id gets the start listener. Any other view, whatever its id,
        // sets the end date.
        if (view.getId() == R.id.door_user_register_start_day_calendar) dateSetListener = fromDateSetListener;
        else dateSetListener = endDateSetListener;

        // DatePickerDialog takes the month zero-based, which matches Calendar.MONTH, so no
        // adjustment is needed.
        new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth).show();
    }

    private void showFromDatePicker() {
        // Reopens on the start date chosen before, or on today if none was stored yet.
        Calendar today = (Calendar) periodFromDateText.getTag();
        if (today == null) {
            today = Calendar.getInstance();
        }

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = fromDateSetListener
                ;

        new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth).show();
    }

    private void showEndDatePicker() {
        // Reopens on the end date chosen before, or on today if none was stored yet.
        Calendar today = (Calendar) periodEndDateText.getTag();
        if (today == null) {
            today = Calendar.getInstance();
        }

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = endDateSetListener
                ;

        new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth).show();
    }

    private void showTimePickerFor(View view) {
        // Unlike the date pickers, the time pickers always open at the current time, not at a
        // stored value.
        Calendar today = Calendar.getInstance();
        int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = null;

        if (view.getId() == R.id.door_user_register_period_from_time_calendar) timeSetListener = fromTimeSetListener;
        else timeSetListener = endTimeSetListener;

        // The false argument shows the picker in 12-hour AM/PM mode. The listener still receives
        // hourOfDay on a 0–23 scale.
        new TimePickerDialog(this, timeSetListener, hourOfDay, minute, false).show();
    }

    private void showFromTimePicker() {
        Calendar today = Calendar.getInstance();
        int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = fromTimeSetListener;

        new TimePickerDialog(this, timeSetListener, hourOfDay, minute, false).show();
    }

    private void showEndTimePicker() {
        Calendar today = Calendar.getInstance();
        int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = endTimeSetListener;

        new TimePickerDialog(this, timeSetListener, hourOfDay, minute, false).show();
    }

    private void setDateText(TextView dateText, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added for display. Example: March is MONTH 2
        // and is shown as "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero padding keeps the field widths fixed. Year 2000, month 7, day 4 shows as
        // "2000.07.04".
        dateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    private void setTimeText(TextView timeText, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The text uses the 24-hour clock even though the picker is 12-hour. For example, 9:05 PM
        // shows as "21:05".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }

    protected void showPasswordMismatch() {
        // Each warning below uses the warning dialog type and warningOkClickListener, which only
        // closes the message.
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, warningOkClickListener);
    }

    protected void showNameRequired() {
        showMessageDialog(getString(R.string.door_user_temp_register_name_hint), DialogType.WARRING, warningOkClickListener);
    }

    protected void showPeriodInvalid() {
        showMessageDialog(getString(R.string.door_user_mgt_authority_edit_check), DialogType.WARRING, warningOkClickListener);
    }

    /**
     * Subject to the shared debounce, so an OK tap within a second of the send tap is ignored and
     * has to be repeated.
     */
    View.OnClickListener warningOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 연속 클릭 방지 로직 begin
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // 연속 클릭 방지 로직 end

            closeMessageDialog();
        }
    };

    /**
     * The name is checked first. When it is missing, only the name warning appears and the period
     * is not evaluated.
     */
    private boolean validateInput() {
        boolean metRequired = handleRootDetection();
        if (!metRequired) {
            showNameRequired();
            return false;
        }

        if (stopSmartEvsaToService() == false)
        {
            showPeriodInvalid();
            return false;
        }

        return true;
    }

    private RegisterTmpDoorKeyData buildTmpDoorKeyData() {
        // All four tags are non-null here only because validateInput has passed;
        // stopSmartEvsaToService returns false when any tag is missing.
        Calendar tmpDateCal = (Calendar)periodFromDateText.getTag();
        Calendar tmpDateCal2 = (Calendar)periodEndDateText.getTag();
        Calendar tmpTimeCal = (Calendar) periodFromTimeText.getTag();
        Calendar tmpTimeCal2 = (Calendar) periodEndTimeText.getTag();

        // The start is rebuilt the same way as in the period check, with the date from the date
        // tag, the hour and minute from the time tag, and seconds 0.
        Calendar periodFrom = Calendar.getInstance();
        periodFrom.set(tmpDateCal.get(Calendar.YEAR), tmpDateCal.get(Calendar.MONTH),
                tmpDateCal.get(Calendar.DAY_OF_MONTH), tmpTimeCal.get(Calendar.HOUR_OF_DAY), tmpTimeCal.get(Calendar.MINUTE), 0);

        // The end is sent with seconds 0, while the period check used second 59. An end of 18:30
        // is therefore sent as 18:30:00.
        Calendar periodTo = Calendar.getInstance();
        periodTo.set(tmpDateCal2.get(Calendar.YEAR), tmpDateCal2.get(Calendar.MONTH),
                tmpDateCal2.get(Calendar.DAY_OF_MONTH), tmpTimeCal2.get(Calendar.HOUR_OF_DAY), tmpTimeCal2.get(Calendar.MINUTE), 0);

        RegisterTmpDoorKeyData tmpDoorKeyData = new RegisterTmpDoorKeyData();
        tmpDoorKeyData.setDoorId(currentDoorModel.getDoorId());
        // Both bounds are sent as epoch milliseconds from the Calendar, which carries the device's
        // default time zone.
        tmpDoorKeyData.setPeriodFr(periodFrom.getTimeInMillis());
        tmpDoorKeyData.setPeriodTo(periodTo.getTimeInMillis());
        tmpDoorKeyData.setTmpDoorKeyName(nameEdit.getText().toString());

        return tmpDoorKeyData;
    }

    private void registerTmpDoorKey2(RegisterTmpDoorKeyData tmpDoorKeyData) {
        showProgress();
        // The server instance is obtained with this activity and the app type, the same way as in
        // verifyPasswordRequest.
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.registerTmpDoorKey(tmpDoorKeyData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RegisterTmpDoorKey.Response response = (RegisterTmpDoorKey.Response)result;
                // Only SUCCESS clears the name and opens the end screen. Any other result type
                // hides the progress and shows the period message.
                switch (response.getResultType()){
                    case SUCCESS:
                        //forward to end screen if success
                        nameEdit.setText("");
                        // The end screen is started for result with code 100, and its return is
                        // handled in onActivityResult.
                        openEndScreen(response.getData());
                        break;
                    default:
                        showPeriodInvalid();
                        break;
                }
                // Runs after either branch, so the progress is hidden whether the key was
                // registered or the warning was shown.
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                // A transport or server failure shows the same period warning as a non-success
                // result.
                showPeriodInvalid();
            }
        });
    }

    /**
     * Kept as a field so that the password check callback can close this dialog once the server
     * accepts the password.
     */
    PasswordConfirmDialog passwordConfirmDialog;

    /**
     * Both the door and the returned key model are passed as extras under fixed keys for the end
     * screen to read.
     */
    private void openEndScreen(TmpDoorKeyModel tmpDoorKeyData) {
        Intent openEndActivityIntent = new Intent(DoorUserTempRegisterActivity.this, DoorUserTempRegisterEndActivity.class);
        openEndActivityIntent.putExtra("CurrentDoor", currentDoorModel);
        openEndActivityIntent.putExtra("TmpDoorKeyModel", tmpDoorKeyData);
        startActivityForResult(openEndActivityIntent, 100);
    }

    /**
     * Kept as a field so the button handlers can read the checkbox state and dismiss this dialog.
     */
    TempUserRegisterGuideCheckDialog tempUserGuideDialog;
    private void showTempUserGuide() {
        // Shown only until the user confirms it with the box checked. After that the saved flag
        // skips the guide and the form is used directly.
        if( AppInfo.getInstance(getApplicationContext()).getTempUserRegisterGuideConfirm() == false) {
            tempUserGuideDialog = new TempUserRegisterGuideCheckDialog(DoorUserTempRegisterActivity.this, new View.OnClickListener() {
                // 정상 다이얼로그 확인용 버튼
                @Override
                public void onClick(View v) {
                    // 연속 클릭 방지 로직 begin
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // 연속 클릭 방지 로직 end

                    if (tempUserGuideDialog.isGuideChecked()) {
                        AppInfo.getInstance(getApplicationContext()).setTempUserRegisterGuideConfirm(true);
                        tempUserGuideDialog.dismiss();
                    } else {
                        // Pressing OK without checking the box does not keep the user on the form.
                        // The screen closes as cancelled.
                        tempUserGuideDialog.dismiss();

                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }, new View.OnClickListener() {
                // 취소 버튼
                @Override
                public void onClick(View v) {
                    // 연속 클릭 방지 로직 begin
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // 연속 클릭 방지 로직 end

                    tempUserGuideDialog.dismiss();

                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            tempUserGuideDialog.show();
        }
    }

    /**
     * The checks run in order: OS version, then the USE_FINGERPRINT permission, then fingerprint
     * hardware. The first one that fails returns false.
     */
    private boolean isFingerprintAvailable() {
        //SDK Check
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        //Permission Check
        int hasUseFingerprintPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.USE_FINGERPRINT);

        if (hasUseFingerprintPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        //Hardware Check
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // A device without a fingerprint sensor falls back to the password dialog through
            // authenticateUser.
            if(fingerprintManager.isHardwareDetected() == false) {
                return false;
            }
        }

        return true;
    }

    private void authenticateUser() {
        // Fingerprint is offered only when the user has turned it on in the app settings and the
        // device passes isFingerprintAvailable. Otherwise the password dialog is used.
        if(AppInfo.getInstance(getApplicationContext()).getFingerprintUse() && isFingerprintAvailable()) {
            showFingerprintDialog();
        } else {
            showPasswordDialog();
        }
    }

    private void showFingerprintDialog() {

        FingerPrintConfirmDialog dialog = new FingerPrintConfirmDialog(this);
        dialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean success) {
                // When success is false, this callback does nothing, so the dialog is neither
                // dismissed nor replaced.
                if(success) {
                    dialog.dismiss();
                    showTempUserGuide();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                // The user can switch from fingerprint to the password path at any time, and that
                // path ends in the same guide on success.
                dialog.dismiss();
                showPasswordDialog();
            }
        });

        dialog.show();
    }

    private void showPasswordDialog() {
        passwordConfirmDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String inputValue) {
                // Each entered value is sent to the server for checking. The dialog is closed only
                // after a successful result.
                verifyPasswordRequest(inputValue);
            }

            @Override
            public void onCancel() {
                // Cancelling the password entry leaves the screen as cancelled, so the form is
                // never reached.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordConfirmDialog.show();
    }

    private void verifyPasswordRequest(String password) {
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {

                VerifyPassword.Response response = (VerifyPassword.Response) result;

                // On SUCCESS the password dialog is closed and the guide flow continues. Any other
                // result type shows the mismatch warning, and this code does not close the
                // password dialog.
                if (response.getResultType() == ResultType.SUCCESS)
                {
                    passwordConfirmDialog.close();
                    showTempUserGuide();
                }
                else
                {
                    showPasswordMismatch();
                }

                // Runs after both branches, so the progress is hidden whether the password matched
                // or not.
                hideProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgress();
                // A failed request is reported to the user as a password mismatch, the same as a
                // wrong password.
                showPasswordMismatch();
            }
        });
    }
}
