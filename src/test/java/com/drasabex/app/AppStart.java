package com.drasabex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (the host's part of a start, not a test: surefire runs it only when
 * named). Robolectric has made the Application from the manifest; this starts the launcher
 * activity (with -Dstart.file, as a VIEW intent for that file), lets the main thread run, taps
 * the visible texts given in -Dstart.tap (comma-separated) one after another, following any
 * activity that a tap starts, then prints the screen's visible texts and saves it as a PNG
 * (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {com.drasabex.app.host.PdfRendererStandIn.class, com.drasabex.app.host.PdfRendererStandIn.Page.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Frames come every 16 ms of the looper's clock, so endless animations let it go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        Context context = ApplicationProvider.getApplicationContext();
        // What a device does at the app's start and Robolectric does not: the manifest's start-up
        // provider runs its initializers (WorkManager's).
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.drasabex.app.androidx-startup");
        // and Analytics binds its measurement service, with the permissions the install granted.
        com.drasabex.app.host.MeasurementHost.register((android.app.Application) context);
        // An existing folder is used as it stands. Samples are written only when it is missing.
        mediaStore(new File(System.getProperty("start.media", "target/start-media")));
        String cloud = System.getProperty("start.cloud", "");
        String gitLabToken = "";
        com.drasabex.app.host.OAuthStandIn oauth = null;
        if (!cloud.isEmpty()) {
            // Dropbox and Microsoft (sign-in and Graph) over the folder's dropbox/ and onedrive/.
            oauth = com.drasabex.app.host.OAuthStandIn.start(new File(cloud).getAbsoluteFile());
            // The cloud services' stand-in, serving the folder given (see README).
            com.drasabex.app.host.CloudStandIn standIn = com.drasabex.app.host.CloudHost.start(context, new File(cloud).getAbsoluteFile());
            gitLabToken = standIn.gitLabPersonalToken();
            System.out.println("cloud stand-in: serving " + standIn.root + "; GitLab personal access token: " + gitLabToken);
        }
        // With start.file, the launcher component is kept but given the VIEW action and the file's
        // URI.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String file = System.getProperty("start.file", "");
        if (!file.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        Activity activity = launch(intent);
        // an activity that hands on at once (the splash with a file handed over) is followed
        Intent handedOn = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only a start naming a component is followed; an implicit intent is left alone.
        if (handedOn != null && handedOn.getComponent() != null) activity = launch(handedOn);
        // Splitting an empty property gives one empty entry, which is skipped. Entries are trimmed
        // before matching, so "Open, Save" works.
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (tap.isEmpty()) continue;
            if (tap.trim().startsWith("type:")) {
                // typed into the first text field of the showing dialog, or else of the screen
                String typed = tap.trim().substring(5).replace("$GITLAB_TOKEN", gitLabToken);
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                android.widget.EditText field = dialog != null && dialog.isShowing() ? editText(dialog.getWindow().getDecorView()) : null;
                if (field == null) field = editText(activity.getWindow().getDecorView());
                if (field == null) throw new AssertionError("no text field to type into");
                field.setText(typed);
                System.out.println("typed: " + typed);
                continue;
            }
            // A showing dialog is looked at first; a text not there yet is waited for (up to 20 s),
            // as sign-ins and listings answer from background threads
            View view = null;
            boolean inDrawer = false;
            // The first pass looks without waiting. Each later pass sleeps 1 s, then runs the
            // looper.
            for (int wait = 0; view == null && wait < 20; wait++) {
                if (wait > 0) {
                    Thread.sleep(1000);
                    run();
                }
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), tap.trim());
                if (view == null) view = find(activity.getWindow().getDecorView(), tap.trim());
                // not on screen: a swipe from the edge opens the drawer (the sources: Local Storage, GitHub...);
                // it is closed again when the text is not there either
                androidx.drawerlayout.widget.DrawerLayout drawer = view == null && wait == 0 ? drawer(activity.getWindow().getDecorView()) : null;
                // The drawer is tried only on the first pass.
                if (drawer != null) {
                    drawer.openDrawer(android.view.Gravity.START, false);
                    view = find(drawer, tap.trim());
                    inDrawer = view != null;
                    // Closing it again means the later passes see the screen as it was.
                    if (view == null) drawer.closeDrawer(android.view.Gravity.START, false);
                }
            }
            if (view == null) throw new AssertionError("no visible \"" + tap + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<>())
                    + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() ? " and a dialog: " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()) : ""));
            // The matched text often sits inside a clickable row, so its first clickable ancestor
            // is tapped. With none, the topmost view is clicked.
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            System.out.println("tap: " + tap);
            clickable.performClick();
            // The drawer the app then closes slides out in frames that are not drawn here: it is closed at once.
            if (inDrawer) closeDrawers(activity.getWindow().getDecorView());
            run();
            // What the tap started: a page in the browser, or one of the app's activities.
            // A sign-in hands its page over after a background check: a start is waited for up to 2 s.
            Intent next = null;
            for (int wait = 0; next == null && wait < 20; wait++) {
                if (wait > 0) {
                    android.os.SystemClock.sleep(100);
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                // Every started intent is drained. A web page wins over an activity; otherwise the
                // first activity started is kept.
                for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                    boolean page = started.getData() != null && String.valueOf(started.getData().getScheme()).startsWith("http");
                    if (page || (next == null && started.getComponent() != null)) next = started;
                }
            }
            if (next != null && next.getComponent() == null && oauth != null && next.getData() != null
                    && Intent.ACTION_VIEW.equals(next.getAction()) && String.valueOf(next.getData().getScheme()).startsWith("http")) {
                // The browser's part: the sign-in page is approved at once and its redirect comes back as the app's link.
                String redirect = oauth.browse(next.getDataString());
                // The authorization code is masked in the printed redirect.
                System.out.println("browser: " + next.getData().getPath() + " -> " + redirect.replaceAll("code=[^&]*", "code=..."));
                // The main screen is singleTask: the link reaches the running one.
                current.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
                // The app's "Signing in…" shows while the code is exchanged over the network.
                android.app.Dialog signingIn = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // This waits at most 150 × 100 ms = 15 s. It stops at once if no dialog is
                // showing.
                for (int i = 0; i < 150 && signingIn != null && signingIn.isShowing(); i++) {
                    android.os.SystemClock.sleep(100);
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                run();
                // The activity stays the same one; the redirect went to it.
                continue;
            }
            if (next != null && next.getComponent() != null) activity = launch(next);
        }
        // what the last tap started on background threads (a download, a listing) posts back meanwhile
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000);
            run();
        }
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) {
            System.out.println("dialog:");
            for (String text : texts(shown.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
        }
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  dialog: " + text);
        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360 dp × 2 (xhdpi) = 720 px wide. A decor view of zero size would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png.getAbsolutePath());
    }

    /** The activity on screen. */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> current;

    // Class.forName needs an explicit component; an intent without one throws here. setup() takes
    // the activity through create, start, resume and visible.
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup();
        Activity activity = current.get();
        run();
        return activity;
    }

    // This idles 4 s of the looper's clock, then 20 rounds of 50 ms real sleep and 100 ms of
    // looper time. That is about 1 s of real time for background threads to post back.
    private static void run() {
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // work the app hands to background threads (queries, page renders) posts back meanwhile
        for (int i = 0; i < 20; i++) {
            android.os.SystemClock.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The device's media store, the host's part: every file under the folder (by its path there,
     * e.g. Download/DrasaBex/notes.html) is a row. A folder that does not exist yet is made with
     * exports made for the purpose: a two-page PDF, a picture, an HTML and a text file.
     */
    private static void mediaStore(File folder) throws Exception {
        if (!folder.exists()) {
            write(new File(folder, "Download/DrasaBex/Sample.pdf"), com.drasabex.app.host.TestFiles.pdf("Page one", "Page two"));
            write(new File(folder, "Pictures/DrasaBex/Sample.png"), com.drasabex.app.host.TestFiles.png(480, 320, 0xFF3F51B5));
            write(new File(folder, "Download/DrasaBex/Sample.md.html"), "<html><body><h1>Sample</h1><p>Exported page.</p></body></html>".getBytes("UTF-8"));
            write(new File(folder, "Download/DrasaBex/Sample.txt"), "Sample\nExported text.\n".getBytes("UTF-8"));
        }
        com.drasabex.app.host.MediaStoreStandIn.register(folder.getAbsoluteFile()).scan();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // The result of mkdirs is ignored. If the folder could not be made, opening the stream
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    // Depth first: the first EditText found in child order is returned.
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // Depth first: the first DrawerLayout found is returned.
    private static androidx.drawerlayout.widget.DrawerLayout drawer(View view) {
        if (view instanceof androidx.drawerlayout.widget.DrawerLayout) return (androidx.drawerlayout.widget.DrawerLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.drawerlayout.widget.DrawerLayout found = drawer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // The whole text must match exactly. An invisible or gone view hides its whole subtree, and
    // the first match depth first wins.
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        // Views faded to alpha 0, such as an overlay that has faded out, are skipped as if hidden.
        // Empty texts are not listed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    // Drawers are closed without animation. Children of a DrawerLayout are not searched further.
    private static void closeDrawers(View view) {
        if (view instanceof androidx.drawerlayout.widget.DrawerLayout) {
            androidx.drawerlayout.widget.DrawerLayout drawer = (androidx.drawerlayout.widget.DrawerLayout) view;
            if (drawer.isDrawerOpen(androidx.core.view.GravityCompat.START)) drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) closeDrawers(((ViewGroup) view).getChildAt(i));
        }
    }
}
