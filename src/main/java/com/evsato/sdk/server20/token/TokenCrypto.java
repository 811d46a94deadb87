/*
 * Encrypts and decrypts strings with an AES-GCM key that is created once in the Android Keystore
 * under a fixed alias. init must run before encrypt or decrypt: it fills the static keyStore and
 * loads or creates the per-installation iv, and later calls read both. encrypt uses a fresh random
 * 12-byte nonce and returns Base64 of the nonce, then the ciphertext, then the 16-byte tag.
 * decrypt first reads that layout, and if the tag check fails it retries the whole input with the
 * stored iv.
 */
package com.evsato.sdk.server20.token;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

class TokenCrypto {

    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The GCM nonce length in bytes, which is also the size of the prefix that encrypt writes and
     * decrypt reads.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Tag length in bits: 128 bits is 16 bytes, which doFinal appends to every ciphertext.
     */
    private static final int TAG_LENGTH = 128;
    /**
     * Null until init runs, so getSecretKey, and with it encrypt and decrypt, throws
     * NullPointerException before then.
     */
    private static KeyStore keyStore;
    /**
     * Replaced by loadOrCreateIv, and read only by decrypt's fallback path.
     */
    private static byte[] iv = new byte[12];

    /**
     * KeyGenParameterSpec needs API 23; the annotation only silences lint, so callers must check
     * the API level themselves.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void init(Context context) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException, InvalidAlgorithmParameterException {
        keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        // The Android Keystore needs no stream or password, so load(null) is enough.
        keyStore.load(null);

        // The key is generated only on the first run, so data encrypted in earlier runs stays
        // decryptable.
        if (!keyStore.containsAlias("theEvsaTo.com")) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);

            // Randomized encryption is turned off so that Cipher.init accepts a nonce supplied by
            // the caller, both the one from encrypt and the stored iv.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("theEvsaTo.com", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build();

            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        }
        // Runs even when the key already exists, so the static iv is reloaded in each new process.
        loadOrCreateIv(context);
    }

    private static void loadOrCreateIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        // Null only when no IV has been stored yet.
        String encIv = prefs.getString("fixedIv", null);

        if (encIv != null) {
            iv = Base64.decode(encIv, Base64.DEFAULT);
        } else {
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            String encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fixedIv", encodedIv);
            editor.apply();
            editor.commit();
        }
    }

    private static Key getSecretKey() throws Exception {
        return keyStore.getKey("theEvsaTo.com", null);
    }

    static String encrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

        byte[] nonce = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(nonce);
        GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH, nonce);

        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), spec);

        // For "abc" this gives 3 + 16 = 19 bytes, so the output array below holds 12 + 19 = 31
        // bytes.
        byte[] encodedBytes = cipher.doFinal(data.getBytes("UTF-8"));

        // The nonce must come first because decrypt reads the first 12 bytes as the IV.
        byte[] output = new byte[nonce.length + encodedBytes.length];
        System.arraycopy(nonce, 0, output, 0, nonce.length);
        System.arraycopy(encodedBytes, 0, output, nonce.length, encodedBytes.length);

        return Base64.encodeToString(output, Base64.DEFAULT);
    }

    static String decrypt(String data) throws Exception {
        byte[] raw = Base64.decode(data, Base64.DEFAULT);

        // 12 + 128/8 = 28 bytes. Shorter input cannot hold both a nonce and a tag, so it goes
        // straight to the fallback.
        if (raw.length >= IV_LENGTH + TAG_LENGTH / 8) {
            // A failed GCM tag check throws AEADBadTagException, which is a subclass of
            // BadPaddingException and is caught below.
            try {
                byte[] bytes = decryptWith(new GCMParameterSpec(TAG_LENGTH, raw, 0, IV_LENGTH), raw, IV_LENGTH, raw.length - IV_LENGTH);
                return new String(bytes);
            } catch (BadPaddingException e) {
                // data stored with the per-installation IV
            }
        }

        // The whole input is taken as ciphertext plus tag. If the tag fails here too, the
        // exception reaches the caller.
        byte[] bytes = decryptWith(new GCMParameterSpec(TAG_LENGTH, iv), raw, 0, raw.length);

        return new String(bytes);
    }

    private static byte[] decryptWith(GCMParameterSpec spec, byte[] input, int offset, int length) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec);
        return cipher.doFinal(input, offset, length);
    }
}
