/*
 * Base for the service's background loops: run executes runEngine, prints any exception it throws,
 * including an interrupt, and always reports back through engineShutDown. Subclasses wait on lock
 * and stop once shutDown is set.
 */
package net.zenromex.syncrosound;

public abstract class Engine implements Runnable {

	protected volatile boolean shutDown = false;
	protected SyncroSoundService service;
	protected final Object lock = new Object();


	public Engine(SyncroSoundService syncroSoundService) {
		this.service = syncroSoundService;
	}

	/**
	 * Setting the flag and notifying under the same lock means a loop that checks shutDown before
	 * waiting either sees it or is woken.
	 */
	public void shutDown() {
		synchronized (lock) {
			shutDown = true;
			lock.notify();
		}
	}

	@Override
	public void run() {
		try {
			runEngine();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			service.engineShutDown(this);
		}
	}

	protected abstract void runEngine() throws InterruptedException;

}
