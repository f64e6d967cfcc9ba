/*
 * Measures text with a table of cumulative glyph end positions built from a platform proportional
 * font, while drawing goes straight to that font. setSize fills the table, glyphIndex maps a
 * character to its slot, and charWidth and stringWidth read widths back from neighbouring slots.
 * The constructor calls setSize, so the table exists before any measuring.
 */
package M;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CyrillicFont {

    private short[] charPos = null;
    private final ML midlet;
    private Image glyphImage = null;
    private Font font = null;
    private final String extraChars =
        "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404" +
            "\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    private byte size, fontHeight;
    private final int left, top, right, bottom;

    public CyrillicFont(ML midlet, int l, int t, int r, int b) {
        this.midlet = midlet;
        left = l;
        top = t;
        bottom = b;
        right = r;
        setSize((byte) 1);
    }

    /**
     * Printable ASCII takes slots 0–94, extraChars 95–126 and the Cyrillic range 127–190, so 'A'
     * gives 33. Control and unknown characters go to slot 224, whose bounds stay 0, so they
     * measure 1 pixel.
     */
    private int glyphIndex(char c) {
        if (c >= 32 && c <= 0x7E) {
            return c - 0x20;
        } else if (c >= Config.cyrillicStart && c <= Config.cyrillicEnd) {
            return 0x20 + 0x5f + c - Config.cyrillicStart;
        } else if (c < 32) {
            return charPos.length - 2;
        }

        int i = extraChars.indexOf(c);
        return (i < 0) ? (charPos.length - 2) : (0x5f + i);
    }

    public byte getHeight() {
        return fontHeight;
    }

    public byte getSize() {
        return size;
    }

    public void setSize(byte s) {
        font = null;
        charPos = new short[226];
        charPos[0] = 0;
        charPos[224] = charPos[225] = 0;

        // Size 0 is treated as 1. Size 1 is small, 2 medium, and anything else large. Bold is read
        // from fontFlags only here, so a later change needs another setSize call.
        size = (s == 0) ? 1 : s;
        glyphImage = null;

        font = Font.getFont(Font.FACE_PROPORTIONAL, (Config.fontFlags & 4) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
            (size == 1) ? Font.SIZE_SMALL : ((size == 2) ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));

        fontHeight = (byte) (font.getHeight() - 1);

        // Walks a single-byte code table: 160–191 come from extraChars, 192–255 from the Cyrillic
        // range, and 127–159 fall to slot 224 and are skipped. Slots rise in visit order, so each
        // slot's start is already set when it is used.
        for (char i = 32; i <= 255; i++) {
            char c = i;
            if (c >= 192) {
                c = (char) ((c - 192) + Config.cyrillicStart);
            } else if (c >= 160) {
                c = extraChars.charAt((c - 160));
            }

            int index = glyphIndex(c);

            if (index < (charPos.length - 2)) {
                // A space 3 pixels wide gives charPos[1] = 2, and charWidth then recovers 2 - 0 +
                // 1 = 3.
                charPos[index + 1] = (short) (charPos[index] + font.charWidth(c) - 1);
            }
        }

    }

    public void drawString(Graphics g,
        String s, int x, int y) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int charWidth(char c) {
        int i = glyphIndex(c);
        return charPos[i + 1] - charPos[i] + 1;
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

}
