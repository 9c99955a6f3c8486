package net.zenromex.lib.service;

import net.zenromex.lib.collections.EventArrayList;

/**
 * The connected peers.
 */
public class PeerList extends EventArrayList<Peer> {

	/**
	 * Sends the runnable to every peer in the list.
	 */
	public void runPeerRunnable(PeerRunnable<?> peerRunnable) {
		// Iterates a snapshot, so a peer joining or leaving meanwhile does not break the loop.
		for (Peer peer : toArray(new Peer[0])) {
			peer.runPeerRunnable(peerRunnable);
		}
	}

}
