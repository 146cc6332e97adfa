package app.cloud

import app.io.buildEntryIndex
import app.io.hexString
import app.io.readCentralDirectoryEntry
import app.net.CertificateHolder
import app.util.acceptsEntryPath
import app.zip.ClassLoaderHolder
import app.zip.ZipDirectoryRecord
import app.zip.ZipEntryInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Enumeration
import kotlin.jvm.internal.Lambda
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.ZipFileSystem
import okio.buffer

/**
 * One lambda type whose work is chosen by kind; payload must have the type that kind casts it to,
 * or the call fails with ClassCastException.
 */
class CacheDirInitializer(@JvmField val payload: Any?, @JvmField val kind: Int) : Lambda<Any?>(0), () -> Any? {

    /**
     * Reached for kind 3, 4 and any kind above 4; kind 3 returns payload as is, kind 4 the TLS
     * peer certificates, any other kind the class loader's resource roots.
     */
    private fun loadEntries(): List<Any?> =
        when (kind) {
            3 -> payload as List<*>
            4 -> {
                val session = payload as CertificateHolder
                val peerCertExtras: List<X509Certificate> =
                    (session.tlsSession!!.peerCertificates() as Iterable<*>).map { it as X509Certificate }
                peerCertExtras
            }
            else -> {
                val cacheEnabled = payload as ClassLoaderHolder
                val classLoad = cacheEnabled.classLoader
                val vault = cacheEnabled.fileSystem
                val fileExt = ArrayList<Pair<FileSystem, Path>>()
                val rootStr: Enumeration<URL?> = classLoad.getResources("")
                for (currentStr in Collections.list(rootStr)) {
                    // Only file: URLs are plain directories; roots inside jars are found below
                    // through each jar's manifest.
                    if (currentStr!!.protocol == "file") {
                        val rootEntry = File(currentStr.toURI()).toOkioPath()
                        fileExt.add(Pair(vault, rootEntry))
                    }
                }
                val filePatch = ArrayList<Pair<FileSystem, Path>>()
                val currentUpdate: Enumeration<URL?> = classLoad.getResources("META-INF/MANIFEST.MF")
                for (renamedRes in Collections.list(currentUpdate)) {
                    val value = renamedRes!!.toString()
                    if (value.startsWith("jar:file:")) {
                        val nsIdx = value.indexOf("!", 6)
                        if (nsIdx != -1) {
                            // Drops the "jar:" prefix and everything from "!", so
                            // "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" becomes "file:/a/b.jar".
                            val jarPathStr = value.substring(4, nsIdx)
                            val jarFile = URI.create(jarPathStr)
                            val jarEntry = File(jarFile).toOkioPath()
                            val jarChannel = vault.openReadOnly(jarEntry)
                            val zipReader = jarChannel.use { handle ->
                                // Scan backwards from the end for the end-of-central-directory record.
                                var scanOffset = handle.size() - 22
                                // The fixed part of the end record is 22 bytes, so a shorter file
                                // cannot hold one.
                                if (scanOffset < 0L) {
                                    throw IOException("not a zip: size=${handle.size()}")
                                }
                                // The archive comment after the record is at most 65535 bytes, so
                                // the record cannot start further back than this window, or before
                                // the file start.
                                val stopOffset = maxOf(scanOffset - 65536L, 0L)
                                var record: ZipDirectoryRecord
                                var commentByteCount: Int
                                while (true) {
                                    val source = handle.source(scanOffset).buffer()
                                    try {
                                        if (source.readIntLe() == 101010256) {
                                            // All count fields are unsigned little-endian, hence
                                            // the masks.
                                            val diskNumber = source.readShortLe().toInt() and 0xffff
                                            val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                            val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                            val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                            // Archives split over several disks are refused.
                                            if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            // Skips the central directory size, which is not
                                            // needed.
                                            source.skip(4L)
                                            val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                            commentByteCount = source.readShortLe().toInt() and 0xffff
                                            record = ZipDirectoryRecord(entryCount, centralDirectoryOffset, commentByteCount)
                                            // Consumes the trailing comment; its length is kept in
                                            // the record.
                                            source.readUtf8(commentByteCount.toLong())
                                            break
                                        }
                                    } finally {
                                        source.close()
                                    }
                                    scanOffset--
                                    if (scanOffset < stopOffset) {
                                        throw IOException("not a zip: end of central directory signature not found")
                                    }
                                }

                                // A zip64 locator in front of the record points at the zip64 end record.
                                val locatorOffset = scanOffset - 20
                                // When a zip64 locator is present, its record's 64-bit count and
                                // offset replace the 16- and 32-bit values, while the comment
                                // length from the end record is kept.
                                if (locatorOffset > 0L) {
                                    handle.source(locatorOffset).buffer().use { locator ->
                                        if (locator.readIntLe() == 117853008) {
                                            val diskWithCentralDir = locator.readIntLe()
                                            val zip64RecordOffset = locator.readLongLe()
                                            if (locator.readIntLe() != 1 || diskWithCentralDir != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            handle.source(zip64RecordOffset).buffer().use { zip64 ->
                                                val signature = zip64.readIntLe()
                                                if (signature != 101075792) {
                                                    throw IOException(
                                                        "bad zip: expected ${hexString(101075792)} but was ${hexString(signature)}"
                                                    )
                                                }
                                                // Skips the record size and the two version fields.
                                                zip64.skip(12L)
                                                val diskNumber = zip64.readIntLe()
                                                val diskWithCentralDirectory = zip64.readIntLe()
                                                val entryCount = zip64.readLongLe()
                                                if (entryCount != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDirectory != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                // Skips the central directory size.
                                                zip64.skip(8L)
                                                val centralDirectoryOffset = zip64.readLongLe()
                                                record = ZipDirectoryRecord(entryCount, centralDirectoryOffset, commentByteCount)
                                            }
                                        }
                                    }
                                }

                                val centralDirectoryOffset = record.centralDirectoryOffset
                                val entries = ArrayList<ZipEntryInfo>()
                                handle.source(centralDirectoryOffset).buffer().use { source ->
                                    val entryCount = record.entryCount
                                    var entryIndex = 0L
                                    while (entryIndex < entryCount) {
                                        val entry = readCentralDirectoryEntry(source)
                                        // Every local header must lie before the central
                                        // directory.
                                        if (entry.localHeaderOffset >= centralDirectoryOffset) {
                                            throw IOException("bad zip: local file header offset >= central directory offset")
                                        }
                                        // Entries rejected by acceptsEntryPath are dropped but
                                        // still counted, so the loop reads exactly entryCount
                                        // records.
                                        if (acceptsEntryPath(entry.path)) {
                                            entries.add(entry)
                                        }
                                        entryIndex++
                                    }
                                }
                                ZipFileSystem(jarEntry, vault, buildEntryIndex(entries))
                            }
                            filePatch.add(Pair(zipReader, ClassLoaderHolder.ROOT_PATH))
                        }
                    }
                }
                // Jar roots come first, directory roots after.
                filePatch + fileExt
            }
        }

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                val thumbnailCache = payload as ThumbnailCache
                // Created on first use; an existing directory is reused.
                File(thumbnailCache.context.cacheDir, "thumbnails_v5").apply {
                    if (!exists()) mkdirs()
                }
            }
            1 -> {
                val bottomap = payload as BottomNavigationView
                bottomap.isItemActiveIndicatorEnabled = true
                Unit
            }
            2 -> payload
            else -> loadEntries()
        }
}
