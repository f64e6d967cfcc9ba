/*
 * Shows a splash image on black until three seconds pass or a key is pressed. It then either moves
 * to the next screen or first asks for a numeric password when Config.password is nonzero. Setup
 * runs through equals: the first call stores the ML owner and loads the image, and the second
 * stores the following screen and starts the timer. On the password box, OK compares the parsed
 * digits with Config.password and any other command exits the MIDlet.
 */
package E;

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
    private ML owner = null;
    private Displayable next = null;
    private Image     splash   = null;
    private Timer timer = null;

    // first call passes the MIDlet, second call passes the screen to show afterwards
    public boolean equals(Object param)
    {
        if(owner == null)
        {
            owner = (ML)param;
            try{splash = Image.createImage("/Images/_Splash.png");}
            catch(Exception e) {}
        }
        else if(next == null)
        {
            next = (Displayable)param;
            startTimer();
        }
        // Always false, so equals never reports equality.
        return false;
    }
    private void startTimer()
    {
        // Any earlier timer is cancelled so only one scheduled proceed can be pending.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask t = new TimerTask()
        {
            public void run()
            {
                if (timer != null)
                {
                    proceed();
                }
            }
        };
        repaint();
        // The task fires once, 3000 ms after the first paint is requested.
        timer.schedule(t, 3000);
    }
    private void proceed()
    {
        // Cancelling here stops the scheduled task from calling proceed a second time after a key
        // press has already done so.
        timer.cancel();
        if(Config.password != 0)
        {
            // The box accepts up to nine digits, masked as typed.
            Displayable pinBox = new TextBox(ML.Text(34), "", 9, TextField.PASSWORD | TextField.NUMERIC);
            Display.getDisplay(owner).setCurrent(pinBox);
            pinBox.addCommand(new Command(ML.Text(5), Command.BACK, 1));
            pinBox.addCommand(new Command(ML.Text(35), Command.OK, 1));
            pinBox.setCommandListener(this);
        }
        else
            Display.getDisplay(owner).setCurrent(next);
    }
    public void commandAction(Command command, Displayable screen)
    {
        if(command.getCommandType() == Command.OK)
        {
            try
            {
                // Empty or non-numeric input throws NumberFormatException and is treated as a
                // wrong password.
                if(Integer.parseInt(((TextBox)screen).getString()) == Config.password)
                {
                    Display.getDisplay(owner).setCurrent(next);
                    return;
                }
            }
            catch(NumberFormatException e) {}

            // The error alert returns to the same password box when dismissed.
            Display.getDisplay(owner).setCurrent(new Alert(ML.Text(34), ML.Text(36), null, AlertType.ERROR), screen);
        }
        else owner.exitRequested();
    }
    public void paint(Graphics gr)
    {
        int w = getWidth();
        int h = getHeight();

        // Taller fill area moves the image centre down by screenMode / 2, which is 178 pixels with
        // the default 356.
        h += Config.screenMode;

        gr.setColor(0);
        gr.fillRect(0, 0, w, h);
        if(splash != null)
        {
            gr.drawImage(splash, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    protected void keyPressed(int keyCode) {proceed();}
}
