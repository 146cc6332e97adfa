/*
 * Copies the content behind a Uri into an external_files folder under the app's files directory,
 * on a coroutine. It returns a file Uri for the copy, or null. The name given at construction is
 * reduced to letters, digits, dot, underscore and hyphen. The input stream comes from the
 * activity's content resolver, and both streams are closed whether the copy succeeds or throws.
 * Any exception is logged and turned into a null result.
 */
package app.ui.tasks;

import android.content.Context;
import android.net.Uri;

import com.drasabex.app.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import app.notify.AppLogger;
import kotlinx.coroutines.CoroutineScope;

/**
 * create rebuilds the task with the same Uri, activity and name for each run.
 */
public final class CopyExternalFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String fileName;
    public final Uri uri;


    public CopyExternalFileTask(Uri uri, MainActivity mainActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.fileName = str;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.fileName;
        return new CopyExternalFileTask(this.uri, this.activity, str, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CopyExternalFileTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            Context context = this.activity;
            File file = new File(context.getFilesDir(), "external_files");
            if (!file.exists()) {
                // If the folder cannot be created, the FileOutputStream below throws and the task
                // returns null through the catch.
                file.mkdirs();
            }
            String string = this.fileName;
            // Replaces every character outside the safe set so the name cannot leave the directory.
            Pattern compile = Pattern.compile("[^a-zA-Z0-9._-]");
            // For example, My report (1).pdf becomes My_report__1_.pdf. Two names that reduce to
            // the same string write to the same file, and the later copy replaces the earlier one.
            String string2 = compile.matcher(string).replaceAll("_");
            File file2 = new File(file, string2);
            InputStream openInputStream = context.getContentResolver().openInputStream(this.uri);
            // The resolver can return null when the provider gives no stream; the task then
            // returns null before any file is created.
            if (openInputStream == null) {
                return null;
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                try {
                    // Copies in 8192-byte chunks until the input is exhausted.
                    kotlin.io.ByteStreamsKt.copyTo(openInputStream, fileOutputStream, 8192);
                } catch (Throwable th) {
                    // closeFinally closes the stream and attaches any close error to th as
                    // suppressed, so the copy error is the one rethrown.
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                    throw th;
                }
                // On success the output is closed before the input, in reverse order of opening.
                kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(openInputStream, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(openInputStream, null);
            // The Uri uses the file scheme and points at the sanitized name, not the name passed
            // in.
            return Uri.fromFile(file2);
        } catch (Exception e) {
            AppLogger.error("Failed to copy external file to local storage", e);
            return null;
        }
    }
}
