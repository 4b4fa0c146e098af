package com.dramerio.redrawkeyboard.inputmethod;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts typed text with AES-CBC and signs it with HMAC-SHA256 (encrypt-then-MAC). Every copy of
 * the keyboard derives the same static keys, so text encrypted on one can be decrypted on another.
 * The text form is Base64 of IV, cipher text and MAC.
 */
public class AesCbcWithIntegrity {
    private static final String TAG = "AesCbcWithIntegrity";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    private static final int IV_LENGTH_BYTES = 16;
    private static final int MAC_LENGTH_BYTES = 32;
    private static final int PBE_ITERATION_COUNT = 10000;
    private static final String STATIC_PASSWORD = "com.dramerio.redrawkeyboard.incognito";
    private static final byte[] STATIC_SALT = "redraw-keyboard-incognito-salt".getBytes(StandardCharsets.UTF_8);

    private static SecretKeys sStaticKeys;

    public static class SecretKeys {
        private final SecretKey mConfidentialityKey;
        private final SecretKey mIntegrityKey;

        public SecretKeys(final SecretKey confidentialityKey, final SecretKey integrityKey) {
            mConfidentialityKey = confidentialityKey;
            mIntegrityKey = integrityKey;
        }

        public SecretKey getConfidentialityKey() {
            return mConfidentialityKey;
        }

        public SecretKey getIntegrityKey() {
            return mIntegrityKey;
        }
    }

    public static synchronized SecretKeys generateStaticKey() throws GeneralSecurityException {
        if (sStaticKeys == null) {
            final PBEKeySpec spec = new PBEKeySpec(STATIC_PASSWORD.toCharArray(), STATIC_SALT,
                    PBE_ITERATION_COUNT, AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
            final byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(spec).getEncoded();
            sStaticKeys = new SecretKeys(
                    new SecretKeySpec(Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8), "AES"),
                    new SecretKeySpec(Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8, keyBytes.length), HMAC_ALGORITHM));
        }
        return sStaticKeys;
    }

    /**
     * Returns null when the text cannot be encrypted.
     */
    public static String encryptString(final String plainText, final int base64Flags) {
        try {
            final SecretKeys keys = generateStaticKey();
            final byte[] iv = new byte[IV_LENGTH_BYTES];
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keys.getConfidentialityKey(), new IvParameterSpec(iv));
            final byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            final byte[] mac = mac(keys, iv, cipherText);
            final byte[] all = new byte[iv.length + cipherText.length + mac.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(cipherText, 0, all, iv.length, cipherText.length);
            System.arraycopy(mac, 0, all, iv.length + cipherText.length, mac.length);
            return Base64.encodeToString(all, base64Flags);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * Returns null when the text is not one that encryptString made, or was changed since.
     */
    public static String decryptString(final String encrypted, final int base64Flags) {
        try {
            final byte[] all = Base64.decode(encrypted.trim(), base64Flags);
            if (all.length < IV_LENGTH_BYTES + MAC_LENGTH_BYTES + 16) {
                return null;
            }
            final SecretKeys keys = generateStaticKey();
            final byte[] iv = Arrays.copyOfRange(all, 0, IV_LENGTH_BYTES);
            final byte[] cipherText = Arrays.copyOfRange(all, IV_LENGTH_BYTES, all.length - MAC_LENGTH_BYTES);
            final byte[] mac = Arrays.copyOfRange(all, all.length - MAC_LENGTH_BYTES, all.length);
            if (!MessageDigest.isEqual(mac, mac(keys, iv, cipherText))) {
                return null;
            }
            final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keys.getConfidentialityKey(), new IvParameterSpec(iv));
            return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "decrypt failed", e);
            return null;
        }
    }

    private static byte[] mac(final SecretKeys keys, final byte[] iv, final byte[] cipherText)
            throws GeneralSecurityException {
        final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(keys.getIntegrityKey());
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
