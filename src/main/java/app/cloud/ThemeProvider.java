/*
 * A marker interface with no members, implemented by ThemeManager.
 */
package app.cloud;

public interface ThemeProvider {
}
