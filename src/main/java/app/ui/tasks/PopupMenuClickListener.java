/*
 * Handles popup menu choices for two lists, chosen by kind. Kind 0 is saved exports and forwards
 * items 1 to 3 to the adapter's onItemClick, onShare and onDelete callbacks. Any other kind is
 * starred files, whose items 1 to 4 open, share, remove or show details of an entry. Item ids are
 * the fixed numbers 1 to 4, so they must match the ids the menu was built with. target and entry
 * are cast by kind, so a wrong pairing throws ClassCastException.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.data.StarredFileEntry;
import com.drasabex.app.ui.StarredFilesFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The view the menu was shown for; it is passed to onItemClick and to the open coroutine.
     */
    public final View anchorView;
    public final int kind;
    /**
     * An ExportsAdapter for kind 0, otherwise a StarredFilesFragment.
     */
    public final Object target;
    /**
     * A SavedExportItem for kind 0, otherwise a StarredFileEntry.
     */
    public final Object entry;

    public PopupMenuClickListener(int kind, View anchor, Object target, Object entry) {
        this.kind = kind;
        this.target = target;
        this.entry = entry;
        this.anchorView = anchor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 0:
                ExportsAdapter exportsAdapter = (ExportsAdapter) target;
                SavedExportItem item2 = (SavedExportItem) entry;
                View anchor = (View) anchorView;

                int itemId = item.getItemId();
                if (itemId == 1) {
                    exportsAdapter.onItemClick.invoke(item2, anchor);
                    return true;
                } else if (itemId == 2) {
                    exportsAdapter.onShare.invoke(item2);
                    return true;
                } else if (itemId == 3) {
                    exportsAdapter.onDelete.invoke(item2);
                    return true;
                }
                // Ids other than 1 to 3 return false, so the click is reported as unhandled.
                return false;
            default:
                StarredFilesFragment fragment = (StarredFilesFragment) target;
                StarredFileEntry starredFileEntry = (StarredFileEntry) entry;
                View v = (View) anchorView;

                int itemId2 = item.getItemId();
                if (itemId2 == 1) {
                    // Opening runs in the fragment's lifecycleScope, so it stops if the fragment
                    // is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new OpenStarredFileCoroutine(starredFileEntry, fragment, v).execute(cont));
                    return true;
                } else if (itemId2 == 2) {
                    String scheme = starredFileEntry.getUri().getScheme();
                    if (scheme == null) {
                        scheme = "";
                    }
                    // content and file Uris are shared at once; every other scheme shows the
                    // preparing message and goes through the coroutine below.
                    if (Intrinsics.areEqual(scheme, "content") || Intrinsics.areEqual(scheme, "file")) {
                        try {
                            Uri fileUri;
                            if (Intrinsics.areEqual(scheme, "file")) {
                                String localPath = starredFileEntry.getUri().getPath();
                                if (localPath == null) {
                                    // A file Uri with no path ends silently but still reports the
                                    // click as handled.
                                    return true;
                                }
                                // A file: Uri cannot be handed to other apps, so the file is
                                // wrapped by FileProvider under the authority package name plus
                                // .fileprovider, which must match the provider the app declares.
                                fileUri = FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().getPackageName() + ".fileprovider", new File(localPath));
                                Intrinsics.checkNotNull(fileUri);
                            } else {
                                fileUri = starredFileEntry.getUri();
                            }
                            String mimeType = StarredFilesFragment.getMimeType(starredFileEntry.getName());
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType(mimeType);
                            intent.putExtra("android.intent.extra.SUBJECT", starredFileEntry.getName());
                            intent.putExtra("android.intent.extra.STREAM", fileUri);
                            // Flag 1 grants the receiving app read access to the shared Uri.
                            intent.addFlags(1);
                            fragment.startActivity(Intent.createChooser(intent, "Share File"));
                        } catch (Exception e) {
                            fragment.showMessage("Failed to share file: " + e.getMessage());
                        }
                        return true;
                    }
                    fragment.showMessage("Preparing file for sharing…");
                    String scheme2 = scheme;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> StarredFileShareCoroutineKt.shareStarredFileCoroutine(scheme2, fragment, starredFileEntry, cont));
                    return true;
                } else if (itemId2 == 3) {
                    // Removal also runs in lifecycleScope.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RemoveStarredCoroutineKt.removeStarred(fragment, starredFileEntry, cont));
                    return true;
                } else if (itemId2 == 4) {
                    // Schemes not in this switch, including file, drive and a null scheme, show as
                    // Local Storage.
                    String provider = "Local Storage";
                    String scheme = starredFileEntry.getUri().getScheme();
                    if (scheme != null) {
                        switch (scheme) {
                            case "github":
                                provider = "GitHub";
                                break;
                            case "gitlab":
                                provider = "GitLab";
                                break;
                            case "dropbox":
                                provider = "Dropbox";
                                break;
                            case "onedrive":
                                provider = "OneDrive";
                                break;
                        }
                    }

                    String path = "";
                    String scheme2 = starredFileEntry.getUri().getScheme();
                    if (scheme2 != null) {
                        switch (scheme2) {
                            case "github":
                            case "gitlab":
                                String authority = starredFileEntry.getUri().getAuthority();
                                if (authority == null) {
                                    authority = "";
                                }
                                String repoPath = authority + (starredFileEntry.getUri().getPath() != null ? starredFileEntry.getUri().getPath() : "");
                                path = repoPath;
                                break;
                            case "file":
                                String filePath = starredFileEntry.getUri().getPath();
                                if (filePath == null) {
                                    filePath = "";
                                }
                                path = filePath;
                                break;
                            case "dropbox":
                            case "onedrive":
                                String cloudPath = starredFileEntry.getUri().getPath();
                                if (cloudPath == null) {
                                    cloudPath = "";
                                }
                                path = cloudPath;
                                break;
                            case "drive":
                                String lastPathSegment = starredFileEntry.getUri().getLastPathSegment();
                                if (lastPathSegment != null) {
                                    path = "ID: " + lastPathSegment;
                                    break;
                                } else {
                                    path = "";
                                    break;
                                }
                            default:
                                path = starredFileEntry.getUri().toString();
                                break;
                        }
                    } else {
                        path = starredFileEntry.getUri().toString();
                    }
                    Intrinsics.checkNotNull(path);
                    // starredAt is read as epoch milliseconds and formatted in the device locale
                    // as month name, day, year and 12-hour time.
                    String starredDate = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.getDefault()).format(new Date(starredFileEntry.getStarredAt()));
                    // trimIndent strips the shared leading spaces and the first and last blank
                    // lines, which leaves one line per field.
                    new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("File Details").setMessage(StringsKt.trimIndent("\n            Name: " + starredFileEntry.getName() + "\n            Provider: " + provider + "\n            Path: " + path + "\n            Starred: " + starredDate + "\n        ")).setPositiveButton("OK", null).show();
                    return true;
                }
                return false;
        }
    }
}
