/*
 * Keeps MediaService running with JobScheduler. onStartCommand schedules a job that points back at
 * this same class. Each time the job runs, onStartJob uses isProcessRunning to scan the running
 * process list, and starts MediaService again when no process has the target name. From API 24 up,
 * the job is a one-shot run inside a 5–10 second window, and it asks to be rescheduled when it
 * finishes. Below that, it is periodic every five minutes. Below API 21, nothing is scheduled.
 */
package com.peldazo.eshowmedia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 定时器服务，用来定时检查MediaService是否存活
 */

@SuppressLint("NewApi")
public class DemanService extends JobService {
    private JobScheduler scheduler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(android.os.Build.VERSION.SDK_INT>=21) {
            scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job id is the startId of this start request, so any job already registered under
            // that id is cancelled before the new one is built with the same id.
            scheduler.cancel(startId);
            JobInfo.Builder builder = new JobInfo.Builder(startId, new ComponentName(getPackageName(), DemanService.class.getName()));
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // The minimum latency is 5000 ms and the override deadline is 10000 ms, so the job
                // runs between 5 and 10 seconds after scheduling. The backoff is 20 s with policy
                // value 0 (linear in JobInfo), and it sets the delay before the rescheduled run
                // that jobFinished requests.
                builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(5 * 1000));
                builder.setOverrideDeadline(10 * 1000);
                builder.setBackoffCriteria(20 * 1000, 0);
            } else {
                // 5 * 60 * 1000 = 300000 ms, so on API 21–23 the check repeats every five minutes
                // without needing a reschedule.
                builder.setPeriodic(5 * 60 * 1000);
            }
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            int scheduleResult = scheduler.schedule(builder.build());
            // schedule returns 1 on success and 0 on failure, so any value of zero or below is
            // logged as a failure.
            if (scheduleResult <= 0) {
                Log.v("ONUPDATE", "work is failure .....");
            } else {
                Log.v("ONUPDATE", "work is sucess ......");
            }
        }
        // If the system kills this service, it is not recreated; the job already scheduled keeps
        // running on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean isRunning = isProcessRunning("com.peldazo.eshowmedia.service.MediaService");
        if (!isRunning) {
            Log.v("ONUPDATE", "execute onStartJob MediaService is broken ......");
            this.startService(new Intent(this, MediaService.class));
        }
        // Done; asking for a reschedule makes the check come back after the backoff.
        jobFinished(jobParameters, true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        boolean isRunning = isProcessRunning("com.peldazo.eshowmedia.service.MediaService");
        if (!isRunning) {
            Log.v("ONUPDATE", "execute onStopJob MediaService is broken .....");
            this.startService(new Intent(this, MediaService.class));
        }
        // Returning false tells the scheduler not to retry a job that was stopped early. The
        // MediaService check above still runs once at stop time.
        return false;
    }

    /**
     * Returns true when any entry in the running process list has a name exactly equal to the
     * given string. The whole list is walked even after a match is found, and every name is
     * printed to stdout.
     */
    public boolean isProcessRunning(String serviceName) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        boolean isRunning = false;
        // 遍历后台进程列表
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfoList) {
            // 打印进程名并判断是否为目标进程
            System.out.println(appProcessInfo.processName);
            if (appProcessInfo.processName.equals(serviceName)) {
                // 找到进程
                isRunning = true;
            }
        }
        return isRunning;
    }
}
