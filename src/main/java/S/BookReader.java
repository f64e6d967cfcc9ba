/*
 * Shows a book from a resource as pages of wrapped lines on a canvas, using a background thread
 * that loads and lays out the text and then drives optional auto-scrolling. start resets the view
 * and starts the worker. run decodes the text, restores bookmarks from a record store named after
 * the book, and lays out every line through lineLength while counting progress in state. It then
 * scrolls to the saved line and sets state to 0, so paint draws text and keyRepeated accepts keys.
 * lineIndex and charOffset always move together through the cached line lengths, and stop writes
 * bookmarks and shared settings back to record stores.
 */
package S;

import com.samsung.util.LCDLight;
import com.samsung.util.Vibration;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class BookReader extends Canvas implements Runnable, CommandListener {
	private final ML midlet;
	private final SizedFont font;
	/**
	 * run compares its own thread with this field, so clearing it in stop ends that thread's
	 * auto-scroll loop.
	 */
	private volatile Thread worker = null;

	/**
	 * maxX is the last pixel column, one less than the canvas width.
	 */
	private int maxX, viewHeight;
	private int linesPerPage;
	
	/**
	 * charOffset is the text index where line lineIndex starts; every move adds or subtracts
	 * absolute line lengths so the two stay in step.
	 */
	private int charOffset;
	private int lineIndex;

	private final short cacheSize = 128;
	/**
	 * Signed line lengths stored as bytes, grown by cacheSize entries; a negative entry marks a
	 * line drawn with an added hyphen.
	 */
	private byte[] lineLengths = new byte[cacheSize];
	private int lineLengthsCap = lineLengths.length;
	/**
	 * linesComputed lines are laid out so far, and charsScanned is the text index where the next
	 * one starts.
	 */
	private int linesComputed = 0;
	private int charsScanned = 0;
	private byte lineHeight;
	/**
	 * True only while the worker sits in wait, so key handlers notify only when there is something
	 * to wake.
	 */
	private boolean waiting = false;
	 
	/**
	 * Slot 0 holds the reading position saved by stop, slots 1..9 hold lines set with * and a
	 * digit, each a line index masked to 15 bits.
	 */
	private char[] bookmarks = new char[10];
	/**
	 * 0 means no prefix, 1 follows * (set a bookmark), 2 follows # (jump or repeat search).
	 */
	private byte bookmarkMode = 0;
	/**
	 * Positive while loading; during layout it grows by each line's length and serves as the
	 * progress numerator. 0 means reading, and scrollLines sets -1 while opening the next part.
	 */
	private int state = 1;
	/**
	 * Pixels by which lines starting with '|' are shifted left, kept in 0..1000 in steps of 20.
	 */
	private int indentPx = 0;
	private String bookName;
	private Image logoImage = null, spareImage = null, backBuffer = null, pageImage = null;
	private String title = "";
	public byte chapter = 0, autoScroll;
	private char[] text = null;
	private int textLength;

	/**
	 * lineLength compares these values by order (below kindPunct, at most kindSoft), so the
	 * numbering matters.
	 */
	private final byte kindVowel = 0, kindConsonant = 1, kindSoft = 2, kindPunct = 3, kindNewline = 4, kindOther = 5, kindUnused = 6;

	/**
	 * Sizes the font to the whole canvas, then replaces settings from record 1 of store "$" only
	 * if it is exactly 15 bytes; a missing store, another length or any exception leaves the
	 * current values. If the logo fails to load, logoImage stays null, which paint checks.
	 */
	BookReader(ML midlet) {
		this.midlet = midlet;
		// These casts keep each value to the width the settings record stores: 16 bits, a signed
		// byte, and 24 bits for both flag words.
		Config.scrollDelay = (char) Config.scrollDelay;
		Config.screenMode = (short) (byte) Config.screenMode;
		Config.flagsB &= 0xFFFFFF;
		Config.flagsR &= 0xFFFFFF;
		maxX = getWidth() - 1;
		viewHeight = getHeight();
		font = new SizedFont(midlet, 0, 0, maxX + 1, viewHeight);

		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("$", true);
			if (rs.getNumRecords() > 0) {
				byte[] b = rs.getRecord(1);
				if (b.length == 15) {
					// Little-endian: bytes 0xE8 and 0x03 give 232 + 3 * 256 = 1000 milliseconds.
					Config.scrollDelay = (char) ((b[0] & 0xFF) + ((b[1] & 0xFF) << 8));
					Config.lightFlags = b[2];
					Config.hyphenMode = b[3];
					Config.vibration = b[4];
					Config.fontFlags = b[5];
					Config.readerFlags = b[6];
					Config.screenMode = b[7];
					chapter = b[8];
					Config.flagsB = (b[9] & 0xFF) + ((b[10] & 0xFF) << 8) + ((b[11] & 0xFF) << 16);
					Config.flagsR = (b[12] & 0xFF) + ((b[13] & 0xFF) << 8) + ((b[14] & 0xFF) << 16);
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {}

		try {
			logoImage = Image.createImage("/Images/_Reader.png");
		} catch (Exception e) {}
	}

	/**
	 * BACK maps to key code 22, which leaves the book; any other command maps to 21, which pages
	 * down or wakes auto-scroll.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) keyRepeated(22);
		else keyRepeated(21);
	}

	/**
	 * Decodes at most the first 50 characters of the resource, stopping at any decoded code of 10
	 * or below, which includes a newline and end of stream. Unlike loadText it does not remap
	 * 0x91..0x97, and exceptions reach the caller.
	 */
	public String ReadTitle(String fileName) throws Exception {
		InputStream is;
		StringBuffer sb;

		is = this.getClass().getResourceAsStream(fileName);
		sb = new StringBuffer();
		// The first three bytes are a 24-bit little-endian length: 0x10, 0x27, 0x00 gives 10000.
		int n, pos, len = is.read() + ((is.read() & 0xFF) << 8) + ((is.read() & 0xFF) << 16);
		// text bytes are XOR-masked when bit 3 of Config.readerFlags is set
		int key = (Config.readerFlags & 8) != 0 ? -1840700270 : 0;
		for (n = is.read(), pos = 0; pos < 50 && pos < len; ++pos) {
			if (key != 0) {
				n ^= key & 0xFF;
				// The key rotates right by 3 bits after each byte, so successive bytes are XORed
				// with different low bytes.
				key = (key << 29) | ((key >> 3) & 0x1FFFFFFF);
			}
			// Bytes from 0xC0 map onto the alphabet starting at Config.cyrillicStart; 0xA0..0xBF go through
			// highChars.
			if (n >= 0xC0) n = (char) (Config.cyrillicStart + n - 0xC0);
			else if (n >= 0xA0) n = highChars.charAt(n - 0xA0);
			if (n <= 10) break;
			sb.append((char) n);
			n = is.read();
		}
		is.close();
		return sb.toString();
	}

	/**
	 * On any failure, including a missing resource, the error message plus two blank lines becomes
	 * the text, so the reader shows it as a page. The method returns true in every case.
	 */
	private boolean loadText(String fileName) {
		text = null;
		textLength = 0;
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			int n, pos, key, len;
			len = is.read() + ((is.read() & 0xFF) << 8) + ((is.read() & 0xFF) << 16);
			text = new char[len];
			// text bytes are XOR-masked when bit 3 of Config.readerFlags is set
			key = (Config.readerFlags & 8) != 0 ? -1840700270 : 0;
			for (pos = 0, n = is.read(); pos < len; ++pos, n = is.read()) {
				if (key != 0) {
					n ^= key & 0xFF;
					key = (key << 29) | ((key >> 3) & 0x1FFFFFFF);
				}
				if (n >= 0xC0) n = (char) (Config.cyrillicStart + n - 0xC0);
				else if (n >= 0xA0) n = highChars.charAt(n - 0xA0);
				else if (n >= 0x91 && n <= 0x97) n = highChars.charAt(n - 0x91 + 0x20);
				text[pos] = (char) n;
			}
			is.close();
		} catch (Throwable e) {
			text = (e.getMessage() + "\n\n").toCharArray();
		}
		textLength = text.length;
		return true;
	}

	private boolean drawPart(Graphics g, String fileName, int offset, int l) {
		return false;
	}

	/**
	 * At screenMode 3 or above it draws into an off-screen image 10 pixels taller than the view
	 * and copies it to the screen at the end; below 3 it draws directly. Other states draw the
	 * loading screen, whose progress bar width is (maxX - 10) * state / textLength.
	 */
	public void paint(Graphics g0) {
		Graphics g;
		if (Config.screenMode < 3) g = g0;
		else {
			if (backBuffer == null) backBuffer = Image.createImage(maxX + 1, viewHeight + 10);
			g = backBuffer.getGraphics();
		}
		g.setClip(0, 0, maxX + 1, viewHeight + 10);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, maxX + 1, viewHeight);
		g.setColor(0x000000);

		if (state == 0) {
			String s;
			// Top margin is the larger of the low nibble of Config.pageLayout and half the height left after the
			// full lines, so the text is centred vertically; bits 8..11 give the left offset.
			int offset = charOffset, l, i = 0, y = Math.max(Config.pageLayout & 15, viewHeight + ((Config.pageLayout >> 16) & 15) - linesPerPage * lineHeight >> 1), left = (Config.pageLayout >> 8) & 15;
			boolean hyphen;
			// Draws while a whole line fits: with viewHeight 160, lineHeight 14 and y starting at
			// 3, eleven lines fit (3 + 11 * 14 = 157).
			for (; (y + lineHeight) <= viewHeight; y += lineHeight, ++i) {
				// A zero length means the text has ended before the page is full.
				if ((l = lineLength(lineIndex + i)) == 0) break;
				if (hyphen = l < 0) l = -l;
				// A trailing newline counts in offset but is not drawn.
				int trailing = text[offset + l - 1] == '\n' ? 1 : 0;
				s = new String(text, offset, l - trailing);
				int indent = text[offset] == '|' ? indentPx : 0;
				font.drawString(g, s, left - indent, y);
				if (hyphen) font.drawString(g, "-", left - indent + font.stringWidth(s), y);
				offset += l;
			}

			// scroll bar
			g.setColor(0x000000);
			g.fillRect(maxX - 1, 0, 2, viewHeight);
			// Divides by linesComputed - 1, and by 1 for a book of a single line; paint is
			// reached in state 0 only after all lines are laid out.
			int top = ((viewHeight - 6) * lineIndex) / Math.max(1, linesComputed - 1) + 1;
			// Example: viewHeight 160, lineIndex 50, eleven lines shown and 201 lines in all give
			// top 154 * 50 / 200 + 1 = 39 and bottom 154 * 61 / 200 + 2 = 48.
			int bottom = ((viewHeight - 6) * (lineIndex + i)) / Math.max(1, linesComputed - 1) + 2;

			// A white block one pixel larger on each end frames the black thumb against the black
			// bar.
			g.setColor(0xffffff); g.fillRect(maxX - 1, top, 2, bottom - top + 3);
			g.setColor(0); g.fillRect(maxX - 1, top + 1, 2, bottom - top + 1);
		} else {
			if (logoImage != null) g.drawImage(logoImage, 1, 8 + (lineHeight - 10) / 2, Graphics.LEFT | Graphics.VCENTER);
			font.drawString(g, "BookReader", 18, 5);
			font.drawString(g, ML.Text(8), 2, 5 + lineHeight);
			if (text != null && textLength > 0) {
				 g.setColor(0);
				 g.drawRoundRect(3, lineHeight * 2 + 7, maxX - 7, 9, 2, 2);
				 g.setColor(0);
				 g.fillRect(5, lineHeight * 2 + 9, (maxX - 10) * state / textLength, 6);
			}
		}
		
		if (Config.screenMode >= 3) {
			g0.setClip(0, 0, maxX + 1, viewHeight + 10);
			g0.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void keyPressed(int code) {
		keyRepeated(code);
	}
	
	private void scrollLines(int lines) {
		if (lines > 0) {
			while (lines > 0 && lineLength(lineIndex + 1) != 0) {
				charOffset += Math.abs(lineLength(lineIndex));
				++lineIndex;
				--lines;
			}
			// Only when paging past the end and bit 0 of Config.readerFlags is set, the next part is opened;
			// state -1 makes keyRepeated ignore keys meanwhile.
			if (lines > 0 & (Config.readerFlags & 1) != 0) {
				state = -1;
				try {
					// finally sets state back to 1 whether Next returns or throws.
					midlet.Next();
				} finally {
					state = 1;
				}
			}
		} else while (lineIndex > 0 && lines < 0) {
			--lineIndex;
			++lines;
			charOffset -= Math.abs(lineLength(lineIndex));
		}
	}

	/**
	 * bookName is the resource path, the bookmark store name and, parsed as a byte in start, the
	 * chapter number.
	 */
	public void ShowBook(String bookName) {
		this.bookName = bookName;
		start();
	}

	/**
	 * Resets position, line cache and bookmarks before starting a new worker, because cached
	 * lengths depend on font and layout. A name that is not a byte-sized number throws in
	 * parseByte before any thread starts.
	 */
	synchronized void start() {
		indentPx = 0;
		text = null;
		textLength = 0;
		charOffset = 0;
		lineIndex = 0;
		state = 1;
		lineLengths = new byte[cacheSize];
		lineLengthsCap = lineLengths.length;
		linesComputed = 0;
		charsScanned = 0;
		autoScroll = 0;
		chapter = (byte) (Byte.parseByte(bookName) - 1);

		font.setSize((byte) (Config.fontFlags & 3));
		// Line height is font height plus the spacing nibble in bits 16..19. With viewHeight 160,
		// spacing 2, margin 3 and font height 12: lineHeight 14 and linesPerPage (160 + 2 - 6) /
		// 14 = 11.
		lineHeight = (byte) (font.getHeight() + ((Config.pageLayout >> 16) & 15));
		linesPerPage = (viewHeight + ((Config.pageLayout >> 16) & 15) - (Config.pageLayout & 15) * 2) / lineHeight;

		for (int i = bookmarks.length - 1; i >= 0; --i) bookmarks[i] = 0;

		// worker is assigned before start so run recognises itself as the current thread.
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Only with an active worker does it save bookmarks, slot 0 set to the top line, as the book
	 * store's only record. It then rewrites the settings store "$"; exceptions in either step are
	 * ignored.
	 */
	synchronized void stop() {
		byte[] data;
		if (worker != null) {
			autoScroll = 0;
			worker = null;
			try {
				bookmarks[0] = (char) (lineIndex & 0x7FFF);
				try {
					// Deleting first leaves one record, which run recognises by its 20-byte
					// length.
					RecordStore.deleteRecordStore(bookName);
				} catch (Exception e) {}
				RecordStore rs = RecordStore.openRecordStore(bookName, true);
				data = new byte[bookmarks.length * 2];
				for (int i = bookmarks.length - 1; i >= 0; --i) {
					char mark = bookmarks[i];
					data[i * 2] = (byte) mark;
					data[i * 2 + 1] = (byte) (mark >> 8);
				}
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			} catch (Exception e) {}
		}

		try {
			RecordStore.deleteRecordStore("$");
			RecordStore rs = RecordStore.openRecordStore("$", true);
			// Settings record layout: Config.scrollDelay as 2 bytes, seven single bytes, then Config.flagsB and Config.flagsR as 3
			// bytes each, all little-endian; the constructor accepts only this 15-byte form.
			data = new byte[15];
			data[0] = (byte) (Config.scrollDelay & 0xff);
			data[1] = (byte) ((Config.scrollDelay >> 8) & 0xff);
			data[2] = Config.lightFlags;
			data[3] = Config.hyphenMode;
			data[4] = Config.vibration;
			data[5] = Config.fontFlags;
			data[6] = Config.readerFlags;
			data[7] = (byte) Config.screenMode;
			data[8] = chapter;
			data[9] = (byte) (Config.flagsB & 0xff);
			data[10] = (byte) ((Config.flagsB >> 8) & 0xff);
			data[11] = (byte) ((Config.flagsB >> 16) & 0xff);
			data[12] = (byte) (Config.flagsR & 0xff);
			data[13] = (byte) ((Config.flagsR >> 8) & 0xff);
			data[14] = (byte) ((Config.flagsR >> 16) & 0xff);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {}
		// Back to the loading state with no text, so the page cannot be drawn from stale data.
		state = 1;
		text = null;
		textLength = 0;
		pageImage = null;
		System.gc();
	}

	public void run() {
		Thread t = Thread.currentThread();
		try {
			if (t == worker) {
				synchronized (this) {
					repaint(0, 0, maxX + 1, viewHeight);
					// Loading runs while holding the lock, so the synchronized start and stop wait
					// until layout has finished.
					loadText("/" + bookName);

					try {
						RecordStore rs = RecordStore.openRecordStore(bookName, false);
						for (RecordEnumeration re = rs.enumerateRecords(null, null, true); re.hasNextElement();) {
							byte[] b = re.nextRecord();
							// Only 20-byte records (ten chars of two bytes) are read as bookmarks;
							// others are skipped.
							switch (b.length) {
							case 20:
								for (int i = bookmarks.length - 1; i >= 0; --i)
									bookmarks[i] = (char) ((b[i * 2] & 0xFF) + ((b[i * 2 + 1] & 0xFF) << 8));
							}
						}
						rs.closeRecordStore();
					} catch (Exception e) {}

					// lay out all lines, counting progress in state
					if (state != 2) {
						int l, n;
						// Requesting increasing line numbers lays out the whole book, so
						// linesComputed is final afterwards; the loading screen repaints every 200
						// lines.
						for (n = 0; (l = lineLength(n)) != 0; ++n) {
							state += Math.abs(l);
							if (n % 200 == 0) repaint();
						}
					}
					scrollLines(bookmarks[0]);

					// From here paint draws pages and keyRepeated acts on keys.
					state = 0;
					repaint(0, 0, maxX + 1, viewHeight);
					serviceRepaints();
				}
			}

			// Auto-scroll loop: waits Config.scrollDelay milliseconds, or less when a key calls notify(), then
			// pages down.
			while (t == worker) if (autoScroll > 0 && Config.scrollDelay > 0) {
				synchronized (this) {
					if ((Config.lightFlags & 1) > 0) LCDLight.on(30000);
					waiting = true;
					// wait releases the lock, so keyRepeated can take it to call notify and end
					// the wait early.
					wait(Config.scrollDelay);
					waiting = false;

					// Rechecked after waking: a key that turned auto-scroll off, or stop clearing
					// worker, prevents a page turn.
					if (autoScroll > 0 && worker == t) {
						if (Config.vibration > 0) try {
							Vibration.start(100, 20);
						} catch (Exception e) {}
						keyRepeated(Canvas.KEY_NUM9);
						// keyRepeated clears autoScroll after a key handled during auto-scroll, so
						// it is set back to 1 here.
						autoScroll = 1;
					}
				}
			} else Thread.yield();
		} catch (Exception e) {}
	}

	/**
	 * Shared by keyPressed, commandAction and the auto-scroll loop; it returns at once while state
	 * is positive, during loading. Negative codes share cases with digit keys.
	 */
	public void keyRepeated(int keyCode) {
		if (!(state <= 0)) return;
		boolean auto;

		// After * or #, a digit key sets (*) or jumps to (#) a bookmark, # then 0 repeats the last
		// search, and * cancels; the key is then consumed as 0.
		if (bookmarkMode != 0) if (keyCode == Canvas.KEY_STAR || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
			if (keyCode == Canvas.KEY_STAR) {
				LCDLight.off();
				autoScroll = bookmarkMode = 0;
				return;
			}
			if (keyCode != Canvas.KEY_NUM0) {
				// set bookmark: *1-*9
				// go to: #1-#9
				if (bookmarkMode == 1) bookmarks[keyCode - Canvas.KEY_NUM1 + 1] = (char) (lineIndex & 0x7FFF);
				else {
					lineIndex = 0;
					charOffset = 0;
					scrollLines(bookmarks[keyCode - Canvas.KEY_NUM1 + 1]);
				}
			} else if (bookmarkMode == 2) findText(midlet.lastText);
			// #0 has repeated the last search and *0 does nothing; code 0 reaches default, so only
			// a repaint follows.
			keyCode = 0;
		}
		// Any key other than * or a digit cancels a pending prefix and is handled normally.
		bookmarkMode = 0;

		try {
			auto = autoScroll != 0;
			switch (keyCode) {
			case Canvas.KEY_NUM1:
				// reset the indent, otherwise jump to the beginning
				if (indentPx > 0) {
					indentPx = 0;
				} else if (lineIndex > 0) {
					lineIndex = 0;
					charOffset = 0;
				} 
				break;

			case -1:
			case Canvas.KEY_NUM2:
				scrollLines(-1);
				break;

			case -3:
			case Canvas.KEY_NUM3:
				scrollLines(-linesPerPage);
				break;

			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				char c = text[charOffset];
				// at a paragraph start shift the indent,
				// otherwise change the auto-scroll delay
				if (!auto && (c == '\n' || c == '|' || c == 1)) {
					// At a paragraph start 4 and 6 move the indent by 20 (20 becomes 40 with 6).
					// Otherwise 4 lengthens the delay by 100 and 6 shortens it, within 100..65000.
					indentPx = Math.max(0, Math.min(1000, indentPx + (keyCode == Canvas.KEY_NUM4 ? -20 : 20)));
				} else Config.scrollDelay = Math.max(100, Math.min(65000, Config.scrollDelay + (keyCode == Canvas.KEY_NUM4 ? 100 : -100)));
				// Clearing auto keeps auto-scroll running after a delay change.
				auto = false;
				break;

			case Canvas.KEY_NUM7:
				// Asks for every remaining line; scrollLines stops with the last line on top.
				scrollLines(linesComputed - lineIndex - 1);
				break;

			case -2:
			case Canvas.KEY_NUM8:
				scrollLines(1);
				break;

			case 21:
				// During auto-scroll, 21 wakes the worker to turn the page now and returns before
				// anything clears autoScroll.
				if (auto) {
					if (waiting) synchronized (this) { notify(); }
					return;
				}
				// otherwise behaves like a page down
			case -4:
			case Canvas.KEY_NUM9:
				scrollLines(linesPerPage);
				break;

			case -8:
			case -6:
			case 22:
				// stop saves position and settings before the chapter list is shown.
				stop();
				Display.getDisplay(midlet).setCurrent(midlet.ChapterList);
				return;

			case Canvas.KEY_NUM5:
				// Starting turns a page at once; stopping wakes the worker so it leaves wait and
				// sees autoScroll at 0.
				autoScroll = auto ? (byte) 0 : (byte) 1;
				if (!auto) {
					scrollLines(linesPerPage);
					repaint(0, 0, maxX + 1, viewHeight);
					serviceRepaints();
				} else if (waiting) synchronized (this) { notify(); }
				return;

			case Canvas.KEY_STAR:
				bookmarkMode = 1;
				break;

			case Canvas.KEY_POUND:
				bookmarkMode = 2;
				break;

			case Canvas.KEY_NUM0:
				// show search dialog
				midlet.searchDialog();
				break;

			case -5:
				// show information: position, size and the time left at the auto-scroll delay
				int left = Math.max(0, linesComputed - lineIndex - linesPerPage);
				// Example: lineIndex 50, 200 lines, 10 per page, delay 1000: 25 percent, 140 lines
				// left, 140 * 1000 / 10 / 1000 = 14 seconds; the long product avoids int overflow.
				midlet.InfoDialog(lineIndex * 100 / linesComputed, lineIndex + 1, linesComputed, textLength,
						(int) ((long) left * Config.scrollDelay / linesPerPage / 1000));
				break;

			default:
				break;
			}
			repaint(0, 0, maxX + 1, viewHeight);
			serviceRepaints();
			if ((Config.lightFlags & 2) > 0) LCDLight.on(30000);
			// Any key handled here during auto-scroll stops it, except 4 and 6, which cleared
			// auto, and 5 and 21, which returned earlier.
			if (auto) {
				autoScroll = 0;
				if (waiting) synchronized (this) { notify(); }
			}
		} catch (Exception e) {}
	}

	protected void hideNotify() {
		// Auto-scroll stops whenever the canvas is hidden.
		autoScroll = 0;
	}

	protected void showNotify() {
		repaint(0, 0, maxX + 1, viewHeight);
		serviceRepaints();
	}

	private final String punctuation = ",.-!?:;\"''";
	private final String vowels = "\u0435\u0430\u043e\u0438\u044f\u044e\u044d\u0451\u044beyuioaj\u0443\u0415\u0410\u041e\u0418\u042f\u042e\u042d\u0401\u042bEYUIOAJ\u0423";
	private final String softSigns = "\u044c\u044a\u0439\u042c\u042a\u0419";
	// characters for the byte codes 0xA0..0xBF, followed by 0x91..0x97
	private final String highChars = "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457`'\u00AB\u00BB\u00B7--";

	/**
	 * Tests in order: newline, vowels, soft signs, punctuation, then letters in
	 * Config.cyrillicStart..cyrillicEnd or ASCII A..Z, a..z; spaces, digits and anything else are
	 * kindOther.
	 */
	private byte charKind(char ch)
	{
		byte k;
		if (ch == '\n') k = kindNewline;
		else if (vowels.indexOf(ch) >= 0) k = kindVowel;
		else if (softSigns.indexOf(ch) >= 0) k = kindSoft;
		else  if (punctuation.indexOf(ch) >= 0) k = kindPunct;
		else if ((ch >= Config.cyrillicStart && ch <= Config.cyrillicEnd) || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) k = kindConsonant;
		else k = kindOther;
		return k;
	}

	/**
	 * Returns the signed length of line lineNum, laying out lines lazily from charsScanned until
	 * that line exists; 0 means it lies past the end. Each pass adds font widths until the next
	 * character would pass limit, remembering lastWordEnd at spaces and, when hyphenMode is on, at
	 * syllable breaks.
	 */
	private int lineLength(int lineNum) {
		if (linesComputed > lineNum) return lineLengths[lineNum];
		while (linesComputed <= lineNum && charsScanned < textLength) {
			if (linesComputed >= lineLengthsCap) {
				byte[] b = new byte[lineLengthsCap + cacheSize];
				System.arraycopy(lineLengths, 0, b, 0, lineLengthsCap);
				lineLengthsCap += cacheSize;
				lineLengths = b;
			}
			lineLengths[linesComputed] = 0;
			int start = charsScanned; // Start of a segment in the text buffer
			int len = 0; // Next character to consider
			int lastWordEnd = 0; // Position immediately after the last word
									// break
			byte vowelCount = 0;
			byte consonantCount = 0;
			byte nextKind = kindOther;
			int lineWidth = 0;
			int spaceWidth = font.charWidth(' ');
			// Subtracts twice the nibble in bits 8..11: a nibble of 3 leaves maxX - 6.
			int margin = maxX - ((Config.pageLayout >> 7) & 30);
			// lines starting with '|' ignore the right margin
			int limit = margin + ((start >= textLength || text[start] != '|')? -1: 999);

			// measure character by character until the line is full
			for (int w = 1; (w < maxX - 1) && (start + len) < textLength;) {
				char ch = text[start + len];
				// Spaces skip the lookups and count as word breaks.
				byte kind = ch == ' ' ? kindOther : charKind(ch);
				if (kind == kindNewline) {
					++len;
					lastWordEnd = len;
					break;
				}
				if (Config.hyphenMode > 0) {
					switch (kind) {
					case kindVowel:
						++vowelCount;
						break;
					case kindSoft:
						++consonantCount;
						break;
					case kindConsonant:
						++consonantCount;
						// possible hyphenation point inside a word
						if (vowelCount > 0 && ((start + len + 1) < textLength)) {
							nextKind = charKind(text[start + len + 1]);
							// After a vowel, a break goes before a consonant that follows at least
							// one earlier consonant and precedes a vowel, or that is the fourth or
							// later consonant and precedes a letter. In "kasta" the break falls
							// before t, giving "kas-ta".
							if ((consonantCount > 1 && nextKind == kindVowel) || (consonantCount > 3 && nextKind < kindPunct)) {
								vowelCount = 0;
								consonantCount = 1;
								lastWordEnd = len;
							}
						}
						break;
					case kindOther:
						lastWordEnd = len;
						consonantCount = 0;
						vowelCount = 0;
						break;
					default:
						break;
					}
				}
				int cw = ch == ' ' ? spaceWidth : font.charWidth(ch);
				if (w + cw <= limit) {
					// fits
					++len;
					if (kind == kindOther) {
						lastWordEnd = len;
						consonantCount = 0;
						vowelCount = 0;
					}
					w += cw;
				} else {
					// When nothing fits before a break point, the line ends at the last character
					// that fitted.
					if (lastWordEnd == 0){
						lastWordEnd = len;
					}
					break;
				}
			}
			// Without a break point, or at the end of the text, the line takes all that was
			// measured, so an unbroken word longer than the line is still split and the last word
			// is kept.
			if (lastWordEnd == 0 || (start + len) >= textLength) {
				lastWordEnd = len;
			}

			// swallow the space at the break, or hyphenate a split word
			boolean addingHyphen = false;
			// The check runs only when at least one character follows the break. A space there is
			// taken into this line so the next one does not start with it; a break between two
			// letters gets a hyphen.
			if (textLength > (start + lastWordEnd + 1)) {
				char ch1 = text[start + lastWordEnd];
				byte k1 = charKind(text[start + lastWordEnd - 1]);
				if (ch1 == ' ' && k1 != kindNewline) lastWordEnd++;
				else {
					byte k2 = charKind(ch1);
					if (k1 <= kindSoft && k2 <= kindSoft) addingHyphen = true;
				}
			}
			charsScanned += lastWordEnd;
			// A 20-character hyphenated line is stored as -20; charsScanned always advances by the
			// positive length.
			lineLengths[linesComputed] = (byte) (addingHyphen ? -lastWordEnd : lastWordEnd);
			linesComputed++;
		}
		return (linesComputed > lineNum) ? lineLengths[lineNum] : 0;
	}

	/**
	 * Cyrillic а..я map down by 32 to А..Я and ё to Ё; anything else goes through
	 * Character.toUpperCase.
	 */
	private char toUpper(char character) {
		if (character >= '\u0430' && character <= '\u044f')
			return (char) (character - 32);
		if (character == '\u0451') return '\u0401';
		return Character.toUpperCase(character);
	}
	
	// the next line after the current one where the text starts becomes the top line
	public void findText(String key) {
		// Case-insensitive search starting on the line after the top one; a match beginning in
		// line i makes i the top line, and the comparison reads the text directly, so a match may
		// run across line ends. When nothing matches, an alert from ML.Text is shown and the
		// display returns to this canvas.
		int l, offset = charOffset + Math.abs(lineLength(lineIndex));
		for (int i = lineIndex + 1; (l = Math.abs(lineLength(i))) != 0; offset += l, ++i)
			for (int s = offset; s < offset + l && s + key.length() <= textLength; ++s) {
				int j = 0;
				while (j < key.length() && toUpper(text[s + j]) == toUpper(key.charAt(j))) ++j;
				if (j == key.length()) {
					lineIndex = i;
					charOffset = offset;
					repaint();
					return;
				}
			}
		Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(10), ML.Text(11), null, AlertType.INFO), this);
	}
}
