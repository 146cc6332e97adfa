/*
 * Reads the view mode from stored user preferences and seeds an observable flow with it once.
 */
package app.cloud

import com.drasabex.app.data.UserPreferences
import com.drasabex.app.data.ViewMode
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 视图模式仓库
 * - 从 [preferences] 读取视图模式；[viewModeFlow] 仅作 UI 观察用的镜像。
 * - 首次通过 [getViewMode] 读取时把磁盘上的值拷贝到 [viewModeFlow]。
 */
class ViewModeRepository(val preferences: PreferencesManager) {

    /**
     * Holds LIST until the first getViewMode call, whatever value is stored.
     */
    val viewModeFlow = MutableStateFlow(ViewMode.LIST)
    var viewModeApplied = false

    suspend fun getViewMode(): ViewMode {
        val mode = preferences.getUserPreferences().viewMode
        // Later calls still return the freshly stored value but leave the flow untouched.
        if (!viewModeApplied) {
            viewModeFlow.value = mode
            viewModeApplied = true
        }
        return mode
    }
}
