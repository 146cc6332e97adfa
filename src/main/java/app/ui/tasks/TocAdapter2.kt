/*
 * Binds TOC entries to heading-picker rows, showing "H" plus the level and indenting the heading
 * text by level. ListAdapter diffs each submitted list with TOCEntryDiffCallback. Each view holder
 * receives the adapter, which exposes the click callback as onHeadingClick.
 */
package app.ui.tasks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.drasabex.app.data.TOCEntry
import com.drasabex.app.databinding.ItemHeadingPickerBinding

/**
 * RecyclerView adapter for TOC headings.
 * Displays hierarchical heading list with indentation based on level.
 */
class TocAdapter2(
    onHeadingClick: TocItemClickListener2
) : ListAdapter<TOCEntry, ClickableItemViewHolder>(TOCEntryDiffCallback()) {

    val onHeadingClick: (TOCEntry) -> Unit = onHeadingClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemHeadingPickerBinding.inflate(inflater, parent, false)
        return ClickableItemViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: ClickableItemViewHolder, position: Int) {
        val entry = getItem(position)
        val binding = holder.binding
        binding.tvHeadingLevel.text = "H${entry.level}"
        binding.tvHeadingText.text = entry.text
        // Indent by 16dp per heading level
        val indent = ((entry.level - 1) * 16 + 16) * binding.root.context.resources.displayMetrics.density
        val params = binding.tvHeadingText.layoutParams as ViewGroup.MarginLayoutParams
        // toInt truncates fractional pixels. Reassigning layoutParams makes the view apply the new
        // margin.
        params.marginStart = indent.toInt()
        binding.tvHeadingText.layoutParams = params
    }
}
