/*
 * Suspend block that returns a FileInfo for a Uri or a failure value. An existing local file: Uri
 * is read straight from java.io.File; otherwise the Uri string decides between a single document,
 * a tree root and a document inside a tree. Single documents and tree roots go through
 * DocumentFile first and fall back to a ContentResolver query for display name and size; documents
 * inside a tree are queried directly for name, size and MIME type. SecurityException and other
 * exceptions become IOException failures with different messages.
 */
package app.cloud;

import android.database.Cursor;
import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import kotlin.text.StringsKt;
import com.drasabex.app.data.FileInfo;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.IOException;

public final class FileInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final DocumentStorageProvider provider;

    public FileInfoLoader(Uri uri, DocumentStorageProvider documentStorageProvider, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.provider = documentStorageProvider;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FileInfoLoader(this.uri, this.provider, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FileInfoLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        String string;
        Uri uri = this.uri;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            // A file: Uri whose file is missing does not fail here; it falls through to the
            // content-provider checks below.
            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                String path = uri.getPath();

                File file = new File(path == null ? "" : path);
                if (file.exists()) {
                    // Returns early with the real size, timestamp and directory flag.
                    return new FileInfo(this.uri, file.getName(), file.getAbsolutePath(), file.length(), file.lastModified(), file.isDirectory(), null);
                }
            }
            // Classifies by substrings: ".../tree/X/document/Y" holds both parts and is a document
            // inside a tree, ".../tree/X" alone is a tree root, and anything else is a single
            // document.
            String uriString = uri.toString();
            boolean hasTree = StringsKt.contains(uriString, "/tree/", false);

            boolean hasDocument = StringsKt.contains(uriString, "/document/", false);

            boolean isTreeDocument = hasTree && hasDocument;
            // Same test as hasTree, so isTree is true only for a tree Uri without a /document/
            // part.
            boolean hasTreeSegment = StringsKt.contains(uriString, "/tree/", false);

            boolean isTree = hasTreeSegment && !isTreeDocument;
            DocumentStorageProvider documentStorageProvider = this.provider;
            if (!isTreeDocument) {
                // Tree roots use fromTreeUri and everything else fromSingleUri, so each kind is
                // opened with the matching DocumentFile factory.
                DocumentFile documentFile = isTree ? DocumentFile.fromTreeUri(documentStorageProvider.context, uri) : DocumentFile.fromSingleUri(documentStorageProvider.context, uri);
                if (documentFile != null && documentFile.exists()) {
                    return documentStorageProvider.toFileInfo(documentFile);
                }
                // Defaults used when the query returns no row, returns null, or lacks a column.
                String name = "Document";
                long size = 0;
                // A null projection asks for every column the provider returns.
                Cursor cursor = documentStorageProvider.context.getContentResolver().query(this.uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_display_name");
                            // Skips a missing column (-1) and a null name, keeping "Document".
                            if (columnIndex != -1 && (string = cursor.getString(columnIndex)) != null) {

                                name = string;
                            }
                            int sizeColumnIndex = cursor.getColumnIndex("_size");
                            if (sizeColumnIndex != -1) {

                                size = cursor.getLong(sizeColumnIndex);
                            }
                        }
                    } catch (Throwable th) {
                        // closeFinally closes the cursor and attaches any close error to th before
                        // it is rethrown to the outer catch, which turns it into a failure.
                        CloseableKt.closeFinally(cursor, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(cursor, null);
                }
                String documentUriString = uri.toString();
                // The Uri string is used as the path, and the time is the current clock because no
                // date column is read.
                outcome = new FileInfo(uri, name, documentUriString, size, System.currentTimeMillis(), false, null);
            } else {
                // Defaults describe a directory named "Folder" of size 0; isDirectory stays true
                // unless a MIME column says otherwise.
                String folderName = "Folder";
                long folderSize = 0;
                boolean isDirectory = true;
                try {
                    // Asks only for the three columns read below.
                    Cursor folderCursor = documentStorageProvider.context.getContentResolver().query(this.uri, new String[]{"_display_name", "_size", "mime_type"}, null, null, null);
                    if (folderCursor != null) {
                        try {
                            if (folderCursor.moveToFirst()) {
                                int nameColumnIndex = folderCursor.getColumnIndex("_display_name");
                                if (nameColumnIndex >= 0) {
                                    String displayName = folderCursor.getString(nameColumnIndex);
                                    if (displayName == null) {
                                        displayName = "Folder";
                                    }
                                    folderName = displayName;
                                }
                                int sizeColumnIndex = folderCursor.getColumnIndex("_size");
                                if (sizeColumnIndex >= 0) {
                                    folderSize = folderCursor.getLong(sizeColumnIndex);
                                }
                                int mimeColumnIndex = folderCursor.getColumnIndex("mime_type");
                                if (mimeColumnIndex >= 0) {
                                    // Only the exact directory MIME type gives true; a null or any
                                    // other type marks the entry as a file.
                                    isDirectory = Intrinsics.areEqual(folderCursor.getString(mimeColumnIndex), "vnd.android.document/directory");
                                }
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(folderCursor, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(folderCursor, null);
                    }
                } catch (Exception e) {
                    // A failed metadata query leaves the defaults in place
                }
                String folderUriString = uri.toString();
                // Returns directly, so a failed metadata query in this branch never produces a
                // failure value.
                return new FileInfo(uri, folderName, folderUriString, folderSize, System.currentTimeMillis(), isDirectory, null);
            }
        } catch (SecurityException e) {

            // Caught before the general handler so permission problems get their own message.
            outcome = ResultKt.createFailure(new IOException("Permission denied: Cannot access file", e));
        } catch (Exception e) {

            // The message includes the cause's text, e.g. "Failed to get file info: null" when the
            // exception has no message.
            outcome = ResultKt.createFailure(new IOException("Failed to get file info: " + e.getMessage(), e));
        }
        return outcome;
    }
}
