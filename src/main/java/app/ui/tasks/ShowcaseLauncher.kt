/*
 * Builds an ordered list of tap targets for five bottom buttons and two toolbar items, then starts
 * a guided tour from the first one. Bottom steps are added through ShowcaseTour.addTourStep with
 * the screen density. Toolbar targets are created here, styled with applyTourStyle and appended
 * directly. ShowcaseTour.showStep then walks the list in order.
 */
package app.ui.tasks

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

/**
 * Introduces the document viewer's bottom actions and toolbar buttons one after another.
 */
class ShowcaseLauncher(
    private val activity: androidx.fragment.app.FragmentActivity,
    private val bottomSearch: android.widget.ImageButton,
    private val bottomBookmark: android.widget.ImageButton,
    private val bottomStar: android.widget.ImageButton,
    private val bottomShare: android.widget.ImageButton,
    private val bottomToc: android.widget.ImageButton,
    private val toolbar: com.google.android.material.appbar.MaterialToolbar
) : Runnable {

    override fun run() {
        // Each entry pairs a Boolean with its target, and list order is tour order: the five
        // bottom steps as added, then the navigation icon, then the overflow menu.
        val anchors = java.util.ArrayList<Pair<Boolean, TapTarget>>()
        val density = activity.resources.displayMetrics.density

        // ── Bottom action bar ─────────────────────────────────────────────
        ShowcaseTour.addTourStep(density, anchors, bottomSearch,   "Find in Document",  "Search for any text within the open markdown file")
        ShowcaseTour.addTourStep(density, anchors, bottomBookmark, "Bookmarks",         "Save your place and jump between bookmarked sections")
        ShowcaseTour.addTourStep(density, anchors, bottomStar,     "Star Document",     "Star important files for quick access from the home screen")
        ShowcaseTour.addTourStep(density, anchors, bottomShare,    "Share & Export",    "Share, export as HTML or PDF, or print your document")
        ShowcaseTour.addTourStep(density, anchors, bottomToc,      "Table of Contents", "Jump to any heading instantly with the TOC panel")

        // ── Toolbar buttons ───────────────────────────────────────────────
        val firstToolbarTarget = TapTarget.forToolbarNavigationIcon(toolbar, "Back to Files", "Return to the folder this document came from")
        ShowcaseTour.applyTourStyle(firstToolbarTarget, 22)
        anchors.add(Pair(true, firstToolbarTarget))
        val secondToolbarTarget = TapTarget.forToolbarOverflow(toolbar, "More Options", "Viewer settings and other document actions")
        ShowcaseTour.applyTourStyle(secondToolbarTarget, 22)
        anchors.add(Pair(true, secondToolbarTarget))

        val onComplete: () -> Unit = {}
        if (anchors.isNotEmpty()) {
            // ShowcaseTour.dismissOverlays runs on the activity before the first step is shown.
            ShowcaseTour.dismissOverlays(activity)
            // A main-looper handler lets showStep schedule later steps on the UI thread.
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            // The tour starts at index 0 with an empty completion callback, the key
            // "showcase_document_viewer_done", and new BooleanRef and ObjectRef holders created
            // for each launch.
            ShowcaseTour.showStep(
                0,
                activity,
                handler,
                "showcase_document_viewer_done",
                anchors,
                onComplete,
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.ObjectRef<TapTargetView?>()
            )
        }
    }
}
