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
     * List item k is chapter resource "/" + (k + 1).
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
        Displayable d = display.getCurrent();

        // Only the first start builds the chapter list. On resume, the screen that was current is
        // shown again.
        if (d == null) {
            int chapterCount = 0;
            boolean firstItem = true;

            // Chapters are resources "/1", "/2", …; loading stops at the first one ReadTitle fails
            // on, or after 255.
            do {
                try {
                    String t = bookReader.ReadTitle("/" + Integer.toString(++chapterCount));
                    ChapterList.append(t, null);

                    // Read is offered only once at least one chapter title has loaded.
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

            // Selecting an index in an empty List throws, so the saved chapter is restored only
            // when some chapter exists.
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

    public void destroyApp(boolean u) {
        bookReader.stop();
    }

    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (d == ChapterList) {
            if (c == cmdRead || c == ChapterList.SELECT_COMMAND) {
                display.setCurrent(bookReader);
                // List index 0 opens resource "1".
                bookReader.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1));
            } else if (c == cmdExit) {
                exitRequested();
            } else if (c == cmdHelp || c == cmdAbout) {
                Form f = new Form(c.getLabel());
                if (c == cmdAbout) {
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
                String[] sFontSize = {Text(19), Text(20), Text(21), Text(22)};
                ChoiceGroup grpCustomize = new ChoiceGroup(Text(18), Choice.EXCLUSIVE, sFontSize, null);

                f.append(grpCustomize);
                // The four sizes map to the low two bits of fontFlags.
                grpCustomize.setSelectedIndex((Config.fontFlags & 3), true);

                String[] sAutoMode = {Text(23), Text(24)};
                grpCustomize =
                        new ChoiceGroup(null, Choice.MULTIPLE, sAutoMode, null);
                f.append(grpCustomize);
                grpCustomize.setSelectedIndex(0, (Config.fontFlags & 4) != 0);
                grpCustomize.setSelectedIndex(1, (Config.lightFlags & 2) != 0);

                String[] sMode = {Text(26), Text(27)};
                ChoiceGroup grpMode = new ChoiceGroup(Text(25), Choice.MULTIPLE, sMode, null);
                f.append(grpMode);
                grpMode.setSelectedIndex(0, (Config.lightFlags & 1) != 0);
                grpMode.setSelectedIndex(1, Config.vibration != 0);

                String[] sModes = {Text(30), Text(31)};
                ChoiceGroup grpAutoScroll = new ChoiceGroup(Text(29), Choice.EXCLUSIVE, sModes, null);
                f.append(grpAutoScroll);
                grpAutoScroll.setSelectedIndex(Config.hyphenMode, true);

                display.setCurrent(f);
                f.addCommand(cmdBack);
                f.setCommandListener(this);
            }
        } else if (c == cmdFind) {
            lastText = ((TextField) ((Form) d).get(0)).getString();
            display.setCurrent(bookReader);
            bookReader.findText(lastText);
        } else if (c == cmdBack) {
            // Leaving the info or search form returns to the book. Leaving any other form returns
            // to the chapter list.
            if (Text(12).equals(((Form) d).getTitle()) || cmdFind.getLabel().equals(((Form) d).getTitle())) {
                display.setCurrent(bookReader);
            } else {
                // Forms are told apart by title, and the settings groups are read back by
                // position, so their append order above must stay the same.
                if (cmdSettings.getLabel().equals(((Form) d).getTitle())) {
                    Form f = (Form) d;
                    ChoiceGroup grpCustomize = (ChoiceGroup) f.get(0);
                    ChoiceGroup grpProportion = (ChoiceGroup) f.get(1);
                    ChoiceGroup grpMode = (ChoiceGroup) f.get(2);
                    ChoiceGroup grpAutoScroll = (ChoiceGroup) f.get(3);

                    // Only bits 0–2 are rebuilt here. For example, size 1 plus bold gives 5, and
                    // other bits of the old value, such as bit 6 of 65, are not kept.
                    Config.fontFlags = (byte) ((grpCustomize.getSelectedIndex() & 3)
                        + (grpProportion.isSelected(0) ? (byte) 0x04 : (byte) 0));

                    // Bit 0 comes from the first box of grpMode and bit 1 from the second box of
                    // grpProportion; both checked gives 3.
                    Config.lightFlags = (byte)
                        ((grpMode.isSelected(0) ? (byte) 1 : (byte) 0) + (grpProportion.isSelected(1) ? (byte) 2 : (byte) 0));

                    Config.vibration = (byte) (grpMode.isSelected(1) ? 1 : 0);

                    Config.hyphenMode = (byte) grpAutoScroll.getSelectedIndex();
                }

                display.setCurrent(ChapterList);
            }
        }
    }

    public void searchDialog() {
        Form f = new Form(cmdFind.getLabel());
        f.append(new TextField(null, lastText, 64, TextField.ANY));
        f.addCommand(cmdFind);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    public void Next() {
        // This is the next list index; its resource name is one higher.
        int chindex = ChapterList.getSelectedIndex() + 1;

        if (chindex < ChapterList.size()) {
            bookReader.stop();
            ChapterList.setSelectedIndex(chindex, true);
            bookReader.ShowBook(Integer.toString(chindex + 1));
        } else {
            // Moving past the last chapter exits the app.
            exitRequested();
        }
    }

    public void InfoDialog(int i, int i1, int i2, int i3, int i4) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        Form f = new Form(Text(12));
        f.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
            + Text(14) + i2 + " (" + i + Text(15) + i1 + " (" + i3 + Text(37)
            + i4 / 60 + (i4 % 60 < 10 ? ":0" : ":") + i4 % 60);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    /**
     * Returns entry i of Config.texts, counting from 0. A negative or out-of-range i gives "". For
     * example, Text(1) is the text between the first and second '|'.
     */
    public static String Text(int i) {
        // b holds the position of the closing '|' and e the start of the entry just after the
        // previous one.
        int b = -1, e = 0;
        // advance to the i-th '|'-separated entry
        while (i-- >= 0 && (b = Config.texts.indexOf((byte) '|', e = b + 1)) != -1) {
        }
        ;
        if (b == -1) {
            return "";
        }
        return Config.texts.substring(e, b);
    }
}
