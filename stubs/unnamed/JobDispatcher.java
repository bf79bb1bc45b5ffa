package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Stand-in for the job dispatcher library (the library is not served here): mustSchedule hands
 * the job on to WorkManager as one-time work named by the job's tag. A pending job with the same
 * tag is kept unless the request replaces it; the worker runs the job class with the extras.
 */
public class JobDispatcher {
    private static final String SERVICE_KEY = "unnamed.JobDispatcher.service";
    private final JobDriver driver;

    public JobDispatcher(JobDriver driver) {
        this.driver = driver;
    }

    public JobRequest.Builder newRequestBuilder() {
        return new JobRequest.Builder();
    }

    public void mustSchedule(JobRequest request) {
        if (request.service == null || request.tag == null) {
            throw new ScheduleFailedException("A job needs a service and a tag");
        }
        Data.Builder data = new Data.Builder().putString(SERVICE_KEY, request.service.getName());
        for (String key : request.extras.keySet()) {
            data.putString(key, request.extras.getString(key));
        }
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(Runner.class).setInputData(data.build()).build();
        try {
            WorkManager.getInstance(driver.context).enqueueUniqueWork(request.tag,
                    request.replaceCurrent ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, work);
        } catch (IllegalStateException e) {
            throw new ScheduleFailedException(e.getMessage());
        }
    }

    public static class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }

    /** Runs one job in WorkManager. */
    public static class Runner extends Worker {
        public Runner(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Bundle extras = new Bundle();
            for (String key : getInputData().getKeyValueMap().keySet()) {
                extras.putString(key, getInputData().getString(key));
            }
            try {
                JobService job = (JobService) Class.forName(extras.getString(SERVICE_KEY)).newInstance();
                return job.onStartJob(extras) ? Result.success() : Result.failure();
            } catch (ReflectiveOperationException e) {
                return Result.failure();
            }
        }
    }
}
