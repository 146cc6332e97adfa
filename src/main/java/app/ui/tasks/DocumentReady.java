/*
 * Holds an immutable UI state for a loaded document: its HTML, title, table-of-contents flags and
 * whether it came from a reload. equals and hashCode both use all five fields, so two instances
 * with the same content are equal and hash alike.
 */
package app.ui.tasks;


public final class DocumentReady extends UiState {
    public final String html;
    public final String title;
    public final boolean hasToc;
    public final boolean showTocDefault;
    public final boolean isReload;

    public DocumentReady(String html, String title, boolean hasToc, boolean showTocDefault, boolean isReload) {
        super();
        // html and title are rejected when null, which lets hashCode call their hashCode without
        // checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(html, "html");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        this.html = html;
        this.title = title;
        this.hasToc = hasToc;
        this.showTocDefault = showTocDefault;
        this.isReload = isReload;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentReady)) return false;
        DocumentReady other = (DocumentReady) o;
        String otherHtml = other.html;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(html, otherHtml)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(title, other.title)) return false;
        if (hasToc != other.hasToc) return false;
        if (showTocDefault != other.showTocDefault) return false;
        if (isReload != other.isReload) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with multiplier 31; a boolean adds 1231 for true or 1237 for
        // false, so swapping the hasToc and showTocDefault values still changes the result.
        int k = html.hashCode();
        int i = (k * 31 + title.hashCode()) * 31;
        int j = (i + Boolean.hashCode(hasToc)) * 31;
        int j1 = (j + Boolean.hashCode(showTocDefault)) * 31;
        int k1 = Boolean.hashCode(isReload);
        return j1 + k1;
    }

    @Override
    public final String toString() {
        return "Success(html=" + html + ", title=" + title + ", hasToc=" + hasToc +
                ", showTocDefault=" + showTocDefault +
                ", isReload=" + isReload + ")";
    }
}
