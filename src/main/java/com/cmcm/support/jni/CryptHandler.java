/*
 * Wraps AESCoder with the fixed AES/CBC/PKCS5Padding transformation and exposes static encrypt and
 * decrypt calls that take the secret first and the data second.
 */
package com.cmcm.support.jni;

import com.cmcm.support.util.AESCoder;

public class CryptHandler {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] secret, byte[] source) {
        byte[] result = null;

        // Any exception from AESCoder is printed and swallowed, so callers get null instead of an
        // exception and must check for it; decrypt below behaves the same way.
        try {
            result = AESCoder.encrypt(source, secret, secret, CIPHER_ALGORITHM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] decrypt(byte[] secret, byte[] source) {
        byte[] result = null;

        try {
            result = AESCoder.decrypt(source, secret, secret, CIPHER_ALGORITHM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
