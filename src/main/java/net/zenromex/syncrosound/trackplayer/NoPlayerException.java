/*
 * Checked exception that carries a message along with the track it concerns, which getTrack
 * returns.
 */
package net.zenromex.syncrosound.trackplayer;

import net.zenromex.syncrosound.track.Track;

public class NoPlayerException extends Exception {
    private Track track;

    public NoPlayerException(String s, Track track) {
        super(s);
        this.track = track;
    }

    public Track getTrack(){
        return track;
    }
}
