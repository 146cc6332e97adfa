package c1;

import java.io.File;
import java.util.Comparator;

/** Comparators of the app, chosen by kind. Kind 2 (CloudCache eviction): files, oldest first. */
public final class g0_2 implements Comparator {
    public final int kind;

    public g0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 2:
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            default:
                throw new IllegalStateException("g0_2 kind " + kind);
        }
    }
}
