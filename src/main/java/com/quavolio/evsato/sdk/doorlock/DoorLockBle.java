package com.quavolio.evsato.sdk.doorlock;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.device.ConnectToDevice;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;

/**
 * 스마트락 블루투스 명령 컨트롤러<br>
 * SDK의 모든 기능 호출을 제공<br>
 * 본 컨트롤러를 통해 사용자는 기기에 접속하여 SDK의 모든 기능을 사용할 수 있다.
 */
public class DoorLockBle {

	/**
	 * Set before the feature checks in the constructor so an unsupported device can still be
	 * reported. May be null, which notifyConnectionState tolerates.
	 */
	private IDoorLockCallback callback;
	/**
	 * Stays null when Bluetooth LE is unavailable. Every public command then returns without
	 * sending anything and without any callback.
	 */
	private ConnectToDevice device;

	/**
	 * 스마트락 블루투스 명령 컨트롤러 생성자
	 * @param context App Context
	 * @param callback 스마트락 콜백 리스너
	 */
	public DoorLockBle(Context context, IDoorLockCallback callback) {
		// Assigned first because the early returns below report through it.
		this.callback = callback;

		// No device has been chosen yet, so the state is reported with an empty address and the
		// object is left without a device.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			notifyConnectionState("", EConnectionState.BLE_NOT_SUPPORTED);
			return;
		}

