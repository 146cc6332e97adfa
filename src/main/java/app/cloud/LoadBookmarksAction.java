/*
 * Rebuilds the bookmark list from the JSON array stored under bookmarks_json, turning each object
 * into a BookmarkEntry in array order. Any parsing error discards the whole list: the error is
 * logged and an empty list is returned, so one bad entry hides all the others.
 */
package app.cloud;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.drasabex.app.data.BookmarkEntry;
import com.drasabex.app.data.BookmarkType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoadBookmarksAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PreferencesManager manager;

   public LoadBookmarksAction(PreferencesManager manager, Continuation completion) {
      super(2, completion);
      this.manager = manager;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadBookmarksAction(this.manager, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadBookmarksAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      SharedPreferences prefs = this.manager.getPrefs();
      String fallback = "[]";
      // An absent key yields "[]", so a first run returns an empty list without logging an error.
      String stored = prefs.getString("bookmarks_json", "[]");
      List bookmarks;
      try {
         JSONArray array = new JSONArray(stored != null ? stored : fallback);
         bookmarks = new ArrayList<>();
         int length = array.length();
         for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            // id, fileUri, fileName and createdAt are required; getString or getLong throws
            // JSONException when one is missing, which ends in the empty-list fallback.
            String id = item.getString("id");
            Uri fileUri = Uri.parse(item.getString("fileUri"));
            String fileName = item.getString("fileName");
            // The has and isNull check maps both a missing key and a JSON null to a Java null; the
            // same pattern covers the other nullable text fields.
            String headingId = item.has("headingId") && !item.isNull("headingId")
                  ? item.getString("headingId") : null;
            String headingText = item.has("headingText") && !item.isNull("headingText")
                  ? item.getString("headingText") : null;
            // Optional fields take defaults: scrollPercent 0.0, provider LOCAL, type POSITION,
            // color theme_primary. Example: an object with only id, fileUri, fileName and
            // createdAt yields a POSITION bookmark at 0 percent with no heading, note or
            // selection.
            float scrollPercent = (float) item.optDouble("scrollPercent", 0.0);
            String note = item.has("note") && !item.isNull("note") ? item.getString("note") : null;
            long createdAt = item.getLong("createdAt");
            // provider is kept as plain text and is not checked against any set of names.
            String provider = item.optString("provider", "LOCAL");
            BookmarkType type;
            try {
               type = BookmarkType.valueOf(item.optString("type", "POSITION"));
            } catch (Exception e) {
               // Unknown or invalid types fall back to a position bookmark.
               type = BookmarkType.POSITION;
            }
            String selectedText = item.has("selectedText") && !item.isNull("selectedText")
                  ? item.getString("selectedText") : null;
            String textPrefix = item.has("textPrefix") && !item.isNull("textPrefix")
                  ? item.getString("textPrefix") : null;
            String textSuffix = item.has("textSuffix") && !item.isNull("textSuffix")
                  ? item.getString("textSuffix") : null;
            String color = item.optString("color", "theme_primary");
            bookmarks.add(new BookmarkEntry(id, fileUri, fileName, headingId, headingText, scrollPercent, note,
                  createdAt, provider, type, selectedText, textPrefix, textSuffix, color));
         }
      } catch (Exception e) {
         Log.e("PreferencesManager", "Error parsing bookmarks", e);
         bookmarks = EmptyList.INSTANCE;
      }
      return bookmarks;
   }
}
