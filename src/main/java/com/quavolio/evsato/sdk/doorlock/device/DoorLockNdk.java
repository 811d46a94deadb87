/*
 * Java bindings to a native library that builds the lock protocol's keys, handshake frames and
 * command payloads. In the callers shown, builders such as doorStatus and makeWelcome return
 * plaintext that DoorLockCrypto.encryptCommand then encrypts. isHello and isStart receive bytes
 * that were already decrypted with the door key.
 */
package com.quavolio.evsato.sdk.doorlock.device;

public class DoorLockNdk {
	static {
		// Runs once, when the class is first initialized; if the library cannot be loaded,
		// System.loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("evsato-sdk-doorlock-lib");
	}

	/**
	 * Receives the six address bytes parsed in the DoorLockCrypto constructor.
	 */
	public native byte[] makeCommonKey(byte[] deviceAddress);

	public native boolean isStart(byte[] encryptedData);

	public native boolean isHello(byte[] encryptedData);

	public native byte[] makeWelcome();

	public native byte[] makeDoorKey(byte[] type, byte[] mac);

	public native byte[] makeAppKey(byte[] type, byte[] mac);

	public native byte[] makeAppNumber();

	public native byte[] doorClose();

	public native byte[] doorOpen(byte handleCount);

    /**
     * Called by the command writer's poll loop on each idle pass.
     */
    public native byte[] doorStatus();

    public native byte[] doorDeviceInfoGet();

	public native byte[] doorDeviceInfoSet(byte Volume, byte LockGapCheck, byte AutoLockTime, byte AutoReLock);

	public native byte[] doorTimeSet(byte[] year, byte[] month);

	public native byte[] doorPwdSet(byte[] pwd);

	public native byte[] doorBankCardDel(byte bankIdx);

	public native byte[] doorBankCardSet(byte[] cardUid, byte bankIdx);

	public native byte[] doorBankPassCodeDel(byte bankIdx);

	public native byte[] doorBankPassCodeGet(byte bankIdx);

	public native byte[] doorBankPassCodeSet(byte[] passCode, byte bankIdx);

	public native byte[] doorOneTimePasswordSet(byte[] passCode);

	public native byte[] doorOTPKeySet(byte[] privateKey);

	public native byte[] doorOneTimePasswordClear();

	public native byte[] doorBankNFCCardSet(byte[] cardPublickKey, byte bankIdx);

	public native byte[] doorOneTimePasswordConfirm();

	public native byte[] disConnect();

    public native byte[] eKeyRegister(byte[] uuid);

    public native byte[] eKeyRenewal(byte[] uuid);

    public native byte[] eKeyVerify(byte[] uuid);

    public native byte[] eKeyClear();

    public native byte[] doorBanksInfo();

	public native byte[] doorMode();

	public native byte[] doorEnterCount();

	public native byte[] doorOneTouch(byte count);
}
