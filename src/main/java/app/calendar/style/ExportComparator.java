package app.calendar.style;

import com.drasabex.app.data.SavedExportItem;

import java.util.Comparator;

/**
 * Comparators of the app, chosen by kind. Kind 22 orders saved exports newest first, and exports
 * of the same time by name.
 */
public final class ExportComparator implements Comparator<Object> {
    public final int kind;

    public ExportComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        SavedExportItem first = (SavedExportItem) a;
        SavedExportItem second = (SavedExportItem) b;
        int byDate = Long.compare(second.getDateModified(), first.getDateModified());
        return byDate != 0 ? byDate : first.getName().compareToIgnoreCase(second.getName());
    }
}
