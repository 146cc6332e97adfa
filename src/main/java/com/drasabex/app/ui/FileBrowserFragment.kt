package com.drasabex.app.ui

import androidx.fragment.app.Fragment
import com.drasabex.app.R

/** The home screen: the files of the current source. */
class FileBrowserFragment : Fragment(R.layout.fragment_file_browser) {
    fun onProviderChanged() {
    }

    fun resetFilters() {
    }
}
