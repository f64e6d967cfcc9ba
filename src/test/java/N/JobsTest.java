package N;

import static org.junit.Assert.assertTrue;

/**
 * The N build, on the XOR-encoded book: with bit 0 of its readerFlags, paging past a chapter's end
 * opens the next one, and past the last one the program ends.
 */
public class JobsTest extends reader.ReaderJobs {

    protected void ownJob() {
        open(0);
        key('7', '9');
        assertTrue(awaitReader().get(0).startsWith("Глава вторая."));
        key('7', '9');
        assertTrue(awaitReader().get(0).startsWith("Глава третья."));
        // Paging past the third and last chapter ends the program, so exit() below does nothing.
        key('7', '9');
    }

    /** The program has ended in ownJob. */
    protected void exit() {
    }
}
