/*
 * Requests one page (limit 50, offset 1) from fileLoader's source.
 */
package app.cloud

internal class ContentLoader(
    private val fileLoader: UnitStorage
) {

    suspend fun load(): Any? {
        return fileLoader.source.fetchPage(limit = 50, offset = 1)
    }
}
