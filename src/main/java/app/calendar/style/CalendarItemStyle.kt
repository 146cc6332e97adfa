package app.calendar.style

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import androidx.core.util.Preconditions
import app.notify.AppLogger
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.drasabex.app.data.Heading
import com.drasabex.app.data.TableOfContents
import java.io.IOException
import java.net.SocketTimeoutException

class CalendarItemStyle {
  constructor(
    /** The day's text color */
    textColor: ColorStateList?,
    /** The day's background, behind text color */
    backgroundColor: ColorStateList?,
    /** Day stroke color */
    strokeColor: ColorStateList?,
    /** Day stroke width */
    strokeWidth: Int,
    /** Day's container ShapeAppearance */
    shapeAppearanceModel: ShapeAppearanceModel,
    /** Day of month inset in pixels */
    insets: Rect
  ) {
    Preconditions.checkArgumentNonnegative(insets.left)
    Preconditions.checkArgumentNonnegative(insets.top)
    Preconditions.checkArgumentNonnegative(insets.right)
    Preconditions.checkArgumentNonnegative(insets.bottom)
  }

  constructor(values: IntArray, animator: ValueAnimator)

  constructor()

  /**
   * Runs [block] for up to three attempts, retrying on IOException with an
   * exponential backoff for rate limit, network and server errors.
   */
  suspend fun <T> withRetry(block: suspend () -> T): T {
    val maxAttempts = 3
    var lastException: Exception? = null
    var delay = 1000L
    // With three attempts the backoff runs at most twice, 1000ms then 2000ms, so the 10000ms cap
    // is never reached at this attempt count.
    repeat(maxAttempts) { attempt ->
      try {
        return block()
      } catch (e: IOException) {
        lastException = e
        val message = e.message ?: ""

        when {
          // Authentication failures rethrow on the first attempt, because retrying with the same
          // credentials would give the same answer.
          message.contains("Authentication failed") || message.contains("401") -> {
            throw e
          }

          // A 403 goes down the rate-limit path here and in toUserMessage, so both classify the
          // same messages the same way.
          message.contains("rate limit", true) || message.contains("403") || message.contains("429") -> {
            if (attempt < maxAttempts - 1) {
              AppLogger.warn("GitHub rate limit hit, backing off ${delay}ms")
              kotlinx.coroutines.delay(delay)
              delay = (delay * 2).coerceAtMost(10000L)
            }
          }

          message.contains("network", true) || message.contains("connection", true) -> {
            if (attempt < maxAttempts - 1) {
              AppLogger.warn("Network error, retrying in ${delay}ms")
              kotlinx.coroutines.delay(delay)
              delay = (delay * 2).coerceAtMost(10000L)
            }
          }

          message.contains("server error", true) -> {
            if (attempt < maxAttempts - 1) {
              AppLogger.warn("Server error, retrying in ${delay}ms")
              kotlinx.coroutines.delay(delay)
              delay = (delay * 2).coerceAtMost(10000L)
            }
          }
        }

        // Every IOException ends up here, including messages that match no branch above, so only
        // the final attempt rethrows; earlier unmatched failures retry at once with no delay.
        if (attempt == maxAttempts - 1) {
          throw e
        }
      }
    }

    // This is only reached if repeat finishes without returning or throwing, which the
    // final-attempt rethrow prevents while maxAttempts is above zero.
    throw lastException ?: IOException("Operation failed after $maxAttempts attempts")
  }

