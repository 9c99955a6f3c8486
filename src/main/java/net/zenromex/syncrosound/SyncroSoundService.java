/*
 * Keeps a shared queue of tracks in one event list, ordered by each track's previous-track link,
 * with the first unplayed track treated as current. Three engine threads (playback, loader,
 * playlist) start in the constructor and call back into this service. reBuffer picks up to two
 * unplayed tracks, and loadAndUnloadTracks opens streams for them or asks the creating peer for
 * the data when no local file exists. While the current track is local, a timer broadcasts the
 * playback time every 500 ms, and received times are passed to the playback engine. On shutdown
 * all three engines are stopped, with a wait of up to one second on a latch they count down.
 */
package net.zenromex.syncrosound;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenromex.lib.Predicate;
import net.zenromex.lib.Util;
import net.zenromex.lib.collections.EventArrayList;
import net.zenromex.lib.collections.EventList;
import net.zenromex.lib.collections.EventListAdapter;
import net.zenromex.lib.io.ByteBufferFileInputStream;
import net.zenromex.lib.service.MessageListener;
import net.zenromex.lib.service.Peer;
import net.zenromex.lib.service.PeerMessage;
import net.zenromex.lib.service.Service;
import net.zenromex.lib.service.ServiceAdapter;
import net.zenromex.syncrosound.peerrunnables.TrackCreatedNotification;
import net.zenromex.syncrosound.peerrunnables.TrackDataRequest;
import net.zenromex.syncrosound.peerrunnables.TrackListNotification;
import net.zenromex.syncrosound.track.Track;
import net.zenromex.syncrosound.trackplayer.NoPlayerException;

public class SyncroSoundService extends Service {

    /**
     * Type byte at the start of every message; a time update is followed by an 8-byte long, 9
     * bytes in all.
     */
    public static final byte TIME_UPDATE = 0;
    private final EventList<Track> tracks = new EventArrayList<Track>();
    /**
     * Open streams, meant to cover only the tracks in loadedTracks; createTrack adds one at once,
     * and loadAndUnloadTracks later drops the others and opens any missing ones.
     */
    private Map<Track,ByteBufferFileInputStream> rawTracks = new HashMap<Track, ByteBufferFileInputStream>();
    /**
     * Local file for each track this peer holds; a loaded track with no entry here must be fetched
     * from its creator.
     */
    private Map<Track, File> trackFiles = new HashMap<Track, File>();
    /**
     * Tracks whose data has already been requested, so loadAndUnloadTracks sends each request only
     * once.
     */
    private Set<Track> requestsSent = new HashSet<Track>();
    /**
     * Tracks whose playback raised NoPlayerException; they are marked played, and the window shows
     * them in red.
     */
    private Set<Track> erroredTracks = new HashSet<Track>();
    /**
     * Up to two upcoming unplayed tracks chosen by reBuffer; the list is swapped for a new one
     * rather than edited in place.
     */
    private List<Track> loadedTracks = new ArrayList<Track>();
    private ThreadGroup engineThreadGroup = new ThreadGroup("Engines");
    private PlaybackEngine playbackEngine;
    private LoaderEngine loaderEngine;
    private PlaylistEngine playlistEngine;
    /**
     * Counted down once per engine through engineShutDown; the count of three matches the three
     * engines started below.
     */
    private CountDownLatch latch = new CountDownLatch(3);
    /**
     * Daemon timer, so the broadcast pings alone do not keep the JVM running.
     */
    private Timer timer = new Timer("PingTimer", true);
    /**
     * Non-null only while broadcasting; startBroadcast checks it so a second task is never
     * scheduled.
     */
    private TimerTask pinger;

