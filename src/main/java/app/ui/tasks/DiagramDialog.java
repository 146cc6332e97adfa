/*
 * Shows an SVG diagram full-screen in a dialog and exports it as a PNG image. onCreate builds the
 * view tree in code: a WebView fills a themed, nearly opaque overlay, with a round back button at
 * the top-left and a pill-shaped toolbar holding export and share buttons at the bottom. It then
 * wraps svgSource in an HTML page whose CSS forces the light or dark palette onto the diagram, and
 * loads that page. Both toolbar buttons call exportDiagram, which estimates the diagram's size
 * from the markup, builds a second page at twice that size and loads it into an off-screen WebView
 * whose PageFinishedClient receives the size, background color and this dialog. saveImage writes a
 * bitmap into Downloads through MediaStore, then opens a share chooser or shows a toast;
 * darkTheme, fixed at construction, selects every color in both pages and in the controls.
 */
package app.ui.tasks;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.drasabex.app.R;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog that owns one display WebView and creates a separate throwaway WebView for each export;
 * the back button and the back key both simply dismiss it.
 */
public final class DiagramDialog extends Dialog {

    /**
     * Raw SVG markup, inserted verbatim into both generated pages and scanned by the
     * size-detection patterns in exportDiagram; it is never null after construction.
     */
    public final String svgSource;
    /**
     * Chooses the light or dark palette for the overlay, the buttons, the CSS overrides and the
     * exported background; it cannot change later, so switching theme means building a new dialog.
     */
    public final boolean darkTheme;
    /**
     * Set by exportDiagram to the shareOnly flag of the most recent export request.
     */
    public boolean exporting;
    /**
     * Display WebView created in onCreate; it stays null until the dialog is first created.
     */
    public WebView webView;

