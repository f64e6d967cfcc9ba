package O;

import java.util.Calendar;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Основной блок - телефонный интерфейс
 */
public class ML extends MIDlet implements CommandListener {
    /*! Цвет/ЧБ */
    public final boolean isColor = false;
    /*! Светлый/тёмный интерфейс */
    public final boolean isLight = true;
    public final boolean bPr = false;
    public final boolean bImg = false;
	private BookReader book = new BookReader(this) /* Ридер */;
	public String lastText = "";
	private int chapterIndex = 0 /* Текущая глава */;
	private Display display /* Класс отображения */;
    public final List ChapterList = new List(Text(0)/* Список глав */,
            Choice.IMPLICIT)
    /* Подключаемое меню */;
    private final Command cmdRead/* Читать */ = new Command(Text(1)
            /* Читать */, Command.SCREEN, 1),
			cmdSettings/* Настройки */ = new Command(Text(2), Command.SCREEN, 2),
			cmdHelp/* Помощь */ = new Command(Text(3), Command.SCREEN, 3),
			cmdAbout/* O программе */ = new Command(Text(4), Command.SCREEN, 4),
			cmdExit/* Выход */ = new Command(Text(5), Command.BACK, 1),
			cmdFind/* Найти */ = new Command(Text(6), Command.OK, 1),
			cmdBack/* Назад */ = new Command(Text(7), Command.BACK, 1),
	cmdNext/* Дальше */ = new Command(Text(16), Command.OK, 1);
	private byte state /* Определитель, что выведено на экран*/= 0;

	/**
	 * Создать основной блок
	 */
        public ML() {
		display = Display.getDisplay(this);
	}

    /**
     * Приложение запущено
     */
    public void startApp() {
		// getCurrent is null only before anything has been shown, so the chapter list is built on
		// the first start only. A resume after pauseApp shows whatever was current.
		Displayable d = this.display.getCurrent() /* Текущий вид*/;
		/* Запустить приложение */
		if (d == null) {
			// Chapters are resources "/1", "/2", ... read until the first failure, so they must be
			// numbered without gaps, and list index i-1 matches resource i. Read is added only if
			// at least one chapter was found.
			int c = 0 /* обнаружено */;
			// Читаем главы
			for (int i = 1; i <= 255; ++i)
				try {
					// Читаем оглавление
					String s = this.book
							.ReadTitle("/"
									+ Integer.toString(i));
					ChapterList.append(s, null);
					if (c == 0) {
						c = 1;
						this.ChapterList.addCommand(cmdRead);
					}
			} catch (Exception e) {
					break;
			}
			// Команды списка глав
			this.ChapterList.addCommand(this.cmdExit);
			this.ChapterList.addCommand(this.cmdSettings);
			this.ChapterList.addCommand(this.cmdHelp);
			this.ChapterList.addCommand(this.cmdAbout);
			this.ChapterList.setCommandListener(this);
			// Selecting an index in an empty list would throw, hence the check.
			if (c != 0)
				this.ChapterList.setSelectedIndex(this.book.chapter,
 true);
			// Заставка: сначала мидлет, затем экран после неё
			d = new Splash();
			d.equals(this);
			d.equals(this.ChapterList);
		}
		this.display.setCurrent(d);
		}

    /**
     * Приостановка приложения
     */
    public void pauseApp() {
		book.autoScroll = 0;
	}

    /**
     * Завершение приложения
     *
     * @param unconditional
     *            Принудить выход
     */
    public void destroyApp(boolean unconditional) {
		this.book.stop();
	}

    /**
     * Выйти из приложения
     */
    void exitRequested() {
        // notifyDestroyed does not call destroyApp, so cleanup runs here first.
        destroyApp(false);
		notifyDestroyed();
	}

