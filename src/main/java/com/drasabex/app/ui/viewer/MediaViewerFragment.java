/*
 * Shows a file passed in the arguments either as a zoomable image or as a vertical list of PDF
 * pages, inside a dark, edge-to-edge window. onCreateView looks up the views and builds the
 * toolbar, and onViewCreated shows only the progress bar before launching a coroutine with the
 * file's URI and name. showMedia takes the fragment as a parameter and picks the PDF or image path
 * from the name's extension, while showError replaces everything with a message. onStart saves the
 * window's bar colours, contrast flags, light-appearance flags and background into fields before
 * darkening them, and onStop writes those same fields back, so the two must stay paired.
 */
package com.drasabex.app.ui.viewer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.size.Size;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.drasabex.app.R;

import java.util.Locale;

import helpers.CoroutineLauncher;
import insets.InsetsListener;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import com.google.android.material.internal.ViewUtils;
import app.ui.tasks.BackPressCallback;
import app.ui.tasks.DeferredAction2;
import kotlin.text.StringsKt;
import app.viewer.work.MediaViewerClickListener;
import app.viewer.work.OpenPdfUriContinuation;
import app.viewer.work.PdfPageAdapter;
import app.viewer.work.PdfPageAttachListener;
import app.viewer.work.ViewerNavAction;

public class MediaViewerFragment extends Fragment {

    public PhotoView photoView;
    public MaterialToolbar toolbar;
    public ZoomableRecyclerView pdfRecyclerView;
    public View errorLayout;
    public TextView errorMessage;
    public CircularProgressIndicator progressBar;
    public PdfPageAdapter pdfAdapter;

    /**
     * Filled by onStart just before the window is changed and read back by onStop; the two
     * contrast flags are only read and written on API 29 and above.
     */
    public int savedStatusBarColor;
    public int savedNavigationBarColor;
    public boolean savedStatusBarContrast = true;
    public boolean savedNavigationBarContrast = true;
    public boolean savedLightStatusBars;
    public boolean savedLightNavigationBars;
    public Drawable savedBackground;
    /**
     * Starts true and is flipped by toggleSystemBars on every call, so it records whether the next
     * toggle hides or shows the bars.
     */
    public boolean barsVisible = true;

