/*
 * Resume state for DropboxStorageProvider.getFileSize. content keeps the resumed value and
 * offset's sign bit marks the resume. A suspended marker passes through unchanged; any other
 * result is wrapped before return.
 */
package app.cloud;

public final class MetadataFetchContinuation extends g5.c_2 {
    public int offset;
    public Object content;
    public final DropboxStorageProvider owner;

    public MetadataFetchContinuation(DropboxStorageProvider owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.content = result;
        this.offset |= 1 << 31;
        Object r = owner.getFileSize(null, this);
        if (r == f5.a_2.COROUTINE_SUSPENDED) return r;
        return new a5.i_2(r);
    }
}
