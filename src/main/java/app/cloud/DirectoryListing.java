package app.cloud;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.drasabex.app.data.FileInfo;

import java.io.IOException;
import java.util.ArrayList;

import app.calendar.style.ExportComparator;

/**
 * Lists a document tree as FileInfo entries, keeping only folders, Markdown and media files,
 * sorted.
 */
public final class DirectoryListing extends g5.i_2 implements n5.p_2 {
    public final DocumentStorageProvider repository;
    public final Uri treeUri;

    public DirectoryListing(Uri treeUri, DocumentStorageProvider repository, e5.e_2 completion) {
        super(2, completion);
        this.repository = repository;
        this.treeUri = treeUri;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 completion) {
        DocumentStorageProvider repository = this.repository;
        return new DirectoryListing(treeUri, repository, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DirectoryListing) create((x5.b0_2) value, (e5.e_2) completion)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        DocumentStorageProvider repository = this.repository;
        f5.a_2 coroutineSuspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(value);
        Object result;
        // The labelled blocks route failures: SecurityException becomes a permission error, any
        // other exception a listing error.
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
                        DocumentFile file = DocumentFile.fromTreeUri(repository.context, treeUri);
                        // A null tree means the URI could not be resolved, reported as a failed
                        // result rather than thrown.
                        if (file == null) {
                            a5.h_2 failure = r3.a_2.o(new IOException("Cannot access directory: Invalid URI"));
                            return new a5.i_2(failure);
                        }
                        list = new ArrayList<>();
                        files = file.listFiles();
                        s3.b.i(files, "listFiles(...)");
                        length = files.length;
                        i = 0;
                    } catch (SecurityException error) {
                        securityError = error;
                        break securityCatch;
                    } catch (Exception error) {
                        exceptionError = error;
                        break exceptionCatch;
                    }
                    while (true) {
                        DocumentFile file;
                        try {
                            if (i >= length) {
                                ExportComparator comparator = new ExportComparator(14);
                                result = b5.p_2.S0(list, new FileSortComparator(comparator, 6));
                                break outer;
                            }
                            file = files[i];
                        } catch (SecurityException error) {
                            securityError = error;
                            break securityCatch;
                        } catch (Exception error) {
                            exceptionError = error;
                            // This break leaves only the inner block, so the error falls through
                            // to the generic "Failed to list files" result.
                            break;
                        }
                        // Entries that cannot be read are skipped
                        try {
                            s3.b.g(file);
                            FileInfo info = DocumentStorageProvider.toFileInfo(repository, file);
                            if (info.isDirectory() || info.isMarkdown() || info.isMedia()) {
                                list.add(info);
                            }
                        } catch (Exception ignored) {}
                        i++;
                    }
                }
                // The cause is kept so the original exception is still reachable from the wrapped
                // IOException.
                result = r3.a_2.o(new IOException(a2.a_2.D("Failed to list files: ", exceptionError.getMessage()), exceptionError));
                break outer;
            }
            result = r3.a_2.o(new IOException("Permission denied: Cannot access directory", securityError));
        }
        return new a5.i_2(result);
    }
}
