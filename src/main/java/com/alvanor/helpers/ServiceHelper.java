/*
 * Starts and stops the flash work for a given event, choosing the mechanism by Android version. On
 * API 26 and later it schedules a job whose extras carry the event type as "action", and it
 * cancels that job by its fixed id. Below that it starts or stops the flash service through an
 * explicit intent, which is resolved once and kept in intentService for later calls on the same
 * helper.
 */
package com.alvanor.helpers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import com.alvanor.services.BlinkEventAccessibilityJob;
import com.alvanor.services.BlinkEventAccessibilityService;

import java.util.List;

public class ServiceHelper {

    Intent intentService;

    public void startService (Context context, String type) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("action", type);

            ComponentName serviceComponent = new ComponentName(context, BlinkEventAccessibilityJob.class);
            // Every request uses the same job id, so scheduling again replaces a job that is still
            // pending rather than queuing a second one.
            JobInfo.Builder builder = new JobInfo.Builder(BlinkEventAccessibilityJob.JOB_ID, serviceComponent);

            builder.setExtras(persistableBundle)
                    .setMinimumLatency(100);

            JobInfo jobInfo = builder.build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null)
                jobScheduler.schedule(jobInfo);


        } else {
            createIntentForOldService(context);

            if(intentService != null) {
                // The action becomes the event type the service reads to choose its blink timings.
                intentService.setAction(type);
            }

            context.startService(intentService);
        }
    }

    public void stopService (Context context) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null)
                jobScheduler.cancel(BlinkEventAccessibilityJob.JOB_ID);
        } else {
            createIntentForOldService(context);

            if(intentService != null) {
                context.stopService(intentService);
            }

        }
    }

    private void createIntentForOldService(Context context) {
        if(intentService == null) {
            Intent intent = new Intent(context, BlinkEventAccessibilityService.class);
            intentService = createExplicitFromImplicitIntent(context, intent);
        }
    }

    private Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Only a single matching service is accepted; no match or several matches leave
        // intentService null, and createIntentForOldService tries again on the next call.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);

        explicitIntent.setComponent(component);

        return explicitIntent;
    }

}
