package E;

/** The E build: every shared job, with the reader's "Дальше" and "Назад" commands. */
public class JobsTest extends reader.ReaderJobs {
}
