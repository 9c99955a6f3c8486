package net.zenromex.lib.service;

import java.io.Serializable;

/**
 * Bytes that a service broadcasts to its peers.
 */
public class PeerMessage implements Serializable {

	/**
	 * Not copied here; broadcastMessage passes in its own clone.
	 */
	private final byte[] message;

	PeerMessage(byte[] message) {
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}

}
