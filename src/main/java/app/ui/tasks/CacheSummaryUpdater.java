/*
 * Coroutine body that writes cache usage into the settings screen: one summary line for each cloud
 * provider, plus a grand total and a clear-all hint. The sizes and counts are worked out elsewhere
 * and captured in the constructor, so this step only formats and shows them and never suspends.
 * Each stats pair holds the byte size first and the file count second.
 */
package app.ui.tasks;

import androidx.preference.Preference;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CacheSummaryUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final kotlin.Pair $dropboxStats;
    public final kotlin.Pair $githubStats;
    public final kotlin.Pair $gitlabStats;
    public final kotlin.Pair $onedriveStats;
    /**
     * Combined byte size across the providers, shown both as the total and in the clear-all
     * summary.
     */
    public final long $totalSize;
    public final SettingsFragment this$0;

    public CacheSummaryUpdater(SettingsFragment settingsFragment, kotlin.Pair githubStats, kotlin.Pair gitlabStats, kotlin.Pair onedriveStats, kotlin.Pair dropboxStats, long j, Continuation continuation) {
        super(2, continuation);
        this.this$0 = settingsFragment;
        this.$githubStats = githubStats;
        this.$gitlabStats = gitlabStats;
        this.$onedriveStats = onedriveStats;
        this.$dropboxStats = dropboxStats;
        this.$totalSize = j;
    }

    /**
     * Formats one provider line from a size/count pair; for example, a pair of 2048 and 3 gives
     * "Cache: ", then formatSize of 2048, then " (3 files)".
     */
    public static final String invokeSuspend$formatCacheSummary(SettingsFragment settingsFragment, kotlin.Pair stats) {
        long longValue = ((Number) stats.getFirst()).longValue();
        return (((Object) "Cache: ") + SettingsFragment.formatSize(settingsFragment, longValue)) + " (" + stats.getSecond() + " files)";
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new CacheSummaryUpdater(this.this$0, this.$githubStats, this.$gitlabStats, this.$onedriveStats, this.$dropboxStats, this.$totalSize, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it at once, with Unit
        // as the resumed value.
        return ((CacheSummaryUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if this coroutine was resumed with a failure instead of a value.
        ResultKt.throwOnFailure(obj);
        // Skips every update once the fragment is no longer attached, so a late run does not touch
        // a detached settings screen.
        if (!this.this$0.isAdded()) {
            return Unit.INSTANCE;
        }
        // Each lookup is null-checked, so a key missing from the preference screen is skipped
        // without error.
        Preference findPreference = this.this$0.findPreference("github_cache_clear");
        if (findPreference != null) {
            findPreference.setSummary(invokeSuspend$formatCacheSummary(this.this$0, this.$githubStats));
        }
        Preference findPreference2 = this.this$0.findPreference("gitlab_cache_clear");
        if (findPreference2 != null) {
            findPreference2.setSummary(invokeSuspend$formatCacheSummary(this.this$0, this.$gitlabStats));
        }
        Preference findPreference3 = this.this$0.findPreference("onedrive_cache_clear");
        if (findPreference3 != null) {
            findPreference3.setSummary(invokeSuspend$formatCacheSummary(this.this$0, this.$onedriveStats));
        }
        Preference findPreference4 = this.this$0.findPreference("dropbox_cache_clear");
        if (findPreference4 != null) {
            findPreference4.setSummary(invokeSuspend$formatCacheSummary(this.this$0, this.$dropboxStats));
        }
        Preference findPreference5 = this.this$0.findPreference("cache_stats");
        if (findPreference5 != null) {
            // The total and the clear-all line use the same size value, so the two always agree.
            findPreference5.setSummary("Total: ".concat(SettingsFragment.formatSize(this.this$0, this.$totalSize)));
        }
        Preference findPreference6 = this.this$0.findPreference("clear_all_cache");
        if (findPreference6 != null) {
            findPreference6.setSummary("Free up " + SettingsFragment.formatSize(this.this$0, this.$totalSize) + " of storage");
        }
        return Unit.INSTANCE;
    }
}
