/*
 * Immutable record of one cached text entry: its id, the uncompressed text, when it was cached and
 * its size. Equality compares the values of all four fields. CacheWriteAction fills cachedAt with
 * epoch milliseconds and size with the gzip file's length.
 */
package app.cloud;

public final class CachedFile {
    public final String fileId;
    public final String content;
    public final long cachedAt;
    public final long size;

    /**
     * The argument order differs from the field order: the two longs, cachedAt and size, come
     * first, then fileId and content.
     */
    public CachedFile(long v, long v1, String s, String s1) {
        this.fileId = s;
        this.content = s1;
        this.cachedAt = v;
        this.size = v1;
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        if(!(object0 instanceof CachedFile)) {
            return false;
        }
        CachedFile cachedFile0 = (CachedFile)object0;
        if(!kotlin.jvm.internal.Intrinsics.areEqual(this.fileId, cachedFile0.fileId)) {
            return false;
        }
        if(!kotlin.jvm.internal.Intrinsics.areEqual(this.content, cachedFile0.content)) {
            return false;
        }
        // Two entries for the same id and text that were cached at different times are unequal.
        if(this.cachedAt != cachedFile0.cachedAt) {
            return false;
        }
        return this.size == cachedFile0.size;
    }

    @Override
    public final int hashCode() {
        // Chains the four field hashes with multiply-by-31, in the same order that equals compares
        // them.
        int v = this.fileId.hashCode() * 0x1F;
        int v1 = (v + this.content.hashCode()) * 0x1F;
        int v2 = (v1 + Long.hashCode(this.cachedAt)) * 0x1F;
        return Long.hashCode(this.size) + v2;
    }

    @Override
    public final String toString() {
        return new StringBuilder("CachedFile(fileId=").append(this.fileId).append(", content=").append(this.content)
                .append(", cachedAt=").append(this.cachedAt).append(", size=").append(this.size).append(")").toString();
    }
}
