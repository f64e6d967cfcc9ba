package O;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Шрифт
 */
final class SizedFont {
    /**
     * These four values are stored here and not read anywhere in this class.
     */
    private final int x, y, h, w;
	/**
	 * The 32 characters map in order to byte codes 160..191 and glyph indices 95..126.
	 */
	private final String extraChars = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";
    private final ML ml;
    private Image glyphImage = null /* Изображение шрифта */;
    private Font font = null;
	private short[] charOffsets = null /* Накопленные ширины символов */;
    private byte height, size;

    /**
     * Создание шрифта
     *
     * @param ml
     *            Указатель на основной класс
     * @param x
     *            Левый отступ текста
     * @param y
     *            Верхний отступ текста
     * @param w
     *            Ширина текста
     * @param h
     *            Высота текста
     */
    public SizedFont(ML ml, int x, int y, int w, int h) {
		this.ml = ml;
		this.x = x;
		this.y = y;
		this.h = h;
		this.w = w;

                // The constructor builds the width table at once. glyphIndex reads
                // charOffsets.length, so charWidth and stringWidth need setSize to have run first.
                setSize((byte) 1);
	}

    /**
     * Indices 0..94 are ASCII 32..126, 95..126 are extraChars, and 127..190 are
     * cyrillicStart..cyrillicEnd. Anything else gets index 224, whose width comes out as 1.
     */
    private int glyphIndex(char c) {
        if (c >= 32 && c <= 126)
            return c - 32;
        // With cyrillicStart at U+0410 this gives 127 for U+0410 and 190 for U+044F.
        if (c >= Config.cyrillicStart && c <= Config.cyrillicEnd)
            return (c - Config.cyrillicStart + 32 + 95);
		// Control characters share the catch-all slot 224. Both of its entries stay 0, so each of
		// these characters counts as 1 pixel wide.
		if (c < 32)
			return charOffsets.length - 2;
        int p = extraChars.indexOf(c);
        if (p >= 0)
            return p + 95;
        return charOffsets.length - 2;
	}

    /**
     * Получить высоту шрифта
     *
     * @return Высота шрифта
     */
    public byte getHeight() {
            return height;
    }

    public byte getSize() {
        return size;
	}

    /**
     * Установка размера шрифта и расчёт ширины символов
     *
     * @param size
     *            Новый размер
     */
    public void setSize(byte size) {
        font = null;
		// The table is cumulative and stores each width minus one, so charWidth =
		// charOffsets[i+1]-charOffsets[i]+1. For example, 0 and 2 give 3 pixels.
		charOffsets = new short[224 + 2];
		charOffsets[0] = 0;
		charOffsets[224] = 0;
		charOffsets[225] = 0;

        // Size 0 is treated as 1, 2 is medium and larger values are large. Bold is read now, so a
        // later flag change needs another setSize.
        this.size = size == 0 ? (byte) 1 : size;
        glyphImage = null;
        int i;

        font = Font.getFont(Font.FACE_PROPORTIONAL,
                (Config.fontFlags & 4) != 0/* Жирный */ ? Font.STYLE_BOLD
                        : Font.STYLE_PLAIN/* Обычный */,
                this.size == 1 ? Font.SIZE_SMALL : this.size == 2 ? Font.SIZE_MEDIUM
                        : Font.SIZE_LARGE);

            height = (byte) font.getHeight();

        // Bytes come in increasing glyph order, which the running sum requires. Bytes 127..159 map
        // to index 224 and are skipped.
        for (int x = 32; x <= 255; x++) {
			char c = (char) x;
			// Bytes from 192 up walk the Cyrillic run, so a 64-letter range covers bytes 192..255
			// exactly.
			if (c >= 192)
				c = (char) (c - 192 + Config.cyrillicStart);
			else if (c >= 160)
				c = extraChars.charAt(c - 160);
			i = glyphIndex(c);
			// The guard keeps slots 224 and 225 at 0. With the default range the highest index
			// written is 191.
			if (i < charOffsets.length - 2)
				charOffsets[i + 1] = (short) (charOffsets[i] + font.charWidth(c) - 1);
 }
        }

    /**
     * Отрисовать текст
     *
     * @param g
     *            Объект отрисовки объектов
     * @param text
     *            Текст для отрисовки
     * @param x
     *            x-координата нужного места на экране
     * @param y
     *            y-координата
     */
    public void drawString(Graphics g, String text, int x, int y) {
        // Drawing uses the platform font directly, while stringWidth sums the table. The two agree
        // except for catch-all characters, which the table counts as 1 pixel.
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

    /**
     * Получить ширину символа в пикселях
     *
     * @param c
     *            Символ
     * @return Ширина символа
     */
    public int charWidth(char c) {
        int i = glyphIndex(c);
		return charOffsets[i + 1] - charOffsets[i] + 1;
	}

    /**
     * Получить ширину строки
     *
     * @param text
     *            Текст строки
     * @return Ширина строки в пикселях
     */
    public int stringWidth(String text) {
		int length = 0;

		// An empty string measures 0. Only per-character widths are summed, with no pair
		// adjustment.
		for (int x = 0; x < text.length(); x++)
			length += charWidth(text.charAt(x));

		return length;
	}
		}