    public DiagramDialog(Context context, String svgContent, boolean darkTheme) {
        // A translucent, title-less full-screen theme lets the dialog cover the screen while its
        // own root layout supplies the dimmed background.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Rejects a null svgContent with an exception naming the parameter, which is what lets the
        // rest of the class call methods on svgSource without null checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(svgContent, "svgContent");
        this.svgSource = svgContent;
        this.darkTheme = darkTheme;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the window background leaves rootLayout's themed color as the only backdrop;
        // otherwise the theme's window background would be painted under the overlay.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // ARGB strings with a high alpha byte, so the overlay is almost opaque black or white and
        // the screen behind shows through only faintly.
        String bgColorStr = this.darkTheme ? "#F2000000" : "#F2FFFFFF";
        int bgColor = Color.parseColor(bgColorStr);

        final FrameLayout rootLayout = new FrameLayout(getContext());
        // -1 is MATCH_PARENT in both directions, so the overlay fills the dialog window.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        rootLayout.setBackgroundColor(bgColor);

        WebView diagramView = new WebView(getContext());
        diagramView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        
        WebSettings settings = diagramView.getSettings();
        // JavaScript must be on for the page's own script and for the two bridge objects added
        // below to be reachable from page scripts.
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden; overview mode
        // with a wide viewport opens the page fitted to its width, inside the 0.5 to 5 zoom range
        // the page's viewport meta allows.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        
        // 0 is fully transparent ARGB, so the root layout's overlay color shows through the page,
        // whose html and body backgrounds are also forced transparent.
        diagramView.setBackgroundColor(0);

        // Each bridge is built with the WebView and this dialog and exposed to page scripts as a
        // global object under the given name, so any script calling them must use exactly these
        // names.
        JsBridge jsBridge = new JsBridge(diagramView, this);
        diagramView.addJavascriptInterface(jsBridge, "AndroidBridge");
        
        WebViewBridge exportBridge = new WebViewBridge(diagramView, this);
        diagramView.addJavascriptInterface(exportBridge, "AndroidExport");

        // Stored before the page is loaded at the end of onCreate, which reads this field back.
        this.webView = diagramView;

        rootLayout.addView(diagramView);
        
        // Sizes below are dp values turned into pixels by multiplying by density and truncating;
        // at density 2.0 a 40 dp button is 80 px and the 16 dp margin is 32 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int btnSize = (int)(40 * density);
        int btnMargin = (int)(16 * density);
        int btnPadding = (int)(10 * density);
        
        ImageButton backButton = new ImageButton(getContext());
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(btnSize, btnSize);
        backParams.gravity = 8388659; // Gravity.START | Gravity.TOP
        // The top margin is 16 dp plus another 30 dp, so at density 2.0 the button sits 92 px from
        // the top and 32 px from the start edge.
        backParams.setMargins(btnMargin, btnMargin + (int)(30 * density), 0, 0);
        backButton.setLayoutParams(backParams);
        
        backButton.setImageResource(R.drawable.ic_arrow_back);
        backButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // Oval background with a 1 dp outline; the fill colors carry an alpha byte, so the button
        // stays slightly see-through over the diagram.
        GradientDrawable backBtnBg = new GradientDrawable();
        backBtnBg.setShape(GradientDrawable.OVAL);
        int backBtnBgColor, backBtnStrokeColor, backBtnIconColor;
        if (this.darkTheme) {
            backBtnBgColor = Color.parseColor("#E6333333");
            backBtnStrokeColor = Color.parseColor("#33FFFFFF");
            backBtnIconColor = Color.WHITE;
        } else {
            backBtnBgColor = Color.parseColor("#E6FFFFFF");
            backBtnStrokeColor = Color.parseColor("#33000000");
            backBtnIconColor = Color.BLACK;
        }
        backBtnBg.setColor(backBtnBgColor);
        
        int backBtnStrokeWidth = (int)(1 * density);
        backBtnBg.setStroke(backBtnStrokeWidth, backBtnStrokeColor);
        
        backButton.setBackground(backBtnBg);
        // Tints the arrow icon to contrast with the chosen fill: white on the dark fill, black on
        // the light one.
        backButton.setColorFilter(backBtnIconColor);
        
        // Add elevation for shadow
        backButton.setElevation((int)(6 * density));
        
        // Dismisses directly, the same action as the back key in onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        rootLayout.addView(backButton);
        // Moves the button to the end of the child list so it draws above the WebView added
        // earlier.
        backButton.bringToFront();
        
        LinearLayout bottomButtonsLayout = new LinearLayout(getContext());
        // -2 is WRAP_CONTENT, so the toolbar is only as wide as its two buttons plus padding, at a
        // fixed 44 dp height and 32 dp above the bottom edge.
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(-2, (int)(44 * density));
        bottomParams.gravity = 81; // Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        bottomParams.setMargins(0, 0, 0, (int)(32 * density));
        bottomButtonsLayout.setLayoutParams(bottomParams);
        bottomButtonsLayout.setOrientation(0); // HORIZONTAL
        bottomButtonsLayout.setGravity(17); // CENTER
        
        GradientDrawable toolbarBg = new GradientDrawable();
        // A 22 dp corner radius is half the 44 dp height, giving the toolbar fully rounded ends.
        toolbarBg.setCornerRadius((int)(22 * density));
        int toolbarBgColor, toolbarStrokeColor;
        if (this.darkTheme) {
            toolbarBgColor = Color.parseColor("#E6333333");
            toolbarStrokeColor = Color.parseColor("#33FFFFFF");
        } else {
            toolbarBgColor = Color.parseColor("#E6FFFFFF");
            toolbarStrokeColor = Color.parseColor("#33000000");
        }
        toolbarBg.setColor(toolbarBgColor);
        toolbarBg.setStroke((int)(1 * density), toolbarStrokeColor);
        bottomButtonsLayout.setBackground(toolbarBg);
        bottomButtonsLayout.setPadding((int)(12 * density), 0, (int)(12 * density), 0);
        bottomButtonsLayout.setElevation((int)(8 * density));
        // A clickable toolbar consumes touches on its padding and on the gap between icons, so
        // those taps do not fall through to the WebView underneath.
        bottomButtonsLayout.setClickable(true);
        bottomButtonsLayout.setFocusable(true);
        
        int btnIconSize = (int)(36 * density);
        int btnIconPadding = (int)(8 * density);
        // Both toolbar icons share one tint that contrasts with the toolbar fill chosen above.
        int btnIconColor = this.darkTheme ? Color.WHITE : Color.BLACK;
        
        ImageButton exportBtn = new ImageButton(getContext());
        LinearLayout.LayoutParams exportBtnParams = new LinearLayout.LayoutParams(btnIconSize, btnIconSize);
        // Only the first button gets an end margin, which forms the 12 dp gap between the two
        // icons.
        exportBtnParams.setMarginEnd((int)(12 * density));
        exportBtn.setLayoutParams(exportBtnParams);
        exportBtn.setImageResource(R.drawable.ic_export);
        exportBtn.setPadding(btnIconPadding, btnIconPadding, btnIconPadding, btnIconPadding);
        exportBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        exportBtn.setBackgroundColor(0);
        exportBtn.setColorFilter(btnIconColor);
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export button passes shareOnly as false and the share button below passes
                // true; exportDiagram records the flag in the exporting field.
                exportDiagram(false);
            }
        });
        bottomButtonsLayout.addView(exportBtn);
        
        // Built like the export button but with no margin, since it is the last child in the row.
        ImageButton shareBtn = new ImageButton(getContext());
        LinearLayout.LayoutParams shareBtnParams = new LinearLayout.LayoutParams(btnIconSize, btnIconSize);
        shareBtn.setLayoutParams(shareBtnParams);
        shareBtn.setImageResource(R.drawable.ic_share);
        shareBtn.setPadding(btnIconPadding, btnIconPadding, btnIconPadding, btnIconPadding);
        shareBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shareBtn.setBackgroundColor(0);
        shareBtn.setColorFilter(btnIconColor);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDiagram(true);
            }
        });
        bottomButtonsLayout.addView(shareBtn);
        
        rootLayout.addView(bottomButtonsLayout);
        // Brought to the front for the same reason as the back button, so it stays above the
        // WebView.
        bottomButtonsLayout.bringToFront();

        // The content view is set before the window is resized and its flags are changed below.
        setContentView(rootLayout);

        Window w = getWindow();
        if (w != null) {
            // MATCH_PARENT on both axes; together with the flags and the insets controller this
            // hides the status and navigation bars and lets content use their area.
            w.setLayout(-1, -1);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // Turning off decor fitting lets the root layout extend under the system bar areas
            // instead of being inset from them.
            WindowCompat.setDecorFitsSystemWindows(w, false);
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(w, w.getDecorView());
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            // Hidden bars can be revealed briefly by a swipe from the edge and then hide again on
            // their own.
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Page palette; exportDiagram repeats these values, so a color change must be made in both
        // methods for the exported image to match the screen.
        String textColor = this.darkTheme ? "#E0E0E0" : "#1a1a1a";
        String lineColor = this.darkTheme ? "#B0B0B0" : "#333333";
        // bgColor2 is used only as the edge label background, so labels sitting on top of lines
        // keep a solid backing.
        String bgColor2 = this.darkTheme ? "#121212" : "#FFFFFF";
        
        String shapeBg = this.darkTheme ? "#2d2d3d" : "#ececff";
        String clusterBg = this.darkTheme ? "#1e1e2e" : "#f5f5ff";
        String noteBg = this.darkTheme ? "#3d3d2d" : "#ffffde";

        // Builds the display page by alternating fixed HTML and CSS fragments with palette values;
        // every override is marked !important so it beats the fills and colors the SVG declares in
        // its own style rules.
        StringBuilder sb = new StringBuilder();
        // Body padding of 80 CSS px top and bottom and 20 px at the sides centers the SVG inside
        // an inset box, and the svg rule scales the diagram down to fit that box.
        sb.append("\n            <!DOCTYPE html>\n            <html>\n            <head>\n                <meta charset=\"UTF-8\">\n                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0, minimum-scale=0.5, user-scalable=yes\">\n                <style>\n                    * {\n                        margin: 0;\n                        padding: 0;\n                        box-sizing: border-box;\n                    }\n                    \n                    html, body {\n                        width: 100%;\n                        height: 100%;\n                        overflow: hidden;\n                        background: transparent !important;\n                        position: fixed;\n                        top: 0;\n                        left: 0;\n                    }\n                    \n                    body {\n                        display: flex;\n                        align-items: center;\n                        justify-content: center;\n                        padding: 80px 20px 80px 20px;\n                    }\n                    \n                    #diagram {\n                        display: flex;\n                        align-items: center;\n                        justify-content: center;\n                        width: 100%;\n                        height: 100%;\n                    }\n                    \n                    svg {\n                        max-width: 100%;\n                        max-height: 100%;\n                        width: auto !important;\n                        height: auto !important;\n                        display: block;\n                        margin: auto;\n                    }\n                    \n                    /* ============================================\n                       Theme-aware contrast overrides for Mermaid SVG\n                       Forces ALL text and backgrounds to be readable\n                       ============================================ */\n\n                    /* === UNIVERSAL TEXT OVERRIDE === */\n                    /* Force every SVG text element to the contrasting color */\n                    svg text,\n                    svg tspan {\n                        fill: ");
        sb.append(textColor);
        sb.append(" !important;\n                    }\n                    /* Force every HTML text inside foreignObject (used by Mermaid for labels) */\n                    svg foreignObject div,\n                    svg foreignObject span,\n                    svg foreignObject p,\n                    svg foreignObject body {\n                        color: ");
        sb.append(textColor);
        sb.append(" !important;\n                    }\n\n                    /* === UNIVERSAL SHAPE BACKGROUND OVERRIDE === */\n                    /* Force ALL rects/shapes in the SVG to themed fill */\n                    /* This ensures text inside ER attribute cells, class\n                       diagram compartments, and all node shapes is readable */\n                    svg rect {\n                        fill: ");
        sb.append(shapeBg);
        // Circles, ellipses and polygons get the same fill and outline as rects, so every node
        // shape looks alike whatever form it takes.
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    svg circle,\n                    svg ellipse,\n                    svg polygon {\n                        fill: ");
        sb.append(shapeBg);
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    /* Cluster / subgraph backgrounds (slightly different shade) */\n                    .cluster rect {\n                        fill: ");
        sb.append(clusterBg);
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n\n                    /* === EDGE / ARROW LABELS === */\n                    .edgeLabel {\n                        background-color: ");
        sb.append(bgColor2);
        sb.append(" !important;\n                        color: ");
        sb.append(textColor);
        sb.append(" !important;\n                    }\n                    .edgeLabel span,\n                    .edgeLabel p,\n                    .edgeLabel div,\n                    .edgeLabel foreignObject div {\n                        color: ");
        sb.append(textColor);
        sb.append(" !important;\n                    }\n                    \n                    /* === EDGE / ARROW PATHS === */\n                    .edgePath path,\n                    .flowchart-link {\n                        stroke: ");
        sb.append(lineColor);
        sb.append(" !important;\n                    }\n                    \n                    /* === ARROWHEADS === */\n                    defs marker path {\n                        fill: ");
        sb.append(lineColor);
        sb.append(" !important;\n                        stroke: ");
        sb.append(lineColor);
        sb.append(" !important;\n                    }\n                    \n                    /* === SEQUENCE DIAGRAM === */\n                    .messageText { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .messageLine0,\n                    .messageLine1 { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    .loopText,\n                    .loopText tspan { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .actorLine { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    .sequenceNumber { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    /* Actor boxes */\n                    rect.actor {\n                        fill: ");
        sb.append(shapeBg);
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    text.actor > tspan { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    \n                    /* === STATE DIAGRAM === */\n                    .transition { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    g.stateGroup > line { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    .statediagram-cluster rect { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    g.stateGroup rect {\n                        fill: ");
        sb.append(shapeBg);
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    .state-note text,\n                    .state-note tspan { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    /* State start/end circles */\n                    .start-state,\n                    g.stateGroup circle { fill: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    \n                    /* === CLASS DIAGRAM === */\n                    .relation { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    .cardinality text,\n                    .cardinality tspan { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .classLabel .label { fill: ");
        sb.append(textColor);
        sb.append(" !important; color: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .classLabel .label span { color: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    line.divider { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    /* Class boxes */\n                    g.classGroup rect {\n                        fill: ");
        sb.append(shapeBg);
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    g.classGroup line {\n                        stroke: #9370DB !important;\n                    }\n                    \n                    /* === ER DIAGRAM === */\n                    .er.relationshipLine { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    .er.relationshipLabel text { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .er.entityBox {\n                        fill: ");
        sb.append(shapeBg);
        // These named marker ids get the line color so the cardinality symbols at the ends of
        // relationship lines match the lines themselves.
        sb.append(" !important;\n                        stroke: #9370DB !important;\n                    }\n                    defs marker#ZERO_OR_MORE_START path,\n                    defs marker#ZERO_OR_MORE_END path,\n                    defs marker#ONLY_ONE_START path,\n                    defs marker#ONLY_ONE_END path,\n                    defs marker#ONE_OR_MORE_START path,\n                    defs marker#ONE_OR_MORE_END path,\n                    defs marker#ZERO_OR_ONE_START path,\n                    defs marker#ZERO_OR_ONE_END path {\n                        fill: ");
        sb.append(lineColor);
        sb.append(" !important;\n                        stroke: ");
        sb.append(lineColor);
        sb.append(" !important;\n                    }\n                    \n                    /* === GANTT CHART === */\n                    .tick text { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .grid .tick line { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    \n                    /* === PIE CHART === */\n                    .pieTitleText { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .slice { stroke: ");
        sb.append(lineColor);
        sb.append(" !important; }\n                    \n                    /* === GENERAL === */\n                    .labelText,\n                    .label text,\n                    .edgeTerminals text { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .noteText { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    .cluster-label span { color: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    text.titleText { fill: ");
        sb.append(textColor);
        sb.append(" !important; }\n                    \n                    /* Note boxes */\n                    .note {\n                        fill: ");
        sb.append(noteBg);
        sb.append(" !important;\n                        stroke: ");
        sb.append(lineColor);
        // The markup goes straight inside the diagram div without escaping, so it has to be
        // well-formed SVG for the layout rules above to apply.
        sb.append(" !important;\n                    }\n                </style>\n            </head>\n            <body>\n                <div id=\"diagram\">");
        sb.append(this.svgSource);
        // The trailing script listens for visualViewport resize events and updates lastScale only
        // when the scale has moved by more than 0.05.
        sb.append("</div>\n                \n                <script>\n                    // Zoom indicator\n                    let zoomIndicatorTimeout;\n                    \n                    function showZoomIndicator(scale) {\n                        const indicator = document.getElementById('zoomIndicator');\n                        indicator.textContent = scale.toFixed(1) + 'x';\n                        indicator.classList.add('visible');\n                        \n                        clearTimeout(zoomIndicatorTimeout);\n                        zoomIndicatorTimeout = setTimeout(function() {\n                            indicator.classList.remove('visible');\n                        }, 1200);\n                    }\n                    \n                    // Monitor zoom changes via visualViewport\n                    let lastScale = 1;\n                    if (window.visualViewport) {\n                        window.visualViewport.addEventListener('resize', function() {\n                            var currentScale = window.visualViewport.scale;\n                            if (Math.abs(currentScale - lastScale) > 0.05) {\n                                lastScale = currentScale;\n                            }\n                        });\n                    }\n                </script>\n            </body>\n            </html>\n        ");
        
        // trimIndent strips the common leading indentation and the blank first and last lines left
        // by the multi-line fragments.
        String html = kotlin.text.StringsKt.trimIndent(sb.toString());

        WebView webView = this.webView;
        if (webView != null) {
            // With the asset base URL, any relative reference in the page resolves against the
            // app's bundled assets; no history URL is recorded.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
    }

    @Override
    public final void onBackPressed() {
        dismiss();
    }

    /**
     * Returns as soon as loading of the export page starts, so the rendered result arrives later
     * through the WebView client set up below. Each call creates its own WebView, so repeated taps
     * start independent exports.
     */
    public final void exportDiagram(final boolean shareOnly) {
        this.exporting = shareOnly;
        // The toast appears at once, before any rendering has happened.
        Toast.makeText(getContext(), "Exporting diagram...", Toast.LENGTH_SHORT).show();

        // bgHex goes into the CSS and bgColor onto the WebView; both hold the same color so the
        // page and view backgrounds agree.
        String bgHex = this.darkTheme ? "#121212" : "#FFFFFF";
        int bgColor = this.darkTheme ? Color.parseColor("#121212") : Color.WHITE;

        // With no "<svg" present, indexOf returns -1 and the search for '>' starts at 0, so the
        // first '>' anywhere is used. svgTagStr is the text up to and including that '>', or the
        // placeholder when no '>' is found or it is the first character; the placeholder holds no
        // max-width, so the style fallback then finds nothing.
        int svgTagEnd = this.svgSource.indexOf(">", this.svgSource.indexOf("<svg"));
        String svgTagStr = svgTagEnd > 0 ? this.svgSource.substring(0, Math.min(svgTagEnd + 1, this.svgSource.length())) : "NO SVG TAG";
        // First choice is the viewBox: four numbers, of which only the two origin values may be
        // negative. For viewBox="0 0 400 300", groups 3 and 4 give a width of 400 and a height of
        // 300.
        Pattern compilePattern = Pattern.compile("viewBox\\s*=\\s*[\"']\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s*[\"']");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compilePattern, "compile(...)");
        Matcher matcher = compilePattern.matcher(this.svgSource);
        // find(0) scans from the start, so only the first viewBox in the markup is read, which may
        // belong to a nested element when the root svg has none.
        Matcher findFirst = matcher.find(0) ? matcher : null;
        
        float viewBoxWidth = 0.0f;
        float viewBoxHeight = 0.0f;
        
        if (findFirst != null) {
            Float width = kotlin.text.StringsKt.toFloatOrNull((String) findFirst.group(3));
            // A number the pattern accepts but that will not parse, such as "1.2.3", becomes 0
            // instead of throwing.
            float parsedWidth = width != null ? width.floatValue() : 0.0f;
            Float height = kotlin.text.StringsKt.toFloatOrNull((String) findFirst.group(4));
            float parsedHeight = height != null ? height.floatValue() : 0.0f;
            
            Object vbX = findFirst.group(1);
            Object vbY = findFirst.group(2);
            Objects.toString(vbX);
            Objects.toString(vbY);
            
            // The viewBox is kept only when either side exceeds 20 units, so a 10 by 15 box is
            // discarded and the fallbacks decide. Because the test is an or, a 0 by 50 box is kept
            // and its zero width still triggers the width fallbacks below.
            if (parsedWidth > 20.0f || parsedHeight > 20.0f) {
                viewBoxWidth = parsedWidth;
                viewBoxHeight = parsedHeight;
            }
        }

        // Second choice for width is a pixel max-width inside the opening tag, so
        // style="max-width: 500px" gives 500.
        if (viewBoxWidth <= 0.0f) {
            Pattern compilePattern2 = Pattern.compile("max-width:\\s*([\\d.]+)\\s*px");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compilePattern2, "compile(...)");
            Matcher matcher2 = compilePattern2.matcher(svgTagStr);
            Matcher findFirst2 = matcher2.find(0) ? matcher2 : null;
            if (findFirst2 != null) {
                Float width2 = kotlin.text.StringsKt.toFloatOrNull((String) findFirst2.group(1));
                if (width2 != null) viewBoxWidth = width2.floatValue();
            }
        }

        if (viewBoxWidth <= 0.0f) {
            // Last choice for width is a width attribute on the svg tag, with or without quotes
            // and px; width="100%" also matches and yields just the number 100.
            Pattern compilePattern3 = Pattern.compile("<svg[^>]+\\bwidth\\s*=\\s*[\"']?([\\d.]+)\\s*(?:px)?[\"']?");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compilePattern3, "compile(...)");
            Matcher matcher3 = compilePattern3.matcher(this.svgSource);
            Matcher findFirst3 = matcher3.find(0) ? matcher3 : null;
            if (findFirst3 != null) {
                Float width3 = kotlin.text.StringsKt.toFloatOrNull((String) findFirst3.group(1));
                if (width3 != null) viewBoxWidth = width3.floatValue();
            }
        }

        // Height falls back only to the svg tag's height attribute; there is no style-based height
        // fallback.
        if (viewBoxHeight <= 0.0f) {
            Pattern compilePattern4 = Pattern.compile("<svg[^>]+\\bheight\\s*=\\s*[\"']?([\\d.]+)\\s*(?:px)?[\"']?");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compilePattern4, "compile(...)");
            Matcher matcher4 = compilePattern4.matcher(this.svgSource);
            Matcher findFirst4 = matcher4.find(0) ? matcher4 : null;
            if (findFirst4 != null) {
                Float height3 = kotlin.text.StringsKt.toFloatOrNull((String) findFirst4.group(1));
                if (height3 != null) viewBoxHeight = height3.floatValue();
            }
        }

        // When only one side is known, the other follows a 4:3 ratio: a width of 500 gives a
        // height of 375, and a height of 300 gives a width of 399.
        if (viewBoxWidth > 0.0f && viewBoxHeight <= 0.0f) {
            viewBoxHeight = viewBoxWidth * 0.75f;
        }
        if (viewBoxHeight > 0.0f && viewBoxWidth <= 0.0f) {
            viewBoxWidth = viewBoxHeight * 1.33f;
        }

        float finalWidth = viewBoxWidth;
        float finalHeight = viewBoxHeight;
        // With nothing usable from any source, the page defaults to 800 by 600 before scaling.
        if (viewBoxHeight <= 0.0f) finalHeight = 600.0f;
        if (finalWidth <= 0.0f) finalWidth = 800.0f;

        // Renders at twice the estimated size for a sharper bitmap, capped at 4096 px per side:
        // 400 by 300 becomes 800 by 600, 800 by 600 becomes 1600 by 1200, and a width of 3000
        // becomes 4096. The float-to-int cast saturates on huge values, and the cap still brings
        // those down to 4096.
        int scaledWidth = Math.min((int)(finalWidth * 2.0f), 4096);
        int scaledHeight = Math.min((int)(finalHeight * 2.0f), 4096);

        String textColor = this.darkTheme ? "#E0E0E0" : "#1a1a1a";
        String lineColor = this.darkTheme ? "#B0B0B0" : "#333333";
        String shapeBg = this.darkTheme ? "#2d2d3d" : "#ececff";
        String clusterBg = this.darkTheme ? "#1e1e2e" : "#f5f5ff";
        String noteBg = this.darkTheme ? "#3d3d2d" : "#ffffde";

        // A reduced copy of the display stylesheet in which html, body, the container and the svg
        // are all fixed to the scaled pixel size with the max limits lifted, so the SVG is
        // stretched to exactly the bitmap size rather than fitted inside padding; the background
        // is the opaque bgHex instead of transparent.
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("\n            <!DOCTYPE html>\n            <html><head>\n            <meta charset=\"UTF-8\">\n            <style>\n                * { margin: 0; padding: 0; box-sizing: border-box; }\n                html, body {\n                    width: ").append(scaledWidth).append("px; height: ").append(scaledHeight).append("px;\n                    overflow: hidden; background: ").append(bgHex).append(";\n                    display: flex; align-items: center; justify-content: center;\n                }\n                #diagram {\n                    display: flex; align-items: center; justify-content: center;\n                    width: ").append(scaledWidth).append("px; height: ").append(scaledHeight).append("px;\n                }\n                svg {\n                    width: ").append(scaledWidth).append("px !important; height: ").append(scaledHeight).append("px !important;\n                    max-width: none !important; max-height: none !important;\n                    display: block;\n                }\n                svg text, svg tspan { fill: ").append(textColor).append(" !important; }\n                svg foreignObject div, svg foreignObject span,\n                svg foreignObject p, svg foreignObject body { color: ").append(textColor).append(" !important; }\n                svg rect { fill: ").append(shapeBg).append(" !important; stroke: #9370DB !important; }\n                svg circle, svg ellipse, svg polygon { fill: ").append(shapeBg).append(" !important; stroke: #9370DB !important; }\n                .cluster rect { fill: ").append(clusterBg).append(" !important; stroke: #9370DB !important; }\n                .edgeLabel { background-color: ").append(bgHex).append(" !important; color: ").append(textColor).append(" !important; }\n                .edgeLabel span, .edgeLabel div { color: ").append(textColor).append(" !important; }\n                .edgePath path, .flowchart-link { stroke: ").append(lineColor).append(" !important; }\n                defs marker path { fill: ").append(lineColor).append(" !important; stroke: ").append(lineColor).append(" !important; }\n                .messageText { fill: ").append(textColor).append(" !important; }\n                .messageLine0, .messageLine1 { stroke: ").append(lineColor).append(" !important; }\n                .actorLine { stroke: ").append(lineColor).append(" !important; }\n                rect.actor { fill: ").append(shapeBg).append(" !important; stroke: #9370DB !important; }\n                .transition { stroke: ").append(lineColor).append(" !important; }\n                .relation { stroke: ").append(lineColor).append(" !important; }\n                .er.relationshipLine { stroke: ").append(lineColor).append(" !important; }\n                .note { fill: ").append(noteBg).append(" !important; stroke: ").append(lineColor).append(" !important; }\n            </style>\n            </head>\n            <body><div id=\"diagram\">");
        htmlBuilder.append(this.svgSource).append("</div></body>\n            </html>\n        ");
        // Same trimIndent cleanup as the display page.
        String htmlContent = kotlin.text.StringsKt.trimIndent(htmlBuilder.toString());

        // This WebView is never added to a window; layout gives it the bitmap's size directly so
        // its content can be measured and drawn off-screen.
        WebView exportWebView = new WebView(getContext());
        exportWebView.layout(0, 0, scaledWidth, scaledHeight);
        exportWebView.getSettings().setJavaScriptEnabled(true);
        // With overview mode and wide viewport off and the initial scale at 100 percent, the page
        // keeps its own fixed pixel sizes instead of being zoomed to fit.
        exportWebView.getSettings().setLoadWithOverviewMode(false);
        exportWebView.getSettings().setUseWideViewPort(false);
        // Same color as the page background, so any part of the capture the page leaves uncovered
        // still matches.
        exportWebView.setBackgroundColor(bgColor);
        exportWebView.setInitialScale(100);

        // The client gets the bitmap size, the background color and this dialog; whatever happens
        // once the page finishes loading is handled inside that class.
        exportWebView.setWebViewClient(new PageFinishedClient(scaledWidth, scaledHeight, bgColor, this));

        // Loading is asynchronous, so nothing has been rendered yet when exportDiagram returns.
        exportWebView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Uses the dialog only for its context. The toasts and startActivity calls need a thread with
     * a Looper, normally the main thread.
     */
    public static final void saveImage(DiagramDialog dialog, Bitmap bitmap, boolean shareOnly) throws FileNotFoundException {
        // A millisecond timestamp keeps file names distinct for exports made at different moments.
        String fileName = "DrasaBex_Diagram_" + System.currentTimeMillis() + ".png";
        ContentValues contentValues = new ContentValues();
        // Raw MediaStore column names for display name, MIME type and relative path; the relative
        // path places the file in a subfolder of Downloads. MediaStore.Downloads and the
        // relative_path column exist from API 29.
        contentValues.put("_display_name", fileName);
        contentValues.put("mime_type", "image/png");
        contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/DrasaBex/Images");

        ContentResolver resolver = dialog.getContext().getContentResolver();
        // insert returns null when no row can be created, which leads to the failure toast in the
        // last branch.
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

        if (uri != null) {
            // openOutputStream throws FileNotFoundException if the URI cannot be opened; that
            // exception is declared on this method and passes to the caller.
            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream != null) {
                OutputStream closeableOutput = outputStream;
                try {
                    // The quality argument of 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, closeableOutput);
                } catch (Throwable th) {
                    // On failure the stream is closed with the original error kept as the cause,
                    // then the error is rethrown; on success it is closed below, so the stream is
                    // closed on both paths.
                    try {
                        throw th;
                    } finally {
                        kotlin.io.CloseableKt.closeFinally(closeableOutput, th);
                    }
                }
                kotlin.io.CloseableKt.closeFinally(closeableOutput, null);
            }

            // Sharing reuses the file just saved: the chooser receives the MediaStore URI, and
            // flag 1, FLAG_GRANT_READ_URI_PERMISSION, lets the receiving app read it.
            if (shareOnly) {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/png");
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.addFlags(1);
                dialog.getContext().startActivity(Intent.createChooser(shareIntent, "Share Diagram"));
            } else {
                // The save path only confirms with a toast; the file stays in Downloads in both
                // branches.
                Toast.makeText(dialog.getContext(), "Saved to Downloads/DrasaBex/Images", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(dialog.getContext(), "Failed to save image", Toast.LENGTH_SHORT).show();
        }
    }
}
