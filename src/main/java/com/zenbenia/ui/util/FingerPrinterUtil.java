/*
 * Checks whether the device can read a fingerprint and builds the cipher a fingerprint prompt
 * would unlock. supportFingerprint asks the system FingerprintManager. getFingierPrinterCipher
 * creates an AES/CBC/PKCS7 key in the Android key store under KEY_NAME only when that alias is
 * missing, then returns a cipher initialised for encryption with it. Both methods are static; the
 * only things they share are the alias and the store name.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.zenbenia.ui.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint login: whether the device can use it, and the cipher the fingerprint unlocks.
 */
public final class FingerPrinterUtil {

    /**
     * Every call checks, creates and deletes this same alias, so all callers share one key.
     */
    private static final String KEY_NAME = "es_fingerprint_login";
    private static final String KEY_STORE = "AndroidKeyStore";

    private FingerPrinterUtil() {
    }

    /**
     * True when the device has a fingerprint reader with a finger enrolled.
     *
     * @param showToast tell the user why not
     */
    public static boolean supportFingerprint(Context context, boolean showToast) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            if (showToast) {
                ToastHelper.show(context, R.string.es_fingerprint_not_supported);
            }
            return false;
        }
        if (!manager.hasEnrolledFingerprints()) {
            if (showToast) {
                ToastHelper.show(context, R.string.es_fingerprint_not_enrolled);
            }
            return false;
        }
        return true;
    }

    /**
     * An AES cipher whose key only a recognised fingerprint unlocks; null when the key store refuses.
     */
    public static Cipher getFingierPrinterCipher(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // A KeyStore must be loaded before it can be queried; the Android key store takes no
            // stream or password.
            keyStore.load(null);
            // The key is generated on the first call, or on the first call after it was deleted
            // below; later calls reuse it.
            if (!keyStore.containsAlias(KEY_NAME)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                // setUserAuthenticationRequired(true) ties each use of the key to the user
                // authenticating. The block mode and padding here must match the transformation
                // string built below, or init fails.
                generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                generator.generateKey();
            }
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            try {
                // Once the key can no longer be used, for example after the enrolled fingerprints
                // change, init throws KeyPermanentlyInvalidatedException.
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (KeyPermanentlyInvalidatedException e) {
                // Deleting the dead key makes the next call generate a fresh one, but this call
                // still returns null.
                keyStore.deleteEntry(KEY_NAME);
                return null;
            }
            return cipher;
        } catch (Exception e) {
            // Any other key store or cipher failure also yields null, so callers must check for
            // null before using the cipher.
            return null;
        }
    }
}
