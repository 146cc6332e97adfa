package app.ui.tasks

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.lifecycleScope
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

/** Hands the page's touches to [detector]; the WebView still gets them (kind 1: the viewer). */
class GestureTouchListener(private val detector: GestureDetectorCompat, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Returning false leaves the event unconsumed, so the WebView still scrolls, selects and
        // follows links.
        return false
    }
}

/** Gestures on the page (kind 1: the viewer): a single tap shows or hides the bars. */
class AutoScrollSpeedDialogListener(private val fragment: DocumentViewerFragment, private val kind: Int) :
    GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        fragment.toggleImmersiveMode()
        // Returning false means the tap is not consumed here.
        return false
    }
}

/** The find field (kind 1): searches the page 200 ms after typing stops (DelayedDocumentOpener). */
class SearchTextWatcher(private val fragment: DocumentViewerFragment, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as an empty query.
        val query = s?.toString() ?: ""
        // Each change cancels the pending search, so only the last query typed within 200 ms runs.
        fragment.previewJob?.cancel()
        // Tied to the view's lifecycle, so leaving the viewer cancels a pending search.
        fragment.previewJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
            DelayedDocumentOpener(fragment, query)
        }
    }
}
