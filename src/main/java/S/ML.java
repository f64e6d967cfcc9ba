/*
 * Runs the chapter reader application: on first start it fills a list with the titles of numbered
 * chapter resources, then shows a splash that leads to that list. It routes commands from the list
 * and from the settings, help, about, search and info forms. BookReader does the reading; this
 * class opens chapters by number, passes search text to it, and exposes Next, searchDialog and
 * InfoDialog. Settings live in Config's static fields, which the settings form reads when it opens
 * and writes back when the back command leaves it. All screen texts come from Text, which picks
 * entries out of Config.texts.
 */
package S;

import java.util.Calendar;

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
	public final boolean isColor=false, isLight=true,
		bPr=false,
		bImg=false;
	/**
	 * Created during field initialisation, so BookReader receives this MIDlet before the constructor body
	 * runs.
	 */
	private BookReader reader=new BookReader(this);
	public String lastText="";
	private int chapter=0;
	private Display display;
	public final List ChapterList=new List(Text(0),List.IMPLICIT);
	private final Command readCommand=new Command(Text(1),Command.SCREEN,1),
	settingsCommand=new Command(Text(2),Command.SCREEN,2),
	helpCommand=new Command(Text(3),Command.SCREEN,3),
	aboutCommand=new Command(Text(4),Command.SCREEN,4),
	exitCommand=new Command(Text(5),Command.BACK,1),
	findCommand=new Command(Text(6),Command.OK,1),
	backCommand=new Command(Text(7),Command.BACK,1),
	nextCommand=new Command(Text(16),Command.OK,1);
	public void startApp() {
		// A non-null current screen means the list was already built, so resuming just shows that
		// screen again and nothing is rebuilt.
		Displayable next=display.getCurrent();
		if(next==null) {
			boolean found=false;
			// Chapters are resources named /1 up to /255, and the first title that fails to read
			// ends the scan, so the numbering must have no gaps. The read command is added once,
			// and only if at least one title was found.
			for(int i=1;i<=255;i++) {
				try {
					ChapterList.append(reader.ReadTitle("/"+Integer.toString(i)),null);
					if(!found) {
						found=true;
						ChapterList.addCommand(readCommand);
					}
				}
				catch(Exception e) {break;}
			}
			ChapterList.addCommand(exitCommand);
			ChapterList.addCommand(settingsCommand);
			ChapterList.addCommand(helpCommand);
			ChapterList.addCommand(aboutCommand);
			ChapterList.setCommandListener(this);
			if(found) ChapterList.setSelectedIndex(reader.chapter,true);
			// The splash takes the MIDlet, then the screen it leads to, through equals.
			next=new Splash();
			next.equals(this);
			next.equals(ChapterList);
		}
		display.setCurrent(next);
	}
	public void pauseApp() {
		reader.autoScroll=0;
	}
	public void destroyApp(boolean unconditional) {
		reader.stop();
	}
	void exitRequested() {
		destroyApp(false);
		notifyDestroyed();
	}
	public ML() {
		display=Display.getDisplay(this);
	}
	public void commandAction(Command command, Displayable displayable) {
		if(displayable==ChapterList) {
			if(command==readCommand || command==List.SELECT_COMMAND) {
				display.setCurrent(reader);
				// List index i opens chapter i+1, so the first entry opens "1".
				reader.ShowBook(Integer.toString(ChapterList.getSelectedIndex()+1));
				// With an odd screenMode the reader gets no commands and no listener from here.
				if(Config.screenMode%2==0) {
					reader.addCommand(nextCommand);
					reader.addCommand(backCommand);
					reader.setCommandListener(reader);
				}
			}
			else if(command==exitCommand)
				exitRequested();
			else if(command==helpCommand || command==aboutCommand) {
				Form f=new Form(command.getLabel());
				if(command==aboutCommand) {
					// The about text joins three entries, trimming the blank padding entry in the
					// middle.
					String p=Text(40);
					p+=Text(41).trim();
					p+=Text(42);
					f.append(p);
				}
				else f.append(Text(43));
				display.setCurrent(f);
				f.addCommand(backCommand);
				f.setCommandListener(this);
			}
			else if(command==settingsCommand) {
				Form f=new Form(command.getLabel());
				String[] sizeLabels={Text(19),Text(20),Text(21),Text(22)};
				ChoiceGroup fontSize;
				f.append(fontSize=new ChoiceGroup(Text(18),ChoiceGroup.EXCLUSIVE,sizeLabels,null));
				fontSize.setSelectedIndex(Config.fontFlags&3,true);
				String[] viewLabels={Text(23),Text(24)};
				ChoiceGroup viewOptions;
				f.append(viewOptions=new ChoiceGroup(null,ChoiceGroup.MULTIPLE,viewLabels,null));
				viewOptions.setSelectedIndex(0,(Config.fontFlags&4)!=0);
				viewOptions.setSelectedIndex(1,(Config.lightFlags&2)!=0);
				String[] autoScrollLabels={Text(26),Text(27)};
				ChoiceGroup autoScrollOptions;
				f.append(autoScrollOptions=new ChoiceGroup(Text(25),ChoiceGroup.MULTIPLE,autoScrollLabels,null));
				autoScrollOptions.setSelectedIndex(0,(Config.lightFlags&1)!=0);
				autoScrollOptions.setSelectedIndex(1,Config.vibration!=0);
				String[] hyphenLabels={Text(30),Text(31)};
				ChoiceGroup hyphenation;
				f.append(hyphenation=new ChoiceGroup(Text(29),ChoiceGroup.EXCLUSIVE,hyphenLabels,null));
				hyphenation.setSelectedIndex(Config.hyphenMode,true);
				display.setCurrent(f);
				f.addCommand(backCommand);
				f.setCommandListener(this);
			}
		}
		else if(command==findCommand) {
			// The form comes from searchDialog, whose only item is the text field. The text is
			// kept so that the next search dialog starts with it.
			lastText=((TextField)((Form)displayable).get(0)).getString();
			display.setCurrent(reader);
			reader.findText(lastText);
		}
		else if(command==backCommand) {
			// Every screen other than the chapter list that has the back command is a Form; the
			// info and search forms return to the reader.
			Form f=(Form)displayable;
			if(f.getTitle().equals(Text(12)) || f.getTitle().equals(findCommand.getLabel()))
				display.setCurrent(reader);
			else {
				// Leaving the settings form packs its choices back into Config. fontFlags is the
				// size index plus 4 for bold, and lightFlags is 1 for the first auto-scroll option
				// plus 2 for the second view option. For example, large and bold gives 3+4=7.
				if(f.getTitle()==settingsCommand.getLabel()) {
					ChoiceGroup fontSize=(ChoiceGroup)f.get(0);
					ChoiceGroup viewOptions=(ChoiceGroup)f.get(1);
					ChoiceGroup autoScrollOptions=(ChoiceGroup)f.get(2);
					ChoiceGroup hyphenation=(ChoiceGroup)f.get(3);
					Config.fontFlags=(byte)((fontSize.getSelectedIndex()&3)+(viewOptions.isSelected(0)?4:0));
					Config.lightFlags=(byte)((autoScrollOptions.isSelected(0)?1:0)+(viewOptions.isSelected(1)?2:0));
					Config.vibration=(byte)(autoScrollOptions.isSelected(1)?1:0);
					Config.hyphenMode=(byte)(hyphenation.getSelectedIndex());
				}
				display.setCurrent(ChapterList);
			}
		}
	}
	public void searchDialog() {
		Form f=new Form(findCommand.getLabel());
		f.append(new TextField(null,lastText,64,TextField.ANY));
		f.addCommand(findCommand);
		f.addCommand(backCommand);
		f.setCommandListener(this);
		display.setCurrent(f);
	}
	public void Next() {
		// The selected index is zero-based, so the next chapter's name is next+1. From the last
		// entry the application exits instead.
		int next=ChapterList.getSelectedIndex()+1;
		if(next<ChapterList.size()) {
			reader.stop();
			ChapterList.setSelectedIndex(next,true);
			reader.ShowBook(Integer.toString(next+1));
		}
		else exitRequested();
	}
	public void InfoDialog(int percent,int line,int lines,int chars,int secondsLeft) {
		Calendar now=Calendar.getInstance();
		int minute=now.get(Calendar.MINUTE);
		Form f=new Form(Text(12));
		// Minutes and seconds below 10 get a leading zero, so 125 seconds left reads 2:05.
		f.append(Text(13)+now.get(Calendar.HOUR_OF_DAY)+(minute<10?":0":":")+minute+Text(14)+line+" ("+percent
			+Text(15)+lines+" ("+chars+Text(37)+secondsLeft/60+(secondsLeft%60<10?":0":":")+secondsLeft%60);
		f.addCommand(backCommand);
		f.setCommandListener(this);
		display.setCurrent(f);
	}
	public static String Text(int n) {
		// Returns entry n, counting from 0, of the '|'-separated Config.texts. Each loop turn
		// moves past one separator, so Text(1) takes the text between the first and second '|'. An
		// n beyond the last separator yields an empty string.
		int start=0, end=-1;
		for(;n>=0;n--) {
			start=end+1;
			end=Config.texts.indexOf('|',start);
			if(end==-1) break;
		}
		return (end==-1) ? "" : Config.texts.substring(start,end);
	}
}
