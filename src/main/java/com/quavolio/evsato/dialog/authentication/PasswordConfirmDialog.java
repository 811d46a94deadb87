/*
 * Shows a dimmed, full-screen password prompt and hands the entered text to an IPasswordCallback.
 * onCreate inflates the layout and wires the listeners, and the text watcher shows the clear
 * button only while the field holds text. Confirm with blank input raises a warning message
 * dialog. Non-blank input goes to onInputValue and leaves the prompt open, so the caller closes it
 * with close(). The close icon dismisses first and then reports onCancel.
 */
package com.quavolio.evsato.dialog.authentication;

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
import com.quavolio.evsato.dialog.DialogType;

/**
 * @className : PasswordConfirmDialog
 */
public class PasswordConfirmDialog extends Dialog {

  /**
   * 호출한 액티비티
   */
  private Activity activity;

  /**
   * 초기화버튼 UI 호출
   */
  private ImageButton deleteButton;

  /**
   * 입력값 UI 호출
   */
  private TextView inputText;

  /**
   * 콜백함수
   */
  private IPasswordCallback callback;

  /**
   * 텍스트입력 리스너
   */
  TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs after every edit, including the clear done by the clear button, so the button's
      // visibility tracks whether the field is empty; INVISIBLE keeps its layout space so the
      // field does not shift.
      if (s.length() > 0) {
        deleteButton.setVisibility(View.VISIBLE);
      } else {
        deleteButton.setVisibility(View.INVISIBLE);
      }
    }
  };

  /**
   * 패스워드 입력값 초기화버튼 클릭 리스너
   */
  View.OnClickListener clearClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Clearing fires afterTextChanged with length 0, which hides this same button again.
      inputText.setText("");
    }
  };

  /**
   * 창 닫기 버튼 클릭 리스너
   */
  View.OnClickListener closeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Dismissal happens before onCancel, so the callback runs with the prompt already closed.
      dismiss();
      if (callback != null) {
        callback.onCancel();
      }
    }
  };

  /**
   * 확인 버튼 클릭 리스너
   */
  View.OnClickListener confirmClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Trimming makes whitespace-only input count as empty, e.g. "  " becomes "" and triggers the
      // warning instead of the callback.
      String value = inputText.getText().toString().trim();
      if (value.equals("")) {
        String title = activity.getString(R.string.dialog_password_input_hint);
        // The input hint string is reused as the warning text, and the prompt stays open behind
        // the warning.
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, title, null);
      } else {
        if (callback != null) {
          // The dialog is not dismissed here; the receiver decides whether the value is accepted
          // and then calls close().
          callback.onInputValue(value);
        }
      }
    }
  };

  /**
   * 콜백함수 등록
   *
   * @param callback
   */
  public PasswordConfirmDialog(Activity activity, IPasswordCallback callback) {
    // The translucent, title-less theme gives the window a transparent background, so only the
    // layout and the dim behind it are drawn.
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = activity;
    this.callback = callback;
  }

  /**
   * 비밀번호 입력 창 닫기
   */
  public void close() {
    dismiss();
  }

  /**
   * 비밀번호 입력 창 열기
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches cannot dismiss the prompt, so within this class the close
    // icon and close() are what end it.
    setCancelable(false);

    // A fresh LayoutParams replaces the window's attributes, adding FLAG_DIM_BEHIND with a dim
    // amount of 0.8 on the 0-to-1 scale.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.8f;
    getWindow().setAttributes(params);

    this.setContentView(R.layout.dialog_pupup_password_input);

    ImageButton close_icon = (ImageButton) findViewById(R.id.popup_close_icon);
    close_icon.setOnClickListener(closeClickListener);

    inputText = (EditText) findViewById(R.id.popup_input_text);
    inputText.addTextChangedListener(textWatcher);

    deleteButton = (ImageButton) findViewById(R.id.text_delete_btn);
    deleteButton.setOnClickListener(clearClickListener);
    // Starts hidden because the field begins empty and the watcher only reacts to later changes.
    deleteButton.setVisibility(View.INVISIBLE);

    Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
    confirmButton.setOnClickListener(confirmClickListener);
  }

  private void hideSystemUi(AppCompatDialog dialog) {
    dialog.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    );
  }

  public interface IPasswordCallback {

    void onCancel();

    void onInputValue(String value);
  }
}
