package com.quavolio.evsato.dialog.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.dialog.authentication.fingerprint.FingerprintHandler;
import com.quavolio.evsato.dialog.authentication.fingerprint.IFingerprintAuthCallbacks;

/**
 * @className : FingerPrintConfirmDialog
 *
 * Asks for a fingerprint through FingerprintHandler while it is shown. A match shows the success
 * mark and reports true; the caller dismisses it. A finger that does not match reports false and
 * the dialog stays open for another try. Listening stops when the dialog is dismissed.
 */
public class FingerPrintConfirmDialog extends Dialog {

  /**
   * 호출한 액티비티
   */
  private Activity activity;

  /**
   * 지문인식 처리
   */
  private FingerprintHandler fingerprintHandler;

  /**
   * 콜백함수
   */
  private IFingerCheckCallback callback;

  private ImageView markImage;
  private TextView messageText;

  /**
   * 지문인식 결과 콜백
   */
  IFingerprintAuthCallbacks authCallbacks = new IFingerprintAuthCallbacks() {
    @Override
    public void onResult(FingerprintHandler.FINGER_RESULT result) {
      onResult(result, null);
    }

    @Override
    public void onResult(FingerprintHandler.FINGER_RESULT result, String message) {
      switch (result) {
        case SUCCESS:
          markImage.setImageResource(R.drawable.fingerprint_mark_success);
          messageText.setText(R.string.dialog_fingerprint_success);
          if (callback != null) {
            callback.onAuthentication(true);
          }
          break;
        case FAILED:
          markImage.setImageResource(R.drawable.fingerprint_mark_fail);
          messageText.setText(R.string.dialog_fingerprint_fail);
          if (callback != null) {
            callback.onAuthentication(false);
          }
          break;
        default:
          // ERROR and HELP carry the system's own text; ERROR ends the session, so only the
          // password is left.
          markImage.setImageResource(R.drawable.fingerprint_mark_fail);
          messageText.setText(message);
          if (result == FingerprintHandler.FINGER_RESULT.ERROR && callback != null) {
            callback.onAuthentication(false);
          }
          break;
      }
    }
  };

  /**
   * 취소 버튼 클릭 리스너
   */
  View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (callback != null) {
        callback.onCancel();
      } else {
        dismiss();
      }
    }
  };

  /**
   * 비밀번호 사용 버튼 클릭 리스너
   */
  View.OnClickListener usePasswordClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (callback != null) {
        callback.onUsePassword();
      } else {
        dismiss();
      }
    }
  };

  public FingerPrintConfirmDialog(Activity activity) {
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = activity;
  }

  /**
   * 콜백함수 등록
   */
  public void setIFingerCheckCallback(IFingerCheckCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back cannot close it; the caller learns of a cancel only through the cancel button.
    setCancelable(false);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.8f;
    getWindow().setAttributes(params);

    setContentView(R.layout.dialog_popup_fingerprint);

    markImage = (ImageView) findViewById(R.id.popup_fingerprint_mark);
    messageText = (TextView) findViewById(R.id.popup_fingerprint_message);

    ImageButton closeIcon = (ImageButton) findViewById(R.id.popup_close_icon);
    closeIcon.setOnClickListener(cancelClickListener);
    Button cancelButton = (Button) findViewById(R.id.popup_cancel_button);
    cancelButton.setOnClickListener(cancelClickListener);
    Button passwordButton = (Button) findViewById(R.id.popup_use_password_button);
    passwordButton.setOnClickListener(usePasswordClickListener);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      FingerprintManager fingerprintManager =
          (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
      fingerprintHandler = new FingerprintHandler(activity);
      fingerprintHandler.setiFingerprintAuthCallbacks(authCallbacks);
      fingerprintHandler.startAuth(fingerprintManager, null);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (fingerprintHandler != null) {
      fingerprintHandler.stopListening();
      fingerprintHandler = null;
    }
  }

  public interface IFingerCheckCallback {

    void onAuthentication(boolean success);

    void onCancel();

    void onUsePassword();
  }
}
