/*
 * Stand-in for a sound card, which these machines lack: Java Sound finds this provider through
 * META-INF/services and gets one mixer whose source data lines play silently in real time.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	private static final SilentMixer mixer = new SilentMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { SilentMixer.INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != null && !info.equals(SilentMixer.INFO)) {
			throw new IllegalArgumentException("Unknown mixer " + info);
		}
		return mixer;
	}

}
