/*
 * Stand-in for a sound card's mixer (see SilentMixerProvider): it gives a SilentSourceDataLine for
 * any PCM format. Members that no caller uses are trivial.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer implements Mixer {

	static final Mixer.Info INFO = new Mixer.Info("Silent", "SyncroSound stubs", "A sound card that makes no sound", "1.0") {
	};
	private static final Line.Info SOURCE_LINE_INFO = new Line.Info(SourceDataLine.class);

	@Override
	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SOURCE_LINE_INFO };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	/**
	 * A source data line in PCM formats only.
	 */
	@Override
	public boolean isLineSupported(Line.Info info) {
		if (!SourceDataLine.class.equals(info.getLineClass())) {
			return false;
		}
		for (AudioFormat format : info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0]) {
			if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && !format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("Not supported: " + info);
		}
		return new SilentSourceDataLine();
	}

	@Override
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	/**
	 * This stub always returns no lines, even after getLine has handed some out, unlike Java
	 * Sound's Mixer, whose getSourceLines lists the source lines currently open.
	 */
	@Override
	public Line[] getSourceLines() {
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization is not supported");
	}

	@Override
	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization is not supported");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	/**
	 * This stub always reports open, even before open or after close, unlike a Java Sound line,
	 * which is open only between open and close.
	 */
	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}

	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}

}
