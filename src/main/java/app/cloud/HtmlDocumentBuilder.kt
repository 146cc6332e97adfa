/*
 * Turns one Markdown text and its render options into a single HTML string for a WebView, without
 * converting the Markdown in Kotlin. build() resolves the themes, packs the page's settings into
 * JSON, then writes the head styles, an empty article, the library scripts and one inline script.
 * That inline script declares DRASABEX_SOURCE and DRASABEX_CONFIG, then the viewer's bridge, then
 * PAGE_SCRIPT, which renders the source in the page when it loads. script() and style() each give
 * either a URL under ASSET_URL or, for an export, the asset's text read through AssetReader.
 */
package app.cloud

import com.drasabex.app.data.FlowchartConfig
import com.drasabex.app.data.FontSize
import com.drasabex.app.data.RenderOptions
import com.drasabex.app.data.SequenceConfig
import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment
import org.json.JSONObject

/**
 * Builds the viewer's page for one Markdown document: the Markdown is rendered in the page by
 * marked and cleaned of scripts by DOMPurify, ```mermaid blocks become `.mermaid` diagrams drawn
 * by mermaid, other code is coloured by highlight.js. The page carries the viewer's
 * `window.DrasaBexBridge` ([DocumentViewerFragment.BRIDGE_SCRIPT], the functions the native
 * commands call) with the two members it lacks, and reports to `NativeBridge`. Scripts and styles
 * are assets under [VENDOR], put there by the build from the npm registry; an export
 * ([RenderOptions.isExport]) inlines them.
 */
