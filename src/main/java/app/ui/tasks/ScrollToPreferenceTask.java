package app.ui.tasks;

/**
 * Scrolls the settings list to the preference with the given key (kind 0), e.g. the account row
 * that the cloud guide's "Manage in Settings" asked for.
 */
public final class ScrollToPreferenceTask implements Runnable {
    public final int kind;
    public final SettingsFragment fragment;
    public final String key;

    public ScrollToPreferenceTask(int kind, SettingsFragment fragment, String key) {
        this.kind = kind;
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void run() {
        // The view may be gone when the delay runs out.
        if (fragment.getView() == null) return;
        // Needs the preference list, which exists only while the view does; hence the check above.
        fragment.scrollToPreference(key);
    }
}
