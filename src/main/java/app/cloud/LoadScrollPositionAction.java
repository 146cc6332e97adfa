/*
 * Looks up the saved scroll position for one file in a JSON object kept in preferences, as a
 * suspend block that never suspends. The key is the uri's string form. A missing key gives null,
 * and a malformed JSON string or a non-numeric value is logged and also gives null.
 */
package app.cloud;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadScrollPositionAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Float>, Object> {
    public final PreferencesManager preferencesManager;
    public final Uri fileUri;

    public LoadScrollPositionAction(PreferencesManager preferencesManager, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
        this.fileUri = uri;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Float> continuation) {
        return ((LoadScrollPositionAction) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Float f = null;
        // The "{}" default parses to an empty object, so a preference that was never set leads to
        // null rather than an error.
        String string = this.preferencesManager.getPrefs().getString("scroll_positions", "{}");
        if (string == null) {
            string = "{}";
        }
        try {
            // positions are stored as a JSON object keyed by the file's uri
            JSONObject jSONObject = new JSONObject(string);
            // The lookup only matches when the uri string is exactly the one the position was
            // stored under.
            String uri = this.fileUri.toString();
            if (jSONObject.has(uri)) {
                // The double is narrowed to float, so 0.25 becomes 0.25f, while very precise
                // values lose digits.
                f = new Float((float) jSONObject.getDouble(uri));
            }
        } catch (Exception e) {
            // On any parse or type error f stays null, so the caller gets the same answer as for
            // an unknown file.
            Log.e("PreferencesManager", "Error getting scroll position", e);
        }
        return f;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // The new instance carries both the manager and the uri.
        return new LoadScrollPositionAction(this.preferencesManager, this.fileUri, continuation);
    }
}