    public final void handleBackPress() {
        // checkNotNull throws if the activity has no content container, so the launcher always
        // receives both the fragment's root view and that container.
        ViewGroup contentView = requireActivity().findViewById(android.R.id.content);
        Intrinsics.checkNotNull(contentView);
        CoroutineLauncher.runWithContainer(requireView(), contentView,
                new ViewerNavAction(this, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_media_viewer, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        photoView = view.findViewById(R.id.photoView);
        pdfRecyclerView = view.findViewById(R.id.pdfRecyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorMessage = view.findViewById(R.id.errorMessage);
        progressBar = view.findViewById(R.id.progressBar);

        final AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(Color.parseColor("#99000000"));
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, new InsetsListener(15));
        // Asks for insets now if the app bar is attached, or once it becomes attached, so the
        // insets listener runs even though the view is still detached at this point.
        ViewUtils.requestApplyInsetsWhenAttached(appBarLayout);

        toolbar.setNavigationOnClickListener(new MediaViewerClickListener(this, 1));

        toolbar.inflateMenu(R.menu.menu_media_viewer);
        // The flag is accepted either as a boolean or as the string "true"; getBoolean returns the
        // default false when the stored value is a String, which is why the second test is needed.
        Bundle arguments = getArguments();
        // Exported files cannot be saved again, so the save action is hidden for them.
        if ((arguments != null && arguments.getBoolean("is_export", false))
                || Intrinsics.areEqual(getArguments() != null ? getArguments().getString("is_export") : null, "true")) {
            toolbar.getMenu().removeItem(R.id.action_save);
        }

        toolbar.setOnMenuItemClickListener(new androidx.constraintlayout.core.state.a_2(this, 25));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The current values are captured before anything is overridden so onStop can put the
        // window back exactly as it was.
        Window window = requireActivity().getWindow();
        if (window != null) {
            savedStatusBarColor = window.getStatusBarColor();
            savedNavigationBarColor = window.getNavigationBarColor();
            savedBackground = window.getDecorView().getBackground();
            // The contrast-enforcement getters and setters exist only from API 29, so older
            // devices skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savedStatusBarContrast = window.isStatusBarContrastEnforced();
                savedNavigationBarContrast = window.isNavigationBarContrastEnforced();
            }
            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, requireView());
            savedLightStatusBars = insetsController.isAppearanceLightStatusBars();
            savedLightNavigationBars = insetsController.isAppearanceLightNavigationBars();
            // Transparent bars over a black window background; the light-appearance flags are then
            // cleared so the bar icons are drawn light against the dark content.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
            
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Window window = requireActivity().getWindow();
        if (window != null) {
            window.setStatusBarColor(savedStatusBarColor);
            window.setNavigationBarColor(savedNavigationBarColor);
            // A null saved background is not written back, so in that case the black drawable set
            // in onStart stays on the window.
            if (savedBackground != null) {
                window.setBackgroundDrawable(savedBackground);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setStatusBarContrastEnforced(savedStatusBarContrast);
                window.setNavigationBarContrastEnforced(savedNavigationBarContrast);
            }
            
            final WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, requireView());
            insetsController.setAppearanceLightStatusBars(savedLightStatusBars);
            insetsController.setAppearanceLightNavigationBars(savedLightNavigationBars);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting state shows only the spinner; the content and error views stay hidden until
        // showMedia or showError is called.
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        pdfRecyclerView.setVisibility(View.GONE);

        // Without a "file_uri" argument nothing is loaded and the spinner keeps running;
        // requireArguments throws if the fragment has no arguments at all.
        String uriStr = requireArguments().getString("file_uri");
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            String name = requireArguments().getString("file_name");
            if (name == null) name = "Media";
            toolbar.setTitle(name);
            
            // Runs on the fragment's lifecycle scope, so the work is cancelled when the fragment
            // is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new OpenPdfUriContinuation(this, uri, name, null));
        }

        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed and added again when it is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new BackPressCallback(this, 3));
    }

    public static final void showMedia(MediaViewerFragment fragment, Uri uri, String fileName) {
        // The name is lowercased with the root locale before the check, so "Report.PDF" becomes
        // "report.pdf" and takes the PDF path; every other name, including one with no extension,
        // goes to the image path, and a null name throws here.
        boolean isPdf = StringsKt.endsWith(fileName.toLowerCase(Locale.ROOT), ".pdf", false);
        fragment.progressBar.setVisibility(View.GONE);

        if (isPdf) {
            fragment.photoView.setVisibility(View.GONE);
            fragment.pdfRecyclerView.setVisibility(View.VISIBLE);

            TypedValue outValue = new TypedValue();
            // The themed colorSurfaceDim value is resolved with references followed and used as
            // the root's background behind the pages.
            fragment.requireContext().getTheme().resolveAttribute(R.attr.colorSurfaceDim, outValue, true);
            ((CoordinatorLayout) fragment.requireView().findViewById(R.id.coordinatorRoot)).setBackgroundColor(outValue.data);

            try {
                // Opened read-only and handed to the adapter; any exception from opening the file
                // or building the adapter lands in the catch block and shows the error layout.
                ParcelFileDescriptor fd = fragment.requireContext().getContentResolver().openFileDescriptor(uri, "r");
                fragment.pdfAdapter = new PdfPageAdapter(fd, LifecycleOwnerKt.getLifecycleScope(fragment));

                final LinearLayoutManager lm = new LinearLayoutManager(fragment.requireContext());
                fragment.pdfRecyclerView.setLayoutManager(lm);
                fragment.pdfRecyclerView.setHasFixedSize(true);
                // Up to four off-screen page views are kept for reuse without rebinding.
                fragment.pdfRecyclerView.setItemViewCacheSize(4);

                // A one-page document gets a child-attach listener, while longer ones post a
                // deferred action to the app bar so it runs later on the UI thread.
                boolean isSinglePdf = fragment.pdfAdapter.pageCount == 1;
                final View appBar = fragment.requireView().findViewById(R.id.appBarLayout);
                // Turning off padding clipping lets pages draw into the list's padding area.
                fragment.pdfRecyclerView.setClipToPadding(false);

                if (isSinglePdf) {
                    fragment.pdfRecyclerView.addOnChildAttachStateChangeListener(new PdfPageAttachListener(fragment));
                } else {
                    appBar.post(new DeferredAction2(1, appBar, fragment));
                }

                // Both listeners are registered before the adapter is set.
                fragment.pdfRecyclerView.setAdapter(fragment.pdfAdapter);
                // Stored by ZoomableRecyclerView as its single-tap callback.
                fragment.pdfRecyclerView.setOnSingleTapCallback(new ViewerNavAction(fragment, 0));
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showError("Failed to open PDF");
            }
        } else {
            fragment.pdfRecyclerView.setVisibility(View.GONE);
            fragment.photoView.setVisibility(View.VISIBLE);
            fragment.photoView.setOnClickListener(new MediaViewerClickListener(fragment, 0));
            ImageLoader imageLoader = Coil.imageLoader(fragment.photoView.getContext());
            // Size.ORIGINAL loads the image at full resolution so PhotoView zoom stays sharp; a
            // failed load shows the info drawable in the image view rather than the error layout.
            ImageRequest request = new ImageRequest.Builder(fragment.photoView.getContext())
                    .data(uri)
                    .target(fragment.photoView)
                    .crossfade(true)
                    .size(Size.ORIGINAL)
                    .error(R.drawable.ic_info)
                    .build();
            imageLoader.enqueue(request);
        }
    }

    public final void showError(String message) {
        // Hides the spinner and both content views so only the message is visible.
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        photoView.setVisibility(View.GONE);
        pdfRecyclerView.setVisibility(View.GONE);
    }

    public final void toggleSystemBars() {
        Window window = requireActivity().getWindow();
        // The controller is built from the decor view, not the fragment's view.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        AppBarLayout appBarLayout = requireView().findViewById(R.id.appBarLayout);
        if (barsVisible) {
            // Hidden bars can be brought back briefly by a swipe, and the app bar slides up by its
            // own height while fading out over 150 ms; the else branch reverses both.
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            appBarLayout.animate().translationY(-appBarLayout.getHeight()).alpha(0f).setDuration(150).start();
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            appBarLayout.animate().translationY(0).alpha(1f).setDuration(150).start();
        }
        barsVisible = !barsVisible;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Window window = requireActivity().getWindow();
        // Shows the system bars again so leaving while they are hidden does not carry that state
        // back to the activity, and drops the adapter reference along with the view.
        new WindowInsetsControllerCompat(window, window.getDecorView()).show(WindowInsetsCompat.Type.systemBars());
        pdfAdapter = null;
    }
}
