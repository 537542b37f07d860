/*
 * A process-wide singleton that caches clients by type in a SparseArray.
 */
package com.cmcm.library.network;

import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One shared OkHttp client per type, built on first use.
 */
public class OkHttpClientMgr {

    private static final OkHttpClientMgr sIns = new OkHttpClientMgr();

    private final SparseArray<OkHttpClient> mClients = new SparseArray<>();

    public static OkHttpClientMgr getIns() {
        return sIns;
    }

    /**
     * Synchronized so that concurrent first requests for a type build only one client. Every type
     * gets the same timeouts: 15 s to connect and 30 s to read.
     */
    public synchronized OkHttpClient getClient(int type) {
        OkHttpClient client = mClients.get(type);
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            mClients.put(type, client);
        }
        return client;
    }
}
