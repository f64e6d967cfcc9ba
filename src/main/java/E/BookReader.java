package E;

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

/**
 * Reader canvas for one chapter. A worker thread loads and splits the text, then drives
 * auto-scroll. Key presses and commands all end up in keyRepeated.
 */
final class BookReader extends Canvas implements Runnable, CommandListener {

    private final ML midlet;                    // хост-MIDlet
    private final SizedFont font;               // шрифт текущий

    /**
     * run compares its own thread with this field. stop clears it, which ends the old thread's
     * loop, and start replaces it for the next chapter.
     */
    private volatile Thread
            worker = null;              // поток подготовки

    private int
            maxX,                              // ширина экрана минус 1
            viewHeight,                              // высота экрана

            linesPerPage,                              // число строк на странице
            charOffset,                              // смещение текущей строки в буфере текста
            lineIndex;                              // номер текущей строки

    /**
     * lineLengths starts with this many entries and grows by the same step whenever a new line
     * would not fit.
     */
    private final short cacheSize;
    private byte lineLengths[];                            // байты, указывающие протяженность исходных строк, ссылающихся на text[]
    private int lineLengthsCap;                      // текущий размер буфера lineLengths

    private int linesComputed;                  // число уже разбитых строк в буфере lineLengths
    private int charsScanned;                          // текущая позиция парсинга (в text[])

    private byte lineHeight;                             // высота строки

    private boolean waiting;                    // поток автопрокрутки ждет в wait()
    /**
     * Ten line indexes. Slot 0 is the saved reading position, and slots 1..9 are set with '*' and
     * a digit and reached with '#' and the same digit.
     */
    private char bookmarks[];
    private byte bookmarkMode;         // режим закладок (0 = нет, 1 = поставить закладку, 2 = перейти к закладке)

    private int mode;                              // состояние: 0 = текст отображается, >0 = подготовка (ход подготовки), -1 = переход к следующей главе

    private int tpendingRecord;

    private int indent;                           // отступ левого края текста

    private String bookName;

    private Image icon,
            bgImage,
            cachedImage;

    private int linesShown;                      // число строк, выведенных на странице

    private Image thumb;

    private String title;                           // заголовок главы

    public byte
            chapter,                            // текущая глава
            autoScroll;                        // активирована ли авто-прокрутка

    private char text[];                            // исходный текст
    private int textLength;                      // длина исходного текста

    // классы символов для правил переноса
    private final byte
            VOWEL = 0,
            CONSONANT = 1,
            SOFT = 2,
            PUNCT = 3,
            NEWLINE = 4,
            SEPARATOR = 5,
            OTHER = 6;

    /**
     * charClass checks these strings in the order vowel, soft, punctuation, so a char listed in
     * more than one gets the first class that matches.
     */
    private final String
            punctChars = ",.-!?:;\"''", // пунктуация

    // все для правил переноса
    vowelChars = "\u0435\u0430\u043e\u0438\u044f\u044e\u044d\u0451\u044beyuioaj\u0443" +
            "\u0415\u0410\u041e\u0418\u042f\u042e\u042d\u0401\u042bEYUIOAJ\u0423", softChars = "\u044c\u044a\u0439" +
            "\u042c\u042a\u0419", extraChars = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1" +
            "\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457`'\u00ab\u00bb\u00b7--";

    BookReader(ML midlet) {
        cacheSize = 128; // Буфер строк
        lineLengths = new byte[cacheSize];
        lineLengthsCap = cacheSize;

        linesComputed = 0;
        charsScanned = 0;

        waiting = false;
        // Ten slots give the 20-byte bookmark record that stop writes and run reads. Changing the
        // count changes that record length on both sides.
        bookmarks = new char[10];
        bookmarkMode = 0;
        // A positive mode makes keyRepeated ignore keys until run has prepared a chapter.
        mode = 1;
        tpendingRecord = 0;
        indent = 0;
        icon = null;
        bgImage = null;
        cachedImage = null;
        linesShown = 0;

        thumb = null;
        title = "";
        chapter = 0;

        text = null;                   // Текста нет


        this.midlet = midlet;

        // корректируем пользовательские настройки
        Config.scrollDelay = (char) Config.scrollDelay;                                   // интервал авто-прокрутки, мс
        // Keeps only the low signed byte of Config.screenMode, so any nonzero value turns full-screen mode on.
        Config.screenMode = (short) (byte) Config.screenMode;                          // полноэкранный режим
        // Only 24 bits of each value are kept, matching the three bytes per value in the settings
        // record.
        Config.flagsB &= 0xffffff;
        Config.flagsR &= 0xffffff;


        // The screen mode must be set before the size is read, since full-screen mode changes
        // getWidth and getHeight.
        setFullScreenMode(Config.screenMode != 0);       // корректируем размер экрана
        maxX = getWidth() - 1;
        viewHeight = getHeight();

        // The font gets the whole canvas area measured just above.
        font = new SizedFont(midlet, 0, 0, maxX + 1, viewHeight);

        // чтение пользовательских установок
        try {
            RecordStore rs = RecordStore.openRecordStore("$", true);
            if (rs.getNumRecords() > 0) {
                byte record[] = rs.enumerateRecords(null, null, true).nextRecord();
                // Only a 15-byte record is read; a record of any other size leaves the defaults as
                // they are.
                if (record.length == 15) {
                    // Two bytes, low first: for example 0xB8, 0x0B give 3000 ms.
                    Config.scrollDelay = (char) ((record[0] & 0xff) + ((record[1] & 0xff) << 8));
                    Config.lightFlags = record[2];
                    Config.hyphenMode = record[3];
                    Config.vibration = record[4];
                    Config.fontFlags = record[5];
                    Config.readerFlags = record[6];
                    Config.screenMode = record[7];
                    // start later overwrites chapter from the chapter name, so this value only
                    // matters until a chapter is opened.
                    chapter = record[8];
                    Config.flagsB = (record[9] & 0xff) + ((record[10] & 0xff) << 8) + ((record[11] & 0xff) << 16);
                    Config.flagsR = (record[12] & 0xff) + ((record[13] & 0xff) << 8) + ((record[14] & 0xff) << 16);
                }
            }
            // Any failure in opening or reading the store is swallowed, and the current settings
            // stay in force.
            rs.closeRecordStore();
        } catch (Exception e2) {
        }

        // значок экрана подготовки
        try {
            icon = Image.createImage("/Images/_Reader.png");
        } catch (Exception es) {
        }

    }

