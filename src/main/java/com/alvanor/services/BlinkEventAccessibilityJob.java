package com.alvanor.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class BlinkEventAccessibilityJob extends JobService {

    public final static int JOB_ID = 12378;

    FlashService mFlashService;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // This callback turns the torch off and tells the scheduler the job is done. It runs on the
        // flash thread once the blink count is reached or the flash is stopped.
        mFlashService = new FlashService(this, () -> {
            if(mFlashService != null)
                mFlashService.stopFlash();
            jobFinished(jobParameters, false);
        });

        Intent intent = new Intent();
        intent.setAction(jobParameters.getExtras().getString("action"));

        mFlashService.startFlash(intent, this);

        // Returning true keeps the job active while the flash thread runs.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if(mFlashService != null)
            mFlashService.stopFlash();
        // Returning false means a stopped job is not rescheduled.
        return false;
    }

}
