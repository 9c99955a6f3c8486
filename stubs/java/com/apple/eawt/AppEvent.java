/*
 * Stand-in for com.apple.eawt.AppEvent of macOS's application API (see Application).
 */
package com.apple.eawt;

public abstract class AppEvent {

	public static class QuitEvent extends AppEvent {

		QuitEvent() {
		}

	}

}
