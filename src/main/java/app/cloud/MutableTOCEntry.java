/*
 * A node of a table-of-contents tree that can still gain children while it is being built.
 * toTOCEntry converts the node and, recursively, every descendant into TOCEntry objects. equals,
 * hashCode and toString all use the four fields, including the whole children list.
 */
package app.cloud;

import com.drasabex.app.data.TOCEntry;

import java.util.ArrayList;
import java.util.List;

public final class MutableTOCEntry {
    public final int level;
    public final String text;
    public final String anchorId;
    /**
     * This is the caller's ArrayList, stored directly, so adding to it later changes this node.
     */
    public final List children;

    public MutableTOCEntry(int v, String s, String s1, ArrayList arrayList0) {
        this.level = v;
        this.text = s;
        this.anchorId = s1;
        this.children = arrayList0;
    }

    /**
     * Works depth-first: the children are converted before their parent's TOCEntry is built. A
     * heading with two subheadings therefore yields one TOCEntry whose list holds two converted
     * children, and the recursion goes one level deeper for each nesting level.
     */
    public final TOCEntry toTOCEntry() {
        Iterable iterable0 = (Iterable) this.children;
        // Pre-sizes the output list to the number of children.
        ArrayList<TOCEntry> arrayList0 = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable0, 10));
        for(MutableTOCEntry mutableTOCEntry0 : (Iterable<MutableTOCEntry>) iterable0) {
            arrayList0.add(mutableTOCEntry0.toTOCEntry());
        }
        return new TOCEntry(this.level, this.text, this.anchorId, arrayList0);
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        if(!(object0 instanceof MutableTOCEntry)) {
            return false;
        }
        if(this.level != ((MutableTOCEntry)object0).level) {
            return false;
        }
        if(!kotlin.jvm.internal.Intrinsics.areEqual(this.text, ((MutableTOCEntry)object0).text)) {
            return false;
        }
        if(!kotlin.jvm.internal.Intrinsics.areEqual(this.anchorId, ((MutableTOCEntry)object0).anchorId)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.children, ((MutableTOCEntry)object0).children);
    }

    @Override
    public final int hashCode() {
        // Because children is part of the hash, a node's hash changes whenever a child is added to
        // its list.
        return this.children.hashCode() + (this.anchorId.hashCode() + (this.text.hashCode() + Integer.hashCode(this.level) * 0x1F) * 0x1F) * 0x1F;
    }

    @Override
    public final String toString() {
        return "MutableTOCEntry(level=" + this.level + ", text=" + this.text + ", anchorId=" + this.anchorId + ", children=" + this.children + ")";
    }
}
