package m2

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** Sizes and dates as the file lists show them. */
object Formatter {
    /** 0 B, 512 B, 1.5 KB, 2.3 MB, 1.1 GB. */
    fun formatSize(size: Long): String {
        // Below 1024 the count is shown whole, with no decimal.
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        // Units stop at TB: 2^52 bytes reads "4096.0 TB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the decimal point a dot on every device. For example, 1536 gives "1.5
        // KB".
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    /** A date with a short time, in the device's locale. */
    fun formatDate(time: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))
}
