package app.ui.tasks

/**
 * The text a saved export's thumbnail shows: its lines with trailing blanks cut, tabs as four
 * spaces and runs of blank lines kept to one.
 */
internal fun String.previewText(): String =
    lines().map { it.trimEnd().replace("\t", "    ") }
        .joinToString("\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
