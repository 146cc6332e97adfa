/*
 * Immutable value for one file's path, last-modified value and size, with equality, hashing and
 * text built from all three fields.
 */
package app.cloud;

import kotlin.jvm.internal.Intrinsics;

public final class OneDriveFileMetadata {
    public final long lastModified;
    public final String path;
    public final long size;

    public OneDriveFileMetadata(String str, long j, long j2) {
        // path is required non-null at construction, which lets hashCode call path.hashCode()
        // without a null check.
        Intrinsics.checkNotNullParameter(str, "path");
        this.path = str;
        this.lastModified = j;
        this.size = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OneDriveFileMetadata)) {
            return false;
        }
        OneDriveFileMetadata oneDriveFileMetadata = (OneDriveFileMetadata) obj;
        if (!Intrinsics.areEqual(this.path, oneDriveFileMetadata.path)) {
            return false;
        }
        if (this.lastModified != oneDriveFileMetadata.lastModified) {
            return false;
        }
        return this.size == oneDriveFileMetadata.size;
    }

    @Override
    public final int hashCode() {
        // Computes (path.hashCode()*31 + Long.hashCode(lastModified))*31 + Long.hashCode(size).
        // Long.hashCode xors the upper and lower 32 bits, so a size of 5 adds 5.
        return Long.hashCode(size) + (this.path.hashCode() * 31 + Long.hashCode(lastModified)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("OneDriveFileMetadata(path=");
        stringBuilder.append(path);
        stringBuilder.append(", lastModified=");
        stringBuilder.append(lastModified);
        stringBuilder.append(", size=");
        stringBuilder.append(size);
        stringBuilder.append(")");
        // Yields text like OneDriveFileMetadata(path=/a.txt, lastModified=0, size=5).
        return stringBuilder.toString();
    }
}
