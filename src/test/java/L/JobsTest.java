package L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

/**
 * The L build: with screenMode set, as shipped, the list's commands stand in the "Выбор" menu;
 * with 0 they stand on the list, and the reader gets "Дальше" and "Назад".
 */
public class JobsTest extends reader.ReaderJobs {

    /**
     * The four labels, in this order, that the "Выбор" menu must hold; listCommand picks a label
     * by its index here.
     */
    private static final java.util.List<String> MENU = Arrays.asList("Настройки", "Помощь", "O программе", "Выход");

    protected void listCommand(String label) {
        command("Выбор");
        await(List.class, "Выбор").setSelectedIndex(MENU.indexOf(label), true);
        command("Выбор");
    }

    protected void ownJob() {
        command("Выбор");
        List menu = await(List.class, "Выбор");
        assertEquals(MENU, Arrays.asList(menu.getString(0), menu.getString(1), menu.getString(2), menu.getString(3)));
        command("Назад");
        await(List.class, "Список глав");
        // screenMode is a shared static, so the shipped value is put back even when an assertion
        // fails; later jobs expect the menu.
        short shipped = Config.screenMode;
        Config.screenMode = 0;
        try {
            open(0);
            assertTrue(commands().containsAll(Arrays.asList("Дальше", "Назад")));
            command("Назад");
            await(List.class, "Список глав");
        } finally {
            Config.screenMode = shipped;
        }
    }
}
