/*
 * Holds program-wide settings as mutable statics that other classes read and that the settings
 * form in ML rewrites, along with the '|'-separated table of interface strings.
 */
package N;

final class Config {

	public static int flagsB = 0x1FFFFA0;
	public static int flagsR = 0x10000FF;
	public static int scrollDelay = 0x1001770;
	
    public static int pageLayout = 0x1030504;

	/**
	 * Splash asks for a numeric password and compares the parsed entry with this value whenever it
	 * is nonzero.
	 */
	public static int password = 0x1020304; // целое число
	// Диапазон букв для автоматического отображения в UTF
	public static short cyrillicStart = 0x0410;
	/**
	 * BookFont.setSize measures only the 64 letters starting at cyrillicStart, taken from codes
	 * 0xC0–0xFF, so a wider range leaves later letters without a measured width.
	 */
	public static short cyrillicEnd = 0x044F;
	
	// Бит 0: автолистание с подсветкой
	// Бит 1: всегда свет
	public static byte lightFlags = 3;
	// Переносы: 0 - по словам, 1 - по слогам
    public static byte hyphenMode = 1;
	// Бит 0: автолистание с вибрацией
	public static byte vibration = 0;
	/**
	 * The settings form rewrites this as size index plus 4 for bold, so bits above bit 2 do not
	 * survive a save.
	 */
	public static byte fontFlags = 0x41; // биты 0-1: размер шрифта, бит 2: жирный
	public static byte readerFlags = 0x59;
	public static short screenMode = 0x164;
	
	/**
	 * ML.Text returns entry n as the text between the n-th and the next '|', so every entry, the
	 * last included, needs a closing '|' and the entries must keep their order.
	 */
	public static String texts = "Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|поиск...|Текст не найден|Информация|Время: |\nПозиция:\n  |%)\nРазмер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|b)\nОсталось читать:\n  |Слишком большая глава\n| |Программа зарегистрирована для |                                                                                                              |.\nСайт программы http://reader-site.example|Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n1 - начало текста,\n7 - конец теста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша - выход.|";

}
