/*
 * Runs OneDrive sign-in and Graph access against `standIn`, which the tests use to answer the
 * browser step and the drive's requests. StarController builds the authorize intent and keeps the
 * PKCE verifier, and later the tokens, in the "onedrive_tokens_v2" preferences that the tests read
 * directly. The code taken from the redirect is exchanged for tokens before any drive call; after
 * that, OneDriveDownloader2 with a NetworkMonitor backs the children loader, text fetcher,
 * downloader, search and metadata classes. Files written under "onedrive/" are what the listings
 * then show. One test shifts the stored token timestamp to force a refresh, and RetryPolicy is
 * checked on its own with thrown IOExceptions.
 */
package com.drasabex.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cloud.NetworkMonitor;
import app.cloud.OneDriveChildrenLoader;
import app.cloud.OneDriveDownloader;
import app.cloud.OneDriveDownloader2;
import app.cloud.OneDriveTextFetcher;
import app.cloud.OneDriveTokenStore;
import app.cloud.RetryPolicy;
import app.cloud.StarController;
import kotlin.coroutines.Continuation;

/** OneDrive: PKCE sign-in through the browser's redirect, then the drive's folders. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest extends OAuthTestBase {
    /**
     * The same preferences file that OneDriveTokenStore writes, read directly to see what was
     * saved or removed.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("onedrive_tokens_v2", 0);
    }

    private List<String> list(StarController auth, String folder) throws Exception {
        OneDriveDownloader2 client = new OneDriveDownloader2(auth, new NetworkMonitor(context));
        // `run` hands the continuation to the suspend call and returns its result, which lets Java
        // tests wait on the Kotlin calls.
        List<FileInfo> files = run((scope, cont) -> new OneDriveChildrenLoader(client, folder).load((Continuation) cont));
        List<String> names = new ArrayList<>();
        for (FileInfo f : files) names.add(f.getName() + (f.isDirectory() ? "/" : "") + " " + f.getUri());
        return names;
    }

    /**
     * Signs in without the UI: the authorize URL goes to standIn.browse, the "code" parameter is
     * read from the redirect it returns, and that code is exchanged, leaving the returned
     * controller with tokens.
     */
    private StarController signIn() throws Exception {
        StarController auth = new StarController(new OneDriveTokenStore(context));
        Intent browser = run((scope, cont) -> auth.buildOpenIntent((Continuation) cont));
        String code = Uri.parse(standIn.browse(browser.getData().toString())).getQueryParameter("code");
        run((scope, cont) -> auth.exchangeToken(code, (Continuation) cont));
        return auth;
    }

    @Test
    public void signInThroughRedirectThenBrowseFolders() throws Exception {
        file("onedrive/welcome.md", "# Welcome");
        // A text file is seeded only to show that files which are neither Markdown nor media are
        // left out of the listing.
        file("onedrive/todo.txt", "not shown");
        file("onedrive/Notes/readme.md", "# Notes");
        file("onedrive/Notes/pic.png", "png");
        // The main screen has to be running so that the deep link below has an activity to deliver
        // to.
        ActivityController<MainActivity> main = startMain();

        // The sign-in opens Microsoft's authorize page with a PKCE S256 challenge; the verifier waits in the store.
        StarController auth = new StarController(new OneDriveTokenStore(context));
        Intent browser = run((scope, cont) -> auth.buildOpenIntent((Continuation) cont));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri url = browser.getData();
        assertEquals("/consumers/oauth2/v2.0/authorize", url.getPath());
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        assertEquals("drasabex://onedrive-auth", url.getQueryParameter("redirect_uri"));
        // The verifier is stored before the browser opens; it is checked again after the exchange,
        // where it has to be gone.
        assertNotNull(prefs().getString("onedrive_code_verifier", null));

        // The user approves; the browser's redirect comes back to the main screen as its deep link.
        String redirect = standIn.browse(url.toString());
        assertTrue(redirect, redirect.startsWith("drasabex://onedrive-auth?code="));
        deepLink(main, redirect);
        // Both the stored token and the closed sign-in dialog are required; the null latest toast
        // then shows that no error message was displayed.
        waitFor(() -> prefs().getString("onedrive_access_token", null) != null && signInDialogClosed());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(prefs().getString("onedrive_refresh_token", null));
        assertNull(prefs().getString("onedrive_code_verifier", null));
        assertTrue(run((scope, cont) -> auth.refreshStarred((Continuation) cont)));

        // Folders first, then Markdown and media; other files are not listed.
        assertEquals(Arrays.asList("Notes/ onedrive:///Notes", "welcome.md onedrive:///welcome.md"), list(auth, "/"));
        assertEquals(Arrays.asList("pic.png onedrive:///Notes/pic.png", "readme.md onedrive:///Notes/readme.md"), list(auth, "/Notes"));
    }

    /** From the start: the browser's OneDrive prompt, the redirect, the drive's folders, its search, a document. */
    @Test
    public void signInFromTheBrowserThenBrowseSearchAndOpen() throws Exception {
        file("onedrive/welcome.md", "# Welcome");
        file("onedrive/My Notes/read me.md", "# Read me");
        file("onedrive/My Notes/pic.png", "PNG bytes");
        ActivityController<MainActivity> main = startMain();
        com.drasabex.app.ui.FileBrowserFragment browser = signInFromBrowser(main, com.drasabex.app.R.id.nav_onedrive);
        // The folder name with a space appears unchanged, and it is listed ahead of the Markdown
        // file.
        waitFor(() -> rows(browser).equals(Arrays.asList("My Notes", "welcome.md")));
        tap(browser, "My Notes");
        waitFor(() -> rows(browser).containsAll(Arrays.asList("pic.png", "read me.md")));

        // A picture goes to the media viewer as a local copy of Graph's content.
        androidx.navigation.NavController nav = ((androidx.navigation.fragment.NavHostFragment) main.get().getSupportFragmentManager()
                .findFragmentById(com.drasabex.app.R.id.nav_host_fragment)).getNavController();
        tap(browser, "pic.png");
        waitFor(() -> nav.getCurrentDestination().getId() == com.drasabex.app.R.id.mediaViewerFragment);
        // The media viewer receives a file URI; its path is the local copy, and reading it back
        // proves the content was downloaded.
        File copy = new File(Uri.parse(nav.getCurrentBackStackEntry().getArguments().getString("file_uri")).getPath());
        assertEquals("PNG bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        nav.popBackStack();
        // Going back recreates the browser's view, so the wait covers both the view and its rows.
        waitFor(() -> browser.getView() != null && rows(browser).contains("read me.md"));

        // The toolbar's search asks Graph across the drive.
        browser.binding.toolbar.getMenu().performIdentifierAction(com.drasabex.app.R.id.action_search, 0);
        // The latest dialog is the search prompt; its EditText is the first child of the dialog's
        // custom view.
        androidx.appcompat.app.AlertDialog search = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ((android.view.ViewGroup) search.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("read");
        search.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(browser).equals(Arrays.asList("read me.md")));
        tap(browser, "read me.md");
        // Tapping the search hit opens the document, and the viewer's page holds its raw Markdown
        // text.
        assertTrue(page(main.get()).contains("# Read me"));
    }

    /** Throws a checked exception from a Java lambda, as the app's Kotlin calls can. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> Object fails(Exception e) throws E {
        // Because of erasure the cast is not checked at runtime, so a checked exception leaves a
        // lambda whose interface declares none; callers pick RuntimeException for E.
        throw (E) e;
    }

    /** The calls' retry: a dropped connection names port 443 and is tried again; an API error (404) is not. */
    @Test
    public void transientFailuresAreRetriedButClientErrorsAreNot() throws Exception {
        RetryPolicy retry = new RetryPolicy();
        // An array holds the call count because a lambda can change an array element but not an
        // ordinary local.
        int[] calls = {0};
        // The first call throws a connection IOException naming port 443; the second returns
        // "listed", which the retry hands back as the result.
        String listed = run((scope, cont) -> retry.retryWithBackoff(3, 1L, 1L, 2.0, c -> ++calls[0] == 1
                ? OneDriveTest.<RuntimeException>fails(new IOException("Failed to connect to graph.microsoft.com/20.190.151.68:443"))
                : "listed", (Continuation) cont));
        assertEquals("listed", listed);
        calls[0] = 0;
        // A 404 API error is thrown at once, and the count of exactly one call shows there was no
        // second attempt.
        assertThrows(IOException.class, () -> run((scope, cont) -> retry.retryWithBackoff(3, 1L, 1L, 2.0, c -> {
            calls[0]++;
            return OneDriveTest.<RuntimeException>fails(new IOException("OneDrive API error (404): {\n  \"error\": {\"code\": \"itemNotFound\"}\n}"));
        }, (Continuation) cont)));
        assertEquals(1, calls[0]);
    }

    @Test
    public void expiredTokenIsRefusedUntilRefreshed() throws Exception {
        file("onedrive/a.md", "a");
        StarController auth = signIn();
        String first = prefs().getString("onedrive_access_token", null);
        String firstRefresh = prefs().getString("onedrive_refresh_token", null);

        // The server now refuses the current access token, while the stored timestamp still makes
        // it look fresh, so the app sends it and receives a 401.
        standIn.expireAccessTokens();
        try {
            list(auth, "/");
            fail("an expired token was accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("OneDrive API error (401)"));
        }

        // 55 minutes after it was saved the token counts as expired, and the next call refreshes it.
        prefs().edit().putLong("onedrive_token_timestamp", System.currentTimeMillis() - 3_300_000L).commit();
        assertEquals(Arrays.asList("a.md onedrive:///a.md"), list(auth, "/"));
        assertNotEquals(first, prefs().getString("onedrive_access_token", null));
        // The refresh replaces both tokens; the old refresh token is not kept.
        assertNotEquals(firstRefresh, prefs().getString("onedrive_refresh_token", null));

        // Signed out: the tokens are gone and nothing is listed.
        run((scope, cont) -> auth.clearStarred((Continuation) cont));
        assertNull(prefs().getString("onedrive_access_token", null));
        try {
            list(auth, "/");
            fail("listed while signed out");
        } catch (IOException e) {
            // Once the tokens are cleared, the listing fails with this message instead of sending
            // an unauthenticated request.
            assertEquals("Not authenticated with OneDrive", e.getMessage());
        }
    }

    @Test
    public void contentComesThroughItsRedirectWithoutTheToken() throws Exception {
        file("onedrive/My Notes/read me.md", "# Read me\n![pic](pic.png)");
        file("onedrive/My Notes/pic.png", "PNG bytes");
        file("onedrive/other.md", "nothing about it");
        StarController auth = signIn();
        OneDriveDownloader2 client = new OneDriveDownloader2(auth, new NetworkMonitor(context));
        // The recorded requests from sign-in are cleared, so the list below contains only the
        // fetch and download calls.
        standIn.requests.clear();

        String text = run((scope, cont) -> new OneDriveTextFetcher(client, "/My Notes/read me.md").fetch((Continuation) cont));
        assertEquals("# Read me\n![pic](pic.png)", text);
        File media = tmp.newFile("pic.png");
        run((scope, cont) -> new OneDriveDownloader(client, "/My Notes/pic.png", media).download((Continuation) cont));
        assertEquals("PNG bytes", new String(Files.readAllBytes(media.toPath()), StandardCharsets.UTF_8));
        // Graph is asked with the token; the download link it redirects to is fetched without it.
        assertEquals(Arrays.asList(
                "GET /v1.0/me/drive/root:/My%20Notes/read%20me.md:/content [auth]",
                "GET /download/My+Notes%2Fread+me.md",
                "GET /v1.0/me/drive/root:/My%20Notes/pic.png:/content [auth]",
                "GET /download/My+Notes%2Fpic.png"), standIn.requests);

        // Search finds names and Markdown text, folders first.
        List<FileInfo> found = run((scope, cont) -> new app.cloud.OneDriveSearchRequest(client, "read", 50).search((Continuation) cont));
        List<String> names = new ArrayList<>();
        for (FileInfo f : found) names.add(f.getName() + " " + f.getPath());
        assertEquals(Arrays.asList("read me.md /My Notes/read me.md"), names);

        app.cloud.OneDriveFileMetadata meta = run((scope, cont) ->
                new app.cloud.OneDriveMetadataLoader(client, "My Notes/read me.md").load((Continuation) cont));
        assertEquals("/My Notes/read me.md", meta.path);
        // 25 is the byte length of the Markdown text: "# Read me" is 9, the newline 1, and
        // "![pic](pic.png)" 15.
        assertEquals(25, meta.size);
    }

    @Test
    public void redirectStartingTheAppSignsIn() throws Exception {
        StarController auth = new StarController(new OneDriveTokenStore(context));
        Intent browser = run((scope, cont) -> auth.buildOpenIntent((Continuation) cont));
        String redirect = standIn.browse(browser.getData().toString());

        // The app was not running: the redirect starts the main screen.
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get();
        waitFor(() -> prefs().getString("onedrive_access_token", null) != null && signInDialogClosed());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The redirect counts as handled, so no external link is left waiting.
        assertTrue(!main.externalLinkPending);
        assertTrue(run((scope, cont) -> auth.refreshStarred((Continuation) cont)));
    }
}
