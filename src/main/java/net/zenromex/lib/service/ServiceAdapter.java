package net.zenromex.lib.service;

/**
 * Service events with empty bodies, so a subclass overrides only the ones it follows.
 */
public class ServiceAdapter {

	/**
	 * Called before the service closes its connections.
	 */
	public void serviceShuttingDown(Service source) {
	}

}
