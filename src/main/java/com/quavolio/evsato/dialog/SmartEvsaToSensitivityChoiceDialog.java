/*
 * Shows a dimmed, non-cancelable popup with five sensitivity rows and stores the chosen row, 0 to
 * 4, as the tag of a button that the caller owns. On creation it reads that tag to pre-check the
 * matching radio button. It also remembers the tag, so the close icon can put it back. Tapping a
 * row or its radio button leads to the same checked-change listeners, which leave one button
 * checked and update the tag at once. The confirm button either runs the caller's listener or just
 * dismisses.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;

public class SmartEvsaToSensitivityChoiceDialog extends Dialog {
    private long lastClickTime = 0;
    private RadioButton radioOption1, radioOption2, radioOption3, radioOption4, radioOption5;
    private View.OnClickListener confirmListener;
    /**
     * Button supplied by the caller; its tag carries the selection in and out, and it must hold an
     * Integer before the dialog is shown because onCreate casts it to int.
     */
    private Button confirmButton;
    /**
     * Tag value read at creation and restored by the close icon, so cancelling leaves the caller's
     * selection as it was: a tag of 2 stays 2 even after the user checked the fifth row.
     */
    private Object initialTag;

    public SmartEvsaToSensitivityChoiceDialog(Activity activity, View.OnClickListener onClickListener, Button confirmButton)   {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.confirmListener = onClickListener;
        this.confirmButton = confirmButton;
    }

    // 다이얼로그 종료를 위한 메소드
    public void close() {
        // Lets a caller-supplied confirm listener end the popup, since the dialog does not dismiss
        // itself on confirm when that listener is set.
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
        setContentView(R.layout.dialog_smart_evsato_sensitivity_choice);
        // Back presses and outside taps cannot cancel, so the user leaves through the close icon
        // or the confirm button, and only the close icon restores the tag.
        setCancelable(false);

        // Close 버튼 리스너 연결
        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        // 민감도 설정 라디오버튼 레이아웃 리스너 연결
        RelativeLayout rb1layout = findViewById(R.id.item_radio_btn_01_layout);
        // Tapping anywhere on a row checks its radio button; the field is read at tap time, after
        // onCreate has assigned it further down, so the later assignment is not a problem.
        rb1layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOption1.setChecked(true);
            }
        });
        RelativeLayout rb2layout = findViewById(R.id.item_radio_btn_02_layout);
        rb2layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOption2.setChecked(true);
            }
        });
        RelativeLayout rb3layout = findViewById(R.id.item_radio_btn_03_layout);
        rb3layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOption3.setChecked(true);
            }
        });
        RelativeLayout rb4layout = findViewById(R.id.item_radio_btn_04_layout);
        rb4layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOption4.setChecked(true);
            }
        });
        RelativeLayout rb5layout = findViewById(R.id.item_radio_btn_05_layout);
        rb5layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOption5.setChecked(true);
            }
        });

        // 민감도 라디오버튼의 리스너 연결
        radioOption1 = findViewById(R.id.item_radio_btn_01);
        // The buttons sit in separate layouts, so exclusivity is done here: checking one clears
        // the other four. Clearing calls their listeners with b false, which do nothing, so there
        // is no loop. The tag is written immediately; the close button puts back the tag held
        // when the dialog was created.
        radioOption1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setTag(0);
                    radioOption2.setChecked(false);
                    radioOption3.setChecked(false);
                    radioOption4.setChecked(false);
                    radioOption5.setChecked(false);
                }
            }
        });
        radioOption2 = findViewById(R.id.item_radio_btn_02);
        radioOption2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setTag(1);
                    radioOption1.setChecked(false);
                    radioOption3.setChecked(false);
                    radioOption4.setChecked(false);
                    radioOption5.setChecked(false);
                }
            }
        });
        radioOption3 = findViewById(R.id.item_radio_btn_03);
        radioOption3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setTag(2);
                    radioOption1.setChecked(false);
                    radioOption2.setChecked(false);
                    radioOption4.setChecked(false);
                    radioOption5.setChecked(false);
                }
            }
        });
        radioOption4 = findViewById(R.id.item_radio_btn_04);
        radioOption4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setTag(3);
                    radioOption1.setChecked(false);
                    radioOption2.setChecked(false);
                    radioOption3.setChecked(false);
                    radioOption5.setChecked(false);
                }
            }
        });
        radioOption5 = findViewById(R.id.item_radio_btn_05);
        radioOption5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setTag(4);
                    radioOption1.setChecked(false);
                    radioOption2.setChecked(false);
                    radioOption3.setChecked(false);
                    radioOption4.setChecked(false);
                }
            }
        });

        // 버튼 태그에 저장된 값으로 라디오버튼 체크 설정하기
        initialTag = confirmButton.getTag();
        // Must come after all five listeners are set: checking a button here fires its listener,
        // which writes the same tag again and clears the others. A null tag throws on unboxing; a
        // value outside 0 to 4 leaves every button unchecked and the tag unchanged.
        checkRadioButton((int)confirmButton.getTag());

        // 확인 버튼 리스너 연결
        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        // This local confirmButton is the popup's own button and hides the field, which is still
        // the caller's button; with a caller listener, both dismissing and reading the tag are
        // left to that listener.
        if(confirmListener != null) {
            confirmButton.setOnClickListener(this.confirmListener);
        }else{
            confirmButton.setOnClickListener(this.dismissListener);
        }
    }
    /**
     * Maps a stored index to its button, e.g. 3 checks radioOption4; indices outside 0 to 4 match
     * no case and change nothing.
     */
    private void checkRadioButton(int index) {
        switch (index) {
            case 0:
                radioOption1.setChecked(true);
                break;
            case 1:
                radioOption2.setChecked(true);
                break;
            case 2:
                radioOption3.setChecked(true);
                break;
            case 3:
                radioOption4.setChecked(true);
                break;
            case 4:
                radioOption5.setChecked(true);
                break;
        }
    }

    // Close 버튼 리스너 설정
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Undoes the tag writes made while the popup was open, since each checked change
            // updated the caller's tag at once.
            confirmButton.setTag(initialTag);
            dismiss();
        }
    };

    // 확인 버튼 리스너 설정
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fallback when no confirm listener was given; the tag already holds the last choice,
            // so nothing more needs saving.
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
