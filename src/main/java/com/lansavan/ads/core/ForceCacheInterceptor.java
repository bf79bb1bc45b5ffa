package com.lansavan.ads.core;

import com.lansavan.ads.core.util.Utils;

import unnamed.Q90;
import unnamed.WL0;
import unnamed.gd;
import unnamed.vL0;

/**
 * Network request interceptor
 */

public class ForceCacheInterceptor implements Q90{
    public ForceCacheInterceptor (){}

    @Override
    public WL0 intercept(Q90.a chain) {
        vL0.a request_builder = chain.a().i();

        if( !Utils.isNetworkAvailable( AdManagerBase.getContext() ) ){
            request_builder.c(gd.p);
        }

        return chain.b(request_builder.b());
    }
}
