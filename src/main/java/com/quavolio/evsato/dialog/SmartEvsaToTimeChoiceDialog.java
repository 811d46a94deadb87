package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.etc.CustomRangeBar.CustomRangeBar;

/**
 * Lets the user pick a time on a range bar. The right pin index is stored in the tag of the
 * caller's button, which also supplies the starting position.
 */
public class SmartEvsaToTimeChoiceDialog extends Dialog {
    private long lastClickTime = 0;
    private Activity activity;
    private View.OnClickListener confirmListener;
    private Button confirmButton;
    private String title;
    private CustomRangeBar rangeBar;
    private Object initialTag;

    /**
     * confirmButton must have an Integer tag before show(), because it becomes the starting right
     * pin index. title is shown as the dialog header.
     */
    public SmartEvsaToTimeChoiceDialog(Activity activity, View.OnClickListener confirmListener, Button confirmButton, String title)   {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.confirmListener = confirmListener;
        this.confirmButton = confirmButton;
        this.title = title;
    }

    // 다이얼로그 종료를 위한 메소드
    public void close() {
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 다이얼로그 외부 화면 흐리게 표현
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_smart_evsato_time_choice);
        setCancelable(false);

        // 다이얼로그 타이틀 텍스트 설정
        TextView dialogTitle = findViewById(R.id.title);
        dialogTitle.setText(title);

        // Close 버튼 리스너 연결
        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        // 레인지 바 이벤트 연결
        rangeBar = findViewById(R.id.range_slider_view);
        // The left pin is placed at index 0 and its index is never saved. Only the right pin index
        // reaches the tag.
        rangeBar.setOnRangeBarChangeListener(rangeChangeListener);

        // 버튼 태그에 저장된 값으로 레인지 핀 설정
        initialTag = confirmButton.getTag();
        rangeBar.setRangePinsByIndices(0, (int)confirmButton.getTag());

        // 확인 버튼 리스너 연결
        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        // From here confirmButton is the dialog's own button. The caller's button keeps the tag.
        if(confirmListener != null) {
            confirmButton.setOnClickListener(this.confirmListener);
        }else{
            confirmButton.setOnClickListener(this.dismissListener);
        }
    }


    // 시간설정 레인지 바의 리스너 설정
    private CustomRangeBar.OnRangeBarChangeListener rangeChangeListener = new CustomRangeBar.OnRangeBarChangeListener() {
        @Override
        public void onRangeChangeListener(CustomRangeBar customRangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
            // This runs on every change, so the caller's tag already holds the new index. The close
            // button puts back the tag held when the dialog was created.
            confirmButton.setTag(rightPinIndex);
        }
    };


    // Close 버튼 리스너 설정
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmButton.setTag(initialTag);
            dismiss();
        }
    };

    // 확인 버튼 리스너 설정
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    // Immersive Mode로 시스템 바 숨기기
    private void hideSystemBars(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
    }
}
