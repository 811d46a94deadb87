/*
 * Keeps a random 128-bit AES key on disk, wrapped by an RSA key pair held in the Android KeyStore,
 * and uses it to encrypt and decrypt strings. ensureKeyPair creates the RSA pair under the alias
 * when it is missing, then storeWrappedAesKey creates and saves the wrapped AES key once.
 * encryptAes and decryptAes get the key through getAesKey, which unwraps it and caches it in
 * cachedAesKey, and they use AES/ECB/PKCS5Padding with Base64 text on both sides. When RSA
 * wrapping fails, the raw key is stored Base64-encoded and decryptWithRsa accepts it on the way
 * back.
 */
package com.evsato.sdk.server20.token;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

class KeyStoreHelperRSA {
    /**
     * Holds the unwrapped key after the first getAesKey call. storeWrappedAesKey resets it when it
     * stores a new key, for example after KeyStoreHelper.clear.
     */
    private static byte[] cachedAesKey;

    static final String keyAlias = "theEvsaTo.com";
    private static final String logTag = "KeyStoreHelper";

    /**
     * Can run on every start, because creation happens only when the alias is absent and
     * storeWrappedAesKey writes only when no key is saved. Below API 19 no pair is created, so
     * wrapping later falls back to the plain Base64 form.
     */
    static void ensureKeyPair(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        if (!keyPairExists(alias)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createKeyPair(alias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                createLegacyKeyPair(context, alias);
            }
        }
        storeWrappedAesKey(context, alias);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void createLegacyKeyPair(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // The legacy generator needs a self-signed certificate, here valid from now for 30 years.
        // Its serial number comes from the alias hash, so the same alias always gives the same
        // serial.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime()).setEndDate(end.getTime())
                .build();
        KeyPairGenerator gen = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA,
                SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        gen.initialize(spec);
        gen.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void createKeyPair(String alias) {
        try {
            // 2048-bit key with public exponent F4 (65537) and PKCS#1 encryption padding, the
            // padding getRsaCipher asks for. No user authentication is required, so the key can be
            // used without a lock-screen check.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            kpg.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA384,
                            KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false)
                    .build());
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException nspe) {
            // Checked generator errors surface here as RuntimeException, while the legacy path's
            // errors are the ones ensureKeyPair declares.
            throw new RuntimeException(nspe);
        }
    }

    public interface SecurityConstants {
        String TYPE_RSA = "RSA";
        String BLOCKING_MODE = "NONE";
        String PADDING_TYPE = "PKCS1Padding";
        String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
    }

    private static boolean keyPairExists(String alias) {

        // Returns false below API 19 and on any KeyStore error, which makes ensureKeyPair attempt
        // creation where the API level allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore ks = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                ks.load(null);
                return ks.containsAlias(alias);
            } catch (Exception e) {

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when the alias is missing, when it holds something other than a private-key
     * entry, or when the KeyStore fails. Both RSA helpers then hit a NullPointerException inside
     * their own try and take their fallback.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(alias, null);
            if (entry == null) {
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            return null;
        }
    }

    // Generates a random AES key once and stores it wrapped with the RSA public key
    private static void storeWrappedAesKey(Context context, String alias) {
        SharedPreferences prefs = context.getSharedPreferences(
                "thekeyweKeyApi", Context.MODE_PRIVATE);
        String aesKeyValue = prefs.getString("thekeyweKeyApi", null);
        if (aesKeyValue == null) {
            // The 32 hex digits of a random UUID, with the dashes removed, become 16 bytes, an
            // AES-128 key; "0a1b…" yields 0x0A, 0x1B and so on.
            byte[] aesKey = hexToBytes(UUID.randomUUID().toString().replace("-", ""));
            aesKeyValue = encryptWithRsa(alias, aesKey);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("thekeyweKeyApi", aesKeyValue);
            editor.apply();
            editor.commit();
            cachedAesKey = null;
        }
    }