    public String ReadTitle(String fileName) throws Exception {
        // The name is used as given, so the caller must pass the full resource path, including any
        // leading '/'. A missing resource gives a null stream, so the first read throws to the
        // caller.
        InputStream input = getClass().getResourceAsStream(fileName);
        StringBuffer buffer = new StringBuffer();
        // Header is a 3-byte little-endian length, then the body. When bit 3 of Config.readerFlags is set, each
        // byte is XORed with the low byte of key, and key is rotated right by 3 after each byte.
        int len = input.read() + ((input.read() & 0xff) << 8) + ((input.read() & 0xff) << 16), cb = input.read(), key = (Config.readerFlags & 8) != 0 ? 0x92492492 : 0;
        // The title stops after at most 50 chars, at the text length, or at the first char with
        // code 10 or below, such as a newline.
        for (int i = 0; i < 50 && i < len; i++) {
            // The key starts from the same value for every file, so the title decodes the same way
            // as the start of the text in loadText.
            if (key != 0) {
                cb ^= key & 0xff;
                key = (key << 29) | ((key >> 3) & 0x1fffffff);
            }
            // Bytes from 0xc0 up map onto a run of letters starting at Config.cyrillicStart; bytes 0xa0 to 0xbf map
            // through the table of special chars.
            if (cb >= 0xc0)
                cb = (char) (cb - 0xc0 + Config.cyrillicStart); // рус. буквы
            else if (cb >= 0xa0)
                // спец. символы
                cb = extraChars.charAt(cb - 0xa0);

            // The next byte is read only after a char is kept, so a control char ends the title
            // without reading further.
            if ((int) cb > 10) {
                buffer.append((char) cb);
                cb = input.read();
            } else
                break;

        }
        input.close();
        return buffer.toString();
    }

    // прочитать и декодировать текст (находящийся в MIDlet-JAR)
    private boolean loadText(String fileName) {
        // Settings may have changed since the constructor ran, so the screen mode and size are
        // applied again before each chapter is laid out.
        setFullScreenMode(Config.screenMode != 0);       // корректируем размер экрана
        maxX = this.getWidth() - 1;
        viewHeight = this.getHeight();

        text = null;                              // на случай, если не открыть файл
        textLength = 0;
        try {
            InputStream input = getClass().getResourceAsStream(fileName); // заполняем text.
            // Same layout as in ReadTitle: a 3-byte little-endian char count, then one byte per
            // char.
            int cb, len = input.read() + ((input.read() & 0xff) << 8) + ((input.read() & 0xff) << 16);
            // The array is sized from the header, so exactly len chars are stored even if the
            // stream holds more bytes.
            text = new char[len];
            int key = (Config.readerFlags & 8) != 0 // дешифрация
                    ? 0x92492492
                    : 0, pos;
            // A byte 0..191 that is not remapped is stored as the char with that code.
            for (pos = 0, cb = input.read(); pos < len; ) {
                if (key != 0) {
                    cb ^= key & 0xff;
                    key = (key << 29) | ((key >> 3) & 0x1fffffff);
                }
                // The mapping matches ReadTitle, with one addition: bytes 145 to 151 map to the
                // entries of extraChars from index 32 on.
                if (cb >= 192) {
                    cb = (char) (cb - 192 + Config.cyrillicStart); // русские символы
                } else if (cb >= 160) {
                    cb = extraChars.charAt(cb - 160); // спец. символы
                } else if (cb >= 145 && cb <= 151) // пунктуация
                {
                    cb = extraChars.charAt(cb - 145 + 32);
                }
                text[pos++] = (char) cb;
                cb = input.read();
            }
            input.close();
        } catch (Throwable t) {
            // On any failure, including a missing resource, the chapter text becomes the error
            // message plus two newlines. The reader then shows it as a short chapter instead of an
            // empty screen.
            text = (t.getMessage() + "\n\n").toCharArray();
        }

        textLength = text.length;

        // Always reports success, since failures have been turned into text above.
        return true;
    }

