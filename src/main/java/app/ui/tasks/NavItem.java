/*
 * Value type pairing a numeric id with a title and a description; equality, hashing and the text
 * form all cover the three fields.
 */
package app.ui.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class NavItem {
    public final int id;
    public final String title;
    public final String description;

    public NavItem(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavItem)) {
            return false;
        }
        NavItem other = (NavItem) obj;
        if (this.id != other.id || !Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.description, other.description)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (id*31 + title hash)*31 + description hash, so both strings must be non-null
        // or this throws. For example, id 1 with hashes 2 and 3 gives (2 + 31)*31 + 3 = 1026.
        return this.description.hashCode() + (this.title.hashCode() + Integer.hashCode(this.id) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NavItem(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        // The text form labels the description field as desc.
        sb.append(", desc=");
        return sb.append(this.description).append(")").toString();
    }
}
