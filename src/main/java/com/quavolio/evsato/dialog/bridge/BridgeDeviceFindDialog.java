package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

import libs.espressif.ble.EspBleClient;
import libs.espressif.ble.ScanListener;

/**
 * @className : BridgeDeviceFindDialog
 */
public class BridgeDeviceFindDialog extends Dialog {

  /**
   * 호출한 액티비티
   */
  private Activity activity;

  /**
   * 검색 시간 제한
   */
  private int timeoutMillis;

  /**
   * 콜백함수
   */
  private IBridgeDeviceFindCallback callback;

  /**
   * 검색된 디바이스 리스트
   */
  private List<BluetoothDevice> foundDevices;

  /**
   * 콜백함수 등록용
   */
  public interface IBridgeDeviceFindCallback {

    /**
     * 기기 검색시 동작
     *
     * @param device 검색된 기기
     */
    void onFind(BluetoothDevice device);

    /**
     * 제한시간 종료시 동작
     *
     * @param isFound 기기 검색 결과 여부
     */
    void onTimeOut(boolean isFound);
  }

  /**
   * 콜백지점 등록
   *
   * @param callback 콜백함수
   */
  public void setCallback(IBridgeDeviceFindCallback callback) {
    this.callback = callback;
  }

  /**
   * 생성자
   *
   * @param activity      호출한 액티비티
   * @param timeoutSecond 스캔 제한시간 (초)
   */
  public BridgeDeviceFindDialog(Activity activity, int timeoutSecond) {
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = activity;
    // Seconds become milliseconds here. For example, 10 gives 10000. The timer is posted once per
    // onCreate.
    this.timeoutMillis = timeoutSecond * 1000;
  }

  /**
   * 브릿지 검색 창 열기
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back and outside touches do not close the dialog during the scan.
    setCancelable(false);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.8f;
    getWindow().setAttributes(params);

    this.setContentView(R.layout.dialog_bridge_device_find);

    ImageView imageView = (ImageView) findViewById(R.id.bridge_ico_device_find_motion_img);
    AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
    drawable.start();

    // BLE 스캔 시작
    EspBleClient.startScanBle(scanListener);

    // 검색 시간 제한 설정
    final Handler handler = new Handler(Looper.getMainLooper());
    // Runs once after the timeout. It stops the scan and reports, but leaves dismissing the dialog
    // to the callback.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // 스캔 시간 초과시 스캔 종료
        EspBleClient.stopScanBle(scanListener);

        // 종료 콜백지점
        if (callback != null) {
          // True if at least one matching device was added during the scan.
          if (foundDevices != null && foundDevices.size() > 0) {
            callback.onTimeOut(true);
          } else {
            callback.onTimeOut(false);
          }
        }
      }
    }, timeoutMillis);
  }

  /**
   * 스캔 리스너
   */
  private ScanListener scanListener = new ScanListener() {

    /**
     * 기기 스캔
     *
     * @param device     기기 정보
     * @param rssi       신호강도 수치
     * @param scanRecord 스캔레코드
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      String name = device.getName();

      // The literal is not empty, so only devices whose name starts with "GTDLKBRD" are added.
      // Unnamed devices are skipped.
      if (TextUtils.isEmpty("GTDLKBRD") ||
          (name != null && name.startsWith("GTDLKBRD"))) {
        addFoundDevice(device);
      }
    }
  };

  @Override
  public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
    super.setOnDismissListener(listener);
  }

  /**
   * 검색된 기기 정보 리스트에 추가
   *
   * @param device 기기정보
   */
  private void addFoundDevice(BluetoothDevice device) {
    // 검색된 디바이스 리스트 초기화 적용
    if (foundDevices == null) {
      foundDevices = new ArrayList<>();
    }

    // 기존에 검색된 기기 제외
    for (BluetoothDevice d : foundDevices) {
      // Duplicates are detected by name, not by address. Stored names are never null because of
      // the prefix filter in onLeScan.
      if (d.getName().equals(device.getName())) {
        return;
      }
    }

    // 검색된 디바이스 리스트 추가 적용
    foundDevices.add(device);

    // Reported once per distinct name, right after it is stored.
    if (callback != null) {
      callback.onFind(device);
    }
  }
}
