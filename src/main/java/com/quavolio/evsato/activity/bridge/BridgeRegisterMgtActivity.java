/*
 * Lists the user's registered bridges and walks the user through adding one. On start it binds the
 * views and fetches the list from ApiServer20, then keeps bridgeList, the adapter and the empty
 * and list layouts in step. Registration goes from the terms dialog to the register choice dialog,
 * then either to a Bluetooth search whose found devices fill a choice dialog, or to the QR
 * scanner. Both paths end in BridgeRegisterFinishActivity, whose returned bridgeModel is appended
 * and opened in BridgeMgtActivity. Results from that detail screen rename or remove the matching
 * entry.
 */
package com.quavolio.evsato.activity.bridge;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.BaseActivity;
import com.quavolio.evsato.adapter.BridgeChoiceItem;
import com.quavolio.evsato.adapter.BridgeListAdapter;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.MessageDialog;
import com.quavolio.evsato.dialog.bridge.BridgeChoiceDialog;
import com.quavolio.evsato.dialog.bridge.BridgeDeviceFindDialog;
import com.quavolio.evsato.dialog.bridge.BridgeRegisterChoiceDialog;
import com.quavolio.evsato.dialog.bridge.BridgeUserTermsCheckDialog;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;

public class BridgeRegisterMgtActivity extends BaseActivity {

	/**
	 * Request codes told apart in onActivityResult: 100 and 200 both return a newly registered
	 * bridge (from the device path and the QR path), 201 returns the scanner's result intent, and
	 * 300 returns an edit from the detail screen.
	 */
	private final int registerRequestCode = 100;
	private final int finishRequestCode = 200;
	private final int qrScanRequestCode = 201;
	private final int detailRequestCode = 300;

	private LinearLayout emptyMessageLayout;
	private LinearLayout listViewLayout;
	/**
	 * Starts empty and is replaced wholesale by the server list; setupListAdapter is run again
	 * after that replacement so the adapter is built on the new list.
	 */
	private List<BridgeModel> bridgeList = new ArrayList<BridgeModel>();
	private BridgeListAdapter bridgeListAdapter;
	private BridgeUserTermsCheckDialog userTermsCheckDialog;
	private BridgeRegisterChoiceDialog registerChoiceDialog;
	private BridgeDeviceFindDialog deviceFindDialog;
	private long lastClickTime;
	
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps within 1000 ms of the last accepted one are dropped for both buttons: after a
			// tap taken at 5000 ms, one at 5600 ms is ignored and one at 6100 ms is handled.
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
			lastClickTime = SystemClock.elapsedRealtime();

