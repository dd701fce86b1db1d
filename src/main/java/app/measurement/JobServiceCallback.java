package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

/**
 * A job service callback.
 */
public interface JobServiceCallback {

    /**
     * Determines if the job service is enabled for the provided id.
     *
     * @param jobId the job id to check.
     * @return true if the job service is enabled, otherwise false.
     */
    boolean isEnabledFor(int jobId);

    /**
     * Finishes the job.
     *
     * @param params the job parameters for the job.
     * @param attemptSucceeded true if the invocation attempt succeeded, false otherwise.
     */
    void finishJob(JobParameters params, boolean attemptSucceeded);

    /** Handles the intent. */
    void handleIntent(Intent intent);
}
