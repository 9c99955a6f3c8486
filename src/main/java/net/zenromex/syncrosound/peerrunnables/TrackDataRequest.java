package net.zenromex.syncrosound.peerrunnables;

import java.io.IOException;
import java.nio.file.Files;

import net.zenromex.lib.service.PeerRunnable;
import net.zenromex.syncrosound.SyncroSoundService;
import net.zenromex.syncrosound.track.Track;

/**
 * Runs on the track's creator and answers the peer that asked with the contents of the track's
 * file.
 */
public class TrackDataRequest extends PeerRunnable<SyncroSoundService>{
    private Track track;

    public TrackDataRequest(Track track) {
        this.track = track;
    }

    public void run() {
        try {
            // Reads this service's own copy of the track's file.
            byte[] fileContents = Files.readAllBytes(service.getTrackFile(track).toPath());
            // peer is the one that asked, so the answer goes back only to it.
            peer.runPeerRunnable(new TrackDataNotification(track.getId(), fileContents));
        }
        catch (IOException e) {
            // When the read fails, no answer is sent.
            e.printStackTrace();
        }
    }
}
