/*
 * Measures text for a proportional system font using a table of cumulative glyph offsets.
 * Printable ASCII takes slots 0–94, the 32 extra characters take 95–126, and the Cyrillic range
 * follows; index 224 is shared by every unmapped character. setSize picks the font and rebuilds
 * the table by walking a single-byte code page mapped to Unicode. charWidth and stringWidth read
 * widths from the table, while drawString draws with the font itself.
 */
package D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SizedFont {

	private ML midlet;
	private int left, top, viewHeight, width;

	public SizedFont(ML midlet,int left, int top, int width, int viewHeight) {
		this.midlet=midlet;
		this.left = left;
		this.top = top;
		this.viewHeight = viewHeight;
		this.width = width;
		setSize((byte)1);
	}

	/**
	 * Holds the characters for byte codes 0xA0..0xBF in order, 32 in total, matching the 32 code
	 * points that setSize walks.
	 */
	static final String extraChars = "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

	private short glyphOffsets[] = null;

	/**
	 * Maps a character to its slot; control characters and anything unlisted go to the reserved
	 * slot.
	 */
	private int glyphIndex(char c) {
		if (c >=' ' && c <='~')
			return c-' ';
		if (c >= Config.cyrillicStart && c <= Config.cyrillicEnd)
			return c - Config.cyrillicStart + '~'-' '+1 + extraChars.length();
		if (c<' ')
			return glyphOffsets.length-2; // reserved slot for unmapped characters
		else {
			int extra = extraChars.indexOf(c);
			if (extra>=0)
				return extra+'~'-' '+1;
			else
				return glyphOffsets.length-2; // reserved slot for unmapped characters
		}
	}

	private byte height;
	public byte getHeight() {
		return height;
	}

	private byte fontSize;
	public byte getSize() {
		return fontSize;
	}
	private Image cacheImage = null;
	private Font font = null;

	public void setSize(byte size) {
		font = null;
		// 226 entries cover the 191 mapped slots plus the reserved slot (224) and its following
		// entry (225), both left at 0.
		glyphOffsets = new short[226];
		glyphOffsets[0]=0;
		glyphOffsets[glyphOffsets.length-2]=0; // special
		glyphOffsets[glyphOffsets.length-1]=0; // dummy
		// A size of 0 is treated as 1; 1 selects small, 2 medium, and anything else large.
		fontSize = size==0?(byte)1:size;
		cacheImage = null;
		font = Font.getFont(
				Font.FACE_PROPORTIONAL,
				(Config.fontFlags & 4) != 0
					? Font.STYLE_BOLD
					: Font.STYLE_PLAIN,
				fontSize == 1
					? Font.SIZE_SMALL
					:fontSize == 2
					?Font.SIZE_MEDIUM
					:Font.SIZE_LARGE
				);
		height = (byte) font.getHeight();
		// walk the single-byte code page, mapping upper half to Unicode
		for (char chr = ' ';chr<=0xff; chr++) {
			char c = chr;
			if (c >= 0xc0)
				c = (char) (c - 0xc0 + Config.cyrillicStart);
			else if (c >= 0xa0)
				c = extraChars.charAt(c - 0xa0);
			int o = glyphIndex(c);
			// Reserved-slot characters are skipped so that entries 224 and 225 stay 0, giving
			// unmapped characters a width of 1.
			if (o < glyphOffsets.length-2)
				glyphOffsets[o + 1] = (short) (glyphOffsets[o] + font.charWidth(c) - 1);
		}
	}

	public void drawString(Graphics graphics, String text, int x, int y) {
		graphics.setFont(font);
		graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}
	public int charWidth(char c) {
		int o = glyphIndex(c);
		// Reverses the stored step, so offsets 0 and 4 give 4−0+1 = 5 pixels.
		return glyphOffsets[o+1] - glyphOffsets[o] + 1;
	}
	public int stringWidth(String text) {
		int tw = 0;
		for (int i = 0;i < text.length(); i++)
			tw += charWidth(text.charAt(i));
		return tw;
	}
}
