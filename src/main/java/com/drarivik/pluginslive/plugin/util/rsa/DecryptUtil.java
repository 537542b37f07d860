/*
 * Decrypts a URL-safe Base64 string that was RSA-encrypted in 128-byte blocks and returns the
 * plaintext as UTF-8 text. decryptByPublicKey reads the public key from a bundled asset and hands
 * it to getDecryptStr. getDecryptStr decodes the text and sends each block to
 * RSAUtils.decryptData, appending each block's plaintext to one buffer. Any failure, whether a
 * missing asset, a bad key or a bad block, surfaces as UnsupportedEncodingException.
 */
package com.drarivik.pluginslive.plugin.util.rsa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public class DecryptUtil {
    private static final String PLUGIN_DATA_PUBLIC_KEY_FILE = "plugin_data_public_key.dat";
    /**
     * Each slice passed to the cipher must be exactly one ciphertext block; 128 bytes is the block
     * a 1024-bit RSA key produces.
     */
    private static final int DECRYPT_LENTH = 128;
    private static final String ENCODE_TYPE = "UTF-8";

    /***
     * 公钥解密，对字符串
     */
    public static String decryptByPublicKey(Context context, String encryptStr)
            throws UnsupportedEncodingException {
        try {
            InputStream publicInput = context.getResources().getAssets()
                    .open(PLUGIN_DATA_PUBLIC_KEY_FILE);
            PublicKey publicKey;
            try {
                publicKey = RSAUtils.getPublicKey(publicInput);
            } finally {
                // The finally closes the asset stream even when key parsing throws.
                publicInput.close();
            }
            return getDecryptStr(encryptStr, publicKey);
        } catch (Exception e) {
            // Every exception is rewrapped here, so only the cause's message text survives.
            throw new UnsupportedEncodingException("decrypt failed : " + e.getMessage());
        }
    }

    /***
     * base64 解码，再调用 rsa 分块解密
     */
    private static String getDecryptStr(String encryptStr, Key key)
            throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(encryptStr)) {
            throw new UnsupportedEncodingException("input encrypt string is empty!");
        }
        byte[] basedBuf = Base64.decode(encryptStr.getBytes(),
                Base64.URL_SAFE);
        // A decrypted block is never longer than its ciphertext block, so twice the decoded length
        // leaves ample room for all blocks.
        byte decryptBuf[] = new byte[basedBuf.length * 2];
        int offset = 0;
        int maxLength = basedBuf.length;
        int decryptLenth = 0;
        while (offset < maxLength) {
            // Example: 300 decoded bytes are cut into slices of 128, 128 and 44; the short tail
            // slice is passed on as it is.
            int ilen = maxLength - offset;
            if (ilen >= DECRYPT_LENTH) {
                ilen = DECRYPT_LENTH;
            }
            int valuelen = 0;
            if (key instanceof PrivateKey) {
                // 私钥解密
                valuelen = RSAUtils.decryptData(basedBuf, offset, ilen, decryptBuf,
                        decryptLenth, (PrivateKey) key);
            } else {
                valuelen = RSAUtils.decryptData(basedBuf, offset, ilen, decryptBuf,
                        decryptLenth, (PublicKey) key);
            }
            // Each block's plaintext is appended right after the previous one; a block that
            // fails (-1) fails the whole text.
            if (valuelen < 0) {
                throw new UnsupportedEncodingException("block at " + offset + " failed to decrypt");
            }
            // The input and output offsets advance separately, because padding removal makes each
            // plaintext shorter than its block.
            decryptLenth += valuelen;
            offset += ilen;
        }
        return new String(decryptBuf, 0, decryptLenth, ENCODE_TYPE);
    }
}
