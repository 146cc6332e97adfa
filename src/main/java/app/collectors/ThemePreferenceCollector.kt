package app.collectors

import app.ui.tasks.DocumentViewModel
import com.drasabex.app.data.UserPreferences
import kotlinx.coroutines.flow.FlowCollector

/** Keeps the viewer's copy of the preferences (and so its theme) current. Kind 1 is the viewer's. */
class ThemePreferenceCollector(
    private val viewModel: DocumentViewModel,
    private val kind: Int,
) : FlowCollector<UserPreferences> {
    /**
     * kind is not read here. Each emission replaces the whole copy.
     */
    override suspend fun emit(value: UserPreferences) {
        viewModel.preferences = value
    }
}
