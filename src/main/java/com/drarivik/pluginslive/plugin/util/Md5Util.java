/*
 * Computes MD5 digests of files, strings, streams and byte arrays, and renders each one as
 * lower-case hex through encodeHex. Every digest method swallows its exceptions and returns null
 * on failure, so null is the only failure signal callers see. DownloadUtil compares these strings
 * with stored MD5 values using case-sensitive equality, so those values must also be lower-case
 * hex to match.
 */
package com.drarivik.pluginslive.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String getFileMD5(File file) {
        String result = null;
        // A missing path or a directory gives null without opening anything.
        if (file.isFile()) {
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while (true) {
                    int len = in.read(buffer, 0, 1024);
                    if (len != -1) {
                        digest.update(buffer, 0, len);
                    } else {
                        break;
                    }
                }
                in.close();
                result = encodeHex(digest.digest());
            } catch (Exception e) {
                ;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }
        return result;
    }

    /**
     * 获取字符串的MD5Str 字符串
     *
     * @param plainText : 字符串
     */
    public static String getStringMd5(String plainText) {

        String result = null;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default, which is UTF-8 on Android; a
            // null plainText throws inside the try and gives null.
            md.update(plainText.getBytes());
            result = encodeHex(md.digest());
        } catch (Exception e) {
            ;
        }
        return result;
    }

    /**
     * 获取当前Stream的MD5Str
     */
    public static String getStreamMD5(InputStream in) {
        String result = null;
        if (in != null) {
            byte buffer[] = new byte[1024];
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
                while (true) {
                    int len = in.read(buffer, 0, 1024);
                    if (len == -1)
                        break;
                    md.update(buffer, 0, len);
                }
                // The stream is closed here on success, so the caller hands it over; on any
                // failure the method returns null before a digest is made.
                in.close();
            } catch (Exception e) {
                return result;
            }
            result = encodeHex(md.digest());
        }
        return result;
    }

    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * Each byte becomes two characters, high nibble first: 0x3F gives "3f", and the byte -1 gives
     * "ff" because the masks drop the sign extension that would otherwise make the index negative.
     */
    public static String encodeHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        StringBuilder out = new StringBuilder(len * 2);
        for (byte aData : data) {
            int i = (aData & 0xf0) >>> 4;
            out.append(HEX_CHARS.charAt(i));
            i = aData & 0xf;
            out.append(HEX_CHARS.charAt(i));
        }
        return out.toString();
    }

    /**
     * 获取字节数组的MD5
     *
     * @return String
     */
    public static String getByteArrayMD5(byte[] data) {
        String digestResult = null;

        // A null array gives null instead of the digest of zero bytes.
        if (data != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                digestResult = encodeHex(md.digest());
            } catch (Exception e) {
                ;
            }
        }
        return digestResult;
    }
}
