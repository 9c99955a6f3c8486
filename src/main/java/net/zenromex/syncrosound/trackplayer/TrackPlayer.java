/*
 * Abstract base for players of a single track, holding the engine, the track, an input stream and
 * a time value. The stream must be set through setByteBufferFileInputStream before loadTrack,
 * because subclasses read the audio from it. After loading, callers drive playback with
 * playFromMili and continuePlaying, read the position with getCurrentTime, and poll isFinished and
 * canContinuePlaying.
 */
package net.zenromex.syncrosound.trackplayer;

import net.zenromex.lib.io.ByteBufferFileInputStream;
import net.zenromex.syncrosound.Engine;
import net.zenromex.syncrosound.track.Track;

public abstract class TrackPlayer {
    private Engine engine;
    private Track track;
    private ByteBufferFileInputStream byteBufferFileInputStream;
    private long time;

    public TrackPlayer(Engine engine, Track track) {
        this.engine = engine;
        this.track = track;
        time = 0l;
    }

    public void setTime(long time){
        this.time = time;
    }

    public void setByteBufferFileInputStream(ByteBufferFileInputStream byteBufferFileInputStream) {
        this.byteBufferFileInputStream = byteBufferFileInputStream;
    }

    public ByteBufferFileInputStream getByteBufferFileInputStream() {
        return byteBufferFileInputStream;
    }

    public Track getTrack(){
        return track;
    }

    public abstract void loadTrack();

    public abstract void stop();

    public abstract void continuePlaying();

    /**
     * currentTime is a position in the track in milliseconds.
     */
    public abstract void playFromMili(long currentTime);

    public abstract long getCurrentTime();

    public abstract boolean canContinuePlaying();

    public abstract boolean isFinished();

}
