/*
 * Shows one bridge handed over in the launching intent and lets the user rename it, check and
 * install its firmware, remove it, and link or unlink doors. Door lists come from the shared
 * DoorListData store, and each server call reports back through an ApiServer20 callback. The
 * outcome of a bridge command arrives as a push through the bound KService, or, if the Handler
 * timeout fires first, is fetched with requestBridgeResult. requestId and pushType describe the
 * command being awaited, and the doors chosen for linking are confirmed and linked one at a time
 * from the head of pendingDoors. Leaving the screen returns the bridge and a "remove" or "update"
 * action to the caller.
 */
package com.quavolio.evsato.activity.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.BaseActivity;
import com.quavolio.evsato.adapter.BridgeDoorChoiceItem;
import com.quavolio.evsato.adapter.BridgeDoorLinkAdapter;
import com.quavolio.evsato.adapter.BridgeDoorLinkItem;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.MessageDialog;
import com.quavolio.evsato.dialog.bridge.BridgeDoorLinkChoiceDialog;
import com.quavolio.evsato.dialog.bridge.BridgeNameDialog;
import com.quavolio.evsato.dialog.bridge.BridgeUpdateDialog;
import com.quavolio.evsato.service.IKService;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.data.BridgeControlResultType;
import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BridgeMgtActivity extends BaseActivity {
    private TextView nameView;
    private BridgeUpdateDialog updateDialog;
    private MessageDialog removeDialog;
    /**
     * Read from the "bridgeModel" intent extra; renamed in place and handed back in
     * finishWithResult.
     */
    private BridgeModel bridge;
    private BridgeDoorLinkAdapter linkAdapter;
	/**
	 * Doors whose bridge uid matches this bridge; rebuilt by bindKService and used for the list
	 * rows, the list height and the duplicate filter in showDoorChoice.
	 */
	private List<BridgeDoorLinkItem> linkedDoors;
	/**
	 * Doors picked in the choice dialog; index 0 is always the door being confirmed or linked, and
	 * the head is dropped after each cancel or result dialog.
	 */
	private List<BridgeDoorChoiceItem> pendingDoors;
	/**
	 * Used as the action of the result Intent; set to "remove" only after the server confirms
	 * removal.
	 */
	private String resultAction = "update";
	private MessageDialog messageDialog;
	/**
	 * Kind of command being awaited; openMainWithDoor uses it to dispatch a fetched result as if
	 * it had arrived as a push.
	 */
	private PushType pushType;
	/**
	 * Command uid returned by the server for the last info, OTA or reset request; -1 means none is
	 * awaited, and bridge pushes are ignored while it is -1.
	 */
	private long requestId;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity; it only schedules timeoutRunnable.
	 */
	private Handler handler;
    /**
     * Filled asynchronously by BridgeVersionTask from the "LastVersion" key; stays null until a
     * download and parse succeed.
     */
    private String latestVersion;
    /**
     * Wait before fetching the info result when no push arrives; onCreate replaces this default
     * according to the serial number.
     */
    private int timeoutMs;
    /**
     * elapsedRealtime of the last accepted click, for the 500 ms click filter in clickListener.
     */
    private long lastClickTime;

 
    public BridgeMgtActivity() {
    	super();

    	handler = new Handler();
    	requestId = -1;
    	timeoutMs = 30000;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_mgt);
        // The caller must put a BridgeModel under "bridgeModel"; its serial number is read on the
        // next line without a null check.
        bridge = (BridgeModel)getIntent().getSerializableExtra("bridgeModel");

        String SerialNo = bridge.getSerialNo();

        // indexOf returning 0 means the serial begins with the prefix, giving a 20000 ms wait; a
        // serial that lacks it, or contains it later, gets 30000 ms.
        if(SerialNo.indexOf("GTDLKBRD10") == 0 ) {
            timeoutMs = 20000;
        }else{
            timeoutMs = 30000;
        }

        handleRootDetection();
    }

    
    @Override
    public void onBackPressed() {
    	finishWithResult();
    	
    	super.onBackPressed();
    }
    
    
	/**
	 * Fills the name and serial views, sends every button's clicks to the shared clickListener,
	 * and builds the linked door list before the adapter is created from it.
	 */
	private void handleRootDetection() {
        final ImageButton leftButton = findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(clickListener);
        
        final TextView titleView = nameView = findViewById(R.id.bridge_name_btn);
        titleView.setText(bridge.getName());
		titleView.setOnClickListener(clickListener);
		
        final TextView serialNoView = findViewById(R.id.bridge_mgt_serial_view);
        serialNoView.setText(bridge.getSerialNo());


        final ImageButton otaBtn = findViewById(R.id.bridge_mgt_ota_btn);
        otaBtn.setOnClickListener(clickListener);

        // The method returns true only for the prefixed serials, so the OTA button is hidden
        // (GONE, taking no space) for all other bridges.
        boolean bViewOTAButton = stopSmartEvsaToService();

        otaBtn.setVisibility(bViewOTAButton ? View.VISIBLE : View.GONE);

        final ImageButton removeBtn = findViewById(R.id.bridge_mgt_remove_btn);
        removeBtn.setOnClickListener(clickListener);
        
        final Button connectDoorBtn = findViewById(R.id.bridge_mgt_connected_door_btn);
        connectDoorBtn.setOnClickListener(clickListener);
		
        // bindKService fills linkedDoors, which is still null on first use, so it has to run
        // before the adapter below is built; the KService itself is bound in onResume.
        bindKService();
        
		linkAdapter = new BridgeDoorLinkAdapter(this, R.layout.bridge_door_link_item, linkedDoors, disconnectCallback);
		
		final ListView listView = findViewById(R.id.list_view);
		listView.setAdapter(linkAdapter);
        // Chooses between the empty placeholder and the sized list once the adapter has its rows.
        updateDoorListVisibility();
    }

	// OTA is only offered for bridges whose serial number starts with "GTDLKBRD10".
	private boolean stopSmartEvsaToService(){

        boolean bReturn = false;

        String SerialNo = bridge.getSerialNo();

        DLog.d("Bridge SerialNo Index = " + SerialNo.indexOf("GTDLKBRD10"));

        if(SerialNo.indexOf("GTDLKBRD10") == 0 ) {

            bReturn = true;
        }
        return bReturn;
    }
    
    
    /**
     * Clears linkedDoors and refills it with a row for each door in DoorListData.getDoorInfoList
     * whose bridge uid equals this bridge's uid; the list object is created only once and then
     * reused.
     */
    private void bindKService() {
		if (linkedDoors == null) {
			linkedDoors = new ArrayList<BridgeDoorLinkItem>();
		}
		
		linkedDoors.clear();

		List<DoorModel> doorModelList = DoorListData.getDoorInfoList();

		for(DoorModel doorModel : doorModelList ){
            if( doorModel.getBridgeUid() ==  bridge.getUid()){
                BridgeDoorLinkItem doorItem = new BridgeDoorLinkItem(doorModel.getName(), doorModel.getDoorId());
                linkedDoors.add(doorItem);
            }
        }
    }
    
    
    /**
     * Row callback from the adapter: asks the user to confirm unlinking the named door, unlinks on
     * confirm and only closes the dialog on cancel.
     */
    private BridgeDoorLinkAdapter.IBridgeDoorLinkCallback disconnectCallback = new BridgeDoorLinkAdapter.IBridgeDoorLinkCallback() {
		@Override
		public void onSelected(final BridgeDoorLinkItem item) {

			String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_disconnect_confirm_msg), item.getDoorName());
			
			showConfirmDialog(message, DialogType.INFORMATION, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					unlinkDoor(item);
					closeConfirmDialog();
				}
			}, 
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeConfirmDialog();
				}
			});
		}
	};
    
	
	/**
	 * On a SUCCESS result the door is removed from DoorListData and linkedDoors and the list is
	 * redrawn and resized; any other result, and onFail, change nothing and only hide the progress
	 * indicator.
	 */
	private void unlinkDoor(final BridgeDoorLinkItem item) {
        showProgress();
        
        ApiServer20 api20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        
        api20.requestUnlinkBridgeFromDoor(item.getDoorId(), new ApiServer20.ICallbackApiServer20() {
        	@Override
			public void onSuccess(Object responseObject) {
				RequestUnlinkBridgeFromDoor.Response response = (RequestUnlinkBridgeFromDoor.Response)responseObject;
				
				if (response.getResultType() == ResultType.SUCCESS) {
					DoorListData.removeDoorInfoList(item.getDoorId());                    

					linkedDoors.remove(item);
					linkAdapter.setItems(linkedDoors);
					linkAdapter.notifyDataSetChanged();

					updateDoorListVisibility();
				}
				
	            hideProgress();       
			}
        	
			@Override
			public void onFail(String message) {
				hideProgress();
			}
		});
	}
	
	
	/**
	 * The result is RESULT_OK in every case; the caller tells removal from update by the Intent
	 * action, and the current bridge model goes back with it.
	 */
	private void finishWithResult() {
		Intent intent = new Intent(resultAction);
		intent.putExtra("bridgeModel", bridge);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * The dialog receives the current name and uid; the callback acts only when isChanged is true,
	 * updating both the title view and the model so the returned bridge carries the new name.
	 */
	private void showRenameDialog() {
		new BridgeNameDialog(
			this, 
			bridge.getName(), 
			bridge.getUid(), 
			new BridgeNameDialog.IBridgeNameDialogCallback() {
				@Override
				public void onSuccess(boolean isChanged, String name) {
					if (isChanged) {
						nameView.setText(name);
						bridge.setName(name);
						
						resultAction = "update";

						String message = getString(R.string.bridge_name_changed_msg);
						
						final MessageDialog dialog = new MessageDialog(BridgeMgtActivity.this, DialogType.INFORMATION, message, null);
						dialog.show();
					}
				}
		}, BridgeNameDialog.EBridgeInputType.RENAME).show();
	}

	
	/**
	 * On confirm the version file download and the bridge info request start together and finish
	 * independently; if the info result is handled before latestVersion is stored, handlePush
	 * reports the request as failed.
	 */
	private void confirmOta() {

        showConfirmDialog(getString(R.string.bridge_ota_confirm_msg), DialogType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	fetchBridgeOtaVersion();
            	requestBridgeInfo2();

                closeConfirmDialog();
            }
        }, 
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeConfirmDialog();
            }
        });
	}
	
	/**
	 * Each of the update dialog methods dismisses any open updateDialog first, so only one is on
	 * screen; this one is shown while the info result is awaited and its button just dismisses it.
	 */
	private void showOtaRequestDialog() {

        if (updateDialog != null) {
        	updateDialog.dismiss();    
        }

        String message = getString(R.string.bridge_ota_request_info_msg);
        updateDialog = new BridgeUpdateDialog(this, message, 0, bridge, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });

        updateDialog.show();
    }

    private void showOtaRequestFail() {

        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        String message = getString(R.string.bridge_ota_request_info_fail);
        showMessageDialog(message, DialogType.WARRING, null);

    }

    /**
     * Shown when the bridge's version differs from latestVersion; its button is the only path to
     * requestOta.
     */
    private void showUpdateAvailable(String version, String newVersion) {

	    if (updateDialog !=  null) {
	        updateDialog.dismiss();
        }

        String message = getString(R.string.bridge_ota_update_msg) + "\n\n";
        message += getString(R.string.bridge_ota_current_version_msg) + " " + version  + "\n";
        message += getString(R.string.bridge_ota_new_version_msg) + " " + newVersion  + "\n";

        updateDialog = new BridgeUpdateDialog(this, message, 2, bridge, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                
                requestOta();
            }
        });

        updateDialog.show();

    }

    /**
     * Shown when the reported version string equals latestVersion; its button only dismisses.
     */
    private void showNoVersionUpdate(String version, String newVersion) {

	    if( updateDialog != null ) {
            updateDialog.dismiss();
        }

        String message = getString(R.string.bridge_ota_update_not_version) + "\n\n" ;
        message += getString(R.string.bridge_ota_current_version_msg) + " " + version + "\n";
        message += getString(R.string.bridge_ota_new_version_msg) + " " + newVersion + "\n";

        updateDialog = new BridgeUpdateDialog(this, message, 3, bridge, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });

        updateDialog.show();
    }
    
    
    /**
     * Shown once the server accepts the OTA request; the final outcome comes later by push or by
     * the timeout fetch.
     */
    private void showUpdatingDialog() {
        if (updateDialog != null) {
        	updateDialog.dismiss();
        }
        
        String message = getString(R.string.bridge_ota_updating);
        updateDialog = new BridgeUpdateDialog(this, message, 4, bridge, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	updateDialog.dismiss();
            }
        });
        
        updateDialog.show();
    }
    
    
    /**
     * Closes any update dialog and replaces it with a warning message.
     */
    private void showOtaUpdateFail() {
        if (updateDialog != null) {
        	updateDialog.dismiss();
        }
        
        String message = getString(R.string.bridge_ota_update_fail);
        showMessageDialog(message, DialogType.WARRING, null);        
    }
    
    
    /**
     * handlePush passes latestVersion here after a successful OTA result, so the number shown is
     * the one from the downloaded file, not one reported by the bridge.
     */
    private void showCurrentVersion(String version) {
        if (updateDialog != null) {
        	updateDialog.dismiss();
        }
        
        String message = getString(R.string.bridge_ota_current_version_msg) + " " + version;
        showMessageDialogAlt(message, DialogType.INFORMATION, null);
    }

    
    private void showSuccessMessage() {
    	messageDialog = new MessageDialog(this, DialogType.INFORMATION, "Success", null);
    	messageDialog.show();
    }    
    
    /**
     * The URL is the api_server_url string resource with "BridgeInfo.json" appended; the download
     * runs off the main thread and the parsed value is stored on the main thread.
     */
    private void fetchBridgeOtaVersion() {

	    BridgeVersionTask task = new BridgeVersionTask();

        task.execute(new String[]{getString(R.string.api_server_url) + "BridgeInfo.json"});
    }

    /**
     * doInBackground downloads the file as text and onPostExecute, on the main thread, parses it
     * into latestVersion.
     */
    private class BridgeVersionTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params) {

            String jsonData = downloadVersionJson((String[]) params);

            return jsonData;
        }

        @Override
        protected void onPostExecute(Object jsData) {

            parseLastVersion((String) jsData);
        }

        /**
         * Only urls[0] is fetched; on IOException it returns null, and the reader and connection
         * are closed in finally whether or not the read succeeded.
         */
        protected String downloadVersionJson(String... urls) {

	        String jsData = null;
	        HttpURLConnection conn = null;
	        BufferedReader br = null;
	        try {

                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String nextLine = "";
                while ((nextLine = br.readLine()) != null) {

                    // Each line is re-terminated with "\n" because readLine strips line endings.
                    sb.append(nextLine + "\n");
                }
                jsData = sb.toString();

            } catch (IOException ex) {

	            ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return jsData;
        }

        /**
         * Any exception, from malformed JSON, a missing key or a failed download, is swallowed,
         * and latestVersion keeps its previous value.
         */
        protected void parseLastVersion(String jsData){

            DLog.d("BridgeOtaVersion : " + jsData);
            try {
                JSONObject jsonObject = new JSONObject(jsData);

                // 다운받은 json 파일에서 LastVersion 키를 파싱한다.
                latestVersion = jsonObject.getString("LastVersion");
            }catch (Exception e){

            }

        }
    }


	
	/**
	 * Warns with the bridge name; on confirm resetBridge starts the reset and removal sequence.
	 */
	private void confirmRemove() {        
		String message = String.format(Locale.getDefault(), getString(R.string.bridge_remove_confirm_msg), bridge.getName());

		showConfirmDialog(message, DialogType.WARRING,                 
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					resetBridge();

					closeConfirmDialog();
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeConfirmDialog();
				}
			}
		);
    }
	
	
	/**
	 * Closing the success message finishes the screen 500 ms later through a main-looper Handler,
	 * returning the "remove" action set by removeBridge2.
	 */
	private void showRemoveSuccess() {
		String message = String.format(Locale.getDefault(), getString(R.string.bridge_remove_success_msg), bridge.getName());
		removeDialog = new MessageDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeDialog.close();
				
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
                        finishWithResult();
					}
				}, 500);
			}
		});
		
		removeDialog.show();
	}
	
	
	/**
	 * Removal failed: the message only closes, and the user stays on this screen.
	 */
	private void showRemoveFail() {
		String message = String.format(Locale.getDefault(), getString(R.string.bridge_remove_success_msg_fail), bridge.getName());
		removeDialog = new MessageDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeDialog.close();
			}
		});
		
		removeDialog.show();
	}
	
	
	/**
	 * Offers each door from DoorListData.getList that is not already linked to this bridge and
	 * where the user type is ADMIN; with no such door an information message is shown instead of
	 * the dialog.
	 */
	private void showDoorChoice() {
		List<BridgeDoorChoiceItem> list = new ArrayList<BridgeDoorChoiceItem>();
		List<PermissionRelatedDataModel> permissionDAtaModelList =  DoorListData.getList();
		for (PermissionRelatedDataModel dataModel : permissionDAtaModelList) {
			// 이미 연결된 Door는 추가 되지 않도록
			if (findDoorPermissionData(dataModel.getDoorId()) == true) {
				continue;
			}
			
			// Admin 권한만 가능하도록
			if (dataModel.getUserType() == UserType.getValue(UserType.ADMIN)) {
                list.add( new BridgeDoorChoiceItem(dataModel.getDoorName(), dataModel.getDoorId()));
			}
		}
		
		if (list.size() <= 0) {
			String message = getString(R.string.bridge_door_connect_not_list_msg);
			showMessageDialogAlt(message, DialogType.INFORMATION, null);
			// 연결가능한 Door가 없음을 alert한다.	
		} else {
			BridgeDoorLinkChoiceDialog dialog = new BridgeDoorLinkChoiceDialog(this, list);
			
			dialog.setBridgeDoorLinkChoiceCallback(new BridgeDoorLinkChoiceDialog.IBridgeDoorLinkChoiceCallback() {
				@Override
				public void onSelectedValue(List<BridgeDoorChoiceItem> doors) {
					onDoorsSelected(doors);				
				}
			});
			
			dialog.show();
		}
	}
	
	
	/**
	 * Linear scan of linkedDoors for doorId; false when the list is null or empty, true at the
	 * first match.
	 */
	private boolean findDoorPermissionData (long doorId) {
		if (linkedDoors == null || linkedDoors.size() <= 0) {
			return false;
		}
		
		boolean isDuple = false;
		for (BridgeDoorLinkItem item : linkedDoors) {
			
			if (item.getDoorId() == doorId) {
				isDuple = true;
				break;
			}
		}
		
		return isDuple;
	}
	
	
	/**
	 * A null or empty selection does nothing; otherwise the selection becomes pendingDoors and the
	 * confirm chain starts at its first door.
	 */
	private void onDoorsSelected(List<BridgeDoorChoiceItem> doors) {       
		if (doors == null || doors.size() == 0) {
			return;
		}
		
		pendingDoors = doors;
		confirmConnectDoor(pendingDoors.get(0));
	}
	
	
	/**
	 * confirmListener and cancelListener always act on pendingDoors.get(0), so the item passed
	 * here must be the head of pendingDoors.
	 */
	private void confirmConnectDoor(BridgeDoorChoiceItem item) {
		String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_connect_confirm_msg), item.getDoorName());
		                 
		showConfirmDialog(message, DialogType.INFORMATION, confirmListener, cancelListener);
	}


	/**
	 * With no linked doors the placeholder is shown and the list hidden; otherwise the list
	 * container is sized to one row per door, for example 3 doors at a converted row height of 94
	 * px give Math.round(282.0) = 282 px.
	 */
	private void updateDoorListVisibility() {
        LinearLayout notingView = findViewById(R.id.bridge_mgt_connected_door_noting_layout);
        RelativeLayout listView = findViewById(R.id.bridge_door_list_view_layout);
        if (linkedDoors.size() <= 0) {
			notingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			notingView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);

			RelativeLayout ll = findViewById(R.id.list_view_layout);
			ViewGroup.LayoutParams params = ll.getLayoutParams();

			float listViewHeightPx = AppUtils.pxFromDp(getApplicationContext(), 47.0F);

			params.height = Math.round(listViewHeightPx * linkedDoors.size());
			ll.setLayoutParams(params);
			ll.requestLayout();
		}
	}

    /**
     * Links the head door to this bridge; the head stays in pendingDoors until the result dialog
     * is closed through closeListener.
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BridgeDoorChoiceItem doorItem = pendingDoors.get(0);
            long doorId = doorItem.getDoorId();
            long bridgeId =  bridge.getUid();

            linkDoor(doorId, bridgeId);
            
            closeConfirmDialog();
        }
    };
    
    /**
     * Drops the head door without linking it, then asks about the next door or, when none is left,
     * rebuilds the list from DoorListData.
     */
    View.OnClickListener cancelListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {                            
            closeConfirmDialog();
            
            if( pendingDoors.size() > 0 ){
                pendingDoors.remove(0);
            }
            
            if( pendingDoors.size() > 0 ){
                confirmConnectDoor(pendingDoors.get(0));
            }
            else {
                // Rebuilding from DoorListData brings in doors that linkDoor added during the
                // chain.
                bindKService();
                linkAdapter.setItems(linkedDoors);
                linkAdapter.notifyDataSetChanged();
                
                updateDoorListVisibility();                
            }

        }
    };
	
	
	/**
	 * Both result dialogs close through closeListener, so dismissing either one moves the chain to
	 * the next door.
	 */
	private void showDoorConnected(String doorName) {
		String message = String.format(Locale.getDefault(), getString(R.string.bridge_door_connected_msg), doorName);
		messageDialog = new MessageDialog(this, DialogType.INFORMATION, message, closeListener);
		messageDialog.show();
	}
	
	
	private void showDoorNotConnected(String doorName) {
		String message = getString(R.string.bridge_door_not_connected_msg);
		messageDialog = new MessageDialog(this, DialogType.WARRING, message, closeListener);
		messageDialog.show();
	}
	

	/**
	 * KService의 message 수신
	 */
	@Override
	protected void onResume() {
		super.onResume();

		bindKService9();
	}
	
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
        DLog.d("unbindService");

        // The callback is cleared before unbinding so the service stops calling into this
        // activity.
        if (kService != null) {
            kService.setServiceCallback( null );
        }
        unbindService(serviceConnection7);
	}

	
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    KService kService = null;
    ServiceConnection   serviceConnection7 = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The cast requires the binder to be KService's own KServiceBinder from the same
            // process.
            KService.KServiceBinder serviceBinder = (KService.KServiceBinder)binder ;
            kService = serviceBinder.getService();
            kService.setServiceCallback( serviceCallback5 );
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            kService.setServiceCallback( null );
            kService = null;
        }
    };
    
    
    private void bindKService9(){
	    bindService( new Intent(BridgeMgtActivity.this, KService.class), serviceConnection7, Context.BIND_AUTO_CREATE );
	}
    
    	    
    /**
     * General pushes are ignored; bridge pushes count only while a command is awaited. Only
     * handlePush compares the push's command uid with requestId, while a failure result goes to
     * handlePushFailure whatever its uid.
     */
    IKService serviceCallback5 = new IKService()
    {
        @Override
        public void onPushData(PushType pushType, long pushTime) {
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {
	        if( requestId == -1 ){
	            return ;
            }
            else {
                if (pushDataModel.getBridgeControlResultType() ==  BridgeControlResultType.SUCCESS) {
                    handlePush(pushDataModel.getPushType(), pushDataModel);
                }
                else {
                    handlePushFailure(pushDataModel.getPushType());
                }
            }
        }
    };


    /**
     * Runs when no matching push arrived in time and fetches the stored result of the awaited
     * command from the server.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            openMainWithDoor(requestId);
        }
    };

    /**
     * Example: the bridge reports "1.2" and the file says "1.3", so the strings differ and the
     * update offer is shown; equal strings show the no-update message, and a null latestVersion is
     * reported as a failed request.
     */
    private void handlePush(PushType pushType, PushDataModel pushDataModel) {
        if (requestId != pushDataModel.getBridgeCmdUid()) {
            return;
        }

        // Cancelling here keeps the timeout fetch from handling the same command a second time.
        handler.removeCallbacks(timeoutRunnable);

        DLog.d(pushDataModel.toString());

        switch (pushType) {
            case BRIDGE_DOOR_DEVICE_INFO:

                if (latestVersion == null) {
                    showOtaRequestFail();
                } else if (pushDataModel.getVersion().equals(latestVersion)) {
                    showNoVersionUpdate(pushDataModel.getVersion(), latestVersion);
                } else {
                    showUpdateAvailable(pushDataModel.getVersion(), latestVersion);
                }
                break;

            // A BRIDGE_DOOR_DEVICE_RESET result matches no case here or in handlePushFailure, so
            // for it only the timeout is cancelled.
            case BRIDGE_DOOR_DEVICE_OTA:
                showCurrentVersion(latestVersion);
                break;
        }
    }

    /**
     * Cancels the timeout and shows the failure message that matches the command kind.
     */
    private void handlePushFailure(PushType pushType) {

        handler.removeCallbacks(timeoutRunnable);

        switch (pushType) {
            case BRIDGE_DOOR_DEVICE_INFO:
                showOtaRequestFail();
                break;

            case BRIDGE_DOOR_DEVICE_OTA:
                showOtaUpdateFail();
                break;
        }
    }

    /**
     * The parameter shadows the field; after either outcome the field is reset to -1, so later
     * pushes for that command are ignored. A SUCCESS response carries the push payload as JSON
     * text, which goes through handlePush, where its uid is checked again.
     */
    private void openMainWithDoor(long requestId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);

        apiServer20.requestBridgeResult(requestId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {
                RequestBridgeResult.Response res = (RequestBridgeResult.Response)responseObject;
                DLog.d("requestBridgeResult result = " + res.getResultType());
                switch (res.getResultType()) {
                case SUCCESS:
                    DLog.d("requestBridgeResult data = " + res.getData());
                    PushDataModel pushDataModel = parsePushData(res.getData());

                    if (pushDataModel != null && pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        handlePush(pushType, pushDataModel);
                    }
                    else {
                        handlePushFailure(pushType);
                    }
                    break;

                default :
                    handlePushFailure(pushType);
                    break;
                }

                BridgeMgtActivity.this.requestId = -1;
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                BridgeMgtActivity.this.requestId = -1;
                DLog.d("requestBridgeResult fail = " + message);
                hideProgress();
            }
        });
    }


    /**
     * Returns null for a null or empty string and for JSON that cannot be parsed; the caller
     * treats null as a failure.
     */
    private PushDataModel parsePushData(String data){
        PushDataModel model= null;
        try {
            if(data != null && !data.equals("")) {
                JSONObject jsonObject = new JSONObject(data);
                model = new PushDataModel(jsonObject);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Closes the link result message, drops the head door, then confirms the next one or, once all
     * are done, rebuilds and resizes the linked door list.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	messageDialog.close();
                		
        	if (pendingDoors.size() > 0) {
        		pendingDoors.remove(0);
        	}
        	
        	if (pendingDoors.size() > 0) {
        		confirmConnectDoor(pendingDoors.get(0));
        	}
            else {
                bindKService();
                linkAdapter.setItems(linkedDoors);
                linkAdapter.notifyDataSetChanged();
                
                updateDoorListVisibility();
            }
        }
    };
    
    
    // Resets the bridge and then removes it, whether or not the reset request succeeded.
    private void resetBridge() {
        // The reset response's command uid and type are recorded, but removal starts at once,
        // without waiting for a reset push.
        showProgress();

        ApiServer20 api20 = ApiServer20.getInstance(getApplicationContext(), AppType.EVSATO_ORG);
        api20.requestBridgeReset(bridge.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {
                RequestBridgeReset.Response res = (RequestBridgeReset.Response)responseObject;
                
                requestId = res.getData();
                pushType = PushType.BRIDGE_DOOR_DEVICE_RESET;
                
                DLog.d("bridgeDeviceReset result = " + res.getResultType());

                removeBridge2();
            }

            @Override
            public void onFail(String message) {
                DLog.d("bridgeDeviceReset fail = " + message);
                removeBridge2();
                hideProgress();
            }
        });
    }

    /**
     * On SUCCESS the bridge's uses are removed from DoorListData and the result action becomes
     * "remove"; any other result, and onFail, keep "update" and show the failure message.
     */
    private void removeBridge2() {
        ApiServer20 api20 = ApiServer20.getInstance(getApplicationContext(), AppType.EVSATO_ORG);

        api20.removeBridge(bridge.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(final Object responseObject) {
                final RemoveBridge.Response response = (RemoveBridge.Response)responseObject;
                if (response.getResultType() == ResultType.SUCCESS) {
                    resultAction = "remove";
                    DoorListData.removeBridgeUsing(bridge.getUid());
                    showRemoveSuccess();
                } else {
                    resultAction = "update";
                    showRemoveFail();
                }
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                resultAction = "update";
                showRemoveFail();
                hideProgress();
            }
        });
    }
	
	
	/**
	 * The door name is read from the head of pendingDoors. On SUCCESS the door's info from
	 * DoorListData is passed to addDoor so the later rebuild lists it; each outcome shows a dialog
	 * that advances the chain.
	 */
	private void linkDoor(long doorID, long bridgeID ) {    
        ApiServer20 api20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        
        api20.requestLinkBridgeToDoor(doorID, bridgeID, new ApiServer20.ICallbackApiServer20() {
        	@Override
			public void onSuccess(Object responseObject) {
				RequestLinkBridgeToDoor.Response response = (RequestLinkBridgeToDoor.Response)responseObject;
				
				String doorName = pendingDoors.get(0).getDoorName();

				if (response.getResultType() == ResultType.SUCCESS) {
                    PermissionRelatedDataModel permissionRelatedDataModel = DoorListData.getDoorInfo(pendingDoors.get(0).getDoorId());
                    DoorListData.addDoor(getApplicationContext(),permissionRelatedDataModel);
					showDoorConnected(doorName);
				} else {
					showDoorNotConnected(doorName);
				}
			}
			
			@Override
			public void onFail(String message) {
                String doorName = pendingDoors.get(0).getDoorName();
                
                showDoorNotConnected(doorName);
			}
		});
	}

	/**
	 * The 120000 ms timeout is scheduled before the request, so it also covers a call that never
	 * returns; each failure path cancels it.
	 */
	private void requestOta() {  // 브릿지 OTA 요청함.
        handler.postDelayed(timeoutRunnable, 120000);

        ApiServer20 api20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);
        
        api20.requestDeviceOta(bridge.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {
                RequestDeviceOta.Response res = (RequestDeviceOta.Response)responseObject;

                // requestId and pushType are set before the result type is checked, so they hold
                // the response's values even when the request was refused.
                requestId = res.getData();
				pushType = PushType.BRIDGE_DOOR_DEVICE_OTA;
                if (res.getResultType() == ResultType.SUCCESS) {

                    showUpdatingDialog();
                } else {
                    handler.removeCallbacks(timeoutRunnable);
                    showOtaUpdateFail();
                }
            }

            @Override
            public void onFail(String message) {
                handler.removeCallbacks(timeoutRunnable);
                showOtaUpdateFail();
            }
        });
    }

    /**
     * Waits timeoutMs (20000 or 30000 ms, chosen in onCreate) for the info push before the timeout
     * fetch; failure paths cancel it.
     */
    private void requestBridgeInfo2() {   // 브릿지 펌웨어 정보 요청함.


        handler.postDelayed(timeoutRunnable, timeoutMs);

        ApiServer20 api20 = ApiServer20.getInstance(this, AppType.EVSATO_ORG);

        api20.requestBridgeInfo(bridge.getUid(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object responseObject) {
                RequestBridgeInfo.Response res = (RequestBridgeInfo.Response) responseObject;

                requestId = res.getData();
                pushType = PushType.BRIDGE_DOOR_DEVICE_INFO;
                if (res.getResultType() == ResultType.SUCCESS) {
                    showOtaRequestDialog();
                } else {
                    handler.removeCallbacks(timeoutRunnable);
                    showOtaRequestFail();
                }

            }

            @Override
            public void onFail(String message) {
                handler.removeCallbacks(timeoutRunnable);
                showOtaRequestFail();

            }
        });
    }
	
	
    /**
     * Clicks less than 500 ms after the last accepted one are dropped: an accepted click at 1000
     * ms blocks one at 1300 ms (300 < 500) but not one at 1600 ms. Accepted clicks are dispatched
     * by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( SystemClock.elapsedRealtime() - lastClickTime < 500 ) {
                return ;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        	
            switch (v.getId()) {
            	case R.id.top_menu_left_button:
                    finishWithResult();
    			  	break;
    				
                case R.id.bridge_name_btn:
					showRenameDialog();
                    break;
                    
                case R.id.bridge_mgt_ota_btn:
                    confirmOta();
                    break;
                    
                case R.id.bridge_mgt_remove_btn:
                    confirmRemove();
                    break;
                    
                case R.id.bridge_mgt_connected_door_btn:
                	showDoorChoice();
                	break;
            }
        }
    };
}
