/*
 * Stand-in for com.apple.eawt.QuitResponse of macOS's application API (see Application).
 */
package com.apple.eawt;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QuitResponse {

	private static final long QUIT_WAIT_SECONDS = 5;

	private final CountDownLatch quit = new CountDownLatch(1);

	QuitResponse() {
	}

	/**
	 * Lets the JVM's exit finish.
	 */
	public void performQuit() {
		quit.countDown();
	}

	void awaitQuit() {
		try {
			quit.await(QUIT_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
