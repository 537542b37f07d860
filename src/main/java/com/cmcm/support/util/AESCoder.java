/*
 * Runs AES encryption or decryption in one call. Both public methods hand their mode to run, which
 * builds a Cipher for the given transformation, initialises it with the raw key bytes and the IV,
 * and processes the whole input at once.
 */
package com.cmcm.support.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the given key, initialisation vector and transformation.
 */
public class AESCoder {

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv, String transformation) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, iv, transformation);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv, String transformation) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, iv, transformation);
    }

    /**
     * A new Cipher is built on each call, so calls share no state. A key length AES does not
     * accept, or an IV the transformation rejects, makes init throw.
     */
    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
