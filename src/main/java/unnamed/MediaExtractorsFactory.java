/*
 * Implements l20 through two a overloads. The no-argument one returns g72.b(); the Uri and Map one
 * passes itself and both arguments to ExtractorsFactoryDefaults.createExtractors.
 */
package unnamed;

import android.net.Uri;

import com.yandex.mobile.ads.impl.g72;

import java.util.Map;

public final class MediaExtractorsFactory implements com.yandex.mobile.ads.impl.l20 {
    @Override
    public final com.yandex.mobile.ads.impl.h20[] a() {
        return g72.b();
    }

    @Override
    public com.yandex.mobile.ads.impl.h20[] a(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
