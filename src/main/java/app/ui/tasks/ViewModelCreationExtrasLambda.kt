package app.ui.tasks

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Supplies the creation extras of a lazily resolved ViewModelStoreOwner,
 * falling back to empty extras. */
class ViewModelCreationExtrasLambda(
    private val owner: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Reading the lazy value here resolves the owner on first use, not when this object is
        // built.
        val o = owner.value
        // Owners without a default factory get empty extras instead of failing.
        return if (o is HasDefaultViewModelProviderFactory)
            o.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
