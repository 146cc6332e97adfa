/*
 * Page sizes and text lines are parsed once at construction and read by index. Unlike the
 * platform, no open or closed state is tracked between the renderer and its pages.
 */
package com.drasabex.app.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer), which Robolectric
 * lacks. Registered by the tests and the start command with @Config(shadows = {PdfRendererStandIn.class,
 * PdfRendererStandIn.Page.class}); never by the app. It reads an uncompressed PDF: the page objects
 * in file order, each page's MediaBox (points) and the strings its content stream shows with Tj; a
 * page renders as white paper with those lines of text. A file without the %PDF- header is refused
 * with an IOException, as the platform does.
 */
@Implements(PdfRenderer.class)
public class PdfRendererStandIn {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+0\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+)\\s+0\\s+R");
    private static final Pattern TEXT = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");

    @RealObject private PdfRenderer real;
    final List<int[]> sizes = new ArrayList<>();
    final List<List<String>> texts = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String pdf = new String(readAll(new FileInputStream(input.getFileDescriptor())), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
        java.util.Map<String, String> objects = new java.util.HashMap<>();
        List<String> pages = new ArrayList<>();
        int[] inherited = {612, 792};
        Matcher m = OBJECT.matcher(pdf);
        while (m.find()) {
            objects.put(m.group(1), m.group(2));
            if (PAGE.matcher(m.group(2)).find()) pages.add(m.group(2));
            else if (m.group(2).contains("/Type /Pages") || m.group(2).contains("/Type/Pages")) {
                int[] box = box(m.group(2));
                if (box != null) inherited = box;
            }
        }
        for (String page : pages) {
            int[] box = box(page);
            sizes.add(box != null ? box : inherited);
            List<String> lines = new ArrayList<>();
            Matcher c = CONTENTS.matcher(page);
            if (c.find() && objects.containsKey(c.group(1))) {
                Matcher t = TEXT.matcher(objects.get(c.group(1)));
                while (t.find()) lines.add(t.group(1).replaceAll("\\\\(.)", "$1"));
            }
            texts.add(lines);
        }
    }

    private static int[] box(String object) {
        Matcher b = MEDIA_BOX.matcher(object);
        if (!b.find()) return null;
        return new int[] {
                Math.round(Float.parseFloat(b.group(3)) - Float.parseFloat(b.group(1))),
                Math.round(Float.parseFloat(b.group(4)) - Float.parseFloat(b.group(2)))};
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the platform, which throws IllegalStateException while another page is still
        // open, any number of pages may be open at once here.
        if (index < 0 || index >= sizes.size()) throw new IllegalArgumentException("Invalid page index");
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        Page shadow = Shadow.extract(page);
        shadow.owner = this;
        shadow.index = index;
        return page;
    }

    /**
     * This is empty here, whereas the platform renderer closes the descriptor it took ownership
     * of.
     */
    @Implementation
    protected void close() {
    }

    /** One open page of the stand-in renderer. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        PdfRendererStandIn owner;
        int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return owner.sizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return owner.sizes.get(index)[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Here destClip, transform and renderMode are ignored and the whole bitmap is painted,
            // whereas the platform applies them and accepts only ARGB_8888 bitmaps.
            Canvas canvas = new Canvas(destination);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            float scale = destination.getWidth() / (float) getWidth();
            paint.setTextSize(14 * scale);
            float y = 72 * scale;
            for (String line : owner.texts.get(index)) {
                canvas.drawText(line, 72 * scale, y, paint);
                y += 20 * scale;
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
