/*
 * Singleton loading state with no data, shared through INSTANCE.
 */
package app.ui.tasks;

public final class LoadingState extends BaseComponent {
    public static final LoadingState INSTANCE = new LoadingState();
}
