/*
 * Paints an optional image centred on black, then after three seconds or on any key moves to the
 * next screen. When Config.password is nonzero, a numeric password box comes first. The MIDlet and
 * the next screen arrive through two successive equals calls: the first stores the MIDlet, the
 * second stores the target and starts the timer. A wrong or non-numeric entry shows an error alert
 * over the box, and Back exits the program.
 */
package T;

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

    Splash() {
        super();
        // Only the low byte of screenMode counts: 0x164 becomes 0x64, which is nonzero, so the
        // canvas goes full screen.
        setFullScreenMode((byte) Config.screenMode != 0);
    }

    /**
     * Calls after the second are ignored. equals always returns false.
     */
    public boolean equals(Object obj) {
        if (midlet == null) {
            midlet = (ML) obj;
            try {
                // If the image cannot be loaded, splashImage stays null and only the black
                // background is painted.
                splashImage = Image.createImage("/Images/_Splash.png");
            } catch (Exception e) {
            }
        } else if (nextScreen == null) {
            nextScreen = (Displayable) obj;
            startHideTimer();
        }
        return false;
    }

    private void startHideTimer() {
        // Cancels any earlier timer so only one hide task is pending.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        repaint();
        timer.schedule(new TimerTask() {
            public void run() {
                if (timer != null) {
                    showPinOrNext();
                }
            }
        }, 3000);
    }

    /**
     * Called from the timer or a key press. A nonzero password asks for a numeric password of up to
     * 9 digits before the next screen.
     */
    private void showPinOrNext() {
        // Cancelling the timer keeps a key press and the timer task from both moving on.
        timer.cancel();
        if (Config.password != 0) {
            Displayable pinInput = new TextBox(ML.Text(34), "", 9, TextField.NUMERIC | TextField.PASSWORD);
            Display.getDisplay(midlet).setCurrent(pinInput);
            pinInput.addCommand(new Command(ML.Text(5), Command.BACK, 1));
            pinInput.addCommand(new Command(ML.Text(35), Command.OK, 1));
            pinInput.setCommandListener(this);
        } else {
            Display.getDisplay(midlet).setCurrent(nextScreen);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd.getCommandType() == Command.OK) {
            try {
                // Empty or non-numeric input throws NumberFormatException and falls through to the
                // same alert as a wrong number. Nine digits always fit in an int.
                if (Integer.parseInt(((TextBox) disp).getString()) == Config.password) {
                    Display.getDisplay(midlet).setCurrent(nextScreen);
                    return;
                }
            } catch (NumberFormatException e) {
            }

            // The alert closes back onto disp, the password box, for another try.
            Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR), disp);
        } else {
            // The only other command added is Back, which exits the program.
            midlet.exitRequested();
        }
    }

    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        if (splashImage != null) {
            g.drawImage(splashImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public void keyPressed(int keyCode) {
        showPinOrNext();
    }
}