  companion object {

    fun create(context: Context, styleResId: Int): CalendarItemStyle {
      Preconditions.checkArgument(
        styleResId != 0,
        "Cannot create a CalendarItemStyle with a styleResId of 0")
      val a = context.obtainStyledAttributes(styleResId, com.google.android.material.R.styleable.MaterialCalendarItem)
      // The attribute indices are not in left, top, right, bottom order: index 1 is right and
      // index 2 is top.
      val dayLeft = a.getDimensionPixelOffset(0, 0)
      val dayTop = a.getDimensionPixelOffset(2, 0)
      val dayRight = a.getDimensionPixelOffset(1, 0)
      val dayBottom = a.getDimensionPixelOffset(3, 0)
      // The four offsets are used as insets, not as coordinates, and the constructor rejects any
      // negative value.
      val shapeRect = Rect(dayLeft, dayTop, dayRight, dayBottom)
      val dayTextColor = MaterialResources.getColorStateList(context, a, 9)
      val dayBackgroundColor =
        MaterialResources.getColorStateList(context, a, 4)
      val dayStrokeColor = MaterialResources.getColorStateList(context, a, 7)
      val dayStrokeWidth =
        a.getDimensionPixelSize(8, 0)
      val shapeAppearance = ShapeAppearanceModel
        .builder(context,
          a.getResourceId(5, 0),
          a.getResourceId(6, 0))
        .build()
      // The typed array is recycled only after every value, including the shape resource ids, has
      // been read from it.
      a.recycle()
      return CalendarItemStyle(
        dayTextColor,
        dayBackgroundColor,
        dayStrokeColor,
        dayStrokeWidth,
        shapeAppearance,
        shapeRect)
    }

    /**
     * Build a hierarchical table of contents from flat heading list.
     * Creates a tree structure based on heading levels.
     *
     * @param headings Flat list of headings
     * @return TableOfContents with root-level entries
     */
    fun buildTableOfContents(headings: List<Heading>): TableOfContents {
      if (headings.isEmpty()) {
        // An empty list gives an expanded, empty table, while a non-empty list is returned
        // collapsed.
        return TableOfContents(emptyList(), true)
      }

      // Build temporary mutable tree structure
      data class MutableTocEntry(
        val level: Int,
        val text: String,
        val id: String,
        val children: MutableList<MutableTocEntry>
      ) {
        fun toTocEntry(): com.drasabex.app.data.TOCEntry {
          return com.drasabex.app.data.TOCEntry(
            level = level,
            text = text,
            anchorId = id,
            children = children.map { it.toTocEntry() }
          )
        }
      }

      val rootEntries = mutableListOf<MutableTocEntry>()
      val stack = mutableListOf<MutableTocEntry>()

      headings.forEach { heading ->
        val newEntry = MutableTocEntry(
          level = heading.level,
          text = heading.text,
          id = heading.id,
          children = mutableListOf()
        )

        // Pop stack until we find parent (h2 parents h3+)
        while (stack.isNotEmpty() && stack.last().level >= heading.level) {
          stack.removeAt(stack.lastIndex)
        }

        // An empty stack means no shallower heading comes before this one, so a first heading at
        // any level becomes a root, even a level 3.
        if (stack.isEmpty()) {
          // Root-level entry
          rootEntries.add(newEntry)
        } else {
          // Child of last item in stack
          stack.last().children.add(newEntry)
        }

        stack.add(newEntry)
      }

      // Convert mutable tree to immutable TocEntry structure
      return TableOfContents(
        entries = rootEntries.map { it.toTocEntry() },
        isEmpty = false
      )
    }

    /**
     * Convert an exception thrown during a fetch into a user-friendly error message.
     *
     * @param error Exception thrown during fetch operation
     * @return Human-readable error message for user
     */
    fun toUserMessage(error: Exception): String {
      val message = error.message ?: "Unknown error"

      // Timeout errors
      if (error is SocketTimeoutException ||
          message.contains("timed out", ignoreCase = true) ||
          message.contains("timeout", ignoreCase = true)) {
        return "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
      }

      // Authentication errors
      if (message.contains("Authentication failed") || message.contains("401")) {
        return "Please sign in to GitHub again"
      }

      // Rate limit errors
      if (message.contains("rate limit", ignoreCase = true) || message.contains("403")) {
        return "GitHub API rate limit reached. Please try again later"
      }

      // Network errors
      if (message.contains("network", ignoreCase = true) ||
          message.contains("connection", ignoreCase = true)) {
        return "Network connection error. Please check your internet"
      }

      // Server errors
      if (message.contains("server error", ignoreCase = true)) {
        return "GitHub is temporarily unavailable. Please try again later"
      }

      // Not found
      if (message.contains("not found", ignoreCase = true) || message.contains("404")) {
        return "Repository or file not found"
      }

      // Not authenticated
      if (message.contains("Not authenticated")) {
        return "Please sign in to GitHub to browse repositories"
      }

      // Generic error
      return "An error occurred: ${message.take(100)}"
    }
  }
}
