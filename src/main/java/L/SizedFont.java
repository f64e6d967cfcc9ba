/*
 * Measures text in a native proportional font, caching per-character widths as running offsets for
 * printable ASCII, a 32-entry table of extra characters and a Cyrillic range taken from Config.
 * setSize picks the font from the size and the bold bit of Config.fontFlags and rebuilds the
 * offsets; charWidth and stringWidth read them, and drawString draws with the same font.
 */
package L;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SizedFont
{
  private final String charTable;
  private final ML midlet;
  private final int offsetX;
  private final int offsetY;
  private final int areaHeight;
  private final int areaWidth;
  private Image image;
  private Font font;
  private short[] charOffsets;
  private byte height;
  private byte size;

  // slot in the width table; unknown characters share the slot before the last
  private int glyphIndex(char c) {
    // ASCII takes slots 0 to 94, the extra table 95 to 126, and Cyrillic starts at 127; anything
    // else gets the shared slot.
    if ((c >= ' ') && (c <= '~')) {
      return c - 32;
    }
    if ((c >= Config.cyrillicStart) && (c <= Config.cyrillicEnd)) {
      return c - Config.cyrillicStart + 32 + 95;
    }
    if (c < ' ') {
      return this.charOffsets.length - 2;
    }
    int i = this.charTable.indexOf(c);
    if (i >= 0) {
      return i + 95;
    }
    return this.charOffsets.length - 2;
  }

  public byte getHeight() {
    return this.height; }

  public byte getSize() {
    return this.size; }

  public void setSize(byte newSize) {
    this.font = null;
    // Slots above 191 are never written. An unknown character maps to slot 224 and measures
    // charOffsets[225] - charOffsets[224] + 1 = 1.
    this.charOffsets = new short[226];
    this.charOffsets[0] = 0;
    this.charOffsets[225] = (this.charOffsets[224] = 0);
    // Size 0 is treated as 1; 1 picks small, 2 medium, any other value large.
    this.size = ((newSize == 0) ? 1 : newSize);
    this.image = null;
    this.font = Font.getFont(Font.FACE_PROPORTIONAL, (Config.fontFlags & 0x4) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, (this.size == 1) ? Font.SIZE_SMALL : (this.size == 2) ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    this.height = (byte)(this.font.getHeight() - 1);

    // codes 0xC0..0xFF are Cyrillic letters, 0xA0..0xBF come from the char table
    for (char code = ' '; code <= '\u00ff'; code++) {
      char c = code;
      if (c >= '\u00c0') {
        c = (char)(c - 192 + Config.cyrillicStart);
      } else if (c >= '\u00a0') {
        c = this.charTable.charAt(c - 160);
      }
      int i = glyphIndex(c);
      // Example: if slot 33 starts at 100 and the glyph is 7 pixels wide, slot 34 starts at 106,
      // and charWidth gives 106 - 100 + 1 = 7.
      if (i < this.charOffsets.length - 2)
        this.charOffsets[(i + 1)] = (short)(this.charOffsets[i] + this.font.charWidth(c) - 1);
    }
  }

  public void drawString(Graphics graphics, String text, int x, int y) {
    graphics.setFont(this.font);
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }
  
  public int charWidth(char c) {
    // Width is the offset difference plus one, undoing the minus one stored by setSize.
    int i = glyphIndex(c);
    return this.charOffsets[(i + 1)] - this.charOffsets[i] + 1;
  }
  
  public int stringWidth(String text) {
    int i = 0;
    for (int j = 0; j < text.length(); j++)
      i += charWidth(text.charAt(j));
    return i;
  }

  public SizedFont(ML ml, int x, int y, int width, int height) {
    this.charTable = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";
    this.image = null;
    this.font = null;
    this.midlet = ml;
    this.offsetX = x;
    this.offsetY = y;
    this.areaHeight = height;
    this.areaWidth = width;
    setSize((byte)1);
  }
}
