package app.ui.tasks;

/** The document viewer's state: EmptyState2 (loading), DocumentReady or ErrorState. */
public abstract class UiState {
}
