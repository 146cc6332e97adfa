/*
 * Declares no methods; it only gives implementing types a common type.
 */
package app.cloud;

public interface StorageBackend {

}
