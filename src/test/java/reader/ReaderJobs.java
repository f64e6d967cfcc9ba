/*
 * Runs one build's program in a headless emulator through a fixed chain of JUnit tests that share
 * a single launched instance, so each test inherits the screen and stored records the earlier ones
 * left. Tests run in name order, and most of them start and end on the "Список глав" list so the
 * next one can begin there. Keys and commands are sent from the test thread. Each helper then
 * synchronises with the emulator's event thread and polls until the expected screen appears.
 * screen() reads what the current screen shows by painting it onto a Graphics that records text by
 * y position. Subclasses change behaviour only through the protected hooks.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Assume;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs every build shares, run in order on one emulator as a phone user runs them. A subclass
 * in package X drives X.ML on the sample book; its hooks say how the build differs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class ReaderJobs {

    /**
     * Static, so Headless.main runs once and every later test drives the same running program;
     * being declared here, it is shared by all subclasses loaded in the same class loader.
     */
    private static boolean launched;

    /**
     * When true, test01Start must pass the password box before the chapter list appears; a build
     * without one overrides this to false.
     */
    protected boolean hasPassword() {
        return true;
    }

    /**
     * Key code sent by leave() and test07Leave to go from the reader back to the chapter list.
     */
    protected int exitKey() {
        return -7;
    }

    /** Whether 5 turns a page as it starts auto-scroll (bit 2 of the k flags clear). */
    protected boolean turnsOnStart() {
        return true;
    }

    /** Fires a command of the chapter list. */
    protected void listCommand(String label) {
        command(label);
    }

    /** A build's own job, run before the exit test. */
    protected void ownJob() {
        // A failed assumption makes JUnit report test14OwnJob as skipped rather than passed for
        // builds that add no job.
        Assume.assumeTrue(false);
    }

    @Before
    public void launch() {
        if (!launched) {
            launched = true;
            // The class to launch is named from the subclass's package, so package N starts
            // "N.ML"; "--rms memory" tells the emulator to keep record stores in memory.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", getClass().getPackage().getName() + ".ML"});
        }
    }

    @Test
    public void test01Start() {
        long t0 = System.currentTimeMillis();
        // t0 is taken before the splash is awaited, so the check below requires the password box
        // to come at least 2 seconds after this point.
        assertTrue(await(Canvas.class, null).getClass().getName().endsWith("Splash"));
        if (hasPassword()) {
            TextBox box = await(TextBox.class, "Пароль");
            assertTrue(System.currentTimeMillis() - t0 > 2000);
            // The empty string gets the "Пароль неверен" alert; "1" is also rejected, but only its
            // alert is dismissed. The third entry is the one that must reach the list.
            box.setString("");
            command("Ввод");
            assertEquals("Пароль неверен", await(Alert.class, null).getString());
            dismiss();
            await(TextBox.class, "Пароль").setString("1");
            command("Ввод");
            dismiss();
            await(TextBox.class, "Пароль").setString("16909060");
            command("Ввод");
        }
        await(List.class, "Список глав");
    }

    @Test
    public void test02ChapterList() {
        List list = await(List.class, "Список глав");
        // Three chapters in the sample book; the third title is checked indirectly in test03Read.
        assertEquals(3, list.size());
        assertEquals("Глава первая. Дорога к реке", list.getString(0));
        assertEquals("Глава вторая. Город на холме", list.getString(1));
        assertEquals(0, list.getSelectedIndex());
        assertTrue(commands().contains("Читать"));
    }

    @Test
    public void test03Read() {
        java.util.List<String> page = open(0);
        assertEquals("Глава первая. Дорога к реке", page.get(0));
        assertTrue(page.get(1).startsWith("Утром мы вышли"));
        // The default wrapping mode breaks words with a hyphen; test08Settings switches to "по
        // словам" and expects none.
        assertTrue("по слогам: a word breaks with '-'", hyphenated(page));
        leave();
        // Chapter 2 is a single line, so the reader's first screen holds exactly that line.
        assertEquals("one line, with no newline at its end", Arrays.asList("Глава третья. Конец"), open(2));
        leave();
    }

    @Test
    public void test04Move() {
        java.util.List<String> first = open(0);
        // '8' scrolls one line and key -1 scrolls one line back, '9' turns a page forward and '3'
        // turns it back.
        key('8');
        assertEquals(first.get(1), top());
        key(-1);
        assertEquals(first.get(0), top());
        key('9');
        String second = top();
        assertNotEquals(first.get(0), second);
        key('3');
        assertEquals(first.get(0), top());
        // Pressing '8' once per line shown must land where one '9' landed, so a page step equals
        // the number of lines on screen.
        for (int i = 0; i < first.size(); i++) {
            key('8');
        }
        assertEquals("a page is the lines shown", second, top());
        // After '1', the soft-key page turn must again reach the second page, so '1' returns to
        // the chapter's start.
        key('1');
        next();
        assertEquals(second, top());
        // After '7' a single line stays on screen, the chapter's last one, ending "мысом.".
        key('7');
        assertEquals(1, screen().size());
        assertTrue(top().endsWith("мысом."));
        leave();
    }

    @Test
    public void test05Bookmarks() throws Exception {
        open(0);
        key('1', '9');
        String second = top();
        // '*' followed by '3' stores the position under that key, '1' moves away, and '#' followed
        // by '3' returns to it.
        key('*', '3', '1');
        assertEquals("Глава первая. Дорога к реке", top());
        key('#', '3');
        assertEquals(second, top());
        leave();
        // The reading position of chapter index 0 goes to store "1" as a 20-byte record;
        // test07Leave finds index 1 in store "2". Reopening resumes at the stored page.
        assertEquals(20, record("1").length);
        assertEquals(second, open(0).get(0));
        // A second '*' cancels the first, so the '3' that follows acts as a plain page back.
        key('*', '*', '3');
        assertEquals("* cancels the *", "Глава первая. Дорога к реке", top());
        // Returns to the start before leaving, so later tests reopen chapter 0 at its first line.
        key('1');
        leave();
    }

    @Test
    public void test06AutoScroll() throws Exception {
        open(0);
        if (turnsOnStart()) {
            key('1', '5');
            String shown = top();
            // The worker must already be sleeping out its delay; the soft key then has to turn the
            // page within 2 seconds instead of waiting for the delay to run out.
            awaitWorkerWait();
            next();
            long t0 = System.currentTimeMillis();
            while (top().equals(shown)) {
                assertTrue("the soft key turns the page at once", System.currentTimeMillis() - t0 < 2000);
                Thread.sleep(50);
            }
            awaitWorkerWait();
        }
        key('1');
        // Each '6' and the final '4' change the delay stored below; per the message, 6000 less 51
        // steps of 100 plus one back gives 1000 ms.
        for (int i = 0; i < 51; i++) {
            key('6');
        }
        key('4', '5');
        String turned = top();
        // turned differs from the chapter's first line only if pressing 5 turned a page as it
        // started.
        assertEquals("5 turns a page", turnsOnStart(), !turned.equals("Глава первая. Дорога к реке"));
        long t0 = System.currentTimeMillis();
        while (top().equals(turned)) {
            assertTrue("a page turns by itself", System.currentTimeMillis() - t0 < 5000);
            Thread.sleep(50);
        }
        key('5');
        String stopped = top();
        // 2.5 seconds is longer than the 1000 ms delay, so an unchanged top line shows scrolling
        // has stopped.
        Thread.sleep(2500);
        assertEquals("5 stops it", stopped, top());
        leave();
        byte[] settings = record("$");
        // The delay is read little-endian from bytes 0 and 1 of the "$" record.
        assertEquals("delay 6000 - 51 * 100 + 100", 1000, (settings[0] & 0xff) + ((settings[1] & 0xff) << 8));
    }

    @Test
    public void test07Leave() throws Exception {
        open(1);
        key(exitKey());
        // Leaving chapter 1 keeps it selected in the list and saves it at byte 8 of "$".
        assertEquals(1, await(List.class, "Список глав").getSelectedIndex());
        assertEquals(1, record("$")[8]);
        assertEquals(20, record("2").length);
    }

    @Test
    public void test08Settings() throws Exception {
        listCommand("Настройки");
        Form form = await(Form.class, "Настройки");
        choose(form, "крупный", true);
        choose(form, "Жирный", true);
        choose(form, "по словам", true);
        command("Назад");
        await(List.class, "Список глав");
        java.util.List<String> page = open(0);
        key('1');
        assertFalse("по словам: no word breaks", hyphenated(screen()));
        leave();
        byte[] settings = record("$");
        // Checks the bytes the three chosen options leave in the "$" record.
        assertEquals(0, settings[3]);
        assertEquals(7, settings[5] & 7);
    }

    @Test
    public void test09Help() {
        listCommand("Помощь");
        // The help text must equal what the build's static Text method returns for 43.
        assertEquals(text(43), ((StringItem) await(Form.class, "Помощь").get(0)).getText());
        command("Назад");
        await(List.class, "Список глав");
    }

    @Test
    public void test10About() {
        listCommand("O программе");
        // The about text is pieces 40, 41 and 42 joined, the middle one trimmed.
        assertEquals(text(40) + text(41).trim() + text(42), ((StringItem) await(Form.class, "O программе").get(0)).getText());
        command("Назад");
        await(List.class, "Список глав");
    }

    @Test
    public void test12Search() {
        open(0);
        key('1');
        java.util.List<String> page = screen();
        int k = 1;
        while (!page.get(k).startsWith("Утром")) {
            k++;
        }
        String[] end = page.get(k).trim().split(" ");
        String last = end[end.length - 1];
        // A word hyphenated across two lines is joined without its '-', otherwise the two words
        // keep a space between them, so "ре-" and "ке" give "реке". Either way the search must run
        // across the line break.
        String split = (last.endsWith("-") ? last.substring(0, last.length() - 1) : last + " ") + page.get(k + 1).trim().split(" ")[0];
        key('0');
        ((TextField) await(Form.class, "Найти").get(0)).setString(split);
        command("Найти");
        awaitReader();
        assertEquals(split + ": a match runs on into the next line", page.get(k), top());
        key('1', '0');
        ((TextField) await(Form.class, "Найти").get(0)).setString("ЛАДОГА");
        command("Найти");
        awaitReader();
        assertTrue(top().contains("Ладога"));
        // '#' then '0' gives the "Текст не найден" alert, after which the reader is shown again.
        key('#', '0');
        assertEquals("Текст не найден", await(Alert.class, null).getString());
        dismiss();
        awaitReader();
        key('1', '0');
        TextField field = (TextField) await(Form.class, "Найти").get(0);
        // The search field is prefilled with the last query.
        assertEquals("ЛАДОГА", field.getString());
        field.setString("RIVER");
        command("Найти");
        awaitReader();
        assertTrue(top().contains("river"));
        key('0');
        await(Form.class, "Найти");
        command("Назад");
        awaitReader();
        leave();
    }

    @Test
    public void test13Info() {
        open(0);
        // Key -5 opens the "Информация" form from the reader.
        key(-5);
        String info = ((StringItem) await(Form.class, "Информация").get(0)).getText();
        assertTrue(info, info.startsWith("Время: ") && info.contains("Позиция:") && info.contains("Осталось читать:"));
        command("Назад");
        awaitReader();
        leave();
    }

    @Test
    public void test14OwnJob() {
        ownJob();
    }

    /** Ends the program from the chapter list. */
    protected void exit() {
        listCommand("Выход");
    }

    @Test
    public void test99Exit() {
        exit();
        long t0 = System.currentTimeMillis();
        // Polls until the emulator's current MIDlet is no longer the build's ".ML" class, for at
        // most 5 seconds.
        while (MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith(".ML")) {
            assertTrue(System.currentTimeMillis() - t0 < 5000);
            sync();
        }
    }

    // ---- the phone ----

    protected static DisplayAccess phone() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the events queued so far are handled. */
    protected static void sync() {
        // Because callSerially queues behind events already posted, running an empty task means
        // those events have been handled.
        onEventThread(() -> { });
    }

    /** Runs r on the thread that handles keys and paints, and waits for it. */
    protected static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        phone().getDisplay().callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // Waits at most 5 seconds; the result of await is not checked, so the method also
            // returns when r has not finished.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void key(int... codes) {
        for (int code : codes) {
            phone().keyPressed(code);
            phone().keyReleased(code);
            // Syncing after each code lets every key act on the state the previous one produced.
            sync();
        }
    }

    protected static ArrayList<String> commands() {
        ArrayList<String> labels = new ArrayList<>();
        for (Object ui : phone().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /** Fires the command with the label once the current screen has it and its listener. */
    protected static void command(String label) {
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 5000) {
            // Until the listener is set, an empty Vector is used so no command is fired; after
            // each pass sync() lets the program finish building the screen.
            for (Object ui : listens(phone().getCurrent()) ? phone().getCurrentUI().getCommandsUI() : new java.util.Vector()) {
                Command c = ((CommandUI) ui).getCommand();
                if (c.getLabel().equals(label)) {
                    phone().commandAction(c, phone().getCurrent());
                    sync();
                    return;
                }
            }
            sync();
        }
        throw new AssertionError("no command " + label + " on " + commands());
    }

    /** Whether the screen has its command listener; a screen is shown before it is set. */
    private static boolean listens(Displayable d) {
        try {
            // Reads the private "listener" field of the emulator's Displayable class by
            // reflection.
            java.lang.reflect.Field f = Displayable.class.getDeclaredField("listener");
            f.setAccessible(true);
            return f.get(d) != null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void dismiss() {
        // Waits for the alert to be current, then sends it the standard dismiss command as if the
        // user had pressed it.
        phone().commandAction(Alert.DISMISS_COMMAND, await(Alert.class, null));
        sync();
    }

    /** Waits until the current screen is of the type, with the title when one is given. */
    protected static <T extends Displayable> T await(Class<T> type, String title) {
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 10000) {
            Displayable d = phone().getCurrent();
            // A null title accepts any screen of the type.
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
                return type.cast(d);
            }
            sync();
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + " " + title + ", but " + phone().getCurrent());
    }

    /** Paints the current screen on g, failing where its paint fails. */
    protected void paint(Graphics g) {
        Displayable d = phone().getCurrent();
        try {
            // getMethod finds only a public paint(Graphics); setAccessible allows the call when
            // the screen's class is not public. An exception thrown inside paint arrives as
            // InvocationTargetException, a ReflectiveOperationException, and is rethrown wrapped.
            java.lang.reflect.Method paint = d.getClass().getMethod("paint", Graphics.class);
            paint.setAccessible(true);
            paint.invoke(d, g);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The lines of text the current screen draws, top to bottom. */
    protected java.util.List<String> screen() {
        final TreeMap<Integer, String> lines = new TreeMap<>();
        final Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                // Strings drawn at the same y are concatenated in drawing order, and the TreeMap
                // sorts lines top to bottom.
                lines.merge(y, s, String::concat);
            }

            // These overrides do nothing, so painting only records text.
            public void setClip(int x, int y, int w, int h) {
            }

            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }

            public void setFont(Font font) {
            }
        };
        final RuntimeException[] failed = new RuntimeException[1];
        // Painting on the event thread keeps it from racing key handling; a failure is carried
        // back and rethrown on the test thread.
        onEventThread(() -> {
            try {
                paint(g);
            } catch (RuntimeException e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
        return new ArrayList<>(lines.values());
    }

    protected String top() {
        return screen().get(0);
    }

    protected java.util.List<String> awaitReader() {
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 10000) {
            if (phone().getCurrent() instanceof Canvas) {
                java.util.List<String> page = screen();
                // A screen that is empty or whose first line is "BookReader" counts as not yet
                // showing text.
                if (!page.isEmpty() && !page.get(0).equals("BookReader")) {
                    return page;
                }
            }
            sync();
        }
        throw new AssertionError("the reader shows no text");
    }

    /** Opens chapter index from the list and returns its first screen. */
    protected java.util.List<String> open(int index) {
        await(List.class, "Список глав").setSelectedIndex(index, true);
        command("Читать");
        return awaitReader();
    }

    /**
     * Waits until the reader's worker waits out the auto-scroll delay, as it has long before a
     * user presses the next key.
     */
    protected static void awaitWorkerWait() throws InterruptedException {
        String reader = phone().getCurrent().getClass().getName();
        long t0 = System.currentTimeMillis();
        // Looks for a thread in TIMED_WAITING whose stack holds the current screen class's run
        // method.
        while (Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getState() == Thread.State.TIMED_WAITING
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(reader) && f.getMethodName().equals("run")))) {
            assertTrue("the worker waits", System.currentTimeMillis() - t0 < 5000);
            Thread.sleep(10);
        }
    }

    /** The build's next-page soft key: "Дальше" where the reader has it, else -6. */
    protected void next() {
        // Asks the current screen's commands, so it must be called while the reader is shown.
        if (commands().contains("Дальше")) {
            command("Дальше");
        } else {
            key(-6);
        }
    }

    protected void leave() {
        key(exitKey());
        await(List.class, "Список глав");
    }

    protected static boolean hyphenated(java.util.List<String> page) {
        for (String line : page) {
            // Only a '-' after a letter counts, so a dash standing alone as a word is not taken
            // for a hyphenation.
            if (line.endsWith("-") && Character.isLetter(line.charAt(line.length() - 2))) {
                return true;
            }
        }
        return false;
    }

    protected static void choose(Form form, String label, boolean on) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup) form.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (group.getString(j).equals(label)) {
                        // Stops at the first item with the label in any ChoiceGroup of the form.
                        group.setSelectedIndex(j, on);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no choice " + label);
    }

    protected static byte[] record(String store) throws Exception {
        // false means the store is not created, so a store never written makes openRecordStore
        // throw. Only the first record from the unfiltered enumeration is returned.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.enumerateRecords(null, null, false).nextRecord();
        } finally {
            rs.closeRecordStore();
        }
    }

    protected String text(int n) {
        try {
            // Calls the static Text(int) method of the build's ML class by reflection.
            return (String) Class.forName(getClass().getPackage().getName() + ".ML").getMethod("Text", int.class).invoke(null, n);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
