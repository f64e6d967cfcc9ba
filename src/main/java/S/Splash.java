/*
 * Shows a splash image centred on black, then hands over to the screen that ML passes it, first
 * asking for a numeric password when Config.password is nonzero. Setup goes through equals, which
 * must be called first with the MIDlet and then with the next screen; the second call starts a
 * three-second timer. The timer or any key press leads to proceed, and a correct password in the
 * text box opens the next screen.
 */
package S;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class Splash extends Canvas implements CommandListener {
	private ML app=null;
	private Displayable next=null;
	private Image splashImage=null;
	private Timer timer=null;
	// Первый вызов задаёт приложение, второй - следующий экран и запускает таймер
	public boolean equals(Object o) {
		if(app==null) {
			app=(ML)o;
			try {splashImage=Image.createImage("/Images/_Splash.png");}
			catch(Exception e) {}
		}
		else if(next==null) {
			next=(Displayable)o;
			startTimer();
		}
		// Always returns false, and any call after the second changes nothing.
		return false;
	}
	private void startTimer() {
		if(timer!=null) timer.cancel();
		timer=new Timer();
		TimerTask t=new TimerTask() {public void run() {if(timer!=null) proceed();}};
		repaint();
		timer.schedule(t,3000);
	}
	private void proceed() {
		timer.cancel();
		if(Config.password!=0) {
			Displayable d=new TextBox(ML.Text(34),"",9,TextField.NUMERIC|TextField.PASSWORD);
			Display.getDisplay(app).setCurrent(d);
			d.addCommand(new Command(ML.Text(5),Command.BACK,1));
			d.addCommand(new Command(ML.Text(35),Command.OK,1));
			d.setCommandListener(this);
		}
		else Display.getDisplay(app).setCurrent(next);
	}
	public void commandAction(Command c,Displayable d) {
		if(c.getCommandType()==Command.OK) {
			try {
				// The box takes at most 9 digits, so parsing stays within int range. An empty
				// entry throws and gets the same error alert, which returns to the box.
				if(Integer.parseInt(((TextBox)d).getString())==Config.password)
					Display.getDisplay(app).setCurrent(next);
				else Display.getDisplay(app).setCurrent(new Alert(ML.Text(34),ML.Text(36),
				null,AlertType.ERROR),d);
			} catch(NumberFormatException nfe) {
				Display.getDisplay(app).setCurrent(new Alert(ML.Text(34),ML.Text(36),null,
				AlertType.ERROR),d);
			}
		}
		else app.exitRequested();
	}
	public void paint(Graphics g) {
		int w=getWidth(), h=getHeight()+16;
		g.setColor(0); g.fillRect(0,0,w,h);
		if(splashImage!=null)
			g.drawImage(splashImage,w/2,h/2,Graphics.VCENTER|Graphics.HCENTER);
	}
	protected void keyPressed(int keyCode) {proceed();}
}
