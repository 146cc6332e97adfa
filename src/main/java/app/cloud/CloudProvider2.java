package app.cloud;

import android.net.Uri;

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

    /** Opens a file for reading. */
    Object readFile(Uri fileUri, e5.e_2 continuation);

    /** Refreshes the OAuth access token. */
    Object refreshAccessToken(e5.e_2 continuation);

    /**
     * Takes a continuation and may suspend; the result type is left to the implementation.
     */
    Object getThumbnail(Uri fileUri, e5.e_2 continuation);

    Object getFileSize(Uri fileUri, e5.e_2 continuation);

    /** Writes string content to a file. */
    Object writeFile(Uri fileUri, String content, e5.e_2 continuation);

    /**
     * parentPath is the folder to create in; content is written as the file body with the given
     * mimeType.
     */
    Object createFile(String parentPath, String name, String content, String mimeType, e5.e_2 continuation);

    /** Uploads a file to the given folder path. */
    Object uploadFile(String name, byte[] content, String parentPath, String mimeType, e5.e_2 continuation);

    /** Deletes a cloud file. */
    Object deleteFile(Uri fileUri, e5.e_2 continuation);

    /** Lists contents of a folder. */
    Object listFolder(Uri folderUri, e5.e_2 continuation);
}
