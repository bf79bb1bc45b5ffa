package unnamed;

import android.os.Bundle;

/**
 * Stand-in for the job dispatcher library's job description (the library is not served here).
 * Recurring jobs, lifetimes and triggers other than NOW have no caller, so the builder keeps only
 * what JobDispatcher hands on to WorkManager.
 */
public class JobRequest {
    final Class<? extends JobService> service;
    final String tag;
    final boolean replaceCurrent;
    final Bundle extras;

    private JobRequest(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        replaceCurrent = builder.replaceCurrent;
        extras = builder.extras == null ? new Bundle() : builder.extras;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean replaceCurrent;
        private Bundle extras;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(JobConstraints trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