		// getSystemService can return null even when the feature is present. That case is reported
		// the same as missing Bluetooth LE.
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			notifyConnectionState("", EConnectionState.BLE_NOT_SUPPORTED);
			return;
		}

		// Reached only when both checks pass. The same callback receives all later device events.
		device = new ConnectToDevice(context, callback);
	}

	private void notifyConnectionState(String deviceAddress, EConnectionState connectionState) {
		// A null callback turns the report into a no-op rather than an exception.
		if (callback != null) {
			callback.onConnectionStateChange(deviceAddress, connectionState);
		}
	}

	/**
	 * Deletes bank card information.
	 * @param deviceAddress device address
	 * @param bankNumberOverlab bank number overlap
	 */
	public void bankCardDel(String deviceAddress, int bankNumberOverlab) {
		// Like every command below, this is skipped silently when Bluetooth LE was unavailable at
		// construction.
		if (device != null) {
			device.sendBankCardDel(deviceAddress, bankNumberOverlab);
		}
	}

	/**
	 * Sets bank card information.
	 * @param deviceAddress device address
	 * @param bankCardData bank card data
	 */
	public void bankCardSet(String deviceAddress, int overlabNumber, byte[] bankCardData) {
		if (device != null) {
			device.sendBankCardSet(deviceAddress, overlabNumber, bankCardData);
		}
	}

	/**
	 * Sets bank NFC card information.
	 * @param deviceAddress device address
	 * @param bankNfcIdData bank NFC card data
	 */
	public void bankNfcIdSet(String deviceAddress, int overlabNumber, byte[] bankNfcIdData) {
		if (device != null) {
			device.sendBankNfcIdSet(deviceAddress, overlabNumber, bankNfcIdData);
		}
	}

	/**
	 * Deletes bank passcode.
	 * @param deviceAddress device address
	 * @param bankNumberOverlab bank number overlap
	 */
	public void bankPasscodeDel(String deviceAddress, int bankNumberOverlab) {
		if (device != null) {
			device.sendBankPassCodeDel(deviceAddress, bankNumberOverlab);
		}
	}

	/**
	 * Gets bank passcode.
	 * @param deviceAddress device address
	 * @param bankNumberOverlab bank number overlap
	 */
	public void bankPasscodeGet(String deviceAddress, int bankNumberOverlab) {
		if (device != null) {
			device.sendBankPassCodeGet(deviceAddress, bankNumberOverlab);
		}
	}

	/**
	 * Sets bank passcode.
	 * @param deviceAddress device address
	 * @param bankNumberOverlab bank number overlap
	 * @param passCode passcode
	 */
	public void bankPasscodeSet(String deviceAddress, int bankNumberOverlab, String passCode) {
		if (device != null) {
			device.sendBankPassCodeSet(deviceAddress, bankNumberOverlab, passCode);
		}
	}

	/**
	 * Gets every bank information.
	 * @param deviceAddress device address
	 */
	public void banksInformationGet(String deviceAddress) {
		if (device != null) {
			device.sendBanksInfoGet(deviceAddress);
		}
	}

	/**
	 * Connects to a door lock.
	 * @param deviceAddress device address
	 * @param companyCode company code
	 */
	public void connect(String deviceAddress, byte[] companyCode)  {
		if (device != null) {
			device.connect(deviceAddress, companyCode);
		}
	}

	/**
	 * Connects to a door lock.
     * @param deviceAddress device address
     * @param companyCode company code
     * @param imeiUuid IMEI and UUID in array
     */
    public void connect(String deviceAddress, byte[] companyCode, byte[] imeiUuid)  {
        if (device != null) {
            device.connect(deviceAddress, companyCode, imeiUuid);
        }
    }

	/**
	 * Connects to a device in setting mode.
	 * @param deviceAddress device address
	 * @param companyCode company code
	 */
	public void connectSettingMode(String deviceAddress, byte[] companyCode) {
		if (device != null) {
			device.connectSettingMode(deviceAddress, companyCode);
		}
	}

	/**
	 * Sets device date and time information.
	 * @param deviceAddress device address
	 * @param utc UTC timestamp
	 */
	public void dateTimeSet(String deviceAddress, byte[] utc) {
		if (device != null) {
			device.sendDateTimeSet(deviceAddress, utc);
		}
	}

	/**
	 * Disconnect device
	 * @param deviceAddress device address
	 */
	public void disconnect(String deviceAddress) {
		if (device != null) {
			device.disconnect(deviceAddress);
		}
	}

	/**
	 * Sends command to read device information.
	 * @param deviceAddress device address
	 */
	public void doorDeviceInfoGet(String deviceAddress) {
		if (device != null) {
			device.sendDeviceInfoGet(deviceAddress);
		}
	}

	/**
	 * Sends command to read device information.
	 * @param deviceAddress device address
	 * @param is7StepVolumeSupported true is 7Step volume supported.<br>
	 *                               false is no 7Step volume support.
	 */
	public void doorDeviceInfoGet(String deviceAddress, boolean is7StepVolumeSupported) {
		if (device != null) {
			device.sendDeviceInfoGet(deviceAddress, is7StepVolumeSupported);
		}
	}

	/**
	 * Sets device information
	 * @param deviceAddress device address
	 * @param dataRequestInfoSet device information data
	 */
	public void doorDeviceInfoSet(String deviceAddress, DoorDeviceInfoData dataRequestInfoSet) {
		if (device != null) {
			device.sendDeviceInfoSet(deviceAddress, dataRequestInfoSet);
		}
	}

	/**
	 * Sends command to get device mode.
	 * @param deviceAddress device address
	 */
	public void doorMode(String deviceAddress) {
		if (device != null) {
			device.sendDoorMode(deviceAddress);
		}
	}

	/**
	 * Sends command to set door password
	 * @param deviceAddress device address
	 * @param passCode Passcode
	 */
	public void doorPasswordSet(String deviceAddress, String passCode) {
		if (device != null) {
			device.sendDoorPasswordSet(deviceAddress, passCode);
		}
	}

	/**
	 * Sends command to read current door lock status<br>
	 * @param deviceAddress device address
	 */
	public void doorStatus(String deviceAddress) {
		if (device != null) {
			device.sendDoorState(deviceAddress);
		}
	}

	/**
	 * Gets door lock's rssi and door state.<br>
	 * Returns null if Bluetooth LE is not available.
	 * @param deviceAddress device address
	 */
	public DoorStateData getRssiAndDoorStateData(String deviceAddress) {
		// Unlike the commands, this returns its result directly, so callers must handle null when
		// no device exists.
		if (device != null) {
			return device.getRssiAndDoorState(deviceAddress);
		}

		return null;
	}

	/**
	 * Clear the eKey
	 * @param deviceAddress device address
	 */
	public void initialize(String deviceAddress) {
		if (device != null) {
			device.sendEKeyClear(deviceAddress);
		}
	}

	/**
	 * Sends command to lock door
	 * @param deviceAddress device address
	 */
	public void lock(String deviceAddress) {
		if (device != null) {
			device.lock(deviceAddress);
		}
	}

	/**
	 * Gets current master passcode
	 * @param deviceAddress device address
	 */
	public void masterPasscodeGet(String deviceAddress) {
		if (device != null) {
			device.sendBankMasterPasscodeGet(deviceAddress);
		}
	}

	/**
	 * Sets master passcode
	 * @param deviceAddress device address
	 * @param passCode Passcode
	 */
	public void masterPasscodeSet(String deviceAddress, String passCode) {
		if (device != null) {
			device.sendBankMasterPasscodeSet(deviceAddress, passCode);
		}
	}

	/**
	 * Locks or unlocks door with the same command.<br>
	 * It will lock the door if the door is currently unlocked and vice versa
	 * @param deviceAddress device address
	 * @param duration Duration
	 */
	public void oneTouch(String deviceAddress, int duration) {
		if (device != null) {
			// The cast keeps only the low 8 bits, so values outside -128..127 wrap: 300 arrives as
			// 44 and 200 as -56.
			device.oneTouch(deviceAddress, (byte) duration);
		}
	}

	/**
	 * Clears the one time password
	 * @param deviceAddress device address
	 */	
	public void onetimePasswordClear(String deviceAddress) {
		if (device != null) {
			device.sendDoorOneTimePasswordClear(deviceAddress);
		}
	}

	/**
	 * Confirms the one time password
	 * @param deviceAddress device address
	 */
	public void onetimePasswordConfirm(String deviceAddress) {
		if (device != null) {
			device.sendDoorOneTimePasswordConfirm(deviceAddress);
		}
	}

	/**
	 * Sets the one time password
	 * @param deviceAddress device address
	 * @param passCode Passcode
	 */	
	public void onetimePasswordSet(String deviceAddress, String passCode) {
		if (device != null) {
			device.sendDoorOneTimePasswordSet(deviceAddress, passCode);
		}
	}

	/**
	 * Send command to register eKey
	 * @param deviceAddress device address
	 * @param ekey eKey
	 */
	public void register(String deviceAddress, byte[] ekey) {
		if (device != null) {
			device.sendEKeyRegister(deviceAddress, ekey);
		}
	}

	/**
	 * Send command to renew eKey
	 * @param deviceAddress device address
	 * @param ekey eKey
	 */
	public void renewalKey(String deviceAddress, byte[] ekey) {
		if (device != null) {
			device.sendEKeyRenewal(deviceAddress, ekey);
		}
	}

	/**
	 * Sets the time after which the device is disconnected when no command is sent.
	 * @param deviceAddress device address
	 * @param value disconnection time value
	 */
	public void setNotActionDisconnectSec(String deviceAddress, int value) {
		// The value is passed on as an int with no range check here.
		if (device != null) {
			device.setNotActionDisconnectSec(deviceAddress, value);
		}
	}

	/**
	 * Activates or deactivates remote rssi.
	 * @param deviceAddress device address
	 * @param isActivate true to activate, false to deactivate
	 */
	public void setRemoteRssiActivation(String deviceAddress, boolean isActivate) {
		if (device != null) {
			device.setRemoteRssiActivation(deviceAddress, isActivate);
		}
	}

	/**
	 * Sends command to unlock door
	 * @param deviceAddress device address
	 * @param duration duration value
	 */
	public void unlock(String deviceAddress, int duration) {
		if (device != null) {
			// Same byte narrowing as oneTouch, so a duration of 256 is sent as 0.
			device.unlock(deviceAddress, (byte) duration);
		}
	}
	
}
