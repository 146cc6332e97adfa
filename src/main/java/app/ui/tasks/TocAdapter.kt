/*
 * Shows table-of-contents entries in a RecyclerView list, styling each row by its heading level.
 * ListAdapter diffs each submitted list with TocDiffCallback. onCreateViewHolder inflates
 * ItemTocBinding into a ThemedViewHolder. onBindViewHolder then sets the text, size, weight,
 * opacity, dot size, tint and indent from the level. Tapping a row passes its entry to
 * tocListener.
 */
package app.ui.tasks

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.drasabex.app.data.TOCEntry
import com.drasabex.app.databinding.ItemTocBinding

/**
 * Table of Contents adapter with hierarchical display
 */
class TocAdapter(
    private val tocListener: (TOCEntry) -> Unit,
) : ListAdapter<TOCEntry, ThemedViewHolder>(TocDiffCallback()) {

    /**
     * The view is inflated with attachToParent false because RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemedViewHolder {
        val binding = ItemTocBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ThemedViewHolder(
            binding,
            tocListener,
        )
    }

    override fun onBindViewHolder(holder: ThemedViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding

        binding.tocItemText.text = item.text

        // Levels are clamped to 1..6, so level 0 is styled like 1 and level 9 like 6. Levels 4 to
        // 6 all share the else style below.
        val safeLevel = item.level.coerceIn(1, 6)

        // Indent: 20dp per level + 16dp base
        val paddingPx = holder.dpToPx(safeLevel * 20 - 20 + 16)

        // Show dots for all levels
        binding.tocDot.visibility = View.VISIBLE
        // Start padding is zeroed because the indent goes on the dot's start margin instead. For
        // example, level 3 gives 3*20-20+16 = 56dp.
        binding.root.setPadding(0, binding.root.paddingTop, binding.root.paddingEnd, binding.root.paddingBottom)

        // Typography hierarchy based on level
        when (safeLevel) {
            // Every branch sets all five properties, so a recycled row never keeps the style of an
            // item it showed before.
            1 -> {
                binding.tocItemText.textSize = 16f
                binding.tocItemText.setTypeface(null, Typeface.BOLD)
                binding.tocItemText.alpha = 1.0f
                binding.tocDot.layoutParams.width = holder.dpToPx(8)
                binding.tocDot.layoutParams.height = holder.dpToPx(8)
            }
            2 -> {
                binding.tocItemText.textSize = 14.5f
                binding.tocItemText.setTypeface(null, Typeface.BOLD)
                binding.tocItemText.alpha = 0.95f
                binding.tocDot.layoutParams.width = holder.dpToPx(6)
                binding.tocDot.layoutParams.height = holder.dpToPx(6)
            }
            3 -> {
                binding.tocItemText.textSize = 13.5f
                binding.tocItemText.setTypeface(null, Typeface.NORMAL)
                binding.tocItemText.alpha = 0.88f
                binding.tocDot.layoutParams.width = holder.dpToPx(5)
                binding.tocDot.layoutParams.height = holder.dpToPx(5)
            }
            else -> {
                binding.tocItemText.textSize = 12.5f
                binding.tocItemText.setTypeface(null, Typeface.NORMAL)
                binding.tocItemText.alpha = 0.75f
                binding.tocDot.layoutParams.width = holder.dpToPx(4)
                binding.tocDot.layoutParams.height = holder.dpToPx(4)
            }
        }

        // The dot's existing layout params were changed in place, which does not lay the dot out
        // again by itself.
        binding.tocDot.requestLayout()

        val context = binding.root.context

        // Level indicator colors based on level
        val indicatorColor = when (safeLevel) {
            // Levels 1 and 2 use colorPrimary and all deeper levels use colorOutline. The dot tint
            // below follows the same rule.
            1 -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorPrimary)
            2 -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorPrimary)
            else -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorOutline)
        }
        binding.tocLevelIndicator.setBackgroundColor(indicatorColor)

        // Dot tint based on level
        val dotTint = when (safeLevel) {
            1 -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorPrimary)
            2 -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorPrimary)
            else -> ThemedViewHolder.resolveThemeAttr(context, com.drasabex.app.R.attr.colorOutline)
        }
        binding.tocDot.background.setTint(dotTint)

        // The cast requires the dot's parent to give it MarginLayoutParams; otherwise it throws
        // ClassCastException.
        val params = binding.tocDot.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = paddingPx
        binding.tocDot.layoutParams = params

        // The listener is set on every bind so it captures this item, not one from an earlier bind
        // of the recycled row.
        binding.root.setOnClickListener { tocListener(item) }
    }
}
