package net.zenromex.syncrosound.peerrunnables;

import java.rmi.server.UID;

import net.zenromex.lib.service.PeerRunnable;
import net.zenromex.syncrosound.SyncroSoundService;

/**
 * Runs on the peer that requested a track and hands the track's file contents to its loader.
 */
public class TrackDataNotification extends PeerRunnable<SyncroSoundService>{
    private UID trackId;
    /**
     * The whole file travels in one object, so its size is bounded by memory on both sides.
     */
    private byte[] fileContents;

    public TrackDataNotification(UID trackId, byte[] fileContents) {
        this.trackId = trackId;
        this.fileContents = fileContents;
    }

    public void run() {
        // Runs on the requesting peer's connection thread, where service is that peer's own
        // service.
        service.getLoaderEngine().trackDataReady(trackId, fileContents);
    }
}
