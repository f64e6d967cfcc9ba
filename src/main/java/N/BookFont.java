/*
 * Measures text in the phone's proportional font and draws strings with it. It keeps a table of
 * cumulative glyph offsets from which each character's width is read back. setSize picks the font
 * and rebuilds the table by walking codes 0x20–0xFF in glyph-slot order, mapping codes from 0xA0
 * up onto the extended and Cyrillic characters. glyphIndex maps a character to its slot, and
 * charWidth and stringWidth read the table; the constructor calls setSize, so the table exists
 * before any measurement.
 */
package N;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BookFont {

    /**
     * Characters at positions 0–31 here take glyph slots 0x5F–0x7E, and setSize maps codes
     * 0xA0–0xBF onto them in this same order.
     */
    private final String extendedChars = "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";
    private short[] glyphPositions = null;
    private final int originX, originY, spanX, spanY;
    private final ML midlet;
    private Image image = null;
    private Font font = null;
    private byte height, size;

    public BookFont(ML pMIDlet, int pOriginX, int pOriginY, int pSpanX, int pSpanY) {
        midlet = pMIDlet;
        originX = pOriginX;
        originY = pOriginY;
        spanY = pSpanY;
        spanX = pSpanX;

        setSize((byte) 1);
    }

    /**
     * Slots: printable ASCII 0–0x5E, this string 0x5F–0x7E, the Cyrillic range from 0x7F; control
     * codes and unmatched characters fall to slot 0xE0, whose two entries stay 0, so charWidth
     * gives them width 1.
     */
    private int glyphIndex(char ch) {
        if (ch >= 0x20 && ch <= 0x7e) {
            return ch - 0x20;
        } else if (ch >= Config.cyrillicStart && ch <= Config.cyrillicEnd) {
            return ch - Config.cyrillicStart + 0x20 + 0x5f;
        } else if (ch < 0x20) {
            return glyphPositions.length - 2;
        } else {
            int index = extendedChars.indexOf(ch);
            if (index >= 0) {
                return index + 0x5f;
            } else {
                return glyphPositions.length - 2;
            }
        }
    }

    public byte getHeight() {
        return height;
    }

    public byte getSize() {
        return size;
    }

    public void setSize(byte newSize) {
        char ch;
        int index;

        font = null;
        glyphPositions = new short[0xe2];
        glyphPositions[0] = 0;
        glyphPositions[0xe0] = 0;
        glyphPositions[0xe1] = 0;

        // A size of 0 is taken as 1, the small font.
        size = ((newSize == 0) ? 1 : newSize);
        image = null;

        // Size 1 selects the small font, 2 the medium and anything else the large one.
        font = Font.getFont(Font.FACE_PROPORTIONAL, ((Config.fontFlags & 4) != 0) ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size == 1 ? Font.SIZE_SMALL : (size == 2 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));
        height = (byte) (font.getHeight() - (size == 1 ? 0 : 1));

        for (ch = 0x20; ch <= 0xff; ch++) {
            char mapped = ch;

            if (mapped >= 0xc0) {
                mapped = (char) (mapped - 0xC0 + Config.cyrillicStart); // буква "АБ...я"
            } else if (mapped >= 0xa0) {
                mapped = extendedChars.charAt(mapped - 0xa0);
            }

            index = glyphIndex(mapped);
            // Each slot's end offset is its start plus width minus 1, and the loop reaches slots
            // in ascending order so each start is already set; e.g. widths 5 then 6 give offsets
            // 0, 4, 9.
            if (index < glyphPositions.length - 2) {
                glyphPositions[index + 1] = (short) (glyphPositions[index] + font.charWidth(mapped) - 1);
            }
        }
    }

    public void drawString(Graphics graphics, String s, int x, int y) {
        graphics.setFont(font);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int charWidth(char ch) {
        int index = glyphIndex(ch);
        // Adds back the 1 subtracted in setSize, so the second slot above gives 9 - 4 + 1 = 6.
        return (glyphPositions[index + 1] - glyphPositions[index]) + 1;
    }

    public int stringWidth(String s) {
        int sum = 0;

        for (int i = 0; i < s.length(); i++) {
            sum += charWidth(s.charAt(i));
        }

        return sum;
    }
}
