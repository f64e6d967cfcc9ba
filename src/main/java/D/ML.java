/*
 * Runs the book reader midlet: on first start it builds the chapter list, then shows a splash
 * screen that leads to that list. The chapter list is filled by asking the reader for the titles
 * "1", "2", … until one fails. commandAction dispatches on the source screen: from the list it
 * opens the reader, help, about or settings; from forms it handles search and return. The settings
 * form is rebuilt from Config each time it opens and written back to Config on Back. Text looks up
 * UI strings by position in Config.texts.
 */
package D;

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
 * MIDP book reader. Main midlet file.
 */
public class ML extends MIDlet implements CommandListener {
	public final boolean isColor = false;
	public final boolean isLight = !isColor;

	public final boolean bPr = false;
	public final boolean bImg = false;

	/**
	 * The reader is also the reading screen passed to display.setCurrent, and it calls back into
	 * this midlet.
	 */
	private BookReader reader = new BookReader(this);
	public String lastText = "";

	private int position=0;

	private Display display;
	/**
	 * Entry i holds chapter number i+1, since titles are read with the numbers 1, 2, ….
	 */
	public final List ChapterList = new List(Text(0),Choice.IMPLICIT);
	private final Command   cmdRead    = new Command(Text(1),Command.SCREEN,1);
	private final Command   cmdSettings= new Command(Text(2),Command.SCREEN,2);
	private final Command   cmdHelp    = new Command(Text(3),Command.SCREEN,3);
	private final Command   cmdAbout   = new Command(Text(4),Command.SCREEN,4);
	private final Command   cmdExit    = new Command(Text(5),Command.BACK,1);
	private final Command   cmdFind    = new Command(Text(6),Command.OK,1);
	private final Command   cmdBack    = new Command(Text(7),Command.BACK,1);

	public ML() {
		display=Display.getDisplay(this);
	}

	public void startApp() {
		// The current screen is null only on the first start, so resuming after pauseApp keeps the
		// shown screen and does not rebuild the list.
		Displayable nextShown = display.getCurrent();
		if (nextShown==null) {
			boolean active = false;
			// The first title that throws ends the scan, so at most 255 chapters are listed;
			// cmdRead is added once, with the first title found.
			for(int i=1;i<256;i++) {
				try {
					String name = reader.ReadTitle(Integer.toString(i));
					ChapterList.append(name, null);
					if (!active) {
						active = true;
						ChapterList.addCommand(cmdRead);
					}
				} catch(Exception ex) {
					break;
				}
			}
			ChapterList.addCommand(cmdExit);
			ChapterList.addCommand(cmdSettings);
			ChapterList.addCommand(cmdHelp);
			ChapterList.addCommand(cmdAbout);
			ChapterList.setCommandListener(this);
			// Only done when at least one chapter exists, with the reader's chapter used as a
			// zero-based list index.
			if (active)
				ChapterList.setSelectedIndex(reader.chapter,true);
			// The splash takes the midlet, then the screen it leads to, through equals.
			nextShown = new Splash();
			// The order matters: the first call must pass the midlet and the second the target
			// screen, which also starts the splash timer.
			nextShown.equals(this);
			nextShown.equals(ChapterList);
		}
		display.setCurrent(nextShown);

	}
	public void pauseApp() {
		// Zeroing autoScroll stops automatic scrolling while paused.
		reader.autoScroll = 0;
	}
	public void destroyApp(boolean unconditional) {
		reader.stop();
	}

