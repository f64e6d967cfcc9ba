/*
 * Runs the reader program: it builds a chapter list by asking BookReader for the titles of
 * numbered resources, then opens the list behind a splash screen. Reading hands the display to the
 * BookReader. Help, about and settings are Forms whose Back returns to the list, and Back on
 * settings also writes the choices into Config. The reader's search and info forms come back
 * through the same commandAction and are told apart by their titles. Text(i) supplies every label
 * from Config.texts.
 */
package T;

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
 * Shows the chapter list, help, about and settings screens. Settings are written back into the
 * static fields of Config.
 */
public class ML extends MIDlet implements CommandListener {

    public final boolean isColor, isLight, bPr, bImg;
    /**
     * The single reader screen. Once reading starts it is also its own command listener.
     */
    private BookReader book;
    /**
     * The last search string. It prefills the search field and is passed to findText.
     */
    public String lastText = "";
    private int selectedChapter = 0;
    private Display display;     // Объект Display для данного MIDlet.//
    /**
     * Entry k holds the title of resource "/" + (k+1), so a selected index maps back to chapter
     * number index+1.
     */
    public final List ChapterList = new List(Text(0), Choice.IMPLICIT); // При модели выбора IMPLICIT выбор пункта сразу приходит в commandAction как List.SELECT_COMMAND.//
    // Команда для CommandListener для добавления опции//
    private final Command
            cmdRead = new Command(Text(1), Command.SCREEN, 1),//читать//
            cmdSettings = new Command(Text(2), Command.SCREEN, 2),//настройки//
            cmdHelp = new Command(Text(3), Command.SCREEN, 3),//помощь//
            cmdAbout = new Command(Text(4), Command.SCREEN, 4),//о программе//
            cmdExit = new Command(Text(5), Command.BACK, 1),//выход//
            cmdFind = new Command(Text(6), Command.OK, 1),//поиск//
            cmdBack = new Command(Text(7), Command.BACK, 1),//назад//
            cmdNext = new Command(Text(16), Command.OK, 1);//дальше//

    public ML() {
        super();
        isColor = false;
        isLight = true;
        bPr = false;
        bImg = false;
        book = new BookReader(this);
        // подготавливаем display, на который передаем управление этой программе.//
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // startApp runs again after a pause. A non-null current screen means the UI was already
        // built, so it is only reshown and the titles are not appended a second time.
        Displayable toShow = display.getCurrent(); // getCurrent Возвращает текущее отображаемое на экране.//
        if (toShow == null) {
            boolean haveBooks = false;
            int i;
            // Probes "/1" to "/255" in order and stops at the first title that throws, so chapters
            // must be numbered without gaps. cmdRead is added once, with the first title.
            for (i = 1; i <= 255; i++) {
                try {
                    String c = book.ReadTitle('/' + Integer.toString(i));
                    ChapterList.append(c, null);
                    if (!haveBooks) {
                        haveBooks = true;
                        ChapterList.addCommand(cmdRead);
                    }
                } catch (Exception e) {
                    break;
                }
            }
            ChapterList.addCommand(cmdExit);
            ChapterList.addCommand(cmdSettings);
            ChapterList.addCommand(cmdHelp);
            ChapterList.addCommand(cmdAbout);
            ChapterList.setCommandListener(this);
            if (haveBooks) {
                // Restores the reader's chapter as the selection. This runs only when the list is
                // non-empty, and book.chapter must be a valid index into it.
                ChapterList.setSelectedIndex(book.chapter, true);
            }
            // The splash takes the MIDlet, then the screen it leads to, through equals.
            toShow = new Splash();
            // The order matters: the first call stores the MIDlet and loads the image, and the
            // second stores the target and starts the three-second timer.
            toShow.equals(this);
            toShow.equals(ChapterList);
        }
        display.setCurrent(toShow);
    }

    public void pauseApp() {
        // Pausing sets the reader's autoScroll to zero.
        book.autoScroll = 0;
    }

    public void destroyApp(boolean unconditional) {
        book.stop();
    }

