/*
 * Holds the static settings and texts that the other classes read and write. The font flags, light
 * flags, vibration and hyphenation values are loaded into the settings form and written back from
 * it. The Cyrillic bounds drive the glyph slot layout in SizedFont, and the password gates entry
 * past the splash screen. All user-visible strings live in one pipe-separated table that ML.Text
 * indexes.
 */
package D;

final class Config {
	public static int flagsB = 0x1ffffa0;
	public static int flagsR = 0x10000ff;
	public static int scrollDelay = 0x1001770;
	public static int pageLayout = 0x1030504;

	/**
	 * When nonzero, Splash asks for a numeric password and compares the parsed input against this
	 * value.
	 */
	public static int password = 0x01020304;

	/**
	 * Byte codes 0xC0 and up map onto this range starting at cyrillicStart, and SizedFont gives
	 * the range its own slots after the extra characters.
	 */
	public static short cyrillicStart = 0x0410;
	public static short cyrillicEnd = 0x044f;

	/**
	 * Bit value 1 mirrors the first auto-scroll option and bit value 2 the second view option of
	 * the settings form.
	 */
	public static byte lightFlags = 0x0003;
	/**
	 * Used directly as the hyphenation choice index, so it must stay 0 or 1.
	 */
	public static byte hyphenMode = 1;
	public static byte vibration = 0;
	/**
	 * The low two bits hold the font size index 0..3, and bit value 4 selects a bold font.
	 */
	public static byte fontFlags = 0x0041;
	public static byte readerFlags = 80;
	public static short screenMode = 356;

	/**
	 * Each entry ends with '|', and ML.Text(n) returns the n-th entry counting from zero, so
	 * inserting an entry shifts every later index.
	 */
	public static String texts =
		"Список глав|Читать|Настройки|"+
		"Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|"+
		"поиск...|Текст не найден|Информация|"+
		"Время: |"+
		"\nПозиция:\n"+
		"  |%)"+
		"\nРазмер:\n"+
		"  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|"+
		"Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|"+
		"по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|b)"+
		"\nОсталось читать:\n  |Слишком большая глава\n"+
		"| |Программа зарегистрирована для |"+
		"                                                                                                              |.\n"+
		"Сайт программы http://textviewer.example|"+
		"Инструкция:\n" +
		"8 - вниз на одну строку,\n" +
		"2 - вверх на одну строку,\n" +
		"9 или левая функциональная клавиша - "+
			"вниз на одну страницу,\n" +
		"3 - вверх на одну страницу,\n" +
		"1 - начало текста,\n" +
		"7 - конец теста,\n" +
		"5 - переключить автолистание,\n" +
		"4 - замедлить автолистание,\n" +
		"6 - ускорить автолистание,\n" +
		"0 - поиск,\n" +
		"# и 0 - повторить поиск,\n" +
		"* и 1..9 - поставить закладку,\n" +
		"# и 1..9 - перейти на закладку,\n" +
		"вызов - информация,\n" +
		"правая функциональная клавиша - выход.|";
}
