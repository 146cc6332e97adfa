/*
 * Declares an empty abstract base type with no fields or methods of its own.
 */
package app.ui.tasks;

public abstract class BaseComponent {
}
