package unnamed;

/**
 * Stand-in for the job dispatcher library's triggers (the library is not served here): NOW runs
 * the job as soon as WorkManager can.
 */
public final class JobConstraints {
    public static final JobConstraints NOW = new JobConstraints();

    private JobConstraints() {
    }
}
