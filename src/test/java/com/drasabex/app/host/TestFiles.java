/*
 * Builds test inputs in memory. pdf writes a minimal PDF object by object and then computes its
 * cross-reference table from recorded offsets. png renders a solid-colour bitmap through Android's
 * PNG encoder.
 */
package com.drasabex.app.host;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Files that the tests and the start command make for the purpose. */
public final class TestFiles {
    private TestFiles() {
    }

    /** A valid, uncompressed PDF of US-letter pages, page i showing the text lines[i]. */
    public static byte[] pdf(String... lines) {
        // Objects are numbered from 1 by list position: 1 is the catalog, 2 the page tree, 3 the
        // font, then one page and one content stream for each line.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // The page tree is held open here and filled in after the loop, once the page numbers are
        // known.
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (String line : lines) {
            // For the first line, page is 4 and its stream 5; the second line gets 6 and 7.
            int page = objects.size() + 1;
            kids.append(page).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            // The backslash is escaped before the parentheses so the literal stays balanced: a(b)
            // becomes a\(b\). The text is drawn at 24 points from 72,720.
            String stream = "BT /F1 24 Tf 72 720 Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
            // The Length counts chars, which equals bytes because the output is encoded as
            // ISO-8859-1, one byte per char.
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + lines.length + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is taken before its object is appended, so it is the object's byte
            // position.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The count includes free object 0; each entry has a 10-digit offset.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // ISO-8859-1 keeps one byte per char, so the recorded offsets and lengths hold; chars
        // outside that range become '?'.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A PNG picture of the given size in one colour. */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
