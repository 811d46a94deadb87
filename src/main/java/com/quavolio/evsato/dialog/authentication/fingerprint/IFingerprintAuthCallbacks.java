/*
 * Receives FingerprintHandler outcomes; the message overload is used only for ERROR and HELP.
 */
package com.quavolio.evsato.dialog.authentication.fingerprint;

/**
 * @interface : IFingerprintAuthCallbacks
 */
public interface IFingerprintAuthCallbacks {

  void onResult(FingerprintHandler.FINGER_RESULT result);

  void onResult(FingerprintHandler.FINGER_RESULT result, String message);
}
