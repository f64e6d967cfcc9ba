/*
 * Shows a black splash screen with a centred image, then moves on after 3 seconds or at the first
 * key press. ML hands it the midlet and then the next screen through two equals calls, and the
 * second call starts the timer. When Config.password is non-zero, a numeric password box comes in
 * between. A match shows the next screen, a mismatch shows an error alert and returns to the box,
 * and the box's other command ends the app.
 */
package M;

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
     * The first call stores the midlet and loads the image, which stays null if loading fails. The
     * second call stores the next screen, and later calls change nothing. The result is always
     * false.
     */
    public boolean equals(Object param) {
        if (midlet == null) {
            midlet = (ML) param;

            try {
                splashImage = Image.createImage(
                    "/Images/_Splash.png");
            } catch (Exception e) {
            } // ignore missing image

        } else if (nextScreen == null) {
            nextScreen = (Displayable) param;
            startTimer();
        }
        return false;
    }

    private void startTimer() {
        // Cancels any earlier timer so that only one 3000 ms countdown runs.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        repaint();

        timer.schedule(new TimerTask() {
            public void run() {
                if (timer != null) {
                    proceed();
                }
            }
        }, 3000);
    }


    private void proceed() {
        // Reached from the timer or from a key press. Cancelling the timer stops a key press from
        // being followed by a second run.
        timer.cancel();

        if (Config.password != 0) {
            Displayable d = new TextBox(ML.Text(34), "", 9, TextField.NUMERIC | TextField.PASSWORD);
            Display.getDisplay(midlet).setCurrent(d);

            d.addCommand(new Command(ML.Text(5), Command.BACK, 1));
            d.addCommand(new Command(ML.Text(35), Command.OK, 1));
            d.setCommandListener(this);
        } else {
            Display.getDisplay(midlet).setCurrent(nextScreen);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            try {
                // Empty or non-numeric input throws and is treated as a wrong password.
                if (Integer.parseInt(((TextBox) d).getString()) == Config.password) {
                    Display.getDisplay(midlet).setCurrent(nextScreen);
                    return;
                }
            } catch (NumberFormatException e) {
            }

            Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR), d);

            return;
        }

        midlet.exitRequested();
    }


    public void paint(Graphics g) {
        int width = getWidth();
        // The height is extended by screenMode, so the image centre lies at half the sum. A
        // 320-pixel canvas centres it at y 338.
        int height = Config.screenMode + getHeight();

        g.setColor(0x00);
        g.fillRect(0, 0, width, height);

        if (splashImage != null) {
            g.drawImage(splashImage, width / 2, height / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        proceed();
    }

}
