/*
 * Packs several small callbacks into one Function1, with the kind deciding how target and the
 * argument are used. Kind 0 maps a provider name to the fragment's matching storage manager, kind
 * 1 formats a collection element and kind 3 slices a CharSequence. Kinds 4 and 5 resume a waiting
 * coroutine or release a semaphore permit. Every other kind, including 2, forwards a path to a
 * ForwardingFileSystem. Each branch casts target and p1 without checks, so a mismatched pairing
 * throws ClassCastException.
 */
package app.ui.tasks

import com.drasabex.app.ui.StarredFilesFragment
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.sync.Semaphore
import okio.ForwardingFileSystem
import okio.Path

class StarredFilesLambda(private val target: Any?, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Picks the storage manager for a provider name, falling back to local storage
                val provider = p1 as String
                val fragment = target as StarredFilesFragment
                // Matching is exact and case-sensitive, so an unknown or lowercase name such as
                // "dropbox" gets local storage.
                val res = when (provider) {
                    "DROPBOX" -> fragment.dropboxStorageManager
                    "ONEDRIVE" -> fragment.onedriveStorageManager
                    "GITHUB" -> fragment.githubStorageManager
                    "GITLAB" -> fragment.gitlabStorageManager
                    else -> fragment.localStorageManager
                }
                return res
            }
            1 -> {
                // The identity check keeps a collection that contains itself from recursing
                // forever when it is printed.
                return if (p1 === target) "(this Collection)" else p1.toString()
            }
            3 -> {
                // IntRange is inclusive, so 0..2 on "abcdef" gives "abc".
                return (target as CharSequence).substring(p1 as IntRange)
            }
            4, 5 -> {
                // The inner when splits the shared branch again, so that both cases reach the same
                // Unit return.
                when (kind) {
                    4 -> {
                        @Suppress("UNCHECKED_CAST")
                        val continuation = target as CancellableContinuation<Unit>
                        // Resumes the suspended caller with Unit.
                        continuation.resumeWith(Result.success(Unit))
                    }
                    5 -> {
                        val semaphore = target as Semaphore
                        semaphore.release()
                    }
                }
                return Unit
            }
            else -> {
                // Passes "listRecursively" as the operation name along with the path, and returns
                // whatever onPathResult yields.
                return (target as ForwardingFileSystem).onPathResult(p1 as Path, "listRecursively")
            }
        }
    }
}
