/*
 * Keeps the user's settings in one private SharedPreferences file and mirrors them as a
 * UserPreferences value held in a MutableStateFlow. The state is read once at construction and
 * read again whenever any key in that file changes, through a listener registered in init. Because
 * of this, writes made directly through prefs also reach observers. Starred files, recent files,
 * bookmarks and the last folder are stored in the same file. Most of their reads and writes run on
 * the IO dispatcher, and several of them hand the work to separate action classes.
 */
package app.cloud

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.FontSize
import com.drasabex.app.data.RecentFileEntry
import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.data.Theme
import com.drasabex.app.data.UserPreferences
import com.drasabex.app.data.ViewMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ignores the key. Any change, including bookmark or starred-file writes, republishes the whole
 * UserPreferences.
 */
private class PreferenceChangeListener(private val manager: PreferencesManager) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        manager.refreshPreferences()
    }
}

/**
 * PreferencesManager - Single source of truth for all user preferences
 *
 * - All preferences stored in SharedPreferences
 * - Observable via StateFlow for reactive UI updates
 */
class PreferencesManager(context: Context) : SyncMarker {
    /** The current preferences, as [preferencesState] holds them. */
    val preferencesFlow get() = preferencesState

    /**
     * Returns the last published snapshot without reading the file; use getUserPreferences for a
     * fresh read.
     */
    fun getPreferences(): UserPreferences = preferencesState.value

    /**
     * Must stay declared above preferencesState, whose initializer calls readUserPreferences and
     * reads this field during construction.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE)

    // ============ OBSERVABLE STATE ============
    // StateFlow of the current preferences - triggers UI updates
    val preferencesState = MutableStateFlow(readUserPreferences())

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; a listener
     * created inline could be collected and stop refreshes.
     */
    private val preferenceChangeListener = PreferenceChangeListener(this)

    /**
     * Runs after preferencesState is initialized, so a change callback always finds a state to
     * update.
     */
    init {
        // Register listener for SharedPreferences changes
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Runs LoadStarredFilesAction as the block on the IO dispatcher; its result is treated as the
     * list of starred entries.
     */
    suspend fun loadStarred() = withContext(Dispatchers.IO, LoadStarredFilesAction(this@PreferencesManager, null) as suspend CoroutineScope.() -> List<StarredFileEntry>)
    
    suspend fun isStarred(uri: Uri): Boolean {
        // Matching compares exact string forms, so two uris for the same file that are encoded
        // differently do not match.
        val uriString = uri.toString()
        val starred: List<StarredFileEntry> = loadStarred()
        return starred.any { it.uri.toString() == uriString }
    }
    
    /** Stars a file known by its uri alone (the viewer's star): named by its last segment, provider by scheme. */
    suspend fun addStarredFile(uri: Uri) {
        // The provider is the constant whose name equals the scheme, ignoring case; a null scheme
        // or one that matches no name falls back to LOCAL.
        val provider = CloudProvider.values().firstOrNull { it.name.equals(uri.scheme, ignoreCase = true) } ?: CloudProvider.LOCAL
        // For a decoded last segment "primary:Docs/notes.md", cutting after the last '/' and then
        // after the last ':' gives "notes.md"; a uri with no path uses its whole string.
        val name = uri.lastPathSegment?.substringAfterLast('/')?.substringAfterLast(':') ?: uri.toString()
        addStarredFile(uri, name, provider.name, 0L, 0L)
    }
    
    /** Puts a file at the top of the starred files (pref starred_files, "|"-joined keys). */
    suspend fun addStarredFile(uri: Uri, name: String, provider: String, size: Long, lastModified: Long) {
        withContext(Dispatchers.IO) {
            // Reads the current list and drops any entry for this uri, so starring a file again
            // moves it to the front instead of adding a duplicate.
            @Suppress("UNCHECKED_CAST")
            val entries = (LoadStarredFilesAction(this@PreferencesManager, null).invokeSuspend(Unit) as List<StarredFileEntry>)
                .filter { it.uri != uri }
            val entry = StarredFileEntry(uri, name, provider, System.currentTimeMillis(), size, lastModified)
            // The new entry goes first, with the current time, and the whole list is rewritten as
            // one "|"-joined string; apply triggers the listener.
            prefs.edit().putString("starred_files", (listOf(entry) + entries).joinToString("|") { starredKey(it) }).apply()
        }
    }
    
    suspend fun removeStarredFile(uri: Uri) {
        withContext(Dispatchers.IO) {
            // Removal is left to PruneStarredFiles, run on the IO dispatcher.
            PruneStarredFiles(this@PreferencesManager, uri).prune()
        }
    }

    suspend fun saveLastDirectory(uri: Uri, fileName: String) {
        withContext(Dispatchers.IO) {
            SaveDirectoryForProviderAction(uri, this@PreferencesManager, fileName, null).invokeSuspend(Unit)
        }
    }

    /** The recent files list (pref recent_files). */
    suspend fun getRecentFiles(): List<RecentFileEntry> = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        (LoadRecentFilesAction(this@PreferencesManager, null).invokeSuspend(Unit) as List<RecentFileEntry>)
    }

    suspend fun getLastDirectory(): Uri? = withContext(Dispatchers.IO) {
        LastDirectoryQuery(this@PreferencesManager, null).invokeSuspend(Unit) as Uri?
    }

    /** Stores the folder shown last; null removes it. */
    suspend fun saveLastDirectory(uri: Uri?) {
        withContext(Dispatchers.IO) {
            SaveLastDirectoryAction(this@PreferencesManager, uri, null).invokeSuspend(Unit)
        }
    }

