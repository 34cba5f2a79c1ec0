package com.torvinix.weather;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the job scheduler, which Robolectric leaves out: it keeps the work that a
 * JobIntentService enqueues and, when a test asks, hands each to a newly created service as the
 * system would. Use with {@code @Config(shadows = JobHost.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<JobInfo> jobs = new ArrayList<>();
    private static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        jobs.add(job);
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** The services that have work waiting, by class name, in the order it came. */
    public static List<String> pending() {
        List<String> names = new ArrayList<>();
        for (JobInfo job : jobs) {
            names.add(job.getService().getClassName());
        }
        return names;
    }

    /** Runs the waiting work, each item in a new instance of its service. */
    public static void run() throws Exception {
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        while (!jobs.isEmpty()) {
            Class<?> service = Class.forName(jobs.remove(0).getService().getClassName());
            onHandleWork.invoke(Robolectric.buildService(service.asSubclass(JobIntentService.class)).create().get(), work.remove(0));
        }
    }

    @Resetter
    public static void reset() {
        jobs.clear();
        work.clear();
    }
}
