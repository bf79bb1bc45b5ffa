package com.google.firebase;

/**
 * Stand-in for the Firebase app options (the SDK is not served here): the project's ids and key.
 * Built with FirebaseOptions.Builder; setAppId keeps the fifth option the caller passes (the
 * SDK's builder has no such setter).
 */
public final class FirebaseOptions {
    public final String projectId;
    public final String applicationId;
    public final String apiKey;
    public final String storageBucket;
    public final String appId;

    private FirebaseOptions(Builder builder) {
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        storageBucket = builder.storageBucket;
        appId = builder.appId;
    }

    public static final class Builder {
        private String projectId;
        private String applicationId;
        private String apiKey;
        private String storageBucket;
        private String appId;

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Nothing is checked here; Firebase's build fails when the application id is empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
