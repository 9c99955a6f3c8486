/*
 * Runs a loop that only waits on the shared lock until shutDown wakes it, then returns so
 * Engine.run reports the shutdown.
 */
package net.zenromex.syncrosound;

public class PlaylistEngine extends Engine {

	public PlaylistEngine(SyncroSoundService service) {
		super(service);
	}

	@Override
	public void runEngine() throws InterruptedException {
		while (!shutDown) {
			synchronized (lock) {
				if (!shutDown) lock.wait();
			}
		}
	}

}
