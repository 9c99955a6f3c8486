/*
 * When run, passes the carried track id to the service's trackCompleted; the constructor only
 * stores the id.
 */
package net.zenromex.syncrosound.peerrunnables;

import java.io.IOException;
import java.rmi.server.UID;

import net.zenromex.lib.service.PeerRunnable;
import net.zenromex.syncrosound.SyncroSoundService;

public class TrackPlaybackCompletedNotification extends PeerRunnable<SyncroSoundService>{

    private UID trackId;

    public TrackPlaybackCompletedNotification(UID trackId) throws IOException {
        this.trackId = trackId;
    }

    public void run() {
        service.trackCompleted(trackId);
    }
}
