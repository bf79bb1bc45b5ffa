/*
 * Replaces the Cache-Control header of each response it handles with a max-age of
 * AdManagerBase.CACHE_FRESH_INTERVAL seconds. OkHttp's cache then treats the stored body as fresh
 * for that many seconds, whatever the server sent.
 */
package com.lansavan.ads.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network request interceptor
 */

public class CacheInterceptor implements Interceptor{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Response res = chain.proceed(chain.request());
        final CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(AdManagerBase.CACHE_FRESH_INTERVAL, TimeUnit.SECONDS)
                .build();

        return res.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .build();
    }
}
