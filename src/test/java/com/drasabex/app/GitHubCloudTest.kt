/*
 * Checks GitHub sign-in through the device flow, and the GitHubRepository built on it, against
 * files that setUp writes under a temporary folder and that CloudHost.start then serves. Each test
 * gets a GitHubAuthManager over a GitHubTokenStore. Running GitHubDevicePoller fills that store,
 * and the repository, the client and the screens read their token from it, so a test signs in
 * before it lists or reads anything. The standIn handle lets a test change how the host answers
 * polls and read back what it answered. One test drives the real screens through CloudScreens; the
 * others call the classes directly.
 */
package com.drasabex.app

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.calendar.style.CalendarItemStyle
import app.cloud.CloudCache
import app.cloud.GitHubAuthManager
import app.cloud.GitHubClient
import app.cloud.GitHubDevicePoller
import app.cloud.GitHubRepository
import app.cloud.GitHubTokenStore
import app.cloud.NetworkMonitor
import app.cloud.RequestRateLimiter
import com.drasabex.app.data.FileInfo
import com.drasabex.app.host.CloudHost
import com.drasabex.app.host.CloudStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import android.content.ClipboardManager
import android.webkit.WebView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.drasabex.app.ui.DocumentViewerFragment
import app.ui.tasks.FileBrowserCallbacks
import app.ui.tasks.SettingsFragment
import androidx.preference.Preference
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog

