/*
 * Continuation for GitHubClient.getJson. offset carries the state and its sign bit marks a resume,
 * while content keeps the resumed value. connection and path are not set here, and getJson's
 * return value is passed back unchanged.
 */
package app.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class UploadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int offset;
    public Object content;
    public HttpURLConnection connection;
    public String path;
    public final GitHubClient owner;

    public UploadContinuation(GitHubClient owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.content = result;
        this.offset |= 1 << 31;
        return owner.getJson(null, this);
    }
}
