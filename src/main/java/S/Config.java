package S;

/**
 * Static settings and text resources shared by the reader screens; the byte fields are read and
 * written as bit sets by ML and SizedFont.
 */
final class Config {

	/**
	 * Only the low 24 bits survive: BookReader masks this and saves it as three bytes.
	 */
	public static int flagsB = 0x1FFFFA0;

	/**
	 * Only the low 24 bits survive, as with flagsB.
	 */
	public static int flagsR = 0x10000FF;

	/**
	 * BookReader casts this to char, keeping 16 bits, so 0x1001770 becomes 0x1770, which is 6000
	 * ms per auto-scroll step.
	 */
	public static int scrollDelay = 0x1001770;

	/**
	 * Bits 0-3 are the top margin, bits 8-11 the left offset and bits 16-19 the line spacing. The
	 * width margin is bits 8-11 doubled. 0x1030504 gives top 4, left 5, spacing 3 and width margin
	 * 10.
	 */
	public static int pageLayout = 0x1030504;

	// Пароль регистрации, 0 - без пароля
	public static int password = 0x01020304;

	/**
	 * Fixes where Cyrillic begins and ends in SizedFont's glyph index; SizedFont.ToDisp converts only when
	 * cyrillicStart is 0x41.
	 */
	public static short cyrillicStart=0x410, cyrillicEnd=0x44F;

	/**
	 * Bit 0 is the first backlight option and bit 1 the second hyphenation choice, as the settings
	 * form reads and writes them.
	 */
	public static byte lightFlags = 3;	// Настройки

	/**
	 * Any positive value turns on syllable break points in BookReader.lineLength.
	 */
	public static byte hyphenMode = 1;	// Режим переносов

	/**
	 * Any positive value makes each automatic page turn vibrate for 30 ms.
	 */
	public static byte vibration=0;	// Автолистание с вибрацией

	/**
	 * Bits 0-1 hold the font size choice (0-3) and bit 2 selects bold.
	 */
	public static byte fontFlags=65;	// Настройки шрифта

	/**
	 * Bit 0 opens the next chapter at the end of the text, bit 2 changes how page keys act during
	 * auto-scroll, and bit 3 turns on XOR decoding. 80 is 0x50, which leaves all three clear.
	 */
	public static byte readerFlags=80;

	/**
	 * When even, ML adds the next and back commands to the reader; from 3 up the reader draws
	 * through a back buffer.
	 */
	public static short screenMode = 356;

	// Текстовые ресурсы
	public static String texts =
	"Список глав|Читать|Настройки|Помощь|"+
	"O программе|Выход|Найти|Назад|"+
	"подготовка...|"+
	"Книга повреждена\n\n|"+
	"поиск...|"+
	"Текст не найден|"+
	"Информация|"+
	"Время: |\nПозиция:\n  |%)\n"+
	"Размер:\n  |Дальше|"+
	"Выбор|"+
	"Шрифт|"+
	"минимальный|"+
	"мелкий|"+
	"средний|"+
	"крупный|"+
	"Жирный|"+
	"Всегда свет|"+
	"Автолистание|"+
	"с подсветкой|"+
	"с вибрацией|"+
	"плавное|"+
	"Переносы|"+
	"по словам|"+
	"по слогам|"+
	"Цвет букв/фона|"+
	"Яркость|"+
	"Пароль|"+
	"Ввод|"+
	"Пароль неверен|"+
	"b)\nОсталось читать:\n  |"+
	"Слишком большая глава\n| |"+
	"Программа зарегистрирована для |                                                                                                              |.\n"+
	"Сайт программы http://chapters.example|"+
	"Инструкция:\n8 - вниз на одну строку,\n"+
	"2 - вверх на одну строку,\n"+
	"9 или левая функциональная клавиша - вниз на одну страницу,\n"+
	"3 - вверх на одну страницу,\n"+
	"1 - начало текста,\n"+
	"7 - конец теста,\n"+
	"5 - переключить автолистание,\n"+
	"4 - замедлить автолистание,\n"+
	"6 - ускорить автолистание,\n"+
	"0 - поиск,\n"+
	"# и 0 - повторить поиск,\n"+
	"* и 1..9 - поставить закладку,\n"+
	"# и 1..9 - перейти на закладку,\n"+
	"вызов - информация,\n"+
	"правая функциональная клавиша - выход.|";
}
