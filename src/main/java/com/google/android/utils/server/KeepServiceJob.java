package com.google.android.utils.server;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic work whose run only wakes the app's process (its Application starts up again); it
 * has nothing else to do.
 */
public class KeepServiceJob extends Worker {

    public KeepServiceJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
