/*
 * Runs a phone-number and password login screen. The phone field is formatted for the chosen
 * country, and every button shares one `lastClickTime` so taps less than a second apart are
 * ignored. A login tap starts a chain of asynchronous server calls, each started from the previous
 * callback: version check, access token (fetching a Firebase token first if none is stored), app
 * config, per-door smart settings, user info, NFC id, door permissions and, when an auth code is
 * saved, a temporary door key, ending in `MainActivity`. Progress appears at the version check and
 * is hidden by whichever branch ends the chain. Failures of the token, user-info and
 * door-permission steps show the login fail layout, while the config, NFC and temporary-key steps
 * let the chain continue regardless. Results are written to `AppInfo`, `UserData`, `DoorListData`
 * and `NfcData` for later screens.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.data.smart.SmartEvsaToData;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.VersionAppForceUpdateDialog;
import com.quavolio.evsato.dialog.VersionAppUpdateDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class LoginPhoneNumberActivity extends BaseServiceNotBindActivity {

    /** 국가코드 */
    protected TextView countryCodeText;
    /** 전화번호 */
    protected EditText phoneNumberEdit;
    /** 삭제버튼 */
    protected ImageButton deleteButton;
    /** 비밀번호 */
    protected EditText passwordEdit;
    /** 뭐가 틀린지 알려주는 텍스트 */
    protected RelativeLayout loginFailLayout;
    /** 로그인 버튼 */
    protected Button loginButton;
    /** 회원가입 버튼 */
    protected TextView signupView;
    /** 비밀번호 찾기 버튼 */
    protected TextView findPasswordView;
    /** 초기화면으로 이동 버튼 */
    protected TextView loginChoiceView;
    /** 서버점검중 가이드 레이아웃 */
    protected LinearLayout serverCheckLayout;
    /** 서버점검중 가이드 닫기 버튼 */
    protected ImageView serverCheckClose;
    /** 중복 로그인 가이드 레이아웃 */
    protected LinearLayout otherLoginLayout;
    /** 중복 로그인 가이드 닫기 버튼 */
    protected ImageView otherLoginClose;
    /** 계정중지 가이드 레이아웃 */
    protected LinearLayout accountStopLayout;
    /** 계정중지 가이드 닫기 버튼 */
    protected ImageView accountStopClose;
    /** 비밀번호 변경 가이드 레이아웃 */
    protected LinearLayout passwordChangeLayout;
    /** 비밀번호 변경 가이드 닫기 버튼 */
    protected ImageView passwordChangeClose;

    /** country picker code, name */
    private Button countryDropdownButton;
    /** 서버 접속 안될때 가이드 레이아웃 */
    private LinearLayout serverConnectFailLayout;
    /** 서버 접속 안될때 가이드 닫기 버튼 */
    private ImageView serverConnectFailClose;
    /** 버튼 클릭 이벤트가 일어난 마지막 시간(1000이하 일때 연속작동안됨) */
    private long lastClickTime = 0;
    /** 앱 사용자 정보 */
    private UserModel userModel;
    /** 전화번호 국가코드 동적 변경 PhoneNumberFormaatingTextWatcher용 */
    private String countryIsoCode;

    /**
     * 전화번호 입력용 PhoneNumberFormattingTextWatcher
     */
    PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(AppUtils.getMobileCountryCode(this)) {
        // `super` applies the country formatting first. Then any change, whether typed or set by
        // `fillPhoneNumber`, `clearPhoneNumber` or `changeCountryFormat`, hides the login fail
        // message. The delete button is shown only while the field is non-empty; when empty it is
        // `INVISIBLE`, so it keeps its layout space.
        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            //전화번호 수정시 로그인실패메세지 숨기기
            loginFailLayout.setVisibility(View.GONE);

            //전화번호 삭제 버튼 보이기
            if (s.length() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 비밀번호 입력용 TextWatcher
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Only `afterTextChanged` does work: any password edit hides a previous login fail
        // message, so the message never refers to input the user has since changed.
        @Override
        public void afterTextChanged(Editable s) {
            //비밀번호 수정시 로그인실패메세지 숨기기
            loginFailLayout.setVisibility(View.GONE);
        }
    };

    /** Button Listener */
    View.OnClickListener clickListener = new View.OnClickListener() {

        // The debounce is screen-wide because `lastClickTime` is shared with every other listener
        // in this class. For example, an accepted tap at elapsed 5,000 ms followed by any tap at
        // 5,600 ms is dropped, since 600 < 1000. Only accepted taps update the time.
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is recorded before dispatch. A tap whose view matches none of the branches
            // below, such as `countryCodeText` (which also uses this listener), still blocks taps
            // for the next second.
            lastClickTime = SystemClock.elapsedRealtime();

            // The branches are independent id checks. `initViews` later gives the login, signup
            // and find-password views their own listeners, which replace this one, so in practice
            // it serves the country text, the dropdown and the delete button.
            if (v.getId() == R.id.login_phone_local_dropdown) {
                showCountryCodeDialog();
            }

            if (v.getId() == R.id.login_phone_number_delete_button) {
                clearPhoneNumber();
            }

            if (v.getId() == R.id.login_password_find_view) {
                openFindPassword();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_phone_number);

        initViews();

        // The permission check and auto-fill are posted 100 ms later on the handler of the thread
        // running `onCreate`. By then `initViews` has attached the formatting watcher, so a filled
        // number is formatted and the delete button updated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // When the check returns false nothing is filled here; a later grant reported to
                // `onRequestPermissionsResult` with request code 500 fills the number then.
                if (checkPhoneStatePermission() == false) {
                    return;
                }

                fillPhoneNumber();
            }
        }, 100);
    }

    /**
     * 요청한 권한이 성공이 실패인지 분기작업 처리
     * @param requestCode requestCode
     * @param permissions String[]
     * @param grantResults int[]
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 500 is handled, and only the first result is examined. An empty result
        // array or a denial leaves the field as the user typed it.
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fillPhoneNumber();
            }
        }
    }

    /**
     * 휴대폰번호 자동으로 입력
     */
    private void fillPhoneNumber() {
        // Reading the device number can throw, for instance without the needed permission. The
        // exception is only printed, and the field keeps its current text.
        try {
            phoneNumberEdit.setText(AppUtils.getTelephoneNumber(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 화면을 구성하는 뷰들 Attach */
    private void initViews() {
        countryCodeText = (TextView) findViewById(R.id.login_phone_local_number);
        countryCodeText.setOnClickListener(clickListener);

        // If the country number cannot be read, the exception is swallowed and the text view keeps
        // its layout text, which `login()` later parses.
        try {
            countryCodeText.setText(AppUtils.getCountryNumber(this));
        } catch (Exception e) {
        }

        countryDropdownButton = (Button) findViewById(R.id.login_phone_local_dropdown);
        countryDropdownButton.setOnClickListener(clickListener);

        phoneNumberEdit = (EditText) findViewById(R.id.login_phone_input_text);
        // `TYPE_CLASS_PHONE` brings up the phone keypad; the watcher added next reformats the
        // digits as they are typed.
        phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);

        deleteButton = (ImageButton) findViewById(R.id.login_phone_number_delete_button);
        deleteButton.setOnClickListener(clickListener);

        passwordEdit = (EditText) findViewById(R.id.login_password_text);
        passwordEdit.addTextChangedListener(passwordWatcher);

        loginFailLayout = (RelativeLayout) findViewById(R.id.login_fail_msg_layout);
        // Hidden at start. The two watchers hide it again on every edit, and only failed login
        // steps make it visible.
        loginFailLayout.setVisibility(View.GONE);

        loginButton = (Button) findViewById(R.id.login_action_button);
        loginButton.setOnClickListener(clickListener);

        signupView = (TextView) findViewById(R.id.login_signup_view);
        signupView.setOnClickListener(clickListener);

        findPasswordView = (TextView) findViewById(R.id.login_password_find_view);
        findPasswordView.setOnClickListener(clickListener);

        // This view gets no listener here; its only listener is set further down and opens the
        // first screen.
        loginChoiceView = (TextView) findViewById(R.id.login_choice_view);

        serverCheckLayout = (LinearLayout) findViewById(R.id.guide_server_check_layout);
        serverCheckClose = (ImageView) findViewById(R.id.guide_server_check_close);

        otherLoginLayout = (LinearLayout) findViewById(R.id.guide_other_login_layout);
        otherLoginClose = (ImageView) findViewById(R.id.guide_other_login_close);

        accountStopLayout = (LinearLayout) findViewById(R.id.guide_account_stop_layout);
        accountStopClose = (ImageView) findViewById(R.id.guide_account_stop_close);

        passwordChangeLayout = (LinearLayout) findViewById(R.id.guide_password_change_layout);
        passwordChangeClose = (ImageView) findViewById(R.id.guide_password_change_close);

        serverConnectFailLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailClose = (ImageView) findViewById(R.id.guide_server_connect_fail_close);
        // Closing the connection-failure guide is not debounced and does not touch
        // `lastClickTime`.
        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        // A view keeps only its last click listener, so this replaces the shared `clickListener`
        // set above. The same holds for `signupView` and `findPasswordView` below. Each
        // replacement repeats the one-second debounce on the shared time.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                login();
            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startSignup();
            }
        });

        findPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openFindPassword();
            }
        });

        loginChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startLoginChoice();
            }
        });

        // Closing the server-check guide also finishes the activity, so the user leaves the login
        // screen rather than just dismissing the guide.
        serverCheckClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                serverCheckLayout.setVisibility(View.GONE);
                finish();
            }
        });

        // Closing the account-stop guide only hides it; `handleAction("AccountStop")` already
        // called `ActivityMgt.removeAll` before showing it.
        accountStopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                accountStopLayout.setVisibility(View.GONE);
            }
        });

        otherLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                otherLoginLayout.setVisibility(View.GONE);
            }
        });

        passwordChangeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Local country Change, PhoneNumber 형식 Change
     * @param ioc_code String
     */
    private void changeCountryFormat(String ioc_code) {
        // Returns quietly if called before `initViews` has found the field.
        if (phoneNumberEdit == null) {
            return;
        }

        // The `PhoneNumberFormattingTextWatcher(String)` constructor exists only from API 21.
        // Below that the initial watcher stays, and only the country text in the callback changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //롤리팝 이상에서만 실행한다.
            return;
        }

        // The old watcher must be removed first; otherwise both would rewrite the same text, each
        // with its own country rules.
        phoneNumberEdit.removeTextChangedListener(phoneNumberWatcher);

        // The new watcher is bound to the selected code and repeats the fail-message and
        // delete-button handling of the initial watcher, because the field is replaced by this
        // reference.
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(ioc_code) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                //전화번호 수정시 로그인실패메세지 숨기기
                loginFailLayout.setVisibility(View.GONE);

                //전화번호 삭제 버튼 보이기
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };

        phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);

        // Clearing the field drops a number formatted for the previous country. This also fires
        // the new watcher, which hides the delete button and the fail message.
        phoneNumberEdit.setText("");
    }

    /**
     * 국가 코드 선택 다이얼로그
     */
    private void showCountryCodeDialog() {
        // On selection, the code is kept in `countryIsoCode`, the formatter is rebuilt (which
        // empties the phone field), and the country text that `login()` and `onVersionChecked`
        // parse is replaced with `displayText`.
        new CountryCodeListDialog(this, new CountryCodeListDialog.ICountryCodeListCallback() {
            @Override
            public void onSelectedValue(String ioc_code, String displayText) {
                //국가코드 변화
                countryIsoCode = ioc_code;
                changeCountryFormat(ioc_code);
                //텍스트뷰정상화
                countryCodeText.setText(displayText);
            }
        }).show();
    }

    /** 전화번호 EditText 내용 지우기 */
    private void clearPhoneNumber() {
        // Goes through the watcher, so the delete button and any fail message are hidden as well.
        phoneNumberEdit.setText("");
    }

    /** 비밀번호 찾기 - 웹뷰 */
    protected void openFindPassword() {
        // Passes a title and an address, both from string resources, as the `Title` and `Url`
        // extras. This screen stays on the back stack.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", getString(R.string.button_title_pw_find));
        intent.putExtra("Url", getString(R.string.find_password_link));
        startActivity(intent);
    }

    /** 계정 중지 에러메세지 출력 */
    protected void showAccountStopMessage() {
        showMessageDialog(getString(R.string.login_check_account_stop_msg), DialogType.WARRING, null);
    }

    /**
     * 다른 구글소셜 계정 에러메세지 출력
     * @param account String
     */
    protected void showOtherAccountMessage(final String account) {
        // The dialog is posted 10 ms later on the main looper, so it runs after the current
        // callback, which has just called `hideProgress`, returns.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.login_check_other_account_msg_phone);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * 구글 소셜 계정으로 가입되었다는 에러 메세지 출력
     */
    protected void showGoogleAccountMessage() {
        // Uses the same 10 ms main-looper deferral. It is chosen when the server reports the
        // number registered with the `EVSATO` or `EVSATO_LEGACY` auth type.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_google_success);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }
    /**
     * 네이티브 로그인 프로세스 시작하는 메서드
     * 1) 입력된 값이 있는지 체크
     * 2) 버전체크 프로세스 진행
     */
    private void login() {
        //입력값 체크
        String country = AppUtils.getPhoneLocNumOnlyStr(countryCodeText.getText().toString());
        String phone = AppUtils.getPhoneLocNumOnlyStr(phoneNumberEdit.getText().toString());
        String password = passwordEdit.getText().toString();

        // All three values must be non-empty after `getPhoneLocNumOnlyStr`; otherwise the tap does
        // nothing and shows no message. These checks are all `login()` does with the input, and
        // `onVersionChecked` reads the fields again.
        if (country.equals("") == true || phone.equals("") == true || password.equals("") == true) {
            return;
        }

        // When offline, the connection-failure guide is shown and progress never starts. When
        // online, the version check begins the server chain.
        if (AppUtils.isOnline()) {//네트워크 연결됨
            checkServerVersion();
        } else {//네트워크 연결 안됨
            serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 정상적인 로그인 요청하는 메서드
     * @param country int
     * @param phone String
     * @param password String
     */
    private void requestLogin(final int country, final String phone, final String password) {
        // The token request needs the push token kept in `AppInfo`; an empty string means none has
        // been stored yet.
        String token = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        //이전에 토큰을 발행받았는지 체크
        if (token.equals("")) {
            // The token is fetched asynchronously, saved, and `requestLogin` is re-entered with
            // the same arguments, and the second pass sees the saved token and skips this branch.
            // The failure listener is bound to this activity, so the Task API removes it when the
            // activity stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();

                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);

                    requestLogin(country, phone, password);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    hideProgress();
                    serverConnectFailLayout.setVisibility(View.VISIBLE);
                }
            });

            // Stops this pass; the login request is sent only from the re-entered call once a
            // token exists.
            return;
        }

        //디바이스 정보 수집
        String os_version = Build.VERSION.RELEASE;
        // The app version comes from `AppInfo`; the OS release, maker and model come from `Build`.
        // All of them travel with the token in the `UpdateAppInfoData` sent with the credentials.
        String version = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String manufacturer = Build.MANUFACTURER;
        String modelName = Build.MODEL;

        UpdateAppInfoData appInfoData = new UpdateAppInfoData();
        appInfoData.setDeviceToken(token);
        appInfoData.setOsVer(os_version);
        appInfoData.setAppVer(version);
        appInfoData.settManuf(manufacturer);
        appInfoData.settModel(modelName);

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAccessToken(country, phone, password, appInfoData, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        // Each `ApiServer20` callback receives an `Object`, cast here to the
                        // response type of this request.
                        RequestAccessToken.Response res = (RequestAccessToken.Response) response;

                        switch (res.getResultType()) {
                            case SUCCESS://로그인 성공
                                // On success, fingerprint, auto-login and push are switched on
                                // locally. `loadAppConfig` then overwrites fingerprint and push
                                // with server values if its request succeeds. For example, a
                                // config with `useNoti` 0 ends with push off, while a failed
                                // config leaves both true.
                                AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                                //자동로그인 설정
                                AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                                AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);

                                //다음 로직 실행
                                loadAppConfig();

                                break;
                            case ERROR_AUTH_TYPE://다른타입으로 가입됨
                                // A different auth type ends the chain. The message depends on
                                // `data2`: `EVSATO` and `EVSATO_LEGACY` get the Google-account
                                // message, `GOOGLE` the other-account message, and any other value
                                // no message.
                                hideProgress();

                                switch (res.getData2()) {
                                    case EVSATO_LEGACY:
                                    case EVSATO:
                                        showGoogleAccountMessage();
                                        break;
                                    case GOOGLE://구글
                                        showOtherAccountMessage(res.getData2().toString());
                                        break;
                                    default:
                                        break;
                                }

                                break;
                            default:
                                // Any other result ends the chain with the fail layout; editing
                                // either field hides it again.
                                hideProgress();

                                //에러메세지 처리
                                loginFailLayout.setVisibility(View.VISIBLE);

                                break;
                        }
                    }

                    // A request failure is shown the same way as rejected credentials, and the
                    // chain ends.
                    @Override
                    public void onFail(String serverErrorMessage) {
                        //에러메세지 처리
                        loginFailLayout.setVisibility(View.VISIBLE);

                        hideProgress();
                    }
                });
    }

    /**
     * 서버 버전 체크 API 실행하는 메서드
     */
    private void checkServerVersion() {
        // Progress starts here and is hidden by the branch that ends the chain: a failure branch,
        // a version-check stop, the account-stop check, or the door-permission or temporary-key
        // step just before `finishLogin`.
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestVersionCheck.Response res = (RequestVersionCheck.Response) response;

                        // Any non-success version result is treated like an unreachable server, so
                        // the connection-failure guide appears.
                        if (res.getResultType() != ResultType.SUCCESS) {
                            hideProgress();
                            serverConnectFailLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        //다음 상황 체크
                        onVersionChecked(res);
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        // A failed version request only hides progress; no guide or message is
                        // shown.
                        hideProgress();
                    }
                });
    }

    /**
     * 버전 체크 결과 처리
     * @param response RequestVersionCheck.Response
     */
    private void onVersionChecked(RequestVersionCheck.Response response) {
        VersionCheckModel model = response.getData();
        // The installed version is set on the model before `isForceUpdate` and `isServerCheck` are
        // read.
        model.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        // A forced update takes precedence over a server check, and both stop the chain here. Only
        // when neither applies does login continue.
        if (model.isForceUpdate()) {//앱 강제 업데이트 필요함
            hideProgress();

            handleAction("AppForceUpdate");
        } else if (model.isServerCheck()) {//서버 점검중임
            hideProgress();

            handleAction("ServerCheck");
        } else {
            //다음 상황 이어서 처리 시작
            int county_code = AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString());
            String phone = AppUtils.getPhoneLocNumOnlyStr(phoneNumberEdit.getText().toString());
            String password = passwordEdit.getText().toString();

            // The fields are read again here rather than taken from `login()`, so edits made
            // during the version check are used. The country goes to the token request as an int
            // parsed by `getPhoneLocNumOnly`.
            requestLogin(county_code, phone, password);
        }
    }

    /**
     * 에러처리 함수
     * @param action String
     */
    private void handleAction(String action) {
        // Actions are matched by exact string, and an unknown action does nothing. In this class,
        // `onVersionChecked` issues `AppForceUpdate` and `ServerCheck`, and `loadUserInfo` issues
        // `AccountStop`.
        if (action.equals("AppForceUpdate")) {//앱 강제 업데이트 필요함
            showForceUpdateDialog();
        } else if (action.equals("AppUpdate")) {//앱 업데이트 필요함
            showUpdateDialog();
        } else if (action.equals("ServerCheck")) {//서버 점검중
            serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (action.equals("AccountStop")) {//계정중지 상태
            ActivityMgt.getInstance().removeAll(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 업데이트 - 강제
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    private void showForceUpdateDialog() {
        // The listener reads `forceUpdateDialog` to dismiss it, which works because the field is
        // assigned before `show()` is called and before any click can arrive.
        forceUpdateDialog = new VersionAppForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                forceUpdateDialog.dismiss();

                // 구글플레이 실행
                openPlayStore();
            }
        });

        forceUpdateDialog.show();
    }

    /**
     * 업데이트 - 강제 아님
     */
    VersionAppUpdateDialog updateDialog;
    private void showUpdateDialog() {
        // The first listener dismisses the dialog and opens the store; the second only dismisses
        // it. Both share the one-second debounce with the rest of the screen.
        updateDialog = new VersionAppUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                updateDialog.dismiss();

                // 구글플레이 실행
                openPlayStore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                updateDialog.dismiss();
            }
        });

        updateDialog.show();
    }

    /**
     * 구글플레이 열어주는 메서드
     */
    private void openPlayStore() {
        // The store page is addressed by this app's own package name; a package named a.b gives a
        // URL ending in `details?id=a.b`.
        String url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 사용자 정보 받아오기
     */
    private void loadUserInfo() {
        // This step is reached from `loadAppConfigForDoorList` whether or not that step succeeded;
        // it precedes the NFC and door steps.
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) response;

                        // User info is required: a non-success result or `onFail` shows the fail
                        // layout and ends the chain.
                        if (res.getResultType() != ResultType.SUCCESS) {
                            loginFailLayout.setVisibility(View.VISIBLE);
                            hideProgress();
                            return;
                        }

                        //모델 데이터 생성
                        userModel = res.getData();
                        // `userModel` is kept in the field because `startMainActivity` passes it
                        // to `MainActivity`. It is also stored in `UserData`, with the id and name
                        // in `AppInfo`.
                        UserData.setUserModel(getApplicationContext(), userModel);
                        AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                        //사용자 이름 저장
                        AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());

                        //계정 중지 체크
                        if (userModel.getAccountStop() == 1) {
                            // An `accountStop` value of 1 ends the chain with the account-stop
                            // guide, after the id and name are already saved; any other value
                            // continues to `loadNfcId`.
                            handleAction("AccountStop");
                            hideProgress();

                            return;
                        }

                        //다음 상황 체크
                        loadNfcId(userModel.getUserId());
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        loginFailLayout.setVisibility(View.VISIBLE);

                        hideProgress();
                    }
                });
    }

    /**
     * NFC ID 가져오는 메서드
     * @param userId long
     */
    private void loadNfcId(long userId) {
        // This step is optional: `NfcData` is updated only on `SUCCESS`, and every outcome,
        // `onFail` included, moves on to `loadDoorPermissions`.
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestNfcId.Response res = (RequestNfcId.Response) response;

                        if (res.getResultType() == ResultType.SUCCESS) {
                            NfcData.setNfcId(res.getData());
                        }

                        //다음 상황 체크
                        loadDoorPermissions();
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        //다음 상황 체크
                        loadDoorPermissions();
                    }
                });
    }

    /**
     * doors api 호출
     */
    private void loadDoorPermissions() {
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) response;

                        // Door permissions are required: a non-success result or `onFail` hides
                        // progress and shows the fail layout.
                        if (res.getResultType() != ResultType.SUCCESS) {
                            hideProgress();
                            loginFailLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        //모델 데이터 생성
                        List<PermissionRelatedDataModel> list = res.getData();

                        //즐겨찾기 doorId 가져오기
                        long favoriteDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();

                        // The favourite door id is the one `loadAppConfig` stored when it
                        // succeeded, or whatever `AppInfo` held before. It is given to
                        // `DoorListData` before the list is stored.
                        DoorListData.setFavoritesDoorId(favoriteDoorId);
                        DoorListData.setList(getApplicationContext(), list);

                        //임시도어 존재하는지 체크
                        String authCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();

                        // An empty auth code means no temporary door is pending, so login finishes
                        // here; otherwise the temporary door key is fetched before finishing.
                        if (authCode.equals("")) {
                            hideProgress();

                            //다음 상황 체크
                            finishLogin();
                        } else {
                            loadTempDoorKey(authCode);
                        }
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        hideProgress();

                        //에러메세지 처리
                        loginFailLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 임시도어 가져오는 메서드
     * @param authCode String
     */
    private void loadTempDoorKey(String authCode) {
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) response;

                        // `ERROR_EXPIRED` still stores the returned key in `DoorListData`, just
                        // like `SUCCESS`; any other result stores nothing.
                        if (res.getResultType() == ResultType.SUCCESS || res.getResultType() == ResultType.ERROR_EXPIRED) {
                            TmpDoorKeyModel model = res.getData();
                            DoorListData.setTempDoor(getApplicationContext(), model);
                        }

                        // Every outcome of this last step, including `onFail`, hides progress and
                        // finishes login.
                        hideProgress();

                        //다음 상황 체크
                        finishLogin();
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        hideProgress();

                        //다음 상황 체크
                        finishLogin();
                    }
                });
    }

    /**
     * AppConfig API 호출 접근 권한(로컬, 즐겨찾기) 가져오기
     */
    private void loadAppConfig() {
        // This is the first step after the token and loads server app settings. Each flag arrives
        // as an int where only 1 means true, so a `useNoti` of 2 turns push off.
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAppConfig(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestAppConfig.Response res = (RequestAppConfig.Response) response;

                        // Settings are written to `AppInfo` only on `SUCCESS`; otherwise the
                        // values set in the token step stay. Either way the chain continues to
                        // `loadAppConfigForDoorList`.
                        if (res.getResultType() == ResultType.SUCCESS) {
                            //모델 데이터 생성
                            AppConfigModel data = res.getData();
                            //지문 사용여부
                            boolean useFingerprint = (data.getUseFingerprint() == 1);
                            //노티피케이션 사용 여부
                            boolean useNoti = (data.getUseNoti() == 1);
                            //즐겨찾기 도어 아이디
                            long favDoorId = data.getFavDoorId();
                            //노티 위젯 상용할지 여부
                            boolean notiBarWidgetUse = (data.getUseNotiBarWidget() == 1);
                            //노티 위젯 배경색 타입
                            int notiBarWidgetBackColorType = data.getNotiBarWidgetBackColorType();
                            //위젯 스타일
                            int notiBarWidgetStyle = data.getNotiBarWidgetType();
                            //StyleNfcCard 지원
                            boolean useStyleNfcCard = (data.getUseSmartNfc() == 1);

                            AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
                            appInfo.setFingerprintUse(useFingerprint);
                            appInfo.setPushServiceUse(useNoti);
                            appInfo.setFavoritesDoorId(favDoorId);
                            appInfo.setNotifyWidgetUse(notiBarWidgetUse);
                            appInfo.setNotifyWidgetColor(notiBarWidgetBackColorType);
                            appInfo.setNotifyWidgetStyle(notiBarWidgetStyle);
                            appInfo.setNfcCardUse(useStyleNfcCard);
                        }

                        //다음 상황 체크
                        loadAppConfigForDoorList();
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        //다음 상황 체크
                        loadAppConfigForDoorList();
                    }
                });
    }

    /**
     * 스마트 키위 설정 가져오기 - 도어별
     * @param in_door_id long
     */
    private void loadAppConfigForDoor(final long in_door_id) {
        //도어 아이디별 스마트 기능 셋팅
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAppConfigForDoor(in_door_id, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) response;

                        // Non-success results and failures are ignored: nothing is stored and no
                        // service is started.
                        if (res.getResultType() != ResultType.SUCCESS) {
                            return;
                        }

                        AppConfigForDoorModel data = res.getData();

                        // The mode starts as `NONE`, becomes `SMART_OPEN` if `useSmartOpen` is 1,
                        // then `MAGIC_TOUCH` if `useMagicTouch` is 1. The later check wins, so
                        // both flags at 1 give `MAGIC_TOUCH`.
                        ESmartOperationMode smartEvsaTo = ESmartOperationMode.NONE;
                        smartEvsaTo = (data.getUseSmartOpen() == 1) ? ESmartOperationMode.SMART_OPEN : smartEvsaTo;
                        smartEvsaTo = (data.getUseMagicTouch() == 1) ? ESmartOperationMode.MAGIC_TOUCH : smartEvsaTo;
                        int smartOpenSensitivity = data.getSmartOpenSensitivity();
                        boolean smartOpenAlarm = (data.getSmartOpenNotify() == 1);
                        int magicSensitivity = data.getMagicTouchSensitivity();
                        boolean magicAlarm = (data.getMagicTouchNotify() == 1);

                        // Both sensitivities pass through `toSensitivity`, so unknown codes become
                        // `NORMAL`. The result is saved in `AppInfo`, and `KService` is notified
                        // through `startSmartEvsaTo` when smart open is on.
                        SmartEvsaToData evsaToData = new SmartEvsaToData();
                        evsaToData.setDoorId(in_door_id);
                        evsaToData.setOperationMode(smartEvsaTo);
                        evsaToData.setRadius(data.getSmartOpenRage());
                        evsaToData.setOpenTime(data.getSmartOpenDuration());
                        evsaToData.setSensitivity(toSensitivity(smartOpenSensitivity));
                        evsaToData.setRadiusAlarmSmartOpen(smartOpenAlarm);
                        evsaToData.setRadius(data.getMagicTouchRange());
                        evsaToData.setWaitTime(data.getMagicTouchDuration());
                        evsaToData.setSensitivityMagic(toSensitivity(magicSensitivity));
                        evsaToData.setRadiusAlarmMagicTouch(magicAlarm);

                        //SmartEvsaTo 설정을 로컬에 넣는다.
                        AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(evsaToData);

                        //스마트 오픈을 사용하는 경우 서비스에 변경 알림
                        if (evsaToData.getSmartOpen()) {
                            startSmartEvsaTo();
                        }
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {

                    }
                });
    }

    /**
     * 스마트키 설정 정보들 가져온다.
     */
    private void loadAppConfigForDoorList() {
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {
                        RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) response;
                        DLog.d("res.getResultType() = " + res.getResultType());
                        // On `SUCCESS`, each door's settings are converted and stored in `AppInfo`
                        // one call at a time, and a null list is skipped. Every result, `onFail`
                        // included, continues to `loadUserInfo`.
                        if (res.getResultType() == ResultType.SUCCESS) {
                            //모델 데이터 생성
                            List<AppConfigForDoorModel> list = res.getData();

                            if (list != null) {
                                for (AppConfigForDoorModel appConfigForDoorModel : list) {
                                    SmartEvsaToData smartEvsaToData = toSmartEvsaToData(appConfigForDoorModel);
                                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                                }
                            }
                        }

                        //다음 상황 체크
                        loadUserInfo();
                    }

                    @Override
                    public void onFail(String serverErrorMessage) {
                        //다음 상황 체크
                        loadUserInfo();
                    }
                });
    }


    /**
     * 라디어스 모델 데이터를 스마트키위 데이터로 격변해주는 메서드
     *
     * @param radiusModel AppConfigForDoorModel
     * @return SmartEvsaToData
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel radiusModel) {
        // A null model yields null rather than a default object.
        if (radiusModel == null)
            return null;

        ESmartOperationMode smart = ESmartOperationMode.NONE;
        // Same precedence as in `loadAppConfigForDoor`: `MAGIC_TOUCH` replaces `SMART_OPEN` when
        // both flags are 1, and both 0 leave `NONE`.
        smart = (radiusModel.getUseSmartOpen() == 1) ? ESmartOperationMode.SMART_OPEN : smart;
        smart = (radiusModel.getUseMagicTouch() == 1) ? ESmartOperationMode.MAGIC_TOUCH : smart;
        int smartOpenSensitivity = radiusModel.getSmartOpenSensitivity();
        boolean smartOpenAlarm = (radiusModel.getSmartOpenNotify() == 1);
        int magicSensitivity = radiusModel.getMagicTouchSensitivity();
        boolean magicAlarm = (radiusModel.getMagicTouchNotify() == 1);

        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
        smartEvsaToData.setDoorId(radiusModel.getDoorId());
        smartEvsaToData.setOperationMode(smart);
        // Smart open and magic touch each get their own range, duration, sensitivity and alarm;
        // ranges and durations are copied as received, while the alarm ints become true only when
        // equal to 1.
        smartEvsaToData.setRadius(radiusModel.getSmartOpenRage());
        smartEvsaToData.setOpenTime(radiusModel.getSmartOpenDuration());
        smartEvsaToData.setSensitivity(toSensitivity(smartOpenSensitivity));
        smartEvsaToData.setRadiusAlarmSmartOpen(smartOpenAlarm);
        smartEvsaToData.setRadiusMagic(radiusModel.getMagicTouchRange());
        smartEvsaToData.setWaitTime(radiusModel.getMagicTouchDuration());
        smartEvsaToData.setSensitivityMagic(toSensitivity(magicSensitivity));
        smartEvsaToData.setRadiusAlarmMagicTouch(magicAlarm);

        return smartEvsaToData;
    }

    /**
     * 앱에서 사용하는 감도 타입으로 변경해주는 메서드
     * @param sensitivity int
     * @return ESensitivity
     */
    private ESensitivity toSensitivity(int sensitivity) {
        // Server codes run in tens from 10 (`VERY_SENSITIVE`) to 50 (`VERY_INSENSITIVE`). Any
        // other value, such as 25 or 0, maps to `NORMAL`, the same as 30.
        switch (sensitivity) {
            case 10:
                return ESensitivity.VERY_SENSITIVE;
            case 20:
                return ESensitivity.SENSITIVE;
            case 30:
                return ESensitivity.NORMAL;
            case 40:
                return ESensitivity.INSENSITIVE;
            case 50:
                return ESensitivity.VERY_INSENSITIVE;
            default:
                return ESensitivity.NORMAL;
        }
    }

    /**
     * 도어가 있으면 위젯 갱신 후 메인 화면으로 이동
     */
    private void finishLogin() {
        // The widget is reloaded only when the stored door list is non-null and non-empty; the
        // main screen opens either way.
        if (DoorListData.getList() != null && DoorListData.getList().size() > 0) {
            reloadNotifyWidget();
        }

        startMainActivity();
    }

    /**
     * notifyWidget 갱신용 Widget 실행 - 서비스클레스로 실행
     */
    private void reloadNotifyWidget() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        // From API 26, background service starts are restricted, so a foreground start is used
        // there. The action and the `reload` extra select what `KService` receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * 스마트 동작 실행
     */
    private void startSmartEvsaTo() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");
        // Unlike `reloadNotifyWidget`, this uses a plain `startService` on every API level.
        startService(intent);
    }

    /**
     * 로그인 성공후 메인 액티비티로 이동
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // `userModel` was set by `loadUserInfo`, which every path into `finishLogin` passes
        // through after a successful response. `finish()` then removes the login screen from the
        // back stack.
        intent.putExtra("UserModel", userModel);
        startActivity(intent);

        finish();
    }

    /**
     * 회원가입 - 국가번호, 전화번호, 이메일 선택 액티비티로 이동
     */
    private void startSignup() {
        // The login screen is not finished, so Back from signup returns here.
        Intent intent = new Intent(this, SignupStep01Activity.class);
        startActivity(intent);
    }

    /**
     * 초기화면으로 이동
     */
    private void startLoginChoice() {

        // Unlike signup, this finishes the login screen after starting `FirstActivity`, so Back
        // does not return to it.
        Intent intent = new Intent(this, FirstActivity.class);
        startActivity(intent);

        finish();
    }
}
