/*
 * Checked exception for download failures that carries a short error type code, from 301 to 308,
 * and a message.
 */
package com.drarivik.pluginslive.plugin.download;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadException extends Exception {
    public static final short ERROR_TYPE_NETWORK_NOT_AVAILABLE = 301;
    public static final short ERROR_TYPE_USER_CANCEL = 302;
    public static final short ERROR_TYPE_NETWORK_CHANGED = 303;
    public static final short ERROR_TYPE_ERROR_HTTP_CODE = 304;
    /**
     * The codes are not declared in numeric order: 307 is the checksum error, and the IO codes 305
     * and 306 follow it.
     */
    public static final short ERROR_TYPE_ERROR_FILE_CHECK_SUM = 307;
    public static final short ERROR_TYPE_NETWORK_IO_EXCEPTION = 305;
    public static final short ERROR_TYPE_LOCAL_IO_EXCEPTION = 306;
    public static final short ERROR_TYPE_OTHERS = 308;

    private short mErrorType = 0;

    private String mErrorMsg = "";

    /**
     * The message is stored only in mErrorMsg and is not passed to Exception, so getMessage
     * returns null.
     */
    public DownloadException(short errorType, String errorMsg) {
        mErrorType = errorType;
        mErrorMsg = errorMsg;
    }

    /**
     * Maps any exception onto a DownloadException. One that already is one is returned as is,
     * FileNotFoundException becomes 306, any other IOException becomes 305, and everything else
     * becomes 308. The FileNotFoundException check must come first because it is itself an
     * IOException.
     */
    public static DownloadException parseException(Exception e) {
        if (e instanceof DownloadException) {
            return (DownloadException) e;
        }

        if (e instanceof FileNotFoundException) {
            return new DownloadException(DownloadException.ERROR_TYPE_LOCAL_IO_EXCEPTION, e.getMessage());
        }

        if (e instanceof IOException) {
            return new DownloadException(DownloadException.ERROR_TYPE_NETWORK_IO_EXCEPTION, e.getMessage());
        }

        return new DownloadException(DownloadException.ERROR_TYPE_OTHERS, e.getMessage());
    }

    public short getErrorType() {
        return mErrorType;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
