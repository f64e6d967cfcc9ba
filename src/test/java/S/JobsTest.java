package S;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The S build: its reader leaves on the left soft key and draws through a back buffer. */
public class JobsTest extends reader.ReaderJobs {

    protected int exitKey() {
        // -6 is the left soft key, the same code next() falls back to; the shared default is -7.
        return -6;
    }

    /** Hands the reader a back buffer that draws on g. */
    protected void paint(final Graphics g) {
        try {
            Field buffer = BookReader.class.getDeclaredField("backBuffer");
            buffer.setAccessible(true);
            Object reader = phone().getCurrent();
            if (reader instanceof BookReader) {
                // An Image whose getGraphics returns g, so what the reader draws into its back
                // buffer reaches the recording Graphics of screen().
                buffer.set(reader, new Image() {
                    public Graphics getGraphics() {
                        return g;
                    }
                });
            }
            super.paint(g);
            if (reader instanceof BookReader) {
                buffer.set(reader, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
