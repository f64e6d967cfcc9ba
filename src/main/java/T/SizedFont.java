/*
 * Picks a platform proportional Font at small, medium or large size and builds charOffsets, a
 * table of running width sums over glyph slots. From it, charWidth and stringWidth measure single
 * characters and strings. setSize allocates the table, so the constructor calls it before any
 * measuring. drawString draws directly with the chosen Font.
 */
package T;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SizedFont {

    private final ML midlet;
    private final int left, top, width;
    private int lineHeight;
    private byte height, size;
    private final String charMap =
            "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6" +
            "\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";
    private short[] charOffsets = null;
    private Image glyphImage = null;
    private Font font = null;

    public SizedFont(ML m, int l, int t, int w, int lh) {
        midlet = m;
        left = l;
        top = t;
        lineHeight = lh;
        width = w;
        setSize((byte) 1);
    }

    public void SetHeight(int lh) {
        lineHeight = lh;
    }

    /**
     * Slots 0..94 are ASCII 32..126, 95..126 are charMap entries, and 127..190 are
     * cyrillicStart..cyrillicEnd. Control and unknown characters go to slot 224.
     */
    private int glyphIndex(char ch) {
        // ASCII printable characters take slots 0..94; the Cyrillic range follows from slot 127.
        if (ch >= 32 && ch <= 126) {
            return ch - 32;
        } else if (ch >= Config.cyrillicStart && ch <= Config.cyrillicEnd) {
            return ch - Config.cyrillicStart + 32 + 96 - 1;
        }
        if (ch < 32) {
            // Slot 224 has offsets 224 and 225 both fixed at 0, so these characters measure 0 - 0
            // + 1 = 1 pixel.
            return charOffsets.length - 2;
        }
        int i = charMap.indexOf(ch);
        if (i >= 0) {
            return i + 96 - 1;
        }
        return charOffsets.length - 2;
    }

    public byte getHeight() {
        return height;
    }

    public byte getSize() {
        return size;
    }

    public void setSize(byte b) {
        font = null;
        charOffsets = new short[226];
        charOffsets[0] = 0;
        charOffsets[224] = 0;
        charOffsets[225] = 0;
        // A size of 0 becomes 1. Size 1 is small, 2 is medium and any other value is large.
        size = (b == 0 ? 1 : b);
        glyphImage = null;
        font = Font.getFont(Font.FACE_PROPORTIONAL, ((Config.fontFlags & 4) != 0 ? Font.STYLE_BOLD : 0), (size == 1 ? Font.SIZE_SMALL : (size == 2 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE)));
        height = (byte) (font.getHeight() - 1);
        // коды 0x20..0xFF переводятся из cp1251 в Unicode, ширины копятся в charOffsets
        for (char ch = ' '; ch <= '\u00ff'; ch++) {
            char uc = ch;
            if (uc >= '\u00c0') {
                uc = (char) (uc - 0xC0 + Config.cyrillicStart);
            } else if (uc >= '\u00a0') {
                uc = charMap.charAt(uc - 0xA0);
            }
            int i = glyphIndex(uc);
            if (i < charOffsets.length - 2) {
                // Stores width-1 per step, which charWidth adds back, so a 6-pixel glyph moves the
                // running sum by 5 and measures 6 again.
                charOffsets[i + 1] = (short) (charOffsets[i] + font.charWidth(uc) - 1);
            }
        }
    }

    public void drawString(Graphics g, String str, int x, int y) {
        g.setFont(font);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int charWidth(char c) {
        int i = glyphIndex(c);
        return charOffsets[i + 1] - charOffsets[i] + 1;
    }

    public int stringWidth(String str) {
        int len = str.length();
        int w = 0;
        for (int j = 0; j < len; j++) {
            w += charWidth(str.charAt(j));
        }
        return w;
    }
}
