/*
 * When AdManagerBase's context reports no network, the request is marked FORCE_CACHE so OkHttp
 * answers only from its cache. If nothing is cached, OkHttp returns a 504 response. Requests made
 * while online pass through unchanged.
 */
package com.lansavan.ads.core;

import com.lansavan.ads.core.util.Utils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network request interceptor
 */

public class ForceCacheInterceptor implements Interceptor{
    public ForceCacheInterceptor (){}

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        if( !Utils.isNetworkAvailable( AdManagerBase.getContext() ) ){
            requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
        }

        return chain.proceed(requestBuilder.build());
    }
}
