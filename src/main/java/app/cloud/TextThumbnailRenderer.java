/*
 * Draws a 400×225 placeholder thumbnail from a document's text. Text starting with "%PDF" gets a
 * red "PDF" badge and the fixed title "PDF Document". Anything else is treated as Markdown: an
 * indigo badge, a title from its first non-blank line and up to four cleaned body lines. Both
 * kinds get a white background, a 4-pixel accent strip along the bottom and a 1-pixel grey
 * outline. Any exception is logged and yields null.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class TextThumbnailRenderer extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Holds the document's text rather than a location: it is tested for the %PDF prefix and split
     * into lines, never opened.
     */
    public final String path;

    public TextThumbnailRenderer(String path, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.path = path;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // Each launch gets a fresh instance over the same text.
        return new TextThumbnailRenderer(path, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((TextThumbnailRenderer) create((kotlinx.coroutines.CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        String path = this.path;
        Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(value);
        Bitmap bitmap;
        try {
            // The prefix test is case-sensitive, so text starting "%pdf" is drawn as Markdown.
            boolean isPdf = kotlin.text.StringsKt.startsWith(path, "%PDF", false);
            String badge = isPdf ? "PDF" : "M\u2193";
            String accentColor;
            if (isPdf) {
                accentColor = "#EF4444";
            } else {
                accentColor = "#6366F1";
            }
            // Width 400 and height 225 recur below for the background, the badge centred at x=200,
            // the bottom strip and the outline.
            bitmap = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(bitmap);
            Paint background = new Paint();
            background.setColor(-1);
            background.setStyle(Paint.Style.FILL);
            canvas.drawRect(0.0F, 0.0F, 400.0F, 225.0F, background);
            Paint badgePaint = new Paint();
            badgePaint.setColor(Color.parseColor(accentColor));
            badgePaint.setTextSize(isPdf ? 28.0F : 36.0F);
            badgePaint.setAntiAlias(true);
            Typeface typeface = Typeface.DEFAULT;
            badgePaint.setTypeface(Typeface.create(typeface, 1));
            badgePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(badge, 200.0F, 52.0F, badgePaint);
            if (!isPdf) {
                Iterable lines = (Iterable) kotlin.text.StringsKt.lines(path);
                ArrayList nonBlank = new ArrayList<>();
                // A line counts as blank if it is empty after trimming, so lines of only spaces
                // drop out while the rest keep their order.
                for (Object line : lines) {
                    Object line2;
                    Object line3 = line2 = line;
                    if (kotlin.text.StringsKt.trim((CharSequence) (String) line2).toString().length() > 0) {
                        nonBlank.add(line3);
                    }
                }
                // The first non-blank line becomes the title, without its heading marks
                String title;
                int skip;
                // With no non-blank lines, the title is empty and skip stays 0.
                if (!nonBlank.isEmpty()) {
                    String firstLine = kotlin.text.StringsKt.trim((CharSequence) (String) nonBlank.get(0)).toString();
                    if (kotlin.text.StringsKt.startsWith(firstLine, "#", false)) {
                        Pattern headingPattern = Pattern.compile("^#+\\s*");
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(headingPattern, "compile(...)");
                        // For example, "## Notes" becomes "Notes", and take then keeps at most 40
                        // characters.
                        String stripped = headingPattern.matcher(firstLine).replaceAll("");
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stripped, "replaceAll(...)");
                        title = kotlin.text.StringsKt.take(stripped, 40);
                    } else {
                        title = kotlin.text.StringsKt.take(firstLine, 40);
                    }
                    // skip = 1 keeps the title line out of the body.
                    skip = 1;
                } else {
                    title = "";
                    skip = 0;
                }
                Paint titlePaint = new Paint();
                titlePaint.setColor(Color.parseColor("#1F2937"));
                titlePaint.setTextSize(18.0F);
                titlePaint.setAntiAlias(true);
                titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                // Text may span 400 minus a 16-pixel margin on each side, which is 368 pixels.
                float maxWidth = 400 - 2 * 16.0F;
                if (titlePaint.measureText(title) > maxWidth) {
                    // Drops one trailing character at a time until the text plus "..." fits in 368
                    // pixels or nothing is left, then appends "...". An over-wide title therefore
                    // always ends in the ellipsis.
                    for (; titlePaint.measureText(title + "...") > maxWidth && title.length() > 0; title = kotlin.text.StringsKt.dropLast(title, 1)) {}
                    title = title + "...";
                }
                canvas.drawText(title, 16.0F, 88.0F, titlePaint);
                Paint bodyPaint = new Paint();
                bodyPaint.setColor(Color.parseColor("#6B7280"));
                bodyPaint.setTextSize(14.0F);
                bodyPaint.setAntiAlias(true);
                bodyPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
                // At most four lines after the title are considered. A line that cleans to empty
                // is skipped without moving y, but it still uses one of the four.
                Iterator bodyIterator = kotlin.collections.CollectionsKt.take((Iterable) kotlin.collections.CollectionsKt.drop(nonBlank, skip), 4).iterator();
                float y = 112.0F;
                while (bodyIterator.hasNext()) {
                    String rawLine = (String) bodyIterator.next();
                    // Stops once y passes 189 (225 minus a 16-pixel margin and a 20-pixel line).
                    // With y starting at 112 and four lines at most, the drawn rows are at 112,
                    // 132, 152 and 172.
                    if (y > 225 - 16.0F - 20.0F) {
                        break;
                    }
                    // Strip Markdown headings, bullets, links and emphasis marks
                    String trimmed = kotlin.text.StringsKt.trim((CharSequence) rawLine).toString();
                    Pattern headingPattern = Pattern.compile("^#+\\s*");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(headingPattern, "compile(...)");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trimmed, "input");
                    String noHeading = headingPattern.matcher(trimmed).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noHeading, "replaceAll(...)");
                    Pattern bulletPattern = Pattern.compile("^[*-]\\s+");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bulletPattern, "compile(...)");
                    String noBullet = bulletPattern.matcher(noHeading).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noBullet, "replaceAll(...)");
                    // A link "[text](url)" is replaced by its text through group 1, so "[docs](x)"
                    // becomes "docs".
                    Pattern linkPattern = Pattern.compile("\\[([^]]+)\\]\\([^)]+\\)");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linkPattern, "compile(...)");
                    String noLinks = linkPattern.matcher(noBullet).replaceAll("$1");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noLinks, "replaceAll(...)");
                    // After links are handled, every *, _ and backtick is removed anywhere in the
                    // line. For example, "**bold** `code`" becomes "bold code".
                    Pattern emphasisPattern = Pattern.compile("[*_`]");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(emphasisPattern, "compile(...)");
                    String clean = emphasisPattern.matcher(noLinks).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(clean, "replaceAll(...)");
                    // A line made only of markup, such as "***", is empty by now and is skipped.
                    if (clean.length() == 0) {
                        continue;
                    }
                    if (bodyPaint.measureText(clean) > maxWidth) {
                        for (; bodyPaint.measureText(clean + "...") > maxWidth && clean.length() > 0; clean = kotlin.text.StringsKt.dropLast(clean, 1)) {}
                        clean = clean + "...";
                    }
                    canvas.drawText(clean, 16.0F, y, bodyPaint);
                    // Each drawn body line moves the next one down 20 pixels.
                    y += 20.0F;
                }
            } else {
                // PDF text shows no body, only the fixed title at the same spot as a Markdown
                // title.
                Paint titlePaint = new Paint();
                titlePaint.setColor(Color.parseColor("#1F2937"));
                titlePaint.setTextSize(18.0F);
                titlePaint.setAntiAlias(true);
                titlePaint.setTypeface(Typeface.create(typeface, 1));
                canvas.drawText("PDF Document", 16.0F, 88.0F, titlePaint);
            }
            Paint accentPaint = new Paint();
            accentPaint.setColor(Color.parseColor(accentColor));
            accentPaint.setStyle(Paint.Style.FILL);
            accentPaint.setAntiAlias(true);
            // The accent strip covers the bottom 4 pixels, y 221 to 225, in the badge colour.
            canvas.drawRect(0.0F, 221.0F, 400.0F, 225.0F, accentPaint);
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#E5E7EB"));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.0F);
            borderPaint.setAntiAlias(true);
            // The outline is drawn last, so it sits over the strip and the background.
            canvas.drawRect(0.0F, 0.0F, 400.0F, 225.0F, borderPaint);
        } catch (Exception error) {
            Log.e("ThumbnailGenerator", "Failed to create thumbnail", error);
            bitmap = null;
        }
        // Any Exception while drawing was logged above and leaves null here rather than a partly
        // drawn bitmap.
        return bitmap;
    }
}
