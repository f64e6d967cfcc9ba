package T;

/** The T build: every shared job, with the reader's "Дальше" command and exit key -7. */
public class JobsTest extends reader.ReaderJobs {
}
