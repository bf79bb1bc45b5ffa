package com.lansavan.ads.core;

import java.util.concurrent.TimeUnit;

import unnamed.Q90;
import unnamed.WL0;
import unnamed.gd;

/**
 * Network request interceptor
 */

public class CacheInterceptor implements Q90{
    @Override
    public WL0 intercept(Q90.a chain) {
        final WL0 res = chain.b(chain.a());
        final gd build= new gd.a()
                .c(AdManagerBase.CACHE_FRESH_INTERVAL, TimeUnit.SECONDS)
                .a();

        return res.d0()
                .k("Cache-Control", build.toString())
                .c();
    }
}
