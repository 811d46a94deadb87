/*
 * Runs the last step of registering a bridge. The user names it and, for a device bridge, also
 * picks a Wi-Fi network and enters its password; the Register button then starts registration. A
 * software bridge goes straight to the server with its serial number, name and token. A device
 * bridge is first reached over Bluetooth LE by its MAC and given the Wi-Fi credentials through a
 * BluFi client. It is registered on the server only after it reports that it joined the network.
 * Connection failures loop back through retryOrShowConnectionFail, a 60-second timeout covers a
 * missing status answer, and on success the server's bridge model is returned as the activity
 * result.
 */
package com.quavolio.evsato.activity.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.BaseActivity;
import com.quavolio.evsato.adapter.BridgeWifiItem;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.MessageDialog;
import com.quavolio.evsato.dialog.bridge.BridgeNameDialog;
import com.quavolio.evsato.dialog.bridge.BridgeWifiPasswordDialog;
import com.quavolio.evsato.dialog.bridge.BridgeWifiSsidChoiceDialog;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import libs.espressif.app.SdkUtil;

/**
 * Holds what the launching intent supplies, the Bluetooth LE and BluFi session, and the Wi-Fi scan
 * data; button presses, the scan receiver, GATT callbacks and BluFi callbacks all act on these
 * same fields.
 */
public class BridgeRegisterFinishActivity extends BaseActivity {
	private Button wifiButton;
	/**
	 * Localized label of the chosen bridge type; each branch compares it with the two choice
	 * strings, so it decides which intent extras are read and which Register rule applies.
	 */
	private String registerType;
	private String serialNo;
	private String token;
	private Button nameButton;
	private Button registerButton;
	private MessageDialog messageDialog;
	private RelativeLayout progressLayout;
	/**
	 * Elapsed-realtime of the last accepted click, used by clickListener to drop taps that come
	 * within 500 ms of it.
	 */
	private long lastClickTime;

	private Handler handler;
	private BluetoothGatt bluetoothGatt;
	private BluetoothDevice bluetoothDevice;
	private String bleMac;
	private BlufiClient blufiClient;
	/**
	 * Counts failed connection attempts; the Register button resets it to -1 and
	 * retryOrShowConnectionFail increments it before testing.
	 */
	private int retryCount;
	/**
	 * Set once the bridge has reported a Wi-Fi connection; while true, a Register press skips the
	 * BLE step and GATT connection errors no longer trigger retries.
	 */
	private boolean deviceStatusReceived;

	private WifiManager wifiManager;
	private List<ScanResult> scanResults;
	/**
	 * Reused across scans: buildWifiItems clears and refills this same list each time.
	 */
	private List<BridgeWifiItem> wifiItems;

