/*
 * When run, adds every track in the carried collection to the service's track collection in one
 * addAll call.
 */
package net.zenromex.syncrosound.peerrunnables;

import java.util.Collection;

import net.zenromex.lib.service.PeerRunnable;
import net.zenromex.syncrosound.SyncroSoundService;
import net.zenromex.syncrosound.track.Track;

public class TrackListNotification extends PeerRunnable<SyncroSoundService>{
    private Collection<Track> localTracks;

    /**
     * The collection is stored as given, so later changes the sender makes to it before run show
     * up in what is added.
     */
    public TrackListNotification(Collection<Track> localTracks) {
        this.localTracks = localTracks;
    }

    public void run() {
        service.getTracks().addAll(localTracks);
    }
}
