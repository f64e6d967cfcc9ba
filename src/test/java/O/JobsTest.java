package O;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The O build: no password, and "плавное" auto-scroll (bit 2 of readerFlags, set as shipped):
 * 5 turns no page first, and "Дальше" during auto-scroll turns one line less than a page.
 */
public class JobsTest extends reader.ReaderJobs {

    protected boolean hasPassword() {
        return false;
    }

    protected boolean turnsOnStart() {
        return false;
    }

    protected void ownJob() {
        open(0);
        key('1');
        java.util.List<String> first = screen();
        // Fifty presses of 4 lengthen the delay, so no page turns by itself while the next lines
        // check top().
        for (int i = 0; i < 50; i++) {
            key('4');
        }
        key('5');
        assertEquals(first.get(0), top());
        command("Дальше");
        assertEquals(first.get(first.size() - 1), top());
        key('5');
        leave();
        command("Настройки");
        // With плавное cleared, 5 turns a page at once, which the assertNotEquals below checks.
        choose(await(Form.class, "Настройки"), "плавное", false);
        command("Назад");
        await(List.class, "Список глав");
        open(0);
        key('1', '5');
        assertNotEquals(first.get(0), top());
        key('5');
        leave();
    }
}
