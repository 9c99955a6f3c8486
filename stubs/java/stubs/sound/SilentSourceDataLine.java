/*
 * Stand-in for a sound card's source data line (see SilentMixerProvider). It makes no sound but
 * keeps a card's time: while started, the frames written count as played at the format's frame rate
 * of wall-clock time, never past what was written, so an underrun stops the position. write blocks
 * while the buffer is full, drain waits until every written frame is played, and flush drops what
 * is not played yet.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class SilentSourceDataLine implements SourceDataLine {

	private static final int DEFAULT_BUFFER_SECONDS = 2;
	private static final long WAIT_MILLIS = 5;

	private final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) {
	};
	private AudioFormat format;
	private int bufferSize;
	private boolean open = false;
	private boolean running = false;
	private long framesWritten = 0;
	private long framesPlayed = 0;
	/**
	 * When framesPlayed was last counted, in System.nanoTime().
	 */
	private long playedAt;

	@Override
	public synchronized void open(AudioFormat format, int bufferSize) {
		this.format = format;
		this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
		framesWritten = 0;
		framesPlayed = 0;
		open = true;
	}

	@Override
	public void open(AudioFormat format) {
		open(format, (int) format.getFrameRate() * format.getFrameSize() * DEFAULT_BUFFER_SECONDS);
	}

	@Override
	public void open() {
		// Real source lines open with a default format; this one throws.
		throw new IllegalStateException("A format is needed to open this line");
	}

	@Override
	public synchronized void close() {
		open = false;
		running = false;
		notifyAll();
	}

	@Override
	public synchronized boolean isOpen() {
		return open;
	}

	@Override
	public synchronized void start() {
		if (!running) {
			playedAt = System.nanoTime();
			running = true;
		}
	}

	@Override
	public synchronized void stop() {
		getLongFramePosition();
		running = false;
	}

	@Override
	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	public synchronized boolean isActive() {
		return running && getLongFramePosition() < framesWritten;
	}

	/**
	 * Counts the frames played since the last count, up to the frames written.
	 */
	@Override
	public synchronized long getLongFramePosition() {
		if (running) {
			long now = System.nanoTime();
			long frames = (long) ((now - playedAt) * (double) format.getFrameRate() / 1e9);
			if (framesPlayed + frames >= framesWritten) {
				framesPlayed = framesWritten;
				playedAt = now;
			} else {
				framesPlayed += frames;
				playedAt += (long) (frames * 1e9 / format.getFrameRate());
			}
		}
		return framesPlayed;
	}

	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	@Override
	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	@Override
	public synchronized int available() {
		return bufferSize - (int) (framesWritten - getLongFramePosition()) * format.getFrameSize();
	}

	/**
	 * Writes whole frames, waiting while the buffer is full; returns early only when the line is
	 * closed.
	 */
	@Override
	public synchronized int write(byte[] b, int off, int len) {
		if (len % format.getFrameSize() != 0) {
			throw new IllegalArgumentException("Not a whole number of frames: " + len);
		}
		int written = 0;
		while (written < len && open) {
			int room = available();
			if (room == 0) {
				waitAWhile();
				continue;
			}
			int count = Math.min(room, len - written);
			framesWritten += count / format.getFrameSize();
			written += count;
		}
		return written;
	}

	@Override
	public synchronized void drain() {
		while (open && getLongFramePosition() < framesWritten) {
			waitAWhile();
		}
	}

	@Override
	public synchronized void flush() {
		framesWritten = getLongFramePosition();
		notifyAll();
	}

	private void waitAWhile() {
		try {
			wait(WAIT_MILLIS);
		} catch (InterruptedException e) {
			// An interrupt closes the line here, unlike a real line.
			Thread.currentThread().interrupt();
			close();
		}
	}

	@Override
	public synchronized AudioFormat getFormat() {
		return format;
	}

	@Override
	public synchronized int getBufferSize() {
		return bufferSize;
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Line.Info getLineInfo() {
		return new DataLine.Info(SourceDataLine.class, format);
	}

	@Override
	public Control[] getControls() {
		return new Control[] { mute };
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return BooleanControl.Type.MUTE.equals(control);
	}

	@Override
	public Control getControl(Control.Type control) {
		if (!isControlSupported(control)) {
			throw new IllegalArgumentException("Unsupported control type: " + control);
		}
		return mute;
	}

	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}

}
