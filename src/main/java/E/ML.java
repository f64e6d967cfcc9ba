/*
 * The MIDlet entry point. On first start it probes numbered resources "/1", "/2" and so on through
 * reader.ReadTitle, listing each title until one fails. It then shows Splash, which later hands
 * over to the chapter list. commandAction dispatches commands from the list and the forms it
 * opens. Reading opens the selected chapter in BookReader. The settings form's four choice groups
 * are written back into Config when Back is pressed. The info, search, help and about forms return
 * through Back. Forms are told apart by their titles, which come from the same Text entries as the
 * command labels.
 */
package E;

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
    public final boolean isColor = false;
    public final boolean isLight = true;
    public final boolean bPr = false;
    public final boolean bImg = false;

    private BookReader reader = new BookReader(this);
    /**
     * Keeps the last search string so the search dialog reopens prefilled with it.
     */
    public String lastText = "";
    private int chapterIndex = 0;
    private Display display;

    public final List ChapterList = new List(Text(0), List.IMPLICIT);
    private final Command cmdRead = new Command(Text(1), Command.SCREEN, 1);
    private final Command cmdSettings = new Command(Text(2), Command.SCREEN, 2);
    private final Command cmdHelp = new Command(Text(3), Command.SCREEN, 3);
    private final Command cmdAbout = new Command(Text(4), Command.SCREEN, 4);
    private final Command cmdExit = new Command(Text(5), Command.BACK, 1);
    private final Command cmdFind = new Command(Text(6), Command.OK, 1);
    private final Command cmdBack = new Command(Text(7), Command.BACK, 1);

    /**
     * Added to the reader, which is its own command listener, so this class never handles it.
     */
    private final Command cmdNext = new Command(Text(16), Command.OK, 1);

    public ML()
    {
        display = Display.getDisplay(this);
    }

    public void startApp()
    {
        // startApp also runs again after pauseApp. A non-null current screen means a resume, so
        // that screen is shown again instead of rebuilding the list.
        Displayable next = display.getCurrent();
        if(next == null)
        {
            int book = 1;
            boolean added = false;
            // Probing stops at the first title that throws, so chapters must be numbered without
            // gaps. If "/1" and "/2" load but "/3" fails, the list has two entries.
            for(;book <= 255;book++)
            {
                try
                {
                    String title = reader.ReadTitle("/" + Integer.toString(book));
                    ChapterList.append(title,null);
                    // Read is added once, and only when at least one title loaded.
                    if(!added) {added = true; ChapterList.addCommand(cmdRead);}
                }
                catch(Exception e) {break;}
            }
            ChapterList.addCommand(cmdSettings);
            ChapterList.addCommand(cmdHelp);
            ChapterList.addCommand(cmdAbout);
            ChapterList.addCommand(cmdExit);
            ChapterList.setCommandListener(this);
            // Restores the selection to reader.chapter, but only when the list is not empty.
            if(added) ChapterList.setSelectedIndex(reader.chapter, true);
            // The splash takes the midlet, then the screen it leads to, through equals.
            next = new Splash();
            next.equals(this);
            next.equals(ChapterList);
        }
        display.setCurrent(next);
    }
    public void pauseApp() {reader.autoScroll = 0;}
    public void destroyApp(boolean unconditional)
    {
        reader.stop(); 
    }
    void exitRequested()
    {
        // destroyApp stops the reader before the platform is told the MIDlet is finished.
        destroyApp(false); notifyDestroyed();
    }
    public void commandAction(Command command, Displayable screen)
    {
        if(screen == ChapterList)
        {
            if(command == cmdRead || command == List.SELECT_COMMAND)
            {
                display.setCurrent(reader);
                // List indices start at 0 and resources at 1, so the first entry opens book "1".
                reader.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1)); 
                reader.addCommand(cmdNext); reader.addCommand(cmdBack); 
                reader.setCommandListener(reader);
            }
            else if(command == cmdExit)
            {
                exitRequested();
            }
            else if(command == cmdHelp || command == cmdAbout)
            {
                Form about = new Form(command.getLabel());
                if(command == cmdAbout)
                {
                    // The about text joins Text(40), a trimmed Text(41) and Text(42).
                    about.append(Text(40) + Text(41).trim() + Text(42));
                }
                else
                {
                    about.append(Text(43));
                }
                display.setCurrent(about);
                about.addCommand(cmdBack);
                about.setCommandListener(this);
            }
            else if(command == cmdSettings)
            {
                 Form settings = new Form(command.getLabel());
                 display.setCurrent(settings);

                 ChoiceGroup fontSize = new ChoiceGroup(Text(18), Choice.EXCLUSIVE,
                                              new String[]
                                              { Text(19), Text(20),
                                                Text(21), Text(22)}, null);
                 settings.append(fontSize);
                 // The low two bits pick one of the four sizes. With the default 65 this selects
                 // index 1.
                 fontSize.setSelectedIndex(Config.fontFlags & 0x3, true);

                 ChoiceGroup viewOptions = new ChoiceGroup(null, Choice.MULTIPLE,
                                              new String[]
                                              { Text(23), Text(24)}, null);
                 settings.append(viewOptions);
                 // The bold bit and the always-light bit share one multiple-choice group. Saving
                 // reads index 0 as bold and index 1 as light, so the order here must match.
                 viewOptions.setSelectedIndex(0, (Config.fontFlags & 0x4) != 0);
                 viewOptions.setSelectedIndex(1, (Config.lightFlags & 0x002) != 0);

                 ChoiceGroup autoScrollOptions = new ChoiceGroup(Text(25), Choice.MULTIPLE,
                                              new String[]
                                              { Text(26), Text(27), Text(28)}, null);
                 settings.append(autoScrollOptions);
                 autoScrollOptions.setSelectedIndex(0, (Config.lightFlags & 0x001) != 0);
                 autoScrollOptions.setSelectedIndex(1, Config.vibration != 0);
                 // The third choice is removed, so autoScrollOptions keeps two items; saving reads only
                 // indices 0 and 1.
                 autoScrollOptions.delete(2);

                 ChoiceGroup hyphenation = new ChoiceGroup(Text(29), Choice.EXCLUSIVE,
                                              new String[]
                                              { Text(30), Text(31)}, null);
                 settings.append(hyphenation);
                 // hyphenMode is used as the index directly.
                 hyphenation.setSelectedIndex(Config.hyphenMode, true);

                 settings.addCommand(cmdBack);
                 settings.setCommandListener(this);
            }
        }
        else if(command == cmdFind)
        {
            // The search form's only item, at index 0, is the TextField appended by searchDialog.
            lastText = ((TextField)((Form)screen).get(0)).getString();
            display.setCurrent(reader);
            reader.findText(lastText);
        }
        else if(command == cmdBack)
        {
            // The info and search forms return to the reader.
            if(((Form)screen).getTitle().equals(Text(12)) || ((Form)screen).getTitle().equals(cmdFind.getLabel()))
            {
                display.setCurrent(reader);
            }
            else
            {
                try
                {
                    // Only the settings form is saved. Help and about forms skip this block and
                    // just return to the list.
                    if(((Form)screen).getTitle() == cmdSettings.getLabel())
                    {
                        Form settings = (Form)screen;

                        // These indices follow the append order used when the settings form was
                        // built.
                        ChoiceGroup fontSize = (ChoiceGroup)settings.get(0);
                        ChoiceGroup viewOptions = (ChoiceGroup)settings.get(1);
                        ChoiceGroup autoScrollOptions = (ChoiceGroup)settings.get(2);
                        ChoiceGroup hyphenation = (ChoiceGroup)settings.get(3);

                        // Size index 2 with bold checked gives 2 + 4 = 6. Any other bits
                        // previously set in fontFlags are dropped.
                        Config.fontFlags = (byte)((fontSize.getSelectedIndex() & 0x3) +
                                         (viewOptions.isSelected(0)?0x4:0));

                        // Bit 0 comes from the auto-scroll backlight choice and bit 1 from the
                        // always-light choice, matching the bit layout in Config.
                        Config.lightFlags = (byte)((autoScrollOptions.isSelected(0)?0x1:0) +
                                       (viewOptions.isSelected(1)?0x2:0));

                        // Only auto-scroll choice 1 feeds vibration, so the stored value is 0 or
                        // 1.
                        Config.vibration = (byte)
                          (autoScrollOptions.isSelected(1)?0x1:0);

                        Config.hyphenMode = (byte)(hyphenation.getSelectedIndex());

                        reader.stop();
                    }
                }
                catch(Exception e)
                {
                }
                // Reached whether saving succeeded or not, because the catch above swallows any
                // failure.
                display.setCurrent(ChapterList);
            }
        }
    }
    public void searchDialog()
    {
        Form search = new Form(cmdFind.getLabel());
        // The field holds at most 64 characters.
        search.append(new TextField(null, lastText, 64, TextField.ANY));
        search.addCommand(cmdFind); search.addCommand(cmdBack);
        search.setCommandListener(this);
        display.setCurrent(search);
    }
    public void Next()
    {
        // With entry 0 selected, next is 1 and book "2" opens. After the last entry the MIDlet
        // exits instead.
        int next = ChapterList.getSelectedIndex() + 1;
        if(next < ChapterList.size())
        {
          // The current book is stopped before the selection and the book are switched.
          reader.stop();
          ChapterList.setSelectedIndex(next, true);
          reader.ShowBook(Integer.toString(next + 1));
        }
        else
        {
          exitRequested();
        }
    }
    public void InfoDialog(int line, int lines, int chars, int percent, int secondsLeft)
    {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        Form info = new Form(Text(12));
        // Minutes are zero-padded, so 9:05 prints as "9:05". The remaining seconds show as m:ss,
        // so 125 prints as "2:05".
        info.append(Text(13) + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute +
                    Text(14) + line + " (" + percent + Text(15) + lines + " (" + chars + Text(37) +
                    secondsLeft / 60 + (secondsLeft % 60 < 10 ? ":0" : ":") + secondsLeft % 60);
        info.addCommand(cmdBack);
        info.setCommandListener(this);
        display.setCurrent(info);
    }

    /**
     * The loop runs i + 1 times, each time moving start past the previous '|' and finding the next
     * one. For i = 1 this returns the second entry. If the table has fewer than i + 1 separators,
     * end becomes -1 and the result is "".
     */
    public static String Text(int i)
    {
        int start = 0;
        int end = -1;
  
        for(; i >= 0; i--)
        {
            start = end + 1;
            if((end = Config.texts.indexOf('|', start)) == -1) break;
        }
        return end == -1 ? "" : Config.texts.substring(start, end);
    }
}
