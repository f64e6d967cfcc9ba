package S;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SizedFont {
	private short[] charOffsets=null;
	private final ML owner;
	private final int x0,y0,h,w;
	private byte height,size;
	private Image image=null;
	private final String extraChars="\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7"+
	"\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456"+
	"\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";
	public SizedFont(ML midlet,int x,int y,int width,int height) {
		owner=midlet; x0=x; y0=y; w=width; h=height;
		// setSize must run here, because charIndex reads charOffsets.length.
		setSize((byte)1);
	}
	/**
	 * Glyph slots: printable ASCII at 0..94, extraChars at 95..126, and Cyrillic from 0x7F; for
	 * example 'A' gives 0x21 and U+0410 gives 0x7F. Control and unknown characters share the slot
	 * charOffsets.length-2.
	 */
	private int charIndex(char c) {
		// For example, 'A' gives 0x21 and '~' gives 0x5E, the last ASCII slot.
		if(c>=' ' && c<='~') return c-0x20;
		if(c>=Config.cyrillicStart && c<=Config.cyrillicEnd) return 0x7F+c-Config.cyrillicStart;
		if(c<' ') return charOffsets.length-2;
		int i=extraChars.indexOf(c);
		return i>=0 ? 0x5F+i : charOffsets.length-2;
	}
	private Font font=null;
	public byte getHeight() {return height;}
	public byte getSize() {return size;}
	public void setSize(byte s) {
		font=null;
		// charOffsets holds cumulative widths, so a glyph's width is the difference of two neighbours; the
		// last two slots serve the catch-all character.
		charOffsets=new short[0xE2];
		charOffsets[0]=0;charOffsets[0xE0]=0;charOffsets[0xE1]=0;
		size=(s==0)?1:s;
		image=null;
		font=Font.getFont(Font.FACE_PROPORTIONAL,(Config.fontFlags&4)!=0?Font.STYLE_BOLD:Font.STYLE_PLAIN,
		size==1?Font.SIZE_SMALL:size==2?Font.SIZE_MEDIUM:Font.SIZE_LARGE);
		// The height reported is one pixel less than the platform font height.
		height=(byte)(font.getHeight()-1);
		// Walks a single-byte code page: 0xC0..0xFF maps onto the Cyrillic range and 0xA0..0xBF
		// through the extras table.
		for(char character=' ';character<='\u00FF';character++) {
			char c=character;
			// With cyrillicStart at U+0410, byte 0xC0 becomes U+0410.
			if(c>='\u00C0') c=(char)(c-0xC0+Config.cyrillicStart);
			else if(c>='\u00A0') c=extraChars.charAt(c-0xA0);
			int n=charIndex(c);
			// Each width is stored minus 1, and charWidth adds the 1 back.
			if(n<charOffsets.length-2) charOffsets[n+1]=(short)(charOffsets[n]+font.charWidth(c)-1);
		}
	}
	public void drawString(Graphics g, String s, int x, int y) {
		g.setFont(font);
		// The drawn string passes through ToDisp, while stringWidth measures the characters before
		// conversion.
		g.drawString(ToDisp(s),x,y,Graphics.TOP|Graphics.LEFT);
	}
	public int charWidth(char c) {
		int l=charIndex(c);
		// This is the same neighbour difference plus one that the table comment describes.
		return 1-charOffsets[l]+charOffsets[l+1];
	}
	public String ToDisp(String s) {
		// Converts only when cyrillicStart is 0x41; then U+0410..U+043F become 0xC0..0xEF and
		// U+0440..U+044F 0xF0..0xFF.
		if(Config.cyrillicStart!=0x41) return s;
		else {
			String data="";
			// Characters outside U+0410..U+044F pass through unchanged. An empty string returns an
			// empty string.
			for(int f=0;f<s.length();f++) {
				char c=s.charAt(f);
				if(c>='\u0410' && c<='\u043F') c=(char)(c-0x410+0xC0);
				else if(c>='\u0440' && c<='\u044F') c=(char)(c-0x440+0xF0);
				data+=c;
			}
			return data;
		}
	}
	public int stringWidth(String s) {
		int w=0;
		for(int f=0;f<s.length();f++) w+=charWidth(s.charAt(f));
		return w;
	}
}
