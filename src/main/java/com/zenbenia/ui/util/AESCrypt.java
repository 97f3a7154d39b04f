/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, producing Base64 text of a 16-byte
 * random IV followed by the cipher text. decrypt splits the same layout apart again. One key,
 * fixed for each package name, is built in the constructor and shared by both calls.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5) for the saved login records; the key is derived from the app's package name, a random IV
 * is stored in front of the cipher text, all Base64.
 */
public class AESCrypt {

    private static final int IV_LENGTH = 16;

    private final SecretKeySpec mKey;

    public AESCrypt(Context context) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = digest.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, giving a 128-bit key.
        mKey = new SecretKeySpec(key, 0, 16, "AES");
    }

    public String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call makes equal plain texts encrypt to different outputs.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
        // Decrypts everything after the IV; input that decodes to fewer than 16 bytes already
        // throws when the IV spec is built.
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
