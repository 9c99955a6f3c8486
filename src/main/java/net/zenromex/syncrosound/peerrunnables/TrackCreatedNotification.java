/*
 * When run, adds the track this notification carries to the service's track collection; the
 * constructor only stores the track.
 */
package net.zenromex.syncrosound.peerrunnables;

import java.io.IOException;

import net.zenromex.lib.service.PeerRunnable;
import net.zenromex.syncrosound.SyncroSoundService;
import net.zenromex.syncrosound.track.Track;

public class TrackCreatedNotification extends PeerRunnable<SyncroSoundService>{
    private Track track;

    public TrackCreatedNotification(Track track) throws IOException {
        this.track = track;
    }

    public void run() {
        service.getTracks().add(track);
    }
}
