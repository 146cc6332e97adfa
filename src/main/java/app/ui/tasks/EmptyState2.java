/*
 * A single shared instance of the UiState that has no fields.
 */
package app.ui.tasks;

public final class EmptyState2 extends UiState {
    public static final EmptyState2 instance = new EmptyState2();
}
