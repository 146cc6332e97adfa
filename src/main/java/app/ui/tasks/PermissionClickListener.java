/*
 * Handles the confirming button of two dialogs, chosen by the action code. Code 0 opens the system
 * screen for granting all-files access to this app. Any other code launches a coroutine that
 * deletes exports for the saved-exports fragment. The owner is cast to MainActivity or
 * SavedExportsFragment to match the code, and the clicked button index is ignored.
 */
package app.ui.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.SavedExportsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;

    public PermissionClickListener(Object obj, int i) {
        this.action = i;
        this.owner = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                int i2 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The first intent targets this app's own entry through a package: URI. If no
                // activity handles it, startActivity throws, and the catch opens the general
                // all-files-access list instead, where the user must find the app.
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                    mainActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    mainActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    return;
                }
            default:
                SavedExportsFragment savedExportsFragment = (SavedExportsFragment) this.owner;
                int i3 = SavedExportsFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(savedExportsFragment, "this$0");
                // Launching in the view lifecycle scope ties the delete coroutine to the
                // fragment's view. The coroutine is cancelled if that view is destroyed first.
                LifecycleOwner viewLifecycleOwner = savedExportsFragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new DeleteExportsCoroutine(savedExportsFragment).invoke(continuation));
                return;
        }
    }
}
