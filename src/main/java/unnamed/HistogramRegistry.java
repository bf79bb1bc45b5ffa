/*
 * Records histogram names in a lazily created concurrent map, so each name registers successfully
 * only once.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;

/**
 * Keeps track of histogram names that have already been registered.
 */
public abstract class HistogramRegistry {
    public HistogramRegistry() {
        histograms = LazyUtils.lazyOf(MapFactory.instance);
    }

    /**
     * containsKey skips the write for known names; putIfAbsent settles races, so if two threads
     * register the same new name, only one receives null and returns true.
     */
    public final boolean registerHistogram(String histogramName) {
        ParamChecks.checkNotNull(histogramName, "histogramName");
        if (getHistograms().containsKey(histogramName)) {
            return false;
        } else {
            return getHistograms().putIfAbsent(histogramName, Absent.INSTANCE) == null;
        }
    }

    /**
     * Built through MapFactory on first getHistograms call.
     */
    public final Lazy histograms;

    public final ConcurrentHashMap getHistograms() {
       return (ConcurrentHashMap) histograms.getValue();
    }
}
