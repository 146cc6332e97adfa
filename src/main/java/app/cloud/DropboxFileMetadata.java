/*
 * Value object for a Dropbox path, a client-modified time and a size. Its equality, hash and text
 * form are built from these three fields alone.
 */
package app.cloud;

/**
 * Metadata of a Dropbox file: path, client-modified time and size.
 */
public final class DropboxFileMetadata {
    public final String path;
    public final long clientModified;
    public final long size;

    public DropboxFileMetadata(String path, long clientModified, long size) {
        this.path = path;
        this.clientModified = clientModified;
        this.size = size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DropboxFileMetadata)) {
            return false;
        }
        DropboxFileMetadata dropboxFileMetadata = (DropboxFileMetadata) obj;
        // Intrinsics.areEqual treats two null paths as equal; the two longs compare by value.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.path, dropboxFileMetadata.path) && this.clientModified == dropboxFileMetadata.clientModified && this.size == dropboxFileMetadata.size;
    }

    @Override
    public final int hashCode() {
        // Equals ((path hash * 31) + hash(clientModified)) * 31 + hash(size). For path "a" (hash
        // 97), time 0 and size 1 it gives (3007 + 0) * 31 + 1 = 93218.
        return Long.hashCode(this.size) + (this.path.hashCode() * 31 + Long.hashCode(this.clientModified)) * 31;
    }

    @Override
    public final String toString() {
        return "DropboxFileMetadata(path=" + this.path + ", clientModified=" + this.clientModified + ", size=" + this.size + ")";
    }
}
