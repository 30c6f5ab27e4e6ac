/*
 * Build-time program: rasterizes the device fonts from DejaVu Sans into the files the simulator
 * loads as /fonts/NAME.font.
 *
 *   java build/MakeFonts.java <output dir>
 *
 * A name says the face and the size: "Bold", "Italic" (drawn from the Oblique face), "Cond" (the
 * Condensed face), and a pixel size at the end; "Outline" fonts get the plain glyphs. The pixel
 * size is the em size (at least 6), so ascent + descent (the ink of the letters and digits) come
 * out near it: Bort7 6 + 1, Bort9 8 + 2, Bort12 10 + 3. Glyphs are drawn without antialiasing,
 * one bit a pixel, as the face's hinting makes them; bold faces whose stems come out one pixel
 * wide are widened by a pixel (bitmap bold).
 *
 * The file is FFSS version 1: "FFSS", 1, ascent, descent, gap (signed bytes), then 16-bit
 * little-endian words: the range count at byte 8, and per range its first char, last char and
 * the byte offset of its table from the range's own first byte. A table has one word per char,
 * the byte offset of the glyph from the table start. A glyph is width, height, offset of its first
 * row below the top of the line (signed), then height rows of ceil(width / 8) bytes, leftmost
 * pixel in the high bit. A char advances width + gap. Chars a face lacks use the space glyph.
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class MakeFonts {
    static final String kFontDir = "/usr/share/fonts/truetype/dejavu/";

    /** The fonts the code asks for by name, and the six system fonts. */
    static final String[] kNames = {
        "Bort7", "BortBold7", "BortItalic7",
        "Bort9", "BortBold9", "BortItalic9", "BortBoldItalic9", "BortOutline9", "BortBoldOutline9",
        "Bort12", "BortBold12", "BortItalic12", "BortBoldItalic12",
        "Bold9", "HamiltonCond5", "HamiltonCond6", "TaidjaBold9", "TaidjaItalic9", "AddisonBook5",
    };

    /** Latin-1 without the controls, the Greek capitals of the GSM alphabet, dashes, quotes,
     *  bullet and ellipsis, the euro and the trade mark sign. */
    static final int[][] kRanges = {
        { 32, 126 }, { 160, 255 }, { 0x393, 0x3a9 }, { 0x2013, 0x2026 }, { 0x20ac, 0x20ac }, { 0x2122, 0x2122 },
    };

    static final int kGap = 1;

    /** Below this em size the hinted glyphs fall apart, so the 5-pixel fonts are drawn at 6. */
    static final int kMinimumSize = 6;

    /** One rasterized glyph: ink columns [left, right) and rows [top, bottom) around the origin. */
    static class Glyph {
        int advance, left, right, top, bottom;
        boolean[][] ink;    // [row][column] over the ink box
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length != 1) {
            System.err.println("usage: java MakeFonts.java <output dir>");
            System.exit(2);
        }
        File dir = new File(args[0]);
        dir.mkdirs();
        for (String name : kNames) {
            byte[] data = make(name);
            Files.write(new File(dir, name + ".font").toPath(), data);
        }
        System.out.println("MakeFonts: " + kNames.length + " fonts in " + dir);
    }

    static String faceFile(String name) {
        boolean bold = name.contains("Bold");
        boolean italic = name.contains("Italic");
        String face = name.contains("Cond") ? "DejaVuSansCondensed" : "DejaVuSans";
        if (bold && italic) return face + "-BoldOblique.ttf";
        if (bold) return face + "-Bold.ttf";
        if (italic) return face + "-Oblique.ttf";
        return face + ".ttf";
    }

    static int pixelSize(String name) {
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i - 1))) i--;
        return Integer.parseInt(name.substring(i));
    }

    static byte[] make(String name) throws Exception {
        Font face = Font.createFont(Font.TRUETYPE_FONT, new File(kFontDir + faceFile(name)));
        Font font = face.deriveFont((float) Math.max(kMinimumSize, pixelSize(name)));
        // Small bold faces draw 1-pixel stems; those get the classic bitmap bold, each ink pixel
        // doubled to the right.
        boolean embolden = name.contains("Bold") && stemWidth(font) < 2;
        int[] m = metrics(font, embolden);
        int ascent = m[0], descent = m[1];

        // Glyphs: the space first, then every char of every range the face has.
        ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
        int spaceAt = 0;
        putGlyph(glyphs, render(font, ' ', embolden), ascent);
        int[][] offsets = new int[kRanges.length][];
        for (int r = 0; r < kRanges.length; r++) {
            int first = kRanges[r][0], last = kRanges[r][1];
            offsets[r] = new int[last - first + 1];
            for (int c = first; c <= last; c++) {
                if (c == ' ' || !font.canDisplay(c)) {
                    offsets[r][c - first] = spaceAt;
                } else {
                    offsets[r][c - first] = glyphs.size();
                    putGlyph(glyphs, render(font, (char) c, embolden), ascent);
                }
            }
        }

        // Header, range entries, tables, glyphs.
        int tablesAt = 10 + 6 * kRanges.length;
        int[] tableAt = new int[kRanges.length];
        int at = tablesAt;
        for (int r = 0; r < kRanges.length; r++) {
            tableAt[r] = at;
            at += 2 * offsets[r].length;
        }
        int glyphsAt = at;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 'F', 'F', 'S', 'S', 1, (byte) ascent, (byte) descent, (byte) kGap });
        putWord(out, kRanges.length);
        for (int r = 0; r < kRanges.length; r++) {
            int entryAt = 10 + 6 * r;
            putWord(out, kRanges[r][0]);
            putWord(out, kRanges[r][1]);
            putWord(out, tableAt[r] - entryAt);
        }
        for (int r = 0; r < kRanges.length; r++)
            for (int off : offsets[r])
                putWord(out, glyphsAt + off - tableAt[r]);
        glyphs.writeTo(out);
        return out.toByteArray();
    }

    /** Ascent and descent of the ink of the letters and digits; other glyphs may reach past. */
    static int[] metrics(Font f, boolean embolden) {
        int top = 0, bottom = 0;
        for (char c = '0'; c <= 'z'; c++) {
            if (!Character.isLetterOrDigit(c))
                continue;
            Glyph g = render(f, c, embolden);
            if (g.bottom > g.top) {
                top = Math.min(top, g.top);
                bottom = Math.max(bottom, g.bottom);
            }
        }
        return new int[] { -top, bottom };
    }

    /** Width of the ink of 'l', which is one vertical stem. */
    static int stemWidth(Font f) {
        Glyph g = render(f, 'l', false);
        return g.right - g.left;
    }

    static Glyph render(Font f, char c, boolean embolden) {
        int size = (int) Math.ceil(f.getSize2D()) * 4 + 8;
        int ox = size / 4, oy = size * 2 / 3;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        g.setFont(f);
        g.drawString(String.valueOf(c), ox, oy);
        FontMetrics fm = g.getFontMetrics();
        Glyph gl = new Glyph();
        gl.advance = fm.charWidth(c);
        g.dispose();

        int l = size, r = 0, t = size, b = 0;
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                if ((img.getRGB(x, y) & 0xff) < 128) {
                    l = Math.min(l, x);
                    r = Math.max(r, x + 1);
                    t = Math.min(t, y);
                    b = Math.max(b, y + 1);
                }
        if (r <= l) {
            l = r = ox;
            t = b = oy;
        }
        gl.left = l - ox;
        gl.right = r - ox;
        gl.top = t - oy;
        gl.bottom = b - oy;
        gl.ink = new boolean[b - t][r - l];
        for (int y = t; y < b; y++)
            for (int x = l; x < r; x++)
                gl.ink[y - t][x - l] = (img.getRGB(x, y) & 0xff) < 128;
        if (embolden) {
            gl.advance++;
            if (gl.right > gl.left) {
                boolean[][] bold = new boolean[b - t][r - l + 1];
                for (int y = 0; y < b - t; y++)
                    for (int x = 0; x < r - l; x++)
                        if (gl.ink[y][x])
                            bold[y][x] = bold[y][x + 1] = true;
                gl.ink = bold;
                gl.right++;
            }
        }
        return gl;
    }

    /** Writes a glyph cell from column min(0, left) to max(advance - gap, right). */
    static void putGlyph(ByteArrayOutputStream out, Glyph g, int ascent) {
        int cellLeft = Math.min(0, g.left);
        int cellRight = Math.max(g.advance - kGap, g.right);
        int width = Math.max(0, cellRight - cellLeft);
        int height = g.bottom - g.top;
        int rowBytes = (width + 7) / 8;
        out.write(width);
        out.write(height);
        out.write(height == 0 ? 0 : g.top + ascent);
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < g.right - g.left; x++)
                if (g.ink[y][x]) {
                    int col = g.left - cellLeft + x;
                    row[col >> 3] |= (byte) (0x80 >> (col & 7));
                }
            out.write(row, 0, rowBytes);
        }
    }

    static void putWord(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
