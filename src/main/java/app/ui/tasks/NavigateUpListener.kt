package app.ui.tasks

import androidx.navigation.ui.AppBarConfiguration

internal class NavigateUpListener : AppBarConfiguration.OnNavigateUpListener {
    /**
     * Navigate-up is always reported as not handled.
     */
    private val callback: () -> Boolean = ConstantInvoker.ALWAYS_FALSE
    override fun onNavigateUp(): Boolean = callback()
}
