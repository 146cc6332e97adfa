package app.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class UploadContinuation extends g5.c_2 {
    public int offset;
    public Object content;
    public HttpURLConnection connection;
    public String path;
    public final GitHubClient owner;

    public UploadContinuation(GitHubClient owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException {
        this.content = result;
        // The sign bit tells getJson this is a resume using the saved connection and path.
        this.offset |= 1 << 31;
        return GitHubClient.getJson(owner, null, this);
    }
}
