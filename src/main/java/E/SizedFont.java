/*
 * Measures text for one of three platform font sizes using a per-glyph width table, while drawing
 * is handed to Graphics with the platform Font. Slots 0-94 hold printable ASCII, 95-126 the 32
 * extra characters and 127-190 the Cyrillic range. setSize rebuilds the table from Font.charWidth
 * each time the size changes.
 */
package E;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SizedFont
{
   private final ML owner;
   private Image image = null;
   private byte height;
   private byte size;
   private Font font = null;

   private final int x;
   private final int y;
   private final int viewHeight;
   private final int width;

   /**
    * charOffsets.length - 2 (slot 224) is the catch-all slot. Slots 224 and 225 stay 0, so any
    * unmapped character measures 0 - 0 + 1 = 1 pixel.
    */
   private short[] charOffsets = null;

   private final String extraChars =
    "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";

   // glyph slots: printable ASCII, then extra chars, then Cyrillic; unknown chars map to the last-but-one slot
   private int glyphIndex(char c)
   {
       if(c >= ' ' && c <= '~') return c - ' ';
       else if(c >= Config.cyrillicStart && c <= Config.cyrillicEnd) return c - Config.cyrillicStart + 32 + 95;
       else if(c < ' ') return charOffsets.length - 2;
       else
       {
           int idx = extraChars.indexOf(c);
           if(idx >= 0) return idx + 95;
           else return charOffsets.length - 2;
       }
   }

   public byte getHeight() { return height; }
   public byte getSize() { return size; }
   public void setSize(byte newSize)
   {
       font = null;
       // Widths are stored as running offsets, so the width of glyph i is charOffsets[i+1] -
       // charOffsets[i] + 1.
       charOffsets = new short[226];
       charOffsets[0] = 0;
       charOffsets[224] = 0;
       charOffsets[225] = 0;

       // Size 0 is treated as 1. Size 1 maps to small, 2 to medium and anything else to large.
       size = newSize == 0?1:newSize;
       image = null;

       font = Font.getFont(Font.FACE_PROPORTIONAL,
         (Config.fontFlags & 0x4) != 0 ? Font.STYLE_BOLD:Font.STYLE_PLAIN,
         size == 1 ? Font.SIZE_SMALL : size == 2?Font.SIZE_MEDIUM:Font.SIZE_LARGE);

       height = (byte)(font.getHeight() - 1);
       // Codes 0xA0-0xBF map to the extra characters and 0xC0-0xFF to Cyrillic. Codes 0x7F-0x9F
       // fall into the catch-all slot and are skipped. Each offset builds on the previous slot, so
       // slots must be filled in ascending order, as this loop does.
       for(char c = ' '; c <= '\u00ff'; c++)
       {
           char ch = c;
           if(ch >= 0xc0)
           {
               ch = (char)(ch - 0xc0 + Config.cyrillicStart);
           }
           else if(ch >= 0xa0)
           {
               ch = extraChars.charAt(ch - 0xa0);
           }

           int i = glyphIndex(ch);
           if(i < charOffsets.length - 2)
           {
             // Storing width - 1 lets charWidth add 1 back. A 6-pixel glyph at offset 10 puts 15
             // in the next slot.
             charOffsets[i + 1] = (short)(charOffsets[i] + font.charWidth(ch) - 1);
           }
       }
   }

   /**
    * setSize(1) builds the small-font table, so charWidth works right after construction.
    */
   public SizedFont(ML owner, int x, int y, int width, int height) {this.owner = owner; this.x = x; this.y = y; viewHeight = height; this.width = width; setSize((byte)1);}
   public void drawString(Graphics g, String s, int px, int py)
   {
       g.setFont(font);
       g.drawString(s, px, py, Graphics.LEFT | Graphics.TOP);
   }

   public int charWidth(char c)
   {
       int i = glyphIndex(c);
       return charOffsets[i + 1] - charOffsets[i] + 1;
   }
   public int stringWidth(String s)
   {
       int width = 0;
       for(int i = 0; i < s.length(); i++)
       {
           width += charWidth(s.charAt(i));
       }
       return width;
   }
}
