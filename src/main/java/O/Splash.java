/*
 * Shows a splash canvas (an optional image centred on black), then moves to the next screen after
 * 3 seconds or on any key press. It receives the ML instance and then the next screen through two
 * equals calls, in that order. When Config.password is nonzero, a numeric password box comes up
 * before the next screen. A wrong or non-numeric entry shows an error alert, and the Exit command
 * quits through ML.
 */
package O;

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

/**
 * Заставка
 */
class Splash extends Canvas implements CommandListener {
	private ML ml = null;
	private Displayable next = null;
	private Image splashImage = null;
	private Timer timer = null;

    /**
     * Первый вызов передаёт основной класс, второй - следующий вид и
     * запускает таймер заставки
     *
     * @param obj
     *            Основной класс или следующий вид
     */
    @Override
	public boolean equals(Object obj) {
		// The first call stores ml and tries to load the image; if it is missing, splashImage
		// stays null and paint draws only the black background.
		if (this.ml == null) {
			this.ml = (ML) obj;
			try {
				this.splashImage = Image.createImage("/Images/_Splash.png");
			} catch (Exception ex) {
				/* Отсутствует изображение для заставки */
			}
		} else if (this.next == null) {
			// The second call stores the next screen and starts the timer; any later calls change
			// nothing.
			this.next = (Displayable) obj;
			this.startTimer();
		}

		// Always returns false, so this equals never reports two objects as equal.
		return false;
	}

    /**
     * Запуск таймера заставки: следующий вид через 3 сек
     */
    private void startTimer() {
		if (this.timer != null)
			this.timer.cancel();

        this.timer = new Timer();
		TimerTask task = new TimerTask() {
                        @Override
			public void run() {
				if (Splash.this.timer == null /* Таймер не запущен */)
					return;
				Splash.this.showNext();
			}
		};
		this.repaint();
		// A one-shot task that runs once after 3000 ms.
		this.timer.schedule(task, 3000L);
	}

    /**
     * Показать следующий вид
     */
    private void showNext() {
        // Cancelling drops the pending task, so a key press followed by the timer does not show
        // the next screen a second time.
        this.timer.cancel();
        if (Config.password != 0) {
            Displayable passwordBox = new TextBox(ML.Text(34)/* Пароль */, "", 9,
                    TextField.NUMERIC | TextField.PASSWORD);
            Display.getDisplay(this.ml).setCurrent(passwordBox);
            passwordBox.addCommand(new Command(ML.Text(5)/* Выход */, Command.BACK, 1));
            passwordBox.addCommand(new Command(ML.Text(35)/* Ввод */, Command.OK, 1));
            passwordBox.setCommandListener(this);
                } else Display.getDisplay(this.ml).setCurrent(this.next);
	}

    /**
     * Обработка команд
     *
     * @param command
     *            Тип команды
     * @param scr
     *            Отправитель команды
     */
    public void commandAction(Command command, Displayable scr) {
        if (command.getCommandType() == Command.OK) {
			try {
                // An empty or non-numeric entry throws NumberFormatException and reaches the same
                // error alert as a wrong number; nine digits always fit in an int.
                int n = Integer.parseInt(((TextBox) scr).getString());
                if (n == Config.password) {
                    Display.getDisplay(this.ml).setCurrent(this.next);
					return;
				}
                } catch (NumberFormatException ex) {
                    }
            Alert a = new Alert(
                    ML.Text(34),
                    ML.Text(36),
                    null,
                    AlertType.ERROR/* Тип тревоги - ошибка */);
            // After the alert is dismissed, the display returns to the password box scr for
            // another attempt.
            Display.getDisplay(this.ml)
                    .setCurrent(a, scr);
        } else {
            // Every command other than OK (here only the Exit command) ends the application.
            ml.exitRequested();
                            }
                    }

    /**
     * Отрисовать заставку
     *
     * @param g
     *            Объект отрисовки
     */
    public void paint(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();
                g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		if (this.splashImage != null)
			g.drawImage(this.splashImage, width / 2, height / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			}

    /**
     * Нажатие клавиши на устройстве
     *
     * @param keyCode
     *            Код нажатой клавиши
     */
    public void keyPressed(int keyCode) {
                    this.showNext();
		}
}
