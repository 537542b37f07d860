/*
 * Parses an RSA public key from PEM-style text and decrypts single RSA blocks into a caller's
 * buffer. getPublicKey reads the text with readKey, Base64-decodes the body and builds an X.509
 * public key. The two decryptData overloads choose a cipher by key type and return the number of
 * plaintext bytes written, or -1 on any failure, so callers must check for a negative result.
 */
package com.drarivik.pluginslive.plugin.util.rsa;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtils {
    private static String RSA = "RSA";

    public static PublicKey getPublicKey(InputStream in) throws Exception {
        try {
            byte[] buffer = Base64.decode(readKey(in), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            // The original cause is dropped; only this fixed message is kept.
            throw new Exception("公钥读取错误");
        }
    }

    private static String readKey(InputStream in) throws IOException {
        String readLine = null;
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            // Any line starting with '-' counts as a header or footer and is skipped, so only the
            // Base64 body is joined.
            if (readLine.charAt(0) == '-') {
                continue;
            } else {
                sb.append(readLine);
                sb.append('\r');
            }
        }
        return sb.toString();
    }

    /**
     * 私钥解密
     *
     * @param encryptedData
     *            已加密数据
     * @param privateKey
     *            私钥
     */
    public static int decryptData(byte[] encryptedData, int inputOffset,
            int inputLen, byte[] output, int outputOffset, PrivateKey privateKey) {
        int result = -1;
        try {
            // Plain "RSA" leaves the padding to the provider's default, unlike the public-key
            // overload, which names PKCS#1 padding.
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // doFinal writes into output starting at outputOffset and returns the byte count; if
            // output lacks room it throws, and result stays -1.
            result = cipher.doFinal(encryptedData, inputOffset, inputLen, output,
                    outputOffset);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 公钥解密
     */
    public static int decryptData(byte[] encryptedData, int inputOffset,
            int inputLen, byte[] output, int outputOffset, PublicKey publicKey) {
        int result = -1;
        try {
            // If no provider named "BC" is registered, getInstance throws and the method returns
            // -1.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            result = cipher.doFinal(encryptedData, inputOffset, inputLen, output,
                    outputOffset);
        } catch (Exception e) {
        }
        return result;
    }
}
