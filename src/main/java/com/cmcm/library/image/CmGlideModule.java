/*
 * Routes every GlideUrl fetch through an OkHttp client taken from the shared client manager, so
 * image downloads use that client's settings; applyOptions leaves Glide's defaults unchanged.
 */
package com.cmcm.library.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.cmcm.library.network.OkHttpClientMgr;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class CmGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Client slot 2 is requested from the manager, and this one client then backs all Glide
        // network loads.
        OkHttpClient okHttpClient = OkHttpClientMgr.getIns().getClient(2);
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        glide.register(GlideUrl.class, InputStream.class, factory);
    }
}
