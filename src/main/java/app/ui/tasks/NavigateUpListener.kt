/*
 * Answers navigate-up requests by returning whatever the stored ConstantInvoker.ALWAYS_FALSE
 * callback returns, cast to a Boolean-returning function.
 */
package app.ui.tasks

import androidx.navigation.ui.AppBarConfiguration

internal class NavigateUpListener : AppBarConfiguration.OnNavigateUpListener {
    @Suppress("UNCHECKED_CAST") private val callback = ConstantInvoker.ALWAYS_FALSE as () -> Boolean
    override fun onNavigateUp(): Boolean = callback()
}
