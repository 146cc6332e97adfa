package c1;

import java.io.File;
import java.util.Comparator;

/** R8 lambda group of the app's comparators; kind 2: files by last modified time, oldest first (CloudCache.trimCache). */
public final class g0_2 implements Comparator<Object> {
    public final int kind;

    public g0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // Any other kind throws on its first comparison, not when it is built.
        switch (kind) {
            case 2:
                // Long.compare has no subtraction overflow. A missing file reports 0, so it sorts
                // first.
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
