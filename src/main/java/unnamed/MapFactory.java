/*
 * Kotlin zero-argument function that returns a new empty ConcurrentHashMap on each invoke; its
 * shared instance backs HistogramRegistry's lazy map.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MapFactory extends Lambda<ConcurrentHashMap> implements Function0<ConcurrentHashMap> {
    public static final MapFactory instance;

    public MapFactory() {
        // Arity 0 matches the Function0 contract.
        super(0);
    }

    @Override
    public final ConcurrentHashMap invoke() {
        return new ConcurrentHashMap<>();
    }

    static {
        instance = new MapFactory();
    }
}
