package app.ui.tasks;

import java.util.List;

/** The recent files (or the matches of a search among them); equality depends only on the list. */
public final class RecentFiles extends BaseComponent {
    public final List files;

    public RecentFiles(List files) {
        this.files = files;
    }

    @Override
    public boolean equals(Object obj) {
        // files must not be null, because equals and hashCode call it directly. Two states with
        // equal lists are equal regardless of instance.
        return this == obj || (obj instanceof RecentFiles && files.equals(((RecentFiles) obj).files));
    }

    @Override
    public int hashCode() {
        return files.hashCode();
    }

    @Override
    public String toString() {
        return "RecentFiles(files=" + files + ")";
    }
}
