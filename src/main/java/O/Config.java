package O;

/**
 * Вспомогательные константы
 */
final class Config {
	public static int flagsB = 33554336, flagsR = 16777471, scrollDelay = 16783216;
	/**
	 * In pageLayout, bits 0-3 hold the top margin, bits 8-11 the left offset and bits 16-19 the
	 * line spacing.
	 */
	public static int pageLayout = 0,
			password = 0 /* Пароль для защиты программы от чужих глаз */;
	/**
	 * In decoding, byte 0xc0 maps to cyrillicStart. The 64 bytes 0xc0..0xff therefore cover
	 * 1040..1103, which ends exactly at cyrillicEnd. The consonant test uses the same range.
	 */
	public static short cyrillicStart = 1040 // А
			, cyrillicEnd = 1103 // я
	;
	/**
	 * hyphenMode is used directly as the selected index of a two-item choice, so it must stay 0 or
	 * 1. fontFlags 64 | 1 starts with font size 1 and bold off, and the settings screen
	 * rewrites only bits 0-2.
	 */
	public static byte lightFlags = 3
			, hyphenMode = 1 /* Переносы: 0 - по словам, 1 - по слогам */
			, vibration = 0
			, fontFlags = 64 | 1 /*
									 * Биты 0-1 - размер шрифта, бит 2 - жирный
									 */, readerFlags = 64 | 16 | 4 /*
																	 * Бит 2 - плавное автолистание
																	 */;
	public static short screenMode = 24 * 14 + 20;
	/**
	 * Entries are separated by '|' and fetched by position through ML.Text, so inserting or
	 * removing one shifts every later index used elsewhere. The final '|' is required, or the last
	 * entry comes back as "".
	 */
	public static String texts = "Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|поиск...|Текст не найден|Информация|Время: |\n"
			+ "Позиция:\n  |%)\n"
			+ "Размер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|Жирный|Всегда свет|Автолистание"
			+ "|с подсветкой|с вибрацией|плавное|Переносы|по словам|по слогам|Цвет букв/фона|Яркость"
			+ "|Пароль|Ввод|Пароль неверен|b)\n"
			+ "Осталось читать:\n  |Слишком большая глава\n"
			+ "| |Программа зарегистрирована для |                                                                                                              |.\n"
			+ "Сайт программы http://reader.example|Инструкция:\n"
			+ "8 - вниз на одну строку,\n2 - вверх на одну строку,\n9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n"
			+ "1 - начало текста,\n7 - конец теста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n"
			+ "* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша - выход.|";
}
