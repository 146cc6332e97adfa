package app.ui.tasks

private suspend fun AuthRefreshJob(fragment: FileBrowserViewModel) {
            // Only delegates; all start-state logic lives in the view model.
            fragment.resolveStartState()
        }
