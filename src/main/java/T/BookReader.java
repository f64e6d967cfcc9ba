package T;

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

    private final ML midlet;                    // хост-MIDlet
    private final SizedFont page;               // шрифт текущий

    private volatile Thread
            worker = null;              // поток подготовки

    private int
            MX,                              // ширина экрана минус 1
            MY,                              // высота экрана

            SP,                              // число строк на странице
            PO,                              // смещение текущей строки в буфере текста
            PN;                              // номер текущей строки

    private final short blockSize;
    private byte m[];                            // байты, указывающие протяженность исходных строк, ссылающихся на t[]
    private int mbufSiz;                      // текущий размер буфера m

    private int statesCount;                  // число уже разбитых строк в буфере m
    private int tcpos;                          // текущая позиция парсинга (в t[])

    private byte hz;                             // высота строки

    private boolean pending;                    // поток автопрокрутки ждет в wait()
    private char bookmarkMarks[];
    private byte bookmarkMode;         // режим закладок (0 = нет, 1 = поставить закладку, 2 = перейти к закладке)

    private int mode;                              // состояние: 0 = текст отображается, >0 = подготовка (ход подготовки), -1 = переход к следующей главе

    private int tpendingRecord;

    private int indent;                           // отступ левого края текста

    private String bookName;

    private Image icon,
            bgImage,
            cachedImage;

    private int PY;                      // число строк, выведенных на странице

    private Image thumb;

    private String title;                           // заголовок главы

    public byte
            chapter,                            // текущая глава
            autoScroll;                        // активирована ли авто-прокрутка

    private char t[];                            // исходный текст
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

    private final String
            punctChars = ",.-!?:;\"''", // пунктуация

    // все для правил переноса
    vowelChars = "\u0435\u0430\u043e\u0438\u044f\u044e\u044d\u0451\u044beyuioaj\u0443" +
            "\u0415\u0410\u041e\u0418\u042f\u042e\u042d\u0401\u042bEYUIOAJ\u0423", softChars = "\u044c\u044a\u0439" +
            "\u042c\u042a\u0419", extraChars = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1" +
            "\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457`'\u00ab\u00bb\u00b7--";

    BookReader(ML midlet) {
        blockSize = 128; // Буфер строк
        m = new byte[blockSize];
        mbufSiz = blockSize;

        statesCount = 0;
        tcpos = 0;

        pending = false;
        bookmarkMarks = new char[10];
        bookmarkMode = 0;
        mode = 1;
        tpendingRecord = 0;
        indent = 0;
        icon = null;
        bgImage = null;
        cachedImage = null;
        PY = 0;

        thumb = null;
        title = "";
        chapter = 0;

        t = null;                   // Текста нет


        this.midlet = midlet;

        // корректируем пользовательские настройки
        Config.scrollDelay = (char) Config.scrollDelay;                                   // интервал авто-прокрутки, мс
        // Keeps only the low signed byte of Config.screenMode, so any nonzero value turns full-screen mode on.
        Config.screenMode = (short) (byte) Config.screenMode;                          // полноэкранный режим
        Config.flagsB &= 0xffffff;
        Config.flagsR &= 0xffffff;


        setFullScreenMode(Config.screenMode != 0);       // корректируем размер экрана
        MX = getWidth() - 1;
        MY = getHeight();

        page = new SizedFont(midlet, 0, 0, MX + 1, MY);

        // чтение пользовательских установок
        try {
            RecordStore rs = RecordStore.openRecordStore("$", true);
            if (rs.getNumRecords() > 0) {
                byte G[] = rs.enumerateRecords(null, null, true).nextRecord();
                // Only a 15-byte record is read; a record of any other size leaves the defaults as
                // they are.
                if (G.length == 15) {
                    Config.scrollDelay = (char) (((int) G[0] & 0xff) + (((int) G[1] & 0xff) << 8));
                    Config.lightFlags = G[2];
                    Config.hyphenMode = G[3];
                    Config.vibration = G[4];
                    Config.fontFlags = G[5];
                    Config.readerFlags = G[6];
                    Config.screenMode = G[7];
                    chapter = G[8];
                    Config.flagsB = ((int) G[9] & 0xff) + (((int) G[10] & 0xff) << 8) + (((int) G[11] & 0xff) << 16);
                    Config.flagsR = ((int) G[12] & 0xff) + (((int) G[13] & 0xff) << 8) + (((int) G[14] & 0xff) << 16);
                }
            }
            rs.closeRecordStore();
        } catch (Exception e2) {
        }

        // значок экрана подготовки
        try {
            icon = Image.createImage("/Images/_Reader.png");
        } catch (Exception es) {
        }

    }

    public String ReadTitle(String t) throws Exception {
        InputStream input = getClass().getResourceAsStream(t);
        StringBuffer buffer = new StringBuffer();
        // Header is a 3-byte little-endian length, then the body. When bit 8 of Config.readerFlags is set, each
        // byte is XORed with the low byte of x, and x is rotated right by 3 after each byte.
        int len = input.read() + ((input.read() & 0xff) << 8) + ((input.read() & 0xff) << 16), cb = input.read(), x = (Config.readerFlags & 8) != 0 ? 0x92492492 : 0;
        // The title stops after at most 50 chars, at the text length, or at the first char with
        // code 10 or below, such as a newline.
        for (int i = 0; i < 50 && i < len; i++) {
            if (x != 0) {
                cb ^= x & 0xff;
                x = (x << 29) | ((x >> 3) & 0x1fffffff);
            }
            // Bytes from 0xc0 up map onto a run of letters starting at Config.cyrillicStart; bytes 0xa0 to 0xbf map
            // through the table of special chars.
            if (cb >= 0xc0)
                cb = (char) (cb - 0xc0 + Config.cyrillicStart); // рус. буквы
            else if (cb >= 0xa0)
                // спец. символы
                cb = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457`'\u00ab\u00bb\u00b7--".charAt(cb - 0xa0);

            if ((int) cb > 10) {
                buffer.append((char) cb);
                cb = input.read();
            } else
                break;

        }
        input.close();
        return (String) buffer.toString();
    }

    // прочитать и декодировать текст (находящийся в MIDlet-JAR)
    private boolean loadText(String Kniha) {
        setFullScreenMode(Config.screenMode != 0);       // корректируем размер экрана
        MX = this.getWidth() - 1;
        MY = this.getHeight();
        page.SetHeight(MY);

        boolean u = true;
        t = null;                              // на случай, если не открыть файл
        textLength = 0;
        try {
            int sum = 0;                       // сумма прочитанных байтов (не используется)
            InputStream input = getClass().getResourceAsStream(Kniha); // заполняем t.
            // Same layout as in ReadTitle: a 3-byte little-endian char count, then one byte per
            // char.
            int cb, len = input.read() + ((input.read() & 0xff) << 8) + ((input.read() & 0xff) << 16);
            t = new char[len];
            int x = (Config.readerFlags & 8) != 0 // дешифрация
                    ? 0x92492492
                    : 0, q;
            // A byte 0..191 that is not remapped is stored as the char with that code.
            for (q = 0, cb = input.read(); q < len; ) {
                if (x != 0) {
                    cb ^= x & 0xff;
                    x = (x << 29) | ((x >> 3) & 0x1fffffff);
                }
                sum += cb;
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
                t[q++] = (char) cb;
                cb = input.read();
            }
            input.close();
        } catch (Throwable t) {
            this.t = (t.getMessage() + "\n\n").toCharArray();
        }

        textLength = t.length;

        return u;
    }

    private boolean drawLabel(Graphics g, String s, int x0, int y) {
        return false;
    }

    private void drawScrollbar(Graphics g, int m) {

        // черная полоса
        g.setColor(0);
        g.fillRect(MX - 1, 0, 2, MY);

        // белая полоса
        int top = (MY - 6) * PN / Math.max(1, statesCount - 1) + 1;
        int bot = (MY - 6) * (PN + PY) / Math.max(1, statesCount - 1) + 2;

        g.setColor(0xffffff);
        g.fillRect(MX - 1, top, 2, bot - top + 3);
        // черный контур
        g.setColor(0);
        g.fillRect(MX - 1, top + 1, 2, bot - top + 1);
    }

    // отрисовать текст
    public void paint(Graphics g) {
        Graphics gx = g;
        int textY = MY;

        // фон
        gx.setColor(0xffffff);
        gx.fillRect(0, 0, MX + 1, textY);

        gx.setColor(0);

        // Если отображаем текст
        if (mode == 0) {

            int sro = PO;       // Смещение в буфере исходных строк
            PY = 0;             // На странице пока нет строк

            // Vertical start is the page block centred on the screen, but never above the top
            // margin held in the low bits of Config.pageLayout.
            int y = Math.max(Config.pageLayout & 0xf, (MY + ((Config.pageLayout >> 16) & 0xf)
                    - SP * hz) >> 1);      // выравнивание по вертикали

            // Смещение по горизонтали
            int xo = (Config.pageLayout >> 8) & 0xf;

            // Отображаем все строки
            for (; y + hz <= textY; y += hz) {
                int len = textEmpty(PN + PY);
                if (len == 0)
                    break;

                // отрицательная длина -- строка заканчивается переносом
                boolean visibleHyphen = len < 0;
                if (visibleHyphen)
                    len = -len;

                // The trailing newline is dropped from the drawn string, while len still advances
                // past it.
                String s = new String(t, sro, len - (t[sro + len - 1] == '\n' ? 1 : 0));
                // Lines starting with '|' are headings and shift left by indent.
                int x = xo - (t[sro] == '|' ? indent : 0);
                page.drawString(gx, s, x, y);
                if (visibleHyphen)
                    page.drawString(gx, "-", x + page.stringWidth(s), y);
                sro += len;
                PY++;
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
                gx.drawImage(icon, 1, 8 + (hz - 10) / 2, Graphics.LEFT | Graphics.VCENTER);
            }
            page.drawString(gx, "BookReader", 18, 5);
            page.drawString(gx, ML.Text(8), 2, 5 + hz);

            if (t != null && textLength > 0) {

                // контур
                gx.setColor(0);
                gx.drawRoundRect(3, hz * 2 + 7, MX - 7, 9, 2, 2);

                gx.setColor(0);
                // In preparation mode, mode holds the number of chars split so far, so the filled
                // bar is that fraction of textLength.
                gx.fillRect(5, hz * 2 + 9, (MX - 10) * mode
                        / textLength, 6);
            }

        }


    }

    public void keyPressed(int C) {
        keyRepeated(C);
    }

    private void scroll(int n) {
        if (n > 0) {
            // Moves forward only while a next line exists, so the last line always stays on
            // screen.
            for (; n > 0 && textEmpty(PN + 1) != 0; n--) {
                PO += Math.abs(textEmpty(PN));
                PN++;
            }
            // If the chapter ended before n lines were scrolled and bit 1 of Config.readerFlags is set, the next
            // chapter is opened. mode is reset to 1 even if Next throws.
            if (n > 0 & (Config.readerFlags & 1) != 0) {
                mode = -1; // мы в состоянии переключения на следующую главу
                try {
                    midlet.Next(); // переключение на следующую главу
                } finally {
                    mode = 1;
                }
            }
        } else
            for (; PN > 0 && n < 0; n++) {
                PN--;
                PO -= Math.abs(textEmpty(PN));
            }
    }

    // открыть главу
    public void ShowBook(String S) {
        bookName = S;
        start();
    }


    // инициализация главы и запуск потока загрузки текста
    synchronized void start() {
        indent = 0; // устанавливаем отступ текста

        // инициализация текущей книги
        t = null;
        textLength = 0;
        PO = PN = 0;    // устанавливаем номер текущей строки
        mode = 1; // режим подготовки
        m = new byte[blockSize];
        mbufSiz = blockSize;
        statesCount = 0;
        tcpos = 0; // разбивка на строки начинается заново

        autoScroll = 0;

        // bookName is the chapter number as text; chapter keeps it zero-based.
        chapter = (byte) (Byte.parseByte(bookName) - 1);


        // установка настроек шрифта для книги
        page.setSize((byte) (Config.fontFlags & 3));


        // Line height is the font height plus the spacing held in bits 16..19 of Config.pageLayout.
        hz = (byte) (page.getHeight() + ((Config.pageLayout >> 16) & 0x0f)); // высота шрифта + высота межстрочного интервала

        // Lines per page: screen height plus one spacing, minus the top margin counted twice,
        // divided by the line height.
        SP = (MY + ((Config.pageLayout >> 16) & 0x0f) - ((Config.pageLayout & 0x0f) << 1))
                / hz; // страница -- минус отступы сверху и снизу

        for (int i = bookmarkMarks.length - 1; i >= 0; i--) {
            bookmarkMarks[i] = 0; // обнуляем метки-закладки
        }

        // загрузка текста
        (worker = new Thread(this)).start();
    }

    //
    // прекращение работы: закладки текущей главы и пользовательские
    // настройки сохраняются в RecordStore, текст освобождается,
    // фоновый поток завершается.
    synchronized void stop() {
        if (worker != null) {

            autoScroll = 0;
            worker = null;

            try {
                // Slot 0 holds the reading position; slots 1..9 are user bookmarks. The mask keeps
                // the position in 15 bits.
                bookmarkMarks[0] = (char) (PN & 0x7fff); // запоминаем позицию в книге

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
                byte[] g = new byte[bookmarkMarks.length * 2];
                for (int i = bookmarkMarks.length - 1; i >= 0; i--) {
                    int Z = bookmarkMarks[i];
                    g[i * 2] = (byte) Z;
                    g[i * 2 + 1] = (byte) (Z >> 8);
                }
                rs.addRecord(g, 0, g.length);

                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }

        // сохраняем пользовательские настройки
        try {
            try {
                RecordStore.deleteRecordStore("$");
            } catch (Exception e) {
            }
            RecordStore rs = RecordStore.openRecordStore("$", true);
            // The 15-byte settings layout must match the reader in the constructor, which ignores
            // records of any other length.
            byte[] g = new byte[15];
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

        mode = 1;
        t = null;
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

                    repaint();
                    loadText("/".concat(String.valueOf(String
                            .valueOf(bookName))));
                    try {
                        RecordStore rs = RecordStore.openRecordStore(
                                bookName, false);
                        for (RecordEnumeration G = rs
                                .enumerateRecords(null, null, true); G
                                .hasNextElement(); ) {
                            byte[] g = G.nextRecord();
                            switch (g.length) {

                                // закладки
                                case 10 * 2:
                                    for (int i = bookmarkMarks.length - 1; i >= 0; i--) {
                                        bookmarkMarks[i] = (char) (((int) g[i * 2] & 0xff) + (((int) g[i * 2 + 1] & 0xff) << 8));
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
                        for (int i = 0; (n = textEmpty(i)) != 0; i++) {
                            mode += Math.abs(n);
                            if (i % 100 == 0)
                                repaint();
                        }
                    }
                    // отматываем книгу до того места, где до этого остановились
                    scroll(bookmarkMarks[0]);
                    tpendingRecord = 0;
                    cachedImage = null;
                    // mode 0 must be set last: keyRepeated ignores keys while mode is positive.
                    mode = 0;
                    repaint();
                }
            }


            // f remembers the last autoScroll value seen, so the backlight is switched on only
            // when the value changes.
            for (byte f = autoScroll; t == worker; ) {
                // код для автоматического скроллинга
                if (autoScroll > 0) {
                    int timeout = 0;

                    synchronized (this) {
                        if (autoScroll != f) {
                            if (autoScroll != 0 & (Config.lightFlags & 1) != 0) {
                                Display.getDisplay(midlet).flashBacklight(60000);
                            }
                            f = autoScroll;
                        }

                        // ждем notify либо истечения интервала прокрутки
                        if (timeout == 0 | tpendingRecord != 0) {
                            pending = true;
                            wait(timeout != 0 ? Config.scrollDelay / MY : Config.scrollDelay);
                            pending = false;
                        }

                        // если автопрокрутка не отменена, листаем страницу
                        if (autoScroll > 0) {
                            if (Config.vibration > 0 & timeout == 0) {
                                try {
                                    Display.getDisplay(midlet).vibrate(30);
                                } catch (Exception e) {
                                }
                            }
                            // 57 is the '9' key code, so auto-scroll turns a full page just as the
                            // user would.
                            keyRepeated(57);
                            autoScroll = 1;

                        }
                        continue;
                    }
                }

                f = autoScroll;
                Thread.yield();
            }
        } catch (Exception es) {
        }
    }

    // Command handler
    public void commandAction(Command C, Displayable P) {
        if (C.getCommandType() == Command.BACK)
            keyRepeated(-7);
        else
            keyRepeated(-6);
    }

    public void keyRepeated(int C) {

        // Keys are ignored while the text is still being prepared.
        if (mode > 0)
            return; // подготовка продолжается

        // нажатие после выбора режима закладок
        if (bookmarkMode != 0) {
            // After '#' or '*', a digit 1..9 picks a bookmark slot: set the slot in mode 1, jump
            // to it in mode 2. '0' repeats the last search in mode 2 and cancels in mode 1, and '*' cancels the mode and stops auto-scroll and the backlight.
            if (C == '*' || C >= '0' & C <= '9') {

                if (C == '*') {
                    Display.getDisplay(midlet).flashBacklight(0);
                    autoScroll = bookmarkMode = 0;
                    return;
                } else if (C != '0') {
                    if (bookmarkMode == 1)
                        bookmarkMarks[C - '1' + 1] = (char) (PN & 0x7fff);
                    else {
                        PN = PO = 0;
                        scroll(bookmarkMarks[C - '1' + 1]);
                    }
                } else if (bookmarkMode == 2) {
                    findText(midlet.lastText);
                }

                // Once a digit has been handled, C becomes 0 so the switch below does not act on
                // it.
                C = bookmarkMode = 0;
            }
        }
        bookmarkMode = 0;

        try {
            int last = autoScroll != 0 ? 1 : 0; // состояние автоскроллинга

            switch (C) {
                case Canvas.KEY_POUND:
                    bookmarkMode = 2;
                    break;

                case Canvas.KEY_STAR:
                    bookmarkMode = 1;
                    break;

                // следующая страница
                case -21:
                case -6:

                    // при автопрокрутке: перелистать без одной строки (если включено), иначе разбудить поток -- он перелистнет страницу сразу
                    if (last != 0) {

                        if ((Config.readerFlags & 4) != 0)
                            scroll(SP - 1);
                        else if (pending)
                            synchronized (this) {
                                notify();
                            }
                        return;
                    }

                case -13:
                case -4:

                case 2:
                case '9':
                    scroll(SP);
                    break;

                // предыдущая страница
                case -12:
                case -3:

                case 5:
                case '3':
                    scroll(-SP);
                    break;

                // выход к списку глав
                case -7:
                case -20:
                case 32:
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
                    char ch = t[PO];

                    // Speed changes in steps of 100 ms within 100..65000 during auto-scroll or
                    // away from a heading; on a heading line, the heading indent changes within
                    // 0..1000.
                    if (last != 0 | ch != '\n' & ch != '|' & ch != '\1') {
                        Config.scrollDelay = Math
                                .max(100, Math.min(65000, Config.scrollDelay + (C == '4' ? 100
                                        : -100)));
                    } else {
                        indent = Math.max(0, Math.min(1000, indent
                                + (C == '4' ? -20 : 20)));
                    }
                    // Clearing last keeps this key from cancelling auto-scroll below.
                    last = 0;
                    break;

                case '0':
                    autoScroll = 0;
                    midlet.searchDialog();
                    break;

                // [вызов] информация о чтении
                case -5:
                    int left = Math.max(0, statesCount - PN - PY);
                    midlet.InfoDialog(PN * 100 / statesCount, statesCount, PN + 1, textLength,
                            (int) ((long) left * Config.scrollDelay / Math.max(1, SP) / 1000));
                    break;

                // [1] сбросить отступ или вернуться в начало главы
                case '1':
                    if (indent > 0)
                        indent = 0;
                    else if (PN > 0)
                        PN = PO = 0;
                    break;

                // [7] в конец главы
                case (int) '7':
                    // Scrolls to the last split line; scroll stops at the last line, so
                    // overshooting does no harm.
                    scroll(statesCount - PN - 1);
                    break;

                // [5] включить/выключить автопрокрутку
                case (int) '5':
                    autoScroll = (byte) (last != 0 ? 0 : 1);
                    // With bit 4 of Config.readerFlags clear, turning auto-scroll on also turns one page at once.
                    if (last == 0 & (Config.readerFlags & 4) == 0)
                        scroll(SP);
                    tpendingRecord = 0;
                    cachedImage = null;
                    repaint();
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
                autoScroll = 0;
                if (pending)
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
        repaint();
    }

    // класс символа для правил переноса
    private byte charClass(char c2) {
        // Space is handled by the caller; any char not listed and not a letter counts as a
        // separator.
        return c2 == '\n' ? NEWLINE
                : vowelChars.indexOf(c2) >= 0 ? VOWEL
                : softChars.indexOf(c2) >= 0 ? SOFT
                : punctChars.indexOf(c2) >= 0 ? PUNCT
                : c2 >= Config.cyrillicStart & c2 <= Config.cyrillicEnd | c2 >= 'A' & c2 <= 'Z' | c2 >= 'a' & c2 <= 'z' ? CONSONANT
                : SEPARATOR;
    }

    // длина строки номер finRecord в символах (со знаком минус, если строка
    // заканчивается переносом; 0 -- строки нет). Строки разбиваются по мере надобности.
    private int textEmpty(int finRecord) {
        if (statesCount > finRecord) {
            return m[finRecord]; // строка уже разобрана
        }

        while (statesCount <= finRecord & tcpos < textLength) {

            // выделение новой памяти если достигнут предел буфера
            if (statesCount >= mbufSiz) {
                byte b[] = new byte[mbufSiz + blockSize];
                System.arraycopy(m, 0, b, 0, mbufSiz);

                mbufSiz += blockSize;
                m = b;
            }
            m[statesCount] = 0;

            int sp = tcpos,
                    codeLine = 0, // текущая длина строки
                    hyphenPos = 0; // позиция, где можно закончить строку
            byte h = 0, // гласных в текущем слоге
                    p = 0, // согласных в текущем слоге
                    gr = SEPARATOR; // класс следующего символа

            // The usable width is the screen width less the margin taken from bits of Config.pageLayout; a line
            // starting with '|' gets 999 extra pixels, so a heading is never wrapped by width.
            int tcWidth = page.charWidth(' '),
                    stringWidth = MX - ((Config.pageLayout >> 7) & 0x1e)
                            + (sp < textLength && t[sp] == '|' ? 999 : -1), // ширина, куда вписывается текст (заголовок не ограничен)
                    srw = 1;

            // поиск конца строки
            while (srw < stringWidth && sp + codeLine < textLength) {

                char c2 = t[sp + codeLine];
                byte fx = c2 == ' ' ? SEPARATOR : charClass(c2);

                // A newline always ends the line and is counted inside it, so paint strips it
                // before drawing.
                if (fx == NEWLINE) { // конец абзаца
                    codeLine++;
                    hyphenPos = codeLine;
                    break;
                }

                // Syllable-based break points are tracked only when Config.hyphenMode is positive; otherwise
                // breaks fall only at separators and where the width runs out.
                if (Config.hyphenMode > 0) {
                    switch (fx) {
                        case VOWEL:
                            h++;
                            break;
                        case CONSONANT:
                            p++;
                            // перенос после согласной, если дальше начинается новый слог
                            if (h > 0 && sp + codeLine + 1 < textLength
                                    && (p > 1 && (gr = charClass(t[sp + codeLine + 1])) == VOWEL
                                    || p > 3 && gr < PUNCT)) {
                                p = 1;
                                h = 0;
                                hyphenPos = codeLine;
                            }
                            break;
                        case SOFT:
                            p++;
                            break;
                        case SEPARATOR:
                            hyphenPos = codeLine;
                            h = 0;
                            p = 0;
                            break;
                        default:
                            break;
                    }
                }

                int y = c2 == ' ' ? tcWidth : page.charWidth(c2);

                if (srw + y <= stringWidth) {
                    codeLine++;
                    if (fx == SEPARATOR) {
                        hyphenPos = codeLine;
                        p = 0;
                        h = 0;
                    }
                    srw += y;
                    continue;
                }

                // If nothing allowed a break before the width ran out, the line is cut at the last
                // char that fits.
                if (hyphenPos == 0) {
                    hyphenPos = codeLine;
                }
                break;
            }

            // не найдено ни одного места для переноса, или текст кончился: строка берет все до конца
            if (hyphenPos == 0 || sp + codeLine >= textLength) {
                hyphenPos = codeLine;
            }

            boolean dash = false; // ставить дефис в конце строки

            // Only looked at when at least one more char follows the break; the last line of the
            // text never gets a dash or an added space.
            if (textLength > sp + hyphenPos + 1) {

                char ch0 = t[sp + hyphenPos];
                byte prevChClass = charClass(t[sp + hyphenPos - 1]);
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

            // tcpos always moves past exactly the chars stored for this line, so the lengths in m
            // add up to offsets in t.
            tcpos += hyphenPos; // добавляем к текущему положению длину строки

            // The length is stored in a signed byte, so a line longer than 127 chars would wrap to
            // a wrong value; the width limit is what keeps real lines short enough.
            m[statesCount] = (byte) (dash ? -hyphenPos : hyphenPos);
            statesCount++;
        }


        // Returns 0 when the text ran out before line finRecord could be made.
        return (statesCount > finRecord ? (int) (m[finRecord]) : 0);
    }

    // toUpperCase()
    private char toUpper(char c) {
        final char minA = '\u0430', maxYa = '\u044f';

        // Lowercase Cyrillic chars in this range sit exactly 32 below their uppercase forms.
        if (c >= minA && c <= maxYa) {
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
        int n, o = PO + Math.abs(textEmpty(PN));
        for (int i = PN + 1; (n = textEmpty(i)) != 0; i++) {
            n = Math.abs(n);
            for (int s = o; s < o + n && s + key.length() <= textLength; s++) {
                int j = 0;
                while (j < key.length() && toUpper(t[s + j]) == toUpper(key.charAt(j)))
                    j++;
                if (j == key.length()) {
                    PN = i;
                    PO = o;
                    repaint();
                    return;
                }
            }
            o += n;
        }
        Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(10), ML.Text(11), null, AlertType.INFO), this);
    }

}
