/*
 * Schedules the periodic cloud sync from a coroutine. Each run builds a CloudSyncScheduler around
 * the given MainActivity and queues the job once.
 */
package app.ui.tasks;

import com.drasabex.app.ui.MainActivity;

public final class CloudSyncCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MainActivity activity;

    public CloudSyncCoroutine(MainActivity mainActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CloudSyncCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CloudSyncCoroutine cloudSyncCoroutine = (CloudSyncCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // invokeSuspend never suspends, so its result is dropped and Unit is returned directly.
        cloudSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(obj);
        // Any Exception from building the scheduler or enqueueing is logged and swallowed, so a
        // scheduling failure never reaches the launching scope; Errors still propagate.
        try {
            new app.cloud.CloudSyncScheduler(this.activity).enqueuePeriodicSync();
        } catch (Exception e) {
            app.notify.AppLogger.logError("Failed to schedule cloud sync", e);
        }
        return kotlin.Unit.INSTANCE;
    }
}
