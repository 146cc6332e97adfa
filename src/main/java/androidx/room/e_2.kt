/*
 * Runs one of several deferred UI or task jobs, chosen by an integer code, on three loosely typed
 * values that are cast back to concrete types inside run(). The code selects a branch, and a value
 * of the wrong type for that branch fails with a ClassCastException when the branch runs. One
 * branch chains a Task produced by a Callable into a TaskCompletionSource. One branch decodes a
 * base64 image and saves it through a DiagramDialog. One measures a page's scroll size in a
 * SelectableWebView. Two forward a thumbnail click. Every other code builds and starts a
 * tap-target tour over the navigation drawer's items.
 */
package androidx.room

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import com.google.android.material.navigation.NavigationView
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.DocumentViewerFragment
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.SelectableWebView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import app.ui.tasks.DeferredAction
import app.ui.tasks.DiagramDialog
import app.ui.tasks.NavItem
import app.ui.tasks.ShowcaseDrawerListener
import app.ui.tasks.ShowcaseTour
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import app.ui.tasks.ThumbnailViewHolder
import app.ui.tasks.ThumbnailViewHolder2
import app.ui.tasks.WebViewSizeCallback
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Runnable that performs one of several deferred tasks, chosen by [kind],
 * on the three values it was created with.
 */