    /** True until the first-run welcome of the file browser is passed (pref first_launch). */
    suspend fun isFirstLaunch(): Boolean = withContext(Dispatchers.IO) {
        FirstLaunchFlagReader(this@PreferencesManager, null).invokeSuspend(Unit) as Boolean
    }

    suspend fun loadBookmarks(): List<BookmarkEntry> = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        (LoadBookmarksAction(this@PreferencesManager, null).invokeSuspend(Unit) as List<BookmarkEntry>)
    }

    /**
     * Replaces the whole bookmarks_json value with the given list, so an empty list stores "[]".
     * Runs on the calling thread.
     */
    fun saveBookmarks(bookmarks: List<BookmarkEntry>) {
        try {
            val array = JSONArray()
            bookmarks.forEach { bookmark ->
                val obj = JSONObject().apply {
                    put("id", bookmark.id)
                    // The uri is stored as its string and the type as its enum name, to be read
                    // back as text.
                    put("fileUri", bookmark.fileUri.toString())
                    put("fileName", bookmark.fileName)
                    put("headingId", bookmark.headingId)
                    put("headingText", bookmark.headingText)
                    put("scrollPercent", bookmark.scrollPercent)
                    put("note", bookmark.note)
                    put("createdAt", bookmark.createdAt)
                    put("provider", bookmark.provider)
                    put("type", bookmark.type.name)
                    put("selectedText", bookmark.selectedText)
                    put("textPrefix", bookmark.textPrefix)
                    put("textSuffix", bookmark.textSuffix)
                    put("color", bookmark.color)
                }
                array.put(obj)
            }
            prefs.edit().putString("bookmarks_json", array.toString()).apply()
        } catch (e: Exception) {
            Log.e("PreferencesManager", "Error saving bookmarks", e)
        }
    }

    /**
     * Reads every setting synchronously from prefs and falls back to a default for each missing
     * key.
     */
    fun readUserPreferences(): UserPreferences {
        return UserPreferences(
            theme = try {
                // An unknown stored name, such as "HUGE", makes valueOf throw, and the catch turns
                // it into the default; FontSize and ViewMode follow the same pattern.
                Theme.valueOf(prefs.getString("theme", "SYSTEM") ?: "SYSTEM")
            } catch (e: IllegalArgumentException) {
                Theme.SYSTEM
            },
            lastBrowsedDirectory = prefs.getString("last_directory", null)?.let { Uri.parse(it) },
            fontSize = try {
                FontSize.valueOf(prefs.getString("font_size", "MEDIUM") ?: "MEDIUM")
            } catch (e: IllegalArgumentException) {
                FontSize.MEDIUM
            },
            enableMermaid = prefs.getBoolean("enable_mermaid", true),
            enableMath = prefs.getBoolean("enable_math", true),
            enableSyntaxHighlighting = prefs.getBoolean("enable_syntax_highlighting", true),
            viewMode = try {
                ViewMode.valueOf(prefs.getString("view_mode", "LIST") ?: "LIST")
            } catch (e: IllegalArgumentException) {
                ViewMode.LIST
            },
            syntaxTheme = prefs.getString("syntax_theme", "auto") ?: "auto",
            mermaidTheme = prefs.getString("mermaid_theme", "auto") ?: "auto",
            fontFamily = prefs.getString("font_family", "sans-serif") ?: "sans-serif",
            codeLineWrapping = prefs.getBoolean("code_line_wrapping", false),
            showTocDefault = prefs.getBoolean("show_toc_default", false),
            showLineNumbers = prefs.getBoolean("show_line_numbers", false),
            contentWidth = prefs.getString("content_width", "full") ?: "full",
            linkBehavior = prefs.getString("link_behavior", "ask") ?: "ask",
            enableImageZoom = prefs.getBoolean("enable_image_zoom", true),
            enableEmoji = prefs.getBoolean("enable_emoji", true),
            openMediaInApp = prefs.getBoolean("open_media_in_app", true),
            autoSaveScrollPosition = prefs.getBoolean("auto_save_scroll", true),
            keepScreenOn = prefs.getBoolean("keep_screen_on", false)
        )
    }

    /** The stored preferences, read afresh (ViewModeRepository, the file browser's theme step). */
    suspend fun getUserPreferences(): UserPreferences = readUserPreferences()

    /** The file browser's list/grid choice (pref view_mode), written off the main thread. */
    suspend fun saveViewMode(mode: ViewMode) {
        // Calls SaveViewModeAction directly with no dispatcher switch of its own, so here it runs
        // in the caller's context.
        SaveViewModeAction(this, mode, null).invokeSuspend(Unit)
    }

    /** The viewer menu's keep-screen-on toggle (pref keep_screen_on), written off the main thread. */
    suspend fun setKeepScreenOnForPDF(keep: Boolean) {
        withContext(Dispatchers.IO) {
            // apply updates the in-memory values right away and writes to disk later, so the
            // re-read below already sees the new flag.
            prefs.edit().putBoolean("keep_screen_on", keep).apply()
            // Publishes at once on the IO thread instead of waiting for the listener, which will
            // also refresh when it fires.
            refreshPreferences()
        }
    }

    /**
     * Re-reads all preferences and publishes them to [preferencesState]
     */
    fun refreshPreferences() {
        // Re-reads every key, not only the one that changed; called from the listener and after
        // keep-screen-on writes.
        val newPreferences = readUserPreferences()
        // StateFlow emits nothing when the new value is equal to the current one, so unrelated key
        // changes such as bookmarks reach collectors only if some setting differs.
        preferencesState.value = newPreferences
    }
}
