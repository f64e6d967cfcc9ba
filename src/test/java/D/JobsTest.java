package D;

/** The D build: every shared job; its reader has no commands, so the left soft key turns a page. */
public class JobsTest extends reader.ReaderJobs {
}
