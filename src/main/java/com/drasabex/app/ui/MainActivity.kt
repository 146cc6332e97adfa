package com.drasabex.app.ui

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.cloud.CloudProvider
import app.cloud.PreferencesManager
import app.ui.tasks.AboutClickListener
import app.ui.tasks.CloudSyncCoroutine
import app.ui.tasks.BackPressCallback
import app.ui.tasks.DialogDismissListener
import app.ui.tasks.ExportNotificationPoster
import app.ui.tasks.MainActivityListener
import app.ui.tasks.PermissionClickListener
import app.ui.tasks.StorageSelectCoroutine
import app.ui.tasks.dropboxAuth
import app.ui.tasks.oneDriveAuth
import app.ui.tasks.openUri
import kotlin.jvm.internal.Ref
import com.drasabex.app.R
import com.drasabex.app.databinding.ActivityMainBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.tasks.switchStorageProvider

/**
 * The main screen: a navigation host for the app's screens, a drawer with the file sources and
 * the other screens, and a bottom bar with Files, Recent and Exports.
 */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding

    /** Set while a file handed over by another app is being opened; the bottom bar stays hidden. */
    @JvmField var externalLinkPending = false

    /** Set while the bottom bar's selection is changed from code, so no navigation follows. */
    @JvmField var ignoringSelection = false

    /** The bottom item to show when the browser comes back to the top. */
    @JvmField var savedOrientation = R.id.nav_bottom_files

    @JvmField var aboutDialog: AlertDialog? = null

    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate so it can take over the
        // starting window.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        splashScreen.setOnExitAnimationListener(MainActivityListener(this, 0))

        // Set before any listener or the source restore runs. A sign-in redirect also matches
        // here; handleAuthRedirect clears the flag again for it.
        externalLinkPending = intent?.action == Intent.ACTION_VIEW && intent?.data != null
        binding.navigationView.setNavigationItemSelectedListener(MainActivityListener(this, 2))
        binding.bottomNavigation.setOnItemSelectedListener(MainActivityListener(this, 1))
        // Back closes an open drawer first
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 2))

        // Registration has to happen while the activity is being created; registering after it has
        // started throws IllegalStateException.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            MainActivityListener(this, 0)
        )
        // Only on a fresh start. After a rotation or restore the intent is the same one, and
        // requesting, signing in or opening again would repeat the work.
        if (savedInstanceState == null) {
            permissionLauncher.launch(runtimePermissions())
            handleAuthRedirect(intent)
            // After an update, a one-time "updated" notice
            lifecycleScope.launch { ExportNotificationPoster(PreferencesManager(applicationContext), this@MainActivity).run() }
        }
        // The source chosen last is shown again
        lifecycleScope.launch { StorageSelectCoroutine(this@MainActivity)() }
        // A file handed over by another app ("open with") is opened
        if (savedInstanceState == null) openHandedOverFile(intent)
        // The periodic cloud sync (every six hours; an already scheduled one is kept).
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = CloudSyncCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent see this one rather than the intent that launched the activity.
        setIntent(intent)
        handleAuthRedirect(intent)
        openHandedOverFile(intent)
    }

    /** The browser's redirect after a Dropbox or OneDrive sign-in: its code is exchanged for tokens. */
    private fun handleAuthRedirect(intent: Intent?) {
        val uri = intent?.data ?: return
        if (intent.action != Intent.ACTION_VIEW || uri.scheme != "drasabex") return
        // A redirect without a code changes nothing, and the bottom bar flag stays set.
        val code = uri.getQueryParameter("code") ?: return
        // A sign-in coming back is no file handed over: the bottom bar shows as usual.
        externalLinkPending = false
        // Not cancelable, so it stays up while the code is exchanged; the sign-in functions get it
        // to dismiss. An unknown host dismisses it at once.
        val dialog = MaterialAlertDialogBuilder(this).setMessage(R.string.signing_in).setCancelable(false).show()
        lifecycleScope.launch {
            when (uri.host) {
                "onedrive-auth" -> oneDriveAuth(this@MainActivity, code, dialog)
                "dropbox-auth" -> dropboxAuth(this@MainActivity, code, dialog)
                else -> dialog.dismiss()
            }
        }
    }

    /** A file another app hands over (the sign-in redirects, drasabex://, are no files). */
    private fun openHandedOverFile(intent: Intent?) {
        val uri = intent?.data ?: return
        // The redirect scheme is excluded here and required in handleAuthRedirect, so the two
        // handlers never both act on one intent.
        if (intent.action != Intent.ACTION_VIEW || uri.scheme == "drasabex") return
        externalLinkPending = true
        lifecycleScope.launch { openUri(this@MainActivity, uri, Ref.BooleanRef()) }
    }

    /**
     * From API 33 notifications need a runtime grant; below it, reading local files does.
     */
    private fun runtimePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Marks the bottom item selected without navigating. */
    fun selectBottomItem(itemId: Int) {
        // The bottom bar's item listener runs inside this setter and reads the flag, so it is
        // raised first; the finally lowers it even if the setter throws, or every later tap would
        // be ignored.
        ignoringSelection = true
        try {
            binding.bottomNavigation.selectedItemId = itemId
        } finally {
            ignoringSelection = false
        }
    }

    /**
     * After the runtime permissions: from Android 11, reading every local folder needs all-files
     * access, which only the system settings grant; the dialog leads there.
     */
    fun requestStorageAccess() {
        // Before Android 11 the runtime permission is enough; with access already granted no
        // dialog shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) return
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.permission_required)
            .setMessage(R.string.permission_all_files_message)
            .setPositiveButton(R.string.open_settings, PermissionClickListener(this, 0))
            .setNegativeButton(R.string.not_now, null)
            .show()
    }

    /** Shows the provider's screen: its drawer item checked, the browser at the top, Files selected. */
    fun setProvider(provider: CloudProvider, signedIn: Boolean = false) {
        onProviderSelected(provider)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        if (navController.currentDestination?.id != R.id.fileBrowserFragment) {
            // The pop keeps the browser (inclusive is false) and removes everything above it.
            navController.popBackStack(R.id.fileBrowserFragment, false)
            // Runs the pop now, so the primary navigation fragment read below is the browser and
            // not the screen being removed.
            navHostFragment.childFragmentManager.executePendingTransactions()
        }
        selectBottomItem(R.id.nav_bottom_files)
        // The browser switches to the provider and offers its sign-in when no token is stored
        val browser = navHostFragment.childFragmentManager.primaryNavigationFragment as? FileBrowserFragment
        // After a finished sign-in the provider's files are listed at once
        if (signedIn) browser?.let { it.isAuthLoading = false; it.fileBrowserViewModel.setProvider(provider) }
        else browser?.let { lifecycleScope.launch { switchStorageProvider(provider, this@MainActivity, it) } }
    }

    /** The provider restored at start. */
    fun selectProvider(provider: CloudProvider) = setProvider(provider)

    /** The provider that a finished sign-in switches to. */
    fun showProvider(provider: CloudProvider) = setProvider(provider, true)

    /** Checks the provider's drawer item. */
    fun onProviderSelected(provider: CloudProvider) {
        binding.navigationView.setCheckedItem(
            when (provider) {
                // The when covers every provider, so a new provider constant won't compile until
                // it gets a drawer item.
                CloudProvider.LOCAL -> R.id.nav_local_storage
                CloudProvider.GITHUB -> R.id.nav_github
                CloudProvider.GITLAB -> R.id.nav_gitlab
                CloudProvider.DROPBOX -> R.id.nav_dropbox
                CloudProvider.ONEDRIVE -> R.id.nav_onedrive
            }
        )
    }

    fun showAboutDialog(orientation: Int?) {
        // Only one about dialog at a time: an open one is closed before the new one is built.
        aboutDialog?.dismiss()
        // Without an explicit orientation the current one is used
        val layoutId = if ((orientation ?: resources.configuration.orientation) == Configuration.ORIENTATION_LANDSCAPE)
            R.layout.dialog_about_landscape else R.layout.dialog_about
        val view = layoutInflater.inflate(layoutId, null)
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(view)
            .setPositiveButton("Close", null)
            .create()
        dialog.setOnDismissListener(DialogDismissListener(this, dialog, 3))
        aboutDialog = dialog
        view.findViewById<TextView>(R.id.tv_app_version).text = "Version 1.5.7"
        view.findViewById<TextView>(R.id.btn_about_website).setOnClickListener(AboutClickListener(this, 0))
        view.findViewById<TextView>(R.id.btn_about_contact).setOnClickListener(AboutClickListener(this, 1))
        view.findViewById<TextView>(R.id.btn_about_privacy).setOnClickListener(AboutClickListener(this, 2))
        dialog.show()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
