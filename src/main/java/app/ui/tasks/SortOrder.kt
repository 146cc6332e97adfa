package app.ui.tasks

/** Orders of the file list; the sort dialog lists them in this order (the ordinal is its row). */
enum class SortOrder {
    /**
     * Reordering the constants changes which dialog row picks which order.
     */
    NAME_ASC,
    NAME_DESC,
    DATE_NEWEST,
    DATE_OLDEST,
    SIZE_LARGEST,
    SIZE_SMALLEST,
}
