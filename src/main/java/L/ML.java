/*
 * Runs a chapter-based book reader as a MIDlet: on first start it builds a chapter list from the
 * titles of resources named "/1", "/2" and so on, then shows a splash screen that leads to that
 * list. Choosing a chapter hands the BookReader the chapter number as text. The settings, help,
 * about, info and search screens are plain forms whose titles tell commandAction where their back
 * command leads. Settings are read from and written back to static fields of Config, and labels
 * and messages come from the '|'-separated table read by Text.
 */
package L;

import java.util.Calendar;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ML extends MIDlet implements CommandListener {
    public final boolean isColor = false;
    public final boolean isLight = true;
    public final boolean bPr = false;
    public final boolean bImg = false;
    /**
     * The reader keeps this midlet; in screen mode 0 it is both the reading screen and the
     * listener of its own next and back commands.
     */
    private BookReader reader = new BookReader(this);
    /**
     * searchDialog pre-fills its field with this, and the find command replaces it with the new
     * search text.
     */
    public String lastText = "";
    private int lastChapter = 0;
    private Display display;
    /**
     * Entry i shows the title of resource "/(i+1)", so list index and chapter number differ by
     * one.
     */
    public final List ChapterList;
    private final Command readCommand;
    private final Command settingsCommand;
    private final Command helpCommand;
    private final Command aboutCommand;
    private final Command exitCommand;
    private final Command findCommand;
    private final Command backCommand;
    private final Command nextCommand;
    private final Command choiceCommand;
    
    
    /**
     * commandAction later tells screens apart by these labels, so they are fixed here before
     * startApp builds any screen.
     */
    public ML() {
        this.ChapterList = new List(Text(0), List.IMPLICIT);
        this.readCommand = new Command(Text(1), Command.SCREEN, 1);
        this.settingsCommand = new Command(Text(2), Command.SCREEN, 2);
        this.helpCommand = new Command(Text(3), Command.SCREEN, 3);
        this.aboutCommand = new Command(Text(4), Command.SCREEN, 4);
        this.exitCommand = new Command(Text(5), Command.BACK, 1);
        this.findCommand = new Command(Text(6), Command.OK, 1);
        this.backCommand = new Command(Text(7), Command.BACK, 1);
        this.nextCommand = new Command(Text(16), Command.OK, 1);
        this.choiceCommand = new Command(Text(17), Command.OK, 1);
        this.display = Display.getDisplay(this);
    }
    
    public void startApp() {
        Displayable d = this.display.getCurrent();
        // Null only on the first start; on a later start the screen that was showing is set again
        // and nothing is rebuilt.
        if (d == null) {
            boolean reading = false;
            // Probes "/1" to "/255" in order and stops at the first title that fails to read, so a
            // gap ends the list: with "/1", "/2" and "/4" present, only two chapters appear.
            for (int i = 1; i <= 255; i++) {
                String s;
                try {
                    s = "/" + Integer.toString(i);
                    String title = this.reader.ReadTitle(s);
                    this.ChapterList.append(title, null);
                    // Read is added once, and only if at least one chapter exists.
                    if (!reading) {
                        reading = true;
                        this.ChapterList.addCommand(this.readCommand);
                    }
                }
                catch (Exception ex) {
                    break;
                }
            }
            // A nonzero screen mode puts settings, help, about and exit behind the single choice
            // command.
            if (Config.screenMode != 0) {
                this.ChapterList.addCommand(this.choiceCommand);
            }
            else {
                this.ChapterList.addCommand(this.exitCommand);
                this.ChapterList.addCommand(this.settingsCommand);
                this.ChapterList.addCommand(this.helpCommand);
                this.ChapterList.addCommand(this.aboutCommand);
            }
            this.ChapterList.setCommandListener(this);
            // Reselects the reader's current chapter; skipped on an empty list, where no index is
            // valid.
            if (reading) {
                this.ChapterList.setSelectedIndex(this.reader.chapter, true);
            }
            // The splash takes the midlet, then the screen it leads to, through equals.
            d = new Splash();
            d.equals(this);
            d.equals(this.ChapterList);
        }
        this.display.setCurrent(d);
    }
    
    public void pauseApp() {
        this.reader.autoScroll = 0;
    }
    
    public void destroyApp(final boolean unconditional) {
        this.reader.stop();
    }
    
    /**
     * Runs the same cleanup as destroyApp before telling the platform the midlet has ended; Splash
     * and Next also end the app through here.
     */
    void exitRequested() {
        this.destroyApp(false);
        this.notifyDestroyed();
    }
    
    /**
     * Dispatches first by the screen the command came from (chapter list, then the menu recognised
     * by its title), then by command for the find and back actions of forms.
     */
    public void commandAction(final Command c, final Displayable d) {
        if (d == this.ChapterList) {
            if (c == this.readCommand || c == List.SELECT_COMMAND) {
                this.display.setCurrent(this.reader);
                // List index 0 opens chapter "1", matching the names probed in startApp.
                this.reader.ShowBook(Integer.toString(this.ChapterList.getSelectedIndex() + 1));
                // Next and back are added to the reader only in screen mode 0, and the reader
                // handles them itself.
                if (Config.screenMode == 0) {
                    this.reader.addCommand(this.nextCommand);
                    this.reader.addCommand(this.backCommand);
                    this.reader.setCommandListener(this.reader);
                }
            }
            else if (c == this.exitCommand) {
                this.exitRequested();
            }
            else if (c == this.helpCommand || c == this.aboutCommand) {
                final Form f = new Form(c.getLabel());
                // Help and about share one form layout; the about text is three table entries
                // joined, with the middle one trimmed.
                final String info = (c == this.aboutCommand) ? Text(40) + Text(41).trim() + Text(42) : Text(43);
                f.append(info);
                this.display.setCurrent(f);
                f.addCommand(this.backCommand);
                f.setCommandListener(this);
            }
            else if (c == this.settingsCommand) {
                // The four choice groups are appended in the order the back branch reads them by
                // position (size, view, auto-scroll, hyphenation); reordering them breaks the
                // saving.
                final Form form = new Form(c.getLabel());
                final String[] sizeLabels = { Text(19), Text(20), Text(21), Text(22) };
                final ChoiceGroup fontSize = new ChoiceGroup(Text(18), Choice.EXCLUSIVE, sizeLabels, null);
                form.append(fontSize);
                // The low two bits of fontFlags select one of the four size labels.
                fontSize.setSelectedIndex(Config.fontFlags & 0x3, true);
                final String[] viewLabels = { Text(23), Text(24) };
                final ChoiceGroup viewOptions = new ChoiceGroup(null, Choice.MULTIPLE, viewLabels, null);
                form.append(viewOptions);
                // View options map to fontFlags bit 2 and lightFlags bit 1; auto-scroll options
                // map to lightFlags bit 0 and the vibration flag.
                viewOptions.setSelectedIndex(0, (Config.fontFlags & 0x4) != 0x0);
                viewOptions.setSelectedIndex(1, (Config.lightFlags & 0x2) != 0x0);
                final String[] autoScrollLabels = { Text(26), Text(27) };
                final ChoiceGroup autoScrollOptions = new ChoiceGroup(Text(25), Choice.MULTIPLE, autoScrollLabels, null);
                form.append(autoScrollOptions);
                autoScrollOptions.setSelectedIndex(0, (Config.lightFlags & 0x1) != 0x0);
                autoScrollOptions.setSelectedIndex(1, Config.vibration != 0);
                final String[] hyphenLabels = { Text(30), Text(31) };
                final ChoiceGroup hyphenation = new ChoiceGroup(Text(29), Choice.EXCLUSIVE, hyphenLabels, null);
                form.append(hyphenation);
                // hyphenMode must be 0 or 1 to be a valid index in this two-entry group.
                hyphenation.setSelectedIndex(Config.hyphenMode, true);
                this.display.setCurrent(form);
                form.addCommand(this.backCommand);
                form.setCommandListener(this);
            }
            else if (c == this.choiceCommand) {
                // Settings, help, about and exit are listed in the order the index switch below
                // maps back to commands.
                final List choice = new List(this.choiceCommand.getLabel(), List.IMPLICIT);
                choice.append(this.settingsCommand.getLabel(), null);
                choice.append(this.helpCommand.getLabel(), null);
                choice.append(this.aboutCommand.getLabel(), null);
                choice.append(this.exitCommand.getLabel(), null);
                choice.addCommand(this.choiceCommand);
                choice.addCommand(this.backCommand);
                choice.setCommandListener(this);
                this.display.setCurrent(choice);
            }
        }
        else if (((Screen)d).getTitle() == this.choiceCommand.getLabel()) {
            // The chapter list is shown first so that back lands there; a re-dispatched command
            // that opens a form then replaces it.
            this.display.setCurrent(this.ChapterList);
            if (c == this.backCommand) {
                return;
            }
            Command cc = c;
            switch (((List)d).getSelectedIndex()) {
                case 0: {
                    cc = this.settingsCommand;
                    break;
                }
                case 1: {
                    cc = this.helpCommand;
                    break;
                }
                case 2: {
                    cc = this.aboutCommand;
                    break;
                }
                case 3: {
                    cc = this.exitCommand;
                    break;
                }
            }
            // Re-enters as if the command came from the chapter list, so each menu item behaves
            // like the matching command in screen mode 0.
            this.commandAction(cc, this.ChapterList);
        }
        else if (c == this.findCommand) {
            // The search form holds a single text field at position 0, set up by searchDialog.
            this.lastText = ((TextField)((Form)d).get(0)).getString();
            this.display.setCurrent(this.reader);
            this.reader.findText(this.lastText);
        }
        else if (c == this.backCommand) {
            // The info and search forms return to the reader. All other forms go back to the
            // chapter list.
            if (((Form)d).getTitle().equals(Text(12)) || ((Form)d).getTitle().equals(this.findCommand.getLabel())) {
                this.display.setCurrent(this.reader);
            }
            else {
                // Only the settings form saves on back; its values reach Config before the list is
                // shown again.
                if (((Form)d).getTitle() == this.settingsCommand.getLabel()) {
                    final Form form = (Form)d;
                    final ChoiceGroup fontSize = (ChoiceGroup)form.get(0);
                    final ChoiceGroup viewOptions = (ChoiceGroup)form.get(1);
                    final ChoiceGroup autoScrollOptions = (ChoiceGroup)form.get(2);
                    final ChoiceGroup hyphenation = (ChoiceGroup)form.get(3);
                    // Example: size index 2 with bold checked gives 2 + 4 = 6.
                    Config.fontFlags = (byte)((fontSize.getSelectedIndex() & 0x3) + (viewOptions.isSelected(0) ? 4 : 0));
                    // Example: first auto-scroll option and second view option both checked gives
                    // 1 + 2 = 3.
                    Config.lightFlags = (byte)((autoScrollOptions.isSelected(0) ? 1 : 0) + (viewOptions.isSelected(1) ? 2 : 0));
                    Config.vibration = (byte)((autoScrollOptions.isSelected(1) ? 1 : 0));
                    Config.hyphenMode = (byte)hyphenation.getSelectedIndex();
                }
                this.display.setCurrent(this.ChapterList);
            }
        }
    }

  /**
   * Opens the search form pre-filled with the last search; both find and back on it return to the
   * reader through commandAction.
   */
  public void searchDialog()
  {
    final Form f = new Form(this.findCommand.getLabel());
    // Input is capped at 64 characters.
    f.append(new TextField(null, this.lastText, 64, TextField.ANY));
    f.addCommand(this.findCommand);
    f.addCommand(this.backCommand);
    f.setCommandListener(this);
    this.display.setCurrent(f);
  }

  /**
   * Moves to the chapter after the selected one, or exits after the last. Example: with five
   * chapters and index 2 selected, i is 3 and chapter "4" opens; from index 4, i is 5 and the
   * midlet exits.
   */
  public void Next()
  {
    int i = this.ChapterList.getSelectedIndex() + 1;
    if (i < this.ChapterList.size()) {
      // The reader is stopped before the next chapter loads.
      this.reader.stop();
      this.ChapterList.setSelectedIndex(i, true);
      this.reader.ShowBook(Integer.toString(i + 1));
    }
    else
    {
      exitRequested();
    }
  }

  /**
   * Shows the clock and reading position on a form titled Text(12), which the back branch sends
   * back to the reader.
   */
  public void InfoDialog(int percent, int lines, int line, int chars, int secondsLeft) {
    final Calendar now = Calendar.getInstance();
    final int minute = now.get(Calendar.MINUTE);
    final Form f = new Form(Text(12));
    // Minutes and seconds below ten get a leading zero: minute 5 at hour 9 prints 9:05, and 125
    // seconds left prints 125 / 60 = 2, 125 % 60 = 5, so 2:05.
    f.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute
        + Text(14) + line + " (" + percent + Text(15) + lines + " (" + chars + Text(37)
        + secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
    f.addCommand(this.backCommand);
    f.setCommandListener(this);
    this.display.setCurrent(f);
  }

  // returns the entry with the given number from the '|'-separated text table
  public static String Text(int index) {
    // Each pass moves start past the previous '|' and finds the next one, so the loop runs index +
    // 1 times. Example: with "A|B|C|", index 1 gives start 0, end 1, then start 2, end 3,
    // returning "B".
    int start = 0;
    int end = -1;
    for (; index >= 0; index--) {
      start = end + 1;
      end = Config.texts.indexOf('|', start);
      if (end == -1) {
        break;
      }
    }
    // Too few separators, or a negative index, gives an empty string; an entry counts only if a
    // '|' follows it, so "C" in "A|B|C" is never returned.
    return (end == -1) ? 
      "" :
      Config.texts.substring(start, end);
  }
}
