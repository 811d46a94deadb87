package com.quavolio.evsato.sdk.doorlock.device;

import com.quavolio.evsato.sdk.doorlock.cmd.EHandshakeType;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DoorLockCrypto {
	byte[] commonKey;
	byte[] encryptKey = new byte[16];
	byte[] decryptKey = new byte[16];
	byte[] handshakeKey = new byte[16];
	byte[] authKey = new byte[16];
	EHandshakeType handshakeType;

	DoorLockNdk ndk;

	DoorLockCrypto(String deviceId) {

		this.ndk = new DoorLockNdk();

		byte[] macBytes = new byte[6];
		macBytes[0] = (byte) Integer.parseInt(deviceId.substring(0,2), 16);
		macBytes[1] = (byte) Integer.parseInt(deviceId.substring(3,5), 16);
		macBytes[2] = (byte) Integer.parseInt(deviceId.substring(6,8), 16);
		macBytes[3] = (byte) Integer.parseInt(deviceId.substring(9,11), 16);
		macBytes[4] = (byte) Integer.parseInt(deviceId.substring(12,14), 16);
		macBytes[5] = (byte) Integer.parseInt(deviceId.substring(15,17), 16);

		this.commonKey = ndk.makeCommonKey(macBytes);

		handshakeType = EHandshakeType.NONE;
	}

	final boolean checkHello(byte[] value) {
		try {
			byte[] decrypted = decryptResponse(value);
			return ndk.isHello(decrypted);
		} catch (Exception e) {
			return false;
		}
	}

	final byte[] makeWelcomeMessage() {
		try {
			return encryptCommand(ndk.makeWelcome());
		} catch (Exception e) {
			return null;
		}
	}

	final boolean checkStart(byte[] value) {
		try {
			byte[] decrypted = decryptResponse(value);
			return ndk.isStart(decrypted);
		} catch (Exception e) {
			return false;
		}
	}

    final byte[] encryptCommand(byte[] toEncrypt) {
        try {
            if (toEncrypt == null || toEncrypt.length > 16) {
                throw new Exception("Invalid parameters.");
            }

            if(toEncrypt.length != 16) {
				byte[] temp = new byte[16];
				System.arraycopy(toEncrypt, 0, temp, 0, toEncrypt.length);
				return encryptAes(temp,encryptKey);
			}

            return encryptAes(toEncrypt, encryptKey);
        } catch (Exception e) {
            return null;
        }
    }

	final byte[] decryptResponse(byte[] toDecrypt) {
		try {
			if (toDecrypt == null) {
				throw new Exception("Invalid parameters.");
			}

			return decryptAes(toDecrypt, decryptKey);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] encryptAes(byte[] toEncrypt, byte[] key)
	throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException
	{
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
