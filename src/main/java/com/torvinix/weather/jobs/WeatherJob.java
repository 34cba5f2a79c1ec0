package com.torvinix.weather.jobs;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.utils.server.KeepServiceJob;
import com.torvinix.weather.service.DailyNotificationService;
import com.torvinix.weather.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

import unnamed.AppContextHolder;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;
import unnamed.am;
import unnamed.cm;
import unnamed.dm;
import unnamed.lm;
import unnamed.om;
import unnamed.um;

/**
 * Periodic worker that picks its action from the "Worker_tag" string written into its input by
 * enqueue.
 */
public class WeatherJob extends Worker {
    public WeatherJob(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    public static void cancelByTag(String tag) {
        um.e(AppContextHolder.getContext()).a(tag);
    }

    public static void enqueue(String tag) {
        // Defaults: repeat every 15 minutes with 5 minutes of flex. The daily tags change this to
        // 1440 minutes (24 * 60) with 15 minutes of flex.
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

        um mWorker = um.e(AppContextHolder.getContext());

        // The periodic request runs KeepServiceJob. The tag only travels as input data.
        om.a keepServiceAlive = new om.a(KeepServiceJob.class, jobScheduleTime, TimeUnit.MINUTES
                , jobFlexTime, TimeUnit.MINUTES);

        cm.a input = new cm.a();
        input.e("Worker_tag", tag);

        keepServiceAlive.f(input.a());

        am.a networkConstraints = new am.a();
        networkConstraints.b(lm.CONNECTED);
        networkConstraints.c(true);

        keepServiceAlive.e(networkConstraints.a());
        // The tag also serves as the work name here, so each tag has its own schedule.
        mWorker.d(tag, dm.KEEP, keepServiceAlive.b());
    }

    @Override
    public Result doWork() {
        String workerTag = getInputData().i("Worker_tag");
        switch (workerTag) {
            case "job_frequency_update_tag":
                WidgetPrefs.updateWeatherData(getApplicationContext());
                WidgetPrefs.updateWidgets(getApplicationContext());
                break;
            case "job_ongoing_notification_tag": {
                // A disabled ongoing notification ends the run early without enqueueing anything.
                if (!WeatherUtils.isOngoingNotificationEnabled()) {
                    return Result.a();
                }
                OngoingNotificationService.enqueueNotificationWork(getApplicationContext(), new Intent());
                break;
            }
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
            // Any unrecognised tag falls through to the daily path with hour 6, the same as
            // "DailyNotificationJob_1".
            default: {
                // "DailyNotificationJob_1" maps to 6, "_2" to 12 and "_3" to 18.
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
        return Result.c();
    }
}