    /**
     * Shared exit path for the list, for Next past the last chapter and for Splash's Back command.
     * It runs destroyApp's cleanup before notifyDestroyed.
     */
    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d)
    {
        if (d == ChapterList) // команды списка глав
        {
            // An IMPLICIT list sends SELECT_COMMAND when an item is picked, so picking and Read
            // both open the chapter. Index 0 opens "1". Adding commands the reader already has
            // leaves them unchanged.
            if (c == cmdRead || c == List.SELECT_COMMAND) {
                display.setCurrent(book);
                book.addCommand(cmdNext);
                book.addCommand(cmdBack);
                book.setCommandListener(book);
                book.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1));

            } else if (c == cmdExit) {
                exitRequested();
            } else if (c == cmdHelp || c == cmdAbout) {
                // The Form takes the command label as its title. Its Back lands in the else branch
                // and, as no special title matches, just returns to the list.
                Form f = new Form(c.getLabel());
                if (c == cmdAbout) {
                    f.append
                            (Text(40) +
                            (Text(41)).trim() +
                            Text(42));
                } else {
                    f.append(Text(43));
                }
                display.setCurrent(f);
                f.addCommand(cmdBack);
                f.setCommandListener(this);
            } else if (c == cmdSettings) {
                Form s = new Form(c.getLabel());
                String[] labels = new String[4];
                labels[0] = Text(19);
                labels[1] = Text(20);
                labels[2] = Text(21);
                labels[3] = Text(22);
                // The item order is fixed: 0 font size, 1 view options, 2 auto-scroll options, 3
                // hyphenation. Back reads the choices by these same positions.
                ChoiceGroup fontSize = new ChoiceGroup(Text(18), ChoiceGroup.EXCLUSIVE, labels, null);
                s.append(fontSize);
                // The low two bits of fontFlags pick one of the four size labels; 3 selects the
                // last.
                fontSize.setSelectedIndex(Config.fontFlags & 3, true);

                labels = new String[2];
                labels[0] = Text(23);
                labels[1] = Text(24);
                ChoiceGroup group = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, labels, null);
                s.append(group);
                group.setSelectedIndex(0, (Config.fontFlags & 4) != 0);
                group.setSelectedIndex(1, (Config.lightFlags & 2) != 0);

                labels = new String[3];
                labels[0] = Text(26);
                labels[1] = Text(27);
                labels[2] = Text(28);
                group = new ChoiceGroup(Text(25), ChoiceGroup.MULTIPLE, labels, null);
                s.append(group);
                group.setSelectedIndex(0, (Config.lightFlags & 1) != 0);
                group.setSelectedIndex(1, Config.vibration != 0);
                // The third auto-scroll option is removed right after creation, which leaves the
                // two items that Back reads at 0 and 1.
                group.delete(2);


                labels = new String[2];
                labels[0] = Text(30);
                labels[1] = Text(31);
                group = new ChoiceGroup(Text(29), ChoiceGroup.EXCLUSIVE, labels, null);
                s.append(group);
                // hyphenMode is used directly as an index here, so it must be 0 or 1.
                group.setSelectedIndex(Config.hyphenMode, true);


                display.setCurrent(s);
                s.addCommand(cmdBack);
                s.setCommandListener(this);
            }
        } else // команды форм настроек, помощи и информации
        {
            if (c == cmdFind) {
                // The search form's only item is the text field, at index 0.
                lastText = ((TextField) ((Form) d).get(0)).getString();
                display.setCurrent(book);
                book.findText(lastText);
            } else if (c == cmdBack) {
                // The info and search forms return to the reader.
                if (((Form) d).getTitle().equals(Text(12)) || ((Form) d).getTitle().equals(cmdFind.getLabel())) {
                    display.setCurrent(book);
                } else {
                    // Only the settings form writes Config. Help and about skip straight to the
                    // list.
                    if (((Form) d).getTitle() == cmdSettings.getLabel()) {
                        Form s = (Form) d;
                        ChoiceGroup fontSize = (ChoiceGroup) s.get(0);
                        ChoiceGroup viewOptions = (ChoiceGroup) s.get(1);
                        ChoiceGroup autoScrollOptions = (ChoiceGroup) s.get(2);
                        ChoiceGroup hyphenation = (ChoiceGroup) s.get(3);
                        // Packs the choices back. Font choice 2 with bold gives fontFlags 6, and
                        // the two view options give lightFlags 2 and 1.
                        Config.fontFlags = (byte) (fontSize.getSelectedIndex() & 3);
                        Config.fontFlags += viewOptions.isSelected(0) ? 4 : 0;
                        Config.lightFlags = (byte) (viewOptions.isSelected(1) ? 2 : 0);
                        Config.lightFlags += autoScrollOptions.isSelected(0) ? 1 : 0;
                        Config.vibration = (byte) (autoScrollOptions.isSelected(1) ? 1 : 0);
                        // The group has two items, so hyphenMode is 0 or 1.
                        Config.hyphenMode = (byte) hyphenation.getSelectedIndex();
                    }
                    display.setCurrent(ChapterList);
                }
            }
        }
    }


    /**
     * Builds the search form, with the field prefilled from lastText and limited to 64 characters.
     * Find and Back are handled in commandAction.
     */
    public void searchDialog() {
        Form f = new Form(cmdFind.getLabel());
        f.append(new TextField(null, lastText, 64, TextField.ANY));
        f.addCommand(cmdFind);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }//поиск

    /**
     * Moves to the next list entry and opens it; on the last entry the program exits. With index 2
     * selected, i is 3, the selection moves to 3 and resource "4" is shown.
     */
    public void Next() {
        int i = ChapterList.getSelectedIndex() + 1;
        if (i < ChapterList.size()) {
            // Stops the reader before the next chapter is loaded.
            book.stop();
            ChapterList.setSelectedIndex(i, true);
            book.ShowBook(Integer.toString(i + 1));
        } else {
            exitRequested();
        }
    }

    /**
     * Shows the time, the current line with its percent, the total lines and characters, and the
     * time left. Seconds are split into minutes and seconds, so secondsLeft 125 prints "2:05".
     */
    public void InfoDialog(int percent, int lines, int line, int chars, int secondsLeft) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        Form f = new Form(Text(12));
        // Minutes below 10 get a leading zero, so 9 hours 5 minutes prints "9:05".
        f.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
                + Text(14) + line + " (" + percent
                + Text(15) + lines + " (" + chars + Text(37)
                + secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    /**
     * Each pass starts just past the previous pipe, finds the next one and decrements i, so after
     * i+1 passes from..to spans entry i. Text(1) stops at the second pipe and returns the second
     * entry. An index past the last pipe, or a negative one, leaves to at -1 and gives "".
     */
    public static String Text(int i) {
        int from = 0, to = -1;
        while (i >= 0) {
            from = to + 1;
            to = (Config.texts).indexOf('|', from);
            if (to == -1) {
                break;
            }
            i--;
        }
        return (to == -1 ? "" : (Config.texts).substring(from, to));
    }
}