	/**
	 * Midlet should exit.
	 */
	void exitRequested() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Handles all command buttons.
	 */
	public void commandAction(Command c, Displayable s) {
		Form form;
		if (s==ChapterList) { // main menu
			// Selecting an item in the implicit list counts as Read; list index 0 opens chapter
			// "1".
			if (c == cmdRead || c == List.SELECT_COMMAND) {
				display.setCurrent(reader);
				reader.ShowBook(Integer.toString(ChapterList.getSelectedIndex()+1));
			} else if (c == cmdExit){
				exitRequested();
			} else if (c == cmdHelp || c == cmdAbout) {
				form = new Form(c.getLabel());
				// For About, the padded Text(41) entry is trimmed before it is joined between
				// Text(40) and Text(42).
				form.append(
						c == cmdAbout?
						Text(40)+	Text(41).trim()+Text(42):
						Text(43));
				display.setCurrent(form);
				form.addCommand(cmdBack);
				form.setCommandListener(this);
			} else if (c == cmdSettings) {
				// The four groups must be appended in this order, because the Back branch reads
				// them back as items 0 to 3.
				form = new Form(c.getLabel());

				ChoiceGroup fontSize = new ChoiceGroup(Text(18),
				               ChoiceGroup.EXCLUSIVE);
				fontSize.append(Text(19),null);
				fontSize.append(Text(20),null);
				fontSize.append(Text(21),null);
				fontSize.append(Text(22),null);
				form.append(fontSize);
				// The selected size index comes straight from the low two bits of fontFlags, so
				// it lies in 0..3.
				fontSize.setSelectedIndex(Config.fontFlags&3,true);

				ChoiceGroup viewOptions = new ChoiceGroup(null,
				               ChoiceGroup.MULTIPLE);
				viewOptions.append(Text(23),null);
				viewOptions.append(Text(24),null);
				form.append(viewOptions);
				// View option 0 is bold (fontFlags bit value 4), and view option 1 is the
				// always-light setting (lightFlags bit value 2).
				viewOptions.setSelectedIndex(0,(Config.fontFlags & 4) != 0);
				viewOptions.setSelectedIndex(1,(Config.lightFlags & 2) != 0);

				ChoiceGroup autoScrollOptions = new ChoiceGroup(Text(25),
				               ChoiceGroup.MULTIPLE);
				autoScrollOptions.append(Text(26),null);
				autoScrollOptions.append(Text(27),null);
				form.append(autoScrollOptions);
				autoScrollOptions.setSelectedIndex(0,(Config.lightFlags & 1) != 0);
				autoScrollOptions.setSelectedIndex(1,Config.vibration != 0);

				ChoiceGroup hyphenation = new ChoiceGroup(Text(29),
				               ChoiceGroup.EXCLUSIVE);
				hyphenation.append(Text(30),null);
				hyphenation.append(Text(31),null);
				form.append(hyphenation);
				hyphenation.setSelectedIndex(Config.hyphenMode,true);

				display.setCurrent(form);
				form.addCommand(cmdBack);
				form.setCommandListener(this);
			}
		} else if (c == cmdFind) { // search from the reader
			// The search form holds one TextField as item 0; its text is kept in lastText to
			// prefill the next search dialog.
			lastText = ((TextField)((Form)s).get(0)).getString();
			display.setCurrent(reader);
			reader.findText(lastText);
		} else if (c == cmdBack) { // return to menu from any program step
			// The info and search forms return to the reader.
			if (((Form)s).getTitle().equals(Text(12)) || ((Form)s).getTitle().equals(cmdFind.getLabel())) {
				display.setCurrent(reader);
			} else {
				if (((Form)s).getTitle() == cmdSettings.getLabel()) {
					Form f=((Form)s);
					ChoiceGroup fontSize = (ChoiceGroup) f.get(0);
					ChoiceGroup viewOptions = (ChoiceGroup) f.get(1);
					ChoiceGroup autoScrollOptions = (ChoiceGroup) f.get(2);
					ChoiceGroup hyphenation = (ChoiceGroup) f.get(3);
					int size = fontSize.getSelectedIndex();
					// Example: medium size (index 2) with bold checked gives fontFlags 2+4 = 6;
					// always-light plus auto-scroll light gives lightFlags 1+2 = 3.
					Config.fontFlags = (byte)((size&3) + (viewOptions.isSelected(0)?4:0));
					Config.lightFlags = (byte)((autoScrollOptions.isSelected(0)?1:0) + (viewOptions.isSelected(1)?2:0));
					Config.vibration = (byte)(autoScrollOptions.isSelected(1)?1:0);
					Config.hyphenMode = (byte)(hyphenation.getSelectedIndex());
				}
			display.setCurrent(ChapterList);
			}
		}
	}
	/**
	 * Builds a search form prefilled with the last search text; its Find command returns through
	 * commandAction's cmdFind branch.
	 */
	public void searchDialog() {
		Form form = new Form(cmdFind.getLabel());
		form.append(new TextField(null,lastText,64,TextField.ANY));
		form.addCommand(cmdFind);
		form.addCommand(cmdBack);
		form.setCommandListener(this);
		display.setCurrent(form);
	}
	/**
	 * Moves to the following chapter. For example, with list index 2 selected and 5 chapters,
	 * index 3 is selected and chapter "4" is shown. From the last chapter it exits the midlet
	 * instead.
	 */
	public void Next(){
		int selected = ChapterList.getSelectedIndex()+1;
		if (selected<ChapterList.size()) {
			reader.stop();
			ChapterList.setSelectedIndex(selected,true);
			reader.ShowBook(Integer.toString(selected+1));
		} else
			exitRequested();
	}
	/**
	 * Shows clock time, line position, size and remaining reading time; minutes and seconds get a
	 * leading zero below 10, so 125 seconds left prints as 2:05.
	 */
	public void InfoDialog(int line, int lines, int percent,int chars,int secondsLeft) {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		Form form = new Form(Text(12));
		form.append(Text(13)+now.get(Calendar.HOUR_OF_DAY)+(minute<10?":0":":")+minute+
				Text(14)+line+" ("+percent+Text(15)+lines+" ("+chars+Text(37)+
				secondsLeft/60+(secondsLeft%60<10?":0":":")+secondsLeft%60);
		form.addCommand(cmdBack);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	/**
	 * Walks the pipe separators id+1 times. For texts "A|B|" and id 1, the first pass gives end 1,
	 * and the second gives start 2 and end 3, returning "B". An id past the last separator, or a
	 * negative id, returns "".
	 */
	public static String Text(int id){
		int start = 0;
		int end = -1;
		while (id >= 0) {
			start = end + 1;
			end = Config.texts.indexOf('|',start);
			if (end == -1)
				break;
			id --;
		}
		if (end == -1) return "";
		return Config.texts.substring(start,end);
	}
}
