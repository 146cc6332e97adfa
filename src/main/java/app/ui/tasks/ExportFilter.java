package app.ui.tasks;

/** The saved-exports filter chips; applyFilter switches on the order of these constants. */
public enum ExportFilter {
    /**
     * Reordering or inserting constants changes which chip applyFilter handles.
     */
    ALL,
    IMAGES,
    PDF,
    HTML,
    TXT
}
