/*
 * Holds one shared boxed false value for use as a default.
 */
package app.settings;

public abstract class DefaultFlags {
    public static final Boolean defaultFalse = Boolean.FALSE;
}
