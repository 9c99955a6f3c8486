/*
 * Decodes a short mono MP3 tone with MP3TrackPlayer, then checks its decoded length and how
 * playFromMili handles a far-off time: it reseeks at once, keeps the line muted, and unmutes only
 * after two calls at the player's own current time.
 */
package net.zenromex.syncrosound.trackplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.BooleanControl;

import org.junit.Test;

import net.zenromex.lib.io.ByteBufferFileInputStream;

public class MP3TrackPlayerTest {

    /**
     * Each test gets its own player, with the stream set before loadTrack is called.
     */
    private static MP3TrackPlayer loadTone() throws IOException {
        MP3TrackPlayer player = new MP3TrackPlayer(null, null);
        player.setByteBufferFileInputStream(new ByteBufferFileInputStream(new File("src/test/resources/tone.mp3")));
        player.loadTrack();
        return player;
    }

    @Test
    public void monoTrackDecodesToItsTrueLength() throws IOException {
        MP3TrackPlayer player = loadTone();

        assertEquals(1, player.format.getChannels());
        // 0.42 s of audio, with the encoder's padding.
        double seconds = player.totalSamples / player.format.getSampleRate();
        assertTrue("decoded " + seconds + " s", seconds > 0.4 && seconds < 0.5);
    }

    @Test
    public void farOffTimeResyncsAtOnceMutedAndTwoInStepTimesUnmute() throws IOException {
        MP3TrackPlayer player = loadTone();
        player.playFromMili(0);
        BooleanControl firstMute = (BooleanControl) player.dataLine.getControl(BooleanControl.Type.MUTE);
        assertTrue(firstMute.getValue());

        // The first line holds the whole track; a resync drops it rather than waiting for it to play.
        long before = System.currentTimeMillis();
        player.playFromMili(300);
        // Finishing in under 150 ms shows the call did not wait for the first line's audio to play
        // out.
        assertTrue(System.currentTimeMillis() - before < 150);
        assertTrue(Math.abs(player.getCurrentTime() - 300) < 50);
        // The mute control is fetched again rather than reusing firstMute, since the resync may
        // now be using a different line.
        BooleanControl mute = (BooleanControl) player.dataLine.getControl(BooleanControl.Type.MUTE);
        assertTrue(mute.getValue());

        // Passing the player's own current time counts as in step, but one such call still leaves
        // the line muted.
        player.playFromMili(player.getCurrentTime());
        assertTrue(mute.getValue());
        player.playFromMili(player.getCurrentTime());
        assertFalse(mute.getValue());
        player.stop();
    }
}
