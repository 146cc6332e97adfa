/*
 * Receives the result of a script that measured the page, resizes the web view to the full content
 * size in pixels, and schedules WebViewCaptureTask to draw it one second later. The value is read
 * as a JSON object with numeric w and h, each scaled by the density given at construction. On a
 * null or malformed value, a non-positive size or any exception, the callback receives null and no
 * capture is scheduled.
 */
package app.ui.tasks;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.SelectableWebView;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewSizeCallback implements ValueCallback<String> {
    public final float density;
    public final Function1 callback;
    public final DocumentViewerFragment fragment;
    public final SelectableWebView webView;

    public WebViewSizeCallback(SelectableWebView selectableWebView,
                               float f,
                               Function1 function1,
                               DocumentViewerFragment documentViewerFragment) {
        this.webView = selectableWebView;
        this.density = f;
        this.callback = function1;
        this.fragment = documentViewerFragment;
    }

    @Override
    public final void onReceiveValue(String obj) {
        String str = (String) obj;
        int i = DocumentViewerFragment.INITIAL_INT;
        SelectableWebView selectableWebView = this.webView;
        Intrinsics.checkNotNullParameter(selectableWebView, "$webView");
        Function1 function1 = this.callback;
        Intrinsics.checkNotNullParameter(function1, "$callback");
        DocumentViewerFragment documentViewerFragment = this.fragment;
        Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
        try {
            // A null result throws here and is caught by the outer catch, which gives the callback
            // null.
            Intrinsics.checkNotNull(str);
            // The script result arrives as a quoted string literal: strip the surrounding quotes
            int start = 0;
            int end = str.length() - 1;
            while (start <= end && str.charAt(start) == '"') {
                start++;
            }
            while (end >= start && str.charAt(end) == '"') {
                end--;
            }
            // Unescapes the inner quotes, so a raw value of "{\"w\":360,\"h\":2400}" becomes
            // {"w":360,"h":2400}. The loops above remove every leading and trailing quote, not
            // just one of each.
            String json = str.subSequence(start, end + 1).toString().replace("\\\"", "\"");
            JSONObject jSONObject = new JSONObject(json);
            double jsonWidth = jSONObject.optDouble("w", 0.0d);
            double jsonHeight = jSONObject.optDouble("h", 0.0d);
            int width = selectableWebView.getWidth();
            int height = selectableWebView.getHeight();
            float f = this.density;
            try {
                // The measured width can only widen the view. At density 3, a w of 360 gives 1080,
                // so a 1000-pixel view becomes 1080 wide while a 1200-pixel view stays 1200.
                if (jsonWidth > 0.0d) {
                    width = Math.max(width, (int) (jsonWidth * f));
                }
                // A missing or zero h falls back to the web view's own content height, scaled the
                // same way; 800 at density 2.5 gives 2000 pixels.
                int contentHeight = jsonHeight > 0.0d ? (int) (jsonHeight * f) : (int) (selectableWebView.getContentHeight() * f);
                int contentHeight2 = selectableWebView.getContentHeight();
                // A zero-sized view or empty page stops here with null, before any layout change,
                // so nothing needs restoring.
                if (width <= 0 || contentHeight <= 0) {
                    function1.invoke(null);
                } else {
                    // The original layout param values are read before being overwritten, so the
                    // capture task can put them back.
                    int originalWidth = selectableWebView.getLayoutParams().width;
                    int originalHeight = selectableWebView.getLayoutParams().height;
                    ViewGroup.LayoutParams layoutParams = selectableWebView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = contentHeight;
                    selectableWebView.setLayoutParams(layoutParams);
                    // Measuring and laying out with exact specs applies the new size immediately,
                    // rather than waiting for the layout pass that setLayoutParams only requests.
                    selectableWebView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    selectableWebView.layout(0, 0, width, contentHeight);
                    int measuredWidth = selectableWebView.getMeasuredWidth();
                    int measuredHeight = selectableWebView.getMeasuredHeight();
                    WebViewCaptureTask webViewCaptureTask = new WebViewCaptureTask(width, contentHeight, selectableWebView, documentViewerFragment, function1, originalWidth, originalHeight);
                    // The delay gives the resized web view a second to render the newly exposed
                    // area before the task draws it.
                    selectableWebView.postDelayed(webViewCaptureTask, 1000L);
                }
            } catch (Exception e) {
                Log.e("CAPTURE", "Exception: " + e.getMessage(), e);
                function1.invoke(null);
            }
        } catch (Exception e) {
            // This outer handler covers failures before the size logic, such as a null value or
            // unparsable JSON, and reports them the same way as the inner one.
            Log.e("CAPTURE", "Exception: " + e.getMessage(), e);
            function1.invoke(null);
        }
    }
}
