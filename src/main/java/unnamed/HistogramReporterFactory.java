/*
 * Exposes one shared instance that checks the delegate is non-null, naming it in the check, then
 * hands it to HistogramReporterFactoryImpl.create.
 */
package unnamed;

/**
 * Histogram reporter factory
 */
public final class HistogramReporterFactory {

    public static final HistogramReporterFactory INSTANCE = new HistogramReporterFactory();

    public final HistogramReporter createReporter(HistogramDelegate histogramReporterDelegate) {
        ParamChecks.checkNotNull(histogramReporterDelegate, "histogramReporterDelegate");
        return HistogramReporterFactoryImpl.create(histogramReporterDelegate);
    }
}
