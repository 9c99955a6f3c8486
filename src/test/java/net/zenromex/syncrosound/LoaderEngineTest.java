/*
 * Checks that writeTrack refuses a track whose file name, "..", would resolve outside the download
 * directory. The test expects an IOException with that message instead of a write.
 */
package net.zenromex.syncrosound;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import net.zenromex.syncrosound.track.Track;

public class LoaderEngineTest {

    @Test
    public void writeTrackRefusesANameOutsideDownloadedTracks() throws IOException {
        LoaderEngine loaderEngine = new LoaderEngine(null);
        try {
            loaderEngine.writeTrack(new Track(null, new File(".."), null), new byte[] { 1 });
            // Reached only if writeTrack returned normally.
            fail("a name resolving outside downloadedTracks was written");
        }
        catch (IOException e) {
            assertTrue(e.getMessage().contains("outside the download directory"));
        }
    }
}
