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
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        WorkManager instance = WorkManager.getInstance(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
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
        String maskedEmail = new kotlin.text.Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}")
                .replace("Scheduled periodic cloud sync every 6 hours", "[EMAIL]");
        String maskedStorage = new kotlin.text.Regex("/storage/emulated/\\d+/[^/]+").replace(maskedEmail, "/storage/emulated/[USER]");
        new kotlin.text.Regex("/data/user/\\d+").replace(maskedStorage, "/data/user/[USER]");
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
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dataBuilder, "putBoolean(...)");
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
        String maskedEmail = new kotlin.text.Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").replace(message, "[EMAIL]");
        String maskedStorage = new kotlin.text.Regex("/storage/emulated/\\d+/[^/]+").replace(maskedEmail, "/storage/emulated/[USER]");
        new kotlin.text.Regex("/data/user/\\d+").replace(maskedStorage, "/data/user/[USER]");
    }
}
