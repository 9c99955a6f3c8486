/*
 * Each test opens a service on its own port, then shuts it down with shutDown(false) so the JVM
 * keeps running. Files reach a service through drop, which calls the window's transfer handler the
 * way a real drop would. Playback and peer traffic run on other threads, so the tests check the
 * results by polling with waitFor. Every test uses a different port, so a socket still bound by an
 * earlier test does not block the next one.
 */
package net.zenromex.syncrosound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.zenromex.lib.swing.panellist.PanelList;
import net.zenromex.syncrosound.track.Track;

/**
 * The jobs, through SyncroSoundService and SyncroSoundWindow joined as SyncroSound.main joins them.
 */
public class SyncroSoundTest {

    /**
     * A small MP3 that the tests copy under new names, so each dropped file is a separate track.
     */
    private static final File TONE = new File("src/test/resources/tone.mp3");

    /**
     * Gives each test a fresh directory for the copies, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open. A test that opens two services keeps the first in locals, because each open
     * overwrites these fields.
     */
    private SyncroSoundService service;
    private SyncroSoundWindow window;

    private void open(int port, String peers) throws Exception {
        // Service reads the port in its constructor and the peers list in start, so both
        // properties must be set before either runs.
        System.setProperty("SyncroSound.port", String.valueOf(port));
        System.setProperty("SyncroSound.peers", peers);
        service = new SyncroSoundService();
        service.init();
        // invokeAndWait returns only after the window is built and the service started on the
        // event thread.
        EventQueue.invokeAndWait(() -> {
            window = new SyncroSoundWindow(service);
            service.start();
        });
    }

    @SuppressWarnings("unchecked")
    private static PanelList<Track> trackList(SyncroSoundWindow window) {
        // Relies on the track list being the first component in the window's content pane.
        return (PanelList<Track>) window.getContentPane().getComponent(0);
    }

