package app.cloud

/** Where files come from; several screens store and compare the ordinal. */
enum class CloudProvider {
    /**
     * Ordinals are stored, so new providers go at the end and none is reordered.
     */
    LOCAL,
    GITHUB,
    GITLAB,
    DROPBOX,
    ONEDRIVE,
}
