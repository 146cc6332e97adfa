/*
 * A Binding that keeps the default Registry in a static field.
 */
package app.settings;

import app.di.Binding;
import app.support.Registry;

public final class SettingsProvider implements Binding {
    public static final Registry registry = Registry.getDefault();
}
