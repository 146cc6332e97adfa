/*
 * Click listener for a file row whose action depends on which constructor built it: the (fileInfo,
 * owner) order makes a tap handler, and the (owner, fileInfo) order forwards to the owner's
 * long-click callback.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.FileInfo;

import kotlin.jvm.internal.Intrinsics;

public final class FileItemClickListener implements View.OnClickListener {
   public final int kind;
   public final FileInfo fileInfo;
   public final ThumbnailViewHolder2 owner;

   public FileItemClickListener(FileInfo fileInfo, ThumbnailViewHolder2 owner) {
      this.kind = 1;
      this.fileInfo = fileInfo;
      this.owner = owner;
   }

   public FileItemClickListener(ThumbnailViewHolder2 owner, FileInfo fileInfo) {
      this.kind = 0;
      this.owner = owner;
      this.fileInfo = fileInfo;
   }

   @Override
   public void onClick(View v) {
      int kind = this.kind;
      ThumbnailViewHolder2 owner = this.owner;
      FileInfo fileInfo = this.fileInfo;
      switch (kind) {
         case 0:
            owner.getOnItemLongClick().invoke(fileInfo);
            return;
         default:
            // Directories shrink to 94% over 80 ms and then run a bounce runnable, and their
            // follow-up action is posted 120 ms later, 40 ms after the shrink ends; other files go
            // straight to the click callback with the clicked view.
            if (fileInfo.isDirectory()) {
               v.animate().scaleX(0.94F).scaleY(0.94F).setDuration(80L).withEndAction(new ScaleBounceRunnable(1, v)).start();
               v.postDelayed(new androidx.room.e_2(owner, v, fileInfo, 13), 120L);
            } else {
               Intrinsics.checkNotNull(v);
               owner.getOnItemClick().invoke(v, fileInfo);
            }
            return;
      }
   }
}
