/*
 * Stand-in for com.apple.eawt.QuitStrategy of macOS's application API (see Application).
 */
package com.apple.eawt;

public enum QuitStrategy {
	/**
	 * Lacks SYSTEM_EXIT_0.
	 */
	CLOSE_ALL_WINDOWS
}
