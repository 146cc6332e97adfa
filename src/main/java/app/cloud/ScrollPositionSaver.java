/*
 * Records a float reading position for a document Uri inside a JSON object kept under the
 * "scroll_positions" preference. invokeSuspend reads the stored JSON, or "{}" when absent, sets
 * the Uri's string key to the fraction, trims to 500 entries and writes the JSON back. Any
 * exception is logged, and the stored value is then left unchanged.
 */
package app.cloud;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

public final class ScrollPositionSaver extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PreferencesManager owner;
    public final Uri uri;
    public final float fraction;

    public ScrollPositionSaver(PreferencesManager owner, Uri uri, float fraction, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.uri = uri;
        this.fraction = fraction;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        Uri uri = this.uri;
        float fraction = this.fraction;
        return new ScrollPositionSaver(owner, uri, fraction, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        ScrollPositionSaver saver = (ScrollPositionSaver) create((kotlinx.coroutines.CoroutineScope) value, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        saver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(value);
        PreferencesManager owner = this.owner;
        SharedPreferences prefs = owner.getPrefs();
        String defaultValue = "{}";
        String json = prefs.getString("scroll_positions", "{}");
        try {
            String text = json != null ? json : defaultValue;
            JSONObject object = new JSONObject(text);
            // Saving the same Uri again overwrites its entry, so the count grows only for new
            // Uris. JSONObject.put throws on a NaN or infinite fraction, and that exception is
            // logged.
            object.put(uri.toString(), fraction);
            // Above 500 entries, drop the first stored key
            if (object.length() > 500) {
                // One key is removed per save, which holds the map at 500 when it starts at or
                // below that: 500 entries plus a new Uri gives 501, and one removal brings it back
                // to 500.
                Iterator<String> iterator = object.keys();
                if (iterator.hasNext()) {
                    object.remove(iterator.next());
                }
            }
            owner.getPrefs().edit().putString("scroll_positions", object.toString()).apply();
        } catch (Exception e) {
            Log.e("PreferencesManager", "Error saving scroll position", e);
        }
        return kotlin.Unit.INSTANCE;
    }
}