	/**
	 * Attached to both the name and Wi-Fi buttons, so a change to either label recomputes whether
	 * Register is enabled; the device type needs both values, the other type only the name.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if( registerType.equals(getString(R.string.dialog_bridge_register_choice_device)) ) {
				stopSmartEvsaToService();
			}
			else {
				bindKService();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bridge_register_finish);

		// The caller must supply the "type" extra, because a missing one leaves registerType null
		// and the equals call throws; a type matching neither choice string leaves serialNo,
		// bleMac and token null.
		registerType = getIntent().getStringExtra("type");
		if (registerType.equals(getString(R.string.dialog_bridge_register_choice_device))) {
			serialNo = getIntent().getStringExtra("serialNo");
			bleMac = getIntent().getStringExtra("bleMac");
			timeoutMillis = 20000;
		}
		else if(registerType.equals(getString(R.string.dialog_bridge_register_choice_sw))){
			serialNo = getIntent().getStringExtra("serialNo");
			token = getIntent().getStringExtra("token");
			timeoutMillis = 30000;
		}

		initView();

		// Created after initView; this main-looper handler schedules and cancels timeoutRunnable.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending timeout so it cannot fire after the activity is gone and show a
		// dialog.
		handler.removeCallbacks(timeoutRunnable);
		// The scan receiver unregisters itself when results arrive and may never have been
		// registered, so the IllegalArgumentException from this unregister is expected and
		// ignored.
		try {
			unregisterReceiver(wifiScanReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered
		}
		// Releases the BluFi client and GATT connection, if a device registration got that far.
		if (blufiClient != null) {
			blufiClient.close();
		}
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		super.onDestroy();
	}

	/**
	 * 화면 초기화
	 */
	private void initView(){
		ImageButton backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
		backButton.setOnClickListener(clickListener);

		//등록 정보 화면 표시
		TextView serialNoView = findViewById(R.id.bridge_register_finish_serial_view);
		serialNoView.setText(serialNo);

		EditText registerTypeEdit = findViewById(R.id.bridge_register_finish_type_text);
		registerTypeEdit.setText(registerType);

		EditText serialNoEdit = findViewById(R.id.bridge_register_finish_serial_text);
		serialNoEdit.setText(serialNo);

		nameButton = findViewById(R.id.bridge_register_finish_name_btn);
		// The watcher listens to button labels, which the name and password dialogs set, so
		// filling in a value re-evaluates Register.
		nameButton.addTextChangedListener(textWatcher);
		nameButton.setOnClickListener(clickListener);

		wifiButton = findViewById(R.id.bridge_register_finish_wifi_btn);
		wifiButton.addTextChangedListener(textWatcher);
		// Only a device bridge lets the user pick a network; for a software bridge the button just
		// shows a different hint and loses its icons.
		if( registerType.equals(getString(R.string.dialog_bridge_register_choice_device)) ) {
			wifiButton.setOnClickListener(clickListener);
		}
		if(registerType.equals(getString(R.string.dialog_bridge_register_choice_sw))){
			wifiButton.setHint(R.string.bridge_information_wifi_ssid_hint_02);
			wifiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		registerButton = (Button) findViewById(R.id.Bridge_register_finish_register_btn);
		registerButton.setOnClickListener(clickListener);

		//로딩화면
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
	}

	/**
	 * register 버튼 활성화 여부 갱신 (이름, wifi 모두 입력 필요)
	 */
	private void stopSmartEvsaToService() {
		// Device rule: Register is enabled only when both the name and Wi-Fi labels are filled;
		// white text marks the enabled state and black the disabled one.
		if (nameButton.getText().equals("") || wifiButton.getText().equals("")) {
			registerButton.setEnabled(false);
			registerButton.setTextColor(Color.BLACK);
		} else {
			registerButton.setEnabled(true);
			registerButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * register 버튼 활성화 여부 갱신 (이름만 입력 필요)
	 */
	private void bindKService() {
		// Software rule: only the name label has to be filled.
		if( !nameButton.getText().equals("") ) {
			registerButton.setEnabled(true);
			registerButton.setTextColor(Color.WHITE);
		} else {
			registerButton.setEnabled(false);
			registerButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * wifi 선택 다이얼로그 팝업
	 */
	private void showSsidChoiceDialog(List<BridgeWifiItem> wifiItems) {
		// First of two dialogs: the chosen network is handed on to the password dialog and is not
		// stored yet.
		BridgeWifiSsidChoiceDialog dialog = new BridgeWifiSsidChoiceDialog(BridgeRegisterFinishActivity.this, wifiItems);
		BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback callback = new BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback() {
			@Override
			public void onSelectedValue(BridgeWifiItem item) {
				showWifiPasswordDialog(item);
			}
		};
		dialog.setCallback(callback);
		dialog.show();
	}

	/**
	 * password 입력 다이얼로그 팝업
	 */
	private void showWifiPasswordDialog(BridgeWifiItem bridgeWifiItem) {
		BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback callback = new BridgeWifiSsidChoiceDialog.IBridgeWifiSsidChoiceCallback() {
			@Override
			public void onSelectedValue(BridgeWifiItem item) {
				// The item returned by the password dialog, carrying SSID and password, is kept as
				// the Wi-Fi button's tag, where later steps read the credentials; setting the text
				// also fires the text watcher.
				Button wifiButton = findViewById(R.id.bridge_register_finish_wifi_btn);
				wifiButton.setTag(item);
				wifiButton.setText(item.getSsid());
			}
		};

		BridgeWifiPasswordDialog dialog = new BridgeWifiPasswordDialog(BridgeRegisterFinishActivity.this, bridgeWifiItem, callback);
		dialog.show();
	}

	/**
	 * 등록 시작, 디바이스 브릿지는 blufi 등록 , SW 등록
	 */
	private void startRegistration() {
		// Also the re-entry point for retries, so each retry validates the inputs again before
		// reconnecting.
		if( registerType.equals(getString(R.string.dialog_bridge_register_choice_device)) ) {
			registerDeviceBridge();
		} else if( registerType.equals(getString(R.string.dialog_bridge_register_choice_sw)) ) {
			registerSwBridgeFlow();
		}
	}

	private void registerDeviceBridge() {
		String bridgeName = nameButton.getText().toString();
		// The tag stays null until a network has been chosen and a password entered.
		BridgeWifiItem wifiItem = (BridgeWifiItem)wifiButton.getTag();

		// The name is checked first, so with both missing the warning asks for the name.
		if( bridgeName.equals("") || wifiItem == null ) {
			String message = bridgeName.equals("") ? getString(R.string.bridge_information_name_hint) : getString(R.string.bridge_information_wifi_ssid_hint);
			new MessageDialog(this, DialogType.WARRING, message, null).show();
		} else {
			progressLayout.setVisibility(View.VISIBLE);

			// If an earlier attempt already got a positive status from the bridge but the server
			// call failed, only the server call is repeated.
			if(deviceStatusReceived) {
				registerBridgeOnServer(serialNo, bridgeName);
			} else {
				connectBluetoothGatt(); //무선으로 실제 등록 하는 부분
			}
		}
	}

	private void registerSwBridgeFlow() {
		String bridgeName = nameButton.getText().toString();

		if( bridgeName.equals("") ) {
			String message = getString(R.string.bridge_information_name_hint);
			new MessageDialog(this, DialogType.WARRING, message, null).show();
		} else {
			progressLayout.setVisibility(View.VISIBLE);

			// No radio step here: the token from the intent is sent along with the serial number
			// and name.
			registerSwBridgeOnServer(serialNo, bridgeName, token);  //SW 브릿지 등록부분
		}
	}

	private void registerBridgeOnServer(String serialNo, String bridgeName) {
		// Every outcome other than a SUCCESS result type, including a transport failure, ends in
		// the same fail dialog.
		ApiServer20.getInstance(this, AppType.EVSATO_ORG).registerBridge(serialNo, bridgeName, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object object) {
				RegisterBridge.Response response = (RegisterBridge.Response) object;
				if (response.getResultType() == ResultType.SUCCESS) {
					onRegisterSuccess(response.getData());
				} else {
					onRegisterFail();
				}
			}

			@Override
			public void onFail(String message) {
				onRegisterFail();
			}
		});
	}

	private void registerSwBridgeOnServer(String serialNo, String bridgeName, String guestToken) {
		// Handled the same way as registerBridgeOnServer, with the guest token passed as an extra
		// parameter.
		ApiServer20.getInstance(this, AppType.EVSATO_ORG).registerSwBridge(serialNo, bridgeName, guestToken, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object object) {
				RegisterSwBridge.Response response = (RegisterSwBridge.Response) object;
				if (response.getResultType() == ResultType.SUCCESS) {
					onRegisterSuccess(response.getData());
				} else {
					onRegisterFail();
				}
			}

			@Override
			public void onFail(String message) {
				onRegisterFail();
			}
		});
	}

	/**
	 * The result is set only after the user confirms the success dialog, not when the server
	 * answers.
	 */
	private void onRegisterSuccess(BridgeModel model) {
		String message = getString(R.string.bridge_register_success_title);
		messageDialog = new MessageDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.GONE);
				messageDialog.close();

				// After a 500 ms delay the activity returns RESULT_OK with the server's model
				// under the "bridgeModel" key, then finishes.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("bridgeModel", model);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, 500);
			}
		});
		messageDialog.show();
	}

	/**
	 * The progress overlay stays up until the user dismisses this dialog; deviceStatusReceived is
	 * left unchanged, so the next Register press for a device bridge calls only the server.
	 */
	private void onRegisterFail() {
		String message = getString(R.string.bridge_register_fail_title);
		messageDialog = new MessageDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.GONE);
				messageDialog.close();
			}
		});
		messageDialog.show();
	}

	/**
	 * Worked count: Register sets retryCount to -1, so failures raise it to 0, 1 and 2, each
	 * starting another attempt; the fourth failure brings it to 3 and shows the connection-fail
	 * dialog, for four attempts in all.
	 */
	private void retryOrShowConnectionFail() {
		retryCount += 1;

		if (retryCount <= 2) {
			DLog.v("blufiRetryCnt = " + retryCount);
			startRegistration();
		} else {
			String message = getString(R.string.bridge_register_connection_fail_title);
			messageDialog = new MessageDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					progressLayout.setVisibility(View.GONE);
					messageDialog.close();
				}
			});
			messageDialog.show();
		}
	}

	/**
	 * 브릿지 등록 화면 버튼 이벤트 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        // Debounce example: after an accepted click at 1000 ms, a tap at 1300 ms is ignored
	        // (300 < 500) and one at 1600 ms is handled; ignored taps do not move lastClickTime.
	        if ( SystemClock.elapsedRealtime() - lastClickTime < 500){
	            return;
	        }
	        lastClickTime = SystemClock.elapsedRealtime();

            int id = view.getId();
			if(id == R.id.top_menu_left_button) {
				finish();
			}
			else if(id == R.id.bridge_register_finish_name_btn) {
				BridgeNameDialog bridgeNameDialog = new BridgeNameDialog(BridgeRegisterFinishActivity.this, (Button)view, BridgeNameDialog.EBridgeInputType.NEW);
				bridgeNameDialog.show();
			}
			else if(id == R.id.bridge_register_finish_wifi_btn) {
				// The overlay stays visible until the scan receiver gets results.
				progressLayout.setVisibility(View.VISIBLE);

				initWifiManager();
				startWifiScan();
			}
			else if(id == R.id.Bridge_register_finish_register_btn) {
				// Set to -1 so the first failure brings the count to 0, as traced in
				// retryOrShowConnectionFail.
				retryCount = -1;
				startRegistration();
			}
		}
	};

	private void initWifiManager() {
		try {
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * wifi scan 시작
	 */
	private void startWifiScan() {
		// Register Broadcast Receiver
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on every Wi-Fi button press; the receiver removes itself at the first scan
		// result.
		registerReceiver(wifiScanReceiver, intentFilter);
		wifiManager.startScan();
	}

	/**
	 * wifi scan 이벤트 리시버
	 * 결과값에 결과값을 처리하여 wifi 선택 다이얼로그에 전달
	 */
	private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Unregistering first means a later scan broadcast cannot reopen the dialog; a new
			// button press registers the receiver again.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				unregisterReceiver(this);
				scanResults = wifiManager.getScanResults();
				showSsidChoiceDialog(buildWifiItems());

				progressLayout.setVisibility(View.GONE);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Network-state changes are only re-broadcast under an app-level action and do not
				// end the wait for scan results.
				sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGE"));
			}
		}
	};

	private List<BridgeWifiItem> buildWifiItems() {
		if (wifiItems == null)
			wifiItems = new ArrayList<>();
		wifiItems.clear();

		// Wi-Fi 신호 처리
		for (ScanResult wifiApItem : scanResults) {
			// Keeps only named networks at or below 4900 MHz, which drops 5 GHz access points and
			// entries with an empty or null SSID.
			if (wifiApItem.frequency <= 4900 && wifiApItem.SSID != null && !wifiApItem.SSID.equals("")) {
				DLog.v("Wifi SSID : " + wifiApItem.SSID + " level : " + wifiApItem.level);
				//wifi 중복 체크
				if (! containsSsid(wifiApItem.SSID)) {
					DLog.v("Wifi add SSID : " + wifiApItem.SSID + " level : " + wifiApItem.level);
					BridgeWifiItem item = new BridgeWifiItem();
					item.setSsid(wifiApItem.SSID);
					wifiItems.add(item);
				}
			}
		}

		return wifiItems;
	}

	/**
	 * Linear search by exact SSID over the items already added, so several access points sharing
	 * one name appear once.
	 */
	private boolean containsSsid(String ssid) {
		for (BridgeWifiItem item : wifiItems) {
			if (item.getSsid().equals(ssid))
				return true;
		}
		return false;
	}

	/**
	 * Service and characteristic UUIDs checked in onServicesDiscovered; the write characteristic
	 * and the notify characteristic are both handed to BlufiClient, and notifications are enabled
	 * on the latter.
	 */
	private final UUID serviceUuid = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
	private final UUID writeCharacteristicUuid = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	private final UUID notifyCharacteristicUuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	private int timeoutMillis = 30000;
	/**
	 * MTU requested after service discovery on Lollipop and later; onMtuChanged only logs the
	 * outcome.
	 */
	private final int mtuSize = 128;

	/**
	 * BLE 로 브릿지에 연결 (연결 후 blufi 로 wifi 설정)
	 */
	private void connectBluetoothGatt() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Resolves the bridge by the MAC taken from the launching intent.
		bluetoothDevice = bluetoothAdapter.getRemoteDevice(bleMac);

		// Any client and GATT left from an earlier attempt are closed first, so a retry does not
		// leave two connections open.
		if (blufiClient != null) {
			blufiClient.close();
			blufiClient = null;
		}
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}

		if (SdkUtil.isAtLeastM()) {
			// With autoConnect false a single direct attempt is made; its failure comes back as a
			// non-success status in onConnectionStateChange.
			bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
		}
	}

	/**
	 * 디바이스 상태 응답이 없을 때 연결 해제 후 wifi 비밀번호 실패 팝업
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs 60 s after configureDevice if no status answer has arrived; a silent bridge is
			// treated like a wrong password.
			if( bluetoothGatt != null ) {
				bluetoothGatt.disconnect();
			}
			progressLayout.setVisibility(View.GONE);
			showWifiPasswordFailDialog();
		}
	};

	private void refreshGattCache(BluetoothGatt gatt) {
		try {
			Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
			if (localMethod != null) {
				localMethod.invoke(gatt, new Object[0]);
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Asks the bridge to end the BluFi session, then drops the link; the disconnect callback that
	 * follows closes the GATT.
	 */
	private void closeBlufiConnection() {
		if (blufiClient != null) {
			blufiClient.requestCloseConnection();
		}

		if( bluetoothGatt != null ) {
			bluetoothGatt.disconnect();
		}
	}

	/**
	 * blufi 연결 콜백
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice device = gatt.getDevice();
			String devAddr = device.getAddress();
			DLog.d(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState));
			// A clean disconnect only closes the GATT and schedules no retry; this is how
			// closeBlufiConnection and timeoutRunnable end a session.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				switch (newState) {
					case BluetoothProfile.STATE_CONNECTED:
						// Connecting alone does nothing more; the flow continues in
						// onServicesDiscovered.
						gatt.discoverServices();
						DLog.d(String.format("Connected %s", devAddr));
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						gatt.close();
						DLog.d(String.format("Disconnected %s", devAddr));
						break;
				}
			} else {
				// Any non-success status counts as a failed attempt unless a good device status was
				// already received. The retry is posted to the UI thread because it shows dialogs and changes views.
				gatt.close();
				DLog.d(String.format(Locale.ENGLISH, "Disconnect %s, connection error code %d", devAddr, status));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (deviceStatusReceived) return;
						retryOrShowConnectionFail();
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			DLog.d(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status));
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService service = gatt.getService(serviceUuid);
				// Each missing piece (the service, the write or the notify characteristic)
				// disconnects and counts as a failed attempt.
				if (service == null) {
					DLog.d("Discover service failed");
					gatt.disconnect();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							retryOrShowConnectionFail();
						}
					});
					return;
				}

				BluetoothGattCharacteristic writeCharact = service.getCharacteristic(writeCharacteristicUuid);
				if (writeCharact == null) {
					DLog.d("Get write characteristic failed");
					gatt.disconnect();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							retryOrShowConnectionFail();
						}
					});
					return;
				}

				BluetoothGattCharacteristic notifyCharact = service.getCharacteristic(notifyCharacteristicUuid);
				if (notifyCharact == null) {
					DLog.d("Get notification characteristic failed");
					gatt.disconnect();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							retryOrShowConnectionFail();
						}
					});
					return;
				}

				DLog.d("Discover service and characteristics success");

				// A fresh BlufiClient is bound to this connection; the characteristic callbacks
				// below forward to it.
				if (blufiClient != null) {
					blufiClient.close();
				}
				blufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, new BlufiCallbackHandler());
				// Enables notifications so the bridge's answers reach onCharacteristicChanged and,
				// through it, the BluFi client.
				gatt.setCharacteristicNotification(notifyCharact, true);

				if (SdkUtil.isAtLeastL()) {
					gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
					boolean requestMtu = gatt.requestMtu(mtuSize);
					if (!requestMtu) {
						DLog.d("Request mtu failed");
						DLog.d(String.format(Locale.ENGLISH, "Request mtu %d failed", mtuSize));
					}
				}

				// Credentials come from the Wi-Fi button tag; without them the link is dropped and
				// no retry is scheduled.
				BridgeWifiItem item = (BridgeWifiItem)wifiButton.getTag();
				DLog.d("item is "+item);
				if(item == null){
					gatt.disconnect();
				}
				else {
					configureDevice(item);
				}
			} else {
				gatt.disconnect();
				DLog.d(String.format(Locale.ENGLISH, "Discover services error status %d", status));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						retryOrShowConnectionFail();
					}
				});
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			DLog.d(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu));
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DLog.d(String.format(Locale.ENGLISH, "Set mtu %d complete", mtu));
			} else {
				DLog.d(String.format(Locale.ENGLISH, "Set mtu %d error status %d", mtu, status));
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			DLog.d("onCharacteristicWrite " + status );
			// Writes are issued only through blufiClient, so it is set by the time this runs.
			blufiClient.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			DLog.d("onCharacteristicChanged");
			// Notifications are enabled only after blufiClient is created, so it is set here.
			blufiClient.onCharacteristicChanged(gatt, characteristic);
		}
	};

	/**
	 * blufi callback
	 */
	private class BlufiCallbackHandler extends BlufiCallback {

		/**
		 * Only the status response moves registration forward; this and the other callbacks just
		 * log.
		 */
		@Override
		public void onNegotiateSecurityResult(BlufiClient client, int status) {
			if (status != 0) {
				DLog.d("Negotiate security failed");
			} else {
				DLog.d("Negotiate security complete");
			}
		}

		@Override
		public void onConfigureResult(BlufiClient client, int status) {
			if (status != 0) {
				DLog.d("Post configure params failed");
			} else {
				DLog.d("Post configure params complete");
			}
		}

		@Override
		public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
			// An answer has arrived, so the 60 s timeout is cancelled in both branches.
			handler.removeCallbacks(timeoutRunnable);

			// A bridge that could not join the network (a wrong password) gets the password-fail
			// dialog, as a missing answer does.
			if (status != 0 || !response.isStaConnectWifi()) {
				DLog.d("Device status response error");
				closeBlufiConnection();
				// Cleared so the next Register press reconnects over BLE and sends the credentials
				// again.
				deviceStatusReceived = false;
				progressLayout.setVisibility(View.GONE);
				showWifiPasswordFailDialog();
			} else {
				DLog.d(String.format("Receive device status response:\n%s", response.generateValidInfo()));
				// Set before closing the session so a disconnect error that follows does not start
				// a retry, and so a later Register press goes straight to the server.
				deviceStatusReceived = true;
				closeBlufiConnection();

				String bridgeName = nameButton.getText().toString();
				// The name is read from the button again at this point, so it is the label shown
				// now.
				registerBridgeOnServer(serialNo, bridgeName);
			}
		}

		@Override
		public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
			if (status != 0) {
				DLog.d("Device scan result error");
			} else {
				StringBuilder msg = new StringBuilder();
				msg.append("Receive device scan result:\n");
				for (BlufiScanResult scanResult : results) {
					msg.append(scanResult.toString()).append("\n");
				}

				DLog.d(msg.toString());
			}
		}

		@Override
		public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
			if (status != 0) {
				DLog.d("Device version error");
			} else {
				DLog.d(String.format("Receive device version: %s", response.getVersionString()));
			}
		}

		@Override
		public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
			String dataStr = new String(data);
			String format = "Post data %s %s";
			if (status == 0) {
				DLog.d(String.format(format, dataStr, "complete"));
			} else {
				DLog.d(String.format(format, dataStr, "failed"));
			}
		}

		@Override
		public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
			if (status == 0) {
				String customStr = new String(data);
				DLog.d(String.format("Receive custom data:\n%s", customStr));
			} else {
				DLog.d("Receive custom data error");
			}
		}

		@Override
		public void onError(BlufiClient client, int errCode) {
			DLog.d(String.format(Locale.ENGLISH, "Receive error code %d", errCode));
		}
	};

	private void configureDevice(BridgeWifiItem item) {
		final BlufiConfigureParams params = new BlufiConfigureParams();
		params.setOpMode(1);
		// SSID and password come from the item that the password dialog stored.
		params.setStaSSID(item.getSsid());
		params.setStaPassword(item.getPassword());
		Log.d("params", params.toString());
		try {
			// Waits one second on the calling thread before sending the configuration.
			Thread.sleep(1000);
			DLog.d("configure ssid = " +item.getSsid());
			blufiClient.configure(params);

			// Scheduled only after configure returns; onDeviceStatusResponse cancels it, otherwise
			// timeoutRunnable fires after 60 s.
			handler.postDelayed(timeoutRunnable, 60*1000);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWifiPasswordFailDialog() {
		String message = getString(R.string.bridge_wifi_ssid_password_fail_msg);
		// Shown through the application-level dialog helper; its button reopens the password
		// dialog for the same network, so only the password has to be entered again.
		BaseApplication.getInstance().messageDialogShow(this, DialogType.WARRING, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button wifiButton = findViewById(R.id.bridge_register_finish_wifi_btn);
				BridgeWifiItem bridgeWifiItem = (BridgeWifiItem)wifiButton.getTag();
				showWifiPasswordDialog(bridgeWifiItem);

				BaseApplication.getInstance().messageDialogClose();
			}
		});
	}
}
