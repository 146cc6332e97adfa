/*
 * DiffUtil callback for FileInfo lists. Two entries are the same file when their URIs are equal,
 * and that row is rebound only when the two FileInfo values differ by equals.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.FileInfo;

import kotlin.jvm.internal.Intrinsics;

public final class FileInfoDiffCallback extends DiffUtil.ItemCallback<FileInfo> {
    @Override
    public final boolean areContentsTheSame(FileInfo obj, FileInfo obj2) {
        FileInfo fileInfo = (FileInfo) obj;
        FileInfo fileInfo2 = (FileInfo) obj2;
        Intrinsics.checkNotNullParameter(fileInfo, "oldItem");
        Intrinsics.checkNotNullParameter(fileInfo2, "newItem");
        return Intrinsics.areEqual(fileInfo, fileInfo2);
    }

    @Override
    public final boolean areItemsTheSame(FileInfo obj, FileInfo obj2) {
        FileInfo fileInfo = (FileInfo) obj;
        FileInfo fileInfo2 = (FileInfo) obj2;
        Intrinsics.checkNotNullParameter(fileInfo, "oldItem");
        Intrinsics.checkNotNullParameter(fileInfo2, "newItem");
        // A file whose other fields changed but whose URI stayed the same is diffed as a change,
        // not as a removal plus an insertion.
        return Intrinsics.areEqual(fileInfo.getUri(), fileInfo2.getUri());
    }
}
