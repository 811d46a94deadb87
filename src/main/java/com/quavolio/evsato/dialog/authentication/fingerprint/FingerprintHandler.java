/*
 * Forwards platform fingerprint results to IFingerprintAuthCallbacks as FINGER_RESULT values,
 * attaching the platform text only for ERROR and HELP. startAuth begins a scan tied to a new
 * CancellationSignal, and stopListening cancels it through that signal.
 * setiFingerprintAuthCallbacks must be called before startAuth, because every result method calls
 * the callbacks directly.
 */
package com.quavolio.evsato.dialog.authentication.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

/**
 * @className : FingerprintHandler
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

  private Context context;
  private CancellationSignal cancellationSignal;
  private IFingerprintAuthCallbacks callbacks = null;

  public FingerprintHandler(Context context) {
    this.context = context;
  }

  public void setiFingerprintAuthCallbacks(IFingerprintAuthCallbacks iFingerprintAuthCallbacks) {
    this.callbacks = iFingerprintAuthCallbacks;
  }

  public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
    // The signal is replaced before the permission check, so stopListening has a signal to cancel
    // even when no scan was started.
    cancellationSignal = new CancellationSignal();
    // Without USE_FINGERPRINT granted, startAuth returns without scanning and no result is ever
    // reported.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Flags 0 and a null handler mean results arrive on the main looper through this object's
      // overrides.
      fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }
  }

  public void stopListening() {
    if (cancellationSignal != null) {
      cancellationSignal.cancel();
      // Nulling the field makes a second call a no-op until startAuth runs again.
      cancellationSignal = null;
    }
  }

  @Override
  public void onAuthenticationError(int errMsgId, CharSequence errString) {
    callbacks.onResult(FINGER_RESULT.ERROR, errString.toString());
  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    callbacks.onResult(FINGER_RESULT.HELP, helpString.toString());
  }

  @Override
  public void onAuthenticationFailed() {
    callbacks.onResult(FINGER_RESULT.FAILED);
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    callbacks.onResult(FINGER_RESULT.SUCCESS);
  }

  /**
   * 결과값 enum
   */
  public enum FINGER_RESULT {
    SUCCESS,
    FAILED,
    ERROR,
    HELP,
  }
}
