package com.mellevex.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import ads.util.AppLabels;
import ads.util.PrefsHelper;

/**
 * The job BootReceiver schedules: starts NotificationListener in the foreground while the lock is
 * switched on.
 */
public class StartJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppLabels.log("StartJobService.onStartJob");
        // The lock switched off in Main keeps the service stopped after a boot.
        if (PrefsHelper.getDefaultFlag(this, PrefsHelper.autoStartServiceKey)) {
            Intent serviceIntent = new Intent(this, NotificationListener.class);
            serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
            startForegroundService(serviceIntent);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
