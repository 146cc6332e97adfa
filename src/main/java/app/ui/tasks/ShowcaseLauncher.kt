package app.ui.tasks

import showcase.ShowcaseTarget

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
        // Each entry pairs a flag with its target; the toolbar entries are flagged true, unlike
        // those added through addViewTarget.
        val anchors = java.util.ArrayList<Pair<Boolean, ShowcaseTarget>>()
        // Density is passed so target sizes can be given in dp and scaled to pixels.
        val density = activity.resources.displayMetrics.density

        // ── Bottom action bar ─────────────────────────────────────────────
        addViewTarget(density, anchors, bottomSearch,   "Find in Document",  "Search for any text within the open markdown file")
        addViewTarget(density, anchors, bottomBookmark, "Bookmarks",         "Save your place and jump between bookmarked sections")
        addViewTarget(density, anchors, bottomStar,     "Star Document",     "Star important files for quick access from the home screen")
        addViewTarget(density, anchors, bottomShare,    "Share & Export",    "Share, export as HTML or PDF, or print your document")
        addViewTarget(density, anchors, bottomToc,      "Table of Contents", "Jump to any heading instantly with the TOC panel")

        // ── Toolbar buttons ───────────────────────────────────────────────
        val firstToolbarTarget = ShowcaseTarget(toolbar)
        styleTarget(firstToolbarTarget, 22)
        anchors.add(Pair(true, firstToolbarTarget))
        val secondToolbarTarget = ShowcaseTarget(toolbar, 0)
        styleTarget(secondToolbarTarget, 22)
        anchors.add(Pair(true, secondToolbarTarget))

        val onComplete: () -> Unit = {}
        // The list always holds seven entries here, so this guard only matters if targets are
        // removed.
        if (anchors.isNotEmpty()) {
            prepareShowcase(activity)
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            // Steps start at index 0 and run on the main looper; the key names the flag for a
            // finished tour, and the fresh refs hold state shared across steps.
            showShowcaseStep(
                0,
                activity,
                handler,
                "showcase_document_viewer_done",
                anchors,
                onComplete,
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.ObjectRef<Any?>()
            )
        }
    }
}
