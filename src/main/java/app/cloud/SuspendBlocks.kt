/*
 * Each wrapper builds its token-store action with a null continuation. It then casts the action to
 * a suspend block with a CoroutineScope receiver and the stated result type. A call such as
 * withContext(Dispatchers.IO, OneDriveRefreshTokenLoader(store)) therefore yields that type
 * directly.
 */
package app.cloud

import kotlinx.coroutines.CoroutineScope

/**
 * The token stores' small suspend blocks are Java SuspendLambda classes (store, continuation);
 * Kotlin callers name them with the store alone and hand them to withContext.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> block(lambda: Any) = lambda as suspend CoroutineScope.() -> T

/**
 * The inner call takes one more argument than the wrapper, so it resolves to the action's
 * constructor and not back to this function.
 */
internal fun OneDriveTokenExpiryCheck(store: OneDriveTokenStore) = block<Boolean>(OneDriveTokenExpiryCheck(store, null))
internal fun ReadOneDriveAccessTokenAction(store: OneDriveTokenStore) = block<String?>(ReadOneDriveAccessTokenAction(store, null))
internal fun ClearOneDriveTokensAction(store: OneDriveTokenStore) = block<Unit>(ClearOneDriveTokensAction(store, null))
/**
 * The verifier is passed on unchanged, ahead of the null continuation.
 */
internal fun CodeVerifierSaver(store: OneDriveTokenStore, codeVerifier: String) = block<Unit>(CodeVerifierSaver(store, codeVerifier, null))
internal fun ReadAndClearCodeVerifierAction(store: OneDriveTokenStore) = block<String?>(ReadAndClearCodeVerifierAction(store, null))
internal fun OneDriveRefreshTokenLoader(store: OneDriveTokenStore) = block<String?>(OneDriveRefreshTokenLoader(store, null))
/**
 * Both refreshToken and accountId may be null. RefreshAccessToken passes null for the account id,
 * and for the refresh token when none came back.
 */
internal fun SaveOneDriveTokens(store: OneDriveTokenStore, accessToken: String, expiresIn: Long, refreshToken: String?, accountId: String?) =
    block<Unit>(SaveOneDriveTokens(store, accessToken, expiresIn, refreshToken, accountId, null))

/**
 * The Dropbox wrappers follow the same pattern over DropboxTokenStore, keeping the same argument
 * order as their OneDrive counterparts.
 */
internal fun IsDropboxTokenExpired(store: DropboxTokenStore) = block<Boolean>(IsDropboxTokenExpired(store, null))
internal fun DropboxAccessTokenQuery(store: DropboxTokenStore) = block<String?>(DropboxAccessTokenQuery(store, null))
internal fun DropboxRefreshTokenLoader(store: DropboxTokenStore) = block<String?>(DropboxRefreshTokenLoader(store, null))
internal fun DropboxCodeVerifierQuery(store: DropboxTokenStore) = block<String?>(DropboxCodeVerifierQuery(store, null))
internal fun ClearDropboxCredentialsAction(store: DropboxTokenStore) = block<Unit>(ClearDropboxCredentialsAction(store, null))
internal fun SaveDropboxCodeVerifierAction(store: DropboxTokenStore, codeVerifier: String) = block<Unit>(SaveDropboxCodeVerifierAction(store, codeVerifier, null))
internal fun SaveDropboxTokensAction(store: DropboxTokenStore, accessToken: String, expiresIn: Long, refreshToken: String?, accountId: String?) =
    block<Unit>(SaveDropboxTokensAction(store, accessToken, expiresIn, refreshToken, accountId, null))
