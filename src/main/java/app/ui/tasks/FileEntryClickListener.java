/*
 * Handles clicks on one file entry for a ThumbnailViewHolder. The constructor used sets the mode,
 * since both take the same two arguments in swapped order. Mode 0 passes the entry to the holder's
 * onItemLongClick callback. Mode 1 opens directories after a short shrink animation and passes
 * files, together with the clicked view, to onItemClick.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.FileInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener for a file entry
 */
public final class FileEntryClickListener implements View.OnClickListener {
    public final int mode;
    public final FileInfo fileInfo;
    public final ThumbnailViewHolder owner;

    public FileEntryClickListener(ThumbnailViewHolder owner, FileInfo fileInfo) {
        this.mode = 0;
        this.owner = owner;
        this.fileInfo = fileInfo;
    }
    public FileEntryClickListener(FileInfo fileInfo, ThumbnailViewHolder owner) {
        this.mode = 1;
        this.fileInfo = fileInfo;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(fileInfo, "$fileInfo");
                owner.onItemLongClick.invoke(fileInfo);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(fileInfo, "$fileInfo");
                Intrinsics.checkNotNullParameter(owner, "this$0");

                // Directories shrink to 94 percent over 80 ms before being opened.
                if (fileInfo.isDirectory()) {
                    // Short press animation before the folder is opened
                    v.animate()
                            .scaleX(0.94f)
                            .scaleY(0.94f)
                            .setDuration(80)
                            .withEndAction(new ScaleBounceRunnable(0, v))
                            .start();

                    // The runnable is posted 120 ms after the click, 40 ms after the 80 ms shrink
                    // ends, and carries the owner, the view and the entry.
                    v.postDelayed(new androidx.room.e_2(owner, v, fileInfo, 12), 120);

                } else {
                    // Files skip the animation and are handed over at once.
                    owner.onItemClick.invoke(v, fileInfo);
                }
                break;
        }
    }
}
