package com.drasabex.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import app.cloud.DropboxTokenStore;
import kotlin.coroutines.Continuation;

/** J31 and J5 for Dropbox: PKCE sign-in through the browser's redirect, refresh and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest extends OAuthTestBase {
    private SharedPreferences prefs() throws Exception {
        return new DropboxTokenStore(context).prefs;
    }

    private Uri authorizeUrl(AuthFlow auth) throws Exception {
        Intent browser = run((scope, cont) -> auth.createViewIntent((Continuation) cont));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getData();
    }

    @Test
    public void signInThroughRedirect() throws Exception {
        ActivityController<MainActivity> main = startMain();
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        assertFalse(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));

        Uri url = authorizeUrl(auth);
        assertEquals("/oauth2/authorize", url.getPath());
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        assertEquals("offline", url.getQueryParameter("token_access_type"));
        // The authorize URL names the redirect the manifest handles, the one the exchange sends too.
        assertEquals("drasabex://dropbox-auth", url.getQueryParameter("redirect_uri"));
        assertNotNull(prefs().getString("dropbox_code_verifier", null));

        String redirect = standIn.browse(url.toString());
        assertTrue(redirect, redirect.startsWith("drasabex://dropbox-auth?code="));
        deepLink(main, redirect);
        waitFor(this::signInDialogClosed);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(prefs().getString("dropbox_access_token", null));
        assertEquals("dbid:standin", prefs().getString("dropbox_account_id", null));
        assertNull(prefs().getString("dropbox_code_verifier", null));
        assertTrue(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));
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
        assertEquals(first, run((scope, cont) -> auth.getAccessToken((Continuation) cont)));
        prefs().edit().putLong("dropbox_token_timestamp", System.currentTimeMillis() - 3_400_000L).commit();
        String renewed = run((scope, cont) -> auth.getAccessToken((Continuation) cont));
        assertNotEquals(first, renewed);
        assertTrue(standIn.accepts(renewed));
        assertFalse(standIn.accepts(first));
        assertEquals(refresh, prefs().getString("dropbox_refresh_token", null));

        run((scope, cont) -> auth.signOut((Continuation) cont));
        assertNull(prefs().getString("dropbox_access_token", null));
        assertFalse(run((scope, cont) -> auth.updateSignedIn((Continuation) cont)));
    }
}
