/*
 * Success state carrying a file list, with value equality: two instances are equal when their
 * lists are equal, and the hash follows the list.
 */
package app.ui.tasks;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecentState extends BaseComponent {
    /**
     * files must not be null, because hashCode calls it directly.
     */
    public final List files;

    public RecentState(List initial) {
        this.files = initial;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RecentState)) return false;
        if (!Intrinsics.areEqual(this.files, ((RecentState) obj).files)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.files.hashCode();
    }

    @Override
    public final String toString() {
        return "Success(files=" + this.files + ")";
    }
}
