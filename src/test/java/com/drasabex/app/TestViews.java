/*
 * Walks an activity's window from its decor view, depth first in child order, and collects the
 * non-empty text of each visible TextView, so tests can assert on what the user would read; no
 * other view type contributes text.
 */
package com.drasabex.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What the user sees: the texts of the visible views of an activity's window. */
final class TestViews {
    private TestViews() {
    }

    static List<String> visibleTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE cuts off its whole subtree, because children of an INVISIBLE
        // or GONE view cannot show either.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
