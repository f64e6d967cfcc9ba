/*
 * Holds the program's settings as mutable static fields and every user-visible string. ML's
 * settings form rewrites fontFlags, lightFlags, vibration and hyphenMode. SizedFont reads
 * fontFlags and the Cyrillic range when it builds a font, and Splash reads screenMode and
 * password.
 */
package T;

final class Config {

    public static int flagsB = 0x1FFFFA0, flagsR = 0x10000FF, scrollDelay = 0x1001770, pageLayout = 0x1030504, password = 0x1020304;
    /**
     * cyrillicStart..cyrillicEnd is a contiguous range of 64 characters. SizedFont maps bytes 0xC0..0xFF onto it
     * and uses it for glyph slots.
     */
    public static short cyrillicStart = 'А', cyrillicEnd = 'я';
    /**
     * fontFlags keeps the font size choice in its low two bits and bold in bit value 4. lightFlags
     * takes 2 from the second view option and 1 from the first auto-scroll option. vibration and
     * hyphenMode are 0 or 1.
     */
    public static byte lightFlags = 3, hyphenMode = 1, vibration = 0, fontFlags = 0x41, readerFlags = 0x50;
    public static short screenMode = 0x164;
    /**
     * Entries are separated by '|', and every entry, the last included, ends with a pipe, so
     * ML.Text(i) can cut out entry i counted from zero. Entries may hold newlines and are joined
     * with numbers to build the info text.
     */
    public static String texts =
            "Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|" +
            "поиск...|Текст не найден|Информация|Время: |\nПозиция:\n  |%)\nРазмер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|b)\nОсталось читать:\n  |Слишком большая глава\n| |Программа зарегистрирована для |                                                                                                              |.\nСайт программы http://textviewer.example|Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n1 - начало текста,\n7 - конец теста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша - выход.|";

}
