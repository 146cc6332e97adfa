package app.ui.tasks;

import com.drasabex.app.ui.MainActivity;

/**
 * Schedules the periodic cloud sync.
 */
public final class CloudSyncCoroutine extends g5.i_2 implements n5.p_2 {
    public final MainActivity activity;

    public CloudSyncCoroutine(MainActivity mainActivity, e5.e_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new CloudSyncCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CloudSyncCoroutine cloudSyncCoroutine = (CloudSyncCoroutine) create((x5.b0_2) obj, (e5.e_2) obj2);
        a5.m_2 unit = a5.m_2.a;
        cloudSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        try {
            new app.cloud.CloudSyncScheduler(this.activity).enqueuePeriodicSync();
        } catch (Exception e) {
            app.notify.AppLogger.logError("Failed to schedule cloud sync", e);
        }
        return a5.m_2.a;
    }
}
