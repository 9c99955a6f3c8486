package net.zenromex.lib.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A peer-to-peer service. start() listens for peers on the port of the system property
 * NAME.port and connects to the comma-separated host:port list of NAME.peers. A connection first
 * exchanges the two sides' PeerInfo, then carries serialized objects both ways until it closes.
 */
public class Service {

	public static final int DEFAULT_PORT = 5150;

	/**
	 * The connected peers, without the local one. A peer joins once its PeerInfo is known and
	 * leaves when its connection closes.
	 */
	protected final PeerList peerList = new PeerList();
	private final String name;
	private final int port;
	private final Peer localPeer;
	private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
	private final List<ServiceAdapter> serviceListeners = new CopyOnWriteArrayList<ServiceAdapter>();
	private ServerSocket serverSocket;

	public Service(String name) {
		this.name = name;
		// Falls back to DEFAULT_PORT when the property is missing or is not a number.
		port = Integer.getInteger(name + ".port", DEFAULT_PORT);
		// The local peer has no socket or stream. Its address reads host:port, for example
		// myhost:5150.
		localPeer = new Peer(new PeerInfo(localHostName() + ":" + port), null, null);
	}

	private static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			// Fallback name for when the local host cannot be resolved.
			return "localhost";
		}
	}

	public void start() {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			// When the port is taken, start returns without connecting to the configured peers
			// either.
			System.err.println(name + " cannot listen on port " + port + ": " + e.getMessage());
			return;
		}
		startThread("Listener", () -> {
			// accept throws once shutDown closes the socket, and then the isClosed check ends this
			// loop.
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					// Each connection gets its own thread, so a slow handshake does not hold up
					// accept.
					startThread("Connection", () -> connected(socket));
				} catch (IOException e) {
					// The listening socket was closed by shutDown.
				}
			}
		});
		// A missing or empty property gives no peers. Blank entries, such as one after a trailing
		// comma, are skipped.
		for (String address : System.getProperty(name + ".peers", "").split(",")) {
			if (address.trim().isEmpty()) {
				continue;
			}
			String[] hostAndPort = address.trim().split(":");
			startThread("Connection", () -> {
				try {
					connected(new Socket(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
				} catch (IOException e) {
					System.err.println(name + " cannot connect to " + address + ": " + e.getMessage());
				}
			});
		}
	}

	private void startThread(String threadName, Runnable runnable) {
		// Names are prefixed with the service name, as in NAME + "Connection".
		Thread thread = new Thread(runnable, name + threadName);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Runs the connection until it closes: the exchange of PeerInfo, then every object received.
	 */
	private void connected(Socket socket) {
		Peer peer = null;
		try {
			// Each side writes and flushes its stream header and PeerInfo before making its input
			// stream. ObjectInputStream's constructor blocks until it reads the other side's
			// header, so the reverse order would deadlock.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(localPeer.getPeerInfo());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			PeerInfo peerInfo = (PeerInfo) in.readObject();
			// Checking and adding under one lock stops two connections between the same pair from
			// both joining.
			synchronized (peerList) {
				// Drops a connection to itself, for example when NAME.peers lists its own address.
				// Also drops a second connection to a peer that has already joined.
				if (peerInfo.equals(localPeer.getPeerInfo()) || getPeer(peerInfo) != null) {
					socket.close();
					return;
				}
				peer = new Peer(peerInfo, socket, out);
				peerList.add(peer);
			}
			while (true) {
				// Runs on this connection's thread, so a slow runnable delays every later object
				// from this peer.
				received(peer, in.readObject());
			}
		} catch (IOException | ClassNotFoundException e) {
			// The connection closed.
		} finally {
			// peer is null if the handshake failed or the connection was dropped as a duplicate;
			// such a peer never joined.
			if (peer != null) {
				peer.close();
				synchronized (peerList) {
					// Removal fires itemRemoved on this connection thread.
					peerList.remove(peer);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void received(Peer peer, Object object) {
		if (object instanceof PeerMessage) {
			for (MessageListener listener : messageListeners) {
				listener.messageReceived((PeerMessage) object);
			}
		} else {
			// Anything that is not a PeerMessage is taken as a PeerRunnable.
			PeerRunnable peerRunnable = (PeerRunnable) object;
			peerRunnable.service = this;
			peerRunnable.peer = peer;
			peerRunnable.run();
		}
	}

	public Peer getLocalPeer() {
		return localPeer;
	}

	public PeerList getPeerList() {
		return peerList;
	}

	/**
	 * The connected peer with that info, or null.
	 */
	public Peer getPeer(PeerInfo peerInfo) {
		// Searches a snapshot, so it can run while connections join or leave.
		for (Peer peer : peerList.toArray(new Peer[0])) {
			if (peer.getPeerInfo().equals(peerInfo)) {
				return peer;
			}
		}
		return null;
	}

	public void addMessageListener(MessageListener listener) {
		messageListeners.add(listener);
	}

	public void addServiceListener(ServiceAdapter listener) {
		serviceListeners.add(listener);
	}

	/**
	 * Sends the bytes to every connected peer, and hands them to this service's own listeners too,
	 * since the local peer is one of the peers that a broadcast reaches.
	 */
	public void broadcastMessage(byte[] message) {
		// Cloned, so later changes to the caller's array do not reach the sent or the local
		// message.
		PeerMessage peerMessage = new PeerMessage(message.clone());
		for (Peer peer : peerList.toArray(new Peer[0])) {
			peer.send(peerMessage);
		}
		// Local listeners are told on the caller's thread, possibly before any peer has received
		// the message.
		received(localPeer, peerMessage);
	}

	/**
	 * Tells the service listeners, closes the connections and the listening socket, and exits the
	 * JVM when exit is true.
	 */
	public void shutDown(boolean exit) {
		// Listeners are told first, while the connections are still open.
		for (ServiceAdapter listener : serviceListeners) {
			listener.serviceShuttingDown(this);
		}
		try {
			// serverSocket is null if start was never called or failed to listen.
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Peer peer : peerList.toArray(new Peer[0])) {
			// Closing a peer ends its connection thread, which then removes it from the list.
			peer.close();
		}
		if (exit) {
			System.exit(0);
		}
	}

}
