package app.cloud;

import android.net.Uri;

import com.drasabex.app.data.FileInfo;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Interface contract for cloud storage providers.
 * <p>
 * All methods except {@link #getAccount()} take a continuation as their last argument.
 */
public interface CloudProvider2 {
    /**
     * Synchronous, unlike every other member, which all take a continuation last.
     */
    Object getAccount();

    Object resolveUri(Uri uri, Continuation<? super Result<? extends Uri>> continuation);

    /** Opens a file for reading. */
    Object readFile(Uri fileUri, Continuation<? super Result<String>> continuation);

    Object isAuthenticated(Continuation<? super Boolean> continuation);

    Object getFileInfo(Uri fileUri, Continuation<? super Result<FileInfo>> continuation);

    /** Writes string content to a file. */
    Object writeFile(Uri fileUri, String content, Continuation<? super Result<Unit>> continuation);

    /** Uploads a file to the given folder path. */
    Object uploadFile(String parentIdOrPath, String filename, String content, String mimeType, Continuation<? super Result<String>> continuation);

    Object uploadBytes(String parentIdOrPath, byte[] content, String filename, String mimeType, Continuation<? super Result<String>> continuation);

    /** Deletes a cloud file. */
    Object deleteFile(Uri fileUri, Continuation<? super Result<Unit>> continuation);

    /** Lists contents of a folder. */
    Object listMarkdownFiles(Uri folderUri, Continuation<? super Result<? extends List<FileInfo>>> continuation);
}
