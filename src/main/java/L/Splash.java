/*
 * Shows a black screen with a centred splash image, then after three seconds or on any key press
 * moves on to the screen it was given, through a numeric PIN check when Config.password is
 * nonzero. Setup runs through two equals calls: the first stores the midlet and loads the image,
 * the second stores the next screen and starts the timer.
 */
package L;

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

class Splash extends Canvas implements CommandListener
{
    private ML midlet = null;
    private Displayable nextScreen = null;
    private Image splashImage = null;
    private Timer timer = null;

    // first call passes the midlet, second call the screen to show afterwards
    public boolean equals(final Object o) {
        // Always returns false; calls after the second change nothing.
        if (this.midlet == null) {
            this.midlet = (ML)o;
            try {
                // If the image fails to load, only the black background is painted.
                this.splashImage = Image.createImage("/Images/_Splash.png");
            }
            catch (Exception ex) {}
        }
        else if (this.nextScreen == null) {
            this.nextScreen = (Displayable)o;
            this.startTimer();
        }
        return false;
    }
    
    private void startTimer() {
        // Cancels any earlier timer so only one switch is pending.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            public void run() {
                if (Splash.this.timer != null) {
                    Splash.this.showNext();
                }
            }
        };
        this.repaint();
        this.timer.schedule(timerTask, 3000L);
    }
    
    private void showNext() {
        // Cancelling here stops the pending task when a key press moved on first.
        this.timer.cancel();
        if (Config.password != 0) {
            // The 9-character limit keeps parseInt within int range.
            final Displayable pinField = new TextBox(ML.Text(34), "", 9, TextField.NUMERIC | TextField.PASSWORD);
            Display.getDisplay(this.midlet).setCurrent(pinField);
            // Back exits the midlet; OK is checked against the PIN in commandAction.
            pinField.addCommand(new Command(ML.Text(5), Command.BACK, 1));
            pinField.addCommand(new Command(ML.Text(35), Command.OK, 1));
            pinField.setCommandListener(this);
        }
        else {
            Display.getDisplay(this.midlet).setCurrent(this.nextScreen);
        }
    }
    
    public void commandAction(final Command c, final Displayable d) {
        if (c.getCommandType() == Command.OK) {
            try {
                final String pin = ((TextBox)d).getString();
                // An empty entry fails parseInt and is treated like a wrong PIN.
                if (Integer.parseInt(pin) == Config.password) {
                    Display.getDisplay(this.midlet).setCurrent(this.nextScreen);
                    return;
                }
            }
            catch (NumberFormatException ex2) {}
            final Alert a = new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR);
            // The error alert returns to the PIN box, so the user can try again.
            Display.getDisplay(this.midlet).setCurrent(a, d);
        }
        else {
            this.midlet.exitRequested();
        }
    }
    
    public void paint(final Graphics g) {
        final int screenWidth = this.getWidth();
        final int screenHeight = this.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.splashImage != null) {
            g.drawImage(this.splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    protected void keyPressed(final int keyCode) {
        this.showNext();
    }
}
