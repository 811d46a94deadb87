/*
 * Shows a modal, dimmed popup for editing a user's age, prefilled from the caller's button text. A
 * text watcher shows the clear button only while the field holds text, and the clear button
 * empties the field. On confirm, the trimmed text must lie between 7 and 120 inclusive; otherwise
 * a warning is shown and the popup stays open. A valid age is written back into the caller's
 * button and the popup closes.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;

/**
 * 사용자 나이 팝업화면을 표시한다
 */
public class AgeInputDialog extends Dialog {

    private Activity activity;
    private Button ageButton;

    private long lastClickTime = 0;

    TextWatcher textWatcher = new TextWatcher() {
        /**
         * 사용자가 나이를 입력하는 경우 '삭제버튼'을 표시한다.
         * @param editable
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() > 0) deleteButton.setVisibility(View.VISIBLE);
            else deleteButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    };

    /**
     * 입력값 삭제버튼 클릭 이벤트
     */
    View.OnClickListener clearClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            inputText.setText("");
        }
    };

    /**
     * 닫기버튼 클릭 이벤트
     */
    View.OnClickListener closeClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * 팝업 확인버튼 클릭 이벤트
     */
    View.OnClickListener confirmClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText editText = findViewById(R.id.popup_input_text);
            String mInputValue = editText.getText().toString().trim();

            // Because || short-circuits, an empty string fails before any parsing; "5" fails as
            // below 7 and "121" as above 120, while "7" and "120" both pass.
            if(mInputValue.equals("") || Integer.valueOf(mInputValue) < 7 || Integer.valueOf(mInputValue) > 120) {
                String msg = activity.getString(R.string.my_page_age_change_fail);
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, msg, null);
                return;
            }
            // The accepted age reaches the caller only through this button's text; there is no
            // callback.
            ageButton.setText(mInputValue);
            dismiss();
        }
    };

    private TextView inputText;
    private ImageButton deleteButton;

    /**
     * 나이 입력 팝업화면 생성자
     * @param activity 호출 액티비티
     * @param ageButton 현재 입력된 나이 버튼
     */
    public AgeInputDialog(Activity activity, Button ageButton) {
        // The theme gives a translucent window with no title bar; the dimming comes from the
        // window parameters set in onCreate.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.ageButton = ageButton;
    }

    /**
     * 팝업창 화면을 구성한다
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key and outside taps cannot dismiss the popup, so only the close button or a
        // valid confirm ends it.
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With FLAG_DIM_BEHIND, a dimAmount of 0.8 darkens the activity behind the popup strongly
        // while keeping it faintly visible.
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_user_age_input);

        // 닫기버튼 클릭이벤트 설정
        ImageButton closeBtn = (ImageButton) findViewById(R.id.popup_close_icon);
        closeBtn.setOnClickListener(closeClickListener);

        // 나이 입력필드 텍스트 변경 이벤트 설정
        inputText = (EditText) findViewById(R.id.popup_input_text);
        inputText.setText(ageButton.getText().toString());
        // The watcher is attached after the prefill, so the prefill does not fire it; the clear
        // button therefore starts hidden even when an age is already shown, until the first edit.
        inputText.addTextChangedListener(textWatcher);

        // 나이 입력필드 삭제버튼 클릭이벤트 설정
        deleteButton = (ImageButton) findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(clearClickListener);
        deleteButton.setVisibility(View.INVISIBLE);

        // 확인버튼 클릭이벤트 설정
        Button confirmBtn = (Button) findViewById(R.id.popup_confirm_button);
        confirmBtn.setOnClickListener(confirmClickListener);
    }

    /**
     * 스크린을 전체 폭으로 사용하기 위해 SystemUI를 감춘다.
     * @param dialog 대상 다이얼로그
     */
    private void hideSystemUi(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