    private boolean drawLabel(Graphics g, String s, int x0, int y) {
        return false;
    }

    private void drawScrollbar(Graphics g, int m) {

        // черная полоса
        g.setColor(0);
        g.fillRect(maxX - 1, 0, 2, viewHeight);

        // белая полоса
        int top = (viewHeight - 6) * lineIndex / Math.max(1, linesComputed - 1) + 1;
        int bot = (viewHeight - 6) * (lineIndex + linesShown) / Math.max(1, linesComputed - 1) + 2;

        g.setColor(0xffffff);
        g.fillRect(maxX - 1, top, 2, bot - top + 3);
        // черный контур
        g.setColor(0);
        // This black fill sits one pixel inside the white bar at both ends, so the thumb keeps a
        // white edge at top and bottom.
        g.fillRect(maxX - 1, top + 1, 2, bot - top + 1);
    }

    // отрисовать текст
    public void paint(Graphics g) {
        Graphics gx = g;
        int textY = viewHeight;

        // фон
        gx.setColor(0xffffff);
        gx.fillRect(0, 0, maxX + 1, textY);

        gx.setColor(0);

        // Если отображаем текст
        if (mode == 0) {

            int offset = charOffset;       // Смещение в буфере исходных строк
            linesShown = 0;             // На странице пока нет строк

            // Vertical start is the page block centred on the screen, but never above the top
            // margin held in the low bits of Config.pageLayout.
            int y = Math.max(Config.pageLayout & 0xf, (viewHeight + ((Config.pageLayout >> 16) & 0xf)
                    - linesPerPage * lineHeight) >> 1);      // выравнивание по вертикали

            // Смещение по горизонтали
            int left = (Config.pageLayout >> 8) & 0xf;

            // Отображаем все строки
            for (; y + lineHeight <= textY; y += lineHeight) {
                // lineLength splits further lines on demand. A return of 0 means the chapter has
                // no more lines, which ends the page early.
                int len = lineLength(lineIndex + linesShown);
                if (len == 0)
                    break;

                // отрицательная длина -- строка заканчивается переносом
                boolean visibleHyphen = len < 0;
                if (visibleHyphen)
                    len = -len;

                // The trailing newline is dropped from the drawn string, while len still advances
                // past it.
                String s = new String(text, offset, len - (text[offset + len - 1] == '\n' ? 1 : 0));
                // Lines starting with '|' are headings and shift left by indent.
                int x = left - (text[offset] == '|' ? indent : 0);
                // For a heading, x turns negative once indent exceeds the left margin, so a long
                // heading can be moved left across the screen.
                font.drawString(gx, s, x, y);
                if (visibleHyphen)
                    font.drawString(gx, "-", x + font.stringWidth(s), y);
                // offset advances by the stored length, including a newline that was not drawn, so
                // it stays on the next line's first char.
                offset += len;
                linesShown++;
            }

            if (g != null) {
                if (g != gx)
                    drawScrollbar(g, 0);
                else
                    drawScrollbar(g, 1);
            }

        } else {
            // Отображаем на экране, что идет подготовка страницы
            if (icon != null) {
                gx.drawImage(icon, 1, 8 + (lineHeight - 10) / 2, Graphics.LEFT | Graphics.VCENTER);
            }
            font.drawString(gx, "BookReader", 18, 5);
            font.drawString(gx, ML.Text(8), 2, 5 + lineHeight);

            // textLength > 0 also keeps the progress division below from dividing by zero.
            if (text != null && textLength > 0) {

                // контур
                gx.setColor(0);
                gx.drawRoundRect(3, lineHeight * 2 + 7, maxX - 7, 9, 2, 2);

                gx.setColor(0);
                // In preparation mode, mode holds the number of chars split so far, so the filled
                // bar is that fraction of textLength.
                gx.fillRect(5, lineHeight * 2 + 9, (maxX - 10) * mode
                        / textLength, 6);
            }

        }


    }

    public void keyPressed(int keyCode) {
        // A press and a repeat are handled the same way.
        keyRepeated(keyCode);
    }