    /**
     * storeWrappedAesKey must have saved a key first. The "" default decodes to zero bytes, which
     * decryptWithRsa's fallback rejects if RSA decryption fails.
     */
    private static byte[] getAesKey(Context context, String alias) {
        if (cachedAesKey == null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "thekeyweKeyApi", Context.MODE_PRIVATE);
            String aesKeyValue = prefs.getString("thekeyweKeyApi", "");
            byte[] key = decryptWithRsa(alias, aesKeyValue);
            cachedAesKey = key;
        }
        return cachedAesKey;
    }


    /**
     * Reads hex digits two at a time, adding a leading 0 to odd-length input: "abc" becomes
     * "0abc", then 0x0A, 0xBC. A non-hex character throws NumberFormatException.
     */
    private static byte[] hexToBytes(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int idx = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(idx, idx+2), 16);
        }
        return data;
    }

    /**
     * Writes each byte as two uppercase hex digits; %X adds 256 to a negative byte, so (byte) 0xBC
     * gives "BC".
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    /**
     * Wraps with the certificate's public key and returns Base64. On any failure it returns the
     * unwrapped bytes Base64-encoded instead, which decryptWithRsa later recognises by their
     * 16-byte length.
     */
    private static String encryptWithRsa(String alias, byte[] text) {
        try {
            KeyStore.PrivateKeyEntry keyEntry = getPrivateKeyEntry(alias);
            PublicKey publicKey = keyEntry.getCertificate().getPublicKey();

            Cipher inputCipher = getRsaCipher();

            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            return Base64.encodeToString(inputCipher.doFinal(text), Base64.DEFAULT);
        } catch (Exception e) {

            String textAsString = Base64.encodeToString(text, Base64.DEFAULT);

            return textAsString;

        }
    }

    private static byte[] decryptWithRsa(String alias, String textAsString) {
        try {
            KeyStore.PrivateKeyEntry keyEntry = getPrivateKeyEntry(alias);
            PrivateKey privateKey = keyEntry.getPrivateKey();

            Cipher output = getRsaCipher();

            output.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] text = output.doFinal(Base64.decode(textAsString, Base64.DEFAULT));

            return text;

        } catch (Exception e) {

            // Treats the stored text as a raw key saved by encryptWithRsa's fallback; anything
            // that does not decode to exactly 16 bytes is an error.
            byte[] bytes = Base64.decode(textAsString, Base64.DEFAULT);
            if (bytes.length != 16) {
                throw new IllegalStateException(e);
            }

            return bytes;
        }
    }

    static String encryptAes(Context context, String alias, String inputText) {
        try {
            // ECB takes no IV, so only the Base64 ciphertext has to be kept, and decryptAes needs
            // nothing but the same key.
            Cipher inputCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] aesKey = getAesKey(context, alias);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");

            inputCipher.init(Cipher.ENCRYPT_MODE, aesKeySpec);

            return Base64.encodeToString(inputCipher.doFinal(inputText.getBytes("UTF-8")), Base64.DEFAULT);

        } catch (Exception e) {
            // Failures throw here, and KeyStoreHelper.encrypt catches them and returns the input
            // text.
            throw new RuntimeException(e);
        }
    }

    static String decryptAes(Context context, String alias, String textAsString) {
        try {
            Cipher output = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] aesKey = getAesKey(context, alias);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");

            output.init(Cipher.DECRYPT_MODE, aesKeySpec);

            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 bytes that encryptAes encrypted.
            return new String(output.doFinal(Base64.decode(textAsString, Base64.DEFAULT)));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Cipher getRsaCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = null;

        // Gives "RSA/NONE/PKCS1Padding", matching the PKCS#1 padding that createKeyPair permits
        // for the key.
        String transformation = String.format("%s/%s/%s", "RSA", "NONE", "PKCS1Padding");


        cipher = Cipher.getInstance(transformation);
        return cipher;
    }
}
