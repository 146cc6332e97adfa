package app.calendar.style;

import com.drasabex.app.data.FileInfo;

import java.util.Comparator;

/**
 * The first key of several sorted lists, chosen by kind; callers refine it with FileSortComparator.
 * Kinds 16..21 (the file browser's six orders): folders before files. Kind 15 (the thumbnail disk
 * cache, trimmed oldest first): files by last modified time.
 */
public final class ExportComparator implements Comparator {
    public final int kind;

    public ExportComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 15:
                return Long.compare(((java.io.File) a).lastModified(), ((java.io.File) b).lastModified());
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return Boolean.compare(((FileInfo) b).isDirectory(), ((FileInfo) a).isDirectory());
            default:
                throw new IllegalStateException("ExportComparator kind " + kind);
        }
    }
}