    public SyncroSoundService() {
        super("SyncroSound");
        // Marks the group as non-daemon, so it is not destroyed automatically when its last thread
        // ends.
        engineThreadGroup.setDaemon(false);
        playbackEngine = new PlaybackEngine(this);
        loaderEngine = new LoaderEngine(this);
        playlistEngine = new PlaylistEngine(this);
        startEngine(playbackEngine);
        startEngine(loaderEngine);
        startEngine(playlistEngine);
        addMessageListener(new MessageListener() {
            @Override
            public void messageReceived(PeerMessage message) {
                // The first byte selects the message type, and unknown types are ignored.
                ByteBuffer bb = ByteBuffer.wrap(message.getMessage());
                byte type = bb.get();
                switch(type) {
                    case TIME_UPDATE:
                        playbackEngine.receivedUpdatedTime(bb.getLong());
                        break;
                }
            }
        });
        addServiceListener(new ServiceAdapter() {
            @Override
            public void serviceShuttingDown(Service source) {
                // Asks every engine to stop, then waits up to one second for their engineShutDown
                // calls; after the timeout shutdown continues anyway.
                playbackEngine.shutDown();
                loaderEngine.shutDown();
                playlistEngine.shutDown();
                try {
                    latch.await(1L, TimeUnit.SECONDS);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Thread startEngine(Engine engine) {
        // The thread name is Class.toString, for example "class
        // net.zenromex.syncrosound.LoaderEngine".
        Thread thread = new Thread(engineThreadGroup, engine, engine.getClass().toString());
        thread.start();
        return thread;
    }

    /**
     * Must be called to wire peer events: a joining peer is sent the tracks this peer created, and
     * a leaving peer's tracks are removed.
     */
    public void init() {
        peerList.addEventListListener(new EventListAdapter<Peer>() {
            @Override
            public void itemAdded(EventList<? extends Peer> sourceList, Peer itemAdded, boolean passively) {
                synchronized (tracks) {
                    List<Track> localTracks = new ArrayList<Track>();
                    for (Track track : tracks) {
                        if (isLocalTrack(track))
                            localTracks.add(track);
                    }
                    // Only local tracks are sent, since each peer announces its own tracks.
                    itemAdded.runPeerRunnable(new TrackListNotification(localTracks));
                }
            }
            @Override
            public void itemRemoved(EventList<? extends Peer> sourceList, Peer itemRemoved, boolean passively) {
                synchronized (tracks) {
                    List<Track> tracksToRemove = new ArrayList<Track>();
                    for (Track track : tracks) {
                        if (track.getCreator().equals(itemRemoved.getPeerInfo()))
                            tracksToRemove.add(track);
                    }
                    tracks.removeAll(tracksToRemove);
                }
            }
        });
    }

   public EventList<Track> getTracks() {
        return tracks;
    }
   /**
    * Links the new track to the current last track as its previous one, which forms the chain
    * resortTracks follows, and announces it to all peers.
    */
   public void createTrack(File file) throws IOException {
       synchronized (tracks) {
           Track previousTrack = null;
           if (tracks.size() > 0) {
               previousTrack = tracks.get(tracks.size() - 1);
           }
           Track track = new Track(getLocalPeer().getPeerInfo(), file, previousTrack);
           ByteBufferFileInputStream byteBufferFileInputStream = new ByteBufferFileInputStream(file);
           trackFiles.put(track, file);
           tracks.add(track);
           rawTracks.put(track, byteBufferFileInputStream);
           getPeerList().runPeerRunnable(new TrackCreatedNotification(track));
       }
   }
    public void startOrEndBroadcast() {
        // Broadcasts only while the first unplayed track was created here; otherwise any running
        // broadcast is stopped.
        Track currentTrack = getCurrentTrack();
        if (currentTrack != null && isLocalTrack(currentTrack)) {
            startBroadcast(currentTrack);
        } else {
            endBroadcast();
        }
    }

    /**
     * Returns the first unplayed track in list order, which resortTracks keeps sorted; returns
     * null when the list is empty or every track is played.
     */
    public Track getCurrentTrack() {
        for (Track track : tracks) {
            if (!track.isPlayed()) {
                return track;
            }
        }
        return null;
    }

    public boolean isLocalTrack(Track track) {
        return track.getCreator().equals(getLocalPeer().getPeerInfo());
    }

    private void endBroadcast() {
        if (pinger != null) {
            pinger.cancel();
        }
        pinger = null;
    }

    private void startBroadcast(Track track) {
        if (pinger != null) return;
        pinger = new TimerTask() {
            // One buffer is reused for every run of the task.
            ByteBuffer bb = ByteBuffer.allocate(9); // 1 byte for type, 8 bytes for long
            @Override
            public void run() {
                // rewind returns the position to 0, so the type byte overwrites index 0; the long
                // view then starts at position 1 and writes bytes 1 to 8 in big-endian order.
                bb.rewind();
                bb.put(TIME_UPDATE);
                bb.asLongBuffer().put(playbackEngine.getCurrentTime());
                broadcastMessage(bb.array());
            }
        };
        // Runs once at once, then every 500 ms until cancelled.
        timer.schedule(pinger, 0, 500);
    }

    /**
     * Orders tracks breadth-first along previous-track links. For example, with A having no
     * previous, B and C both after A, and D after B, A gets order 0, B and C get 1 and 2 in
     * id-hash order, and D gets 3. The loop ends on the first empty batch. The list is then sorted
     * by Track's own ordering, and playback is re-evaluated.
     */
    public void resortTracks() {
        Track currentTrack = getCurrentTrack();
        // Stopping first lets maybePlay start a fresh broadcast for whichever track is current
        // after reordering, because startBroadcast does nothing while a pinger exists.
        if (currentTrack != null && isLocalTrack(currentTrack)) {
            endBroadcast();
        }
        int order = 0;
        List<Track> batch = null;
        do {
            // A copy of the previous batch; an empty copy makes the predicate match only the
            // tracks that have no previous track.
            final List<Track> batchForSearch = batch == null ? new ArrayList<Track>() : new ArrayList<Track>(batch);
            batch = Util.searchIterable(tracks, new Predicate<Track>() {
                @Override
                public boolean belongs(Track obj) {
                    if (batchForSearch.size() == 0) {
                        return obj.getPreviousTrack() == null;
                    }
                    for (Track track : batchForSearch) {
                        if (track.getId().equals(obj.getPreviousTrack()))
                            return true;
                    }
                    return false;
                }
            });
            Collections.sort(batch, new Comparator<Track>() {
                @Override
                public int compare(Track o1, Track o2) {
                    // Tracks in the same batch are ordered by the hash of their id; the sort is
                    // stable, so equal hashes keep their search order.
                    return Integer.compare(o1.getId().hashCode(), o2.getId().hashCode());
                }
            });
            for (Track track : batch) {
                track.setSortOrder(order++);
            }
        } while (batch.size() > 0);
        Collections.sort(tracks);
        maybePlay();
    }

    public void maybePlay() {
        startOrEndBroadcast();
        reBuffer();
    }

    public Track getTrack(UID trackId) {
        for (Track track : tracks) {
            if (track.getId().equals(trackId))
                return track;
        }
        return null;
    }

    /**
     * Loads the first two unplayed tracks and has the playback engine rebuffer. On
     * NoPlayerException the track is recorded as errored and marked played, and maybePlay runs
     * again to try the next track.
     */
    public void reBuffer() {
        try {
            List<Track> newLoadedTracks = new ArrayList<Track>(2);
            int tracksLoaded = 0;
            for (Track track : getTracks()) {
                if (track.isPlayed())
                    continue;
                newLoadedTracks.add(track);
                if (++tracksLoaded >= 2)
                    break;
            }
            loadedTracks = newLoadedTracks;
            playbackEngine.reBuffer();
        }
        catch (NoPlayerException e) {
            erroredTracks.add(e.getTrack());
            tracks.fireItemUpdated(e.getTrack());
            e.getTrack().setPlayed(true);
            maybePlay();
        }
    }

    /**
     * trackId must name a track in the list; the track is marked played and playback moves on.
     */
    public void trackCompleted(UID trackId) {
        Track track = getTrack(trackId);
        track.setPlayed(true);
        tracks.fireItemUpdated(track);
        maybePlay();
    }

    public File getTrackFile(UID trackId) {
        return trackFiles.get(getTrack(trackId));
    }

    public File getTrackFile(Track track) {
        return trackFiles.get(track);
    }

    /**
     * Runs under the tracks lock. It removes streams for tracks no longer loaded, then for each
     * loaded track without a stream either opens its local file or sends the creator one data
     * request. A track with no file whose request was already sent is skipped until its file
     * appears in trackFiles.
     */
    public void loadAndUnloadTracks() throws IOException {
        synchronized(tracks) {
            List<Track> tracksToUnload = new ArrayList<Track>();
            for (Track track : rawTracks.keySet()) {
                if (!loadedTracks.contains(track))
                    tracksToUnload.add(track);
            }
            for (Track track : tracksToUnload) {
                rawTracks.remove(track);
            }
            for (Track track : loadedTracks) {
                if (!rawTracks.containsKey(track)) {
                    if (!trackFiles.containsKey(track) && !requestsSent.contains(track)) {
                        getPeer(track.getCreator()).runPeerRunnable(new TrackDataRequest(track));
                        requestsSent.add(track);
                    } else if (trackFiles.containsKey(track)) {
                        rawTracks.put(track, new ByteBufferFileInputStream(getTrackFile(track)));
                    }
                }
            }
        }
    }

    public ByteBufferFileInputStream getRawTrack(Track track) {
        return rawTracks.get(track);
    }

    /**
     * Refreshes the display of both tracks and wakes the loader so it can load for the new
     * position.
     */
    public void currentTrackChanged(Track oldTrack, Track newTrack) {
        if (oldTrack != null)
            tracks.fireItemUpdated(oldTrack);
        if (newTrack != null)
            tracks.fireItemUpdated(newTrack);
        loaderEngine.cycle();
    }

    public boolean wasTrackErrored(Track track) {
        return erroredTracks.contains(track);
    }

    public LoaderEngine getLoaderEngine() {
        return loaderEngine;
    }

    public Map<Track, File> getTrackFiles() {
        return trackFiles;
    }

    /**
     * Each engine calls this once when it stops, which releases the shutdown wait.
     */
    public void engineShutDown(Engine engine) {
        latch.countDown();
    }
}
