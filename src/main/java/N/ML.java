/*
 * Runs the book reader: on first start it lists chapters by reading the titles of resources "/1",
 * "/2" and onward, then shows a Splash screen that later hands over to that list. One
 * commandAction serves the chapter list and every form it opens, telling forms apart by their
 * titles and commands. Back from the settings form copies its choices into Config. Opening a
 * chapter, searching and moving to the next chapter are handed to a BookReader, and Text looks up
 * interface strings by index.
 */
package N;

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
    public final boolean isColor = false; // Цветной экран
    public final boolean isLight = true;
    public final boolean bPr = false; // Осталось до конца книги
    public final boolean bImg = false; // Отображать картинки
    private BookReader book = new BookReader(this);
    public String lastText=""; // Последний текст для поиска
    private int selectedChapter = 0;
    /**
     * Built in a field initializer, which works because Text is static and reads only Config.
     */
    public final List ChapterList = new List(Text(0), Choice.IMPLICIT); // список глав
    private final Command openCommand, settingsCommand, helpCommand, aboutCommand, exitCommand, findCommand, backCommand;
    private Display display;

    public ML() {
        openCommand = new Command(Text(1), Command.SCREEN, 1);
        settingsCommand = new Command(Text(2), Command.SCREEN, 2);
        helpCommand = new Command(Text(3), Command.SCREEN, 3);
        aboutCommand = new Command(Text(4), Command.SCREEN, 4);
        exitCommand = new Command(Text(5), Command.BACK, 1);
        findCommand = new Command(Text(6), Command.OK, 1);
        backCommand = new Command(Text(7), Command.BACK, 1);
        display = Display.getDisplay(this);
    }

    /**
     * A non-null current screen means the app is resuming, so the chapter list is built only on
     * the first start.
     */
    public void startApp() {
        Displayable topDisplayable = display.getCurrent();

        if (topDisplayable == null) {
            topDisplayable = ChapterList;
            boolean enabledOpen = false;
            String title;
            // The scan stops at the first title that fails to load, so chapters must be numbered
            // without gaps; the open command is added once, with the first title read.
            for (int chapter = 1; chapter <= 255; chapter++) {
                try {
                    title = book.ReadTitle("/" + Integer.toString(chapter));
                    ChapterList.append(title, null);
                    if (!enabledOpen) {
                        enabledOpen = true;
                        topDisplayable.addCommand(openCommand);
                    }
                } catch (Exception e) {
                    break;
                }
            }

            topDisplayable.addCommand(exitCommand);
            topDisplayable.addCommand(settingsCommand);
            topDisplayable.addCommand(helpCommand);
            topDisplayable.addCommand(aboutCommand);
            topDisplayable.setCommandListener(this);

            // Selects only when the list has entries; book.chapter is used as a zero-based list
            // index.
            if (enabledOpen) ChapterList.setSelectedIndex(book.chapter, true);

            // The splash takes the midlet, then the screen it leads to, through equals.
            topDisplayable = new Splash();
            topDisplayable.equals(this);
            topDisplayable.equals(ChapterList);
        }

        display.setCurrent(topDisplayable);
    }

    public void pauseApp() {
        // startApp does not restore this on resume, since it only re-shows the current screen.
        book.autoScroll = 0;
    }

    public void destroyApp(boolean unconditional) {
        book.stop();
    }

    void exitRequested() {
        // MIDP does not call destroyApp on notifyDestroyed, so it is called first to let the book
        // stop.
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == ChapterList) {
            if (command == openCommand || command == List.SELECT_COMMAND) {
                display.setCurrent(book);
                // List indices are zero-based and chapter names start at 1: the third entry, index
                // 2, opens "/3".
                book.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1));
            } else if (command == exitCommand) {
                exitRequested();
            } else if (command == helpCommand || command == aboutCommand) {
                // Its title, the command label, is what the Back branch tests, so help and about
                // fall through to the chapter list.
                Form form = new Form(command.getLabel());
                if (command == aboutCommand) {
                    form.append(Text(40) +
                            Text(41).trim() +
                            Text(42)
                    );
                } else {
                    form.append(Text(43));
                }
                display.setCurrent(form);
                form.addCommand(backCommand);
                form.setCommandListener(this);
            } else if (command == settingsCommand) {
                Form form = new Form(command.getLabel());
                String sizeLabels[] = {Text(19), Text(20), Text(21), Text(22)};
                ChoiceGroup group;

                form.append(group = new ChoiceGroup(Text(18), Choice.EXCLUSIVE, sizeLabels, null));
                // The four labels follow fontFlags bits 0-1, so the initial 0x41 & 3 = 1
                // preselects the second label.
                group.setSelectedIndex((Config.fontFlags & 3), true);

                String viewLabels[] = {Text(23), Text(24)};

                form.append(group = new ChoiceGroup(null, Choice.MULTIPLE, viewLabels, null));
                group.setSelectedIndex(0, 0!=(Config.fontFlags & 4));
                group.setSelectedIndex(1, 0!=(Config.lightFlags & 2));
                String autoScrollLabels[] = {Text(26), Text(27), Text(28)};
                form.append(group = new ChoiceGroup(Text(25), Choice.MULTIPLE, autoScrollLabels, null));
                group.setSelectedIndex(0, 0!=(Config.lightFlags & 1));
                group.setSelectedIndex(1, 0!=(Config.vibration));
                // Removes the third option, leaving the backlight and vibration choices, the two
                // that are stored on Back.
                group.delete(2);

                String hyphenLabels[] = {Text(30), Text(31)};
                form.append(group = new ChoiceGroup(Text(29), Choice.EXCLUSIVE, hyphenLabels, null));
                // hyphenMode must stay 0 or 1 to be a valid index into this two-entry group.
                group.setSelectedIndex(Config.hyphenMode, true);

                display.setCurrent(form);
                form.addCommand(backCommand);
                form.setCommandListener(this);
            }
        } else {
            if (command == findCommand) {
                // Only the search form carries findCommand, and its text field is item 0.
                lastText = ((TextField) ((Form) displayable).get(0)).getString();
                display.setCurrent(book);
                book.findText(lastText);
            } else if (command == backCommand) {
                // The info and search forms return to the reader.
                if (((Form) displayable).getTitle().equals(Text(12)) || ((Form) displayable).getTitle().equals(findCommand.getLabel())) {
                    // InfoDialog
                    display.setCurrent(book);
                } else {
                    if (((Form) displayable).getTitle() == settingsCommand.getLabel()) {
                        // Items are read by position, matching the append order in the settings
                        // branch above, so both must change together.
                        ChoiceGroup fontSize = (ChoiceGroup) ((Form) displayable).get(0);
                        ChoiceGroup viewOptions = (ChoiceGroup) ((Form) displayable).get(1);
                        ChoiceGroup autoScrollOptions = (ChoiceGroup) ((Form) displayable).get(2);
                        ChoiceGroup hyphenation = (ChoiceGroup) ((Form) displayable).get(3);
                        // Example: size index 2 with bold checked gives 2 + 4 = 6.
                        Config.fontFlags = (byte) ((fontSize.getSelectedIndex() & 3) + (viewOptions.isSelected(0) ? 4 : 0));
                        Config.lightFlags = (byte) ((autoScrollOptions.isSelected(0) ? 1 : 0) + (viewOptions.isSelected(1) ? 2 : 0));
                        Config.vibration = (byte) (autoScrollOptions.isSelected(1) ? 1 : 0);
                        // The two-entry group yields 0 or 1, which keeps the index valid for the
                        // next settings form.
                        Config.hyphenMode = (byte) hyphenation.getSelectedIndex();
                    }
                    // Help, about and settings forms all return to the chapter list.
                    display.setCurrent(ChapterList);
                }
            }
        }
    }

    public void searchDialog() {
        Form form = new Form(findCommand.getLabel());
        // Prefilled with the last search, up to 64 characters.
        form.append(new TextField(null, lastText, 64, TextField.ANY));
        form.addCommand(findCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void Next() {
        int previousSelected = ChapterList.getSelectedIndex();
        int index = previousSelected + 1;

        // Past the last chapter the app exits: with three chapters and the third selected, index 3
        // reaches size 3.
        if (index >= ChapterList.size()) {
            // дошли до конца, пора закругляться
            exitRequested();
        } else {
            // выбираем следующую главу
            book.stop();
            ChapterList.setSelectedIndex(index, true);
            // Same 1-based naming as in commandAction: index 1 opens "/2".
            book.ShowBook(Integer.toString(index + 1));
        }
    }

    public void InfoDialog(int percent, int lines, int line, int chars, int secondsLeft) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // Titled Text(12) so that Back returns to the reader rather than to the chapter list.
        Form form = new Form(Text(12));
        // Minutes and remaining seconds are zero-padded, so 125 seconds left shows as 2:05.
        form.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
                + Text(14) + line + " (" + percent + Text(15) + lines + " (" + chars + Text(37)
                + secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    // Вернуть строку сообщения
    public static String Text(int index) {
        // Example: Text(1) first finds the '|' at offset 11, just after the 11-letter first entry,
        // then returns the text up to the next '|'. A negative index, or one past the last '|',
        // returns an empty result.
        int start = 0, end = -1;

        while (index >= 0) {
            start = end + 1;
            end = Config.texts.indexOf('|', start);
            if (end == -1) break;
            index--;
        }

        return end != -1 ? Config.texts.substring(start, end) : "";
    }
}
