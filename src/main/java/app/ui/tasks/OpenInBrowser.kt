package app.ui.tasks

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/** Opens the address in the browser. */
fun Fragment.openInBrowser(url: String) {
    // Throws ActivityNotFoundException when no app handles the address. It is not caught here.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
