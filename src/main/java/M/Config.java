/*
 * Holds the program's settings and interface strings as mutable static fields that the other
 * classes read and overwrite directly, with no accessors or persistence shown.
 */
package M;

final class Config {

    public static int flagsB = 0x01FFFFA0, flagsR = 0x010000FF, scrollDelay = 0x01001770, pageLayout = 0x01030504, password = 0x01020304;
    /**
     * The Cyrillic range spans 64 code points, and the font places its glyphs right after the
     * ASCII and extra-character slots.
     */
    public static short cyrillicStart = 1040, cyrillicEnd = 1103;
    /**
     * In fontFlags, bits 0–1 pick one of four sizes and bit 2 is bold, so 65 means size 1, not
     * bold. hyphenMode indexes a two-item group, so it must be 0 or 1.
     */
    public static byte lightFlags = 3, hyphenMode = 1, vibration = 0, fontFlags = 65, readerFlags = 80;
    /**
     * Splash adds this to the canvas height before centring its image.
     */
    public static short screenMode = 356;
    /**
     * Entries are separated by '|' and numbered from 0 by ML.Text. Each entry must end with '|',
     * and inserting one shifts every later index the UI uses.
     */
    public static String texts =
        "Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|"
            + "Книга повреждена\n\n|поиск...|Текст не найден|Информация|"
            + "Время: |\nПозиция:\n  |%)\nРазмер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|"
            + "Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|"
            + "по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|"
            + "b)\nОсталось читать:\n  |Слишком большая глава\n"
            + "| |Программа зарегистрирована для |"
            + "                                                                                                              "
            + "|.\nСайт программы http://app.example|"
            + "Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n"
            + "9 или левая функциональная клавиша - вниз на одну страницу,\n"
            + "3 - вверх на одну страницу,\n1 - начало текста,\n7 - конец теста,\n"
            + "5 - переключить автолистание,\n4 - замедлить автолистание,\n"
            + "6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n"
            + "* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\n"
            + "вызов - информация,\nправая функциональная клавиша - выход.|";

}
