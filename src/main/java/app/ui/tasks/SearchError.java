/*
 * Value type for a failed search that carries its message. Equality, hash code and text form all
 * come from that message alone.
 */
package app.ui.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class SearchError extends BaseComponent {
    public final String message;

    public SearchError(String str) {
        this.message = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof SearchError ? Intrinsics.areEqual(this.message, ((SearchError) obj).message) : false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null message makes this throw NullPointerException, while equals treats two null
        // messages as equal.
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("Error(message=").append(this.message).append(")").toString();
    }
}
