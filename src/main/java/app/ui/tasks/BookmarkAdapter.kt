/*
 * Shows bookmark and highlight entries in a RecyclerView list, diffing each new list by id and
 * then by equality through BookmarkDiffCallback. Each view holder wires its row and delete-button
 * clicks once, at creation, and looks up the current item only when clicked, so a recycled holder
 * acts on the entry it now shows. bind() switches a row between a highlight layout (quoted text on
 * a tinted background, filled icon, heading placed below the quote) and a plain bookmark layout.
 * It then fills the note and a relative timestamp, and each branch resets what the other changes,
 * because holders are reused for both kinds.
 */
package app.ui.tasks

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.BookmarkType
import com.drasabex.app.databinding.ItemBookmarkBinding
import kotlin.math.roundToInt

/**
 * RecyclerView adapter for displaying bookmarks
 */
class BookmarkAdapter(
    @JvmField val onItemClick: (BookmarkEntry) -> Unit,
    @JvmField val onDeleteClick: (BookmarkEntry) -> Unit
) : ListAdapter<BookmarkEntry, BookmarkAdapter.BookmarkViewHolder>(BookmarkDiffCallback()) {

    inner class BookmarkViewHolder(private val binding: ItemBookmarkBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // A tap on the row opens the bookmark (mode 1), read at click time like the delete below.
            binding.root.setOnClickListener(BookmarkClickListener(this, this@BookmarkAdapter, 1))
            // Set delete button click listener
            binding.btnDelete.setOnClickListener {
                // The position is read at click time; it is NO_POSITION while the holder is
                // detached or being removed, and the guard keeps getItem from being called with
                // -1.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onDeleteClick(getItem(position))
                }
            }
        }

        /**
         * Called on every rebind of a possibly recycled holder, so each view property set in one
         * branch is also set in the other.
         */
        fun bind(bookmark: BookmarkEntry) {
            if (bookmark.type == BookmarkType.HIGHLIGHT) {
                // Show highlight text
                binding.tvSelectedText.visibility = View.VISIBLE
                binding.tvSelectedText.text = bookmark.selectedText
                
                // Parse highlight color and apply as background
                try {
                    // These three values and "theme_primary" are all replaced by the theme's
                    // primary color; any other string is parsed as given.
                    val colorString = if (bookmark.color == "theme_primary" || 
                                        bookmark.color == "#4DFFEB3B" || 
                                        bookmark.color == "#336200EE") {
                        val typedValue = TypedValue()
                        val theme = binding.root.context.theme
                        theme.resolveAttribute(com.drasabex.app.R.attr.colorPrimary, typedValue, true)
                        // The RGB of the resolved color is kept and the alpha byte is forced to
                        // 0x4D; for example, data 0xFF112233 becomes "#4D112233".
                        String.format("#%08X", (typedValue.data and 0x00FFFFFF) or 0x4D000000)
                    } else {
                        bookmark.color
                    }
                    
                    // parseColor throws on a malformed string, which sends control to the catch
                    // below and falls back to the quote-bar drawable.
                    val highlightColor = Color.parseColor(colorString)
                    val background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // The corner radius and the padding below are in raw pixels.
                        cornerRadius = 8f
                        setColor(highlightColor)
                    }
                    binding.tvSelectedText.background = background
                    binding.tvSelectedText.setPadding(16, 8, 16, 8)
                } catch (e: Exception) {
                    binding.tvSelectedText.setBackgroundResource(com.drasabex.app.R.drawable.bg_quote_bar)
                }
                
                // Show context (heading or scroll position)
                if (!bookmark.headingText.isNullOrEmpty()) {
                    binding.tvHeadingText.text = "In: ${bookmark.headingText}"
                } else {
                    // scrollPercent is treated as a fraction; for example, 0.426 × 100 = 42.6
                    // rounds to 43, shown as "Position: 43%".
                    val progress = (bookmark.scrollPercent * 100).roundToInt()
                    binding.tvHeadingText.text = "Position: $progress%"
                }

                // The heading is anchored below the quote here and to the parent top in the other
                // branch, and each branch clears the opposite constraint so a recycled row does
                // not keep both.
                val layoutParams = binding.tvHeadingText.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
                layoutParams.topToTop = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToBottom = binding.tvSelectedText.id
                binding.tvHeadingText.layoutParams = layoutParams
                
                // Show highlight icon
                binding.ivBookmarkIcon.setImageResource(com.drasabex.app.R.drawable.ic_bookmark)
            } else {
                // Show simple bookmark
                binding.tvSelectedText.visibility = View.GONE
                
                // Set heading text or scroll position
                if (!bookmark.headingText.isNullOrEmpty()) {
                    binding.tvHeadingText.text = bookmark.headingText
                } else {
                    val progress = (bookmark.scrollPercent * 100).roundToInt()
                    binding.tvHeadingText.text = "Position: $progress%"
                }

                val layoutParams = binding.tvHeadingText.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
                layoutParams.topToBottom = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToTop = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                binding.tvHeadingText.layoutParams = layoutParams
                
                // Show bookmark icon
                binding.ivBookmarkIcon.setImageResource(com.drasabex.app.R.drawable.ic_bookmark_border)
            }
            
            // Show note if present
            if (!bookmark.note.isNullOrEmpty()) {
                // Visibility is set in both branches because a recycled row may still show the
                // previous bookmark's note.
                binding.tvNote.text = bookmark.note
                binding.tvNote.visibility = View.VISIBLE
            } else {
                binding.tvNote.visibility = View.GONE
            }
            
            // Show timestamp
            val relativeTime = DateUtils.getRelativeTimeSpanString(
                bookmark.createdAt,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            )
            // The text is computed at bind time with minute resolution, so it stays as it is until
            // the row is bound again.
            binding.tvTimestamp.text = relativeTime
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        // The binding is not attached to the parent, because RecyclerView adds the row view
        // itself.
        val binding = ItemBookmarkBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return BookmarkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

/**
 * DiffCallback for BookmarkAdapter
 */
class BookmarkDiffCallback : DiffUtil.ItemCallback<BookmarkEntry>() {
    override fun areItemsTheSame(oldItem: BookmarkEntry, newItem: BookmarkEntry): Boolean {
        // Entries with the same id are treated as one item, so edits animate as changes rather
        // than as a remove and an insert.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: BookmarkEntry, newItem: BookmarkEntry): Boolean {
        // Any difference that equals detects causes the row to be rebound.
        return oldItem == newItem
    }
}
