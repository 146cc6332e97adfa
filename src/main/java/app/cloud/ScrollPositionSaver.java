package app.cloud;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stores the scroll fraction for a document URI in one JSON object kept in preferences.
 */
public final class ScrollPositionSaver extends g5.i_2 implements n5.p_2 {
    public final PreferencesManager owner;
    public final Uri uri;
    public final float fraction;

    public ScrollPositionSaver(PreferencesManager owner, Uri uri, float fraction, e5.e_2 completion) {
        super(2, completion);
        this.owner = owner;
        this.uri = uri;
        this.fraction = fraction;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 completion) {
        Uri uri = this.uri;
        float fraction = this.fraction;
        return new ScrollPositionSaver(owner, uri, fraction, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        ScrollPositionSaver saver = (ScrollPositionSaver) create((x5.b0_2) value, (e5.e_2) completion);
        a5.m_2 unit = a5.m_2.a;
        saver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        f5.a_2 coroutineSuspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(value);
        PreferencesManager owner = this.owner;
        SharedPreferences prefs = owner.prefs;
        String defaultValue = "{}";
        String json = prefs.getString("scroll_positions", "{}");
        try {
            // A missing entry starts from an empty object; unparsable JSON is logged and the save
            // is skipped.
            String text = json != null ? json : defaultValue;
            JSONObject object = new JSONObject(text);
            object.put(uri.toString(), fraction);
            // Above 500 entries, drop the first stored key
            if (object.length() > 500) {
                Iterator<String> iterator = object.keys();
                if (iterator.hasNext()) {
                    object.remove(iterator.next());
                }
            }
            // The whole map is rewritten on every save.
            owner.prefs.edit().putString("scroll_positions", object.toString()).apply();
        } catch (Exception e) {
            Log.e("PreferencesManager", "Error saving scroll position", e);
        }
        return a5.m_2.a;
    }
}
