/*
 * Exercises Dropbox support end to end against the OAuthTestBase server: AuthFlow's PKCE sign-in
 * with the verifier kept in DropboxTokenStore's prefs, token refresh and sign-out, folder listing,
 * reading, downloading and metadata through DropboxHttpClient, and the browser fragment's
 * navigation and image serving inside MainActivity. Files the account holds are written under
 * tmp's dropbox folder before a test acts. The order matters: an authorize URL must be built,
 * which stores the verifier, before its redirect is delivered, and the stored tokens are what the
 * client calls and the later checks read.
 */
package com.drasabex.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.drasabex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.cloud.AuthFlow;
import app.cloud.DropboxDownloader;
import app.cloud.DropboxFileMetadata;
import app.cloud.DropboxFolderLoader;
import app.cloud.DropboxHttpClient;
import app.cloud.DropboxMetadataFetcher;
import app.cloud.DropboxReadText;
import app.cloud.DropboxTokenStore;
import app.cloud.ItemLoaderFunctionKt;
import app.cloud.NetworkMonitor;
import com.drasabex.app.data.FileInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

/** Dropbox: PKCE sign-in through the browser's redirect, refresh and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest extends OAuthTestBase {
    /**
     * Reading the store's own SharedPreferences lets tests check the token, verifier and account
     * keys directly.
     */
    private SharedPreferences prefs() throws Exception {
        return new DropboxTokenStore(context).prefs;
    }

    /**
     * Building the intent also stores a new code verifier, so each call replaces the verifier of
     * any earlier sign-in.
     */
    private Uri authorizeUrl(AuthFlow auth) throws Exception {
        Intent browser = run((scope, cont) -> auth.createViewIntent((Continuation) cont));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getData();
    }

    /**
     * Each FileInfo becomes "name uri", so a whole listing, order included, compares in one
     * assert.
     */
    private List<String> list(DropboxHttpClient client, String folder) throws Exception {
        List<FileInfo> files = run((scope, cont) -> ItemLoaderFunctionKt.ItemLoaderFunction(client, folder, (Continuation) cont));
        List<String> names = new ArrayList<>();
        for (FileInfo f : files) names.add(f.getName() + " " + f.getUri());
        return names;
    }

    @Test
    public void signInThroughRedirectThenBrowseAndOpen() throws Exception {
        file("dropbox/welcome.md", "# Welcome");
        // a.txt is there to show that plain text files are left out of the listing, while c.pdf is
        // listed.
        file("dropbox/a.txt", "not listed");
        file("dropbox/b.md", "b");
        file("dropbox/c.pdf", "%PDF");
        file("dropbox/Notes/readme.md", "# Notes\n![pic](img/pic.png)");
        file("dropbox/Notes/img/pic.png", "PNG bytes");
        ActivityController<MainActivity> main = startMain();
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        assertFalse(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));

        Uri url = authorizeUrl(auth);
        assertEquals("/oauth2/authorize", url.getPath());
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        // offline access asks Dropbox for a refresh token, which the refresh test below relies on.
        assertEquals("offline", url.getQueryParameter("token_access_type"));
        // The authorize URL names the redirect the manifest handles, the one the exchange sends too.
        assertEquals("drasabex://dropbox-auth", url.getQueryParameter("redirect_uri"));
        // The verifier has to outlive the browser trip, since the exchange sends it with the code.
        assertNotNull(prefs().getString("dropbox_code_verifier", null));

        String redirect = standIn.browse(url.toString());
        assertTrue(redirect, redirect.startsWith("drasabex://dropbox-auth?code="));
        // Delivering the redirect to the activity is what triggers the token exchange; the sign-in
        // dialog closes when it ends.
        deepLink(main, redirect);
        waitFor(this::signInDialogClosed);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(prefs().getString("dropbox_access_token", null));
        assertEquals("dbid:standin", prefs().getString("dropbox_account_id", null));
        // The verifier is cleared once the exchange has used it.
        assertNull(prefs().getString("dropbox_code_verifier", null));
        assertTrue(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));

        // The folders, page after page; folders first, then Markdown and media.
        DropboxHttpClient client = new DropboxHttpClient(auth, new NetworkMonitor(context));
        assertEquals(Arrays.asList("Notes dropbox://folder/Notes", "b.md dropbox://file/b.md", "c.pdf dropbox://file/c.pdf",
                "welcome.md dropbox://file/welcome.md"), list(client, ""));
        assertEquals(Arrays.asList("img dropbox://folder/Notes/img", "readme.md dropbox://file/Notes/readme.md"), list(client, "/Notes"));

        // The document, its image and its details.
        assertEquals("# Notes\n![pic](img/pic.png)",
                run((scope, cont) -> new DropboxReadText(client, "/Notes/readme.md").readText((Continuation) cont)));
        File media = tmp.newFile("pic.png");
        run((scope, cont) -> new DropboxDownloader(client, "Notes/img/pic.png", media).download((Continuation) cont));
        assertEquals("PNG bytes", new String(Files.readAllBytes(media.toPath()), StandardCharsets.UTF_8));
        // A name beyond ASCII travels in the header escaped, for reading and for downloading
        file("dropbox/Notes/\u0141\u00f3d\u017a.md", "# \u0141\u00f3d\u017a");
        assertEquals("# \u0141\u00f3d\u017a", run((scope, cont) -> new DropboxReadText(client, "/Notes/\u0141\u00f3d\u017a.md").readText((Continuation) cont)));
        run((scope, cont) -> new DropboxDownloader(client, "Notes/\u0141\u00f3d\u017a.md", media).download((Continuation) cont));
        assertEquals("# \u0141\u00f3d\u017a", new String(Files.readAllBytes(media.toPath()), StandardCharsets.UTF_8));
        // The metadata path comes back with a leading slash, and the size is the byte length of
        // the text: "# Notes\n" is 8 bytes and "![pic](img/pic.png)" 19, 27 in all.
        DropboxFileMetadata meta = run((scope, cont) -> new DropboxMetadataFetcher(client, "Notes/readme.md").fetch((Continuation) cont));
        assertEquals("/Notes/readme.md", meta.path);
        assertEquals(27, meta.size);
    }

    /** From the start: the browser's Dropbox prompt, the redirect, its folders, a document with its image. */
    @Test
    public void signInFromTheBrowserThenBrowseAndOpenWithItsImage() throws Exception {
        file("dropbox/welcome.md", "# Welcome");
        file("dropbox/Notes/readme.md", "# Notes\n![pic](img/pic.png)");
        file("dropbox/Notes/img/pic.png", "PNG bytes");
        ActivityController<MainActivity> main = startMain();
        com.drasabex.app.ui.FileBrowserFragment browser = signInFromBrowser(main, com.drasabex.app.R.id.nav_dropbox);
        // The top level lists the folder and the Markdown file, nothing else.
        waitFor(() -> rows(browser).equals(Arrays.asList("Notes", "welcome.md")));

        tap(browser, "Notes");
        waitFor(() -> rows(browser).contains("img"));
        tap(browser, "img");
        // The trail and a last row named after the parent lead back up; Back goes up, then leaves at the top.
        waitFor(() -> rows(browser).equals(Arrays.asList("pic.png", "Notes")));
        assertEquals(Arrays.asList("Dropbox", "Notes", "img"), browser.binding.breadcrumbView.path);
        main.get().getOnBackPressedDispatcher().onBackPressed();
        // Back from img lands in Notes, whose last row "Dropbox" names the top level.
        waitFor(() -> rows(browser).equals(Arrays.asList("img", "readme.md", "Dropbox")));
        main.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> rows(browser).equals(Arrays.asList("Notes", "welcome.md")));
        main.get().getOnBackPressedDispatcher().onBackPressed();
        // At the top Back has nowhere to go and finishes the activity.
        assertTrue(main.get().isFinishing());
        tap(browser, "Notes");
        waitFor(() -> rows(browser).contains("readme.md"));
        tap(browser, "readme.md");
        // The page holds the document's text (its slashes escaped in the script).
        String page = page(main.get()).replace("\\/", "/");
        assertTrue(page, page.contains("# Notes"));
        // Its image is asked for through drasabex-image:// and served from Dropbox.
        assertTrue(page, page.contains("drasabex-image://dropbox/Notes/img/pic.png"));
        assertEquals("PNG bytes", served(main.get(), "drasabex-image://dropbox/Notes/img/pic.png"));

        // Settings' sign-out, confirmed: the tokens are gone.
        main.get().binding.navigationView.getMenu().performIdentifierAction(com.drasabex.app.R.id.nav_settings, 0);
        waitFor(() -> settings(main.get()) != null);
        settings(main.get()).findPreference("dropbox_sign_out").performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        SharedPreferences tokens = prefs();
        // Clearing happens after the click returns, so the test waits for the token to disappear.
        waitFor(() -> tokens.getString("dropbox_access_token", null) == null);
    }

    @SuppressWarnings("unchecked")
    private String listingError(DropboxHttpClient client, String folder) throws Exception {
        try {
            run((scope, cont) -> DropboxFolderLoader.INSTANCE.retryDefault(
                    (Function1) c -> ItemLoaderFunctionKt.ItemLoaderFunction(client, folder, (Continuation) c), (Continuation) cont));
            // fail throws an AssertionError, which catch (Exception) does not catch, so a listing
            // that succeeds fails the test.
            fail("listed " + folder);
            return null;
        } catch (Exception e) {
            return DropboxFolderLoader.INSTANCE.describeError(e);
        }
    }

    @Test
    public void listingErrorsAreToldAsTheUserSeesThem() throws Exception {
        file("dropbox/a.md", "a");
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        String code = Uri.parse(standIn.browse(authorizeUrl(auth).toString())).getQueryParameter("code");
        run((scope, cont) -> new app.cloud.DropboxTokenExchange(auth, code).invoke((Continuation) cont));
        DropboxHttpClient client = new DropboxHttpClient(auth, new NetworkMonitor(context));

        // A folder the account does not have produces the path-error message.
        assertEquals("Conflict or path error. The file might have been moved.", listingError(client, "/gone"));
        standIn.expireAccessTokens();
        // The stored token still looks fresh by its timestamp, so it is sent unrefreshed, refused,
        // and described as an authentication failure.
        assertEquals("Authentication failed. Your Dropbox token may be invalid or expired.", listingError(client, "/"));
    }

    @Test
    public void verifierOfAnotherSignInIsRefused() throws Exception {
        ActivityController<MainActivity> main = startMain();
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        String firstRedirect = standIn.browse(authorizeUrl(auth).toString());
        // A second sign-in starts before the first comes back: its verifier replaces the first one.
        authorizeUrl(auth);

        deepLink(main, firstRedirect);
        waitFor(() -> "Dropbox authentication failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getString("dropbox_access_token", null));
        assertFalse(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));
    }

    @Test
    public void expiredTokenIsRefreshedThenSignOutClearsIt() throws Exception {
        ActivityController<MainActivity> main = startMain();
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        deepLink(main, standIn.browse(authorizeUrl(auth).toString()));
        waitFor(() -> {
            try { return prefs().getString("dropbox_access_token", null) != null; } catch (Exception e) { throw new AssertionError(e); }
        });
        String first = prefs().getString("dropbox_access_token", null);
        String refresh = prefs().getString("dropbox_refresh_token", null);

        // Within five minutes of its end the token counts as expired; the next use refreshes it.
        standIn.expireAccessTokens();
        // The server refusing the token does not trigger a refresh on its own: the check goes by
        // the stored timestamp, which is still recent here.
        assertEquals(first, run((scope, cont) -> auth.getAccessToken((Continuation) cont)));
        // Moving the timestamp 3,400,000 ms (56 minutes 40 seconds) back brings it inside the
        // five-minute margin before the token's end, so the next call refreshes.
        prefs().edit().putLong("dropbox_token_timestamp", System.currentTimeMillis() - 3_400_000L).commit();
        String renewed = run((scope, cont) -> auth.getAccessToken((Continuation) cont));
        assertNotEquals(first, renewed);
        assertTrue(standIn.accepts(renewed));
        assertFalse(standIn.accepts(first));
        // The refresh token survives the refresh unchanged and stays usable for later ones.
        assertEquals(refresh, prefs().getString("dropbox_refresh_token", null));

        run((scope, cont) -> auth.signOut((Continuation) cont));
        assertNull(prefs().getString("dropbox_access_token", null));
        // After sign-out the flow reports not signed in.
        assertFalse(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));
    }
}
