/*
 * Wraps a fragment in a no-argument function that returns that same fragment.
 */
package app.ui.tasks

import androidx.fragment.app.Fragment

class FragmentProvider(val fragment: Fragment, index: Int) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
