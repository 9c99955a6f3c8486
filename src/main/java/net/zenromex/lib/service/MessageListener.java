/*
 * Receives each PeerMessage that a Service gets from a peer or broadcasts itself.
 */
package net.zenromex.lib.service;

public interface MessageListener {

	void messageReceived(PeerMessage message);

}
