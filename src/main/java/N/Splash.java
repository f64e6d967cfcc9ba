/*
 * Shows a centred image on a black full screen, then after three seconds or any key press moves on
 * to the screen supplied by the midlet, first asking for a numeric password when Config.password
 * is nonzero. Setup goes through equals: the first call supplies the midlet and loads the image,
 * the second supplies the next screen and starts the timer, so the midlet must come first. A wrong
 * or empty entry shows an error alert and returns to the password box; the Back-type command
 * exits.
 */
package N;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Заставка с картинкой и, при необходимости, запросом пароля
class Splash extends FullCanvas implements CommandListener {

    private ML midlet = null; // Вызывающий MIDlet
    private Displayable nextDisplayable = null; // Форма для перехода далее
    private Image splashImage = null; // Картинка заставки
    private Timer timer = null; // Таймер сплеша

    // Первый вызов передаёт MIDlet, второй - экран для перехода далее.
    public boolean equals(Object object) {
        if (midlet == null) { // MIDlet
            midlet = (ML) object;
            try {
                splashImage = Image.createImage("/Images/_Splash.png");
            } catch (Exception e) {
            }
        } else if (nextDisplayable == null) { // Displayable
            nextDisplayable = (Displayable) object;
            startTimer();
        }
        return false;
    }

    // Включать таймер можно только после displayable и midlet
    private void startTimer() {
        // Cancels any earlier timer so that only one pending task exists.
        if (timer != null) timer.cancel();

        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                if (timer != null) proceed();
            }
        };

        repaint(); // Do immediate repaint
        timer.schedule(task, 3000);
    }

    // Уходим на следующую форму
    private void proceed() {
        timer.cancel();
        if (Config.password != 0) {
            // At most 9 digits, which always parse into an int; an empty entry throws
            // NumberFormatException and gets the same alert as a wrong one.
            TextBox passwordBox = new TextBox(ML.Text(34), "", 9, TextField.PASSWORD | TextField.NUMERIC);

            Display.getDisplay(midlet).setCurrent(passwordBox);
            passwordBox.addCommand(new Command(ML.Text(5), Command.BACK, 1));
            passwordBox.addCommand(new Command(ML.Text(35), Command.OK, 1));
            passwordBox.setCommandListener(this);
        } else {
            Display.getDisplay(midlet).setCurrent(nextDisplayable);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // The OK command checks the entry; the only other command added here is the Back-type
        // exit.
        if (c.getCommandType() == Command.OK) {
            try {
                if (Integer.parseInt(((TextBox) d).getString()) == Config.password) {
                    Display.getDisplay(midlet).setCurrent(nextDisplayable);
                    return;
                }
            } catch (NumberFormatException nfe) {
            }
            // Shows the alert, then returns to the password box d.
            Display.getDisplay(midlet).setCurrent(new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR), d);

        } else {
            midlet.exitRequested();
        }
    }

    // Во время показа логотипа закрашиваем весь экран чёрным
    public void paint(Graphics g) {
        int screen_width = getWidth();
        int screen_height = getHeight();
        // Fill the background in
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screen_width, screen_height);

        if (splashImage != null) g.drawImage(splashImage, screen_width / 2, screen_height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        proceed();
    }
}
