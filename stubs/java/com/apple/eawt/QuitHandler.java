/*
 * Stand-in for com.apple.eawt.QuitHandler of macOS's application API (see Application).
 */
package com.apple.eawt;

public interface QuitHandler {

	void handleQuitRequestWith(AppEvent.QuitEvent quitEvent, QuitResponse quitResponse);

}
