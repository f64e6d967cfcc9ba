/*
 * Shows a splash image centred on black and, after three seconds or any key press, moves on. The
 * midlet and the next screen arrive through two equals calls, and the second call starts the
 * timer. With a nonzero Config.password, a numeric password box comes next. A matching entry shows
 * the stored screen, a wrong entry shows an error alert that returns to the box, and Back exits
 * the midlet.
 */
package D;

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

	private ML midlet = null;
	private Displayable nextScreen = null;
	private Image splashImage = null;
	private Timer timer = null;

	/**
	 * Used as a two-step setter rather than a comparison and always returns false. The first call
	 * must pass the ML, since it is cast; the second stores the screen and starts the timer.
	 */
	public boolean equals(Object obj) {
		if (midlet == null) {
			midlet = (ML) obj;
			try {
				// If the image fails to load, the failure is ignored and paint draws only the
				// black background.
				splashImage = Image.createImage("/Images/_Splash.png");
			} catch (Exception e) {
			}
		} else if (nextScreen == null) {
			nextScreen = (Displayable) obj;
			startTimer();
		}
		return false;
	}

	private void startTimer() {
		if (timer != null)
			timer.cancel();
		// A fresh Timer is needed because a cancelled Timer cannot schedule again.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
				public void run() {
					if (timer != null)	showNext();
				}
			};
		repaint();
		timer.schedule(timerTask, 3000L);
	}

	private void showNext() {
		timer.cancel();
		if (Config.password != 0) {
			// The box accepts at most 9 digits, and input is masked.
			TextBox password = new TextBox(ML.Text(34),"",9,TextField.NUMERIC|TextField.PASSWORD);
			Display.getDisplay(midlet).setCurrent(password);
			password.addCommand(new Command(ML.Text(5),Command.BACK,1));
			password.addCommand(new Command(ML.Text(35),Command.OK,1));
			password.setCommandListener(this);
		} else
			Display.getDisplay(midlet).setCurrent(nextScreen);
	}

	public void commandAction(Command c, Displayable s) {
		if (c.getCommandType() == Command.OK) {
			try {
				// An empty or unparsable entry throws and falls through to the error alert; "0123"
				// parses to 123.
				if (Integer.parseInt(((TextBox)s).getString()) == Config.password) {
					Display.getDisplay(midlet).setCurrent(nextScreen);
					return;
				}
			} catch (NumberFormatException e) {
			}
			Display.getDisplay(midlet).setCurrent(
			new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR), s);				
		} else
			midlet.exitRequested();
	}

	public void paint(Graphics graphics) {
		int width = getWidth();
		int height = getHeight();

		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		if (splashImage != null) {
			graphics.drawImage(splashImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	protected void keyPressed(int keyCode) {
		showNext();
	}
}
