/*
 * Compares items for sorting file and repository listings: each instance holds a captured base
 * comparator and a numeric selector, and compare asks the base comparator first, using a secondary
 * key only on a tie. The secondary key is a case-insensitive name, a modification time or a size,
 * ascending or descending depending on the selector. Selectors outside 0 to 16 instead order
 * toggle-group buttons by checked state, then pressed state, then position in the group.
 */
package app.cloud;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.drasabex.app.data.FileInfo;
import com.drasabex.app.data.GitHubContent;
import com.drasabex.app.data.GitLabContent;

import java.util.Comparator;
import java.util.Locale;

/**
 * One class covers every comparison, so callers pick behaviour by number; the captured object's
 * type must match the selector because it is cast inside compare on every call.
 */
public final class FileSortComparator implements Comparator {
    // Selects which of the comparisons below this instance performs.
    public final int classId;
    // The base comparator, or the toggle group when ordering buttons.
    public final Object captured;

    /**
     * For selectors 0 to 16 the primary order always comes from the captured comparator; this
     * method only breaks its ties, so items the base comparator already separates never reach the
     * secondary key.
     */
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        String lowerCase;
        String lowerCase2;
        String lowerCase3;
        String lowerCase4;
        String lowerCase5;
        String lowerCase6;
        String lowerCase7;
        String lowerCase8;
        switch (this.classId) {
            // Selectors 0, 1, 4 to 8, 10, 11 and 13 use the same tie-break: FileInfo names
            // lowercased with Locale.ROOT and compared in ascending order.
            case 0:
                Comparator comparator = (Comparator) this.captured;
                int compare = comparator.compare(obj, obj2);
                // A nonzero base result is returned unchanged, keeping its sign and magnitude.
                if (compare != 0) {
                    return compare;
                }
                // Lowercasing makes the order ignore case: for Beta and alpha the keys become beta
                // and alpha, so alpha sorts first, while a plain string compare would put Beta
                // first because uppercase letters come before lowercase ones.
                lowerCase5 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                lowerCase6 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                // Names equal apart from case, such as README and Readme, give 0 here, leaving
                // their relative order to the sorting algorithm.
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase5, lowerCase6);
            case 1:
                Comparator comparator2 = (Comparator) this.captured;
                int compare2 = comparator2.compare(obj, obj2);
                if (compare2 != 0) {
                    return compare2;
                }
                lowerCase7 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase7, "toLowerCase(...)");
                lowerCase8 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase8, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase7, lowerCase8);
            // Selector 2 applies the same lowercase name tie-break to GitHubContent items; passing
            // FileInfo items here fails the cast.
            case 2:
                Comparator comparator3 = (Comparator) this.captured;
                int compare3 = comparator3.compare(obj, obj2);
                if (compare3 != 0) {
                    return compare3;
                }
                lowerCase5 = ((GitHubContent) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                lowerCase6 = ((GitHubContent) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase5, lowerCase6);
            // Selector 3 does the same for GitLabContent items.
            case 3:
                Comparator comparator4 = (Comparator) this.captured;
                int compare4 = comparator4.compare(obj, obj2);
                if (compare4 != 0) {
                    return compare4;
                }
                lowerCase7 = ((GitLabContent) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase7, "toLowerCase(...)");
                lowerCase8 = ((GitLabContent) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase8, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase7, lowerCase8);
            // Selectors 4 to 8 repeat the ascending name tie-break of selector 0; their results
            // differ only through the captured comparator the caller supplies.
            case 4:
                Comparator comparator5 = (Comparator) this.captured;
                int compare5 = comparator5.compare(obj, obj2);
                if (compare5 != 0) {
                    return compare5;
                }
                lowerCase3 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                lowerCase4 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 5:
                Comparator comparator6 = (Comparator) this.captured;
                int compare6 = comparator6.compare(obj, obj2);
                if (compare6 != 0) {
                    return compare6;
                }
                lowerCase3 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                lowerCase4 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 6:
                Comparator comparator7 = (Comparator) this.captured;
                int compare7 = comparator7.compare(obj, obj2);
                if (compare7 != 0) {
                    return compare7;
                }
                lowerCase3 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                lowerCase4 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 7:
                Comparator comparator8 = (Comparator) this.captured;
                int compare8 = comparator8.compare(obj, obj2);
                if (compare8 != 0) {
                    return compare8;
                }
                lowerCase3 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                lowerCase4 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 8:
                Comparator comparator9 = (Comparator) this.captured;
                int compare9 = comparator9.compare(obj, obj2);
                if (compare9 != 0) {
                    return compare9;
                }
                lowerCase3 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                lowerCase4 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            // Selector 9 breaks ties by last-modified time, oldest first: values 1000 and 5000
            // compare as 1000 before 5000.
            case 9:
                Comparator comparator10 = (Comparator) this.captured;
                int compare10 = comparator10.compare(obj, obj2);
                if (compare10 != 0) {
                    return compare10;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((FileInfo) obj).getLastModified()), Long.valueOf(((FileInfo) obj2).getLastModified()));
            // Selectors 10, 11 and 13 are again the ascending name tie-break.
            case 10:
                Comparator comparator11 = (Comparator) this.captured;
                int compare11 = comparator11.compare(obj, obj2);
                if (compare11 != 0) {
                    return compare11;
                }
                lowerCase = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                lowerCase2 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase, lowerCase2);
            case 11:
                Comparator comparator12 = (Comparator) this.captured;
                int compare12 = comparator12.compare(obj, obj2);
                if (compare12 != 0) {
                    return compare12;
                }
                lowerCase = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                lowerCase2 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase, lowerCase2);
            // Selector 12 breaks ties by size, smallest first.
            case 12:
                Comparator comparator13 = (Comparator) this.captured;
                int compare13 = comparator13.compare(obj, obj2);
                if (compare13 != 0) {
                    return compare13;
                }
                // compareValues on the boxed Longs orders numerically, so 9 sorts before 10 even
                // though the text 10 would sort before 9.
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((FileInfo) obj).getSize()), Long.valueOf(((FileInfo) obj2).getSize()));
            case 13:
                Comparator comparator14 = (Comparator) this.captured;
                int compare14 = comparator14.compare(obj, obj2);
                if (compare14 != 0) {
                    return compare14;
                }
                lowerCase = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                lowerCase2 = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase, lowerCase2);
            // Selector 14 reverses the name order by reading obj2's name first, so zeta sorts
            // before alpha.
            case 14:
                Comparator comparator15 = (Comparator) this.captured;
                int compare15 = comparator15.compare(obj, obj2);
                if (compare15 != 0) {
                    return compare15;
                }
                lowerCase = ((FileInfo) obj2).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                lowerCase2 = ((FileInfo) obj).getName().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return kotlin.comparisons.ComparisonsKt.compareValues(lowerCase, lowerCase2);
            // Selector 15 reverses the time order the same way by passing obj2 first, so the
            // newest item comes first.
            case 15:
                Comparator comparator16 = (Comparator) this.captured;
                int compare16 = comparator16.compare(obj, obj2);
                if (compare16 != 0) {
                    return compare16;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((FileInfo) obj2).getLastModified()), Long.valueOf(((FileInfo) obj).getLastModified()));
            // Selector 16 reverses size: with sizes 100 and 2048 the swapped arguments compare
            // 2048 against 100 and return a positive value, so the larger item sorts first.
            case 16:
                Comparator comparator17 = (Comparator) this.captured;
                int compare17 = comparator17.compare(obj, obj2);
                if (compare17 != 0) {
                    return compare17;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((FileInfo) obj2).getSize()), Long.valueOf(((FileInfo) obj).getSize()));
            // Any other selector orders MaterialButtons of the captured toggle group; no base
            // comparator is consulted in this branch.
            default:
                MaterialButton child1 = (MaterialButton) obj;
                MaterialButton child2 = (MaterialButton) obj2;
                // Boolean compareTo puts false before true, so unchecked buttons come before
                // checked ones.
                int compareTo = Boolean.valueOf(child1.isChecked()).compareTo(Boolean.valueOf(child2.isChecked()));
                if (compareTo == 0) {
                    // Pressed state decides only when both buttons share a checked state, again
                    // not-pressed first.
                    compareTo = Boolean.valueOf(child1.isPressed()).compareTo(Boolean.valueOf(child2.isPressed()));
                    if (compareTo == 0) {
                        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.captured;
                        // The last resort is each button's child index: indexes 2 and 0 give a
                        // positive result, placing the button at index 0 first; a button outside
                        // the group gets -1 from indexOfChild and sorts ahead of members.
                        int compareTo2 = Integer.valueOf(materialButtonToggleGroup.indexOfChild(child1)).compareTo(Integer.valueOf(materialButtonToggleGroup.indexOfChild(child2)));
                        return compareTo2;
                    }
                }
                return compareTo;
        }
    }

    /**
     * Arguments arrive as captured then selector, the reverse of field order; a captured object of
     * the wrong type only shows up as a ClassCastException when compare runs.
     */
    public FileSortComparator(Object captured, int classId) {
        this.classId = classId;
        this.captured = captured;
    }
}
