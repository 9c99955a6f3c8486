/*
 * Plays an MP3 track by decoding the whole stream into an in-memory 16-bit little-endian PCM array
 * and feeding it to a Java Sound line in chunks of up to one second. Playback follows an external
 * clock: playFromMili compares the line's position with a reference time in milliseconds, and when
 * they differ by more than 100 ms it drops the line and restarts at the matching frame. A newly
 * opened line starts muted and is only unmuted after two consecutive in-sync checks. loadTrack
 * must run before playFromMili, since format and decodedBytes come from it.
 */
package net.zenromex.syncrosound.trackplayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.zenromex.syncrosound.Engine;
import net.zenromex.syncrosound.track.Track;

public class MP3TrackPlayer extends TrackPlayer {
    AudioFormat format;
    SourceDataLine dataLine = null;

    int sampleSizeInBytes = 0;
    /**
     * Frames written to the current line since it was opened; a new line resets it to 0.
     */
    long samplesSinceStart = 0;
    long totalSamples = 0;

    /**
     * Frame in decodedBytes where the current line began, so the track position is startSample
     * plus the line's own frame position.
     */
    long startSample = 0;
    /**
     * True after one in-sync check, so the next in-sync check can unmute.
     */
    boolean goodSync = false;

    public MP3TrackPlayer(Engine engine, Track track) {
        super(engine, track);
    }

    /**
     * Any decoding error is printed and leaves decodedBytes and format unset.
     */
    public void loadTrack() {
        try {
            InputStream stream = getByteBufferFileInputStream();
            Bitstream bitstream = new Bitstream(stream);

            Decoder decoder = new Decoder();

            Header h = bitstream.readFrame();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (h != null) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                // Only the first getBufferLength() samples of the buffer belong to this frame.
                short[] buffer = output.getBuffer();
                int length = output.getBufferLength();

                byte[] b = shortArrayToByteArray(buffer, 0, length);
                // Each sample becomes two bytes, so length samples occupy length * 2 bytes; the
                // copy has to happen now because the conversion buffer is reused.
                baos.write(b, 0, length * 2);
                bitstream.closeFrame();
                h = bitstream.readFrame();
            }

            format = getAudioFormat(decoder);
            // For example, 2 channels of 16-bit samples give 2 * 2 = 4 bytes per frame.
            sampleSizeInBytes = format.getChannels() * (format.getSampleSizeInBits() / 8);
            decodedBytes = baos.toByteArray();
            baos.close();

            // Counts frames, not single samples: 1,764,000 bytes at 4 bytes per frame gives
            // 441,000 frames, which is 10 seconds at 44100 Hz.
            totalSamples = decodedBytes.length / sampleSizeInBytes;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    byte[] decodedBytes;

    public void continuePlaying() {
        if (dataLine == null) {
            throw new RuntimeException("Can't continue playing because no dataline is open.");
        }
        // Frames written but not yet played by the line.
        long samplesInBuffer = samplesSinceStart - dataLine.getLongFramePosition();

        // A tenth of a second: 44100 Hz gives 4410 frames.
        float tenthOfSecondOfSamples = format.getSampleRate() / 10;
        if (samplesInBuffer > tenthOfSecondOfSamples) {
            return;
        }

        // Writes at most one second of frames and fewer near the end: with 441,000 total,
        // startSample 0 and 430,000 already written, min(11,000, 44,100) gives 11,000.
        long samplesToPut = Math.min(totalSamples - startSample - samplesSinceStart, ((long) format.getSampleRate()));
        long bytesToPut = samplesToPut * sampleSizeInBytes;//one second 
        int startByte = (int) ((startSample + samplesSinceStart) * sampleSizeInBytes);
        // SourceDataLine.write blocks until all the requested bytes are queued, which the early
        // return above keeps to about a second.
        dataLine.write(decodedBytes, startByte, (int) bytesToPut);
        samplesSinceStart += samplesToPut;
    }

    public boolean isFinished() {
        if (dataLine == null) {
            return false;
        }
        // The track is finished once the line's played position, offset by startSample, reaches
        // the last frame.
        return (startSample + dataLine.getLongFramePosition() >= totalSamples);
    }

    public void playFromMili(long currentTime) {
        long myTime = getCurrentTime();
        long off = Math.abs(myTime - currentTime);
        if (off > 100) {
            mute(true);
            goodSync = false;
            System.err.println("Desynced, flushing dataline " + (off));
            if (dataLine != null) {
                // Dropping the buffered audio first keeps stop from draining it.
                dataLine.flush();
                stop();
            }
            dataLine = null;
            // Converts the reference milliseconds to a frame: 2,500 ms at 44,100 Hz gives frame
            // 110,250.
            startSample = (long) ((currentTime / 1000.0f) * (format.getSampleRate()));
            samplesSinceStart = 0;
        } else {
            // The first in-sync call after a restart only sets goodSync, so the line stays muted
            // for one more check.
            if (goodSync) {
                mute(false);
                System.out.println("Playing!");
            }
            goodSync = true;
        }

        openDataLineIfNeeded();
        continuePlaying();
    }

    private void mute(boolean muted) {
        if (dataLine == null) {
            return;
        }
        // Throws if the line offers no mute control, because getControl rejects unsupported types.
        BooleanControl control = (BooleanControl) dataLine.getControl(BooleanControl.Type.MUTE);
        control.setValue(muted);
    }

    private void openDataLineIfNeeded() {
        try {
            if (dataLine == null) {
                dataLine = AudioSystem.getSourceDataLine(format);
                dataLine.open(format);
                dataLine.start();
                // Newly opened lines stay silent until playFromMili finds them in sync.
                mute(true);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to open dataline", ex);
        }
    }

    public long getCurrentTime() {
        if (dataLine == null) {
            return 0;
        } else {
            // Milliseconds from frames: with startSample 110,250 and 44,100 frames played, 154,350
            // * 1000 / 44,100 gives 3,500 ms.
            return (long) ((startSample + dataLine.getLongFramePosition()) * 1000l / format.getSampleRate());
        }
    }

    public boolean canContinuePlaying() {
        return dataLine != null;
    }

    public void stop() {
        if (dataLine != null) {
            // drain blocks until all queued audio has played.
            dataLine.drain();
            dataLine.stop();
            dataLine.close();
        }
    }

    public AudioFormat getAudioFormat(Decoder decoder) {
        //The decoder knows more than an InputStream does about the audio!
        int outputFrequency = decoder.getOutputFrequency();
        int outputChannels = decoder.getOutputChannels();
        AudioFormat audioFormat = new AudioFormat(outputFrequency,
                16, outputChannels, true,
                false);    // Little endian

        return audioFormat;
    }

    private byte[] byteBuf = new byte[4096];

    /**
     * Returns a shared buffer that grows as needed and may be longer than len; each call
     * overwrites what the previous call returned.
     */
    protected byte[] getByteArray(int len) {
        if (byteBuf.length < len) {
            byteBuf = new byte[len];
        }
        return byteBuf;
    }

    protected byte[] shortArrayToByteArray(short[] shortArray, int offs, int len) {
        byte b[] = getByteArray(len * 2);

        int idx = 0;
        short s;

        while (len-- > 0) {
            s = shortArray[offs++];
            // Writes the low byte first, which matches the little-endian format built in
            // getAudioFormat.
            b[idx++] = (byte) s;
            b[idx++] = (byte) (s >>> 8);
        }
        return b;
    }
}