    private void scroll(int n) {
        if (n > 0) {
            // Moves forward only while a next line exists, so the last line always stays on
            // screen.
            for (; n > 0 && lineLength(lineIndex + 1) != 0; n--) {
                // The stored length is negative for a hyphenated line, so abs is needed to advance
                // the char offset.
                charOffset += Math.abs(lineLength(lineIndex));
                lineIndex++;
            }
            // If the chapter ended before n lines were scrolled and bit 0 of Config.readerFlags is set, the next
            // chapter is opened. mode is reset to 1 even if Next throws.
            if (n > 0 & (Config.readerFlags & 1) != 0) {
                // A mode of -1 is not positive, so keys still work, but paint shows the
                // preparation screen while the next chapter opens.
                mode = -1; // мы в состоянии переключения на следующую главу
                try {
                    midlet.Next(); // переключение на следующую главу
                } finally {
                    mode = 1;
                }
            }
        } else
            for (; lineIndex > 0 && n < 0; n++) {
                lineIndex--;
                // Going back only reads lines already split, so charOffset stays the sum of the
                // lengths before lineIndex.
                charOffset -= Math.abs(lineLength(lineIndex));
            }
    }

    // открыть главу
    public void ShowBook(String name) {
        // The name is also the resource path under the JAR root and the name of the record store
        // that holds this chapter's bookmarks.
        bookName = name;
        start();
    }


    // инициализация главы и запуск потока загрузки текста
    synchronized void start() {
        // start and the loading block in run both lock this object, so the new worker cannot read
        // these fields before they are all reset.
        indent = 0; // устанавливаем отступ текста

        // инициализация текущей книги
        text = null;
        textLength = 0;
        charOffset = lineIndex = 0;    // устанавливаем номер текущей строки
        mode = 1; // режим подготовки
        // A new buffer drops all line lengths of the previous chapter, since they depend on its
        // text and on the font.
        lineLengths = new byte[cacheSize];
        lineLengthsCap = cacheSize;
        linesComputed = 0;
        charsScanned = 0; // разбивка на строки начинается заново

        autoScroll = 0;

        // bookName is the chapter number as text; chapter keeps it zero-based.
        chapter = (byte) (Byte.parseByte(bookName) - 1);


        // установка настроек шрифта для книги
        font.setSize((byte) (Config.fontFlags & 3));


        // Line height is the font height plus the spacing held in bits 16..19 of Config.pageLayout.
        lineHeight = (byte) (font.getHeight() + ((Config.pageLayout >> 16) & 0x0f)); // высота шрифта + высота межстрочного интервала

        // Lines per page: screen height plus one spacing, minus the top margin counted twice,
        // divided by the line height.
        linesPerPage = (viewHeight + ((Config.pageLayout >> 16) & 0x0f) - ((Config.pageLayout & 0x0f) << 1))
                / lineHeight; // страница -- минус отступы сверху и снизу

        for (int i = bookmarks.length - 1; i >= 0; i--) {
            bookmarks[i] = 0; // обнуляем метки-закладки
        }

        // загрузка текста
        (worker = new Thread(this)).start();
    }

