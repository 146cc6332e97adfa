/*
 * Drives the app's main screen in a Robolectric test the way a user would. The constructor marks
 * the first-run and tour preferences as done and then starts MainActivity. After that, nav and
 * browser look up the current NavController and FileBrowserFragment from the nav host each time
 * they are read. The helpers open drawer items, read the browser's row names, tap a row by name,
 * search through the search dialog and read the snackbar text. Each helper idles the main looper
 * so that posted work has run before the next step, and waitFor keeps idling until a condition
 * holds.
 */
package com.drasabex.app

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The main screen as a user drives it in the GitHub and GitLab tests: the drawer, the browser's rows, its search. */
class CloudScreens(context: Context) {
    val activity: MainActivity
    init {
        // With frames paused and a 16 ms frame delay, frames advance only when the looper is idled
        // forward in time.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Past the first-run welcome and tours
        context.getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit()
        // commit writes synchronously, so these values are stored before the activity is built on
        // the next line.
        context.getSharedPreferences("drasabex_showcase_prefs", Context.MODE_PRIVATE).edit().putBoolean("showcase_nav_drawer_done", true)
            .putBoolean("showcase_file_browser_done", true).putBoolean("showcase_document_viewer_done", true).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    val nav: NavController get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * The cast throws unless the nav host's current fragment is the file browser, so callers must
     * be on that screen.
     */
    val browser: FileBrowserFragment get() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment as FileBrowserFragment

    /** Runs the main looper until the condition holds (the device flow polls every 5 s). */
    fun waitFor(what: String, seconds: Int = 15, condition: () -> Boolean) {
        // The deadline is in wall-clock time. The default 15 seconds covers about three of the
        // 5-second polls.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Each pass runs 50 ms of looper time and then checks the condition. The short real
            // sleep lets background threads post their results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun drawer(itemId: Int) {
        activity.binding.navigationView.menu.performIdentifierAction(itemId, 0)
        ShadowLooper.idleMainLooper()
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun rows(): List<String> {
        val list = browser.binding.recyclerView
        // A hidden list counts as no rows, so an empty or error screen gives an empty list.
        if (list.visibility != View.VISIBLE) return emptyList()
        // A forced 720 x 4000 measure and layout makes the list bind its children. Rows below that
        // height are not bound and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        // Children without an adapter position are dropped, and the rest are sorted by position
        // because child order need not follow adapter order.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildAdapterPosition(it) != RecyclerView.NO_POSITION }
            .sortedBy { list.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.nameTextView).text.toString() }
    }

    fun tap(name: String) {
        // This call is here for its layout side effect. first throws if no bound row has exactly
        // this name.
        rows()
        val list = browser.binding.recyclerView
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameTextView).text.toString() == name }.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun search(query: String) {
        // dialog() takes the latest dialog shown, so the search dialog must be the last one
        // opened.
        browser.binding.toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        ShadowLooper.idleMainLooper()
        val search = dialog()
        findEditText(search.window!!.decorView)!!.setText(query)
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun snackbar(): String? = browser.binding.root.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Depth-first: returns the view itself if it is an EditText, otherwise the first match among a
     * ViewGroup's children in order, and null for any other view.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
