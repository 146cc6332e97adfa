package app.cloud;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.drasabex.app.domain.CloudSyncWorker;

import java.util.concurrent.TimeUnit;

/**
 * Schedules cloud sync operations via WorkManager.
 * <p>
 * Uses a periodic sync (every 6 hours) and immediate on-demand sync.
 */
public final class CloudSyncScheduler {
    public final WorkManager workManager;

    public CloudSyncScheduler(Context context) {
        s3.b.j(context, "context");
        WorkManager instance = WorkManager.getInstance(context);
        s3.b.i(instance, "getInstance(...)");
        this.workManager = instance;
    }

    /**
     * Enqueues a periodic cloud sync that runs every 6 hours while connected and battery is not low.
     * Uses KEEP policy — won't replace an existing enqueued sync.
     */
    public final void enqueuePeriodicSync() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();
        // Runs every 6 hours with a 15-minute flex window at the end of each period.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CloudSyncWorker.class, 6, TimeUnit.HOURS, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("cloud_sync")
                .build();
        // KEEP leaves an already enqueued periodic sync in place, so repeated calls do not reset
        // its timing.
        workManager.enqueueUniquePeriodicWork("cloud_sync_worker", ExistingPeriodicWorkPolicy.KEEP, request);
        // Masks e-mail addresses and user storage paths in the log message
        String maskedEmail = new v5.g_2("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}")
                .e("[EMAIL]", "Scheduled periodic cloud sync every 6 hours");
        String maskedStorage = new v5.g_2("/storage/emulated/\\d+/[^/]+").e("/storage/emulated/[USER]", maskedEmail);
        new v5.g_2("/data/user/\\d+").e("/data/user/[USER]", maskedStorage);
    }

    /**
     * Enqueues an immediate one-time sync for a specific provider (or all).
     *
     * @param provider Provider name to sync, or null for all cloud providers
     */
    public final void enqueueManualSync(String provider) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Flags the run as manual so the worker can tell it apart from the periodic sync.
        Data.Builder dataBuilder = new Data.Builder().putBoolean("is_manual_sync", true);
        s3.b.i(dataBuilder, "putBoolean(...)");
        // With no provider key in the input data the worker is asked to sync all providers.
        if (provider != null) {
            dataBuilder.putString("provider", provider);
        }
        // A one-time request has no battery constraint, only a network connection.
        OneTimeWorkRequest request = ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(CloudSyncWorker.class)
                .setConstraints(constraints))
                .setInputData(dataBuilder.build())
                .addTag("cloud_sync")
                .build();
        // Plain enqueue, so repeated taps queue separate syncs.
        workManager.enqueue(request);
        String message = "Triggered immediate cloud sync for " + (provider != null ? provider : "all providers");
        // Masks e-mail addresses and user storage paths in the log message
        String maskedEmail = new v5.g_2("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").e("[EMAIL]", message);
        String maskedStorage = new v5.g_2("/storage/emulated/\\d+/[^/]+").e("/storage/emulated/[USER]", maskedEmail);
        new v5.g_2("/data/user/\\d+").e("/data/user/[USER]", maskedStorage);
    }
}