    /**
     * Обработка комманд
     *
     * @param command
     *            Тип команды
     * @param d
     *            Текущий объект
     */
    public void commandAction(Command command, Displayable d) {
		if (d == this.ChapterList) {
			// Список глав
            if (command == cmdRead/* Читать */
					|| command == List.SELECT_COMMAND) {
				// The resource number is the list index plus one, as in the startApp loop.
				display.setCurrent(this.book);
				this.book.ShowBook(Integer.toString(this.ChapterList
 .getSelectedIndex() + 1));
				this.book.addCommand(this.cmdNext);
				this.book.addCommand(this.cmdBack);
				this.state = 1;
				// From here the reader's own commands go to the book, not to this listener.
				this.book.setCommandListener(this.book);
                } else if (command == cmdExit/* Выход */)
                    exitRequested();
			else if (command == cmdHelp/* Помощь */
					|| command == cmdAbout/* O программе */) {
				Form form = new Form(command.getLabel());
				if (command == cmdAbout) {
					// Entry 41 is a blank padded field, and trim removes the padding before entry
					// 42 is appended.
					form.append(Text(40)/*Программа зарегистрирована для */ + Text(41).trim() + Text(42));
				} else
					form.append(Text(43));

                display.setCurrent(form);
				form.addCommand(this.cmdBack);
				this.state = 2;
				form.setCommandListener(this);
                } else if (command == cmdSettings/* Настройки */) {
				Form form = new Form(command.getLabel());
                                // Form item order is fixed: 0 font size, 1 bold flags, 2 smooth
                                // scrolling, 3 hyphenation. The Back handler reads them back by
                                // these positions.
                                String[] items = new String[]{Text(19)/*минимальный*/, Text(20)/*мелкий*/, Text(21)/*средний*/,
                                        Text(22)/*крупный*/}/* Размеры шрифта */;
				ChoiceGroup choice = new ChoiceGroup(Text(18)/* Шрифт */,
                        ChoiceGroup.EXCLUSIVE /* Радиокнопки */, items, null);
				form.append(choice);
				// Bits 0-1 select one of the four sizes.
				choice.setSelectedIndex(Config.fontFlags & 3, true);
				items = new String[2];
				items[0] = Text(23)/*Жирный*/;
				items[1] = Text(24)/*Всегда свет*/;
                        choice = new ChoiceGroup(null,
                                ChoiceGroup.MULTIPLE /* Флажки */, items, null);
				form.append(choice);
				choice.setSelectedIndex(0, (Config.fontFlags & 4) != 0);
				choice.setSelectedIndex(1, (Config.lightFlags & 2) != 0);
				items = new String[1];
				items[0] = Text(28)/*плавное*/;
                        choice = new ChoiceGroup(Text(25)/*Автолистание*/,
                                ChoiceGroup.MULTIPLE /* Флажки */, items, null);
				form.append(choice);
				choice.setSelectedIndex(0,
						(Config.readerFlags & 4) != 0);
				items = new String[2];
				items[0] = Text(30)/*по словам*/;
				items[1] = Text(31)/*по слогам*/;
						choice = new ChoiceGroup(Text(29)/* Переносы */,
						ChoiceGroup.EXCLUSIVE /* Радиокнопки */, items, null);
				form.append(choice);
				choice.setSelectedIndex(Config.hyphenMode, true);
								display.setCurrent(form);
				form.addCommand(this.cmdBack);
				this.state = 3;
				form.setCommandListener(this);
			}
		} else if (command == this.cmdFind/* Найти */) {
			this.lastText = ((TextField) ((Form) d).get(0)).getString();
			this.display.setCurrent(this.book);
			this.book.findText(this.lastText);
		} else if (command == this.cmdBack/* Назад */) {
			// state records the shown screen: 1 reader, 2 help or about, 3 settings. State 5
			// returns to the reader and anything else to the chapter list.
			if (this.state == 5) {
				// Назад в ридер
				this.display.setCurrent(this.book);
			} else {
				if (this.state == 3) {
					// Смена настроек
					Form form = (Form) d;
					ChoiceGroup choice = (ChoiceGroup) form.get(0);
					ChoiceGroup viewOptions = (ChoiceGroup) form.get(1);
					ChoiceGroup autoScrollOptions = (ChoiceGroup) form.get(2);
					ChoiceGroup hyphenation = (ChoiceGroup) form.get(3);
					// fontFlags is rebuilt from size and bold only, so other bits, such as 64
					// from the initial value, are cleared. readerFlags keeps every bit except
					// bit 2, and lightFlags every bit except bit 1, always light.
					Config.fontFlags = (byte) ((choice.getSelectedIndex() & 3) + (viewOptions
							.isSelected(0) ? 4 : 0));
					Config.lightFlags = (byte) ((Config.lightFlags & ~2) | (viewOptions.isSelected(1) ? 2 : 0));
					if (autoScrollOptions.isSelected(0))
						Config.readerFlags |= 4;
					else
						Config.readerFlags &= ~4;
					Config.hyphenMode = (byte) hyphenation.getSelectedIndex();
								}
				// Возврат к списку глав
				this.display.setCurrent(this.ChapterList);
										}
								}
				}

    /**
     * Диалог поиска; Назад из него возвращает в ридер
     */
    public void searchDialog() {
		Form form = new Form(this.cmdFind.getLabel());
		form.append(new TextField(null, this.lastText, 64, TextField.ANY));
		form.addCommand(this.cmdFind);
		form.addCommand(this.cmdBack);
		this.state = 5;
		form.setCommandListener(this);
		this.display.setCurrent(form);
	}

    /**
     * Переход к следующей главе
     */
    public void Next() {
		// After the last chapter the application exits instead of wrapping around.
		int next = this.ChapterList.getSelectedIndex() + 1;
		if (next < this.ChapterList.size()) {
			this.book.stop();
			this.ChapterList.setSelectedIndex(next, true);
			this.book.ShowBook(Integer.toString(next + 1));
		} else
			this.exitRequested();
	}

    /**
     * Информационный диалог; Назад из него возвращает в ридер
     */
    public void InfoDialog(int percent, int lines, int line, int chars, int secondsLeft) {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		Form form = new Form(Text(12)/* Информация */);
		form.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
				+ Text(14) + line + " (" + percent + Text(15) + lines + " (" + chars + Text(37)
				+ secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
		form.addCommand(this.cmdBack);
		this.state = 5;
		form.setCommandListener(this);
		this.display.setCurrent(form);
	}

    /**
     * Взять текст по его номеру
     *
     * @param num
     *            Номер нужного текста
     * @return Нужный текст
     */
    public static String Text(int num) {
		// Walks the '|' separators num+1 times. Example: for "a|b|", Text(1) ends with from=2,
		// to=3 and returns "b". A negative num, or one past the last entry, returns "".
		int from = 0, to = -1;
		while (num >= 0) {
			from = to + 1;
			if ((to = Config.texts.indexOf('|', from)) == -1)
				break;
			num--;
				}
		return to == -1 ? "" : Config.texts.substring(from, to);
	}
}