			switch (v.getId()) {
				case R.id.bridge_register_btn:
					showUserTermsCheckDialog();
					break;
				case R.id.top_menu_left_button:
					// Returns RESULT_OK whichever way the screen is left, the same as
					// onBackPressed.
					setResult(BaseActivity.RESULT_OK);
					finish();
					break;
			}
		}
	};

	/**
	 * Non-null only while a device choice dialog is open; onBridgeDeviceFound uses it to choose
	 * between opening a new dialog and adding to the open one.
	 */
	private BridgeChoiceDialog choiceDialog = null;

	private BridgeChoiceDialog.IBridgeChoiceDialogCallback choiceDialogCallback = new BridgeChoiceDialog.IBridgeChoiceDialogCallback() {
		@Override
		public void onSelectedValue(BridgeChoiceItem selectedItem) {
			DLog.d("Bridge Choice : " + selectedItem.getSerialNo());
			openRegisterFinish(selectedItem);
			// Clearing it lets the next found device open a fresh dialog; the find dialog is
			// closed as well so neither dialog stays over the finish screen.
			choiceDialog = null;
			// Dialog를 모두 종료하도록 한다.
			if(deviceFindDialog != null) {
				deviceFindDialog.dismiss();
			}
		}

		@Override
		public void onCancel() {
			choiceDialog = null;
			// Dialog를 모두 종료하도록 한다.
			if(deviceFindDialog != null) {
				deviceFindDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bridge_register_mgt);
		// Views must be bound first, because the list request's callback and handleRootDetection
		// write to emptyMessageLayout and listViewLayout.
		stopSmartEvsaToService();
		requestBridgeList2();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled scan or registration, leaves the list untouched.
		if (resultCode != RESULT_OK) {
			// result cancel case
			return;
		}

		switch (requestCode) {
			case registerRequestCode:
			// Both registration paths return the new bridge under "bridgeModel"; it is appended,
			// the adapter is created if the server reply never built one, and the bridge's detail
			// screen opens right away.
			case finishRequestCode: {
				DLog.d("Bridge register Success");
				BridgeModel bridge = (BridgeModel) data.getSerializableExtra("bridgeModel");
				bridgeList.add(bridge);

				if (bridgeListAdapter == null) {
					setupListAdapter();
				} else {
					bridgeListAdapter.setItems(bridgeList);
					bridgeListAdapter.notifyDataSetChanged();
				}
				handleRootDetection();
				openBridgeDetail(bridge);
				break;
			}
			case qrScanRequestCode: {
				// The scanner returns an intent already aimed at BridgeRegisterFinishActivity with
				// type, serial and token extras, so it is launched as received and its result
				// comes back under finishRequestCode.
				startActivityForResult(data, finishRequestCode);
				break;
			}
			case detailRequestCode: {
				DLog.d("BRIDGE_DETAIL Success");
				String action = data.getAction();
				BridgeModel bridge = (BridgeModel) data.getSerializableExtra("bridgeModel");

				// Entries are matched by uid; the action "remove" drops the entry and any other
				// action copies the edited name. The break right after the change stops the loop
				// before it advances past a removal, which would throw
				// ConcurrentModificationException.
				for (BridgeModel m : bridgeList) {
					if (m.getUid() == bridge.getUid()) {
						if (action.equals("remove")) {
							bridgeList.remove(m);
						} else {
							m.setName(bridge.getName());
						}
						break;
					}
				}
				bridgeListAdapter.setItems(bridgeList);
				bridgeListAdapter.notifyDataSetChanged();
				handleRootDetection();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(BaseActivity.RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * The clicked view's tag holds a Boolean acceptance flag; true moves on to the registration
	 * choice, false shows a warning and leaves the terms dialog open.
	 */
	private View.OnClickListener termsAcceptListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if ((Boolean) view.getTag()) {
				userTermsCheckDialog.dismiss();
				showRegisterChoiceDialog();
			} else {
				String alertMsg = getString(R.string.dialog_temp_user_accept_terms_msg);
				new MessageDialog(
						BridgeRegisterMgtActivity.this,
						DialogType.WARRING,
						alertMsg,
						null).show();
			}
		}
	};

	/**
	 * Starts the Bluetooth search; the registration choice dialog stays open until the first
	 * device is found.
	 */
	private View.OnClickListener registerChoiceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDeviceFindDialog();
		}
	};

	private View.OnClickListener qrScanChoiceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openQrScan();
			registerChoiceDialog.dismiss();
		}
	};

	/**
	 * Shows the empty message when bridgeList has no entries and the list otherwise, resizing the
	 * list to the entry count; it runs after each change to bridgeList.
	 */
	private void handleRootDetection() {
		if (bridgeList.size() <= 0) {
			emptyMessageLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.INVISIBLE);
		} else {
			emptyMessageLayout.setVisibility(View.INVISIBLE);
			listViewLayout.setVisibility(View.VISIBLE);
			adjustListHeight(bridgeList);
		}
	}

	/**
	 * Wires both toolbar buttons to the shared debounced listener and caches the two layouts; the
	 * list stays GONE until the server reply arrives.
	 */
	private void stopSmartEvsaToService() {
		Button maximizeButton = (Button) findViewById(R.id.bridge_register_btn);
		maximizeButton.setOnClickListener(toolbarClickListener);

		ImageButton backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
		backButton.setOnClickListener(toolbarClickListener);

		emptyMessageLayout = (LinearLayout) findViewById(R.id.bridge_not_register_msg_layout);
		listViewLayout = (LinearLayout) findViewById(R.id.bridge_door_list_view_layout);
		listViewLayout.setVisibility(View.GONE);
	}

	private void showUserTermsCheckDialog() {
		userTermsCheckDialog = new BridgeUserTermsCheckDialog(this, termsAcceptListener);
		userTermsCheckDialog.show();
	}

	private void showRegisterChoiceDialog() {
		registerChoiceDialog = new BridgeRegisterChoiceDialog(this, registerChoiceListener, qrScanChoiceListener);
		registerChoiceDialog.show();
	}

	private void showDeviceFindDialog() {
		// Passed to BridgeDeviceFindDialog as its search limit.
		int timeout = 60;
		deviceFindDialog = new BridgeDeviceFindDialog(BridgeRegisterMgtActivity.this, timeout);
		deviceFindDialog.setCallback(new BridgeDeviceFindDialog.IBridgeDeviceFindCallback() {
			@Override
			public void onFind(final BluetoothDevice device) {
				// Each found device goes to the choice dialog; the registration choice dialog is
				// closed on the first find, and the null check skips that step on later finds.
				BridgeRegisterMgtActivity.this.onBridgeDeviceFound(device);
				if(BridgeRegisterMgtActivity.this.registerChoiceDialog != null) {
					BridgeRegisterMgtActivity.this.registerChoiceDialog.dismiss();
					BridgeRegisterMgtActivity.this.registerChoiceDialog = null;
				}
			}

			@Override
			public void onTimeOut(boolean isTimeout) {
				// The not-found warning shows only when the callback reports false; the find
				// dialog is closed here only while the registration choice dialog is still
				// referenced, that is, before any device was found.
				if (isTimeout == false) {
					String alertMsg = getString(R.string.dialog_bridge_not_found_msg);
					BridgeRegisterMgtActivity.this.showMessageDialog(alertMsg, DialogType.WARRING, null);
					if(BridgeRegisterMgtActivity.this.registerChoiceDialog != null) {
						deviceFindDialog.dismiss();
					}
				}
			}
		});
		deviceFindDialog.show();
	}

	private void openQrScan() {
		Intent iQrScan = new Intent(this, BridgeRegisterQRScanActivity.class);
		startActivityForResult(iQrScan, qrScanRequestCode);
	}

	private void onBridgeDeviceFound(BluetoothDevice device) {
		if (device == null) {
			return;
		}

		// The first device opens a choice dialog with one item and later devices are added to the
		// open dialog, so every device from one search lands in the same list. The device name is
		// used as the serial and the Bluetooth address as the MAC.
		if(choiceDialog == null) {
			List<BridgeChoiceItem> items = new ArrayList<>();
			BridgeChoiceItem item = new BridgeChoiceItem();
			item.setSerialNo(device.getName());
			item.setBleMac(device.getAddress());
			items.add(item);
			DLog.d("Bridge Choice dialog first : " + items.size());
			choiceDialog = new BridgeChoiceDialog(BridgeRegisterMgtActivity.this, items);
			choiceDialog.setCallback(choiceDialogCallback);
			choiceDialog.show();
		} else {
			// Dialog가 나와 있으면... 다시 Setting을 한다.
			BridgeChoiceItem item = new BridgeChoiceItem();
			item.setSerialNo(device.getName());
			item.setBleMac(device.getAddress());
			choiceDialog.addData(item);
		}
	}

	private void openRegisterFinish(BridgeChoiceItem selectedItem) {
		Intent iFinish = new Intent(this, BridgeRegisterFinishActivity.class);
		// The type extra carries the device-choice label and a Bluetooth MAC goes with it, while
		// the QR path sends a different label and a token instead.
		iFinish.putExtra("type", getString(R.string.dialog_bridge_register_choice_device));
		iFinish.putExtra("serialNo", selectedItem.getSerialNo());
		iFinish.putExtra("bleMac", selectedItem.getBleMac());
		startActivityForResult(iFinish, registerRequestCode);
	}

	private void requestBridgeList2() {
		// The progress indicator is hidden on every reply and on failure; a failed or non-success
		// reply leaves both layouts as stopSmartEvsaToService set them.
		showProgress();
		ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestBridgeList(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object response) {
				RequestBridgeList.Response res = (RequestBridgeList.Response)response;
				if(res.getResultType() == ResultType.SUCCESS) {
					DLog.d("requestBridgeList : " + (res.getData() != null ? res.getData().size() : 0));
					// These settings are overwritten by handleRootDetection below, which picks the
					// layout from the final list size; a null data field keeps the earlier empty
					// list, so the empty message shows.
					listViewLayout.setVisibility(View.VISIBLE);
					emptyMessageLayout.setVisibility(View.GONE);

					if(res.getData() != null) {
						bridgeList = res.getData();
						setupListAdapter();
					}

					handleRootDetection();
				}

				hideProgress();
			}

			@Override
			public void onFail(String message) {
				hideProgress();
			}
		});
	}

	private void setupListAdapter() {
		// A row click opens that bridge's detail screen under detailRequestCode.
		bridgeListAdapter = new BridgeListAdapter(
				getApplicationContext(),
				R.layout.bridge_mgt_list_item,
				bridgeList,
				new BridgeListAdapter.IBridgeListAdapterCallback() {
					@Override
					public void onSelected(BridgeModel item) {
						openBridgeDetail(item);
					}
				});

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(bridgeListAdapter);
		adjustListHeight(bridgeList);
	}

	private void adjustListHeight(List<BridgeModel> bridgeList) {
		float heightDp = 50.0F;
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
		ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
		float heightPx = AppUtils.pxFromDp(getApplicationContext(), heightDp);
		// Each entry gets a fixed 50 dp row: if pxFromDp gives 100 px for 50 dp, three bridges
		// make the container 300 px tall, and an empty list makes it 0.
		layoutParams.height = Math.round(heightPx * bridgeList.size());
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.requestLayout();
	}

	private void openBridgeDetail(BridgeModel bridge) {
		// The detail screen receives the model under "bridgeModel" and returns it with the action
		// that onActivityResult reads.
		Intent iBridgeDetail = new Intent(this, BridgeMgtActivity.class);
		iBridgeDetail.putExtra("bridgeModel", bridge);
		startActivityForResult(iBridgeDetail, detailRequestCode);
	}

}
