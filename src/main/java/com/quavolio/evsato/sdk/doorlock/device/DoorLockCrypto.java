/*
 * Holds the keys for one lock and does the AES block work of its protocol. The constructor derives
 * a common key from the device address through the native library. The common key wraps the app
 * and door number frames, while outgoing commands use appKey and replies are read with doorKey.
 * Instance methods return null or false on any failure instead of throwing, but the static helpers
 * throw.
 */
package com.quavolio.evsato.sdk.doorlock.device;

import com.quavolio.evsato.sdk.doorlock.cmd.EHandshakeType;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DoorLockCrypto {
	// The app and door numbers are 8 bytes each.
	private static final int DOOR_NUMBER_LENGTH = 8;

	byte[] commonKey;
	byte[] appKey = new byte[16];
	byte[] doorKey = new byte[16];
	byte[] handshakeKey = new byte[16];
	byte[] authKey = new byte[16];
	EHandshakeType handshakeType;
	byte[] appNumber;
	byte[] doorNumber;

	DoorLockNdk keyGenerator;

	DoorLockCrypto(String deviceId) {

		this.keyGenerator = new DoorLockNdk();

		byte[] macBytes = new byte[6];
		// deviceId must be 17 characters: six hex pairs with one separator between each, such as
		// 12:34:56:78:9A:BC, which gives bytes 0x12 through 0xBC. The separators are not checked,
		// and a shorter or non-hex string throws.
		macBytes[0] = (byte) Integer.parseInt(deviceId.substring(0,2), 16);
		macBytes[1] = (byte) Integer.parseInt(deviceId.substring(3,5), 16);
		macBytes[2] = (byte) Integer.parseInt(deviceId.substring(6,8), 16);
		macBytes[3] = (byte) Integer.parseInt(deviceId.substring(9,11), 16);
		macBytes[4] = (byte) Integer.parseInt(deviceId.substring(12,14), 16);
		macBytes[5] = (byte) Integer.parseInt(deviceId.substring(15,17), 16);

		this.commonKey = keyGenerator.makeCommonKey(macBytes);

		handshakeType = EHandshakeType.NONE;
	}

	final boolean checkHello(byte[] value) {
		try {
			byte[] decrypted = resultDecrypt(value);
			return keyGenerator.isHello(decrypted);
		} catch (Exception e) {
			return false;
		}
	}

	final byte[] helloResponse() {
		try {
			return encryptCommand(keyGenerator.makeWelcome());
		} catch (Exception e) {
			return null;
		}
	}

	final boolean checkStart(byte[] value) {
		try {
			byte[] decrypted = resultDecrypt(value);
			return keyGenerator.isStart(decrypted);
		} catch (Exception e) {
			return false;
		}
	}

    final byte[] encryptCommand(byte[] toEncrypt) {
        try {
            if (toEncrypt == null || toEncrypt.length > 16) {
                throw new Exception("Invalid parameters.");
            }

            // A shorter command is zero-padded to one 16-byte block before encryption under
            // appKey; for example, a 5-byte command gets 11 zero bytes.
            if(toEncrypt.length != 16) {
				byte[] temp = new byte[16];
				System.arraycopy(toEncrypt, 0, temp, 0, toEncrypt.length);
				return encryptAes(temp,appKey);
			}

            return encryptAes(toEncrypt, appKey);
        } catch (Exception e) {
            return null;
        }
    }

	final byte[] resultDecrypt(byte[] toDecrypt) {
		try {
			if (toDecrypt == null) {
				throw new Exception("Invalid parameters.");
			}

			// If the input length is not a multiple of 16, doFinal throws, and that becomes null
			// here.
			return decryptAes(toDecrypt, doorKey);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first handshake frame: the app number, zero-padded to one block, under the common key.
	 */
	static byte[] requestAppNumber(byte[] appNumber, byte[] commonKey) throws GeneralSecurityException {
		// copyOf zero-fills the app number up to 16 bytes and cuts off anything longer.
		return encryptAes(Arrays.copyOf(appNumber, 16), commonKey);
	}

	/**
	 * The lock's first reply: its door number, zero-padded to one block, under the common key.
	 */
	static byte[] decryptDoorNumber(byte[] data, byte[] commonKey) throws GeneralSecurityException {
		// The whole block is decrypted, but only its first eight bytes are kept.
		return Arrays.copyOf(decryptAes(data, commonKey), DOOR_NUMBER_LENGTH);
	}

	static byte[] encryptAes(byte[] toEncrypt, byte[] key)
	throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException
	{
		// ECB with no padding encrypts each 16-byte block on its own, so the input must already be
		// a whole number of blocks; a 16-byte key selects AES-128.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] encrypted = cipher.doFinal(toEncrypt);
		return encrypted;
	}

	static byte[] decryptAes(byte[] toDecrypt, byte[] key)
	throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] decrypted = cipher.doFinal(toDecrypt);
		return decrypted;
	}
}