public class e_2(
    @JvmField public val first: Any?,
    @JvmField public val second: Any?,
    @JvmField public val third: Any?,
    @JvmField public val kind: Int
) : Runnable {

    /**
     * Stores the dialog as first and the base64 text as second, so the kind 10 branch must read
     * them in that swapped order.
     */
    constructor(base64: String, dialog: DiagramDialog, webView: WebView) : this(dialog, base64, webView, 10)

    override fun run() {
        when (kind) {
            4 -> {
                // Kind 4 expects callable.call() to return a Task; any other return type throws
                // here, and the catch below routes it into the source.
                val callable = this.first as Callable<*>
                val executor = this.second as Executor
                val source = this.third as TaskCompletionSource<Any?>
                // The listener runs on the given executor and copies a successful result, or a
                // non-null exception, into the completion source.
                try {
                    (callable.call() as Task<*>).addOnCompleteListener(executor) { t -> if (t.isSuccessful) source.setResult(t.result) else if (t.exception != null) source.setException(t.exception!!) }
                } catch (e: Exception) {
                    // Exceptions thrown synchronously by call() or by the cast fail the source
                    // directly.
                    source.setException(e)
                }
            }
            10 -> {
                val base64 = this.second as String
                val dialog = this.first as DiagramDialog
                val webView: View = this.third as WebView
                try {
                    // Strips a data-URL prefix if present: "data:image/png;base64,AAAA" decodes
                    // only "AAAA", and text with no "base64," marker is decoded whole. Invalid
                    // base64 throws and is caught below.
                    val bytes = Base64.decode(base64.substringAfter("base64,", base64), Base64.DEFAULT)
                    // decodeByteArray returns null rather than throwing when the bytes are not a
                    // decodable image.
                    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bitmap != null) {
                        DiagramDialog.saveImage(dialog, bitmap, dialog.exporting)
                        // The bitmap is recycled as soon as saveImage returns, so saveImage must
                        // have finished using it by then.
                        bitmap.recycle()
                    } else {
                        // The WebView serves only as a source of a Context for the toast.
                        Toast.makeText(webView.context, "Failed to decode image", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Both decode failures and save failures end here with the same generic toast.
                    Log.e("DiagramFullscreenDialog", "deliverImageData error", e)
                    Toast.makeText(webView.context, "Error saving image", Toast.LENGTH_SHORT).show()
                }
            }
            11 -> {
                val webView = this.first as SelectableWebView
                val callback = this.second as Function1<*, *>
                val fragment = this.third as DocumentViewerFragment
                // The zoom scale is read now, before the asynchronous script, and handed to the
                // callback together with the measured width and height.
                val scale = webView.scale
                // Measures the full document size of the page
                webView.evaluateJavascript(
                    "(function() {\n    var w = Math.max(document.documentElement.scrollWidth  || 0, document.body.scrollWidth  || 0);\n    var h = Math.max(document.documentElement.scrollHeight || 0, document.body.scrollHeight || 0);\n    return JSON.stringify({w: w, h: h});\n})();",
                    WebViewSizeCallback(webView, scale, callback, fragment)
                )
            }
            12 -> {
                val holder = this.first as ThumbnailViewHolder
                val view = this.second as View
                val fileInfo = this.third as FileInfo
                // Forwards the click with the view and its file to the holder's item-click
                // function.
                holder.onItemClick.invoke(view, fileInfo)
            }
            13 -> {
                val holder = this.first as ThumbnailViewHolder2
                val view = this.second as View
                val fileInfo = this.third as FileInfo
                holder.onItemClick.invoke(view, fileInfo)
            }
            else -> {
                // Reached by every kind not listed above, not only by one specific code.
                val fragment = this.first as FileBrowserFragment
                val navView = this.second as NavigationView
                val deferred = this.third as ShowcaseDrawerListener
                val activity = fragment.activity
                // A detached fragment skips the whole tour and leaves deferred.showcaseShown unchanged.
                if (activity != null && fragment.isAdded) {
                    // Uncheck the current item while the tour runs; the listener gets its id back
                    val checkedId: Int? = navView.checkedItem?.itemId
                    // With no checked item, nothing is unchecked and the listener receives a null
                    // id.
                    if (checkedId != null) {
                        val item = navView.menu.findItem(checkedId)
                        if (item != null) {
                            item.isChecked = false
                        }
                    }
                    // Order here is the tour order; each entry pairs a menu id with the title and
                    // description shown for it.
                    val navItems = listOf(
                        NavItem(R.id.nav_local_storage, "Local Storage",
                                "Tap here to open files saved on your phone"),
                        NavItem(R.id.nav_github, "GitHub",
                                "Sign in to view your GitHub repos and docs"),
                        NavItem(R.id.nav_gitlab, "GitLab", "Sign in to view your GitLab projects"),
                        NavItem(R.id.nav_onedrive, "OneDrive",
                                "Sign in to open files from OneDrive"),
                        NavItem(R.id.nav_dropbox, "Dropbox", "Sign in to open files from Dropbox"),
                        NavItem(R.id.nav_starred_files, "Starred Files",
                                "Your favourite files appear here for quick access"),
                        NavItem(R.id.nav_settings, "Settings",
                                "Change themes, fonts, and app preferences"),
                        NavItem(R.id.nav_cloud_guide, "Cloud Storage Guide",
                                "Learn how to connect and manage your cloud accounts"),
                        NavItem(R.id.nav_about, "About DrasaBex",
                                "App version, licenses, and credits")
                    )
                    val density = activity.resources.displayMetrics.density
                    val targets = ArrayList<Pair<Boolean, TapTarget>>()
                    for (navItem in navItems) {
                        // Items whose view is not currently in the drawer are skipped, so the tour
                        // may have fewer than nine steps.
                        val view = navView.findViewById<View>(navItem.id) ?: continue
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        // The target sits 40 dp from the item's left edge, not at its true center;
                        // at density 2.5 that is 100 px in.
                        val centerX = location[0] + (40 * density).toInt()
                        val top = location[1]
                        // Vertical center in screen pixels, for example top 300 plus height 120 /
                        // 2 gives 360.
                        val centerY = view.height / 2 + top
                        // Compared against half the screen height and stored with the target in
                        // the step's Pair.
                        val inUpperHalf = centerY < activity.resources.displayMetrics.heightPixels / 2
                        // At density 2.0 the radius is 44 px, giving an 88 by 88 px bounds square
                        // around the center.
                        val radius = (22 * density).toInt()
                        val rect = Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                        val target = TapTarget.forBounds(rect, navItem.title, navItem.description)
                        target.outerCircleColor(R.color.md_theme_light_primary)
                        target.outerCircleAlpha(0.96F)
                        target.targetCircleColor(android.R.color.white)
                        target.titleTextSize(16)
                        target.descriptionTextSize(12)
                        target.titleTextColor(android.R.color.white)
                        target.descriptionTextColor(android.R.color.white)
                        target.dimColor(android.R.color.black)
                        target.drawShadow(true)
                        // Not cancelable, so the user cannot dismiss a step by tapping outside it.
                        target.cancelable(false)
                        target.tintTarget(false)
                        target.transparentTarget(true)
                        target.targetRadius(22)
                        targets.add(Pair(inUpperHalf, target))
                    }
                    // Built even when no targets were found, but it is used only if the tour
                    // starts.
                    val listener = DeferredAction(1, checkedId, navView)
                    if (targets.isNotEmpty()) {
                        // Clears any overlays still showing before the first step is added.
                        ShowcaseTour.dismissOverlays(activity)
                        val mainLooper = Looper.getMainLooper()
                        val handler = Handler(mainLooper)
                        // These holders are shared by reference across all steps so each step can
                        // see and update the tour's state and the currently shown view.
                        val finished = kotlin.jvm.internal.Ref.BooleanRef()
                        val current = kotlin.jvm.internal.Ref.ObjectRef<TapTargetView?>()
                        // Starts at index 0; the remaining steps are driven from showStep using
                        // the same list, handler and holders.
                        ShowcaseTour.showStep(0, activity, handler, "showcase_nav_drawer_done", targets, listener,
                                kotlin.jvm.internal.Ref.BooleanRef(), finished, current)
                    }
                    // Reset right after the first step is requested, and also when no targets were
                    // found at all.
                    deferred.showcaseShown = false
                }
            }
        }
    }
}
