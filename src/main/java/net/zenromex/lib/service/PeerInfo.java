package net.zenromex.lib.service;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * The identity of a peer: equal by its unique id, shown by its address.
 */
public class PeerInfo implements Serializable {

	/**
	 * Made afresh for each instance, so two services on the same address stay distinct. A received
	 * copy keeps its id.
	 */
	private final UID id = new UID();
	private final String address;

	PeerInfo(String address) {
		this.address = address;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PeerInfo && id.equals(((PeerInfo) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return address;
	}

}
