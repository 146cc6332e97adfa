/*
 * Declares an empty interface with no methods, usable only as a type to implement or test against.
 */
package app.binding;

public interface Marker {
}
