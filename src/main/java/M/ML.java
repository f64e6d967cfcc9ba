/*
 * Starts the reader. On first start it lists chapter titles read from numbered resources and shows
 * a splash that leads to that list. It then handles the commands of the list and of the help,
 * about, settings, search and info forms it builds, and Back chooses its target from the form
 * title. Leaving the settings form copies its choices into Config flags, and all labels come from
 * Text, which cuts them out of Config.texts.
 */
package M;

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

public class ML extends MIDlet implements CommandListener {
    public final boolean isColor = false, isLight = true, bPr = false, bImg = false;
    private BookReader bookReader = new BookReader(this);
    public String lastText = "";
    private int chapterIndex = 0;
    private Display display;
    /**
     * Position i in this list stands for chapter resource i + 1.
     */
    public final List ChapterList = new List(Text(0), List.IMPLICIT);

    private final Command cmdRead = new Command(Text(1), Command.SCREEN, 1),
        cmdSettings = new Command(Text(2), Command.SCREEN, 2),
        cmdHelp = new Command(Text(3), Command.SCREEN, 3),
        cmdAbout = new Command(Text(4), Command.SCREEN, 4),
        cmdExit = new Command(Text(5), Command.BACK, 1),
        cmdFind = new Command(Text(6), Command.OK, 1),
        cmdBack = new Command(Text(7), Command.BACK, 1);

    public ML() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // On resume a screen is already current, so it is shown again without rebuilding the list.
        Displayable d = display.getCurrent();

        if (d == null) {
            int chapterCount = 0;
            boolean firstItem = true;

            // Reads titles of "/1", "/2" and so on until one throws or 255 have been added. The
            // Read command is added with the first title.
            do {
                try {
                    String title = bookReader.ReadTitle("/" + Integer.toString(++chapterCount));
                    ChapterList.append(title, null);

                    if (firstItem) {
                        firstItem = false;
                        ChapterList.addCommand(cmdRead);
                    }
                } catch (Exception e) {
                    break;
                }
            } while (chapterCount < 0xFF);

            ChapterList.addCommand(cmdExit);
            ChapterList.addCommand(cmdSettings);
            ChapterList.addCommand(cmdHelp);
            ChapterList.addCommand(cmdAbout);

            ChapterList.setCommandListener(this);

            // Selecting on an empty list would throw, so the saved chapter is applied only when a
            // title was added.
            if (!firstItem) {
                ChapterList.setSelectedIndex(bookReader.chapter, true);
            }

            // The splash takes the midlet, then the screen it leads to, through equals.
            d = new Splash();
            d.equals(this);
            d.equals(ChapterList);
        }

