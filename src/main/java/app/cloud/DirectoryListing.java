/*
 * Lists one directory of a document tree as a coroutine body and returns either a sorted list of
 * FileInfo or a Result failure. invokeSuspend resolves treeUri against the repository's context
 * and converts each child with repository.toFileInfo. It keeps only directories, Markdown and
 * media entries, then sorts them with a FileSortComparator. An invalid tree URI, a permission
 * error and any other error while setting up or walking the listing each become a distinct
 * IOException failure instead of a thrown exception.
 */
package app.cloud;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.drasabex.app.data.FileInfo;

import java.io.IOException;
import java.util.ArrayList;

import app.calendar.style.ExportComparator;

public final class DirectoryListing extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DocumentStorageProvider repository;
    public final Uri treeUri;

    public DirectoryListing(Uri treeUri, DocumentStorageProvider repository, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.repository = repository;
        this.treeUri = treeUri;
    }

    /**
     * create ignores the scope value and builds a fresh instance over the same treeUri and
     * repository, so each launch lists the directory from scratch.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        DocumentStorageProvider repository = this.repository;
        return new DirectoryListing(treeUri, repository, completion);
    }

    /**
     * Nothing in invokeSuspend suspends, so invoke hands back the finished list or failure, never
     * the suspension marker.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DirectoryListing) create((kotlinx.coroutines.CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        DocumentStorageProvider repository = this.repository;
        Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is thrown before any directory access happens.
        kotlin.ResultKt.throwOnFailure(value);
        Object result;
        outer: {
            SecurityException securityError;
            securityCatch: {
                Throwable exceptionError;
                exceptionCatch: {
                    ArrayList list;
                    DocumentFile[] files;
                    int length;
                    int i;
                    try {
                        // A null DocumentFile for the tree root returns the "Invalid URI" failure
                        // at once, before any listing.
                        DocumentFile file = DocumentFile.fromTreeUri(repository.context, treeUri);
                        if (file == null) {
                            Object failure = kotlin.ResultKt.createFailure(new IOException("Cannot access directory: Invalid URI"));
                            return failure;
                        }
                        list = new ArrayList<>();
                        files = file.listFiles();
                        // If listFiles gave null, this check throws an Exception, which ends up as
                        // a "Failed to list files" failure.
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(files, "listFiles(...)");
                        length = files.length;
                        i = 0;
                    } catch (SecurityException error) {
                        // SecurityException is caught ahead of the general Exception, so a
                        // permission problem reports "Permission denied" instead of the generic
                        // message.
                        securityError = error;
                        break securityCatch;
                    } catch (Exception error) {
                        exceptionError = error;
                        break exceptionCatch;
                    }
                    // Only the bounds check, the array read and the final sort sit in the guarded
                    // part. An Exception there breaks out of the loop to the generic failure,
                    // while a SecurityException jumps to the permission failure.
                    while (true) {
                        DocumentFile file;
                        try {
                            if (i >= length) {
                                ExportComparator comparator = new ExportComparator(14);
                                // Sorting runs once, after every entry has been examined, and the
                                // order is whatever these comparators define. For example, three
                                // children where one is neither directory, Markdown nor media give
                                // a two-entry list before sorting.
                                result = kotlin.collections.CollectionsKt.sortedWith(list, new FileSortComparator(comparator, 6));
                                break outer;
                            }
                            file = files[i];
                        } catch (SecurityException error) {
                            securityError = error;
                            break securityCatch;
                        } catch (Exception error) {
                            exceptionError = error;
                            break;
                        }
                        // Entries that cannot be read are skipped
                        try {
                            kotlin.jvm.internal.Intrinsics.checkNotNull(file);
                            FileInfo info = repository.toFileInfo(file);
                            // An entry is kept if any one of the three checks holds. Other file
                            // types are left out silently, just like unreadable ones.
                            if (info.isDirectory() || info.isMarkdown() || info.isMedia()) {
                                list.add(info);
                            }
                        } catch (Exception ignored) {}
                        i++;
                    }
                }
                // Only the generic catch reaches this line, and it keeps the cause. For example, a
                // cause with message "x" gives "Failed to list files: x".
                result = kotlin.ResultKt.createFailure(new IOException("Failed to list files: " + exceptionError.getMessage(), exceptionError));
                break outer;
            }
            // Permission failures keep the SecurityException as cause but use a fixed message.
            result = kotlin.ResultKt.createFailure(new IOException("Permission denied: Cannot access directory", securityError));
        }
        return result;
    }
}
