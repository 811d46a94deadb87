/*
 * Scans QR codes with a continuously decoding barcode view to register a bridge by its serial
 * number and token. onCreate binds the close button and the scanner, checks camera permission and
 * schedules the first resume, and onPause and onResume then pause and resume the scanner with the
 * activity. Decoded text that starts with a fixed prefix and holds a space is split into serial
 * and token and returned as an intent for BridgeRegisterFinishActivity. Any other text shows a
 * warning, and scanning resumes once it is closed.
 */
package com.quavolio.evsato.activity.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.ResultPoint;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.BaseActivity;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.DLog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class BridgeRegisterQRScanActivity extends BaseActivity {

    protected CompoundBarcodeView barcodeView;
    /**
     * Set from checkCameraStoragePermission in onCreate and from permission results for request
     * code 200.
     */
    private boolean cameraPermissionGranted = false;

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_qrscan);

        // Binds the close button and starts continuous decoding. This must come before
        // stopSmartEvsaToService, which resumes barcodeView.
        handleRootDetection();
        cameraPermissionGranted = checkCameraStoragePermission();
        stopSmartEvsaToService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // An empty grantResults array, which Android delivers when the request is cancelled,
            // counts as denied.
            if ( (grantResults.length > 0) && (grantResults[0]== PackageManager.PERMISSION_GRANTED) ) {
                cameraPermissionGranted = true;
            } else {
                cameraPermissionGranted = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleRootDetection() {
        ImageButton closeButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        closeButton.setOnClickListener(backClickListener);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.door_register_qr_scanner);
        // Results keep arriving until the view is paused; barcodeCallback pauses it on each result
        // itself.
        barcodeView.decodeContinuous(barcodeCallback);
        barcodeView.setStatusText("");
    }

    private void stopSmartEvsaToService() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The first resume is posted to the main thread 10 ms later instead of called directly, so
        // it runs after onCreate returns; onResume resumes barcodeView as well.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                barcodeView.resume();
            }
        }, 10);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The same 1000 ms debounce as the list screen: taps within a second of the last
            // accepted one are ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) return;
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    private void finishWithBridgeInfo(String bridgeSerialNo, String bridgeToken) {
        // The result intent already names BridgeRegisterFinishActivity and the list screen
        // launches it as received; the type extra carries the QR label, and a token takes the
        // place of the Bluetooth MAC.
        Intent outIntent = new Intent(this, BridgeRegisterFinishActivity.class);
        String type = getString(R.string.dialog_bridge_register_choice_sw);
        outIntent.putExtra("type", type);
        outIntent.putExtra("serialNo", bridgeSerialNo);
        outIntent.putExtra("token", bridgeToken);
        setResult(RESULT_OK, outIntent);
        finish();
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                // Scanning is paused before anything else so no further decode fires while the
                // warning shows or the activity finishes; the warning's button resumes it for
                // another try.
                barcodeView.pause();
                String codeStr = result.getText();
                // the scanned text carries the bridge token, so only its length is logged
                DLog.d("Bridge str length = " + codeStr.length());

                if (!isValidBridgeCode(codeStr)) {
                    String alertMsg = getString(R.string.dialog_bridge_register_qr_scan_not_code);
                    BridgeRegisterQRScanActivity.super.showMessageDialogAlt(
                            alertMsg,
                            DialogType.WARRING,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeMessageDialogAlt();
                                    barcodeView.resume();
                                }
                            });
                    return;
                }

                // "<serial no> <token>"
                String bridgeSerialNo = codeStr.substring(0, codeStr.indexOf(" "));
                // Both parts split at the first space: the serial is everything before it and the
                // token everything after, further spaces included, so text whose only space is its
                // last character passes validation and gives an empty token.
                String bridgeToken = codeStr.substring(codeStr.indexOf(" ") + 1);
                DLog.d("Bridge SerialNo = " + bridgeSerialNo);
                finishWithBridgeInfo(bridgeSerialNo, bridgeToken);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * True only when the text begins with the fixed prefix and holds a space; as the prefix has no
     * space, any space lies after it, so the serial is never empty.
     */
    private boolean isValidBridgeCode(String str) {
        // the serial no and the token must be separated by a space
        return str.indexOf("GTDLKBRD") == 0 && str.indexOf(" ") > 0;
    }
}
