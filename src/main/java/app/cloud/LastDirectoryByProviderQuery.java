/*
 * Finds the last directory opened for one storage provider. It maps the provider name to that
 * provider's preference key, reads the saved string from PreferencesManager's preferences and
 * parses it into a Uri. It returns null when nothing is stored.
 */
package app.cloud;

import android.net.Uri;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LastDirectoryByProviderQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * This is the provider name as text, matched exactly and case-sensitively against LOCAL,
     * GITHUB, GITLAB, DROPBOX and ONEDRIVE.
     */
    public final String $cloudProviderType;
    public final PreferencesManager store;

    public LastDirectoryByProviderQuery(PreferencesManager preferencesManager0, String s, Continuation continuation0) {
        super(2, continuation0);
        this.$cloudProviderType = s;
        this.store = preferencesManager0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new LastDirectoryByProviderQuery(this.store, this.$cloudProviderType, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        return ((LastDirectoryByProviderQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        String s2;
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // A switch on a null String throws NullPointerException, so the provider name must be
        // non-null.
        switch(this.$cloudProviderType) {
            case "LOCAL": {
                s2 = "last_directory_local";
                break;
            }
            case "GITHUB": {
                s2 = "last_directory_github";
                break;
            }
            case "GITLAB": {
                s2 = "last_directory_gitlab";
                break;
            }
            case "DROPBOX": {
                s2 = "last_directory_dropbox";
                break;
            }
            case "ONEDRIVE": {
                s2 = "last_directory_onedrive";
                break;
            }
            // Any other name, such as github in lower case, falls back to the local key and so
            // reads the LOCAL directory.
            default: {
                s2 = "last_directory_local";
            }
        }
        String s3 = this.store.getPrefs().getString(s2, null);
        // Uri.parse does not validate its input, so whatever string was saved comes back as a Uri.
        return s3 == null ? null : Uri.parse(s3);
    }
}