class HtmlDocumentBuilder(
    private val assetReader: AssetReader,
    private val markdown: String,
    private val options: RenderOptions,
) {
    /**
     * Output order matters: plain script tags run in document order, so the library scripts come
     * before the inline block, whose PAGE_SCRIPT expects marked, DOMPurify and the bridge to exist
     * already.
     */
    fun build(): String {
        val dark = options.theme == Theme.DARK
        val syntaxTheme = if (options.syntaxTheme == "auto") (if (dark) "github-dark" else "github") else options.syntaxTheme
        // Likewise "auto" gives mermaid "dark" or "default"; any other value goes to
        // mermaid.initialize unchanged.
        val mermaidTheme = if (options.mermaidTheme == "auto") (if (dark) "dark" else "default") else options.mermaidTheme
        // Each key is read in PAGE_SCRIPT as cfg.<key>. The flowchart and sequence settings come
        // from default-constructed FlowchartConfig and SequenceConfig, not from options, and are
        // handed to mermaid.initialize as they are.
        val config = JSONObject()
            .put("mermaid", options.enableMermaid)
            .put("highlight", options.enableSyntaxHighlighting)
            .put("mermaidTheme", mermaidTheme)
            .put("lineNumbers", options.showLineNumbers)
            .put("emoji", options.enableEmoji)
            .put("gfm", options.enableGFM)
            .put("flowchart", FlowchartConfig().let { JSONObject().put("curve", it.curve).put("padding", it.padding) })
            .put("sequence", SequenceConfig().let { JSONObject().put("diagramMarginX", it.diagramMarginX).put("diagramMarginY", it.diagramMarginY).put("boxTextMargin", it.boxTextMargin) })
        val base = options.baseUrl
            ?.takeIf { it.startsWith("file:") || it.startsWith("http://") || it.startsWith("https://") }
            ?.let { "<base href=\"${attr(it)}\">\n" } ?: ""
        return buildString {
            append("<!DOCTYPE html>\n<html lang=\"en\"")
            // The "dark" class on <html> comes from the same flag that picks the dark palette in
            // css().
            if (dark) append(" class=\"dark\"")
            append(">\n<head>\n<meta charset=\"utf-8\">\n")
            append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
            append(base)
            if (options.enableSyntaxHighlighting) append(style("$VENDOR/hljs/$syntaxTheme.min.css"))
            append("<style id=\"theme-style\">\n").append(css(dark)).append("</style>\n")
            append("</head>\n<body>\n")
            append("<article class=\"markdown-content\" id=\"content\"></article>\n")
            // The overlay stays hidden by CSS until PAGE_SCRIPT adds the "active" class. Its close
            // button calls window.closeDiagramOverlay, which PAGE_SCRIPT defines.
            append("<div id=\"diagramOverlay\"><button class=\"diagram-close-btn\" onclick=\"closeDiagramOverlay()\">&#x2715;</button><div class=\"diagram-overlay-content\"></div></div>\n")
            // marked and DOMPurify are included whatever the options, since the render path calls
            // both. highlight.js and mermaid are added only when enabled, and PAGE_SCRIPT checks
            // typeof before using either.
            append(script("$VENDOR/marked.min.js"))
            append(script("$VENDOR/purify.min.js"))
            if (options.enableSyntaxHighlighting) append(script("$VENDOR/highlight.min.js"))
            if (options.enableMermaid) append(script("$VENDOR/mermaid.min.js"))
            // JSONObject.quote yields a valid JavaScript string literal. It escapes the "/" in
            // "</", so a "</script>" inside the Markdown cannot end this inline block.
            append("<script>\nvar DRASABEX_SOURCE = ").append(JSONObject.quote(markdown)).append(";\n")
            append("var DRASABEX_CONFIG = ").append(config.toString()).append(";\n")
            // BRIDGE_SCRIPT must precede PAGE_SCRIPT. PAGE_SCRIPT calls
            // Object.assign(window.DrasaBexBridge, …) outside its try block, and with an undefined
            // target that call throws and stops the whole page script.
            append(DocumentViewerFragment.BRIDGE_SCRIPT).append("\n")
            append(PAGE_SCRIPT).append("</script>\n</body>\n</html>\n")
        }
    }

    private fun script(name: String) =
        if (options.isExport) "<script>\n${assetReader.readAsset(name).replace("</script", "<\\/script")}\n</script>\n"
        else "<script src=\"${ASSET_URL}$name\"></script>\n"

    /**
     * Stylesheets are inlined in exports without that rewrite; otherwise a link to the same asset
     * URL is written.
     */
    private fun style(name: String) =
        if (options.isExport) "<style>\n${assetReader.readAsset(name)}\n</style>\n"
        else "<link rel=\"stylesheet\" href=\"${ASSET_URL}$name\">\n"

    /**
     * Escapes a value for a double-quoted attribute. "&" is replaced first so the entities added
     * afterwards are not escaped again; for example a&b"c becomes a&amp;b&quot;c.
     */
    private fun attr(s: String) = s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")

    /**
     * Body font size runs from 14px (SMALL) to 20px (EXTRA_LARGE). An unknown fontFamily falls
     * back to the "sans-serif" stack, and any contentWidth other than "normal" or "narrow" gives
     * max-width none, the full width.
     */
    private fun css(dark: Boolean): String {
        val size = when (options.fontSize) {
            FontSize.SMALL -> 14
            FontSize.MEDIUM -> 16
            FontSize.LARGE -> 18
            FontSize.EXTRA_LARGE -> 20
        }
        val family = FONT_FAMILIES[options.fontFamily] ?: FONT_FAMILIES.getValue("sans-serif")
        val width = when (options.contentWidth) {
            "normal" -> "720px"
            "narrow" -> "580px"
            else -> "none"
        }
        val c = if (dark) listOf("#0d1117", "#e6edf3", "#8b949e", "#30363d", "#161b22", "#58a6ff")
            else listOf("#ffffff", "#1f2328", "#59636e", "#d1d9e0", "#f6f8fa", "#0969da")
        val bg = c[0]; val fg = c[1]; val muted = c[2]; val border = c[3]; val codeBg = c[4]; val link = c[5]
        // trimMargin() removes everything up to each "|". The line-number rules count the .line
        // spans that PAGE_SCRIPT wraps around code lines, and counter-reset on "pre code" restarts
        // the numbering in each block. codeLineWrapping switches code between pre-wrap and pre.
        return """
            |:root { color-scheme: ${if (dark) "dark" else "light"}; }
            |html, body { background: $bg; color: $fg; margin: 0; }
            |body { font-family: $family; font-size: ${size}px; line-height: 1.6; word-wrap: break-word; }
            |.markdown-content { max-width: $width; margin: 0 auto; padding: 16px; }
            |h1, h2 { border-bottom: 1px solid $border; padding-bottom: .3em; }
            |a { color: $link; }
            |img { max-width: 100%; }
            |blockquote { color: $muted; border-left: .25em solid $border; margin: 0; padding: 0 1em; }
            |table { border-collapse: collapse; display: block; overflow: auto; }
            |th, td { border: 1px solid $border; padding: 6px 13px; }
            |code { font-family: ui-monospace, 'Fira Code', monospace; background: $codeBg; border-radius: 6px; padding: .2em .4em; font-size: 85%; }
            |pre { background: $codeBg; border-radius: 6px; padding: 16px; overflow: auto; }
            |pre code, pre code.hljs { background: none; padding: 0; white-space: ${if (options.codeLineWrapping) "pre-wrap" else "pre"}; }
            |pre code .line { counter-increment: line; }
            |pre code .line::before { content: counter(line); display: inline-block; width: 2em; margin-right: 1em; text-align: right; color: $muted; }
            |pre code { counter-reset: line; }
            |.mermaid-container { position: relative; margin: 1em 0; text-align: center; }
            |.mermaid { background: transparent; }
            |.diagram-expand-btn { position: absolute; top: 4px; right: 4px; border: 1px solid $border; background: $codeBg; color: $fg; border-radius: 6px; }
            |#diagramOverlay { display: none; position: fixed; inset: 0; background: $bg; z-index: 1000; overflow: auto; }
            |#diagramOverlay.active { display: block; }
            |.diagram-close-btn { position: fixed; top: 8px; right: 8px; z-index: 1001; }
            |""".trimMargin()
    }

    /**
     * PAGE_SCRIPT first strips a leading ---…--- front-matter block and, when emoji is on,
     * replaces known :name: codes. It then sanitizes marked's output and gives headings slug ids,
     * so two "Setup" headings become "setup" and "setup-1". Mermaid code blocks become containers
     * with an expand button. finish() runs after mermaid.run settles, even on a diagram error. If
     * rendering throws, finish is not reached: the raw source is shown in a pre and onRenderError
     * is reported.
     */
    companion object {
        /**
         * Asset folder that holds every library script and stylesheet named in build().
         */
        const val VENDOR = "vendor"
        /**
         * Prefix for non-export asset URLs; it is the same root the viewer's loaded page reports
         * as its base URL.
         */
        const val ASSET_URL = "file:///android_asset/"

        /**
         * Keys are fontFamily option values and values are CSS font-family stacks. The
         * "sans-serif" key must stay, because css() uses getValue on it as the fallback and
         * getValue throws when the key is absent.
         */
        private val FONT_FAMILIES = mapOf(
            "sans-serif" to "-apple-system, 'Segoe UI', Roboto, sans-serif",
            "serif" to "Georgia, 'Noto Serif', serif",
            "monospace" to "'Roboto Mono', monospace",
            "sans-serif-condensed" to "'Roboto Condensed', sans-serif-condensed, sans-serif",
            "inter" to "Inter, sans-serif",
            "lora" to "Lora, serif",
            "merriweather" to "Merriweather, serif",
            "nunito" to "Nunito, sans-serif",
            "fira-code" to "'Fira Code', monospace",
            "jetbrains-mono" to "'JetBrains Mono', monospace",
            "opendyslexic" to "OpenDyslexic, sans-serif",
            "atkinson" to "'Atkinson Hyperlegible', sans-serif",
            "comic-neue" to "'Comic Neue', cursive",
        )

        /** The page's own script: adds to the bridge, renders, then sets up the bridge's listeners. */
        val PAGE_SCRIPT = """
(function() {
  var cfg = DRASABEX_CONFIG;
  var content = document.getElementById('content');
  var native = function() { return typeof NativeBridge !== 'undefined' ? NativeBridge : null; };
  function slug(text, seen) {
    var s = text.trim().toLowerCase().replace(/[^\w\s-]/g, '').replace(/\s+/g, '-');
    if (seen.hasOwnProperty(s)) { seen[s] += 1; return s + '-' + seen[s]; }
    seen[s] = 0; return s;
  }
  var EMOJI = { smile: '😄', heart: '❤️', rocket: '🚀', tada: '🎉', warning: '⚠️', check: '✔️', x: '❌', star: '⭐', bulb: '💡', fire: '🔥', '+1': '👍', thumbsup: '👍' };
  function maxScroll() { return Math.max(1, document.body.scrollHeight - window.innerHeight); }
  window.closeDiagramOverlay = function() {
    var o = document.getElementById('diagramOverlay');
    if (!o.classList.contains('active')) return;
    o.classList.remove('active');
    var n = native(); if (n) { n.onDiagramFullscreenClosed(); n.onFullscreenStateChanged(false); }
  };
  // The viewer's bridge lacks these two of the native commands' calls.
  Object.assign(window.DrasaBexBridge, {
    setScrollPercent: function(p) { window.scrollTo(0, maxScroll() * p); },
    getBookmarkPosition: function() {
      var hs = content.querySelectorAll('h1,h2,h3,h4,h5,h6'), h = null;
      for (var i = 0; i < hs.length; i++) { if (hs[i].getBoundingClientRect().top <= 130) h = hs[i]; }
      var n = native();
      if (n) n.onBookmarkPositionReceived(h ? h.id : null, h ? h.textContent : null, window.pageYOffset / maxScroll());
    }
  });
  // The page's own: a diagram's expand button and long press, and whether text is selected.
  function pageListeners() {
    document.body.addEventListener('click', function(e) {
      var btn = e.target.closest('.diagram-expand-btn'), n = native();
      if (!btn) return;
      var svg = btn.parentNode.querySelector('svg');
      if (svg && n) n.onDiagramFullscreenOpened(svg.outerHTML);
    });
    var pressTimer = null;
    document.body.addEventListener('touchstart', function(e) {
      var d = e.target.closest('.mermaid');
      if (!d) return;
      pressTimer = setTimeout(function() { var s = d.querySelector('svg'), n = native(); if (s && n) n.onDiagramLongPressed(s.outerHTML); }, 600);
    });
    ['touchend', 'touchmove'].forEach(function(t) { document.body.addEventListener(t, function() { clearTimeout(pressTimer); }); });
    document.addEventListener('selectionchange', function() {
      var s = window.getSelection(), n = native();
      if (n) n.onTextSelectionChanged(s && !s.isCollapsed && s.toString().trim() ? 'true' : 'false');
    });
  }
  function finish() {
    DrasaBexBridge.setupEventListeners();
    pageListeners();
    if (native()) DrasaBexBridge.notifyRenderComplete();
  }
  try {
    var source = DRASABEX_SOURCE.replace(/^---\r?\n[\s\S]*?\r?\n---\r?\n*/, '');
    if (cfg.emoji) source = source.replace(/:([a-z0-9_+]+):/g, function(m, k) { return EMOJI[k] || m; });
    if (typeof marked === 'undefined') throw new Error('Markdown renderer missing');
    content.innerHTML = DOMPurify.sanitize(marked.parse(source, { gfm: cfg.gfm }));
    var seen = {};
    content.querySelectorAll('h1,h2,h3,h4,h5,h6').forEach(function(h) { h.id = slug(h.textContent, seen); });
    var diagrams = [];
    content.querySelectorAll('pre > code').forEach(function(code) {
      var pre = code.parentNode;
      if (cfg.mermaid && code.className.indexOf('language-mermaid') >= 0) {
        var box = document.createElement('div'); box.className = 'mermaid-container';
        var d = document.createElement('div'); d.className = 'mermaid'; d.textContent = code.textContent;
        var b = document.createElement('button'); b.className = 'diagram-expand-btn'; b.textContent = '\u2922';
        box.appendChild(d); box.appendChild(b); pre.parentNode.replaceChild(box, pre); diagrams.push(d);
        return;
      }
      if (cfg.highlight && typeof hljs !== 'undefined') hljs.highlightElement(code);
      if (cfg.lineNumbers) {
        code.innerHTML = code.innerHTML.replace(/\n$/, '').split('\n').map(function(l) { return '<span class="line">' + l + '</span>'; }).join('\n');
      }
    });
    if (diagrams.length && typeof mermaid !== 'undefined') {
      mermaid.initialize({ startOnLoad: false, theme: cfg.mermaidTheme, securityLevel: 'strict',
        flowchart: cfg.flowchart, sequence: cfg.sequence });
      mermaid.run({ nodes: diagrams }).then(finish, function(err) {
        var n = native(); if (n) n.onRenderError('Diagram error: ' + err);
        finish();
      });
    } else {
      finish();
    }
  } catch (e) {
    var pre = document.createElement('pre'); pre.textContent = DRASABEX_SOURCE; content.appendChild(pre);
    var n = native(); if (n) n.onRenderError(String(e && e.message || e));
  }
})();
"""
    }
}