        display.setCurrent(d);
    }

    public void pauseApp() {
        bookReader.autoScroll = 0;
    }

    public void destroyApp(boolean unconditional) {
        bookReader.stop();
    }

    /**
     * Stops the reader before telling the platform the midlet has ended.
     */
    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (d == ChapterList) {
            if (c == cmdRead || c == ChapterList.SELECT_COMMAND) {
                display.setCurrent(bookReader);
                // List position 0 opens chapter "1", matching the names read in startApp.
                bookReader.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1));
            } else if (c == cmdExit) {
                exitRequested();
            } else if (c == cmdHelp || c == cmdAbout) {
                Form f = new Form(c.getLabel());
                if (c == cmdAbout) {
                    // Text(41) is trimmed of its padding spaces before joining.
                    f.append(
                        Text(40) + Text(41).trim()
                            + Text(42));
                } else {
                    f.append(Text(43));
                }

                display.setCurrent(f);
                f.addCommand(cmdBack);
                f.setCommandListener(this);
            } else if (c == cmdSettings) {
                Form f = new Form(c.getLabel());
                String[] sizeLabels = {Text(19), Text(20), Text(21), Text(22)};
                ChoiceGroup group = new ChoiceGroup(Text(18), Choice.EXCLUSIVE, sizeLabels, null);

                // Items are appended as size, view, auto-scroll and hyphenation. The Back handler
                // reads them back by positions 0–3, so this order must stay in step with it.
                f.append(group);
                // The four sizes map to the low two bits of fontFlags.
                group.setSelectedIndex((Config.fontFlags & 3), true);

                String[] viewLabels = {Text(23), Text(24)};
                group =
                        new ChoiceGroup(null, Choice.MULTIPLE, viewLabels, null);
                f.append(group);
                // Box 0 reflects bold (fontFlags bit 2) and box 1 reflects lightFlags bit 1.
                group.setSelectedIndex(0, (Config.fontFlags & 4) != 0);
                group.setSelectedIndex(1, (Config.lightFlags & 2) != 0);

                String[] autoScrollLabels = {Text(26), Text(27)};
                ChoiceGroup autoScrollOptions = new ChoiceGroup(Text(25), Choice.MULTIPLE, autoScrollLabels, null);
                f.append(autoScrollOptions);
                // Box 0 reflects lightFlags bit 0, and box 1 is checked when vibration is
                // non-zero.
                autoScrollOptions.setSelectedIndex(0, (Config.lightFlags & 1) != 0);
                autoScrollOptions.setSelectedIndex(1, Config.vibration != 0);

                String[] hyphenLabels = {Text(30), Text(31)};
                ChoiceGroup hyphenation = new ChoiceGroup(Text(29), Choice.EXCLUSIVE, hyphenLabels, null);
                f.append(hyphenation);
                hyphenation.setSelectedIndex(Config.hyphenMode, true);

                display.setCurrent(f);
                f.addCommand(cmdBack);
                f.setCommandListener(this);
            }
        } else if (c == cmdFind) {
            // The search form holds one text field at position 0. Its text is kept in lastText, so
            // the next searchDialog starts with it.
            lastText = ((TextField) ((Form) d).get(0)).getString();
            display.setCurrent(bookReader);
            bookReader.findText(lastText);
        } else if (c == cmdBack) {
            // Leaving the info or search form returns to the book. Leaving any other form returns
            // to the chapter list.
            if (Text(12).equals(((Form) d).getTitle()) || cmdFind.getLabel().equals(((Form) d).getTitle())) {
                display.setCurrent(bookReader);
            } else {
                // Only the settings form, known by its title, saves values. Help and about return
                // to the list unchanged.
                if (cmdSettings.getLabel().equals(((Form) d).getTitle())) {
                    Form f = (Form) d;
                    ChoiceGroup fontSize = (ChoiceGroup) f.get(0);
                    ChoiceGroup viewOptions = (ChoiceGroup) f.get(1);
                    ChoiceGroup autoScrollOptions = (ChoiceGroup) f.get(2);
                    ChoiceGroup hyphenation = (ChoiceGroup) f.get(3);

                    // Rebuilt from scratch: medium (index 2) with bold gives 6. Any other old
                    // bits, such as the 64 in the default 65, are dropped.
                    Config.fontFlags = (byte) ((fontSize.getSelectedIndex() & 3)
                        + (viewOptions.isSelected(0) ? 0x04 : 0));

                    // Bit 0 comes from the first box of autoScrollOptions and bit 1 from the second box of
                    // viewOptions; both checked gives 3.
                    Config.lightFlags = (byte)
                        ((autoScrollOptions.isSelected(0) ? 1 : 0) + (viewOptions.isSelected(1) ? 2 : 0));

                    Config.vibration = (byte) (autoScrollOptions.isSelected(1) ? 1 : 0);

                    Config.hyphenMode = (byte) hyphenation.getSelectedIndex();
                }

                display.setCurrent(ChapterList);
            }
        }
    }

    public void searchDialog() {
        Form f = new Form(cmdFind.getLabel());
        // The field accepts up to 64 characters of any kind and starts with the last search.
        f.append(new TextField(null, lastText, 64, TextField.ANY));
        f.addCommand(cmdFind);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    public void Next() {
        // Moves to the next chapter in the list, or ends the app after the last one. The reader is
        // stopped before the switch.
        int next = ChapterList.getSelectedIndex() + 1;

        if (next < ChapterList.size()) {
            bookReader.stop();
            ChapterList.setSelectedIndex(next, true);
            bookReader.ShowBook(Integer.toString(next + 1));
        } else {
            exitRequested();
        }
    }

    public void InfoDialog(int percent, int lines, int line, int chars, int secondsLeft) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // Titled Text(12) so that Back from this form returns to the book. The clock and the
        // remaining time print with padded minutes and seconds, so 125 seconds gives 2:05.
        Form f = new Form(Text(12));
        f.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
            + Text(14) + line + " (" + percent + Text(15) + lines + " (" + chars + Text(37)
            + secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    /**
     * Each pass moves start past the previous '|' and finds the next one. Text(0) runs once and
     * returns everything before the first '|'. An index past the last entry, or below 0, leaves
     * end at -1 and returns the empty string.
     */
    public static String Text(int i) {
        // end holds the position of the closing '|' and start the start of the entry just after the
        // previous one.
        int end = -1, start = 0;
        // advance to the i-th '|'-separated entry
        while (i-- >= 0 && (end = Config.texts.indexOf('|', start = end + 1)) != -1) {
        }
        ;
        if (end == -1) {
            return "";
        }
        return Config.texts.substring(start, end);
    }
}
