package net.zenromex.lib.service;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A peer and its connection. Objects are sent in order from one sender thread, so a caller never
 * waits on the network.
 */
public class Peer {

	private final PeerInfo peerInfo;
	private final Socket socket;
	private final ObjectOutputStream out;
	/**
	 * One thread keeps objects in send order on the shared stream. It is a daemon, so it never
	 * keeps the JVM alive.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "PeerSender");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * socket and out are null for a service's own local peer.
	 */
	Peer(PeerInfo peerInfo, Socket socket, ObjectOutputStream out) {
		this.peerInfo = peerInfo;
		this.socket = socket;
		this.out = out;
	}

	public PeerInfo getPeerInfo() {
		return peerInfo;
	}

	public void runPeerRunnable(PeerRunnable<?> peerRunnable) {
		send(peerRunnable);
	}

	void send(final Serializable object) {
		try {
			sender.execute(() -> {
				try {
					out.writeObject(object);
					// Forgets what was sent, so an object sent again goes in full.
					out.reset();
					out.flush();
				} catch (IOException e) {
					// A failed write closes the socket. The reading thread then fails too and
					// removes the peer.
					close();
				}
			});
		} catch (RejectedExecutionException e) {
			// The connection is closed and the peer is leaving the peer list.
		}
	}

	void close() {
		// Objects still queued are written after shutdown, but they fail on the closed socket.
		sender.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return peerInfo.toString();
	}

}
