package app.calendar.style;

import com.drasabex.app.data.SavedExportItem;

import java.util.Comparator;

/**
 * Comparators of the app, chosen by kind. Kind 22 orders saved exports newest first, and exports
 * of the same time by name. Kinds 16..21 (the file browser's six orders) and 14 (DirectoryListing):
 * folders before files; callers refine it with FileSortComparator. Kind 15 (the thumbnail disk cache, trimmed oldest
 * first): files by last modified time.
 */
public final class ExportComparator implements Comparator<Object> {
    public final int kind;

    public ExportComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Kinds 5 and 15 compare java.io.File values, oldest modification first.
        switch (kind) {
            case 5: // the media cache of Dropbox files, trimmed oldest first
            case 15:
                return Long.compare(((java.io.File) a).lastModified(), ((java.io.File) b).lastModified());
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                // b and a are swapped so folders (true) come before files. Two folders or two
                // files compare equal, which leaves their order to the caller's refinement.
                return Boolean.compare(((com.drasabex.app.data.FileInfo) b).isDirectory(), ((com.drasabex.app.data.FileInfo) a).isDirectory());
            // Any other kind, 22 included, compares SavedExportItems.
            default:
                break;
        }
        SavedExportItem first = (SavedExportItem) a;
        SavedExportItem second = (SavedExportItem) b;
        // The reversed arguments put the larger dateModified, the newer export, first.
        int byDate = Long.compare(second.getDateModified(), first.getDateModified());
        return byDate != 0 ? byDate : first.getName().compareToIgnoreCase(second.getName());
    }
}
