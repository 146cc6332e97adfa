/*
 * Downloads markdown assets under one path by delegating to the Dropbox client.
 */
package app.cloud

internal class RemoteRootLoader(
    private val client: DropboxClient,
    private val path: String,
) {
    suspend fun load(): List<DownloadedAsset> = client.downloadMarkdown(path)
}