    private static void drop(SyncroSoundWindow window, File... files) throws Exception {
        Transferable fileList = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(files);
            }
        };
        PanelList<Track> list = trackList(window);
        // Calls importData on the event thread, as a real drop would. The assertion fails if the
        // handler refuses the data, for example while drops are disabled.
        EventQueue.invokeAndWait(() -> assertTrue(list.getTransferHandler().importData(new TransferHandler.TransferSupport(list, fileList))));
        // The rows of the new tracks are added by events queued during the drop.
        EventQueue.invokeAndWait(() -> { });
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 5 ms for up to 1000 tries, about five seconds. It then asserts once more, so
        // a condition that is still false fails with its description.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
        // Flushes the event queue so that UI updates caused by the change are done before the test
        // goes on.
        EventQueue.invokeAndWait(() -> { });
    }

    private File copyOfTone(String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Files.copy fails if the target already exists, so each name can be used only once per
        // test folder.
        Files.copy(TONE.toPath(), file.toPath());
        return file;
    }

    private static Set<Thread> engineThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The service's engine threads are told apart from other threads by their thread group
            // name, Engines.
            if (thread.getThreadGroup() != null && thread.getThreadGroup().getName().equals("Engines"))
                threads.add(thread);
        }
        return threads;
    }

    private static boolean listening(int port) {
        // The service treats this as a peer connecting. When the socket closes, its connection
        // thread fails to read a PeerInfo and drops it.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    @Test
    public void startShowsAnEmptyWindowAndListensForPeers() throws Exception {
        // An empty peers property makes start connect to no one.
        open(25150, "");
        assertEquals("SyncroSound", window.getTitle());
        assertTrue(trackList(window).getItemList().isEmpty());
        // With no items, the card layout shows the no-items container.
        assertTrue(trackList(window).getNoItemsContainer().isVisible());
        assertTrue(listening(25150));
        service.shutDown(false);
    }

    @Test
    public void droppedFilesBecomeTracksInOrderAndAFileThatFailsIsReported() throws Exception {
        open(25151, "");
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        // Captures standard error during the drop so the report of the missing file can be
        // checked. The finally block restores the real stream even if the drop fails.
        System.setErr(new PrintStream(reported, true));
        try {
            drop(window, copyOfTone("first.mp3"), new File(folder.getRoot(), "missing.mp3"), copyOfTone("last.mp3"));
        }
        finally {
            System.setErr(err);
        }
        assertTrue(reported.toString().contains("missing.mp3"));
        // The missing file becomes no track, and the other two keep the order in which they were
        // dropped.
        assertEquals("[first.mp3, last.mp3]", service.getTracks().toString());
        // Each dropped track links to the one before it through its previous-track id.
        assertEquals(service.getTracks().get(0).getId(), service.getTracks().get(1).getPreviousTrack());
        assertEquals(2, trackList(window).getItemList().size());
        // The row holds the same Track object as the service, not a copy.
        assertSame(service.getTracks().get(1), trackList(window).getItemList().get(1).getObject());
        service.shutDown(false);
    }

    @Test
    public void queuePlaysInOrderAndSkipsAFileThatIsNotAnMP3() throws Exception {
        open(25152, "");
        File notes = folder.newFile("notes.txt");
        // The text file still becomes a track. It is expected to be marked red and skipped once
        // the first track has played.
        drop(window, copyOfTone("first.mp3"), notes, copyOfTone("second.mp3"));
        Track first = service.getTracks().get(0);
        Track skipped = service.getTracks().get(1);
        Track second = service.getTracks().get(2);
        PanelList<Track> list = trackList(window);

        // Darker green text marks the track that is playing; red marks a track that failed.
        waitFor("first playing", () -> Color.green.darker().equals(list.findItem(first).getCustomForegroundColor()));
        assertSame(first, service.getCurrentTrack());
        waitFor("first played", () -> first.isPlayed() && list.findItem(first).isGreyedOut());
        // The skip is shown by an event that may still be on its way to the event thread.
        waitFor("skipped marked red", () -> Color.red.equals(list.findItem(skipped).getCustomForegroundColor()));
        assertTrue(service.wasTrackErrored(skipped));
        waitFor("second playing", () -> Color.green.darker().equals(list.findItem(second).getCustomForegroundColor()));
        // After the last track has played, no track is current.
        waitFor("second played", () -> second.isPlayed() && service.getCurrentTrack() == null);
        service.shutDown(false);
    }

    @Test
    public void peersShareTracksFetchAndFinishThemAndDropALeavingPeersTracks() throws Exception {
        open(25153, "");
        SyncroSoundService creator = service;
        SyncroSoundWindow creatorWindow = window;
        drop(creatorWindow, copyOfTone("first.mp3"));
        Track first = creator.getTracks().get(0);
        // The creator's track has played before the follower joins, so the follower must receive
        // it already marked as played.
        waitFor("first played on its creator", first::isPlayed);

        // The follower connects to the creator's port; open overwrites the fields, which is why
        // the creator was kept in locals.
        open(25154, "localhost:25153");
        SyncroSoundService follower = service;
        // Tracks that are already on the creator reach the follower when it connects.
        waitFor("the creator's tracks on connecting", () -> follower.getTracks().size() == 1);
        assertTrue(follower.getTracks().get(0).isPlayed());
        assertTrue(trackList(window).findItem(follower.getTracks().get(0)).isGreyedOut());

        // New names each run, so that no earlier download stands in for these. The follower's own
        // track plays while the creator's next one is still being fetched.
        File own = copyOfTone("own" + System.currentTimeMillis() + ".mp3");
        drop(window, own);
        // A track dropped on the follower is also sent to the creator, so both lists grow.
        waitFor("the follower's track on the creator", () -> creator.getTracks().size() == 2);
        File shared = copyOfTone("shared" + System.currentTimeMillis() + ".mp3");
        drop(creatorWindow, shared);
        waitFor("the new track on the follower", () -> follower.getTracks().size() == 3);
        Track second = follower.getTracks().get(2);
        // After the exchange, both peers hold equal tracks in the same order.
        assertEquals(new ArrayList<Track>(creator.getTracks()), new ArrayList<Track>(follower.getTracks()));
        // The follower writes a fetched track under downloadedTracks in the working directory,
        // using the same file name.
        File downloaded = new File("downloadedTracks", shared.getName());
        waitFor("playing on the follower", () -> Color.green.darker().equals(trackList(window).findItem(second).getCustomForegroundColor()));
        // Checked once the track is playing, by which time its bytes have been fetched from the
        // creator and written to disk.
        assertTrue(Arrays.equals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(downloaded.toPath())));
        waitFor("played on the follower when its creator finished", second::isPlayed);

        creator.shutDown(false);
        // When the creator leaves, the two tracks it created disappear from the follower, leaving
        // only the follower's own track.
        waitFor("the creator's tracks gone", () -> follower.getTracks().size() == 1);
        follower.shutDown(false);
        // These downloads are in the working directory, which TemporaryFolder does not clean up.
        downloaded.delete();
        new File("downloadedTracks", own.getName()).delete();
    }

    @Test
    public void shutDownStopsTheEnginesAndTheConnections() throws Exception {
        // Engine threads that were alive before open are subtracted, so only the three this
        // service made are checked.
        Set<Thread> before = engineThreads();
        open(25155, "");
        Set<Thread> engines = engineThreads();
        engines.removeAll(before);
        assertEquals(3, engines.size());
        // A drop gives the engines work before they are shut down.
        drop(window, TONE);

        service.shutDown(false);
        for (Thread engine : engines) {
            // Each engine gets up to 100 ms to finish after shutDown.
            engine.join(100);
            assertFalse(engine.getName(), engine.isAlive());
        }
        waitFor("listening socket closed", () -> !listening(25155));
    }

    /**
     * The example of resortTracks' comment: A, then B and C both after A, then D after C.
     */
    @Test
    public void resortTracksOrdersAlongPreviousTrackLinks() throws Exception {
        // Made without init or start, so there is no window and no network.
        service = new SyncroSoundService();
        Track a = new Track(service.getLocalPeer().getPeerInfo(), TONE, null);
        Track b = new Track(service.getLocalPeer().getPeerInfo(), TONE, a);
        Track c = new Track(service.getLocalPeer().getPeerInfo(), TONE, a);
        Track d = new Track(service.getLocalPeer().getPeerInfo(), TONE, c);
        // Files are registered and tracks added in reverse order, so any correct order can only
        // come from resortTracks.
        for (Track track : Arrays.asList(d, c, b, a)) {
            service.getTrackFiles().put(track, TONE);
        }
        service.getTracks().addAll(Arrays.asList(d, c, b, a));

        service.resortTracks();
        assertEquals(0, a.getSortOrder());
        // B and C both follow A, so they take orders 1 and 2 in either order.
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), new HashSet<Integer>(Arrays.asList(b.getSortOrder(), c.getSortOrder())));
        assertEquals(3, d.getSortOrder());
        List<Track> tracks = service.getTracks();
        // Only the ends are fixed: A comes first, and D comes last because it follows C.
        assertEquals(Arrays.asList(a, d), Arrays.asList(tracks.get(0), tracks.get(3)));
        service.shutDown(false);
    }
}
