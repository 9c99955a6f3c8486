package net.zenromex.lib.service;

import java.io.Serializable;

/**
 * Sent to a peer and run there, with service set to the receiving service and peer to the peer it
 * came from. Both are set again on arrival, so they are not sent.
 */
public abstract class PeerRunnable<S extends Service> implements Serializable, Runnable {

	/**
	 * Both are null on arrival until Service.received sets them before run.
	 */
	protected transient S service;
	protected transient Peer peer;

}