    //
    // прекращение работы: закладки текущей главы и пользовательские
    // настройки сохраняются в RecordStore, текст освобождается,
    // фоновый поток завершается.
    synchronized void stop() {
        // Bookmarks are saved only while a chapter is open; the settings below are saved on every
        // call.
        if (worker != null) {

            autoScroll = 0;
            // Clearing worker before the slow store writes lets the old thread leave its loop at
            // its next check.
            worker = null;

            try {
                // Slot 0 holds the reading position; slots 1..9 are user bookmarks. The mask keeps
                // the position in 15 bits.
                bookmarks[0] = (char) (lineIndex & 0x7fff); // запоминаем позицию в книге

                try {
                    // The store is deleted and recreated, so it always holds a single bookmark
                    // record.
                    RecordStore.deleteRecordStore(bookName); // заменяем старую запись;
                } catch (Exception e) {
                }
                RecordStore rs = RecordStore.openRecordStore(bookName,
                        true);
                // Each mark is written as 2 bytes, low byte first: 20 bytes for 10 marks. run only
                // reads records of exactly that length.
                byte[] g = new byte[bookmarks.length * 2];
                for (int i = bookmarks.length - 1; i >= 0; i--) {
                    int mark = bookmarks[i];
                    // Low byte first: a mark of 300 is stored as 0x2C, 0x01.
                    g[i * 2] = (byte) mark;
                    g[i * 2 + 1] = (byte) (mark >> 8);
                }
                rs.addRecord(g, 0, g.length);

                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }

        // сохраняем пользовательские настройки
        try {
            try {
                // Deleting first leaves exactly one settings record, which is the one the
                // constructor reads. A missing store is ignored.
                RecordStore.deleteRecordStore("$");
            } catch (Exception e) {
            }
            RecordStore rs = RecordStore.openRecordStore("$", true);
            // The 15-byte settings layout must match the reader in the constructor, which ignores
            // records of any other length.
            byte[] g = new byte[15];
            // Low byte first, as the constructor reads it: 3000 ms is stored as 0xB8, 0x0B.
            g[0] = (byte) (Config.scrollDelay & 0xff);
            g[1] = (byte) ((Config.scrollDelay >> 8) & 0xff);
            g[2] = Config.lightFlags;
            g[3] = Config.hyphenMode;
            g[4] = Config.vibration;
            g[5] = Config.fontFlags;
            g[6] = Config.readerFlags;
            g[7] = (byte) Config.screenMode;
            g[8] = chapter;
            g[9] = (byte) (Config.flagsB & 0xff);
            g[10] = (byte) ((Config.flagsB >> 8) & 0xff);
            g[11] = (byte) ((Config.flagsB >> 16) & 0xff);
            g[12] = (byte) (Config.flagsR & 0xff);
            g[13] = (byte) ((Config.flagsR >> 8) & 0xff);
            g[14] = (byte) ((Config.flagsR >> 16) & 0xff);
            rs.addRecord(g, 0, g.length);
            rs.closeRecordStore();
        } catch (Exception e2) {
        }

        // Mode 1 blocks keys and makes paint show the preparation screen until the next start.
        mode = 1;
        text = null;
        textLength = 0;
        thumb = null;
        // заставляем коллекцию мусора забрать ненужные более объекты
        System.gc();
    }

    // поток подготовки
    public void run() {

        Thread t = Thread.currentThread();

        try {
            // Only the current worker loads text; stop clears worker, which also ends the loop
            // below.
            if (t == worker) {
                synchronized (this) {

                    // The repaint shows the preparation screen while the text loads.
                    repaint();
                    // The resource path is the chapter name under the JAR root.
                    loadText("/".concat(bookName));
                    try {
                        // The store is opened without create, so a chapter never stopped before
                        // throws here and keeps the cleared bookmarks.
                        RecordStore rs = RecordStore.openRecordStore(
                                bookName, false);
                        for (RecordEnumeration records = rs
                                .enumerateRecords(null, null, true); records
                                .hasNextElement(); ) {
                            // Records of any length other than 20 bytes are skipped.
                            byte[] g = records.nextRecord();
                            switch (g.length) {

                                // закладки
                                case 10 * 2:
                                    for (int i = bookmarks.length - 1; i >= 0; i--) {
                                        bookmarks[i] = (char) ((g[i * 2] & 0xff) + ((g[i * 2 + 1] & 0xff) << 8));
                                    }
                                    break;
                            }
                        }
                        rs.closeRecordStore();
                    } catch (Exception e) {
                    }

                    // разбиваем весь текст на строки, показывая ход подготовки
                    if (mode != 2)
                    {
                        int n;
                        // Every line is split now, so linesComputed is final for the scrollbar,
                        // the info dialog and key 7. mode starts at 1, so after a 5000-char
                        // chapter it reads 5001; the bar is redrawn every 100 lines.
                        for (int i = 0; (n = lineLength(i)) != 0; i++) {
                            mode += Math.abs(n);
                            if (i % 100 == 0)
                                repaint();
                        }
                    }
                    // отматываем книгу до того места, где до этого остановились
                    scroll(bookmarks[0]);
                    tpendingRecord = 0;
                    cachedImage = null;
                    // mode 0 must be set last: keyRepeated ignores keys while mode is positive.
                    mode = 0;
                    repaint();
                }
            }


            // lastAutoScroll remembers the last autoScroll value seen, so the backlight is switched on only
            // when the value changes.
            for (byte lastAutoScroll = autoScroll; t == worker; ) {
                // код для автоматического скроллинга
                if (autoScroll > 0) {
                    int timeout = 0;

                    synchronized (this) {
                        if (autoScroll != lastAutoScroll) {
                            if (autoScroll != 0 & (Config.lightFlags & 1) != 0) {
                                Display.getDisplay(midlet).flashBacklight(60000);
                            }
                            lastAutoScroll = autoScroll;
                        }

                        // ждем notify либо истечения интервала прокрутки
                        if (timeout == 0 | tpendingRecord != 0) {
                            waiting = true;
                            // With timeout 0 the wait lasts Config.scrollDelay ms, for example
                            // 3000, unless a key press notifies first. wait releases the lock, so
                            // keyRepeated can take it and call notify.
                            wait(timeout != 0 ? Config.scrollDelay / viewHeight : Config.scrollDelay);
                            waiting = false;
                        }

                        // если автопрокрутка не отменена, листаем страницу
                        if (autoScroll > 0) {
                            if (Config.vibration > 0 & timeout == 0) {
                                try {
                                    Display.getDisplay(midlet).vibrate(30);
                                } catch (Exception e) {
                                }
                            }
                            // Auto-scroll turns a full page just as the user would with 9.
                            keyRepeated(Canvas.KEY_NUM9);
                            // keyRepeated cancels auto-scroll after any key while it is on, so it
                            // is turned back on here after the page turn.
                            autoScroll = 1;

                        }
                        // Skips the yield below and goes straight to the next wait.
                        continue;
                    }
                }

                lastAutoScroll = autoScroll;
                // With auto-scroll off, the thread only polls autoScroll and worker, yielding each
                // turn.
                Thread.yield();
            }
        } catch (Exception es) {
        }
    }

    // Command handler
    public void commandAction(Command c, Displayable d) {
        // BACK acts like key -7 and leaves to the chapter list. Every other command turns a page
        // like key -6.
        if (c.getCommandType() == Command.BACK)
            keyRepeated(-7);
        else
            keyRepeated(-6);
    }

    /**
     * Handles hardware keys, commands and the auto-scroll page turns. Any exception inside the
     * switch is swallowed.
     */
    public void keyRepeated(int keyCode) {

        // Keys are ignored while the text is still being prepared.
        if (mode > 0)
            return; // подготовка продолжается

        // нажатие после выбора режима закладок
        if (bookmarkMode != 0) {
            // After '#' or '*', a digit 1..9 picks a bookmark slot: set the slot in mode 1, jump
            // to it in mode 2. '0' repeats the last search in mode 2 and cancels in mode 1, and '*' cancels the mode and stops auto-scroll and the backlight.
            if (keyCode == '*' || keyCode >= '0' & keyCode <= '9') {

                if (keyCode == '*') {
                    // A duration of 0 stops any backlight flash started earlier.
                    Display.getDisplay(midlet).flashBacklight(0);
                    autoScroll = bookmarkMode = 0;
                    return;
                } else if (keyCode != '0') {
                    // Digit '1' uses slot 1 and '9' uses slot 9. Slot 0 is never set from the
                    // keypad because it holds the reading position.
                    if (bookmarkMode == 1)
                        bookmarks[keyCode - '1' + 1] = (char) (lineIndex & 0x7fff);
                    else {
                        lineIndex = charOffset = 0;
                        scroll(bookmarks[keyCode - '1' + 1]);
                    }
                } else if (bookmarkMode == 2) {
                    findText(midlet.lastText);
                }

                // Once a digit has been handled, keyCode becomes 0 so the switch below does not act on
                // it.
                keyCode = bookmarkMode = 0;
            }
        }
        // Any key other than a digit or '*' also leaves bookmark mode.
        bookmarkMode = 0;

        try {
            // Captured before the switch, since some cases change autoScroll.
            int last = autoScroll != 0 ? 1 : 0; // состояние автоскроллинга

            switch (keyCode) {
                case Canvas.KEY_POUND:
                    bookmarkMode = 2;
                    break;

                case Canvas.KEY_STAR:
                    bookmarkMode = 1;
                    break;

                // следующая страница
                case -21:
                // Without auto-scroll there is no break, so this falls through to the plain page
                // turn below.
                case -6:

                    // при автопрокрутке: перелистать без одной строки (если включено), иначе разбудить поток -- он перелистнет страницу сразу
                    if (last != 0) {

                        if ((Config.readerFlags & 4) != 0)
                            scroll(linesPerPage - 1);
                        else if (waiting)
                            synchronized (this) {
                                // The woken thread turns the page at once through its own
                                // keyRepeated call.
                                notify();
                            }
                        return;
                    }

                case -13:
                case -4:

                case 2:
                case '9':
                    scroll(linesPerPage);
                    break;

                // предыдущая страница
                case -12:
                case -3:

                case 5:
                case '3':
                    scroll(-linesPerPage);
                    break;

                // выход к списку глав
                case -7:
                case -20:
                case 32:
                    // stop saves bookmarks and settings before the chapter list is shown.
                    stop();
                    Display.getDisplay(midlet).setCurrent(
                            midlet.ChapterList);
                    return;

                case -2:
                case -11:
                case 6:
                case '8':
                    scroll(1);
                    break; // скроллинг вперед

                case -10:
                case -1:
                case 1:
                case '2':
                    scroll(-1);
                    break; // скроллинг назад

                // [4]/[6]: отступ заголовка или скорость автопрокрутки
                case '4':
                case '6':
                    // текущий символ
                    char ch = text[charOffset];

                    // Speed changes in steps of 100 ms within 100..65000 during auto-scroll or
                    // away from a heading; on a heading line, the heading indent changes within
                    // 0..1000.
                    if (last != 0 | ch != '\n' & ch != '|' & ch != '\1') {
                        // '4' lengthens the delay and '6' shortens it, so 3000 ms becomes 3100 or
                        // 2900.
                        Config.scrollDelay = Math
                                .max(100, Math.min(65000, Config.scrollDelay + (keyCode == '4' ? 100
                                        : -100)));
                    } else {
                        // '4' moves a heading right by 20 px and '6' moves it left, since x is
                        // left minus indent.
                        indent = Math.max(0, Math.min(1000, indent
                                + (keyCode == '4' ? -20 : 20)));
                    }
                    // Clearing last keeps this key from cancelling auto-scroll below.
                    last = 0;
                    break;

                case '0':
                    // Auto-scroll is stopped before the search dialog opens.
                    autoScroll = 0;
                    midlet.searchDialog();
                    break;

                // [вызов] информация о чтении
                case -5:
                    int left = Math.max(0, linesComputed - lineIndex - linesShown);
                    // Passes the 1-based line, total lines, text length, percent read and seconds
                    // left. For lineIndex 49 of 200 lines, 10 shown, a 3000 ms delay and 10 lines
                    // per page, that is 24 percent and 141 * 3000 / 10 / 1000 = 42 seconds. The
                    // long cast keeps the product from overflowing.
                    midlet.InfoDialog(lineIndex + 1, linesComputed, textLength, lineIndex * 100 / linesComputed,
                            (int) ((long) left * Config.scrollDelay / Math.max(1, linesPerPage) / 1000));
                    break;

                // [1] сбросить отступ или вернуться в начало главы
                case '1':
                    // A first press clears the heading indent, and a second one returns to the
                    // chapter start.
                    if (indent > 0)
                        indent = 0;
                    else if (lineIndex > 0)
                        lineIndex = charOffset = 0;
                    break;

                // [7] в конец главы
                case '7':
                    // Scrolls to the last split line; scroll stops at the last line, so
                    // overshooting does no harm.
                    scroll(linesComputed - lineIndex - 1);
                    break;

                // [5] включить/выключить автопрокрутку
                case '5':
                    // Toggles auto-scroll; the run loop sees the change on its next turn.
                    autoScroll = (byte) (last != 0 ? 0 : 1);
                    // With bit 2 of Config.readerFlags clear, turning auto-scroll on also turns one page at once.
                    if (last == 0 & (Config.readerFlags & 4) == 0)
                        scroll(linesPerPage);
                    tpendingRecord = 0;
                    cachedImage = null;
                    repaint();
                    // Returns before the code below, which would cancel auto-scroll again.
                    return;
            }

            if (last != 0) {
                tpendingRecord = 0;
                cachedImage = null;
            }
            repaint();
            // включение подсветки дисплея, если задано в настройках
            if ((Config.lightFlags & 2) != 0)
                Display.getDisplay(midlet).flashBacklight(60000);

            // нажатие отменяет автоскроллинг
            if (last != 0) {
                // Waking the waiting thread lets it see autoScroll at 0 without waiting out the
                // full delay.
                autoScroll = 0;
                if (waiting)
                    synchronized (this) {
                        notify();
                    }
            }
        } catch (Exception es) {
        }
    }

    // отменяем авто-скроллинг на уход из приложения
    protected void hideNotify() {
        // обрываем автоскроллинг без нотификации
        autoScroll = 0;
    }

    protected void showNotify() {
        // Redraws the page when the canvas becomes visible again.
        repaint();
    }

    // класс символа для правил переноса
    private byte charClass(char ch) {
        // Space is handled by the caller; any char not listed and not a letter counts as a
        // separator.
        return ch == '\n' ? NEWLINE
                : vowelChars.indexOf(ch) >= 0 ? VOWEL
                : softChars.indexOf(ch) >= 0 ? SOFT
                : punctChars.indexOf(ch) >= 0 ? PUNCT
                : ch >= Config.cyrillicStart & ch <= Config.cyrillicEnd | ch >= 'A' & ch <= 'Z' | ch >= 'a' & ch <= 'z' ? CONSONANT
                : SEPARATOR;
    }

    // длина строки номер lineNum в символах (со знаком минус, если строка
    // заканчивается переносом; 0 -- строки нет). Строки разбиваются по мере надобности.
    private int lineLength(int lineNum) {
        // Lines already split are returned from the cache without touching the text.
        if (linesComputed > lineNum) {
            return lineLengths[lineNum]; // строка уже разобрана
        }

        // Splits lines in order until lineNum exists or the whole text has been used.
        while (linesComputed <= lineNum & charsScanned < textLength) {

            // выделение новой памяти если достигнут предел буфера
            if (linesComputed >= lineLengthsCap) {
                // Grows by cacheSize each time: 128 entries, then 256, 384 and so on. The old
                // lengths are copied over unchanged.
                byte b[] = new byte[lineLengthsCap + cacheSize];
                System.arraycopy(lineLengths, 0, b, 0, lineLengthsCap);

                lineLengthsCap += cacheSize;
                lineLengths = b;
            }
            lineLengths[linesComputed] = 0;

            int start = charsScanned,
                    len = 0, // текущая длина строки
                    hyphenPos = 0; // позиция, где можно закончить строку
            byte vowelCount = 0, // гласных в текущем слоге
                    consonantCount = 0, // согласных в текущем слоге
                    nextClass = SEPARATOR; // класс следующего символа

            // The usable width is the screen width less the margin taken from bits of Config.pageLayout; a line
            // starting with '|' gets 999 extra pixels, so a heading is never wrapped by width.
            int spaceWidth = font.charWidth(' '),
                    limit = maxX - ((Config.pageLayout >> 7) & 0x1e)
                            + (start < textLength && text[start] == '|' ? 999 : -1), // ширина, куда вписывается текст (заголовок не ограничен)
                    width = 1;

            // поиск конца строки
            while (width < limit && start + len < textLength) {

                char ch = text[start + len];
                // A space skips the class lookup and always counts as a separator.
                byte cls = ch == ' ' ? SEPARATOR : charClass(ch);

                // A newline always ends the line and is counted inside it, so paint strips it
                // before drawing.
                if (cls == NEWLINE) { // конец абзаца
                    len++;
                    hyphenPos = len;
                    break;
                }

                // Syllable-based break points are tracked only when Config.hyphenMode is positive; otherwise
                // breaks fall only at separators and where the width runs out.
                if (Config.hyphenMode > 0) {
                    switch (cls) {
                        case VOWEL:
                            vowelCount++;
                            break;
                        case CONSONANT:
                            consonantCount++;
                            // перенос после согласной, если дальше начинается новый слог
                            if (vowelCount > 0 && start + len + 1 < textLength
                                    && (consonantCount > 1 && (nextClass = charClass(text[start + len + 1])) == VOWEL
                                    || consonantCount > 3 && nextClass < PUNCT)) {
                                // The break goes before the current consonant, which then opens
                                // the new syllable with a count of 1.
                                consonantCount = 1;
                                vowelCount = 0;
                                hyphenPos = len;
                            }
                            break;
                        case SOFT:
                            consonantCount++;
                            break;
                        case SEPARATOR:
                            hyphenPos = len;
                            vowelCount = 0;
                            consonantCount = 0;
                            break;
                        default:
                            break;
                    }
                }

                // A space uses the width measured once before the loop; other chars are measured
                // one by one.
                int cw = ch == ' ' ? spaceWidth : font.charWidth(ch);

                // A char is taken only if it fits; otherwise the loop stops at the best break
                // found so far.
                if (width + cw <= limit) {
                    len++;
                    if (cls == SEPARATOR) {
                        hyphenPos = len;
                        consonantCount = 0;
                        vowelCount = 0;
                    }
                    width += cw;
                    continue;
                }

                // If nothing allowed a break before the width ran out, the line is cut at the last
                // char that fits.
                if (hyphenPos == 0) {
                    hyphenPos = len;
                }
                break;
            }

            // не найдено ни одного места для переноса, или текст кончился: строка берет все до конца
            if (hyphenPos == 0 || start + len >= textLength) {
                hyphenPos = len;
            }

            boolean dash = false; // ставить дефис в конце строки

            // Only looked at when at least one more char follows the break; the last line of the
            // text never gets a dash or an added space.
            if (textLength > start + hyphenPos + 1) {

                char ch0 = text[start + hyphenPos];
                byte prevChClass = charClass(text[start + hyphenPos - 1]);
                // пробел после конца строки включаем в строку
                if (ch0 == ' ' & prevChClass != NEWLINE) {
                    hyphenPos++;
                }
                // слово разорвано между буквами -- ставим дефис
                else {
                    byte cCls0 = charClass(ch0);
                    // A dash is shown only when both chars around the break are letters (vowel,
                    // consonant or soft sign), which means a word was split.
                    dash = prevChClass <= SOFT && cCls0 <= SOFT;
                }
            }

            // charsScanned always moves past exactly the chars stored for this line, so the lengths in lineLengths
            // add up to offsets in text.
            charsScanned += hyphenPos; // добавляем к текущему положению длину строки

            // The length is stored in a signed byte, so a line longer than 127 chars would wrap to
            // a wrong value; the width limit is what keeps real lines short enough.
            lineLengths[linesComputed] = (byte) (dash ? -hyphenPos : hyphenPos);
            linesComputed++;
        }


        // Returns 0 when the text ran out before line lineNum could be made.
        return (linesComputed > lineNum ? lineLengths[lineNum] : 0);
    }

    // toUpperCase()
    private char toUpper(char c) {
        final char minA = '\u0430', maxYa = '\u044f';

        // Lowercase Cyrillic chars in this range sit exactly 32 below their uppercase forms.
        if (c >= minA && c <= maxYa) {
            // For example, U+0430 becomes U+0410.
            return (char) (c - 32);
        } // local characters

        else if (c == '\u0451') // ё --> Ё
        {
            return '\u0401';
        }

        else {
            return Character.toUpperCase(c);
        } // English, numbers, symbols
    }

    // поиск текста со строки, следующей за текущей
    public void findText(String key) {
        // The search starts at the line after the current one, so repeating it with '#' then '0'
        // moves on to the next match.
        int n, o = charOffset + Math.abs(lineLength(lineIndex));
        for (int i = lineIndex + 1; (n = lineLength(i)) != 0; i++) {
            n = Math.abs(n);
            // A match may start anywhere in a line and run on into the following ones. The bound
            // keeps s + j inside text.
            for (int s = o; s < o + n && s + key.length() <= textLength; s++) {
                int j = 0;
                while (j < key.length() && toUpper(text[s + j]) == toUpper(key.charAt(j)))
                    j++;
                if (j == key.length()) {
                    lineIndex = i;
                    // The view jumps to the start of the line where the match begins.
                    charOffset = o;
                    repaint();
                    return;
                }
            }
            o += n;
        }
        // Shows the not-found alert and returns to this canvas when it closes.
        Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(10), ML.Text(11), null, AlertType.INFO), this);
    }

}
