/*
 * Schedules and runs periodic background work through WorkManager. enqueue registers a unique
 * periodic request named by the tag and passes that tag as input data. Each run of doWork reads
 * the tag back and picks an action. It can refresh weather data and widgets, possibly starting the
 * news service, post the ongoing notification, or queue a daily notification at an hour chosen by
 * the tag. Every request needs a connected network and a battery that is not low.
 */
package com.torvinix.weather.jobs;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.utils.MyUtils;
import com.torvinix.weather.news.GetDataService;
import com.torvinix.weather.service.DailyNotificationService;
import com.torvinix.weather.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.Utils;
import unnamed.AddressStore;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class WeatherJob extends Worker {
    public WeatherJob(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cancels by unique work name, which is the tag that enqueue used.
     */
    public static void cancelByTag(String tag) {
        WorkManager.getInstance(Utils.getApp()).cancelUniqueWork(tag);
    }

    /**
     * By default the work repeats every 15 minutes with a 5-minute flex window. Example:
     * "DailyNotificationJob_2" gets a period of 1440 minutes and a 15-minute flex.
     */
    public static void enqueue(String tag) {
        long jobFlexTime = 5;
        long jobScheduleTime = 15;
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                // Daily notifications repeat once a day
                jobFlexTime = 15;
                jobScheduleTime = 24 * 60;
                break;
        }

        WorkManager workManager = WorkManager.getInstance(Utils.getApp());

        // The periodic request runs this worker. The tag only travels as input data.
        PeriodicWorkRequest.Builder workRequest = new PeriodicWorkRequest.Builder(WeatherJob.class, jobScheduleTime, TimeUnit.MINUTES
                , jobFlexTime, TimeUnit.MINUTES);

        Data.Builder input = new Data.Builder();
        input.putString("Worker_tag", tag);

        workRequest.setInputData(input.build());

        Constraints.Builder constraints = new Constraints.Builder();
        constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        constraints.setRequiresBatteryNotLow(true);

        workRequest.setConstraints(constraints.build());
        // With KEEP, an already enqueued work of the same tag keeps its schedule and this request
        // is dropped, so a changed period needs cancelByTag first.
        workManager.enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, workRequest.build());
    }

    @Override
    public Result doWork() {
        // Relies on the Worker_tag value that enqueue always puts into the input data.
        String workerTag = getInputData().getString("Worker_tag");
        switch (workerTag) {
            case "job_frequency_update_tag":
                WidgetPrefs.updateWeatherData(getApplicationContext());
                WidgetPrefs.updateWidgets(getApplicationContext());
                // The daily weather news overlay shows once it is due (the time updateWeatherNewsSchedule
                // keeps), while it is switched on and the app may draw over other apps.
                if (AddressStore.isDailyWeatherNewsEnabled() && MyUtils.canDrawOverlays() && AddressStore.isWeatherNewsDue()) {
                    getApplicationContext().startService(new Intent(getApplicationContext(), GetDataService.class));
                }
                break;
            case "job_ongoing_notification_tag": {
                // When the ongoing notification is switched off, the run ends as failure without
                // posting.
                if (!WeatherUtils.isOngoingNotificationEnabled()) {
                    return Result.failure();
                }
                OngoingNotificationService.enqueueNotificationWork(getApplicationContext(), new Intent());
                break;
            }
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
            // Any tag not matched above also lands here and is treated as the 6 o'clock daily
            // notification.
            default: {
                // Hours by tag: _1 gives 6, _2 gives 12 and _3 gives 18.
                int hourOfDay = 6;
                switch (workerTag) {
                    case "DailyNotificationJob_2":
                        hourOfDay = 12;
                        break;
                    case "DailyNotificationJob_3":
                        hourOfDay = 18;
                        break;
                }
                Intent intent = new Intent(getApplicationContext(), DailyNotificationService.class);
                intent.putExtra("HOUR_OF_DAY", hourOfDay);
                DailyNotificationService.enqueueNotification(getApplicationContext(), intent);
            }
        }
        // Reached by every branch except a disabled ongoing notification.
        return Result.success();
    }
}