/** GitHub sign-in (device flow), repositories, browse, read, search, media and sign-out, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class GitHubCloudTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so files written
     * by one test never show up in another.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Both lateinit fields are set in setUp, before every test.
     */
    private lateinit var standIn: CloudStandIn
    private lateinit var auth: GitHubAuthManager

    @Before
    fun setUp() {
        val root = tmp.newFolder("cloud")
        // Creating the parent folders first lets one call write a file several levels deep.
        fun file(path: String, text: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }
        // The README links its picture by a relative path; the screen test later expects that link
        // rewritten to a raw.githubusercontent.com address.
        file("github/standin-user/notes/README.md", "# Notes\n\n![diagram](docs/img.png)\n")
        file("github/standin-user/notes/docs/guide.md", "# Guide\n\nRead me first.\n")
        // Four bytes are written, which is the length the openStream check expects for the local
        // copy.
        File(root, "github/standin-user/notes/docs/img.png").writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        File(root, "github/standin-user/notes/docs/images").mkdirs()
        // The copy gives docs a subfolder two levels below the repository, for the nested-folder
        // walk in the screen test.
        File(root, "github/standin-user/notes/docs/img.png").copyTo(File(root, "github/standin-user/notes/docs/images/owl.png"))
        // An unsupported file type, so the listings can show that it is left out.
        file("github/standin-user/notes/build.gradle", "plugins {}\n")
        // Both this description and flow.md mention mermaid, and repo.search("mermaid") is
        // expected to return only the diagrams repository.
        file("github/standin-user/diagrams/.description", "Mermaid samples")
        file("github/standin-user/diagrams/flow.md", "```mermaid\ngraph TD; A-->B\n```\n")
        standIn = CloudHost.start(context, root)
        // A single manager is shared by the test and by every repository() it builds, so signing
        // in or out through it changes what they all see.
        auth = GitHubAuthManager(GitHubTokenStore(context))
    }

    /**
     * Builds a new repository on each call, so after sign-out nothing held by an earlier instance
     * can answer the listing.
     */
    private fun repository() = GitHubRepository(
        context, auth, GitHubClient(auth, RequestRateLimiter(), NetworkMonitor(context)), CloudCache(context, 50, 4), CalendarItemStyle()
    )

    /**
     * Returns what the poller returns: true once a token is granted, and false when the code
     * expires or is denied, as the expiry test shows.
     */
    private fun signIn(): Boolean = runBlocking {
        val code = auth.requestDeviceCode()
        GitHubDevicePoller(code.expiresIn, code.interval, auth, code.deviceCode).run()
    }

    /**
     * getOrThrow makes a failed listing end the test with its own exception instead of an empty
     * list.
     */
    private fun names(list: Result<List<FileInfo>>) = list.getOrThrow().map { it.name }

    @Test
    fun signInListBrowseReadSearchAndSignOut() = runBlocking {
        val code = auth.requestDeviceCode()
        // A user code looks like 1A2B-3C4D: four uppercase hex digits, a hyphen, then four more.
        assertTrue(code.userCode.matches(Regex("[0-9A-F]{4}-[0-9A-F]{4}")))
        assertEquals("https://github.com/login/device", code.verificationUri)
        // The poller keeps polling until it gets an answer, so by the next line the token is
        // already stored.
        assertTrue(GitHubDevicePoller(code.expiresIn, code.interval, auth, code.deviceCode).run())
        assertTrue(auth.checkSignedIn())
        // loadSession returns the signed-in login name.
        assertEquals("standin-user", auth.loadSession())

        val repo = repository()
        // The order of the repositories is not checked, so the names are sorted before the
        // comparison.
        assertEquals(listOf("diagrams", "notes"), names(repo.listMarkdownFiles(Uri.parse("github://repos"))).sorted())
        // Folders and supported files only: build.gradle is left out.
        assertEquals(listOf("docs", "README.md"), names(repo.listMarkdownFiles(Uri.parse("github://repo/standin-user/notes"))))
        // Folders come before files, and files are listed by name: images, then guide.md and
        // img.png.
        assertEquals(listOf("images", "guide.md", "img.png"), names(repo.listFolder(Uri.parse("github://repo/standin-user/notes/tree/docs")) as Result<List<FileInfo>>))
        assertEquals("# Guide\n\nRead me first.\n", repo.readFile(Uri.parse("github://file/standin-user/notes/docs/guide.md")).getOrThrow())

        // A bare client, so that searchInRepo's raw result paths can be checked without the
        // repository's mapping.
        val client = GitHubClient(auth, RequestRateLimiter(), NetworkMonitor(context))
        assertEquals(listOf("diagrams"), names(repo.search("mermaid")))
        // GUIDE still finds docs/guide.md, so the in-repository search ignores case; the result
        // keeps the path from the repository root.
        assertEquals(listOf("docs/guide.md"), client.searchInRepo("standin-user", "notes", "GUIDE").map { it.path })
        // single() fails if the search finds nothing or finds more than one file.
        val found = repo.searchRepoFiles("standin-user", "notes", "guide").getOrThrow().single()
        assertEquals(Uri.parse("github://file/standin-user/notes/docs/guide.md"), found.uri)
        // The size is the byte length of the guide's text: "# Guide" is 7 bytes, two newlines make
        // 9, "Read me first." brings it to 23, and the last newline makes 24.
        assertEquals(24L, repo.getFileInfo(found.uri).getOrThrow().size)

        // For media, openStream returns a Uri of a local file copy rather than the text.
        val image = repo.openStream(Uri.parse("github://file/standin-user/notes/docs/img.png")) as Result<Uri>
        assertEquals(4L, File(image.getOrThrow().path!!).length())
        // The media client's token goes to GitHub's raw host, not to a picture hosted elsewhere
        var sent: String? = null
        // A network interceptor records the Authorization header of every request it sees, or null
        // when there is none.
        val media = repo.getOkHttpClient().newBuilder().addNetworkInterceptor { chain -> sent = chain.request().header("Authorization"); chain.proceed(chain.request()) }.build()
        media.newCall(okhttp3.Request.Builder().url("https://raw.githubusercontent.com/standin-user/notes/HEAD/docs/img.png").build()).execute().close()
        assertTrue(sent != null)
        // Each request overwrites sent, so the null here can only come from the gitlab.com
        // request.
        media.newCall(okhttp3.Request.Builder().url("https://gitlab.com/pictures/img.png").build()).execute().close()
        assertNull(sent)

        // Sign-out clears the stored token, so a new repository can no longer list anything.
        auth.signOut()
        assertFalse(auth.checkSignedIn())
        assertNull(auth.loadSession())
        assertTrue(repository().listMarkdownFiles(Uri.parse("github://repos")).isFailure)
    }

    @Test
    fun signInFromTheBrowserThenListBrowseSearchAndOpen() {
        // CloudScreens drives the real activity: the drawer, the dialogs, the browser rows, search
        // and navigation.
        val app = CloudScreens(context)
        app.drawer(R.id.nav_github)
        app.waitFor("the GitHub prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirming the prompt starts the device flow, which fills in the code dialog.
        app.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor("the device code") { app.dialog().findViewById<TextView>(R.id.authCode)?.text?.matches(Regex("[0-9A-F]{4}-[0-9A-F]{4}")) == true }
        val codeDialog = app.dialog()
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drains every activity that was started; generateSequence stops at the first null, so the
        // list holds each browser launch.
        val started = generateSequence { Shadows.shadowOf(app.activity).nextStartedActivity }.map { it.dataString }.toList()
        assertTrue(started.toString(), "https://github.com/login/device" in started)
        // The neutral button copies the shown code, and the clipboard must hold exactly the code's
        // text.
        codeDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals(codeDialog.findViewById<TextView>(R.id.authCode)!!.text.toString(), context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // Once the poll succeeds the repositories appear with no further input, and the code
        // dialog is dismissed by then.
        app.waitFor("the repositories") { app.rows() == listOf("diagrams", "notes") }
        assertFalse(codeDialog.isShowing)
        app.search("diag")
        app.waitFor("the repository search") { app.rows() == listOf("diagrams") }
        // Tapping the search banner ends the search and restores the full list.
        app.browser.binding.searchBanner.performClick()
        app.waitFor("the repositories again") { app.rows() == listOf("diagrams", "notes") }
        app.search("nomatch")
        // A search with no match shows the empty state and its message instead of rows.
        app.waitFor("no repository matching") { app.browser.binding.emptyStateView.visibility == View.VISIBLE && app.browser.binding.emptyMessageView.text.toString() == "No repositories match your search" }
        app.browser.binding.searchBanner.performClick()
        app.waitFor("the repositories after the empty search") { app.rows() == listOf("diagrams", "notes") }
        app.tap("notes")
        // Below the repositories a last row leads back up, named after them
        app.waitFor("the repository's files") { app.rows() == listOf("docs", "README.md", "GitHub") }
        app.tap("docs")
        // The last row leads up one level and is named after that level, here the repository.
        app.waitFor("the folder") { app.rows() == listOf("images", "guide.md", "img.png", "notes") }
        app.tap("images")
        // Two levels down, the whole path is listed; its picture opens in the media viewer
        app.waitFor("the nested folder") { app.rows() == listOf("owl.png", "docs") }
        app.tap("owl.png")
        app.waitFor("the media viewer") { app.nav.currentDestination?.id == R.id.mediaViewerFragment }
        // Going back from the media viewer returns to the same nested folder.
        app.nav.popBackStack()
        app.waitFor("the nested folder again") { app.rows() == listOf("owl.png", "docs") }
        app.tap("docs")
        app.waitFor("the folder again") { app.rows() == listOf("images", "guide.md", "img.png", "notes") }
        // Tapping the last row climbs one level each time: from docs back to the repository root.
        app.tap("notes")
        app.waitFor("the repository's files again") { app.rows() == listOf("docs", "README.md", "GitHub") }
        // Inside a repository the search ignores case and shows matches by file name only.
        app.search("GUIDE")
        app.waitFor("the search in the repository") { app.rows() == listOf("guide.md") }
        app.browser.binding.searchBanner.performClick()
        app.waitFor("the files again") { app.rows() == listOf("docs", "README.md", "GitHub") }

        app.tap("README.md")
        app.waitFor("the viewer") { app.nav.currentDestination?.id == R.id.documentViewerFragment }
        val host = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The viewer is the nav host's only child once navigation has completed.
        val webView: WebView = (host.childFragmentManager.fragments[0] as DocumentViewerFragment).binding.webView
        app.waitFor("the page") { Shadows.shadowOf(webView).lastLoadDataWithBaseURL != null }
        // The relative image is read from the repository
        val page = Shadows.shadowOf(webView).lastLoadDataWithBaseURL.data.replace("\\/", "/")
        assertTrue(page.contains("![diagram](https://raw.githubusercontent.com/standin-user/notes/HEAD/docs/img.png)"))

        // Signed out in Settings, a refresh finds nothing and the repositories ask for GitHub's sign-in again
        app.nav.popBackStack()
        app.drawer(R.id.nav_settings)
        app.waitFor("the settings") { app.nav.currentDestination?.id == R.id.settingsFragment }
        // The settings preferences are held in a fragment nested inside the settings screen, found
        // by its tag.
        val settings = host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") as SettingsFragment
        // The click waits until the sign-out preference is enabled.
        app.waitFor("GitHub's sign-out") { settings.findPreference<Preference>("github_sign_out")!!.isEnabled }
        settings.findPreference<Preference>("github_sign_out")!!.performClick()
        // Sign-out asks for confirmation; the positive button accepts it.
        app.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A new GitHubTokenStore reads the same storage, so a null token there shows the sign-out
        // took effect.
        app.waitFor("the token gone") { GitHubTokenStore(context).token == null }
        app.nav.popBackStack()
        app.waitFor("the browser") { app.nav.currentDestination?.id == R.id.fileBrowserFragment }
        FileBrowserCallbacks(app.browser, 0).onRefresh() // what the swipe gesture calls
        // The repository cannot be listed: its folder and trail are dropped, and the next refresh asks to sign in
        app.waitFor("the listing refused") { app.browser.fileBrowserViewModel.directory.value == null }
        // A second refresh, once the directory is dropped, shows the sign-in message.
        FileBrowserCallbacks(app.browser, 0).onRefresh()
        app.waitFor("the sign-in message") { app.browser.binding.emptyMessageView.text.toString() == "Sign in to GitHub to browse your repositories" }
    }

    @Test
    fun pollingWaitsWhilePendingThenGetsTheToken() = runBlocking {
        // Delaying approval makes the first poll come back pending, so the poller has to wait and
        // poll again.
        standIn.approveDelayMs = 6000
        val code = auth.startDeviceFlow()
        val token = auth.pollForToken(code.deviceCode, code.interval)
        assertEquals(listOf("authorization_pending", "access_token"), standIn.pollAnswers)
        // pollForToken returns the token it also saved in the store.
        assertEquals(auth.store.getToken(), token)
        assertTrue(token!!.startsWith("gho_"))
    }

    @Test
    fun pollingSlowsDownWhenAsked() {
        // The extra interval makes the host answer slow_down once before it grants the token.
        standIn.extraIntervalSec = 1
        assertTrue(signIn())
        assertEquals(listOf("slow_down", "access_token"), standIn.pollAnswers)
    }

    @Test
    fun expiredOrDeniedCodesEndTheSignInWithoutAToken() {
        // A code that expires after 3 seconds runs out before approval, so the sign-in fails.
        standIn.deviceExpiresIn = 3
        assertFalse(signIn())
        // The expiry is restored so that the second attempt ends by denial, not by expiry.
        standIn.deviceExpiresIn = 900
        val denied = runBlocking {
            val code = auth.requestDeviceCode()
            standIn.deny(code.userCode)
            GitHubDevicePoller(code.expiresIn, code.interval, auth, code.deviceCode).run()
        }
        assertFalse(denied)
        // The poll answers build up across both attempts: expired_token comes from the first and
        // access_denied from the second.
        assertEquals(listOf("expired_token", "access_denied"), standIn.pollAnswers)
        assertNull(auth.store.getToken())
    }

    @Test
    fun apiErrorsComeBackAsTheAppWordsThem() = runBlocking {
        // A token the host never issued is refused, which the repository reports as an
        // authentication failure.
        auth.store.saveToken("gho_revoked")
        val repos = repository().listMarkdownFiles(Uri.parse("github://repos"))
        val error = repos.exceptionOrNull() as Exception
        assertEquals("Authentication failed - token may be invalid", error.message)
        // toUserMessage turns the API error into the text the app shows.
        assertEquals("Please sign in to GitHub again", CalendarItemStyle.toUserMessage(error))

        // A real sign-in replaces the refused token, so the next failure is a missing file rather
        // than authentication.
        assertTrue(signIn())
        val missing = repository().readFile(Uri.parse("github://file/standin-user/notes/missing.md")).exceptionOrNull() as Exception
        assertEquals("Repository or file not found", CalendarItemStyle.toUserMessage(missing))
    }
}
