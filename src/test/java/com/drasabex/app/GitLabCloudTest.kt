/*
 * Checks GitLab sign-in by a pasted personal access token, and the GitLabStorageProvider built on
 * GitLabApiClient, against project files that setUp writes and CloudHost.start serves. There is no
 * device flow: signIn saves the token straight into GitLabTokenStore, and GitLabAuthManager reads
 * it from there. That store is the state the client, the provider and the screens share.
 * provider() adds CloudCache and NetworkRetryHelper over the client. One test calls the retry
 * helper on its own, one drives the screens through CloudScreens, and the rest check paging, a
 * refused token and the signed-out case.
 */
package com.drasabex.app

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.retry.NetworkRetryHelper
import app.cloud.CloudCache
import app.cloud.GitLabApiClient
import app.cloud.GitLabAuthManager
import app.cloud.GitLabStorageProvider
import app.cloud.GitLabTokenStore
import app.cloud.NetworkMonitor
import app.cloud.RequestRateLimiter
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
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.drasabex.app.ui.DocumentViewerFragment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog

/** GitLab personal-token sign-in, projects, browse, read and search, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class GitLabCloudTest {
    /**
     * Each test gets a fresh folder, which is deleted afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var standIn: CloudStandIn

    @Before
    fun setUp() {
        val root = tmp.newFolder("cloud")
        fun file(path: String, text: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }
        file("gitlab/team/alpha/README.md", "# Alpha\n")
        // The space in this name is what the percent-encoding check reads.
        file("gitlab/team/alpha/my notes.md", "# My notes\n")
        file("gitlab/team/beta/docs/guide.md", "# Beta guide\n")
        // An SVG is opened in the media viewer as a local copy, not as text.
        file("gitlab/team/beta/docs/logo.svg", "<svg/>")
        // A file type the browser does not support, so the listing can show it is left out.
        file("gitlab/team/beta/Makefile", "all:\n")
        file("gitlab/team/charts/.description", "Mermaid charts")
        // An empty marker file; charts is the only project that fetchStarredProjects is expected
        // to return.
        file("gitlab/team/charts/.starred", "")
        file("gitlab/team/charts/flow.md", "graph TD; A-->B\n")
        standIn = CloudHost.start(context, root)
    }

    /** The token the user pasted into the dialog, saved as the app saves it. */
    private fun signIn(token: String): GitLabAuthManager {
        val store = GitLabTokenStore(context)
        // The token is saved before the manager is created, so the manager sees it from the start.
        store.saveAccessToken(token)
        return GitLabAuthManager(store)
    }

    private fun client(auth: GitLabAuthManager) = GitLabApiClient(auth, RequestRateLimiter(), NetworkMonitor(context))

    private fun provider(auth: GitLabAuthManager) =
        GitLabStorageProvider(context, auth, client(auth), CloudCache(context, 50, 4), NetworkRetryHelper(24))

    @Test
    fun tokenSignInListsProjectsBrowsesReadsAndSearches() = runBlocking {
        // This token is one the host accepts, unlike glpat-not-issued further on.
        val token = standIn.gitLabPersonalToken()
        val auth = signIn(token)
        assertTrue(auth.isSignedIn())
        assertEquals(token, auth.tokenStore.getAccessToken())
        val provider = provider(auth)
        assertTrue(provider.isAuthenticated())

        val projects = provider.listMarkdownFiles(Uri.parse("gitlab://projects")).getOrThrow()
        assertEquals(listOf("alpha", "beta", "charts"), projects.map { it.name }.sorted())
        val beta = projects.first { it.name == "beta" }
        // A project's path is a marker followed by namespace/project, and getFileInfo on the
        // project's uri returns that same path.
        assertEquals("\uD83D\uDD12 team/beta", beta.path)
        assertEquals(beta.path, provider.getFileInfo(beta.uri).getOrThrow().path)

        // A space in a path goes out as %20, not as a plus sign
        val alpha = provider.listMarkdownFiles(projects.first { it.name == "alpha" }.uri).getOrThrow()
        assertEquals("# My notes\n", provider.readFile(alpha.first { it.name == "my notes.md" }.uri).getOrThrow())

        val root = provider.listMarkdownFiles(beta.uri).getOrThrow()
        // Folders and supported files only: the Makefile is left out.
        assertEquals(listOf("docs"), root.map { it.name })
        val docs = provider.listMarkdownFiles(root[0].uri).getOrThrow()
        assertEquals(listOf("guide.md", "logo.svg"), docs.map { it.name })
        // A listing is kept two minutes; the browser's refresh drops it, so a new file shows.
        File(standIn.root, "gitlab/team/beta/docs/new.md").writeText("# New\n")
        // Still two files: the cached listing answers, and the new file is missing.
        assertEquals(2, provider.listMarkdownFiles(root[0].uri).getOrThrow().size)
        provider.clearCache()
        // After clearCache the folder is fetched again, and new.md appears in name order.
        assertEquals(listOf("guide.md", "logo.svg", "new.md"), provider.listMarkdownFiles(root[0].uri).getOrThrow().map { it.name })
        assertEquals("# Beta guide\n", provider.readFile(docs[0].uri).getOrThrow())
        // "# Beta guide" is 12 bytes, and the newline makes 13.
        assertEquals(13L, provider.getFileSize(docs[0].uri).getOrThrow())

        assertEquals(listOf("charts"), provider.search("mermaid").getOrThrow().map { it.name })
        // Searches the project with id 2, whose file uri shows it is beta, and ignores the case of
        // GUIDE.
        val found = provider.fetchFileContent("2", "GUIDE").getOrThrow()
        assertEquals(listOf(Uri.parse("gitlab://file/2/docs/guide.md")), found.map { it.uri })
        // openStream gives a Uri of a local copy whose text matches the served file.
        val image = provider.openStream(docs[1].uri).getOrThrow()
        assertEquals("<svg/>", File(image.path!!).readText())
    }

    /** The calls' retry: a cut-off read naming a byte count is tried again; an API error (404) is not. */
    @Test
    fun transientFailuresAreRetriedButClientErrorsAreNot() = runBlocking {
        val retry = NetworkRetryHelper(24)
        var calls = 0
        // The first attempt throws and sets calls to 1; the second attempt returns "read", so one
        // retry is enough.
        assertEquals("read", retry.retryWithBackoff(3, 1L, 1L, 2.0) {
            if (++calls == 1) throw java.io.IOException("expected 4096 bytes but received 1200") else "read"
        })
        calls = 0
        // An API 404 is rethrown after the first attempt; calls stays at 1.
        val error = runCatching { retry.retryWithBackoff(3, 1L, 1L, 2.0) { calls++; throw java.io.IOException("API error (404): {\n\"message\": \"404 Not Found\"\n}") } }
        assertTrue(error.exceptionOrNull() is java.io.IOException)
        assertEquals(1, calls)
    }

    @Test
    fun tokenFromTheBrowserThenProjectsBrowseSearchOpenAndMedia() {
        val app = CloudScreens(context)
        app.drawer(R.id.nav_gitlab)
        app.waitFor("the token dialog") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.patEditText) != null }
        // Pasting a token the host issued and confirming it signs in.
        app.dialog().findViewById<EditText>(R.id.patEditText)!!.setText(standIn.gitLabPersonalToken())
        app.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor("the projects") { app.rows() == listOf("alpha", "beta", "charts") }
        app.tap("beta")
        // Below the project list a last row leads back up, named after it
        app.waitFor("the project's tree") { app.rows() == listOf("docs", "GitLab") }
        app.tap("docs")
        // The last row is named after the project, beta, and leads back up to it.
        app.waitFor("the folder") { app.rows() == listOf("guide.md", "logo.svg", "beta") }
        app.search("GUIDE")
        app.waitFor("the search in the project") { app.rows() == listOf("guide.md") }
        app.browser.binding.searchBanner.performClick()
        app.waitFor("the folder again") { app.rows() == listOf("guide.md", "logo.svg", "beta") }

        app.tap("logo.svg")
        app.waitFor("the media viewer") { app.nav.currentDestination?.id == R.id.mediaViewerFragment }
        // The media viewer receives a file_uri argument that points to a local copy of the SVG.
        assertEquals("<svg/>", File(Uri.parse(app.nav.currentBackStackEntry!!.arguments!!.getString("file_uri")).path!!).readText())
        app.nav.popBackStack()
        app.waitFor("the folder after the media") { app.rows() == listOf("guide.md", "logo.svg", "beta") }
        app.tap("guide.md")
        app.waitFor("the viewer") { app.nav.currentDestination?.id == R.id.documentViewerFragment }
        val host = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The fragment is attached after the destination changes, so the test waits for it before
        // reading its web view.
        app.waitFor("the viewer screen") { host.childFragmentManager.fragments.firstOrNull() is DocumentViewerFragment }
        val webView: WebView = (host.childFragmentManager.fragments[0] as DocumentViewerFragment).binding.webView
        app.waitFor("the page") { Shadows.shadowOf(webView).lastLoadDataWithBaseURL?.data?.contains("# Beta guide") == true }
    }

    @Test
    fun projectsComeInPages() = runBlocking {
        val client = client(signIn(standIn.gitLabPersonalToken()))
        // With 2 per page, page 1 holds two of the three projects and points to page 2.
        val first = client.fetchMemberProjects(2, 1)
        assertEquals(2, first.items.size)
        assertEquals(2, first.nextPage)
        val second = client.fetchMemberProjects(2, 2)
        assertEquals(1, second.items.size)
        // Page 2 holds the third project and has no next page.
        assertNull(second.nextPage)
        assertEquals(listOf("charts"), client.fetchStarredProjects(20, 1).items.map { it.name })
        // The host logs each request, and the paged query must have gone out with exactly these
        // parameters.
        assertTrue(standIn.requests.contains("GET gitlab.com/api/v4/projects?membership=true&order_by=updated_at&sort=desc&per_page=2&page=2"))
    }

    @Test
    fun aWrongTokenIsAnswered401AndShownAsTheAppWordsIt() = runBlocking {
        // A token the host never issued is answered with 401.
        val provider = provider(signIn("glpat-not-issued"))
        val error = provider.listMarkdownFiles(Uri.parse("gitlab://projects")).exceptionOrNull() as Exception
        assertEquals("Authentication failed - token may be invalid", error.message)
        // errorMessage puts "Network error: " in front of the exception's message.
        assertEquals("Network error: Authentication failed - token may be invalid", NetworkRetryHelper.errorMessage(error))
    }

    @Test
    fun noTokenMeansSignedOutAndNothingIsSent() = runBlocking {
        // No token is saved in this test, so the manager is not configured.
        val auth = GitLabAuthManager(GitLabTokenStore(context))
        assertFalse(auth.isConfigured())
        assertTrue(auth.getToken().isFailure)
        val error = provider(auth).readFile(Uri.parse("gitlab://file/1/README.md")).exceptionOrNull()
        assertEquals("Not authenticated with GitLab", error?.message)
        // The read fails before any request reaches the host.
        assertTrue(standIn.requests.isEmpty())
    }
}
