/*
 * On each received broadcast, logs its action and starts the background notification work. On API
 * 23 and later it schedules a one-shot job for StartJobService. Below that it starts
 * NotificationListener directly with a foreground-start action.
 */
package com.mellevex.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ads.util.AppLabels;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppLabels.log("BootReceiver:" + intent.getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName serviceComponent = new ComponentName(context, StartJobService.class);
            // Job id 0, so scheduling again replaces any pending job with the same id.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            // The job runs no earlier than 1 s and no later than 15 s after scheduling.
            builder.setMinimumLatency(1 * 1000);
            builder.setOverrideDeadline(15 * 1000);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            Intent serviceIntent = new Intent(context, NotificationListener.class);
            serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
            context.startService(serviceIntent);
        }
    }
}
