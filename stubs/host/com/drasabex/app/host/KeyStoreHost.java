package com.drasabex.app.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * HOST SIDE, NOT PART OF THE APP: registers the keystore stand-in (FakeAndroidKeyStore) before
 * every test and the start command, as a device has its keystore from the start: the file browser
 * opens the encrypted GitHub and GitLab token stores as it is created. Robolectric finds this
 * plugin through META-INF/services.
 */
public final class KeyStoreHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
    }
}
