package app.ui.tasks;

/** Shown when storage may not be read: the browser asks for the storage permission. */
public final class EmptyState extends BaseComponent {
    /**
     * The single shared instance. It holds no data, and equality is by identity.
     */
    public static final EmptyState INSTANCE = new EmptyState();
}
