package unnamed;

/**
 * Stand-in for the Firebase app options (the SDK is not served here): the project's ids and key.
 * Built with MV.b: e project id, c application id, b API key, d storage bucket, f app id, a builds.
 */
public final class MV {
    public final String projectId;
    public final String applicationId;
    public final String apiKey;
    public final String storageBucket;
    public final String appId;

    private MV(b builder) {
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        storageBucket = builder.storageBucket;
        appId = builder.appId;
    }

    public static final class b {
        private String projectId;
        private String applicationId;
        private String apiKey;
        private String storageBucket;
        private String appId;

        public b e(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public b c(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public b b(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public b d(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public b f(String appId) {
            this.appId = appId;
            return this;
        }

        public MV a() {
            return new MV(this);
        }
    }
}
