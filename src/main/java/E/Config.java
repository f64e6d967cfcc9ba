/*
 * Mutable static settings shared by ML, SizedFont and Splash. They hold the font, backlight,
 * vibration and hyphenation bytes that ML's settings form shows and writes back, the Cyrillic code
 * point range used for glyph mapping, the number Splash checks at startup, and the '|'-separated
 * string table that ML.Text slices for every label.
 */
package E;

final class Config
{
  public static int flagsB = 33554336;
  public static int flagsR = 0x10000FF;
  public static int scrollDelay = 16783216;
  public static int pageLayout = 16975108;
  /**
   * Splash asks for a number only when this is nonzero, and then compares the typed digits, parsed
   * as an int, against it.
   */
  public static int password = 0x01020304;

  public static short cyrillicStart = 1040;
  /**
   * 1103 - 1040 + 1 = 64 code points, matching the 64 single-byte codes 0xC0..0xFF that SizedFont maps
   * onto this range.
   */
  public static short cyrillicEnd = 1103;
  // bit 0: backlight during auto-scroll, bit 1: always backlight
  public static byte lightFlags = 3;
  /**
   * Used directly as the selected index of a two-choice group, so it must be 0 or 1.
   */
  public static byte hyphenMode = 1;
  public static byte vibration = 0;
  // bits 0-1: font size, bit 2: bold
  public static byte fontFlags = 65;
  /**
   * Kept here alongside the other reader settings; ML's settings form neither shows nor writes it.
   */
  public static byte readerFlags = 80;
  /**
   * Splash.paint adds this to the canvas height before filling the background and centring the
   * image.
   */
  public static short screenMode = 356;
  /**
   * Each entry, including the last, ends with '|'. ML.Text(i) returns the entry after i
   * separators, so inserting an entry shifts every later index.
   */
  public static String texts = "Список глав|Читать|Настройки|Помощь|O программе|Выход|Найти|Назад|подготовка...|Книга повреждена\n\n|поиск...|Текст не найден|Информация|Время: |\nПозиция:\n  |%)\nРазмер:\n  |Дальше|Выбор|Шрифт|минимальный|мелкий|средний|крупный|Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|Переносы|по словам|по слогам|Цвет букв/фона|Яркость|Пароль|Ввод|Пароль неверен|b)\nОсталось читать:\n  |Слишком большая глава\n| |Программа зарегистрирована для |                                                                                                              |.\nСайт программы http://textviewer.example|Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n1 - начало текста,\n7 - конец теста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n* и 1..9 - поставить закладку,\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша - выход.|";
}
